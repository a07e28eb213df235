/*
 * Drives the branch-search screen, the branch-map screen and the robo-advisor web layout under
 * Robolectric, checking views, started intents and map markers. search() opens the search screen
 * for a firm code and waits until the shared CFindBranchInfoList singleton holds the expected
 * number of branches. find() then types into the search box, clicks the by-name button and returns
 * the list view. The map activity class is loaded by name, and tests that need it are skipped when
 * it cannot be loaded; map() reads its GoogleMap field by reflection. firstBranchNumberDialled is
 * public and static so an app-level driver can reuse the whole search-to-dial flow.
 */
package common.UI.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import common.RA.Data.PortfolioListResponse;
import common.RA.api.ApiCallback;
import common.RA.api.RelayApi;
import common.UI.CBaseActivity;
import common.UI.Component.Await;
import common.UI.Component.CWebView;
import common.UI.R;
import common.UI.RA.CPortfolioPagerAdapter;
import common.UI.RA.CRAJavaScript;
import common.UI.RA.CRAJoinWebViewActivity;
import common.UI.RA.CRAWebViewLayout;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import web.HttpStandIn;

/** Branch search and map (stand-in maps/location) and the robo-advisor web part. */
@RunWith(RobolectricTestRunner.class)
public class CBranchAndRaJobsTest {

    @BeforeClass
    public static void startWeb() {
        // Runs once before all tests of the class; the relay test later compares its result size
        // with HttpStandIn.portfolios.
        HttpStandIn.start();
    }

    /**
     * Bare host that only inflates the main layout, so the RA test has a master_layout
     * LinearLayout to attach CRAWebViewLayout to.
     */
    public static class Host extends CBaseActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ui_common_activity_main_layout);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The wait compares the singleton's size for equality, so callers must pass the exact branch
     * count for that firm code or the condition is never met.
     */
    private static Activity search(String firmCode, int branches) {
        Intent i = new Intent(app(), CBranchSearchActivity.class).putExtra(CBranchSearchActivity.INTENT_MAP_TYPE, 11)
                .putExtra(CBranchSearchActivity.INTENT_STOCK_FIRM_CODE, firmCode)
                .putExtra(CBranchSearchActivity.INTENT_STOCK_FIRM_NAME, "예시증권");
        Activity a = Robolectric.buildActivity(CBranchSearchActivity.class, i).setup().get();
        Await.until("branch list", () -> CFindBranchInfoList.getInstance().size() == branches);
        return a;
    }

    /**
     * Each call returns the same ListView, and its adapter reflects only the latest search, so
     * callers read the count right after each call.
     */
    private static ListView find(Activity a, String text) {
        ((EditText) a.findViewById(R.id.search_edit_text)).setText(text);
        a.findViewById(R.id.button_findbranch_byname).performClick();
        return a.findViewById(R.id.branch_listview);
    }

    /** The map activity lives in the app package (com.WelriDex.WRTStock.UI.Map). */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> mapActivity() {
        // A failed class lookup returns null instead of throwing, which lets the map tests call
        // Assume.assumeNotNull and be skipped rather than fail.
        try {
            return (Class<? extends Activity>) Class.forName("com.WelriDex.WRTStock.UI.Map.CBranchMapActivity");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static GoogleMap map(Activity a) throws Exception {
        // The field is looked up on CAbsBranchMapActivity because getDeclaredField only sees
        // fields declared on that exact class, not fields inherited by the subclass; setAccessible
        // lets reflection read it regardless of its modifier.
        Field f = Class.forName("common.UI.Map.CAbsBranchMapActivity").getDeclaredField("mGoogleMap");
        f.setAccessible(true);
        return (GoogleMap) f.get(a);
    }

    @Test
    public void branchSearchFiltersTheBrokersBranchesByName() {
        // Firm code "F" loads five branches, and the title is the firm-name extra followed by
        // "지점안내".
        Activity a = search("F", 5);
        assertEquals("예시증권 지점안내", ((TextView) a.findViewById(R.id.map_title_name)).getText().toString());
        ListView list = find(a, "강남");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("강남", ((CFindBranchInfo) list.getAdapter().getItem(0)).getName());

        // Only the started intent is inspected; the map activity itself is not built here, so its
        // extras show what the search screen passes on.
        list.performItemClick(null, 0, 0);
        Intent map = shadowOf(app()).getNextStartedActivity();
        assertTrue(map.getComponent().getClassName().endsWith(".UI.Map.CBranchMapActivity"));
        assertTrue(map.getBooleanExtra("isSearchTypeName", false));
        assertEquals("02-2555-0000", map.getStringExtra("branchPhoneNo"));
    }

    /**
     * Fixed screen qualifiers give the seek bar a real width after layout; the drag goes from the
     * middle to width - 1, so the thumb ends at the maximum, and the text shows that this maximum
     * reads as 10.0 km.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void nearMeRadiusDragsUpToTenKilometres() {
        Activity a = search("F", 5);
        android.widget.SeekBar bar = a.findViewById(R.id.seekbar_findbranch_radius);
        Await.until("laid out", () -> bar.getWidth() > 0);
        long t = android.os.SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
        assertEquals("반경 10.0km", ((TextView) a.findViewById(R.id.textview_findbranch_radius)).getText().toString());
    }

    @Test
    public void emptyTextListsEveryBranchAndAnAddressMatchCounts() {
        // An empty query keeps all five branches, "서울특별시" keeps four, so address text counts as a
        // match, and "대전" matches nothing.
        Activity a = search("F", 5);
        assertEquals(5, find(a, "").getAdapter().getCount());
        assertEquals(4, find(a, "서울특별시").getAdapter().getCount());
        assertEquals(0, find(a, "대전").getAdapter().getCount());
    }

    @Test
    public void brokerFiveBranchesComeFromTheBranchListXml() {
        // Firm code "5" yields three branches, and the first row's phone number is checked as it
        // is stored, with dashes.
        Activity a = search("5", 3);
        ListView list = find(a, "");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("02-3770-5000", ((CFindBranchInfo) list.getAdapter().getItem(0)).getPhoneNo());
    }

    @Test
    public void mapShowsTheSearchedBranchWithNameAddressAndDial() throws Exception {
        Class<? extends Activity> cls = mapActivity();
        Assume.assumeNotNull(cls);
        // Coordinates travel as strings, and the phone number has no dashes, so the dial URI below
        // is built from it unchanged.
        Intent i = new Intent(app(), cls).putExtra("isSearchTypeName", true).putExtra("branchName", "강남")
                .putExtra("branchAddress", "서울특별시 강남구 테헤란로 200").putExtra("branchPhoneNo", "0225550000")
                .putExtra("branchLatitude", "37.497942").putExtra("branchLongitude", "127.027621");
        Activity a = Robolectric.buildActivity(cls, i).setup().get();
        // Advances the main looper two seconds so map-ready work posted during setup runs before
        // the markers are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNotNull(map(a));
        List<Marker> markers = map(a).getMarkers();
        assertEquals(1, markers.size());
        assertEquals("강남", markers.get(0).getTitle());
        // The marker title is the bare name while the name view shows "강남지점", so the screen adds
        // "지점" to the displayed name.
        assertEquals("강남지점", ((TextView) a.findViewById(R.id.textview_name)).getText().toString());

        a.findViewById(R.id.button_call).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0225550000", dial.getData().toString());
    }

    @Test
    public void nearMeMarksTheBranchesWithinTheRadius() throws Exception {
        Class<? extends Activity> cls = mapActivity();
        Assume.assumeNotNull(cls);
        // The position is fed through the shadow LocationManager with GPS enabled, and branches
        // for "F" are loaded straight into the singleton because no search screen runs in this
        // test.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5219);
        here.setLongitude(126.9245);
        ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.simulateLocation(here);
        CFindBranchInfoList.getInstance().addBranches(app(), "F");

        Intent i = new Intent(app(), cls).putExtra("isSearchTypeName", false).putExtra("outRadius", 5f);
        Activity a = Robolectric.buildActivity(cls, i).setup().get();
        // Each poll advances the main looper 300 ms; reflection errors or a missing map count as
        // not ready yet.
        Await.until("my position and nearby branches", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            try {
                return map(a) != null && map(a).getMarkers().size() >= 2;
            } catch (Exception e) {
                return false;
            }
        });
        // me and the 여의도 branch; 강남, 광화문, 잠실 and 부산 are farther than 5 km
        boolean yeouido = false;
        // Or-accumulating over all markers keeps the check independent of marker order.
        for (Marker m : map(a).getMarkers()) yeouido |= m.getTitle().startsWith("여의도");
        assertTrue(yeouido);
        // The wait only demands at least two markers, so this exact count is what fails if a
        // farther branch is marked too.
        assertEquals(2, map(a).getMarkers().size());
    }

    @Test
    public void raPagePostsToTheGatewayAndItsBridgeOpensTheJoinPages() throws Exception {
        // Idling after attaching the layout lets setup work posted to the main looper run, so the
        // WebView and its "eventCall" interface exist before lookup.
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        CRAWebViewLayout ra = new CRAWebViewLayout(h);
        ((LinearLayout) h.findViewById(R.id.master_layout)).addView(ra,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CWebView web = ra.findViewById(R.id.web_view);
        // CWebView holds the actual WebView as its first child, which is where the JavaScript
        // interface is registered.
        Object bridge = shadowOf((WebView) web.getChildAt(0)).getJavascriptInterface("eventCall");
        assertTrue(bridge instanceof CRAJavaScript);

        ((CRAJavaScript) bridge).payJoin("2");
        Intent join = shadowOf(h).getNextStartedActivityForResult().intent;
        assertEquals(CRAJoinWebViewActivity.RA_PAY_JOIN_TYPE, join.getIntExtra(CRAJoinWebViewActivity.JOIN_TYPE, 0));
        Activity page = Robolectric.buildActivity(CRAJoinWebViewActivity.class, join).setup().get();
        CWebView joinWeb = page.findViewById(R.id.ra_join_web_view);
        assertEquals("https://www.service.example:8050/join/join-phone", shadowOf((WebView) joinWeb.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void portfolioBannersComeFromTheRelayApi() {
        // A one-element array lets the anonymous callback hand back its result; both success and
        // failure fill it, so the wait ends either way and a failure message shows up in the
        // assertion text.
        final Object[] got = new Object[1];
        RelayApi.init().loadPortfolio(app(), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                got[0] = data;
            }

            @Override
            public void onFail(String msg) {
                got[0] = msg;
            }
        });
        Await.until("portfolio list", () -> got[0] != null);
        assertTrue(String.valueOf(got[0]), got[0] instanceof ArrayList);
        @SuppressWarnings("unchecked")
        ArrayList<PortfolioListResponse.PortfolioItem> items = (ArrayList<PortfolioListResponse.PortfolioItem>) got[0];
        assertEquals(HttpStandIn.portfolios.size(), items.size());

        // Pages are built directly with instantiateItem, and rates are shown with an explicit sign
        // and two decimals, as in +4.82% for page 0 and -2.37% for page 2.
        CPortfolioPagerAdapter adapter = new CPortfolioPagerAdapter(app(), items);
        LinearLayout parent = new LinearLayout(app());
        View first = (View) adapter.instantiateItem(parent, 0);
        assertEquals("안정추구형 포트폴리오3개월", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("+4.82%", ((TextView) first.findViewById(R.id.acc_earning_rate)).getText().toString());
        View third = (View) adapter.instantiateItem(parent, 2);
        assertEquals("-2.37%", ((TextView) third.findViewById(R.id.acc_earning_rate)).getText().toString());
    }

    /**
     * Drains the started-activity queue until a component class name ends with the suffix; intents
     * that do not match are consumed and lost, and null comes back once the queue is empty.
     */
    private static Intent nextStarted(String suffix) {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith(suffix)) return i;
        }
        return null;
    }

    /**
     * The branch search the app opened: 이름으로 찾기 with no text lists every branch, a tap on the
     * first opens the map, whose 전화걸기 dials the number the list shows. Returns the search's title
     * and that number.
     */
    public static String[] firstBranchNumberDialled(app.AppDriver driver, Intent search) {
        // Waits up to 10000 for BackgroundTask.tasks to empty so the branch list has loaded, then
        // idles the main looper before searching with empty text.
        assertNotNull(search);
        Activity s = Robolectric.buildActivity(CBranchSearchActivity.class, search).setup().get();
        driver.pump(() -> common.network.BackgroundTask.tasks.isEmpty(), 10000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = find(s, "");
        // The first row's view is built through the adapter so the phone number can be read as
        // shown, and the same row is passed to the click.
        View row = list.getAdapter().getView(0, null, list);
        String number = ((TextView) row.findViewById(R.id.textview_phoneno)).getText().toString();
        list.performItemClick(row, 0, 0);
        Activity map = Robolectric.buildActivity(mapActivity(), nextStarted(".UI.Map.CBranchMapActivity")).setup().get();
        // The map screen loads its details asynchronously, so the pump waits until its phone view
        // shows the same number the list row showed.
        driver.pump(() -> number.equals(((TextView) map.findViewById(R.id.textview_phoneno)).getText().toString()), 10000);
        map.findViewById(R.id.button_call).performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getData().toString());
        // Returns the search screen's title and the dialled number, in that order.
        return new String[]{((TextView) s.findViewById(R.id.map_title_name)).getText().toString(), number};
    }

    @Test
    public void raPagesBridgeOpensTheBranchSearchOfThisAppsBroker() {
        // The RA layout is found in the decor view; if it is missing, the assertion message lists
        // the texts on screen.
        app.AppDriver driver = common.UI.Component.MainMenu.open(9000000, 9010000, -1);
        CRAWebViewLayout ra = common.UI.Component.MainMenu.find(driver.master.getWindow().getDecorView(), CRAWebViewLayout.class);
        assertNotNull(app.AppDriver.screenTexts(driver.master).toString(), ra);
        CWebView web = ra.findViewById(R.id.web_view);
        ((CRAJavaScript) shadowOf((WebView) web.getChildAt(0)).getJavascriptInterface("eventCall")).callSearchBranches();
        Intent[] search = new Intent[1];
        // The pump keeps polling until the bridge's callSearchBranches has started the search
        // screen, keeping its intent for the shared flow.
        driver.pump(() -> (search[0] = nextStarted(".CBranchSearchActivity")) != null, 10000);
        // broker F (CMenuGuideServiceMain's code for this package), named by OR03; its branches' numbers as listed
        assertArrayEquals(new String[]{"예시증권 지점안내", "02-3770-0000"}, firstBranchNumberDialled(driver, search[0]));
    }
}
