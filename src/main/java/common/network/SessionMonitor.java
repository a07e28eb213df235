/*
 * One shared monitor sends a keep-alive through the connection given to start once it has been
 * idle for 30 s. The timer looks every 15 s: with the last request at 0 s, the checks at about 15
 * s and 30 s see 15 s and 30 s elapsed, so the keep-alive goes at the second check.
 */
package common.network;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 풀 접속의 유휴 감시자. 접속이 열려 있는 동안 일정 시간 요청이 없으면 keep-alive(S255)를 보낸다.
 */
public class SessionMonitor {

    /** keep-alive 간격 (ms) */
    private static final long KEEP_ALIVE_INTERVAL = 30 * 1000L;

    private static SessionMonitor instance;

    private Timer timer;
    private volatile long lastActivity = System.currentTimeMillis();

    public static synchronized SessionMonitor getInstance() {
        if (instance == null) {
            instance = new SessionMonitor();
        }
        return instance;
    }

    /** S255 이외의 요청을 보낼 때마다 불린다. */
    public void notifyActivity() {
        lastActivity = System.currentTimeMillis();
    }

    public synchronized void start(final ConnectionContext context) {
        // Only one timer runs, so a second start ends the keep-alives of the earlier connection.
        stop();
        lastActivity = System.currentTimeMillis();
        timer = new Timer("SessionMonitor", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastActivity >= KEEP_ALIVE_INTERVAL) {
                    // The keep-alive counts as activity, so the next one needs another full idle
                    // interval.
                    lastActivity = System.currentTimeMillis();
                    context.sendKeepAlive();
                }
            }
        }, KEEP_ALIVE_INTERVAL / 2, KEEP_ALIVE_INTERVAL / 2);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
