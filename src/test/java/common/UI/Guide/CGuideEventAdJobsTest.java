/*
 * Robolectric tests for the guide, event, notice and ad screens, run against the relay that
 * startRelay starts before the class. host() builds a Host activity, creates the content view with
 * it and adds the view to master_layout; the view comes back through a one-element array because
 * host() returns the activity. Hand-offs between screens are checked through the intents
 * Robolectric records. nextStarted takes intents off that queue until it meets the wanted
 * activity, so each call also drops every intent started before the match. The menu-driven tests
 * use AppDriver and MainMenu to run the whole app instead of a single hosted view.
 */
package common.UI.Guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.AppDriver;

import common.Data.Network.Res.CTR_EV04;
import common.UI.Ad.CAdActivity;
import common.UI.Ad.CAdCallJavaScript;
import common.UI.CBaseActivity;
import common.UI.CDummyWebViewActivity;
import common.UI.Component.Await;
import common.UI.Component.MainMenu;
import common.UI.Component.Content.CBaseView;
import common.UI.Event.CEventMain;
import common.UI.R;
import common.UI.RA.CRAJoinWebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import relay.RelayServer;
import relay.ServiceCodes;

/** Events, notices, service guides, the open-account guide and the ad page. */
@RunWith(RobolectricTestRunner.class)
public class CGuideEventAdJobsTest {

    /**
     * JUnit runs this once before any test of the class, so every test finds the relay already
     * started.
     */
    @BeforeClass
    public static void startRelay() {
        RelayServer.start();
    }

    @Before
    public void log() {
        // Robolectric writes android.util.Log output to this stream, so the app's log lines appear
        // in the test output.
        ShadowLog.stream = System.out;
    }

    /** A menu screen hosting one content view, as CMaster does. */
    public static class Host extends CBaseActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout must hold master_layout, where host() adds the content view, and
            // progress_bar_layout, which becomes the activity's mProgressView.
            setContentView(R.layout.ui_common_activity_main_layout);
            mProgressView = findViewById(R.id.progress_bar_layout);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a Host through Robolectric's full setup lifecycle, creates the content view with the
     * Host as its context and makes it fill master_layout. The view is returned through holder[0]
     * so the caller gets both it and the activity. The main looper is idled last so that work the
     * view posted while attaching runs before the test goes on.
     */
    private static Host host(CBaseView[] holder, java.util.function.Function<Activity, CBaseView> make) {
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        holder[0] = make.apply(h);
        ((LinearLayout) h.findViewById(R.id.master_layout)).addView(holder[0],
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return h;
    }

    /**
     * Depth-first, pre-order search that returns the first ListView at or below v, or null when
     * there is none.
     */
    private static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Takes intents off the application's started-activity queue until one targets cls; intents
     * for other activities are dropped on the way, and null comes back once the queue is empty.
     * Called inside a wait, it drains the queue on every poll.
     */
    private static Intent nextStarted(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /**
     * Position of the first adapter item that is a CTR_EV04.RowData, or -1 while the adapter is
     * missing or holds none; items of other types are skipped.
     */
    private static int firstEvent(ListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CTR_EV04.RowData) return i;
        }
        return -1;
    }

    @Test
    public void eventListShowsEV04EventsAndATapOpensTheEventPage() {
        CBaseView[] v = new CBaseView[1];
        host(v, a -> new CEventMain(a));
        ListView list = firstList(v[0]);
        // Waits for the first EV04 row rather than for any row, because items of other types may
        // come first.
        Await.until("EV04 events", () -> firstEvent(list) >= 0);
        ListAdapter adapter = list.getAdapter();
        int pos = firstEvent(list);
        assertEquals("연말 이벤트", ((CTR_EV04.RowData) adapter.getItem(pos)).title);
        // The row's own view is passed so the click reaches the list's item listener the way a
        // real tap would.
        list.performItemClick(adapter.getView(pos, null, list), pos, pos);
        Intent page = nextStarted(CDummyWebViewActivity.class);
        assertNotNull(page);
        // The web page activity gets the event page address in its view_url extra.
        assertTrue(page.getStringExtra("view_url").startsWith("http://www.service.example/event/1"));
    }

    @Test
    public void noticeListPagesByFifteenAndOpensTheCO04Detail() {
        CBaseView[] v = new CBaseView[1];
        Host h = host(v, a -> new CMenuGuideNoticeMain(a));
        ListView list = firstList(v[0]);
        // Footer views count in the adapter, so they are subtracted; the wait needs a full page of
        // 15 notices.
        Await.until("CO03 page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() >= 15);

        // Adapter positions include header views, so the first notice comes right after them.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(h).getNextStartedActivityForResult();
        // The detail must be started for a result with request code 1055 and carry the notice
        // sequence extra that the detail screen reads.
        assertEquals(1055, r.requestCode);
        String seq = r.intent.getStringExtra(CMenuGuideNoticeDetailActivity.INTENT_KEY_NOTICE_SEQ);
        assertNotNull(seq);

        // The detail activity is built from the same intent the list asked for, so it sees the
        // same sequence.
        Activity detail = Robolectric.buildActivity(CMenuGuideNoticeDetailActivity.class, r.intent).setup().get();
        WebView content = detail.findViewById(R.id.ui_menu_guide_notice_detail_content);
        // The body counts as loaded when the WebView got either HTML through loadDataWithBaseURL
        // or a URL; either path passes.
        Await.until("CO04 body", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null
                || shadowOf(content).getLastLoadedUrl() != null);
    }

    @Test
    public void serviceGuideOpensTheMY08Page() {
        CBaseView[] v = new CBaseView[1];
        host(v, a -> new CMenuGuideServiceMain(a));
        v[0].findViewById(R.id.menu_guide_service_widget_button).performClick();
        // Because nextStarted drains the queue on each poll, the wait passes only when a web page
        // intent carrying the second guide URL is started after the click.
        Await.until("MY08 answer", () -> {
            Intent i = nextStarted(CDummyWebViewActivity.class);
            return i != null && ServiceCodes.guideUrls[1].equals(i.getStringExtra("view_url"));
        });
    }

    @Test
    public void openAccountGuideListsBrokersAndCallsTheChosenOne() {
        Activity a = Robolectric.buildActivity(CMenuGuideServiceOpenAccountActivity.class,
                new Intent(app(), CMenuGuideServiceOpenAccountActivity.class)).setup().get();
        GridView grid = a.findViewById(R.id.menu_guide_service_open_account_gridview);
        // The broker grid is ready once it has exactly one cell for each broker row the relay
        // serves.
        Await.until("OR03 brokers", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == ServiceCodes.brokers.size());
        // A null view is enough here: position 0 picks the first broker.
        grid.performItemClick(null, 0, 0);
        // Lets the work the selection posted finish before the call button is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a.findViewById(R.id.menu_guide_service_open_call_button).performClick();
        // Other activities may have been started earlier, so intents are skipped until a dial
        // intent turns up.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        while (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction())) dial = shadowOf(app()).getNextStartedActivity();
        assertNotNull(dial);
        // The dialled number is the fifth field of the first broker row.
        assertEquals("tel:" + ServiceCodes.brokers.get(0)[4], dial.getData().toString());
    }

    /** 알림/이벤트 > 서비스안내 > 계좌개설 안내 from the main menu: this app's broker (F) opens on its own guide. */
    @Test
    public void openAccountGuideFromTheMenuOpensThisAppsBroker() {
        // Drives the whole app from the main menu rather than hosting a single view.
        AppDriver app = MainMenu.open(7000000, 7030000, -1);
        assertTrue("service guide", app.pump(() -> AppDriver.clickText(app.master.getContentView(), "계좌개설 안내"), 30000));
        Intent i = shadowOf(app.master).getNextStartedActivity();
        // Opened from the menu, the guide is started with market code F, this app's broker.
        assertEquals("F", i.getStringExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE));
        Activity a = Robolectric.buildActivity(CMenuGuideServiceOpenAccountActivity.class, i).setup().get();
        WebView web = MainMenu.find(a.findViewById(R.id.menu_guide_service_open_account_webview), WebView.class);
        // The page loaded in the guide's WebView must be the fourth field of the first broker row.
        assertTrue("OR03", app.pump(() -> ServiceCodes.brokers.get(0)[3].equals(shadowOf(web).getLastLoadedUrl()), 30000));
        a.findViewById(R.id.menu_guide_service_open_call_button).performClick();
        assertEquals("tel:" + ServiceCodes.brokers.get(0)[4], shadowOf(a).getNextStartedActivity().getData().toString());
        AppDriver.stopTasks();
    }

    /** 알림/이벤트 > 서비스안내 > 회원정보 저장 설정 from the main menu: the page covers the screen; 이전 returns to the guide. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-hdpi")
    public void memberInfoStoreSettingCoversTheScreenAndBackReturns() {
        AppDriver app = MainMenu.open(7000000, 7030000, -1);
        assertTrue("service guide", app.pump(() -> AppDriver.touchText(app.master.getContentView(), "회원정보 저장 설정"), 30000));
        View screen = app.master.findViewById(android.R.id.content);
        // A one-element array lets the wait's lambda keep the page it found for the later steps.
        common.UI.My.CMenuGuideMemberInfoConfigView[] page = {null};
        // The page covers the screen when its width and height equal those of the activity's
        // content frame, at the 360x720dp size the Config sets.
        assertTrue("page covers the screen", app.pump(() -> (page[0] = MainMenu.find(screen, common.UI.My.CMenuGuideMemberInfoConfigView.class)) != null
                && page[0].getWidth() == screen.getWidth() && page[0].getHeight() == screen.getHeight(), 10000));
        assertTrue(AppDriver.touch(page[0].findViewById(R.id.btn_back)));
        // Back has worked when the page is no longer shown and the guide's stored-config row is on
        // screen again.
        assertTrue("guide again", app.pump(() -> !page[0].isShown()
                && MainMenu.onScreen(app.master.getContentView().findViewById(R.id.menu_guide_member_info_stored_config)), 10000));
        AppDriver.stopTasks();
    }

    @Test
    public void adPageLoadsItsUrlAndItsJoinBridgeOpensTheFreeJoinPage() {
        // CAdActivity gets the page address in the _intent_ad_click_url extra.
        Intent i = new Intent(app(), CAdActivity.class).putExtra("_intent_ad_click_url", "http://www.service.example/ad/1");
        CAdActivity a = Robolectric.buildActivity(CAdActivity.class, i).setup().get();
        WebView web = a.findViewById(R.id.ui_master_ad_view);
        // No wait is needed because the URL is already loaded when setup returns.
        assertEquals("http://www.service.example/ad/1", shadowOf(web).getLastLoadedUrl());

        // ShadowWebView records the interfaces added with addJavascriptInterface, so the bridge
        // that the page calls as eventCall can be invoked directly.
        Object bridge = shadowOf(web).getJavascriptInterface("eventCall");
        assertTrue(bridge instanceof CAdCallJavaScript);
        ((CAdCallJavaScript) bridge).callFreeJoin();
        // Runs whatever callFreeJoin left on the main looper before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent join = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CRAJoinWebViewActivity.class.getName(), join.getComponent().getClassName());
        // The join screen must be asked for with the free-join type in its JOIN_TYPE extra.
        assertEquals(CRAJoinWebViewActivity.RA_FREE_JOIN_TYPE, join.getIntExtra(CRAJoinWebViewActivity.JOIN_TYPE, 0));
    }

    /**
     * 알림/이벤트 > 서비스안내 > 계좌개설 안내 > 지점찾기. For this package the guide opens on broker F
     * (CMenuGuideServiceMain), whose branch search lists and dials its numbers.
     */
    @Test
    public void openAccountGuidesBranchSearchListsTheBrokersBranchesAndTheMapDialsOne() {
        app.AppDriver driver = common.UI.Component.MainMenu.open(7000000, 7030000, -1);
        // Storage and location permissions are granted up front so the branch search does not stop
        // to ask for them.
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        View guide = common.UI.Component.MainMenu.find(driver.master.getWindow().getDecorView(), CMenuGuideServiceMain.class);
        // If the guide is missing, the failure message lists the texts on screen.
        assertNotNull(app.AppDriver.screenTexts(driver.master).toString(), guide);
        guide.findViewById(R.id.menu_guide_service_open_account_button).performClick();
        // The guide activity is built from the intent that the button started.
        Activity a = Robolectric.buildActivity(CMenuGuideServiceOpenAccountActivity.class, nextStarted(CMenuGuideServiceOpenAccountActivity.class)).setup().get();
        // Waits for the app's background tasks to finish, then drains the main looper, so the
        // guide has loaded before its search is pressed.
        driver.pump(() -> common.network.BackgroundTask.tasks.isEmpty(), 10000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        a.findViewById(R.id.menu_guide_service_open_account_search_button).performClick();
        // The shared helper follows the branch search to its map and returns the first branch's
        // name and the number it dialled.
        assertArrayEquals(new String[]{"예시증권 지점안내", "02-3770-0000"},
                common.UI.Map.CBranchAndRaJobsTest.firstBranchNumberDialled(driver, nextStarted(common.UI.Map.CBranchSearchActivity.class)));
    }
}
