package com.c.a.config;

/**
 * What {@link ComponentHolder} holds: a provider made by {@link ProviderFactory}.
 */
public interface Provider {
}
