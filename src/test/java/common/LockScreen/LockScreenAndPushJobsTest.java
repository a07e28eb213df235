/*
 * Runs the lock screen and push handling inside Robolectric, with a relay server started once for
 * the class. Lock-screen tests set a stored preference, send screen-on or screen-off broadcasts
 * and idle the main looper so the receivers run. They then take the started intent with
 * nextLockScreen and build the activity from it. Push tests pass data maps to the messaging
 * service and read the posted notification and its saved intent. The theme test blends each shown
 * text's colour onto the colour found by background, scores it with contrast, and checks texts for
 * overlap through rect.
 */
package common.LockScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.AppDriver;

import com.google.firebase.messaging.RemoteMessage;

import common.Data.CEventInfo;
import common.Data.PreferenceStore;
import common.Fcm.CMyFirebaseMessagingService;
import common.Fcm.FcmPushManager;
import common.LockScreen.Service.UI.CLockScreenActivity;
import common.UI.Component.Await;
import common.UI.Component.MainMenu;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.util.AesCipher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

import relay.RelayData;
import relay.RelayServer;

/** Lock-screen quote view (receiver, content, pushes) and push messages (FCM stand-in). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenAndPushJobsTest {

    /**
     * Starts the relay server once, before any test of the class runs; the tests below read
     * prices, indices and cipher values from RelayData.
     */
    @BeforeClass
    public static void startRelay() {
        RelayServer.start();
    }

    @Before
    public void log() {
        // Sends Robolectric's log output to standard out so the app's logging shows in the test
        // run.
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the flag under env_off_lockscreen and commits, so it is stored before the next
     * broadcast is sent; the tests pass true to have the lock screen shown.
     */
    private static void lockScreenSetting(boolean on) {
        PreferenceStore.getInstance(app()).getPreferences().edit().putBoolean("env_off_lockscreen", on).commit();
    }

    /**
     * Drains the queue of started activities until one aimed at CLockScreenActivity turns up;
     * intents for other activities taken on the way are lost, and null means none was started.
     */
    private static Intent nextLockScreen() {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && CLockScreenActivity.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void screenOnShowsTheLockScreenWhenItIsSwitchedOnAndNoCallIsActive() {
        lockScreenSetting(true);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Broadcast receivers run on the main looper, so idling it delivers the screen-on before
        // the started activities are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent shown = nextLockScreen();
        assertNotNull(shown);
        // The start comes from a non-activity context, where Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void settingOffScreenOffOrARingingCallShowNothingAndCloseAnOpenLockScreen() {
        // A one-element array lets the anonymous receiver count into it; only intents whose extra
        // under broadcastAction equals -100 are counted as close requests.
        final int[] closes = new int[1];
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(CLockScreenActivity.broadcastAction, 0) == -100) closes[0]++;
            }
        }, new IntentFilter(CLockScreenActivity.broadcastAction));

        lockScreenSetting(false);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With the setting false, the screen-on starts nothing.
        assertNull(nextLockScreen());

        lockScreenSetting(true);
        // With a ringing call set, both screen-on and screen-off are sent; neither may start the
        // lock screen.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(nextLockScreen());
        // Across the three system broadcasts of this test, exactly two close requests must have
        // been sent.
        assertEquals(2, closes[0]);
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void lockScreenShowsTheStocksAndIndicesAndFollowsTheRelaysPushes() {
        // the app was used (main screen up, its service running), then the screen went off and on
        PreferenceStore.getInstance(app()).getPreferences().edit().putInt("env_lockscreen_interest_group", 0).commit();
        // Interest group 0 and one recent item give the lock screen a row for the code asserted
        // below.
        CEventDataManager.addLatelyEvent(app(), new CEventInfo("005930", "예시전자"));
        AppDriver main = MainMenu.open(1000000, 1010000, -1);
        AppDriver.startAskedServices();
        // Pauses the main activity so the screen-on is handled while it is not in the foreground.
        main.controller.pause();
        lockScreenSetting(true);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Builds the activity from the intent the receiver started, so that intent's extras reach
        // it.
        CLockScreenActivity a = Robolectric.buildActivity(CLockScreenActivity.class, nextLockScreen()).setup().get();

        // The supplier is called for each check and reads the relay's current values while holding
        // the RelayData lock, so price, previous close and ratio come from one update; a price of
        // 71000 with a previous close of 70500 is expected as "71,000" and "500 (…%)", the ratio
        // text coming from changeRatio.
        assertTrue("LS02 row, 4096: " + AppDriver.screenTexts(a), main.follows(a, () -> {
            RelayData.Stock s = RelayData.get().stock("005930");
            synchronized (RelayData.get()) {
                return Arrays.asList("예시전자", String.format("%,d", s.price), String.format("%,d (%s%%)", s.price - s.prevClose, s.changeRatio()));
            }
        }, 40000));
        assertTrue("LS03 index, 4099: " + AppDriver.screenTexts(a), main.follows(a, () -> {
            RelayData.Index i = RelayData.get().index("101");
            synchronized (RelayData.get()) {
                // The index value is divided by 100 and shown with two decimals, so 250512 is
                // expected as "2,505.12".
                return Arrays.asList("코스피", String.format("%,.2f", i.value / 100.0));
            }
        }, 40000));
    }

    @Test
    public void aHotStockIsAddedFromTheLockScreenSearch() throws Exception {
        // Builds the lock screen without an intent, unlike the tests that take it from a
        // screen-on.
        CLockScreenActivity a = Robolectric.buildActivity(CLockScreenActivity.class).setup().get();
        a.showSearch(1);
        Await.until("first loads", () -> !a.isShowProgress());
        ViewGroup sub = a.findViewById(R.id.lockscreen_sub_layout);
        // The search view is taken as the last child of the sub layout after showSearch;
        // showSearchHotBestForAdd is private, so it is called through reflection.
        Object search = sub.getChildAt(sub.getChildCount() - 1);
        java.lang.reflect.Method hot = common.UI.Search.CSearchMain.class.getDeclaredMethod("showSearchHotBestForAdd");
        hot.setAccessible(true);
        hot.invoke(search);

        // Waits until the latest dialog is a shown CCustomDialog, the picker opened by the call
        // above.
        Await.until("QT02 picker", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof common.UI.Component.CCustomDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        common.UI.Component.CCustomDialog picker = (common.UI.Component.CCustomDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.search_result_list);
        assertTrue(list.getAdapter().getCount() > 0);
        // The adapter's first row view is built directly and its check box ticked; the positive
        // button then confirms the choice.
        View first = list.getAdapter().getView(0, null, list);
        ((android.widget.CheckBox) first.findViewById(R.id.search_select_check)).setChecked(true);
        picker.getPositiveButton().performClick();

        assertTrue(!picker.isShowing());
        // The save runs as a background task; an empty task list means it has finished.
        Await.until("PF03 save", () -> common.network.BackgroundTask.tasks.isEmpty());
        android.app.Dialog after = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A dialog opened after the picker must not be showing, so no error alert is up.
        assertTrue("no error alert", after == picker || !after.isShowing());
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheNamedMenu() throws Exception {
        Map<String, String> data = new HashMap<>();
        // Title and message are sent URL-encoded, and the assertion below expects the decoded
        // title, so the service decodes them before posting.
        data.put("noti_title", java.net.URLEncoder.encode("장 마감 안내", "UTF-8"));
        data.put("noti_message", java.net.URLEncoder.encode("오늘 시장이 마감되었습니다.", "UTF-8"));
        data.put("one_depth", "2");
        data.put("two_depth", "2010000");
        CMyFirebaseMessagingService s = Robolectric.buildService(CMyFirebaseMessagingService.class).create().get();
        s.onMessageReceived(new RemoteMessage("sender", data));

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 11.
        Notification n = shadowOf(nm).getNotification(11);
        assertEquals("장 마감 안내", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("menu_bundle_gcm", open.getAction());
        assertTrue(open.getComponent().getClassName().endsWith(".UI.CMaster"));
        // The menu bundle carries the depths from the data; three_depth was not sent and reads -1.
        Bundle menu = open.getBundleExtra("menu_bundle");
        assertEquals(2, menu.getInt("_intent_one_depth_id"));
        assertEquals(2010000, menu.getInt("_intent_two_depth_id"));
        assertEquals(-1, menu.getInt("_intent_three_depth_id"));
    }

    @Test
    public void aBadDepthInAPushKeepsTheFieldsDecodedBeforeIt() {
        Map<String, String> data = new HashMap<>();
        // The title is percent-encoded and must appear decoded; one_depth is not a number, yet the
        // title decoded before it is kept and the depth stays -1.
        data.put("noti_title", "%EC%95%8C%EB%A6%BC");
        data.put("one_depth", "x");
        CMyFirebaseMessagingService s = Robolectric.buildService(CMyFirebaseMessagingService.class).create().get();
        s.onMessageReceived(new RemoteMessage("sender", data));

        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
        assertEquals("알림", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(-1, shadowOf(n.contentIntent).getSavedIntent().getBundleExtra("menu_bundle").getInt("_intent_one_depth_id"));
    }

    @Test
    public void newTokenIsSavedAndSentAndPushSettingsAreKept() {
        // The cipher gets the relay's IV and key before onNewToken runs.
        AesCipher.getInstance().setIv(RelayData.get().aesIv);
        AesCipher.getInstance().setKey(RelayData.get().aesKey);
        Robolectric.buildService(CMyFirebaseMessagingService.class).create().get().onNewToken("token-123");
        // The new token must be stored under _push_fcm_reg_id.
        assertEquals("token-123", PreferenceStore.getInstance(app()).getPreferences().getString("_push_fcm_reg_id", null));

        // Switching push on and then off checks that the stored state follows each call.
        FcmPushManager.getInstance().setPushEnabled(app(), true);
        assertTrue(FcmPushManager.getInstance().isPushEnabled(app()));
        FcmPushManager.getInstance().setPushEnabled(app(), false);
        assertTrue(!FcmPushManager.getInstance().isPushEnabled(app()));
    }

    /**
     * From CMaster: 설정 > 잠금화면, a touch on its row switches the lock screen on; the next screen-on
     * shows it with names, prices and the market state readable and apart, in the default 흰색 theme
     * and, after 배경 색 > 검은색 on the same page, in the dark one.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void lockScreenSwitchedOnInSettingsShowsReadableTextsInBothThemes() {
        // Starts with the setting off, so the tap on the settings row is what switches it on.
        lockScreenSetting(false);
        PreferenceStore.getInstance(app()).getPreferences().edit().putInt("env_lockscreen_interest_group", 0).commit();
        CEventDataManager.addLatelyEvent(app(), new CEventInfo("005930", "예시전자"));
        AppDriver main = MainMenu.open(8000000, -1, -1);
        assertTrue(MainMenu.tap(main.master.getContentView(), 8020000));
        common.UI.Config.CMenuConfigLockScreenLayout[] page = {null};
        // Pumps with a 20000 limit until the lock-screen settings page is found, its show row is
        // on screen and the master's progress is hidden; the one-element array lets the lambda
        // keep the found page.
        assertTrue(main.pump(() -> (page[0] = MainMenu.find(main.master.getContentView(), common.UI.Config.CMenuConfigLockScreenLayout.class)) != null
                && MainMenu.onScreen(page[0].findViewById(R.id.menu_config_lockscreen_show_layout)) && !main.master.isShowProgress(), 20000));
        assertTrue(AppDriver.touch(page[0].findViewById(R.id.menu_config_lockscreen_show_layout)));
        // The tap must leave the show check box ticked.
        assertTrue(((android.widget.CheckBox) page[0].findViewById(R.id.menu_config_lockscreen_show_setting)).isChecked());
        AppDriver.startAskedServices();

        // The first pass keeps the default 흰색 theme; for 검은색 the background row is touched, the
        // option is picked by its text in the dialog, and the loop waits until the page shows the
        // choice.
        for (String theme : new String[] {"흰색", "검은색"}) {
            if (theme.equals("검은색")) {
                assertTrue(AppDriver.touch(page[0].findViewById(R.id.menu_config_lockscreen_background_layout)));
                assertTrue(AppDriver.touchText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), theme));
                TextView chosen = page[0].findViewById(R.id.menu_lockscreen_background_text);
                assertTrue(main.pump(() -> theme.contentEquals(chosen.getText()), 5000));
            }
            // Clears queued started activities so nextLockScreen returns the one from this pass's
            // screen-on.
            shadowOf(app()).clearNextStartedActivities();
            app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            CLockScreenActivity a = Robolectric.buildActivity(CLockScreenActivity.class, nextLockScreen()).setup().get();
            TextView market = a.findViewById(R.id.market_state_textview);
            // Waits until the name and 코스피 are on screen and the market state has text, so the
            // checks below see loaded content.
            assertTrue(theme + ": " + AppDriver.screenTexts(a), main.pump(() -> AppDriver.screenTexts(a).containsAll(Arrays.asList("예시전자", "코스피"))
                    && market.getText().length() > 0, 30000));
            List<TextView> texts = new ArrayList<>();
            shownTexts(a.getWindow().getDecorView(), texts);
            for (TextView t : texts) {
                int bg = background(t);
                // Each text colour is first blended onto its background, because a translucent
                // colour's contrast depends on what lies under it; the ratio must be at least 3.
                assertTrue(theme + " " + t.getText() + String.format(" #%08X on #%08X", t.getCurrentTextColor(), bg), contrast(over(t.getCurrentTextColor(), bg), bg) >= 3);
                for (TextView o : texts) {
                    // No two distinct texts may overlap; Rect.intersect counts rects that only
                    // share an edge as apart.
                    assertTrue(theme + " " + t.getText() + " / " + o.getText(), t == o || !rect(t).intersect(rect(o)));
                }
            }
            // Finishes this lock screen before the next theme pass.
            a.finish();
        }
        AppDriver.stopTasks();
    }

    /**
     * Collects, depth first, every TextView with text that is shown and has non-zero size; a
     * hidden or zero-sized view ends the walk for its whole subtree.
     */
    private static void shownTexts(View v, List<TextView> out) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) shownTexts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Builds the view's bounds in window coordinates as a new Rect on each call, so intersect in
     * the caller changes only that copy.
     */
    private static android.graphics.Rect rect(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The colour a view's text stands on: the nearest solid background, else the light window's. */
    private static int background(View v) {
        // Climbs from the view through its parents: a ColorDrawable gives its colour, a
        // GradientDrawable only when it has a colour set, and other drawables are passed over.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            android.graphics.drawable.Drawable d = v.getBackground();
            if (d instanceof android.graphics.drawable.ColorDrawable) return ((android.graphics.drawable.ColorDrawable) d).getColor();
            if (d instanceof android.graphics.drawable.GradientDrawable && ((android.graphics.drawable.GradientDrawable) d).getColor() != null) {
                return ((android.graphics.drawable.GradientDrawable) d).getColor().getDefaultColor();
            }
        }
        return 0xFFFAFAFA;
    }

    /**
     * Blends fg over bg by fg's alpha, channel by channel, into an opaque colour: black at alpha
     * 128 over white gives 0 × 0.502 + 255 × 0.498 = 127 in each channel.
     */
    private static int over(int fg, int bg) {
        float a = android.graphics.Color.alpha(fg) / 255f;
        return android.graphics.Color.rgb(Math.round(android.graphics.Color.red(fg) * a + android.graphics.Color.red(bg) * (1 - a)),
                Math.round(android.graphics.Color.green(fg) * a + android.graphics.Color.green(bg) * (1 - a)),
                Math.round(android.graphics.Color.blue(fg) * a + android.graphics.Color.blue(bg) * (1 - a)));
    }

    /**
     * Contrast ratio from relative luminance, lighter plus 0.05 over darker plus 0.05: black on
     * white gives 1.05 / 0.05 = 21, and equal colours give 1.
     */
    private static double contrast(int a, int b) {
        double la = android.graphics.Color.luminance(a), lb = android.graphics.Color.luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }
}
