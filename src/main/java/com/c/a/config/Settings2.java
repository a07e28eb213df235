package com.c.a.config;

/**
 * Settings built by {@link Builder}.
 */
public class Settings2 {

  private String host;
  private String port;
  private String user;
  private String token;
  private String region;

  private Settings2(Builder builder) {
    host = builder.host;
    port = builder.port;
    user = builder.user;
    token = builder.token;
    region = builder.region;
  }

  /**
   * Returns the host
   * @return host
   */
  public String getHost() {
    return host;
  }

  /**
   * Returns the port
   * @return port
   */
  public String getPort() {
    return port;
  }

  /**
   * Returns the user
   * @return user
   */
  public String getUser() {
    return user;
  }

  /**
   * Returns the token
   * @return token
   */
  public String getToken() {
    return token;
  }

  /**
   * Returns the region
   * @return region
   */
  public String getRegion() {
    return region;
  }

  /**
   * Builder to build a Settings2 object
   */
  public static class Builder {
    private String user;
    private String token;
    private String region;
    private String host;
    private String port;


    /**
     * The builder constructor with the required host and port
     * @param host {@link String}
     * @param port {@link String}
     */
    public Builder(String host, String port) {
      this.host = host;
      this.port = port;

    }

    public Settings2 build() {
      return new Settings2(this);
    }
  }
}
