// Stand-in for com.selvetra.ks.NetChannel (selvetra security library, not available): one TCP
// connection to the certificate relay, as used by HandshakeSession (write a frame, read the
// 44-byte header and the body, close). 10 s connect and read timeouts.
package com.selvetra.ks;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetChannel {
    private final Socket socket;
    private final DataInputStream in;

    public NetChannel(String host, int port) throws ChannelException {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 10000);
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
        } catch (IOException ex) {
            throw new ChannelException(ex.getMessage());
        }
    }

    public void write(byte[] data) throws IOException {
        socket.getOutputStream().write(data);
        socket.getOutputStream().flush();
    }

    public void readHeader(byte[] header) throws IOException {
        in.readFully(header);
    }

    public void readBody(byte[] body) throws IOException {
        in.readFully(body);
    }

    public void close() throws ChannelException {
        try {
            socket.close();
        } catch (IOException ex) {
            throw new ChannelException(ex.getMessage());
        }
    }
}
