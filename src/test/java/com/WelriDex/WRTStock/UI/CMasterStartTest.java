/*
 * Drives the app's start-up under Robolectric through AppDriver. It launches CMaster, pumps the
 * looper until a condition holds or a timeout passes, answers the first-run permission screen and
 * runs the init chain against the replacement servers. Tests either stop at the permission screen
 * (startToPermission), let the chain run until the licence refusal, or enter behind the licence
 * check (mainMenu). From the main menu they click menu buttons and feed in deep links, ad lists
 * and activity results, then check the content frame that results. The "firstPermission"
 * preference decides whether the permission screen appears, so each start path sets it before
 * launching.
 */
package com.WelriDex.WRTStock.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import app.AppDriver;

import common.Data.CAdInfo;
import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.UI.Ad.CAdWebView;
import common.UI.Component.News.CNewsContentActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.CErrorView;
import common.UI.Interest.Current.CInterestAskingPriceMain;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.CMenuNewWindowActivity;
import common.UI.Menu.Favorite.CFavoriteMenuButton;
import common.UI.Search.CSearchActivity;
import common.UI.Trend.Index.CTrendIndexTotalComplexView;
import common.network.ConnectionManager;
import common.util.AesCipher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import relay.RelayData;

/**
 * The app's start as Android runs it: CApplicationImpl, CMaster's intro, the first-run permission
 * screen, the init chain against the replacement relay server, the V-Guard licence refusal, and
 * (entered behind the licence check from the test side) the main menu with its top menus.
 */
@RunWith(RobolectricTestRunner.class)
public class CMasterStartTest {

    /**
     * Compared for exact equality with the latest toast, so any change to the app's message text
     * fails the refusal test.
     */
    private static final String LICENCE_KEY_MESSAGE = "라이선스 키를 찾을 수 없어, V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";

    @After
    public void stopTasks() {
        // Runs after every test so that background work AppDriver started cannot carry into the
        // next test's launch.
        AppDriver.stopTasks();
    }

    private static void firstRun(boolean firstRun) {
        // commit() writes synchronously, so the flag is already stored when the launched activity
        // reads it.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit().putBoolean("firstPermission", firstRun).commit();
    }

    /**
     * Launches with no intent and pumps for up to 20000 ms until CMaster has started an activity
     * for result; the assertion fails if the intro never hands over.
     */
    private static AppDriver startToPermission() {
        firstRun(true);
        AppDriver app = AppDriver.launch(null);
        assertTrue("intro hands on to the permission screen",
                app.pump(() -> app.peekStartedForResult() != null, 20000));
        return app;
    }

    @Test
    public void startShowsIntroThenFirstRunPermissionScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CApplicationImpl);
        // Server host and notification channel are checked before any activity exists, so they
        // must come from application start-up alone.
        assertEquals("order-relay.example", ConnectionManager.getInstance().getServerInfo().getHost());
        android.app.NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(common.UI.Notification.CNotification.mServiceChannelId));

        AppDriver app = startToPermission();
        ShadowActivity.IntentForResult req = app.peekStartedForResult();
        assertEquals(CPermissionActivity.class.getName(), req.intent.getComponent().getClassName());
        // The permission screen is started for result with request code 2000.
        assertEquals(2000, req.requestCode);

        app.answerPermission(true);
        // Agreeing clears the first-run flag, so later starts skip the permission screen.
        assertFalse(PreferenceStore.getInstance(app.master).getPreferences().getBoolean("firstPermission", true));
        assertFalse(app.master.isFinishing());
    }

    @Test
    public void deniedPermissionIsConfirmedAndClosesTheApp() {
        AppDriver app = startToPermission();
        CPermissionActivity permission = app.answerPermission(false);
        assertTrue(permission.isFinishing());
        assertTrue(app.master.isFinishing());
        // Denying finishes both activities and leaves the flag true, so the next start shows the
        // screen again.
        assertTrue(PreferenceStore.getInstance(app.master).getPreferences().getBoolean("firstPermission", true));
    }

    @Test
    public void chainEndsAtVGuardWithTheLicenceMessage() {
        AppDriver.startServers();
        AppDriver.storedLogin();
        // Clearing first means the count of 1 afterwards proves that exactly one certificate was
        // taken during this run's chain.
        RelayData.get().certificates.clear();
        AppDriver app = startToPermission();
        app.answerPermission(true);

        // Pumps for up to 60000 ms until CMaster finishes; without the licence the chain ends
        // there.
        assertTrue(app.pump(() -> app.master.isFinishing(), 60000));
        assertEquals(LICENCE_KEY_MESSAGE, ShadowToast.getTextOfLatestToast());
        // the release build's SRK exchange: IN05, then IN06 with the certificate the relay took
        assertEquals(1, RelayData.get().certificates.size());
        // IN09 handed over the AES key before the chain got there
        assertFalse(AesCipher.getInstance().getKey().isEmpty());
        // No content view was ever set, so the chain stopped before the main menu.
        assertNull(app.master.getContentView());
    }

    /**
     * Shared start for the main-menu tests: servers up, a stored login, the first-run flag off so
     * no permission screen appears, and behindLicence(true) to pass the licence refusal. It pumps
     * until a content view exists or CMaster finishes; if neither happens, the assertion message
     * lists the screen texts to show where the chain stopped. Callers check isFinishing themselves
     * where it matters.
     */
    private static AppDriver mainMenu(Intent intent) {
        AppDriver.startServers();
        AppDriver.storedLogin();
        firstRun(false);
        AppDriver app = AppDriver.launch(intent).behindLicence(true);
        boolean up = app.pump(() -> app.master.getContentView() != null || app.master.isFinishing(), 60000);
        assertTrue("main menu after the chain: " + AppDriver.screenTexts(app.master), up);
        return app;
    }

    @Test
    public void behindTheLicenceCheckTheChainReachesTheMainMenu() {
        // Reset first, so its true value afterwards can only have been set by this run's chain.
        DeviceInfoManager.getInstance().getAppInfo().initialized = false;
        AppDriver app = mainMenu(null);
        assertFalse(app.master.isFinishing());
        // the lock screen's refresh on screen-on waits for this
        assertTrue(DeviceInfoManager.getInstance().getAppInfo().initialized);
        List<CMenuItemInfo> bar = favoriteItems(app.master.findViewById(common.UI.R.id.favorite_menu_layout));
        // At least five favorite buttons, the first being top menu 1000000, whose frame is the
        // default content.
        assertTrue(bar.size() >= 5);
        assertEquals(1000000, bar.get(0).viewID);
        assertEquals("common.UI.Menu.Interest.CInterestContentFrameView", app.master.getContentView().getClass().getName());
    }

    /** A phone with Wi-Fi off and no MAC to be read once it is switched on: the device info is still built. */
    @Test
    public void withWifiOffAndNoMacTheChainStillReachesTheMainMenu() {
        // Gives the phone a line number, a Wi-Fi info with no MAC and Wi-Fi turned off, then
        // clears DeviceInfoManager so the chain must rebuild device info from these values.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo noMac = ShadowWifiInfo.newInstance();
        shadowOf(noMac).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(noMac);
        wifi.setWifiEnabled(false);
        DeviceInfoManager.getInstance().clear();
        AppDriver app = mainMenu(null);
        assertFalse(app.master.isFinishing());
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void eachTopMenuOpensItsFrameOrTheErrorView() {
        AppDriver app = mainMenu(null);
        View barView = app.master.findViewById(common.UI.R.id.favorite_menu_layout);
        List<View> buttons = new ArrayList<>();
        collectFavoriteButtons(barView, buttons);
        // Each favorite click either starts CMenuNewWindowActivity, checked as the next started
        // activity, or swaps CMaster's content frame. The frame, and the current page of its
        // content switcher when it has one, are checked against their menu items.
        for (View button : buttons) {
            CMenuItemInfo item = (CMenuItemInfo) button.getTag();
            button.performClick();
            if (item.isNewWindow) {
                Intent next = shadowOf(app.master).getNextStartedActivity();
                assertEquals(CMenuNewWindowActivity.class.getName(), next.getComponent().getClassName());
                continue;
            }
            CBaseView frame = app.master.getContentView();
            assertLoadedOrError(item.label, item.loadPath, frame);
            View page = frame.findViewById(common.UI.R.id.common_ui_content_switcher);
            if (page != null) {
                View current = ((ViewAnimator) page).getCurrentView();
                assertNotNull(item.label, current);
                // The page's own tagged menu item names the class the page should be.
                assertLoadedOrError(item.label, ((CMenuItemInfo) current.getTag()).loadPath, current);
            }
        }
        // Guards against a bar that yields too few buttons for the loop to prove anything.
        assertTrue(buttons.size() >= 10);
    }

    @Test
    public void pushDeepLinkOpensItsMenuOnceTheMainMenuIsUp() {
        Bundle menu = new Bundle();
        // The one-depth id picks the top menu and the two-depth id picks the page inside it; both
        // apply only once the main menu is up.
        menu.putInt("_intent_one_depth_id", 1000000);
        menu.putInt("_intent_two_depth_id", 1030000);
        Intent push = new Intent("menu_bundle_gcm");
        push.putExtra("menu_bundle", menu);
        AppDriver app = mainMenu(push);
        CBaseView frame = app.master.getContentView();
        assertEquals("common.UI.Menu.Interest.CInterestContentFrameView", frame.getClass().getName());
        View current = ((ViewAnimator) frame.findViewById(common.UI.R.id.common_ui_content_switcher)).getCurrentView();
        assertEquals(1030000, ((CMenuItemInfo) current.getTag()).viewID);
    }

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("tstock://main?action=" + query));
    }

    @Test
    public void priceLinkOfAWidgetMakesTheStockCurrentAndOpensItsAskingPrice() {
        Intent price = link("price&_intent_event_info=005930");
        // the manifest's VIEW filter takes the link to CMaster
        assertEquals(CMaster.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(price, 0).activityInfo.name);
        AppDriver app = mainMenu(price);
        assertEquals("005930", DeviceInfoManager.getInstance().getEventInfo().code);
        assertEquals("common.UI.Menu.Current.CCurrentContentFrameView", app.master.getContentView().getClass().getName());
        // The asking-price view appears after the frame does, so this pumps for up to 10000 ms.
        assertTrue(app.pump(() -> find(app.master.getContentView(), CInterestAskingPriceMain.class) != null, 10000));
    }

    @Test
    public void linksWhileRunningOpenTheIndexTheNewsArticleAndTheSearchPicker() {
        AppDriver app = mainMenu(null);
        // newIntent delivers each link to the already running CMaster, as a second launch of a
        // single activity would.
        app.controller.newIntent(link("index"));
        assertTrue(app.pump(() -> find(app.master.getContentView(), CTrendIndexTotalComplexView.class) != null, 10000));

        app.controller.newIntent(link("newsview&newsid=N0001"));
        ShadowActivity.IntentForResult[] news = {null};
        // The lambda stores its find in the array because a lambda cannot assign a local;
        // startedForResult consumes the intents it passes over.
        assertTrue(app.pump(() -> (news[0] = startedForResult(app, CNewsContentActivity.class)) != null, 10000));
        assertEquals("N0001", news[0].intent.getStringExtra("news_id"));

        app.controller.newIntent(link("search"));
        // Read at once, without pumping: the search picker must already be started when newIntent
        // returns.
        ShadowActivity.IntentForResult search = startedForResult(app, CSearchActivity.class);
        assertEquals(1011, search.requestCode);
        // Feeding request 1011 an OK result with a stock makes that stock current and opens the
        // current-price frame.
        shadowOf(app.master).receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra(CEventInfo.INTENT_EVENT_INFO, new CEventInfo("005380", "가상자동차")));
        assertEquals("005380", DeviceInfoManager.getInstance().getEventInfo().code);
        assertEquals("common.UI.Menu.Current.CCurrentContentFrameView", app.master.getContentView().getClass().getName());
    }

    @Test
    public void theAdListOfTheChainShowsItsWebAdInTheAdArea() {
        // a web ad with its URL (IN10), loaded with the device's user key
        RelayData.get().ads.clear();
        // One web ad entry and its URL go into shared relay data; the finally block resets both
        // relay data and the device's ad info so later tests see no ads.
        RelayData.get().ads.add(new int[] {CAdInfo.WEB_AD, 60});
        RelayData.get().subAdUrl = "http://www.service.example/ad/main";
        try {
            AppDriver app = mainMenu(null);
            // Runs posted main-looper work so the ad view is built before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup ad = app.master.findViewById(common.UI.R.id.ad_layout);
            assertEquals(View.VISIBLE, app.master.findViewById(common.UI.R.id.master_ad_layout).getVisibility());
            assertTrue(ad.getChildAt(0) instanceof CAdWebView);
            assertTrue(shadowOf((CAdWebView) ad.getChildAt(0)).getLastLoadedUrl().startsWith("http://www.service.example/ad/main?PRDT_TYPE="));

            // a new ad list (IN10 again, CRAJavaScript) of a type the app has no view for
            DeviceInfoManager.getInstance().setAdInfo(new CAdInfo(1, new int[] {CAdInfo.T_AD}, new int[] {60}, 0, ""));
            // Re-reads the ad info just set; with only a type the app has no view for, the ad area
            // is left empty.
            app.master.setAdInfo();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ad.getChildCount());
            app.controller.pause().stop().destroy();
        } finally {
            RelayData.reset();
            DeviceInfoManager.getInstance().setAdInfo(null);
        }
    }

    @Test
    public void aNewWindowMenuHandsActivityResultsToItsContentView() {
        AppDriver app = mainMenu(null);
        Intent open = new Intent(app.master, CMenuNewWindowActivity.class);
        open.putExtra(CMenuItemInfo.INTENT_MENU_INFO, CMenuFactory.getMenu_MY_PORTFOLIO());
        // Built directly with Robolectric rather than started by CMaster, with the portfolio menu
        // as its menu info.
        CMenuNewWindowActivity window = Robolectric.buildActivity(CMenuNewWindowActivity.class, open).setup().get();
        // the search picker's answer to the portfolio's "add holding" (1051) opens its input dialog (MY25)
        shadowOf(window).callOnActivityResult(1051, Activity.RESULT_OK,
                new Intent().putExtra(CEventInfo.INTENT_EVENT_INFO, new CEventInfo("005930", "")));
        // The input dialog opens asynchronously, so this pumps for up to 20000 ms before checking
        // the window's text for the stock code.
        assertTrue(app.pump(() -> !AppDriver.shownDialogs().isEmpty(), 20000));
        assertTrue(AppDriver.screenTexts(window).toString().contains("(005930)"));
    }

    @Test
    public void aMenuIdThatIsNotInTheMenuOpensTheFirstTopMenu() {
        Bundle menu = new Bundle();
        // 12000000 matches no menu, so the start falls back to the first top menu, the interest
        // frame.
        menu.putInt("_intent_one_depth_id", 12000000);
        Intent link = new Intent();
        link.putExtra("menu_bundle", menu);
        AppDriver app = mainMenu(link);
        assertEquals("common.UI.Menu.Interest.CInterestContentFrameView", app.master.getContentView().getClass().getName());
    }

    @Test
    public void backOnTheMainMenuClosesTheAppOnlyWhenPressedTwice() {
        AppDriver app = mainMenu(null);
        app.master.onBackPressed(false, true);
        assertFalse(app.master.isFinishing());
        // The first press only warns with a toast; the second finishes CMaster.
        assertEquals("취소키를 한번 더 누르면 프로그램을 종료합니다.", ShadowToast.getTextOfLatestToast());
        app.master.onBackPressed(false, true);
        assertTrue(app.master.isFinishing());
    }

    @Test
    public void allMenuOpensASectionOfATopMenuNotOnTheFavoriteBar() {
        AppDriver app = mainMenu(null);
        app.master.findViewById(common.UI.R.id.title_menu_btn).performClick();
        assertTrue(app.master.isShowAllMenu());
        // The all-menu view reaches menu 8010000, which is not on the favorite bar, and opens it
        // inside the settings frame.
        assertTrue(clickMenu(app.master.mAllMenuView, 8010000));

        CBaseView frame = app.master.getContentView();
        assertEquals("common.UI.Menu.Setting.CSettingContentFrameView", frame.getClass().getName());
        View current = ((ViewAnimator) frame.findViewById(common.UI.R.id.common_ui_content_switcher)).getCurrentView();
        CMenuItemInfo shown = (CMenuItemInfo) current.getTag();
        assertEquals(8010000, shown.viewID);
        assertLoadedOrError(shown.label, shown.loadPath, current);
    }

    /** The view is of the class named by loadPath, or the error view when that class is not built. */
    private static void assertLoadedOrError(String label, String loadPath, View view) {
        boolean built;
        try {
            // A loadPath naming a missing class throws ClassNotFoundException and a non-view class
            // fails the isAssignableFrom check; both cases expect CErrorView.
            built = CBaseView.class.isAssignableFrom(Class.forName(loadPath));
        } catch (ClassNotFoundException e) {
            built = false;
        }
        if (built) {
            // Compares class names exactly, so a subclass of the expected view would fail.
            assertEquals(label, loadPath, view.getClass().getName());
        } else {
            assertTrue(label + " not built: error view", view instanceof CErrorView);
        }
    }

    /** First view of this class under v, or null. */
    private static View find(View v, Class<?> type) {
        // Depth-first and pre-order: v itself is returned when it matches, before its children are
        // searched.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity of this class CMaster started for a result, passing over the others; or null. */
    private static ShadowActivity.IntentForResult startedForResult(AppDriver app, Class<?> type) {
        ShadowActivity.IntentForResult req;
        // Each call removes one intent from the shadow's queue, so the non-matching ones passed
        // over are gone for later calls.
        while ((req = shadowOf(app.master).getNextStartedActivityForResult()) != null) {
            if (type.getName().equals(req.intent.getComponent().getClassName())) return req;
        }
        return null;
    }

    /** Clicks the view carrying the menu item with this id. */
    private static boolean clickMenu(View v, int viewID) {
        // The first view in depth-first order whose tag has this viewID is clicked, and its
        // performClick result is returned; false if no view matches.
        if (v.getTag() instanceof CMenuItemInfo && ((CMenuItemInfo) v.getTag()).viewID == viewID) return v.performClick();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (clickMenu(g.getChildAt(i), viewID)) return true;
        }
        return false;
    }

    private static List<CMenuItemInfo> favoriteItems(View bar) {
        List<View> buttons = new ArrayList<>();
        collectFavoriteButtons(bar, buttons);
        List<CMenuItemInfo> items = new ArrayList<>();
        // Items come in depth-first tree order, so index 0 is the first button found on the bar.
        for (View b : buttons) items.add((CMenuItemInfo) b.getTag());
        return items;
    }

    private static void collectFavoriteButtons(View v, List<View> out) {
        // Stops at a favorite button without searching its children; other view groups are
        // searched further.
        if (v instanceof CFavoriteMenuButton) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectFavoriteButtons(g.getChildAt(i), out);
        }
    }
}
