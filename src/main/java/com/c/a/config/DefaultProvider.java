package com.c.a.config;

/**
 * Default provider.
 */
class DefaultProvider implements Provider {}
