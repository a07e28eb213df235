package common.network;

import android.content.Context;
import android.os.Handler;

/**
 * 프로세스 전체에서 하나인 중계서버 접속 관리자.
 * 기본 서버정보(ServerInfo)와 모드(채널)를 보관하고, ConnectionContext 를 만들어 주며, PUSH Handler 를 보관한다.
 */
public class ConnectionManager {

    private static ConnectionManager instance;

    private Context context;
    private ServerInfo serverInfo;
    private String mode = "F";
    private Handler pushHandler;

    // 기본 서버(serverInfo)에 대한 공용 접속
    private ConnectionContext connection;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public synchronized void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
        // 이전 서버의 공용 접속은 닫는다
        if (connection != null) {
            connection.closeConnection();
        }
        this.connection = null;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /** 헤더의 channel 값 (setMode 로 정한 모드) */
    public String getChannel() {
        return mode;
    }

    public synchronized void setPushHandler(Handler handler) {
        this.pushHandler = handler;
        if (connection != null) {
            connection.setPushHandler(handler);
        }
    }

    /**
     * 기본 서버의 공용 접속. 열기는 호출자가 open() 으로 한다.
     */
    public synchronized ConnectionContext getConnection() {
        if (connection == null) {
            connection = newConnection(serverInfo);
        }
        return connection;
    }

    /**
     * 다른 서버/풀에 대한 새 접속.
     */
    public synchronized ConnectionContext getConnection(ServerInfo info) {
        return newConnection(info);
    }

    private ConnectionContext newConnection(ServerInfo info) {
        ConnectionContext ctx = ClientConnectorFactory.createConnector(context, info);
        if (ctx == null) {
            ctx = new DefaultClientConnector(info);
        }
        if (pushHandler != null) {
            ctx.setPushHandler(pushHandler);
        }
        return ctx;
    }

    /**
     * 공용 접속을 닫는다 (화면 이탈, 서비스 종료). 대기 중인 요청은 취소되고 PUSH 는 멈추며,
     * 다음 open() 에서 다시 연다. 다른 서버용 접속은 호출자가 사용 후 닫는다.
     */
    public void disconnect() {
        ConnectionContext ctx;
        synchronized (this) {
            ctx = connection;
        }
        if (ctx != null) {
            ctx.closeConnection();
        }
    }
}
