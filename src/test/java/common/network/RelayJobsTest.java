package common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_EV08;
import common.Data.Network.Res.CTR_MY01;
import common.Data.Network.Res.CTR_QT13;
import common.UI.Component.Await;
import common.UI.Service.CTStockService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import relay.RelayData;
import relay.RelayServer;

/**
 * Relay requests through ConnectionManager / DefaultClientConnector and the replacement relay
 * server over loopback (order-relay.example mapped to 127.0.0.1 by stubs/hosts).
 */
@RunWith(RobolectricTestRunner.class)
public class RelayJobsTest {

    @BeforeClass
    public static void startRelay() throws InterruptedException {
        // on a shared machine another test JVM may hold the port for a while: wait for our own server
        long end = System.currentTimeMillis() + 60000;
        while (RelayServer.start() == null && System.currentTimeMillis() < end) Thread.sleep(300);
    }

    /** Sends one request from a background task, as the screens do, and waits for its result. */
    private static BackgroundTask.TaskResult send(final String code, final String... args) {
        final AtomicReference<BackgroundTask.TaskResult> got = new AtomicReference<>();
        new BackgroundTask().execute(new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext conn = ConnectionManager.getInstance().getConnection();
                try {
                    conn.open();
                    return conn.sendRequest(code, args).getPacketBody();
                } finally {
                    conn.close();
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                got.set(result);
            }
        });
        Await.until(code + " answer", () -> got.get() != null);
        return got.get();
    }

    /** Sync: a request from a task reaches the server and comes back as its CTR_* class. */
    @Test
    public void syncRequestIsParsedIntoItsCtrClass() {
        BackgroundTask.TaskResult got = send("MY01", "2", "member@example.com");
        assertEquals(0, got.code);
        CTR_MY01 my01 = (CTR_MY01) got.data;
        RelayData.User member = RelayData.get().user("member@example.com");
        assertEquals(member.grade, my01.userGrade);
        assertEquals(member.phone, my01.phoneNo);
    }

    /** Async: sendAsyncRequest files a RequestTracker that receives the parsed answer. */
    @Test
    public void asyncRequestReachesItsTracker() throws Exception {
        ConnectionContext conn = ConnectionManager.getInstance().getConnection();
        conn.open();
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<CPacketData> got = new AtomicReference<>();
        conn.sendAsyncRequest(new RequestTracker() {
            @Override
            public void onReceived(CPacketData packet) {
                super.onReceived(packet);
                got.set(packet);
                latch.countDown();
            }
        }, "EV08", null);
        assertTrue("EV08 answer", latch.await(15, TimeUnit.SECONDS));
        CTR_EV08 ev08 = (CTR_EV08) got.get().getPacketBody();
        assertEquals(RelayData.get().badges.size(), ev08.listCnt);
        assertEquals("7000000", ev08.rowList.get(0).key);
        conn.close();
    }

    /** A server error reaches the task's error path with the server's message. */
    @Test
    public void serverErrorComesBackAsTheTaskMessage() {
        BackgroundTask.TaskResult got = send("MY01", "7", "x");
        assertEquals(-1, got.code);
        assertEquals("인증 구분이 올바르지 않습니다.", got.message);
    }

    /** A reply that does not come in time closes the connection. */
    @Test
    public void timeoutClosesTheConnection() {
        RelayServer.register("OR99", (req, out) -> Thread.sleep(2500));
        DefaultClientConnector conn = (DefaultClientConnector) ConnectionManager.getInstance()
                .getConnection(new ServerInfo("order-relay.example", 6206, 1));
        conn.open();
        assertTrue(conn.isOpen());
        try {
            conn.sendRequestWithTimeout("OR99", null, 1);
            fail("no timeout");
        } catch (Exception e) {
            assertEquals("서버와의 통신상태가 원활하지 않습니다. 다시 시도해주세요.", e.getMessage());
        }
        assertFalse(conn.isOpen());
    }

    /** A quote request with rpacket=1 starts 4097 pushes that reach the service's PUSH_DATA broadcast. */
    @Test
    public void realTimePushReachesTheLocalBroadcast() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(CTStockService.class).create();
        final AtomicReference<CPacketData> pushed = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CPacketData data = intent.getParcelableExtra("_intent_push_data");
                if (data != null && data.getPacketBody() instanceof CTR_4097
                        && "005930".equals(((CTR_4097) data.getPacketBody()).code)) pushed.compareAndSet(null, data);
            }
        }, new IntentFilter("common.UI.Service.Action.PUSH_DATA"));

        ConnectionContext conn = ConnectionManager.getInstance().getConnection();
        conn.open();
        conn.sendRequest("QT11", new String[]{"005930"});
        Await.until("4097 push", () -> pushed.get() != null);
        CTR_4097 tick = (CTR_4097) pushed.get().getPacketBody();
        assertEquals("005930", tick.code);
        assertEquals(RelayData.get().stock("005930").name, tick.name);
        conn.sendStopPush(); // S999: stop pushes
    }

    /** Codec: a gzip body (QT13 stock master) is unpacked before its rows are parsed. */
    @Test
    public void gzipBodyIsUnpacked() {
        ConnectionContext conn = ConnectionManager.getInstance().getConnection();
        conn.open();
        CTR_QT13 qt13 = (CTR_QT13) conn.sendRequestWithTimeout("QT13", null, conn.getLongTimeoutSeconds()).getPacketBody();
        assertNotNull(qt13.rowList);
        assertEquals(RelayData.get().allStocks().size(), qt13.rowList.size());
        assertEquals("예시전자", qt13.rowList.get(0).name);
        conn.close();
    }
}
