/*
 * Creates a new, not yet opened SocketChannelConnection to the server's host and port.
 */
package common.network;

/**
 * 소켓 생성
 */
public class ConnectionFactory {

    public static PacketSocket createConnection(ServerInfo serverInfo) {
        return new SocketChannelConnection(serverInfo.getHost(), serverInfo.getPort());
    }

}
