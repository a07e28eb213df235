/*
 * Wraps a blocking NIO SocketChannel as a PacketSocket. open must be called before read or write,
 * since the channel is created there; a failed open leaves the channel null, so isOpen reports
 * false.
 */
package common.network;

import common.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * NIO인 socketChannel을 기반으로 소켓 송수신을 수행하는 클래스
 */
public class SocketChannelConnection implements PacketSocket {
    protected static final String TAG = "h";

    protected SocketChannel channel;
    protected String host;
    protected int port;

    public SocketChannelConnection(String serverIP, int port) {
        this.host = serverIP;
        this.port = port;
    }

    /**
     * Reads until len bytes have arrived, blocking in between; end of stream throws IOException,
     * so a caller never gets a short read.
     */
    private int readFully(byte[] b, int off, int len) throws IOException {
        int n = 0;
        // A fresh buffer per call collects exactly len bytes before they are copied into b at off.
        ByteBuffer inbuffer = ByteBuffer.allocate(len);
        while (n < len) {
            int count = channel.read(inbuffer);
            if (count == -1) {
                throw new IOException("Server's stream EOF [returned " + count + "]");
            }
            n += count;
        }
        byte[] tempbuffer = inbuffer.array();
        System.arraycopy(tempbuffer, 0, b, off, tempbuffer.length);
        return n;
    }

    @Override
    public int write(byte[] msg) throws IOException {
        if (msg == null) {
            return 0;
        }
        ByteBuffer outbuffer = ByteBuffer.wrap(msg);
        // In blocking mode a single write sends all remaining bytes and returns the count; a null
        // message writes nothing and returns 0.
        return channel.write(outbuffer);
    }

    @Override
    public void open() throws IOException {
        try {
            channel = SocketChannel.open();
            // Blocking mode makes connect wait for the connection and makes read and write wait
            // for data.
            channel.configureBlocking(true);
            channel.connect(new InetSocketAddress(host, port));

            if (Logger.enabled) {
                Logger.info(TAG, channel.toString());
            }
        } catch (IOException e) {
            if (Logger.enabled) {
                Logger.warn(TAG, "open failed : " + channel);
            }
            // A channel created before the failure is closed and dropped, so a retry starts fresh.
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            channel = null;
            throw e;
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        if (b == null) {
            return 0;
        }
        return readFully(b, 0, b.length);
    }

    @Override
    public boolean isOpen() {
        return (channel == null) ? false : channel.isConnected();
    }

    @Override
    public boolean hasData() {
        // Reports connection state, not whether bytes are available to read.
        return (channel == null) ? false : channel.isConnected();
    }

    @Override
    public void close() {
        try {
            // Any exception here is swallowed, so close can be called repeatedly.
            channel.close();
        } catch (Exception e) {
        }
    }

}
