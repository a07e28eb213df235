/*
 * Runs the settings screens under Robolectric against a local relay and trading server, and checks
 * each setting both where it is saved and where the app reads it back. Menu views are loaded
 * through CMenuContentsFactory into a bare Host activity. Separate activities are used for the
 * consent, alarm and log screens. Relay data is reset before each test, and the server's latest
 * version goes back to 1.0.0. Several tests stop the relay on purpose to make a request fail, and
 * they restart it in a finally block so the later tests still reach it.
 */
package common.UI.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import common.Data.CAppInfo;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.Data.db.StockDatabase;
import app.AppDriver;

import common.UI.Component.Await;
import common.UI.Component.MainMenu;
import common.UI.Component.CCustomDialog;
import common.UI.Component.Content.CBaseView;
import common.UI.Menu.CMenuContentsFactory;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.R;
import common.UI.Service.CTStockService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import relay.RelayData;
import relay.RelayServer;
import relay.SearchMyCodes;

/**
 * Settings jobs: basic settings saved and read back where the app uses them, the stock-list
 * update (QT13) and version row (CO01); notification consents (MY18/MY20); the real-time quote
 * alarm (CTStockService); lock-screen and log settings; login options (E9228).
 */
@RunWith(RobolectricTestRunner.class)
public class CConfigJobsTest {

    /**
     * Both servers start once per class. The trading server answers the E9228 login-option
     * requests in the last test.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        RelayServer.start();
        trade.TradeServer.start();
    }

    /**
     * Runs before each test, so consent values changed on a relay user and any raised version
     * number do not carry over between tests.
     */
    @Before
    public void fresh() {
        RelayData.reset();
        // 1.0.0 equals the app's manifest version, so CO01 reports "up to date" unless a test
        // raises this value.
        SearchMyCodes.latestVersion = "1.0.0";
    }

    /** A plain app activity holding a menu view, the way CCommonActivity swaps its content. */
    public static class Host extends common.UI.CBaseActivity {
    }

    /**
     * Loads the menu's content view, sets it on a fresh Host, and then idles the main looper so
     * posted work has run before the test reads the views.
     */
    static Activity open(CMenuItemInfo menu) {
        Activity host = Robolectric.setupActivity(Host.class);
        host.setContentView(CMenuContentsFactory.loadContentView(host, menu));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return host;
    }

    static SharedPreferences prefs() {
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getPreferences();
    }

    /**
     * Throws NullPointerException if the activity has no view with this id.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void basicTogglesAreSavedAndUsedAndTheVersionRowComesFromCO01() {
        // Raised before the view opens, because the view asks for CO01 while loading and 99.0.0 is
        // above the manifest's 1.0.0.
        SearchMyCodes.latestVersion = "99.0.0";
        Activity a = open(CMenuFactory.getMenu_SETTING_BASIC());
        CAppInfo app = DeviceInfoManager.getInstance().getAppInfo();
        Await.until("CO01", () -> text(a, R.id.menu_config_version_status_textview).length() > 0);
        assertEquals("업데이트 있음", text(a, R.id.menu_config_version_status_textview));

        // Each layout tap flips one setting. The getBoolean defaults are the opposite of the
        // expected value, so a key that was never written fails the assertion.
        a.findViewById(R.id.menu_config_display_setting_layout).performClick();
        assertTrue(prefs().getBoolean("_use_wake_on", false));
        assertTrue(app.keepScreenOn);
        // a screen opened later keeps the display on (CBaseActivity.onResume)
        Activity later = Robolectric.setupActivity(Host.class);
        assertTrue(later.getWindow().getDecorView().getKeepScreenOn());

        a.findViewById(R.id.menu_config_push_setting_layout).performClick();
        assertFalse(prefs().getBoolean("_push_data", true));
        assertFalse(app.realtimeEnabled);

        a.findViewById(R.id.menu_config_folder_setting_layout).performClick();
        assertFalse(prefs().getBoolean("_folder_open", true));
        assertFalse(app.folderOpen);

        a.findViewById(R.id.menu_config_fast_search_setting_layout).performClick();
        assertTrue(prefs().getBoolean("_use_fast_search", false));
        // Turning on fast search posts a notification with id 11223344 through
        // NotificationManager.
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(11223344));

        // the app reads the stored values back into CAppInfo at start
        DeviceInfoManager.getInstance().updateAppInfo();
        app = DeviceInfoManager.getInstance().getAppInfo();
        assertTrue(app.keepScreenOn);
        assertFalse(app.realtimeEnabled);
        assertFalse(app.folderOpen);

        // portal news choice
        a.findViewById(R.id.menu_config_portal_news_setting_layout).performClick();
        // Picking this portal in the dialog stores 3. The default of 2 means an unsaved choice
        // fails, and the config row's image is checked against the drawable it was created from.
        ShadowDialog.getLatestDialog().findViewById(R.id.news_selectportal_naver_select_imagebutton).performClick();
        assertEquals(3, prefs().getInt("_portal_type", 2));
        assertEquals(R.drawable.set_logo_naver, shadowOf(((android.widget.ImageView) a.findViewById(R.id.menu_config_portal_img)).getDrawable()).getCreatedFromResId());

        // The version row starts an activity carrying the latest version from CO01. That intent is
        // then used to build the check screen, whose text is cut down to digits and dots before
        // comparing.
        a.findViewById(R.id.menu_config_version_info_layout).performClick();
        Intent version = shadowOf(a).getNextStartedActivity();
        assertEquals("99.0.0", version.getStringExtra("_intent_config_recent_version"));
        Activity check = Robolectric.buildActivity(CMenuConfigVersionCheckActivity.class, version).setup().get();
        assertEquals("99.0.0", text(check, R.id.menu_config_version_check_recent_version_textview).replace("v", "").trim().replaceAll("[^0-9.]", ""));
    }

    /** 설정 > 기본설정 from the main menu: the app's own version (manifest 1.0.0) against CO01's. */
    @Test
    public void versionRowFromTheMenuComparesTheManifestVersionWithCO01() {
        // Opens settings through the same deep-link extras as MainMenu.open, so it uses the real
        // menu path rather than Host.
        AppDriver app = MainMenu.open(8000000, 8010000, -1);
        assertTrue("CO01 same", app.pump(() -> "최신버전 이용중".equals(text(app.master, R.id.menu_config_version_status_textview)), 30000));
        // After raising the version, tapping another menu button and then the basic-settings
        // button loads the view again, and it asks CO01 again.
        SearchMyCodes.latestVersion = "9.9.9";
        MainMenu.tap(app.master.getContentView(), "잠금화면");
        MainMenu.tap(app.master.getContentView(), "기본설정");
        assertTrue("CO01 newer", app.pump(() -> app.master.findViewById(R.id.menu_config_version_status_textview) != null
                && "업데이트 있음".equals(text(app.master, R.id.menu_config_version_status_textview)), 30000));
        // Stops the background tasks that the full app launch started.
        AppDriver.stopTasks();
    }

    @Test
    public void manualStockListUpdateReloadsTheTableFromQT13() {
        Activity a = open(CMenuFactory.getMenu_SETTING_BASIC());
        // The update runs only after the confirmation dialog's positive button is pressed.
        a.findViewById(R.id.menu_config_event_update_layout).performClick();
        ((CCustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        StockDatabase db = new StockDatabase(a);
        db.open();
        // Polls until the batch table holds as many rows as the relay's stock list, and closes
        // each cursor before the next poll.
        Await.until("QT13", () -> {
            android.database.Cursor c = db.queryBatch(null);
            int n = c.getCount();
            c.close();
            return n == RelayData.get().allStocks().size();
        });
        assertFalse(db.isBatchStale());
    }

    /** The same update on an app updated over a version-1 install: the old stock table is upgraded when first opened. */
    @Test
    public void manualStockListUpdateWorksOnADatabaseOfVersionOne() {
        // Deletes the database and rebuilds it by hand with the older batch schema and
        // user_version 1.
        RuntimeEnvironment.getApplication().deleteDatabase("tstock3.db");
        java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("tstock3.db");
        // The databases directory may not exist before any database was created, and
        // openOrCreateDatabase cannot create the file without it.
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table batch (code text not null, name text not null, code_type integer default 0, manage_flag text default 'N',"
                + " mk_alert_type text default '00', unfaith_disc_flag text default 'N', trade_suspend_flag text default 'N',"
                + " short_term_flag text default 'N', trade_unit integer default 1)");
        old.execSQL("create table batch_date (date int not null)");
        // setVersion writes SQLite's user_version, the number the next StockDatabase open compares
        // against its own.
        old.setVersion(1);
        old.close();
        // the first open after the update runs the upgrade
        StockDatabase first = new StockDatabase(RuntimeEnvironment.getApplication());
        first.open();
        first.close2();
        // Calls the other test's body as a plain method, so the same QT13 reload and checks run on
        // the upgraded table.
        manualStockListUpdateReloadsTheTableFromQT13();
    }

    @Test
    public void consentChangesAreSentWhenLeavingTheNotificationScreen() {
        // The screen acts for this relay user once the device's user info carries its email and
        // account type 2. SMS consent starts at "0", and push is forced to "0", so both taps below
        // are changes.
        RelayData.User member = RelayData.get().user("member@example.com");
        DeviceInfoManager.getInstance().getUserInfo().email = member.email;
        DeviceInfoManager.getInstance().getUserInfo().accountType = 2;
        assertEquals("0", member.smsYn);
        member.pushYn = "0";
        Activity a = Robolectric.buildActivity(CMenuConfigAlarmActivity.class).setup().get();
        CheckBox sms = (CheckBox) a.findViewById(R.id.menu_config_sms_setting);
        // The terms row gets its tag once the MY18 answer has arrived, so the checkboxes then show
        // the server's values.
        Await.until("MY18", () -> a.findViewById(R.id.menu_config_termof_layout1).getTag() != null);
        assertFalse(sms.isChecked());
        a.findViewById(R.id.menu_config_sms_setting_layout).performClick();
        assertTrue(sms.isChecked());
        // Each consent tap opens a dialog, and it is dismissed so the next tap reaches the screen.
        ShadowDialog.getLatestDialog().dismiss();
        // push consent on also turns FCM push on
        CheckBox push = (CheckBox) a.findViewById(R.id.menu_config_notice_push_on_setting);
        assertFalse(push.isChecked());
        a.findViewById(R.id.menu_config_push_notice_setting_layout).performClick();
        assertTrue(push.isChecked());
        assertTrue(common.Fcm.FcmPushManager.getInstance().isPushEnabled(a));
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.menu_config_alram_back_button).performClick();
        // MY20 is sent on leaving, and the activity finishes only after it succeeds. Then the
        // relay user holds "1" for both consents.
        Await.until("MY20", a::isFinishing);
        assertEquals("1", member.smsYn);
        assertEquals("1", member.pushYn);
    }

    /** A consent change whose MY20 fails (relay out of reach) keeps the screen open with the change. */
    @Test
    public void consentChangeWhoseMY20FailsKeepsTheScreenOpen() {
        Activity a = Robolectric.buildActivity(CMenuConfigAlarmActivity.class).setup().get();
        CheckBox sms = (CheckBox) a.findViewById(R.id.menu_config_sms_setting);
        Await.until("MY18", () -> a.findViewById(R.id.menu_config_termof_layout1).getTag() != null);
        boolean before = sms.isChecked();
        a.findViewById(R.id.menu_config_sms_setting_layout).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // start() returns the running relay, and stop() on it makes the relay unreachable for the
        // requests that follow.
        RelayServer.start().stop();
        try {
            a.findViewById(R.id.menu_config_alram_back_button).performClick();
            // Waits for the progress indicator to go away, which means the MY20 attempt has ended.
            Await.until("MY20", () -> !((common.UI.CBaseActivity) a).isShowProgress());
            assertFalse(a.isFinishing());
            assertEquals(!before, sms.isChecked());
        } finally {
            // Restarts the relay even when an assertion fails, so the later tests still find it.
            RelayServer.start();
        }
    }

    /** With the relay out of reach MY18 fails; a tap on a consent's terms row then leaves the screen as it is. */
    @Test
    public void termsRowTappedAfterMY18FailedKeepsTheScreen() {
        RelayServer.start().stop();
        try {
            Activity a = Robolectric.buildActivity(CMenuConfigAlarmActivity.class).setup().get();
            // Waits until the failed MY18 attempt has ended. The terms row is then tapped without
            // the tag it would have had after a successful answer.
            Await.until("MY18", () -> !((common.UI.CBaseActivity) a).isShowProgress());
            a.findViewById(R.id.menu_config_termof_layout1).performClick();
            assertFalse(a.isFinishing());
        } finally {
            RelayServer.start();
        }
    }

    @Test
    public void quoteAlarmToggleStartsTheQuoteService() {
        Activity a = Robolectric.buildActivity(CMenuConfigAlarmSettingActivity.class).setup().get();
        // Turning the toggle on stores true and starts CTStockService. Turning it off removes the
        // key altogether instead of storing false.
        a.findViewById(R.id.menu_config_alarm_setting_toggle_button).performClick();
        assertTrue(prefs().getBoolean("_sise_notice_use", false));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CTStockService.class.getName(), started.getComponent().getClassName());
        a.findViewById(R.id.menu_config_alarm_setting_toggle_button).performClick();
        assertFalse(prefs().contains("_sise_notice_use"));
    }

    @Test
    public void lockScreenRealtimeChoiceIsSavedForTheLockScreenRequests() {
        Activity a = open(CMenuFactory.getMenu_SETTING_LOCKSCREEN());
        CheckBox realtime = (CheckBox) a.findViewById(R.id.menu_config_realtime_sise_setting);
        // The real-time option starts checked. One click stores 1 and clears
        // lockScreenRealtimeEnabled in the in-memory app info.
        assertTrue(realtime.isChecked());
        realtime.performClick();
        assertEquals(1, prefs().getInt("env_use_lockscreen_realtime", 0));
        assertFalse(DeviceInfoManager.getInstance().getAppInfo().lockScreenRealtimeEnabled);
    }

    /** Without overlay permission, declining the lock-screen guide shows it as a centred toast and the option stays off. */
    @Test
    public void lockScreenGuideDeclinedShowsACentredToast() {
        // Makes Settings.canDrawOverlays report false, so the lock-screen option leads to the
        // permission guide dialog.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        Activity a = open(CMenuFactory.getMenu_SETTING_LOCKSCREEN());
        a.findViewById(R.id.menu_config_lockscreen_show_layout).performClick();
        ((CCustomDialog) ShadowDialog.getLatestDialog()).getNagativeButton().performClick();
        assertEquals(a.getString(R.string.overlay_permission_lockscreen_guide), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.Gravity.CENTER, org.robolectric.shadows.ShadowToast.getLatestToast().getGravity());
        assertFalse(((CheckBox) a.findViewById(R.id.menu_config_lockscreen_show_setting)).isChecked());
    }

    @Test
    public void logSettingsAreSaved() {
        Activity a = Robolectric.buildActivity(CMenuConfigLogActivity.class).setup().get();
        CheckBox file = (CheckBox) a.findViewById(R.id.tstock_log_chk);
        file.performClick();
        // The default is the negation of the checkbox state, so the test passes only when the key
        // was written with the new state.
        assertEquals(file.isChecked(), prefs().getBoolean("_config_log_tstock_use", !file.isChecked()));
    }

    @Test
    public void loginOptionsLoadMultiLoginFromTheTradingServerAndSavePassword() {
        Activity host = Robolectric.setupActivity(Host.class);
        CMenuItemInfo item = new CMenuItemInfo();
        // The view class is loaded by name from a path built on the host's package name. The
        // assertion checks which class the factory actually resolved.
        item.loadPath = host.getPackageName() + ".UI.Menu.Config.CMenuConfigView";
        CBaseView view = CMenuContentsFactory.loadContentView(host, item);
        assertEquals("com.WelriDex.WRTStock.UI.Menu.Config.CMenuConfigView", view.getClass().getName());
        host.setContentView(view);
        CheckBox pw = (CheckBox) view.findViewById(com.WelriDex.WRTStock.R.id.menu_config_pw_save_check);
        CheckBox multi = (CheckBox) view.findViewById(com.WelriDex.WRTStock.R.id.menu_config_multi_login_check);
        // The save-password row gets its click listener only once E9228 has answered, so both
        // conditions together mean that loading is done.
        Await.until("E9228", () -> !((common.UI.CBaseActivity) host).isShowProgress() && view.findViewById(com.WelriDex.WRTStock.R.id.menu_config_pw_save_layout).hasOnClickListeners());
        assertFalse(multi.isChecked());

        view.findViewById(com.WelriDex.WRTStock.R.id.menu_config_pw_save_layout).performClick();
        assertTrue(pw.isChecked());
        assertTrue(prefs().getBoolean("_login_pref_pw_save", false));
        // Saving the password also turns on autoLogin in the in-memory user info.
        assertTrue(DeviceInfoManager.getInstance().getUserInfo().autoLogin);

        // multi-login is set on the trading server (E9228 mode 2), not stored locally
        view.findViewById(com.WelriDex.WRTStock.R.id.menu_config_multi_login_layout).performClick();
        assertTrue(multi.isChecked());
        Await.until("E9228 set", () -> !((common.UI.CBaseActivity) host).isShowProgress());
        // Multi-login is sent to the trading server with E9228 and is not stored in preferences,
        // so its key must stay absent.
        assertFalse(prefs().contains("_login_pref_multi_login"));
    }
}
