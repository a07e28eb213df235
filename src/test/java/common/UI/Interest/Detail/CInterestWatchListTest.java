/*
 * Robolectric tests that drive the watch-list screens against a RelayServer started once for the
 * class. Stocks are saved and read back through CInterestDataManager. Screens are opened in two
 * ways: CMenuNewWindowActivity with a menu item, or CInterestActivity with a type extra. Results
 * are checked on pager pages, the edit list, dialogs and the relay's own group data. Singletons
 * (InterestGroupManager, CInterestDataManager, DeviceInfoManager, RelayData) carry state between
 * tests, so clearCaches runs before each test. Data arrives asynchronously, so checks wait through
 * Await.until or AppDriver.pump with a timeout in milliseconds.
 */
package common.UI.Interest.Detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AppDriver;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.Data.Network.Res.CTR_PF07;
import common.Data.PreferenceStore;

import common.UI.Component.Await;
import common.UI.Component.MainMenu;
import common.UI.Component.CCustomDialog;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.CMenuNewWindowActivity;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.UI.Search.CSearchActivity;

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

import relay.RelayData;
import relay.RelayServer;

/**
 * The watch-list against the replacement order-relay server: group pages, folder view,
 * landscape list, edit, rename, pushes, and the group limit and recent-group rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CInterestWatchListTest {

    /**
     * One relay serves the whole class; it is started before any test opens a screen that loads
     * from it.
     */
    @BeforeClass
    public static void startRelay() {
        RelayServer.start();
    }

    /**
     * Resets singleton state that survives from one test to the next in the same JVM; it is also
     * called mid-test to mimic an app restart.
     */
    @Before
    public void clearCaches() {
        CInterestDataManager.clearGroupCodes();
        // Group counts feed the add-button limit (addButtonStopsAtTheGroupLimit forces 15), so a
        // count left over here could block adds in another test.
        InterestGroupManager.getInstance().getGroupCounts().clear();
        // Group 1 is the default selection; tests that need another group set it themselves before
        // opening a screen.
        InterestGroupManager.getInstance().setSelectedGroup(1);
    }

    /**
     * Hosts a menu item in CMenuNewWindowActivity by passing it under "_intent_menu_info" and
     * stepping the lifecycle by hand.
     */
    static Activity openMenu(CMenuItemInfo menu) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CMenuNewWindowActivity.class);
        i.putExtra("_intent_menu_info", menu);
        // the first resume comes before the content view is attached; the app's own hosts skip it
        org.robolectric.android.controller.ActivityController<CMenuNewWindowActivity> c =
                Robolectric.buildActivity(CMenuNewWindowActivity.class, i).create();
        // The flag must be set on the created instance before start and resume run; setting it
        // after resume would be too late to skip that first resume.
        c.get().mIgnoreResume = true;
        // Running through visible() attaches the window, so views are laid out and clicks and
        // finds work on the returned activity.
        return c.start().postCreate(null).resume().visible().get();
    }

    /** Saves a group through the app's own PF03 path and reads it back through PF02. */
    static List<String> saveGroup(int group, String... codes) {
        CInterestDataManager.saveInterest(group, codes);
        List<String> saved = new ArrayList<>();
        // A null rowList means the group came back empty, and an empty list is returned.
        if (CInterestDataManager.getInterest(group).rowList != null) {
            for (common.Data.Network.Res.CTR_PF02.RowData r : CInterestDataManager.getInterest(group).rowList) saved.add(r.text0);
        }
        return saved;
    }

    /**
     * Pages are looked up by group id through the portrait CInterestPagerAdapter; the landscape
     * pager uses CInterestRollingPagerAdapter instead (see the landscape test).
     */
    static CInterestListPortLayout page(Activity a, int groupId) {
        ViewPager pager = a.findViewById(R.id.interest_pager);
        return (CInterestListPortLayout) ((CInterestPagerAdapter) pager.getAdapter()).getInterestListLayout(groupId);
    }

    /**
     * Each group row's text0 holds the stock code, which is why the assertions compare these lists
     * with codes such as "005380".
     */
    static List<String> rowCodes(CInterestListAdapter adapter) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) codes.add(adapter.getGroup(i).text0);
        return codes;
    }

    /** Checks the row of the search list that shows this name (the full list). */
    static void checkRow(android.widget.ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with no convertView, so this finds a row even when it is not
            // currently laid out on screen.
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.search_name_text)).getText())) {
                ((CheckBox) row.findViewById(R.id.search_select_check)).performClick();
                return;
            }
        }
        // Fails the test by naming the stock when no row's name text matches.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void mainPageAddsSearchedStocksAndShowsQuotesAndCounts() {
        // from the main screen: 관심종목 > 관심그룹9, empty on the server
        AppDriver app = MainMenu.open(1000000, 1090000, -1);
        Activity a = app.master;
        Button picker = a.findViewById(R.id.interest_group_option);
        // The picker's label ends with the count in parentheses, so "(0)" confirms the empty group
        // before anything is added.
        assertTrue("empty group", app.pump(() -> picker.getText().toString().endsWith("(0)")
                && page(a, 9).getInterestAdapter() != null, 60000));

        // 추가 opens the search; 등록 with nothing checked is refused there
        a.findViewById(R.id.interest_add_btn).performClick();
        CSearchActivity search = app.openAskedFor(CSearchActivity.class);
        android.widget.ListView list = search.findViewById(R.id.search_result_list);
        // Waits until the search list holds one row for each stock in the relay, so checkRow can
        // reach any name.
        Await.until("stock list", () -> list.getAdapter() != null && list.getAdapter().getCount() == RelayData.get().allStocks().size());
        search.findViewById(R.id.search_add_btn).performClick();
        // The refusal is read from the text of the latest dialog.
        assertTrue(dialogText().contains("선택된 종목이 없습니다."));
        // Dismissed so that the next dialogText call reads a later dialog and not this one.
        ShadowDialog.getLatestDialog().dismiss();

        // two checked and 등록: CMaster gets them back and the group saves them
        checkRow(list, "가상자동차");
        checkRow(list, "샘플화학");
        search.findViewById(R.id.search_add_btn).performClick();
        // handBack delivers the search result to the main screen, which saves the picks and
        // reloads the page.
        app.handBack(search);
        assertTrue("saved and reloaded", app.pump(() -> page(a, 9).getInterestAdapter().getGroupCount() == 2, 60000));
        // The codes keep the order in which the two names were ticked.
        assertEquals(Arrays.asList("005380", "051910"), rowCodes(page(a, 9).getInterestAdapter()));
        // PF07 rows carry the server's quotes; PF01 counts: "관심그룹9 (2)"
        assertTrue(Integer.parseInt(page(a, 9).getInterestAdapter().getGroup(1).text8.trim()) > 0);
        assertTrue("PF01 count", app.pump(() -> picker.getText().toString().endsWith("(2)"), 30000));

        // the licence check stays in force: without a licence the names are masked
        android.view.View rowView = page(a, 9).getInterestAdapter().getGroupView(0, false, null, null);
        // An unlicensed row must not show the plain name.
        assertFalse(((TextView) rowView.findViewById(R.id.row_txt1)).getText().toString().equals("가상자동차"));

        // the group picker lists the recent group and the ten groups; picking one moves the pager
        picker.performClick();
        // The picker dialog's list is reached by walking its decor view, because it has no id to
        // look up.
        android.widget.ListView groups = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(11, groups.getAdapter().getCount());
        // Position 2 selects group 2: index 0 is the recent group, and the numbered groups start
        // at index 1.
        groups.performItemClick(null, 2, 2);
        // Idling the main looper runs the work the click posted before the selection is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, InterestGroupManager.getInstance().getSelectedGroup());

        // after a restart the group still holds them
        app.controller.pause().stop().destroy();
        // In-memory caches are dropped, so the reopened app has to load group 9 from the relay.
        clearCaches();
        AppDriver again = MainMenu.open(1000000, 1090000, -1);
        assertTrue("kept", again.pump(() -> page(again.master, 9).getInterestAdapter() != null
                && rowCodes(page(again.master, 9).getInterestAdapter()).equals(Arrays.asList("005380", "051910")), 60000));
    }

    /** 등록 by touches from the main page: ticks these names in the search (scrolled to each row) and hands the pick back to CMaster. */
    static void addByTouch(AppDriver app, String... names) {
        // touch returns whether the touch landed, and the assertion fails if the add button was
        // not hit.
        assertTrue(AppDriver.touch(app.master.findViewById(R.id.interest_add_btn)));
        CSearchActivity search = app.openAskedFor(CSearchActivity.class);
        android.widget.ListView list = search.findViewById(R.id.search_result_list);
        // Waits for rows to be laid out, because ticking by touch needs views that are really on
        // screen.
        assertTrue(app.pump(() -> list.getChildCount() > 0, 20000));
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each item is a Cursor whose column 2 holds the name; setSelection scrolls that
                // row into view.
                if (name.equals(((android.database.Cursor) list.getAdapter().getItem(i)).getString(2))) list.setSelection(i);
            }
            // A condition that is never true makes pump run the full 300 ms, letting the scrolled
            // list lay out.
            app.pump(() -> false, 300);
            boolean ticked = false;
            // Only the visible children are searched, which is why the scroll above has to happen
            // first.
            for (int i = 0; i < list.getChildCount(); i++) {
                android.view.View row = list.getChildAt(i);
                if (name.contentEquals(((TextView) row.findViewById(R.id.search_name_text)).getText())) ticked = AppDriver.touch(row.findViewById(R.id.search_select_check));
            }
            // Fails with the stock's name if no visible row showing it could be touched.
            assertTrue(name, ticked);
        }
        assertTrue(AppDriver.touch(search.findViewById(R.id.search_add_btn)));
        app.handBack(search);
    }

    /**
     * Reads a group as the relay stores it. The lock is on RelayData because the server updates it
     * on its own threads. The list is copied so that later server changes do not alter what the
     * caller holds. The first user holding the group wins, and an empty list is returned when no
     * user holds it.
     */
    static List<String> relayGroup(int group) {
        synchronized (RelayData.get()) {
            for (RelayData.User u : RelayData.get().users) if (u.groups.containsKey(group)) return new ArrayList<>(u.groups.get(group));
        }
        return new ArrayList<>();
    }

    /** A second add in one session keeps each stock once, old ones first, new ones after in the order picked. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void secondAddInOneSessionKeepsEachStockOnce() {
        AppDriver app = MainMenu.open(1000000, 1100000, -1);
        Activity a = app.master;
        assertTrue(app.pump(() -> page(a, 10).getInterestAdapter() != null, 60000));
        addByTouch(app, "예시전자", "테스트바이오");
        // The second add must wait until both the relay and the page show the first two stocks, or
        // the two saves could overlap.
        assertTrue(app.pump(() -> relayGroup(10).size() == 2 && rowCodes(page(a, 10).getInterestAdapter()).size() == 2, 60000));
        addByTouch(app, "모의통신", "가상자동차");
        // The expected order is the first add's pair followed by the second add's pair, each in
        // the order picked.
        List<String> four = Arrays.asList("005930", "068270", "017670", "005380");
        Button picker = a.findViewById(R.id.interest_group_option);
        // The failure message carries the relay list, the shown list and the picker label at the
        // moment of failure.
        assertTrue("relay " + relayGroup(10) + ", shown " + rowCodes(page(a, 10).getInterestAdapter()) + " " + picker.getText(),
                app.pump(() -> relayGroup(10).equals(four) && rowCodes(page(a, 10).getInterestAdapter()).equals(four)
                        && picker.getText().toString().endsWith("(4)"), 60000));
    }

    @Test
    public void unlicensedTapAsksForPaymentInsteadOfOpeningTheStock() {
        saveGroup(7, "005930");
        Activity a = openMenu(CMenuFactory.getMenu_INTEREST_MAIN7());
        Await.until("group 7 quotes", () -> page(a, 7).getInterestAdapter() != null
                && page(a, 7).getInterestAdapter().getGroupCount() == 1);
        android.widget.ExpandableListView list = find(page(a, 7), android.widget.ExpandableListView.class);
        // Started activities queued by opening the menu are cleared, so only one caused by the tap
        // is inspected.
        shadowOf(a).clearNextStartedActivities();
        // The current latest dialog is kept so that a new one can be told apart from it.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // The first group row sits right after any header views in flat positions.
        int flat = list.getHeaderViewsCount();
        list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The folder stays closed, because an unlicensed tap does not open the stock.
        assertFalse(list.isGroupExpanded(0));
        // the payment flow asks the user (sign-in or purchase) rather than moving to menu 2010010
        Intent started = shadowOf(a).getNextStartedActivity();
        assertTrue(started != null || ShadowDialog.getLatestDialog() != before);
        // If an activity was started, it must not be a menu screen carrying "_intent_menu_info".
        if (started != null) assertFalse(started.hasExtra("_intent_menu_info"));
    }

    /** A guest's watch-list (관심종목 from the main menu) shows its rows, and a tap asks the guest to sign in. */
    @Test
    public void guestRowTapFromTheMenuAsksForSignIn() {
        // the guest (this device, known to the server after a first start) holds three stocks
        MainMenu.open(1000000, 1010000, -1);
        // The relay user with grade 1 is given the three stocks directly; this works only after
        // the first open has registered this device.
        for (RelayData.User u : RelayData.get().users) {
            if (u.grade == 1) u.groups.put(1, new ArrayList<>(Arrays.asList("005930", "005940", "068270")));
        }
        // Caches are cleared so the second open reads the group the relay now holds.
        clearCaches();
        AppDriver app = MainMenu.open(1000000, 1010000, -1);
        // "****" on screen shows that the guest's rows are drawn with masked names.
        assertTrue("rows: " + AppDriver.screenTexts(app.master), app.pump(() -> AppDriver.screenTexts(app.master).contains("****"), 30000));
        android.widget.ExpandableListView list = MainMenu.find(app.master.getContentView(), android.widget.ExpandableListView.class);
        int flat = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(flat), flat, list.getItemIdAtPosition(flat));
        // A one-element array lets the lambda store the started intent for the checks after the
        // wait.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] chooser = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        assertTrue("sign-in", app.pump(() -> (chooser[0] = shadowOf(app.master).getNextStartedActivityForResult()) != null, 20000));
        assertTrue(chooser[0].intent.getComponent().getClassName().endsWith("ChooseTypeAndAccountActivity"));
        // Stops background tasks the app started, so they do not carry into later tests.
        AppDriver.stopTasks();
    }

    /** Tests and tries begin behind the licence check: the page is set as licensed. */
    static void licensed(CInterestListPortLayout page) throws ReflectiveOperationException {
        // The private field is looked up by its exact spelled name; a rename of that field breaks
        // this helper at run time.
        java.lang.reflect.Field ok = CInterestListPortLayout.class.getDeclaredField("mPaymentLiscenseOk");
        ok.setAccessible(true);
        ok.setBoolean(page, true);
    }

    /**
     * Clicks the first group row past the headers, then idles the main looper so any posted expand
     * or finish has run.
     */
    static void tapFirst(Activity a, CInterestListPortLayout page) {
        android.widget.ExpandableListView list = find(page, android.widget.ExpandableListView.class);
        int flat = list.getHeaderViewsCount();
        list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void licensedTapOpensTheFolderAndPickModeReturnsTheStock() throws Exception {
        saveGroup(8, "005930");
        // Group 8 is selected so that the pick-mode screen, which is given no group, also opens on
        // page 8.
        InterestGroupManager.getInstance().setSelectedGroup(8);
        Activity a = openMenu(CMenuFactory.getMenu_INTEREST_MAIN8());
        Await.until("group 8 quotes", () -> page(a, 8).getInterestAdapter() != null
                && page(a, 8).getInterestAdapter().getGroupCount() == 1);
        licensed(page(a, 8));
        tapFirst(a, page(a, 8));
        // A licensed tap expands the first row into its folder view.
        assertTrue(find(page(a, 8), android.widget.ExpandableListView.class).isGroupExpanded(0));

        // pick mode (from the order screen): the tapped stock goes back to the caller
        Activity pick = interestActivity(CInterestActivity.TYPE_SELECT);
        Await.until("pick quotes", () -> page(pick, 8).getInterestAdapter() != null
                && page(pick, 8).getInterestAdapter().getGroupCount() == 1);
        licensed(page(pick, 8));
        tapFirst(pick, page(pick, 8));
        // In pick mode the tap finishes the screen and sets RESULT_OK with the stock under
        // "_intent_event_info".
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        CEventInfo picked = shadowOf(pick).getResultIntent().getParcelableExtra("_intent_event_info");
        assertEquals("005930", picked.code);
    }

    @Test
    public void addButtonStopsAtTheGroupLimit() {
        // Every stock the relay knows is saved into group 2, so the group is full whatever the
        // limit.
        String[] all = RelayData.get().stocks.keySet().toArray(new String[0]);
        saveGroup(2, all);
        // The count is forced to 15 before the screen opens.
        InterestGroupManager.getInstance().getGroupCounts().put(2, 15);
        CMenuItemInfo menu = CMenuFactory.getMenu_INTEREST_MAIN2();
        Activity a = openMenu(menu);
        Await.until("group 2 quotes", () -> page(a, 2).getInterestAdapter() != null);
        // The count is set to 15 again after the page has loaded, so the add button reads 15
        // whatever the load wrote.
        InterestGroupManager.getInstance().getGroupCounts().put(2, 15);

        // 15 stocks: no more for an ordinary user
        a.findViewById(R.id.interest_add_btn).performClick();
        assertTrue(dialogText().contains("더 이상 종목을 추가할 수 없습니다."));

        // an extended account may hold 30: the search screen opens for the 15 remaining
        DeviceInfoManager.getInstance().getUserInfo().email = "member@example.com";
        // Account type 2 is treated as the extended account in this test; the email set above goes
        // with it.
        DeviceInfoManager.getInstance().getUserInfo().accountType = 2;
        try {
            a.findViewById(R.id.interest_add_btn).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(CSearchActivity.class.getName(), started.getComponent().getClassName());
            // The search is told how many more it may take: 30 allowed minus 15 held gives 15.
            assertEquals(15, started.getIntExtra("_intent_interest_max", 0));
        } finally {
            // Only the account type is put back to 1, so later tests see an ordinary user again.
            DeviceInfoManager.getInstance().getUserInfo().accountType = 1;
        }
    }

    /**
     * Depth-first search in child order that returns the first view of the type, or null when none
     * is found.
     */
    static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Joins the text of each TextView in the latest dialog, one per line, and fails when no dialog
     * has been shown.
     */
    static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Buttons and EditTexts are TextView subclasses, so their labels are collected too.
     */
    static void collect(android.view.View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
        }
    }

    @Test
    public void folderViewShowsIntradayGridAndChart() {
        // hosted in the rename screen, which loads nothing (the folder waits while its host loads)
        Activity a = interestActivity(2);
        // The rename screen counts as loaded once its group list has children; the folder is added
        // only after that.
        Await.until("rename screen loaded", () -> ((LinearLayout) a.findViewById(R.id.group_list_view)).getChildCount() > 0);
        // The folder view is built by hand for one stock and then attached to the host's layout so
        // it can load.
        CInterestFolderView folder = new CInterestFolderView(a, new CEventInfo("005940", "예시금융", 1));
        ((LinearLayout) a.findViewById(R.id.master_layout)).addView(folder);
        // Flag 0 selects the mode whose grid texts are checked below.
        folder.updateViewFlag(0);
        RelayData.Stock s = RelayData.get().stock("005940");
        TextView close = folder.findViewById(R.id.curr_close_text);
        Await.until("PF06 grid", () -> close.getText().length() > 0);
        // "%,d" groups thousands with commas, so for example 70000 is expected as "70,000".
        assertEquals(String.format("%,d", s.prevClose), close.getText().toString());
        assertEquals(String.format("%,d", s.upperLimit()),
                ((TextView) folder.findViewById(R.id.curr_upper_text)).getText().toString());
    }

    @Test
    public void landscapeOpensAPagerOfGroupsWithTwoQuotesPerRow() {
        saveGroup(3, "005930", "005940", "005380");
        InterestGroupManager.getInstance().setSelectedGroup(3);
        // "+land" adds landscape to the current qualifiers instead of replacing them.
        RuntimeEnvironment.setQualifiers("+land");
        // a phone's watch-list in landscape hands over to the landscape screen (type 3)
        Activity a = openMenu(CMenuFactory.getMenu_INTEREST_MAIN3());
        // In landscape the menu screen starts CInterestActivity with type 3 instead of showing the
        // list itself.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(3, started.getIntExtra("_intent_interest_type", 0));
        Activity land = Robolectric.buildActivity(CInterestActivity.class, started).setup().get();
        ViewPager pager = land.findViewById(R.id.interest_pager);
        // The landscape pager also has 11 pages, as the portrait group picker has 11 entries.
        assertEquals(11, pager.getAdapter().getCount());
        CInterestListLandLayout page = (CInterestListLandLayout)
                ((CInterestRollingPagerAdapter) pager.getAdapter()).getInterestListLayout(pager.getCurrentItem());
        Await.until("PF07 rows", () -> page.getInterestAdapter() != null);
        // Two quotes per row: 3 stocks give 2 rows (3 / 2 rounded up), while the TR still reports
        // 3 items.
        assertEquals(2, page.getInterestAdapter().getCount());
        assertEquals(3, page.getInterestAdapter().getTR().listCnt);
    }

    /**
     * Type 0 leaves the extra out; the tests open the edit list with 0, the rename screen with 2,
     * landscape with 3 and pick mode with TYPE_SELECT.
     */
    static Activity interestActivity(int type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CInterestActivity.class);
        if (type != 0) i.putExtra("_intent_interest_type", type);
        return Robolectric.buildActivity(CInterestActivity.class, i).setup().get();
    }

    @Test
    public void editDeletesAndMovesCheckedStocks() {
        saveGroup(4, "005930", "005940", "005380");
        saveGroup(5, "068270");
        InterestGroupManager.getInstance().setSelectedGroup(4);
        Activity a = interestActivity(0);
        CDndListView list = a.findViewById(R.id.interest_edit_list);
        Await.until("PF02 rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // delete the first: confirm, then PF03 saves the other two
        ((CInterestEditAdapter) list.getAdapter()).getItem(0).isChecked = true;
        // Removal asks for confirmation first; the positive button is what triggers the save.
        a.findViewById(R.id.remove_btn).performClick();
        ((CCustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The wait reads the saved group back through codesOf until only two codes remain.
        Await.until("saved", () -> codesOfGroup4().size() == 2);
        assertEquals(Arrays.asList("005940", "005380"), codesOfGroup4());

        // move the next checked stock to group 5 (PF04)
        Await.until("reloaded", () -> list.getAdapter().getCount() == 2);
        ((CInterestEditAdapter) list.getAdapter()).getItem(0).isChecked = true;
        a.findViewById(R.id.group_move_btn).performClick();
        android.app.Dialog groups = ShadowDialog.getLatestDialog();
        android.widget.ListView choices = findList(groups.getWindow().getDecorView());
        // Index 4 in the move dialog is group 5, since that list starts at group 1.
        choices.performItemClick(null, 4, 4);
        Await.until("moved", () -> codesOf(5).contains("005940"));
        // After the move, the stock must be gone from group 4 as well as present in group 5.
        assertFalse(codesOf(4).contains("005940"));
    }

    @Test
    public void dragReordersAndCompleteSavesTheOrder() {
        saveGroup(6, "005930", "005940", "005380");
        InterestGroupManager.getInstance().setSelectedGroup(6);
        Activity a = interestActivity(0);
        CDndListView list = a.findViewById(R.id.interest_edit_list);
        Await.until("PF02 rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Measuring and laying out at a fixed 480×800 gives the rows real positions without a
        // window, so the touch coordinates mean something.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // All three rows fit in that height, so each one has a child view.
        assertEquals(3, list.getChildCount());

        // press the first row's handle and drag it onto the third row
        android.view.View first = list.getChildAt(0);
        android.view.View handle = first.findViewById(R.id.dndrow_finger);
        // The press lands at the centre of the first row's drag handle, in list coordinates (row
        // offset plus handle offset).
        float x = first.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // The vertical middle of the third row is the drop target.
        float y3 = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Down, move and up share one down time t, so the list treats them as a single gesture.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, y3, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y3, 0));
        // The dragged stock now sits in the last slot of the adapter before anything is saved.
        assertEquals("005930", ((CInterestEditAdapter) list.getAdapter()).getItem(2).code);

        // Only complete writes the new order; the wait below reads it back from group 6.
        a.findViewById(R.id.complete_btn).performClick();
        Await.until("saved order", () -> codesOf(6).equals(Arrays.asList("005940", "005380", "005930")));
    }

    static List<String> codesOfGroup4() {
        return codesOf(4);
    }

    /**
     * Reads a group without saving first; a null rowList gives an empty list.
     */
    static List<String> codesOf(int group) {
        List<String> codes = new ArrayList<>();
        common.Data.Network.Res.CTR_PF02 d = CInterestDataManager.getInterest(group);
        if (d.rowList != null) for (common.Data.Network.Res.CTR_PF02.RowData r : d.rowList) codes.add(r.text0);
        return codes;
    }

    /**
     * Same depth-first walk as find, fixed to ListView; used for dialogs whose list has no id.
     */
    static android.widget.ListView findList(android.view.View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void recentGroupIsEditedLocally() {
        // The host activity serves only as the Context for the recent-event store.
        Activity host = openMenu(CMenuFactory.getMenu_INTEREST_MAIN1());
        CEventDataManager.addLatelyEvent(host, new CEventInfo("005930", "예시전자"));
        CEventDataManager.addLatelyEvent(host, new CEventInfo("017670", "모의통신"));
        // The count is read after adding, since entries from earlier tests may already be stored.
        int before = CEventDataManager.getLatelyEventCount(host);
        // Group 11 is the recent group, one past the ten numbered groups.
        InterestGroupManager.getInstance().setSelectedGroup(11);
        Activity a = interestActivity(0);
        CDndListView list = a.findViewById(R.id.interest_edit_list);
        Await.until("recent rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == before);
        ((CInterestEditAdapter) list.getAdapter()).getItem(0).isChecked = true;
        a.findViewById(R.id.remove_btn).performClick();
        ((CCustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The removal shows up as one fewer recent event in local storage.
        Await.until("removed locally", () -> CEventDataManager.getLatelyEventCount(host) == before - 1);
    }

    @Test
    public void renamesGroupsAndSavesTheNames() {
        Activity a = interestActivity(2);
        List<EditText> edits = new ArrayList<>();
        collectEdits(a.findViewById(R.id.group_list_view), edits);
        // One EditText per numbered group, ten in all.
        assertEquals(10, edits.size());
        // Index 2 is the third group, stored under the 1-based key "_group_name3".
        edits.get(2).setText("반도체");
        a.findViewById(R.id.confirm_btn).performClick();
        // Confirm sets RESULT_OK on the rename screen.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("반도체", PreferenceStore.getInstance(a).getPreferences().getString("_group_name3", ""));
    }

    static void collectEdits(android.view.View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectEdits(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /** 005930's price, change and ratio as the relay has them now, written as a watch-list row shows them. */
    static List<String> rowQuote() {
        RelayData.Stock s = RelayData.get().stock("005930");
        // Price and previous close are read under the relay's lock, so a push cannot change one
        // between the two reads; for example 71,000 and 70,000 give "71,000" and "1,000".
        synchronized (RelayData.get()) {
            return Arrays.asList(String.format("%,d", s.price), String.format("%,d", s.price - s.prevClose), s.changeRatio() + "%");
        }
    }

    /** 관심종목 opened from the main menu with group 1 saved, and the service the main screen starts running. */
    static AppDriver mainWatchList() {
        // Servers are started before saveGroup, so the save reaches a running relay.
        AppDriver.startServers();
        saveGroup(1, "005930", "005940");
        AppDriver app = MainMenu.open(1000000, 1010000, -1);
        // Starts the services the main screen asked for, which bring the pushes that the row
        // follows.
        AppDriver.startAskedServices();
        return app;
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void groupPageRowFollowsTheRelaysPushes() {
        AppDriver app = mainWatchList();
        // follows waits up to 40 s for the screen to show the relay's current quote; the screen
        // texts are the failure message.
        assertTrue(AppDriver.screenTexts(app.master).toString(), app.follows(app.master, CInterestWatchListTest::rowQuote, 40000));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void landscapeRowFollowsTheRelaysPushes() {
        AppDriver app = mainWatchList();
        // the phone turned: the watch-list hands over to the landscape screen, the main screen pauses
        RuntimeEnvironment.setQualifiers("+land");
        // The configuration change makes the main screen hand over to the landscape screen, which
        // it starts for a result.
        app.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        Intent land = shadowOf(app.master).getNextStartedActivityForResult().intent;
        // The main screen is paused, as it would be with the landscape screen in front.
        app.controller.pause();
        Activity a = Robolectric.buildActivity(CInterestActivity.class, land).setup().get();
        // The same quote check runs on the landscape activity that was built from the handed-over
        // intent.
        assertTrue(AppDriver.screenTexts(a).toString(), app.follows(a, CInterestWatchListTest::rowQuote, 40000));
    }

    /** Banners the watch-list's portfolio pager shows, once the app has started at the watch-list. */
    private static int bannersFromTheStart() {
        // a new session: no list stored from an earlier start in this JVM
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit().remove("list_portfolio_date").commit();
        // The app is opened at the watch-list so that its start-up steps run.
        app.AppDriver driver = common.UI.Component.MainMenu.open(1000000, 1010000, -1);
        android.view.View main = common.UI.Component.MainMenu.find(driver.master.getWindow().getDecorView(), CInterestDetailMain.class);
        assertNotNull(app.AppDriver.screenTexts(driver.master).toString(), main);
        ViewPager pager = main.findViewById(R.id.portfolio_pager);
        // Waits until either the banner pager has an adapter or the portfolio area is hidden,
        // whichever comes first.
        driver.pump(() -> pager.getAdapter() != null || !main.findViewById(R.id.portfolio_content_view).isShown(), 10000);
        // Banners count as zero when the area is hidden or no adapter was set.
        int banners = main.findViewById(R.id.portfolio_content_view).isShown() && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        // When banners exist, the first one's name is checked.
        if (banners > 0) assertEquals("안정추구형 포트폴리오3개월", ((TextView) pager.findViewById(R.id.name)).getText().toString());
        // Tasks are stopped and the activity destroyed so the next call starts a fresh session.
        app.AppDriver.stopTasks();
        driver.controller.pause().stop().destroy();
        return banners;
    }

    /**
     * From the start (its RA user step asks the relay API): the watch-list shows the RA
     * portfolios the relay API lists, and none when it lists none.
     */
    @Test
    public void watchListFromTheStartShowsTheRelayApisPortfolioBanners() {
        // The listing is copied so it can be restored in the finally block.
        List<web.HttpStandIn.Portfolio> held = new ArrayList<>(web.HttpStandIn.portfolios);
        try {
            // Only the first two portfolios are kept, so two banners are expected.
            web.HttpStandIn.portfolios.subList(2, held.size()).clear();
            assertEquals(2, bannersFromTheStart());
            // next session, the API listing none
            web.HttpStandIn.portfolios.clear();
            assertEquals(0, bannersFromTheStart());
        } finally {
            // The original listing is restored and the RA user info cleared, so later tests start
            // without either change.
            web.HttpStandIn.portfolios.clear();
            web.HttpStandIn.portfolios.addAll(held);
            DeviceInfoManager.getInstance().setRaUserInfo(null);
        }
    }
}
