package com.c.a.config;

/**
 * Holds a provider created by {@link ProviderFactory}.
 */
public final class ComponentHolder {
  private final Provider provider = ProviderFactory.create();

  public ComponentHolder() {}
}
