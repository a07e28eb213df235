/*
 * Talks to the server over one PacketSocket, with requests that either block for their reply, go
 * out without waiting, or hand the reply to a RequestTracker. A blocking send writes the packet,
 * registers its header key in packetQueue and polls that queue until it gets a matching reply, an
 * ERROR packet, a cancel or the timeout; async sends file the tracker in pendingRequests instead.
 * The receiver created by open is given this connector, which exposes both queues through its
 * getters. open must succeed before any send, and closeConnection clears both queues, which ends
 * every waiting caller as canceled.
 */
package common.network;

import android.os.Handler;

import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.CPacketError;
import common.Data.Network.CPacketHeader;
import common.Data.Network.PacketHelper;
import common.network.Encryptor;
import common.network.RequestCanceledException;
import common.network.SessionMonitor;
import common.util.DataUtils;
import common.util.Logger;

import java.io.IOException;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Server 와의 통신을 담당하는 Controller 클래스.<br>
 * 패킷 송/수신, 접속/종료등을 수행한다.
 */
public class DefaultClientConnector implements ConnectionContext {

    private static final String TAG = "g";

    /**
     * Holds the keys of synchronous requests still waiting and the replies for them;
     * waitForResponse polls it, and wait/notify on this object wakes the waiters.
     */
    protected final PacketQueue packetQueue = new PacketQueue();

    /**
     * RequestTrackers filed by sendRawBytesAsync under their header key, each reported as failed
     * after 15 seconds unless removed first.
     */
    protected final PendingRequestMap pendingRequests = new PendingRequestMap();

    /**
     * Null until openSocket runs, so every send requires a prior open.
     */
    protected PacketSocket socket;

    // 서버로 부터 수신된 데이터들을 처리하는 Thread의 Controller
    protected ReceiverControl receiver;
    // PUSH수신시 해당 메시지를 처리하는 Handler
    protected Handler handler;

    /**
     * Notified of every outgoing request except S255, the action sendKeepAlive uses; started and
     * stopped only in pool mode.
     */
    protected SessionMonitor sessionMonitor = SessionMonitor.getInstance();
    protected ServerInfo serverInfo;
    protected Encryptor encryptor;
    protected final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Last action ID sent, which shouldSend uses to drop a repeated S999 in pool mode.
     */
    protected String lastActionId = "";

    public DefaultClientConnector(ServerInfo serverInfo) {
        clearLastActionId();
        this.serverInfo = serverInfo;
    }

    /**
     * Blocks up to pTimeSec seconds for the reply filed under the key pActionID and returns it, or
     * throws. Each pass first takes any packet tagged "ERROR", then, if the key is still
     * registered, a packet for that key; if the key is no longer registered, as after clearQueues,
     * a type-2 packet is made so the call ends with RequestCanceledException.
     */
    protected CPacketData waitForResponse(String pActionID, int pTimeSec) throws Exception {
        CPacketData result = null;
        // E.g. 15 seconds gives 15000 ms; each pass subtracts its own elapsed time, and a single
        // wait lasts at most 300 ms.
        long waitTime = pTimeSec * 1000L;
        long remainTime = waitTime;
        // 응답대기 시작!
        long startTime;
        while (remainTime > 0) {
            startTime = System.currentTimeMillis();
            synchronized (packetQueue) {
                // The first pass, and any pass before a millisecond has elapsed, checks without
                // waiting in case the reply is already there; later passes wait up to 300 ms or
                // until notified.
                if (waitTime != remainTime) {
                    try {
                        packetQueue.wait(300);
                    } catch (InterruptedException e) {
                        // ignore exception
                    }
                }
                // An ERROR packet is taken first and ends the wait for whichever request finds it.
                result = packetQueue.takePacket("ERROR");
                if (result == null) {
                    if (packetQueue.containsActionId(pActionID)) {
                        result = packetQueue.takePacket(pActionID);
                        if (result != null) {
                            break;
                        }
                    } else {
                        result = new CPacketData();
                        result.setPacketType(2);
                        break;
                    }
                } else {
                    break;
                }
            }
            // Elapsed time includes waiting for the monitor, so the overall deadline holds even
            // under frequent notifies.
            remainTime -= (System.currentTimeMillis() - startTime);
        }

        // Null means the deadline passed with the key still registered but unanswered; this also
        // happens at once when pTimeSec is 0 or less.
        if (result == null) {
            // timeout시에는 현재의 연결을 끊게된다.
            closeConnection();
            throw new Exception("서버와의 통신상태가 원활하지 않습니다. 다시 시도해주세요.");
        }

        CPacketHeader header = null;
        CPacketBody body = null;

        header = result.getPacketHeader();
        body = result.getPacketBody();

        // Type 2, including the marker made above, raises RequestCanceledException without closing
        // the connection.
        if (result.getPacketType() == 2) {
            throw new RequestCanceledException(pActionID + " is canceled.");
        }

        // Type 4 closes the connection before throwing, as does a missing header or body below; a
        // CPacketError body only throws its message and keeps the connection.
        if (result.getPacketType() == 4) {
            closeConnection();
            throw new Exception("서버와의 통신상태가 원활하지 않습니다. 잠시후 사용하세요");
        }

        if (header == null || body == null) {
            closeConnection();
            throw new Exception("서버와의 통신상태가 원활하지 않습니다. 잠시후 사용하세요");
        }

        if (body instanceof CPacketError) {
            CPacketError error = (CPacketError) body;
            throw new Exception(error.errorMsg);
        }
        return result;
    }


    /**
     * Sends prebuilt bytes and waits for the reply under pKey, the header key; pActionID is used
     * only for activity tracking, lastActionId and logging. The synchronized send methods run one
     * at a time, so a waiting call blocks other such sends on this connector.
     */
    public synchronized CPacketData sendRawAndReceive(String pActionID, String pKey, byte[] pMsg, int pTimeSec) {
        if (!"S255".equals(pActionID)) {
            sessionMonitor.notifyActivity();
        }
        CPacketData result = null;
        // Recording the ID here means a later S999 in pool mode is not taken for a repeat.
        setLastActionId(pActionID);

        if (Logger.enabled) {
            Logger.debug(TAG, "sendRecvMsgRawBytes:actionID= " + pActionID + ", key=" + pKey);
        }
        try {
            onSendStart(pKey);
            try {
                socket.write(pMsg);

                // The key must be registered before waitForResponse runs, or the wait would see it
                // missing and treat the request as canceled at once.
                synchronized (packetQueue) {
                    packetQueue.addActionId(pKey);
                    packetQueue.notifyAll();
                }

                result = waitForResponse(pKey, pTimeSec);

            } catch (SocketException e) {
                socket.close();
                sleep(100);
                try {
                    socket.open();
                    socket.write(pMsg);
                    synchronized (packetQueue) {
                        packetQueue.addActionId(pKey);
                        packetQueue.notifyAll();
                    }
                } catch (SocketException e1) {
                    throw new Exception("네트워크 연결을 확인하세요.");
                }

                result = waitForResponse(pKey, pTimeSec);

                if (Logger.enabled) {
                    Logger.error(TAG, "sendRecvMsg:retry", e);
                }
            } catch (Exception e) {
                if (Logger.enabled) {
                    Logger.error(TAG, "sendRecvMsg", e);
                }
                throw e;
            }

            return result;
        } catch (Throwable t) {
            // Checked exceptions leave unchanged through rethrow, even though the method declares
            // none.
            throw rethrow(t);
        }
    }

    @Override
    public synchronized CPacketData sendRequestBytes(String action, byte[] contents) {
        int timeout = getTimeoutSeconds();
        return sendKeyedAndReceive(action, contents, null, timeout);
    }

    public synchronized CPacketData sendKeyedAndReceive(String pActionID, byte[] contents, byte[] bytes, int timeout) {
        boolean menuRequest = true;
        // menuRequest is true only when poolSize is 0.
        if (serverInfo.getPoolSize() != 0) {
            menuRequest = false;
        }

        CPacketHeader tSendHeader = new CPacketHeader();
        // makeSendMsg fills tSendHeader, whose key string becomes the reply key used by
        // sendRawAndReceive.
        byte[] resultBytes = PacketHelper.makeSendMsg(tSendHeader, encryptor, pActionID, contents, bytes, menuRequest);
        return sendRawAndReceive(pActionID, tSendHeader.getKeyString(), resultBytes, timeout);
    }

    @Override
    public synchronized CPacketData sendRequestWithTimeout(String action, String[] parameters, int timeout) {
        return sendArgsKeyedAndReceive(action, parameters, null, timeout);
    }

    public synchronized CPacketData sendArgsKeyedAndReceive(String pActionID, String[] args, byte[] bytes, int timeout) {
        // The same pool rule as in sendKeyedAndReceive sets the menuRequest flag passed to
        // PacketHelper.
        boolean menuRequest = true;
        if (serverInfo.getPoolSize() != 0) {
            menuRequest = false;
        }
        CPacketHeader tSendHeader = new CPacketHeader();
        // Unlike sendKeyedAndReceive, the string arguments go to makeSendMsgWithValues.
        byte[] resultBytes = PacketHelper.makeSendMsgWithValues(tSendHeader, encryptor, pActionID, args, bytes, menuRequest);
        return sendRawAndReceive(pActionID, tSendHeader.getKeyString(), resultBytes, timeout);
    }

    @Override
    public synchronized CPacketHeader sendAsyncRequest(RequestTracker request, String pActionID, String[] pArguments) {
        return sendAsyncMsgWithBytes(request, pActionID, pArguments, null);
    }

    /**
     * Builds and writes a request whose reply goes to request instead of a waiting caller; the
     * returned header carries the key the tracker is filed under. Every failure, including a
     * failed socket retry, becomes the same generic network error.
     */
    public synchronized CPacketHeader sendAsyncMsgWithBytes(RequestTracker request, String pActionID, String[] args, byte[] bytes) {
        CPacketHeader resultHeader = new CPacketHeader();

        try {
            boolean menuRequest = true;
            if (serverInfo.getPoolSize() != 0) {
                menuRequest = false;
            }
            byte[] resultBytes = PacketHelper.makeSendMsgWithValues(resultHeader, encryptor, pActionID, args, bytes, menuRequest);

            sendRawBytesAsync(request, pActionID, resultHeader.getKeyString(), resultBytes);

        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.error(TAG, "sendAsyncMsg():actionID=" + pActionID, e);
            }
            throw rethrow(new Exception("네트워크 연결을 확인하세요."));
        }
        return resultHeader;
    }

    @Override
    public synchronized CPacketHeader sendWithoutWaiting(String pActionID, String[] pArguments) throws Exception {
        return sendMsgWithBytes(pActionID, pArguments, null);
    }

    /**
     * Writes a request without waiting; sendRawBytes still registers the key in packetQueue, and
     * any failure is replaced by a generic network error.
     */
    public synchronized CPacketHeader sendMsgWithBytes(String pActionID, String[] pArguments, byte[] pBytes) throws Exception {
        CPacketHeader resultHeader = new CPacketHeader();
        try {
            boolean menuRequest = true;
            if (serverInfo.getPoolSize() != 0) {
                menuRequest = false;
            }
            byte[] resultBytes = PacketHelper.makeSendMsgWithValues(resultHeader, encryptor, pActionID, pArguments, pBytes, menuRequest);

            // Here the hook gets the action ID, while sendRawAndReceive passes the header key.
            onSendStart(pActionID);
            sendRawBytes(pActionID, resultHeader.getKeyString(), resultBytes);
        } catch (Exception e) {
            throw new Exception("네트워크 연결을 확인하세요.");
        }
        return resultHeader;
    }

    protected void clearLastActionId() {
        lastActionId = "";
    }

    /**
     * An interrupt ends the pause early and is swallowed.
     */
    protected void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void setPushHandler(Handler pHandler) {
        // Stored so startThread can give it to a receiver created later, and passed on at once if
        // a receiver already exists.
        handler = pHandler;

        if (receiver != null) {
            receiver.setPushHandler(pHandler);
        }
    }

    /**
     * Returns silently, with no tracker filed, when shouldSend rejects the send. Otherwise the
     * tracker is filed before the write, so a fast reply finds it, and even if both writes fail
     * its 15-second timer still reports an error.
     */
    public void sendRawBytesAsync(RequestTracker request, String pActionID, String pKey, byte[] pMsg) throws Exception {
        if (!"S255".equals(pActionID)) {
            sessionMonitor.notifyActivity();
        }
        if (shouldSend(pActionID) == false) {
            if (Logger.enabled) {
                Logger.debug(TAG, "sendMsgRawBytes: CTR_S999 연속 호출 요청 발생으로 무시됨");
            }
            return;
        }
        if (Logger.enabled) {
            Logger.debug(TAG, "sendMsgRawBytes: " + pActionID);
        }
        // The map's put does several steps, so it is locked here as one unit.
        synchronized (pendingRequests) {
            pendingRequests.put(pKey, request);
        }
        try {
            socket.write(pMsg);
        } catch (SocketException e) {
            if (Logger.enabled) {
                Logger.error(TAG, "sendMsgRawBytes: " + pActionID, e);
            }
            // One reconnect and resend after a 100 ms pause.
            socket.close();
            sleep(100);
            try {
                socket.open();
                socket.write(pMsg);
            } catch (SocketException e1) {
                throw new Exception("네트워크 연결을 확인하세요.");
            }
        }
    }

    /**
     * Fire-and-forget send that still registers pKey in packetQueue; returns without sending when
     * shouldSend rejects the action. Used by sendMsgWithBytes, and through it by sendStopPush and
     * sendKeepAlive.
     */
    public void sendRawBytes(String pActionID, String pKey, byte[] pMsg) throws Exception {
        if (!"S255".equals(pActionID)) {
            sessionMonitor.notifyActivity();
        }
        if (shouldSend(pActionID) == false) {
            if (Logger.enabled) {
                Logger.debug(TAG, "sendMsgRawBytes: CTR_S999 연속 호출 요청 발생으로 무시됨");
            }
            return;
        }
        if (Logger.enabled) {
            Logger.debug(TAG, "sendMsgRawBytes: " + pActionID);
        }
        try {
            socket.write(pMsg);

            synchronized (packetQueue) {
                packetQueue.addActionId(pKey);
                packetQueue.notifyAll();
            }

        } catch (SocketException e) {
            socket.close();
            sleep(100);
            try {
                socket.open();
                socket.write(pMsg);

                synchronized (packetQueue) {
                    packetQueue.addActionId(pKey);
                    packetQueue.notifyAll();
                }
            } catch (SocketException e1) {
                throw new Exception("네트워크 연결을 확인하세요.");
            }
        }
        // The packet dump runs only when logging is on and the write, or its retry, succeeded.
        if (Logger.enabled) {
            DataUtils.dumpPacket("sendMsgRawBytes.actionID=" + pActionID, pMsg, pMsg.length);
        }
    }

    /**
     * Returns false when there is no ServerInfo; otherwise it records actionId as lastActionId. In
     * pool mode an S999 right after another S999 is rejected: S999, S999 sends once, while S999,
     * S255, S999 sends both S999s.
     */
    protected boolean shouldSend(String actionId) {
        if (serverInfo == null) {
            return false;
        }
        String newActionId = actionId;

        // 서버풀을 사용하고 S999를 연속 2번이상 호출할 경우 2번째 요청은 무시함.
        if (serverInfo.isUsePool() && newActionId.equals("S999")) {
            if (lastActionId.equals(newActionId)) {
                return false;
            } else {
                lastActionId = newActionId;
            }
        } else {
            lastActionId = newActionId;
        }

        return true;
    }

    /**
     * Default wait used by sendRequest, sendRequestBytes and sendRequestWithBody.
     */
    public int getTimeoutSeconds() {
        return 15;
    }

    @Override
    public synchronized CPacketData sendRequest(String pActionID, String[] pArguments) {
        int timeout = getTimeoutSeconds();
        return sendArgsKeyedAndReceive(pActionID, pArguments, null, timeout);
    }

    @Override
    public synchronized CPacketData sendRequestWithBody(String pActionID, String[] pArguments, byte[] pBytes) {
        int timeout = getTimeoutSeconds();
        return sendArgsKeyedAndReceive(pActionID, pArguments, pBytes, timeout);
    }

    protected void setLastActionId(String actionId) {
        lastActionId = actionId;
    }

    @Override
    public int getLongTimeoutSeconds() {
        return 30;
    }

    /**
     * Hook called before each write; empty here.
     */
    public synchronized void onSendStart(String actionId) {
    }

    //<editor-fold desc="Setter/Getter">
    @Override
    public PacketSocket getSocket() {
        return socket;
    }

    @Override
    public Handler getPushHandler() {
        return handler;
    }

    @Override
    public PacketQueue getResponseQueue() {
        return packetQueue;
    }

    @Override
    public PendingRequestMap getRequestRegistry() {
        return pendingRequests;
    }
    //</editor-fold>

    @Override
    public synchronized boolean open() {
        // Returns false without doing anything when both the socket and the receiver are live, and
        // true after a fresh open; a half-open state, e.g. socket up but receiver stopped, is torn
        // down and rebuilt.
        boolean connected = isOpen();
        if (Logger.enabled) {
            Logger.debug(TAG, "open:isValid=" + connected);
        }

        if (connected) {
            return false;
        }

        if (Logger.enabled) {
            Logger.debug(TAG, "open:isSocketValid=" + connected);
        }

        // A 100 ms pause separates closing a stale socket or thread from starting the new one.
        if (isSocketValid()) {
            closeSocket();
            sleep(100);
        }
        openSocket();

        if (Logger.enabled) {
            Logger.debug(TAG, "open:isThreadValid=" + connected);
        }

        if (isThreadValid()) {
            stopThread();
            sleep(100);
        }
        startThread();

        // Only pool mode runs the onOpened hook and starts the session monitor, which closeSocket
        // stops again.
        if (serverInfo != null && serverInfo.isUsePool()) {
            onOpened();
            sessionMonitor.start(this);
        }
        return true;
    }

    protected void onOpened() {}

    /**
     * Throws a network error through rethrow when all three immediate attempts fail.
     */
    protected void openSocket() {
        if (Logger.enabled) {
            Logger.debug(TAG, "openSocket");
        }
        try {
            // Clearing first cancels any caller still waiting on the old connection and drops its
            // timers and stale replies.
            clearQueues();

            socket = ConnectionFactory.createConnection(serverInfo);

            // Up to three attempts with no delay; the first success ends the loop.
            for (int i = 0; i < 3; i++) {
                try {
                    socket.open();
                    break;
                } catch (IOException e) {
                    if (Logger.enabled) {
                        Logger.error(TAG, "openSocket[" + i + "]", e);
                    }
                }
            }
            if (!socket.isOpen()) {
                throw new Exception("네트워크 연결을 확인하세요.");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    protected void startThread() {
        if (Logger.enabled) {
            Logger.debug(TAG, "startThread");
        }
        try {
            try {
                // A new receiver is made on every start, and a handler set before open is handed
                // to it.
                receiver = ReceiverFactory.createReceiver(this);
                receiver.start();
                if (handler != null) {
                    receiver.setPushHandler(handler);
                }
            } catch (Exception e) {
                throw new Exception("네트워크 연결을 확인하세요.");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public synchronized boolean close() {
        boolean usePool = false;
        if (serverInfo != null && serverInfo.isUsePool()) {
            usePool = true;
        }
        if (Logger.enabled) {
            Logger.debug(TAG, "close:usePool=" + usePool);
        }
        // In pool mode the connection is shared, so close leaves it open and returns false;
        // otherwise it closes and returns true.
        return usePool ? false : closeConnection();
    }

    @Override
    public synchronized boolean closeConnection() {
        // Clearing before stopping wakes every waiting caller, which then throws
        // RequestCanceledException, and removes every pending async timeout, so those trackers get
        // no error.
        clearQueues();

        stopThread();
        closeSocket();
        return true;
    }

    protected void closeSocket() {
        // Pool mode also resets the S999 repeat check and stops the session monitor.
        if (serverInfo != null && serverInfo.isUsePool()) {
            clearLastActionId();
            sessionMonitor.stop();
        }
        if (Logger.enabled) {
            Logger.debug(TAG, "socketClose");
        }
        if (socket != null) {
            socket.close();
        }
        encryptor = null;
    }

    protected void stopThread() {
        if (Logger.enabled) {
            Logger.debug(TAG, "stopThread");
        }
        // Stop failures are ignored so closing always goes on to the socket.
        if (receiver != null) {
            try {
                receiver.stop();
            } catch (Exception e) {
                // ignore exception
            }
        }
    }

    @Override
    public synchronized void shutdown() {
        closeConnection();
    }

    /**
     * True only when the socket is connected and the receiver reports running.
     */
    public synchronized boolean isOpen() {
        if (!isSocketValid()) {
            return false;
        }

        if (!isThreadValid()) {
            return false;
        }

        return true;
    }

    protected boolean isSocketValid() {
        if (socket == null) {
            return false;
        } else if (!socket.isOpen()) {
            return false;
        }
        return true;
    }

    protected boolean isThreadValid() {
        if (receiver == null) {
            return false;
        }
        return receiver.isRunning();
    }

    public synchronized void clearQueues() {
        synchronized (packetQueue) {
            // notifyAll wakes callers blocked in waitForResponse; with their keys gone, they end
            // as canceled.
            packetQueue.clear();
            packetQueue.notifyAll();
        }

        synchronized (pendingRequests) {
            // Also cancels every scheduled 15-second timeout.
            pendingRequests.clear();
            pendingRequests.notifyAll();
        }
    }

    @Override
    public void sendStopPush() {
        try {
            if (Logger.enabled) {
                Logger.debug(TAG, "sendStopPush");
            }
            // S999 may be skipped by shouldSend when it repeats in pool mode; all failures are
            // swallowed.
            sendWithoutWaiting("S999", null);
        } catch (Exception e) {
        }
    }

    @Override
    public void sendKeepAlive() {
        try {
            // Sent as S255 so notifyActivity is not called for it.
            sendWithoutWaiting("S255", null);
            if (Logger.enabled) {
                Logger.debug(TAG, "sendKeepAlive");
            }
        } catch (Exception e) {
        }

    }

    // 검사 예외를 throws 선언 없이 그대로 다시 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Never returns; the RuntimeException return type lets callers write throw rethrow(t) so
        // the compiler sees the path end.
        throw (T) thrown;
    }
}
