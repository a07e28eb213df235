/*
 * Calls the RelayApi POST methods against the local HTTPS server and checks both the callback
 * outcome and what each call leaves behind: the user info held by DeviceInfoManager, or the
 * portfolio JSON cached in the preferences. Each test records its callback into an AtomicReference
 * and waits for it by running the main looper.
 */
package common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.RA.Data.PortfolioListResponse;
import common.RA.api.ApiCallback;
import common.RA.api.RelayApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import web.HttpStandIn;

/**
 * The robo-advisor relay API (RelayApi POSTs) against the HTTPS stand-in on www.relay-server.example:8050.
 */
@RunWith(RobolectricTestRunner.class)
public class RaRelayApiTest {

    @BeforeClass
    public static void startWeb() {
        // Started once for the class, before any RelayApi call is made.
        HttpStandIn.start();
    }

    /**
     * Runs the main looper between checks so callbacks posted to the main thread get delivered;
     * fails the test if nothing arrives within 15 seconds.
     */
    private static Object[] await(final AtomicReference<Object[]> box) {
        long end = System.currentTimeMillis() + 15000;
        while (box.get() == null) {
            if (System.currentTimeMillis() > end) fail("no callback");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return box.get();
    }

    /**
     * Stores a two-element result, "ok" or "fail" followed by the result or message, so a test can
     * tell which path ran.
     */
    private static ApiCallback into(final AtomicReference<Object[]> box) {
        return new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                box.set(new Object[]{"ok", result});
            }

            @Override
            public void onFail(String message) {
                box.set(new Object[]{"fail", message});
            }
        };
    }

    /** A known user's level is stored; an unknown one is stored as level "00". */
    @Test
    public void userDataInfoStoresTheRelayUserLevel() {
        AtomicReference<Object[]> box = new AtomicReference<>();
        RelayApi.init().fetchUserData("01012345678", "01012345678", into(box));
        assertEquals("ok", await(box)[0]);
        assertEquals("01", DeviceInfoManager.getInstance().getRaUserInfo().userLevel);
        assertEquals("예시회원", DeviceInfoManager.getInstance().getRaUserInfo().userName);

        // Clearing the box makes the next await wait for the new call instead of returning the
        // previous result.
        box.set(null);
        RelayApi.init().fetchUserData("01099990000", "01099990000", into(box));
        assertEquals("ok", await(box)[0]);
        assertEquals("00", DeviceInfoManager.getInstance().getRaUserInfo().userLevel);
    }

    /** Joining makes the user known to the relay with level "01". */
    @Test
    public void freeJoinRegistersTheUser() {
        AtomicReference<Object[]> box = new AtomicReference<>();
        RelayApi.init().freeJoin("01055556666", "01055556666", true, into(box));
        assertEquals("ok", await(box)[0]);
        assertEquals("01", DeviceInfoManager.getInstance().getRaUserInfo().userLevel);

        box.set(null);
        // Clearing the stored user info means the level checked below can come only from the
        // fetch.
        DeviceInfoManager.getInstance().setRaUserInfo(null);
        RelayApi.init().fetchUserData("01055556666", "01055556666", into(box));
        assertEquals("ok", await(box)[0]);
        assertEquals("01", DeviceInfoManager.getInstance().getRaUserInfo().userLevel);
    }

    /** The portfolio list comes back to the caller and is cached in the preferences. */
    @Test
    @SuppressWarnings("unchecked")
    public void portfolioListIsReturnedAndCached() {
        Context app = RuntimeEnvironment.getApplication();
        AtomicReference<Object[]> box = new AtomicReference<>();
        RelayApi.init().loadPortfolio(app, into(box));
        Object[] r = await(box);
        assertEquals("ok", r[0]);
        List<PortfolioListResponse.PortfolioItem> list = (List<PortfolioListResponse.PortfolioItem>) r[1];
        assertEquals(HttpStandIn.portfolios.size(), list.size());
        assertEquals("안정추구형 포트폴리오", list.get(0).portfolioName);
        String cached = PreferenceStore.getInstance(app).getPreferences().getString("portfolio_data", "");
        // The cached JSON is parsed back with Gson, showing that the full response was stored,
        // including the second item's rate.
        assertEquals("9.15", new com.google.gson.Gson().fromJson(cached, PortfolioListResponse.class).portfolioList.get(1).accEarningRate);
    }
}
