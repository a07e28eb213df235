package com.c.a.config;

/**
 * Creates the default {@link Provider}.
 */
public final class ProviderFactory {
  /**
   * Returns a new default provider.
   */
  public static Provider create() {
    return new DefaultProvider();
  }
}
