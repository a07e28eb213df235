/*
 * Shared helpers for the Robolectric tests: starting the relay, trade and certificate relay
 * servers, resetting client and server state per test, and driving screens. Work queued on the
 * main looper runs only when the tests idle it, so every wait goes through until. until alternates
 * real sleeps with looper idling until a condition holds or twenty seconds pass. Views are found
 * by walking the view tree, dialogs are read as the joined text of their TextViews, and secure
 * fields are filled by catching the keypad activity the app starts for a result and feeding its
 * result back. keypad, and some tests, read LoginHelper's static connecting flag so that no input
 * is given while a key exchange runs.
 */
package com.WelriDex.WRTStock.UI.Login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.UI.CMaster;
import com.quarira.transkey.TransKeyActivity;

import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.UI.Component.CSecurityEditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import relay.RelayServer;
import trade.TradeData;
import trade.TradeServer;

/** Test harness: the replacement servers, the app's main activity and the keypad stand-in. */
public final class TradeHarness {
    private TradeHarness() {
    }

    /** CMaster with the intro skipped: the main screen is built at once (the start chain has its own tests). */
    public static class Master extends CMaster {
        @Override
        protected void introView() {
            redirectView();
        }
    }

    public static void servers() throws Exception {
        // The certificate relay host defaults to loopback, but a value already set, for example on
        // the command line, is kept.
        if (System.getProperty("cert.relay.host") == null) System.setProperty("cert.relay.host", "127.0.0.1");
        // Starts the three servers in this order; the test classes call this once, from
        // @BeforeClass.
        RelayServer.start();
        TradeServer.start();
        certrelay.CertRelayServer.start();
    }

    /** Fresh server data and a logged-out client with no session key or socket. */
    public static void reset() {
        NetworkFacade.getInstance().close();
        // The connection is closed before this drain, so the queued work handled here is the last
        // from the previous test.
        shadowOf(Looper.getMainLooper()).idle(); // pushes of the previous test, while still logged in
        // Server data goes back to the same initial state for every test.
        TradeData.reset();
        // All stored preferences are cleared, including flags such as _login_first left by an
        // earlier test.
        common.Data.PreferenceStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getPreferences().edit().clear().commit();
        CUserInfo ui = DeviceInfoManager.getInstance().getUserInfo();
        ui.clearSession();
        // The session key and the order list are cleared along with the session, so nothing of the
        // previous login remains on the client.
        ui.keyBytes = null;
        ui.orderList.clear();
        // Closed a second time after the drain and the clearing, so the test starts without a
        // socket whatever the drained work did.
        NetworkFacade.getInstance().close();
    }

    static boolean handshaking() {
        try {
            // Reads LoginHelper's connecting field by reflection. getBoolean(null) works because
            // the field is static, and a missing field fails fast as IllegalStateException.
            java.lang.reflect.Field f = com.WelriDex.WRTStock.Network.LoginHelper.class.getDeclaredField("connecting");
            f.setAccessible(true);
            return f.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Master master() {
        return Robolectric.buildActivity(Master.class).setup().get();
    }

    public static void until(String what, BooleanSupplier condition) {
        // The 20-second deadline is wall-clock time, while looper time advances only through the
        // idle calls.
        long end = System.currentTimeMillis() + 20000;
        // Runs pending work once before the first check, so a condition that already holds returns
        // with no sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            // The failure message includes the latest dialog text and toast, to show where the
            // screen stopped.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + " (dialog: " + dialogText() + ", toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Each pass sleeps 20 ms of real time for work off the main thread, then advances
            // looper time by 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // lets delayed posts and animations run
        }
    }

    public static void selectMenu(Activity a, int one, int two, int three) {
        Bundle b = new Bundle();
        b.putInt("_intent_one_depth_id", one);
        // Deeper menu levels go into the bundle only when positive, so selectMenu(m, 3000000, 0,
        // 0) sends the first level alone.
        if (two > 0) b.putInt("_intent_two_depth_id", two);
        if (three > 0) b.putInt("_intent_three_depth_id", three);
        // Waits until no progress indicator shows before selecting.
        until("screen idle", () -> !((CMaster) a).isShowProgress());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // running page animations end
        ((CMaster) a).doSelectMenu(b);
        // One more second of looper time after selecting, so the new screen's posts and animations
        // run before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first, with the root checked before its children. It returns the
        // first match in child order, or null if there is none.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    public static <T extends View> T await(Activity a, Class<T> type) {
        final View root = a.getWindow().getDecorView();
        // The decor view is fetched once. After the wait the view is looked up again, because the
        // lambda cannot hand it out.
        until(type.getSimpleName(), () -> find(root, type) != null);
        return find(root, type);
    }

    public static List<String> texts(View v, List<String> out) {
        // Every TextView adds its text in tree order, so Buttons and EditTexts, which extend
        // TextView, are included.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Whether any toast shown so far contains this text. */
    public static boolean toastShown(String part) {
        for (android.widget.Toast t : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
            try {
                // Reads the private text field of each toast's shadow, so every toast shown since
                // the start counts, not just the latest.
                Object shadow = org.robolectric.shadow.api.Shadow.extract(t);
                java.lang.reflect.Field f = shadow.getClass().getDeclaredField("text");
                f.setAccessible(true);
                if (String.valueOf(f.get(shadow)).contains(part)) return true;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    public static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown or it has no window. Otherwise it
        // returns the texts joined with "|", such as Title|Message|OK.
        return d == null || d.getWindow() == null ? "" : String.join("|", texts(d.getWindow().getDecorView(), new ArrayList<>()));
    }

    /** Types text into a secure field the app's way: touch opens the keypad, its result comes back to the activity. */
    public static void keypad(Activity a, CSecurityEditText field, String text) {
        // as a user does, wait for a key exchange in progress (CLoginView starts one on attach)
        until("key exchange", () -> !handshaking());
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1, 1) is sent; the field answers it by starting the keypad
        // activity for a result, which is awaited next.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        final ShadowActivity sa = shadowOf(a);
        until("keypad", () -> sa.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        assertNotNull(started);
        // The keypad activity is built from the captured intent, the text is set on its entry and
        // done is pressed. Its result code and intent are then handed back to the calling
        // activity.
        TransKeyActivity tk = Robolectric.buildActivity(TransKeyActivity.class, started.intent).setup().get();
        tk.entry.setText(text);
        tk.doneButton.performClick();
        ShadowActivity st = shadowOf(tk);
        sa.receiveResult(started.intent, st.getResultCode(), st.getResultIntent());
        // Drains the main looper so the activity's result handling has run before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
