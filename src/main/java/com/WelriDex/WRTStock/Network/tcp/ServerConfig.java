/*
 * A lazily created singleton holding the server address that openSocket connects to. setServer
 * must run first, or openSocket fails with "socketInfo is null". isProductionServer compares the
 * host with one fixed string.
 */
package com.WelriDex.WRTStock.Network.tcp;

import common.network.ServerInfo;

public class ServerConfig {
    private static ServerConfig instance;

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        return instance;
    }

    public void setServer(String host, int port) {
        socketInfo = new ServerInfo(host, port);
        socketInfo.setRunning(true);
    }

    private ServerInfo socketInfo;

    public ServerInfo getSocketInfo() {
        return socketInfo;
    }

    public boolean isProductionServer() {
        return socketInfo != null && "203.0.113.10".equals(socketInfo.getHost());
    }
}
