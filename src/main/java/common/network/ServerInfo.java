/*
 * Holds the target host, port and pool settings for one connection.
 */
package common.network;

/**
 * 접속대상 IP, Port정보를 관리 클래스
 */
public class ServerInfo {
    private String host;
    private int    port;
    /**
     * The default and two-argument constructors turn usePool on and leave poolSize at 0; the
     * three-argument one sets poolSize and leaves usePool false, and the connector reads the two
     * separately.
     */
    private int poolSize = 0;
    private boolean usePool = false;
    private boolean running = false;

    public ServerInfo() {
        this.host = "203.0.113.10";
        this.port = 7103;
        this.usePool = true;
    }

    public ServerInfo(String host, int port) {
        this.host = host;
        this.port = port;
        this.usePool = true;
    }

    public ServerInfo(String host, int port, int poolSize) {
        this.host = host;
        this.port = port;
        this.poolSize = poolSize;
    }

    public String getHost() {
        return host;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int getPort() {
        return port;
    }

    public int getPoolSize() {
        return poolSize;
    }

    /**
     * Joins host, port and pool size with colons, e.g. host "h", port 7103, pool size 2 gives
     * "h:7103:2".
     */
    public String getAddress() {
        return host + ":" + port + ":" + poolSize;
    }

    public boolean isUsePool() {
        return usePool;
    }
}
