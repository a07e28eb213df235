/*
 * Keeps one TCP connection for request and reply traffic. connect opens the socket and starts a
 * ReceiveThread on its input stream, then logs in when the stored user info has an account id.
 * send encodes and writes a request, then records its tr code in the static packetQueue and wakes
 * any waiters. getDataManager blocks in awaitResponse until the receiver queues a reply for the
 * last sent code, an ERROR entry appears, or 20 seconds pass. The queue and lastTrCode are static
 * because ReceiveThread also reads and writes them. Most failures call close and rethrow with a
 * user-facing message.
 */
package com.WelriDex.WRTStock.Network.tcp;

import android.os.Handler;

import com.WelriDex.WRTStock.Data.Network.PacketException;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.LoginHelper;
import com.WelriDex.WRTStock.Network.NetworkEngine;

import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.network.Encryptor;
import common.network.ServerInfo;
import common.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import lombok.SneakyThrows;

public class NetworkManager implements NetworkEngine {
    private static final String TAG = "f";
    /**
     * Shared with ReceiveThread: send adds pending codes, the receiver adds replies and
     * awaitResponse polls them. Its monitor is also used for wait and notifyAll.
     */
    protected static final PacketQueue packetQueue = new PacketQueue();
    /**
     * Code of the latest send. getDataManager waits on it, and ReceiveThread files a reply under
     * it when the reply has no usable code or is flagged as an error.
     */
    protected static String lastTrCode;
    private Socket socket = null;
    private DataOutputStream output = null;
    private DataInputStream input = null;
    private Handler handler = null;
    private ReceiveThread receiver = null;
    private Encryptor cipher = null;
    /**
     * Consecutive failed connect attempts in openSocket; reset to 0 on success.
     */
    private int retryCount = 0;

    public NetworkManager() {
    }

    /**
     * Reconnects only when the socket is missing or unconnected, or the receiver is missing or
     * stopped; otherwise does nothing. The queue is cleared first so codes and replies from an
     * earlier connection cannot be matched.
     */
    private void ensureConnected() throws Exception {
        if (socket == null || !socket.isConnected() || receiver == null || receiver.isStopped()) {
            packetQueue.clear();
            openSocket();
            startReceiver();

            try {
                CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();

                // Without an account id, the connection stays open with no login step.
                if (userInfo.hasAccountId()) {
                    LoginHelper.performLogin(userInfo.accountId, userInfo.getSecretOne(), userInfo.getSecretTwo());
                }
            } catch (PacketException e) {
                close();
                Logger.error(TAG, "netOpenBase", e);
                throw new Exception(e.getMessage());
            } catch (Exception e) {
                close();
                Logger.error(TAG, "netOpenBase", e);
                throw new Exception("서버와의 통신상태가 원활하지 않습니다. 잠시후 사용하세요");
            }
        }
    }

    /**
     * The wait budget is timeout seconds in milliseconds, so 20 gives 20000. The first pass polls
     * at once; later passes wait up to 300 ms on the queue monitor, or less if send calls
     * notifyAll. Each pass subtracts its measured time, including the wait.
     */
    @SneakyThrows
    protected CWRDataManager awaitResponse(String trCode, int timeout) {
        CWRDataManager dm = null;
        long txnTime = timeout * 1000L;
        long timeLeft = txnTime;

        while (timeLeft > 0) { // 서버반응시간동안 대기
            long lastTime = System.currentTimeMillis();

            synchronized (packetQueue) {
                if (txnTime != timeLeft) {
                    try {
                        packetQueue.wait(300L);
                    } catch (InterruptedException e) {
                        //Nothing to do
                    }
                }

                // An ERROR entry, queued by the receiver when its loop fails, is checked before
                // the requested code.
                dm = NetworkManager.packetQueue.pollPacket("ERROR");
                if (dm != null) break;

                final boolean packetFound = NetworkManager.packetQueue.containsCode(trCode);

                // If the code is no longer pending (for example, cleared by a reconnect or already
                // taken by pollPacket), the method stops waiting and builds an error reply at
                // once.
                if (!packetFound) {
                    if (Logger.DEBUG) Logger.warn(TAG, trCode + " is canceled.");
                    dm = new CWRDataManager(new PacketParser());
                    dm.isError = true;
                    dm.errMsg = "서버와의 통신상태가 원활하지 않습니다. 다시 시도해 주세요.";
                    break;
                }

                dm = NetworkManager.packetQueue.pollPacket(trCode);
                if (dm != null) break;
            }

            timeLeft -= System.currentTimeMillis() - lastTime;
        }

        // Checks run in order: timeout, receiver ERROR, mismatched code, server-flagged error.
        // Only the last one keeps the connection open.
        if (dm == null) {
            if (Logger.DEBUG) Logger.warn(TAG, "dm is canceled.");
            close();

            throw new Exception("서버와의 통신상태가 원활하지 않습니다. 다시 시도해주세요.");
        } else if ("ERROR".equals(dm.getTr())) {
            if (Logger.DEBUG) Logger.warn(TAG, trCode + " receive ERROR.");
            close();

            throw new Exception("데이터 송수신에 오류가 발생했습니다. 다시 시도해주세요.");
        } else if (!trCode.equals(dm.getTr())) {
            if (Logger.DEBUG) Logger.warn(TAG, trCode + " is not equal " + dm.getTr());
            close();

            throw new Exception("서버와의 통신상태가 원활하지 않습니다. 잠시후 사용하세요");
        } else if (dm.isError) {
            if (Logger.DEBUG) Logger.warn(TAG, trCode + " is normal error : " + dm.errMsg);
            throw new Exception(dm.errMsg);
        }

        return dm;
    }

    @Override
    @SneakyThrows
    public void connect() {//소켓연결
        try {
            // Any failure closes again and rethrows with the same message, so callers get an
            // unchecked-looking Exception through @SneakyThrows.
            ensureConnected();
        } catch (Exception e) {
            close();
            throw new Exception(e.getMessage());
        }
    }

    @Override
    public void setHandler(Handler h) {
        // Kept in a field so that receivers created later by startReceiver get it too.
        this.handler = h;

        if (receiver != null) {
            receiver.setHandler(h);
        }
    }

    @Override
    public void setCipher(Encryptor cipher) {
        this.cipher = cipher;
    }

    @Override
    @SneakyThrows
    public void send(String trCode, byte[] data) {
        // Set before writing, so a later getDataManager waits on this code even if the write
        // fails.
        lastTrCode = trCode;

        try {
            final RequestEncoder encoder = new RequestEncoder();
            final byte[] buffer = encoder.encode(trCode, data);
            // output is null when not connected; the resulting exception is caught below, which
            // closes the connection and throws the generic message.
            output.write(buffer, 0, buffer.length);
            output.flush();
        } catch (Exception e) {
            Logger.error(TAG, "sendMsg", e);
            close();

            throw new Exception("서버와의 통신상태가 원활하지 않습니다. 다시 시도해 주세요.");
        }// send

        // The code is registered only after a successful write. notifyAll wakes awaitResponse
        // waiters so they re-check the queue.
        synchronized (packetQueue) {
            packetQueue.addCode(trCode);
            packetQueue.notifyAll();
        }
    }

    @Override
    public final byte[] request(String trCode, String[] data) {
        RequestEncoder requestEncoder = new RequestEncoder();
        return requestEncoder.encodeArgs(trCode, data);
    }

    @Override
    public final void disconnect() {
    }

    @Override
    public final void close() {
        Logger.warn(TAG, " netExit : socket_close+++++++++++++++++++++++");

        cipher = null;

        // thread stop
        try {
            if (receiver != null) {
                stopReceiver();
            }
        } catch (Exception e) {
            Logger.error(TAG, "netExit:thread_close", e);
        }//thread_close

        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
        }

        // socket stop
        try {
            if (socket != null)
                closeSocket();
        } catch (Exception e) {
            Logger.error(TAG, "netExit:socket_close", e);
        }
    }

    /**
     * SO_LINGER 0 makes close drop the connection immediately, read timeout 0 makes reads block
     * without limit, and TCP_NODELAY sends small frames at once. The connect attempt is limited to
     * 3000 ms. On an IOException the method calls itself again; the third consecutive failure
     * throws instead.
     */
    public void openSocket() throws IOException { //소캣 열기
        // Init Server
        try {
            if (socket != null) {
                closeSocket();
            }

            ServerInfo serverInfo = ServerConfig.getInstance().getSocketInfo();
            if (serverInfo == null) {
                throw new IOException("socketInfo is null");
            }

            SocketFactory factory = SocketFactory.getDefault();
            socket = factory.createSocket();

            socket.setSoLinger(true, 0);
            socket.setSoTimeout(0);
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);

            socket.connect(new InetSocketAddress(serverInfo.getHost(), serverInfo.getPort()), 3000);

            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());

            retryCount = 0;
        } catch (IOException e) {
            Logger.error(TAG, "socket_start", e);

            if (socket != null) closeSocket();

            retryCount++;

            if (retryCount >= 3) {
                throw new IOException("네트워크 연결이 끊어졌습니다. 다시 확인해 주세요.");
            } else {
                Logger.debug(TAG, "socket cretae retry[" + retryCount + "]");
                openSocket();
            }
        }
    }

    /**
     * Must follow openSocket, because the new receiver reads from the current input field. Any
     * existing receiver is stopped first.
     */
    public void startReceiver() { //리시버 시작
        if (receiver != null)
            stopReceiver();

        // start Receiver thread
        receiver = new ReceiveThread(socket);
        receiver.setHandler(handler);
        receiver.start(input);
    }

    /**
     * Each close sits in its own try, so one failure does not skip the rest. The finally blocks
     * null every field either way.
     */
    public void closeSocket() { //소캣 닫기
        try {
            if (input != null) input.close();
        } catch (Exception e) {
            Logger.error(TAG, "socket_close:in", e);
        } finally {
            input = null;
        }

        try {
            if (output != null) output.close();
        } catch (Exception e) {
            Logger.error(TAG, "socket_close:out", e);
        } finally {
            output = null;
        }

        try {
            if (socket != null && socket.isConnected()) {
                socket.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, "socket_close", e);
        } finally {
            socket = null;
        }

        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Only flags and interrupts the thread; it does not wait for the thread to finish.
     */
    public final void stopReceiver() { //리시버 멈추기
        if (receiver != null) {
            receiver.stop();
            receiver = null;
        }
    }

    @Override
    public CWRDataManager getDataManager() {
        // Waits up to 20 seconds for the reply to the most recent send.
        return awaitResponse(lastTrCode, 20);
    }

    @Override
    public Encryptor getCipher() {
        return cipher;
    }
}
