/*
 * Runs the search screens against the relay server. Covered are the stock picker and the title-bar
 * overlay, the hot and interest best popups, and power search with its condition screen. So are
 * the sector rank and the best lists, the query builder and the refresh of the local batch table.
 * Expected values are derived from RelayData instead of being fixed where possible. byVolume
 * selects one market, "1" for KOSPI and "2" for KOSDAQ, and sorts it by volume. codes sorts codes
 * so that ranking order is ignored, and names reads column 2 of cursor rows. Screens are built
 * with the intent extras they read, and the static helpers pull results out of view trees and
 * adapters.
 */
package common.UI.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.AppDriver;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.db.StockDatabase;
import common.UI.Component.Await;
import common.UI.Component.CCustomDialog;
import common.UI.Component.MainMenu;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.CMenuNewWindowActivity;
import common.UI.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import relay.RelayData;
import relay.RelayServer;

/**
 * Search jobs against the replacement order-relay server: the stock picker, the title-bar
 * overlay, the hot/interest best popups (QT02), power search (PO02), sector rank (IX02 +
 * PO01) and the best lists (V002-V004); then the query rules and the stale-table refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class CSearchJobsTest {

    @BeforeClass
    public static void startRelay() {
        // The return value is ignored, so these tests run whether or not this call started a new
        // server.
        RelayServer.start();
    }

    /**
     * Builds the picker with the given search type in the extra the activity reads.
     */
    static Activity openSearch(int type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CSearchActivity.class);
        i.putExtra("_intent_event_search_type", type);
        return Robolectric.buildActivity(CSearchActivity.class, i).setup().get();
    }

    /**
     * Opens one menu in its own window, passing the menu item through the extra the activity
     * reads.
     */
    static Activity openMenu(CMenuItemInfo menu) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CMenuNewWindowActivity.class);
        i.putExtra("_intent_menu_info", menu);
        return Robolectric.buildActivity(CMenuNewWindowActivity.class, i).setup().get();
    }

    static <T> T find(View root, Class<T> type) {
        // Depth-first and in child order, with the root itself included; returns the first match,
        // or null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The list's own adapter (pull-to-refresh lists wrap it for their header). */
    static ListAdapter unwrap(ListAdapter a) {
        // Unwraps a HeaderViewListAdapter one level, so that instanceof checks see the list's real
        // adapter class.
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Names in a cursor-backed list (column 2). */
    static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter a = list.getAdapter();
        // A null adapter gives an empty string; each name ends with '|', so two rows give "A|B|"
        // and no rows give "".
        for (int i = 0; a != null && i < a.getCount(); i++) {
            sb.append(((Cursor) a.getItem(i)).getString(2)).append('|');
        }
        return sb.toString();
    }

    /** KOSPI or KOSDAQ stocks of the relay, most traded first. */
    static List<RelayData.Stock> byVolume(String market) {
        List<RelayData.Stock> l = new ArrayList<>();
        // Keeps only stocks of the given market, in allStocks order.
        for (RelayData.Stock s : RelayData.get().allStocks()) if (market.equals(s.market)) l.add(s);
        // Descending, because b is compared with a; volumes 10 and 30 give 30 first. List.sort is
        // stable, so equal volumes keep their earlier order.
        l.sort((a, b) -> Long.compare(b.volume, a.volume));
        return l;
    }

    @Test
    public void pickerFiltersByInitialSoundsAndReturnsThePick() {
        Activity a = openSearch(CSearchActivity.SEARCH_TYPE_NORMAL);
        ListView list = (ListView) a.findViewById(R.id.search_result_list);
        int all = RelayData.get().allStocks().size();
        // The full table arrives from QT13 first; waiting for the relay's total ensures the filter
        // below runs on complete data.
        Await.until("stock table from QT13", () -> list.getAdapter() != null && list.getAdapter().getCount() == all);

        ((EditText) a.findViewById(R.id.search_input_edit)).setText("ㅇㅅ");
        // The two initial-sound letters must narrow the list to exactly two relay names, in the
        // order asserted next.
        Await.until("filtered", () -> list.getAdapter().getCount() == 2);
        assertEquals("예시금융|예시전자|", names(list));

        // Row 1 is the second name; the code it carries back is checked below.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Picking finishes the picker with RESULT_OK and the chosen CEventInfo, and also puts that
        // stock first in the recent list.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        CEventInfo picked = shadowOf(a).getResultIntent().getParcelableExtra("_intent_event_info");
        assertEquals("005930", picked.code);
        assertEquals("005930", CEventDataManager.getLatelyEvent(a).get(0).code);
    }

    /** Types into CMaster's title-bar box and presses the keyboard's search key. */
    static void searchInTitle(AppDriver app, String text) {
        // Sets the text, then fires the IME search action as the keyboard's search key would.
        EditText box = app.master.findViewById(R.id.title_search_edit);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void titleBarOverlayFindsByCodeAndSetsTheCurrentStock() {
        AppDriver app = MainMenu.open(1000000, 1010000, -1);
        // The overlay is a field of the master activity; its list and count label are read
        // directly from it.
        CTitleSearchResultLayout overlay = app.master.mTitleSearchResult;
        ListView list = (ListView) overlay.findViewById(R.id.search_result_list);
        TextView count = (TextView) overlay.findViewById(R.id.search_result_text);
        // Waits until the first screen has loaded, so the search is not raced by start-up
        // progress.
        assertTrue("group loaded", app.pump(() -> !app.master.isShowProgress(), 30000));

        searchInTitle(app, "005930");
        // A full code matches exactly one stock, so the count label must read "1" once the overlay
        // shows.
        assertTrue("by code", app.pump(() -> overlay.isShown() && list.getAdapter() != null && "1".equals(count.getText().toString()), 60000));
        assertEquals("예시전자|", names(list));

        searchInTitle(app, "예시");
        // Two relay names share the typed prefix, so the same overlay now lists two rows.
        assertTrue("by name", app.pump(() -> list.getAdapter().getCount() == 2, 30000));
        assertEquals("예시금융|예시전자|", names(list));

        // the picked stock becomes the current one and its price screen opens
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking hides the overlay, makes the stock current on the device, fills the box with
        // name(code) and opens the screen with view id 2010010.
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("005940", DeviceInfoManager.getInstance().getEventInfo().code);
        assertEquals("예시금융(005940)", ((EditText) app.master.findViewById(R.id.title_search_edit)).getText().toString());
        assertTrue("price screen", app.pump(() -> app.master.getCurrentMenuItemInfo() != null
                && app.master.getCurrentMenuItemInfo().viewID == 2010010, 30000));

        // An unknown name keeps the overlay showing, with count "0" and an empty adapter.
        searchInTitle(app, "없는종목");
        assertTrue("no match", app.pump(() -> overlay.isShown() && "0".equals(count.getText().toString()), 30000));
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Sorted codes of stocks / of a list of CEventInfo. */
    static String codes(List<RelayData.Stock> stocks) {
        // Sorted so that the comparison with a list ignores ranking; both overloads return the
        // List.toString form, such as "[005930, 005940]".
        List<String> l = new ArrayList<>();
        for (RelayData.Stock s : stocks) l.add(s.code);
        java.util.Collections.sort(l);
        return l.toString();
    }

    static String codes(ListView list) {
        List<String> l = new ArrayList<>();
        // The items of these lists are CEventInfo, so the cast would fail on any other item type.
        for (int i = 0; i < list.getAdapter().getCount(); i++) l.add(((CEventInfo) list.getAdapter().getItem(i)).code);
        java.util.Collections.sort(l);
        return l.toString();
    }

    @Test
    public void hotAndInterestBestPopupsRankTheMarketsStocks() {
        Activity a = openSearch(CSearchActivity.SEARCH_TYPE_NORMAL);
        a.findViewById(R.id.search_hot_btn).performClick();
        // Waits for the popup by its type because it opens asynchronously.
        Await.until("hot best", () -> ShadowDialog.getLatestDialog() instanceof CCustomDialog);
        Dialog hot = ShadowDialog.getLatestDialog();
        ListView hotList = (ListView) hot.findViewById(R.id.search_result_list);
        // The hot popup must hold the same set of stocks as the market, compared as sorted codes.
        assertEquals(codes(byVolume("1")), codes(hotList));

        // KOSDAQ reloads the same list
        hot.findViewById(R.id.kosdaq_btn).performClick();
        Await.until("kosdaq hot", () -> codes(byVolume("2")).equals(codes(hotList)));
        hot.dismiss();

        // interest best: the stocks users keep in interest groups come first
        a.findViewById(R.id.search_best_btn).performClick();
        // The wait must see a dialog other than the closed hot popup, or it would pass at once on
        // the old one.
        Await.until("interest best", () -> ShadowDialog.getLatestDialog() != hot && ShadowDialog.getLatestDialog() instanceof CCustomDialog);
        ListView best = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.search_result_list);
        // The two top codes are joined so that either order passes.
        String first = ((CEventInfo) best.getAdapter().getItem(0)).code + ((CEventInfo) best.getAdapter().getItem(1)).code;
        assertTrue(first, first.contains("005930") && first.contains("005940"));

        // A pick in the popup finishes the picker with RESULT_OK, just as a pick from the main
        // list does.
        best.performItemClick(best.getAdapter().getView(1, null, best), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void powerSearchBuildsConditionsAndListsTheMatches() {
        // Opening power search at once starts its condition screen for result; the test takes that
        // intent and builds the screen itself.
        Activity menu = openMenu(CMenuFactory.getMenu_ITEMFINDER_POWER());
        CPowerSearchLayout layout = find(menu.getWindow().getDecorView(), CPowerSearchLayout.class);
        Intent settings = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(CPowerActivity.class.getName(), settings.getComponent().getClassName());

        Activity p = Robolectric.buildActivity(CPowerActivity.class, settings).setup().get();
        // 가치지표 > PBR between 0 and 1.5
        p.findViewById(R.id.power_comp_indicator_value).performClick();
        GridView grid = (GridView) p.findViewById(R.id.power_search_menu_grid);
        grid.getAdapter().getView(1, null, grid).performClick();
        CCustomDialog d = (CCustomDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.power_search_input_finish_1)).setText("2");
        // Confirming with the end bound set to "2" adds the condition, and the search button
        // returns the conditions as the result.
        d.getPositiveButton().performClick();
        p.findViewById(R.id.power_search_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Intent result = shadowOf(p).getResultIntent();
        // Element 0 of the input array is "1" and element 1 is the condition code "1080002".
        assertEquals("1", result.getStringArrayExtra("intent_key_power_input")[0]);
        assertEquals("1080002", result.getStringArrayExtra("intent_key_power_input")[1]);

        // the host activity hands the result to the menu view (as CCommonActivity does)
        assertTrue(layout.onLayoutActivityResult(1013, Activity.RESULT_OK, result));
        CPullToRefreshListView frame = (CPullToRefreshListView) menu.findViewById(R.id.power_search_result_list_view);
        // The rows arrive asynchronously; the unwrapped adapter changes to the split adapter once
        // the PO02 answer is in.
        Await.until("PO02 result", () -> unwrap(frame.getRefreshableView().getAdapter()) instanceof CPowerSearchSplitListAdapter);
        CPowerSearchSplitListAdapter rows = (CPowerSearchSplitListAdapter) unwrap(frame.getRefreshableView().getAdapter());
        // Recounts the matches from the relay: a stock counts when its condition value exists and
        // is at most 2, so 1.8 counts while 2.5 or null does not.
        int expected = 0;
        for (RelayData.Stock s : RelayData.get().allStocks()) {
            Double v = relay.SearchMyCodes.conditionValue(s, "1080002");
            if (v != null && v <= 2) expected++;
        }
        // Guards against both sides being zero, which would make the match pass without proving
        // anything.
        assertTrue(expected > 0);
        assertEquals(expected, rows.getCount());
        // The first value of each row must respect the upper bound.
        for (int i = 0; i < rows.getCount(); i++) {
            assertTrue(Float.parseFloat(rows.getItem(i).values[0]) <= 2f);
        }
    }

    /** A bound typed as "-0" stays as typed instead of reformatting itself without end. */
    @Test
    public void powerSearchBoundTakesMinusZero() {
        Activity menu = openMenu(CMenuFactory.getMenu_ITEMFINDER_POWER());
        Activity p = Robolectric.buildActivity(CPowerActivity.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        p.findViewById(R.id.power_comp_indicator_value).performClick();
        GridView grid = (GridView) p.findViewById(R.id.power_search_menu_grid);
        grid.getAdapter().getView(1, null, grid).performClick();
        EditText start = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.power_search_input_start_1);
        // Cleared first so that "-0" replaces an empty field; the check is that the field keeps
        // "-0" instead of rewriting it.
        start.setText("");
        start.setText("-0");
        assertEquals("-0", start.getText().toString());
    }

    @Test
    public void sectorRankRanksTheMarketByTheChosenItem() {
        Activity a = openMenu(CMenuFactory.getMenu_ITEMFINDER_RANK());
        TextView index = (TextView) a.findViewById(R.id.trend_index_top_currIndex_label);
        // The index label fills from IX02, so non-empty text shows the header has data.
        Await.until("IX02 header", () -> index.getText().length() > 0);

        // 기본정보 > 현재가: KOSPI stocks by price, highest first
        ListView basic = (ListView) a.findViewById(R.id.power_basic_listView);
        // Item 0 of the basic list ranks by current price.
        basic.performItemClick(basic.getAdapter().getView(0, null, basic), 0, 0);
        CPullToRefreshListView frame = (CPullToRefreshListView) a.findViewById(R.id.power_search_rank_list_view);
        Await.until("PO01 result", () -> unwrap(frame.getRefreshableView().getAdapter()) instanceof CPowerSearchRankListAdapter);
        ListAdapter rows = unwrap(frame.getRefreshableView().getAdapter());
        // The rank must hold every stock of market "1".
        assertEquals(byVolume("1").size(), rows.getCount());
        RelayData.Stock top = null;
        // Finds the highest price with a linear scan over the same stocks, and that stock must
        // head the rows.
        for (RelayData.Stock s : byVolume("1")) if (top == null || s.price > top.price) top = s;
        assertEquals(top.code, ((CPowerSearchAdapterData) rows.getItem(0)).code);
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void powerRankRowsOnAPhoneScreen() {
        // The phone-sized qualifier gives the screen a real layout, so the on-screen checks mean
        // something.
        app.AppDriver app = common.UI.Component.MainMenu.open(5000000, 5040000, -1);
        assertTrue("market labels", app.pump(() -> app.master.findViewById(R.id.power_basic_listView) != null
                && ((ListView) app.master.findViewById(R.id.power_basic_listView)).getChildCount() > 0, 60000));
        // The first market button must carry its label, and the second must lie inside the screen.
        assertEquals("코스피", ((TextView) app.master.findViewById(R.id.power_search_kospi_button)).getText().toString());
        assertTrue(common.UI.Component.MainMenu.onScreen(app.master.findViewById(R.id.power_search_kosdaq_button)));
        ListView basic = app.master.findViewById(R.id.power_basic_listView);
        // Clicks the first laid-out child instead of an adapter view, so the click goes through
        // the list as shown.
        basic.performItemClick(basic.getChildAt(0), 0, 0);
        CPullToRefreshListView frame = app.master.findViewById(R.id.power_search_rank_list_view);
        // Passes once a ranked row of the inner list is visible on the screen.
        assertTrue("ranked rows on screen", app.pump(() -> common.UI.Component.MainMenu.rowOnScreen(frame.getRefreshableView()), 60000));
    }

    @Test
    public void bestListsRankHotInterestAndHeldStocks() {
        Activity hot = openMenu(CMenuFactory.getMenu_ITEMFINDER_HOT());
        ListView hotList = (ListView) hot.findViewById(R.id.ui_best_list);
        Await.until("V002", () -> hotList.getAdapter() != null && hotList.getAdapter().getCount() > 0);
        // all KOSPI stocks, ranked 1..n by traded volume (count, in thousands)
        assertEquals(byVolume("1").size(), hotList.getAdapter().getCount());
        // Starts at Long.MAX_VALUE so the first row always passes the non-increasing check.
        long previous = Long.MAX_VALUE;
        for (int i = 0; i < hotList.getAdapter().getCount(); i++) {
            CBestListData row = (CBestListData) hotList.getAdapter().getItem(i);
            // The rank is the 1-based position as text, so row 0 must read "1".
            assertEquals(String.valueOf(i + 1), row.strRank);
            assertEquals("1", RelayData.get().stock(row.strCompanyCode).market);
            long count = row.strCount.isEmpty() ? 0 : Long.parseLong(row.strCount); // zero shows blank
            assertTrue(count <= previous);
            previous = count;
        }

        Activity interest = openMenu(CMenuFactory.getMenu_ITEMFINDER_INTBEST());
        ListView intList = (ListView) interest.findViewById(R.id.ui_best_list);
        Await.until("V003", () -> intList.getAdapter() != null && intList.getAdapter().getCount() > 0);
        CBestListData i0 = (CBestListData) intList.getAdapter().getItem(0);
        // The top interest stock must have a count of "1" and be one of the two stocks asserted
        // next.
        assertEquals("1", i0.strCount);
        assertTrue(i0.strCompanyCode.equals("005930") || i0.strCompanyCode.equals("005940"));

        Activity holding = openMenu(CMenuFactory.getMenu_ITEMFINDER_HOLDBEST());
        ListView holdList = (ListView) holding.findViewById(R.id.ui_best_list);
        Await.until("V004", () -> holdList.getAdapter() != null && holdList.getAdapter().getCount() > 0);
        CBestListData h0 = (CBestListData) holdList.getAdapter().getItem(0);
        // The held list must be topped by 005930 with a count of "1".
        assertEquals("005930", h0.strCompanyCode);
        assertEquals("1", h0.strCount);
    }

    /** KOSDAQ tapped while the KOSPI list is still loading: the list follows the header to KOSDAQ. */
    @Test
    public void bestListsFollowAMarketTappedWhileLoading() {
        // Both lists are checked the same way: KOSDAQ is tapped straight after opening, before the
        // first market's list lands.
        for (CMenuItemInfo m : new CMenuItemInfo[] {CMenuFactory.getMenu_ITEMFINDER_HOLDBEST(), CMenuFactory.getMenu_ITEMFINDER_INTBEST()}) {
            Activity a = openMenu(m);
            a.findViewById(R.id.power_search_kosdaq_button).performClick();
            ListView list = (ListView) a.findViewById(R.id.ui_best_list);
            // Passes when the list holds the lesser of 30 and the KOSDAQ stock count, and its
            // first row is a market "2" stock.
            Await.until("KOSDAQ list", () -> list.getAdapter() != null && list.getAdapter().getCount() == Math.min(30, byVolume("2").size())
                    && "2".equals(RelayData.get().stock(((CBestListData) list.getAdapter().getItem(0)).strCompanyCode).market));
        }
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void queryMatchesCodeNameAndInitialSoundsAndEmptyMatchesAll() {
        // Empty or blank input gives a null where clause, which queryBatch treats as matching
        // every row, as the four-row count at the end shows.
        assertNull(CSearchQuery.makeQuery(""));
        assertNull(CSearchQuery.makeQuery("  "));
        StockDatabase db = new StockDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // Inserts four rows straight into the batch table so that each rule below has a known
        // target.
        db.getDatabase().execSQL("insert into batch(code,name) values ('005930','예시전자'),('051910','샘플화학'),('036570','예제게임'),('000100','50%우선')");
        // A fragment of a code matches inside the code.
        assertEquals("005930|", codes(db, "5930"));
        assertEquals("051910|", codes(db, "화학"));
        // Initial sounds alone match a name, and the next lines mix a full syllable with an
        // initial sound.
        assertEquals("036570|", codes(db, "ㅇㅈ"));
        assertEquals("005930|", codes(db, "시ㅈ"));
        assertEquals("051910|", codes(db, "ㅎㅎ"));
        // An initial-sound sequence that fits no name gives no rows.
        assertEquals("", codes(db, "ㅎㄱ"));
        // The percent sign matches only as itself, so just the one row containing it is returned.
        assertEquals("000100|", codes(db, "50%"));
        // A lone quote gives no rows and raises no SQL error.
        assertEquals("", codes(db, "'"));
        assertEquals(4, count(db, CSearchQuery.makeQuery("")));
    }

    private static String codes(StockDatabase db, String key) {
        // Reads column 1, the code, of each row and closes the cursor afterwards.
        Cursor c = db.queryBatch(CSearchQuery.makeQuery(key));
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(1)).append('|');
        c.close();
        return sb.toString();
    }

    private static int count(StockDatabase db, String where) {
        Cursor c = db.queryBatch(where);
        // The count is taken before the cursor is closed.
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void staleTableIsRefreshedFromQT13AndAFreshOneIsNot() {
        StockDatabase db = new StockDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // A new database starts stale, so the first picker must refresh the table.
        assertTrue(db.isBatchStale());
        // Inserts a row that the relay does not hold; the refresh must drop it.
        db.getDatabase().execSQL("insert into batch(code,name) values ('999999','지난종목')");

        Activity first = openSearch(CSearchActivity.SEARCH_TYPE_NORMAL);
        ListView list = (ListView) first.findViewById(R.id.search_result_list);
        int all = RelayData.get().allStocks().size();
        // Waits for exactly the relay's count, which shows the old row was dropped and not kept
        // alongside the new ones.
        Await.until("refreshed", () -> list.getAdapter() != null && list.getAdapter().getCount() == all);
        assertTrue(!names(list).contains("지난종목"));
        // A finished refresh marks the table fresh.
        assertTrue(!db.isBatchStale());

        // fresh now: a second picker keeps the table as it is
        db.getDatabase().execSQL("insert into batch(code,name) values ('999999','지난종목')");
        Activity second = openSearch(CSearchActivity.SEARCH_TYPE_NORMAL);
        ListView list2 = (ListView) second.findViewById(R.id.search_result_list);
        Await.until("list", () -> list2.getAdapter() != null);
        // Idles the main looper so that any refresh would already have run before the rows are
        // counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(all + 1, list2.getAdapter().getCount());
        assertNotNull(db);
    }
}
