/*
 * Tests the trading protocol through the app's NetworkFacade singleton, which talks to an
 * in-process trade server. It covers how PacketBuilder splits a large body into frames, how an
 * encrypted login reply is decoded, how an error frame becomes an exception, how a fill push
 * reaches a Handler, how failed trade passwords are counted, and how holdings come back in pages.
 * The servers start once for the class and harness state is reset before each test. Every test
 * that talks to the server first gets a connected facade from session() and then sends a login,
 * since later transactions go out on that same session.
 */
package com.WelriDex.WRTStock.Network;

import static com.WelriDex.WRTStock.UI.Login.TradeHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;

import com.WelriDex.WRTStock.Data.Network.PacketBuilder;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE0999;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE9245;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrd2;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import trade.TradeData;
import trade.TradeServer;

/** The trading protocol as the app's NetworkFacade speaks it: frames, errors, pushes, the trade-password lockout. */
@RunWith(RobolectricTestRunner.class)
public class TradeProtocolTest {

    @BeforeClass
    public static void start() throws Exception {
        // Runs once for the whole class, before any facade connects, so that every test finds the
        // replacement servers already listening.
        servers();
    }

    @Before
    public void fresh() {
        // Tests below place orders, fail password checks and change the holdings page size, so
        // each one relies on starting from the harness's reset state.
        reset();
    }

    /**
     * Hands back the shared facade after connect() and LoginHelper.ensureConnected(), so the first
     * send has a connected session; the encrypted-reply test checks isCipherReady() on the result.
     */
    static NetworkFacade session() {
        NetworkFacade f = NetworkFacade.getInstance();
        f.connect();
        LoginHelper.ensureConnected();
        return f;
    }

    /**
     * Builds the request for transaction code tr from positional fields, sends it and returns the
     * data manager holding the decoded reply. Callers cast getBodyInfo() to that transaction's
     * response class, so the field order must match the request layout of tr.
     */
    static CWRDataManager call(NetworkFacade f, String tr, String... fields) {
        f.send(tr, f.request(tr, fields));
        return f.getDataManager();
    }

    /**
     * The id goes third and the password fifth; the other fields are fixed device values. An error
     * reply surfaces as an exception from call rather than as a body.
     */
    static CResWRTrE9245 login(NetworkFacade f, String id, String pw) {
        return (CResWRTrE9245) call(f, "E9245", "1", " ", id, "E", pw, "MM", "DEVICEKEY000001", "127.0.0.1", "000000000000",
                " ", "uuid", "4.1", "0.1", "Y", " ", " ", " ", "", " ").getBodyInfo();
    }

    @Test
    public void largeBodyIsSplitIntoFlaggedFrames() {
        byte[] body = new byte[8196];
        byte[] out = PacketBuilder.makeSendMessage("y0002", body);
        int off = 0, frames = 0, total = 0;
        int[] flags = new int[3];
        while (off < out.length) {
            assertEquals(2, out[off]);
            // The length is big-endian over the two bytes after the 0x02 start byte; masking with
            // 0xFF stops sign extension, so bytes 0x10 and 0x05 give 4101.
            int len = (out[off + 1] & 0xFF) << 8 | (out[off + 2] & 0xFF);
            // The low two bits of the flag byte mark the frame's place in the sequence: 1 for
            // first, 2 for middle and 3 for last.
            flags[frames++] = out[off + 3] & 3;
            total += len - 3;
            // Steps over the start byte and the two length bytes (3), then the len bytes, then the
            // closing 0x03, landing on the next frame's start byte; the ETX check reads the byte
            // just passed.
            off += 3 + len + 1;
            assertEquals(3, out[off - 1]);
        }
        assertEquals(3, frames);
        assertEquals(1, flags[0]);
        assertEquals(2, flags[1]);
        assertEquals(3, flags[2]);
        assertTrue(total > 8196); // each chunk repeats the transaction header
    }

    @Test
    public void encryptedReplyJoinedFromTransactionAndEndFrames() {
        NetworkFacade f = session();
        assertTrue(f.isCipherReady());
        CResWRTrE9245 r = login(f, "test01", "pass1234");
        assertEquals("test01", r.column19);
        assertEquals("E", r.column16);
        assertEquals(1, r.rows.size());
        assertEquals("12345678901", r.rows.get(0).cell0);
        assertEquals("1", r.rows.get(0).cell16);
    }

    @Test
    public void errorFrameBecomesTheCallersMessage() {
        NetworkFacade f = session();
        try {
            // An unregistered id makes the server answer with an error frame; the exception
            // message must be the server's text, unchanged.
            login(f, "nobody", "x");
            fail("no error");
        } catch (Exception e) {
            assertEquals("등록되지 않은 아이디입니다.", e.getMessage());
        }
    }

    @Test
    public void fillPushReachesTheHandler() throws Exception {
        NetworkFacade f = session();
        final AtomicReference<Object> pushed = new AtomicReference<>();
        f.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                pushed.set(msg.obj);
            }
        });
        login(f, "test01", "pass1234");
        // Registers for pushes with the id padded to 8 bytes; the pause lets the registration
        // reach the server before the fill is triggered.
        f.send("ReqPush", LoginHelper.padBytes("test01", 8));
        Thread.sleep(200);
        TradeData.Account a = TradeData.get().user("test01").account("12345678901");
        // The order is placed straight into the server's data and its fill is announced by the
        // server, so the push arrives unrequested on the Handler.
        TradeData.Order o = TradeData.get().place(a, "005930", 1, "05", 2, 0);
        TradeServer.instance().notifyFill(o);
        until("push", () -> pushed.get() instanceof CResWRTrd2);
        CResWRTrd2 d2 = (CResWRTrd2) pushed.get();
        assertEquals("test01", d2.column0);
        // column5 must carry the number of the order that was just filled.
        assertEquals(String.valueOf(o.no), d2.column5);
        assertEquals("2", d2.column8);
    }

    @Test
    public void tradePasswordLocksAfterFiveFailures() {
        NetworkFacade f = session();
        login(f, "test01", "pass1234");
        common.Data.DeviceInfoManager.getInstance().getUserInfo().accountId = "test01"; // as the login screen keeps it
        // Five tries with the wrong password "9999" return the failure count in entry1, rising 1
        // through 5.
        for (int i = 1; i <= 5; i++) {
            CResWRTrE0999 r = (CResWRTrE0999) call(f, "E0999", "MM", "DEVICEKEY000001", " ", "1", "E", "9999", "000000000000").getBodyInfo();
            assertEquals(i, r.entry1);
        }
        // After five failures the password "1234" still gets a count of 5: the count neither
        // resets nor rises once the lock is reached.
        CResWRTrE0999 r = (CResWRTrE0999) call(f, "E0999", "MM", "DEVICEKEY000001", " ", "1", "E", "1234", "000000000000").getBodyInfo();
        assertEquals(5, r.entry1);
    }

    /** The holdings total's rate (E3710 value30, x100) with fewer digits than decimals: "+5" is 0.05%. */
    @Test
    public void rateShorterThanItsDecimalsGetsLeadingZeros() {
        // Worked case: "5" has fewer digits than its 2 decimals, so it is left-padded with zeros
        // before the point goes in, giving "0.05".
        assertEquals("0.05", com.WelriDex.WRTStock.util.NumericText.insertDecimal("5", 2));
    }

    @Test
    public void holdingsPagesCarryTheirContinuationKey() throws Exception {
        NetworkFacade f = session();
        login(f, "test01", "pass1234");
        common.Data.DeviceInfoManager.getInstance().getUserInfo().accountId = "test01";
        TradeData.Account a = TradeData.get().user("test01").account("12345678901");
        java.util.List<String> codes = new java.util.ArrayList<>(relay.RelayData.get().stocks.keySet());
        // Adds holdings in the relay's second and third stock codes (i = 1, 2); the page
        // assertions expect three holdings in all.
        for (int i = 1; i < 3; i++) TradeData.get().place(a, codes.get(i), 1, "05", 1, 0);
        // A static field shared with every later test, so the finally block puts it back to 20
        // even if an assertion fails.
        TradeServer.holdingsPage = 2;
        try {
            com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3710 p1 = (com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3710)
                    call(f, "E3710", "12345678901", " ", "H", " ", " ").getBodyInfo();
            assertEquals(2, p1.rows.size());
            // "Y" in tailCode3 means more pages follow; p1.tailCode1 is the continuation key, sent
            // back with "N" to fetch the next page.
            assertEquals("Y", p1.tailCode3);
            com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3710 p2 = (com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3710)
                    call(f, "E3710", "12345678901", " ", "H", "N", p1.tailCode1).getBodyInfo();
            assertEquals(1, p2.rows.size());
            // The last page returns an empty continuation key.
            assertEquals("", p2.tailCode1);
        } finally {
            TradeServer.holdingsPage = 20;
        }
    }
}
