/*
 * Robolectric tests of the per-stock screens against the relay started before the class. Most
 * tests host a menu in CMenuNewWindowActivity through openMenu, which first stores the stock in
 * DeviceInfoManager, and then read the screen by walking view trees with find, texts and
 * shownTexts. The phone tests instead open the whole app through MainMenu at a 360x720dp size.
 * hold() wraps the relay's handler for one transaction code so that an answer for 005930 waits
 * until the test releases it, which lets a test swipe or tap in the middle of a load; every test
 * that holds puts the real handler back in finally. Two tests check plain rules: the simple book's
 * colours and the chart axis.
 */
package common.UI.Interest.Current;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import app.AppDriver;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;

import common.UI.Component.Await;
import common.UI.Component.MainMenu;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.CVerticalViewGroup;
import common.UI.Interest.CInterestTopSummaryEventView;
import common.UI.CBaseActivity;
import common.UI.Interest.Company.CCompBarChartView;
import common.UI.Interest.Company.CCompConditionLayout;
import common.UI.Interest.Company.CCompFinanceLayout;
import common.UI.Interest.Company.CCompIndicatorLayout;
import common.UI.Interest.Consult.CConsultJobsTest;
import common.UI.Interest.Consult.CHnConsultMainLayout;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.CMenuNewWindowActivity;
import common.UI.Order.CMainStockFirmManager;
import common.UI.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import relay.RelayData;
import relay.RelayServer;

/**
 * Per-stock screens against the replacement order-relay server: asking price, the
 * order-pick asking price, the order screen's compact book, trades, member firms, news and company
 * information; then the colour and company-chart scaling rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CInterestCurrentJobsTest {

    /**
     * The stock most tests open. hold() compares it with the start of a request, and group() pairs
     * it with 068270.
     */
    static final String CODE = "005930";

    @BeforeClass
    public static void startRelay() {

        // Started once before any test of the class.
        RelayServer.start();
    }

    static Activity openMenu(CMenuItemInfo menu, String code) {
        // Wraps the code in a CEventInfo with an empty second argument.
        return openMenu(menu, new CEventInfo(code, ""));
    }

    static Activity openMenu(CMenuItemInfo menu, CEventInfo event) {
        // The stock is stored before the window is built, because the intent carries only the
        // menu.
        DeviceInfoManager.getInstance().setEventInfo(event);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CMenuNewWindowActivity.class);
        i.putExtra("_intent_menu_info", menu);
        // the first resume comes before the content view is attached; the app's own hosts skip it
        org.robolectric.android.controller.ActivityController<CMenuNewWindowActivity> c =
                Robolectric.buildActivity(CMenuNewWindowActivity.class, i).create();
        c.get().mIgnoreResume = true;
        // create() was run on its own so the flag could be set first, so start, postCreate, resume
        // and visible follow here in the order setup() would use; postCreate gets no saved state.
        return c.start().postCreate(null).resume().visible().get();
    }

    static String text(View root, int id) {
        // Throws ClassCastException when the view is not a TextView and NullPointerException when
        // root has no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, pre-order search for the first view of the given type, v itself included; null
     * when there is none.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Collects the text of every shown TextView in pre-order, and skips the whole subtree of a
     * hidden view. That fixed order is what lets tests compare the first 20 entries of two
     * screens.
     */
    static List<String> shownTexts(View v, List<String> out) {
        if (v.isShown() && v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v.isShown() && v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shownTexts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static String number(long v) {
        // Formats with the default locale's grouping, for example 70000 as 70,000, the form the
        // asserts compare screen texts with.
        return String.format("%,d", v);
    }

    /**
     * Like shownTexts but ignores visibility, so hidden texts are collected too; buttons and edit
     * fields count because they are TextViews.
     */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void askingPriceShowsTenLevelsEachSide() {
        Activity a = openMenu(CMenuFactory.getMenu_CURRENT_SISE_PRICE(), CODE);
        CVerticalViewGroup sell = a.findViewById(R.id.sell_price_list_view);
        CVerticalViewGroup buy = a.findViewById(R.id.buy_price_list_view);
        // Waits for at least ten rows a side; the exact count of ten is asserted once the prices
        // are read.
        Await.until("QT04 levels", () -> sell.getChildCount() >= 10 && buy.getChildCount() >= 10);
        // asks above bids, each side one tick apart, highest ask on top
        List<Integer> asks = prices(sell);
        // prices() keeps only texts made wholly of digits and commas, so each list gives its level
        // prices from top to bottom.
        List<Integer> bids = prices(buy);
        assertEquals(10, asks.size());
        assertEquals(10, bids.size());
        // The tick comes from the highest bid. For example, with a tick of 100, asks from 71,000
        // down to 70,100 and bids from 70,000 down to 69,100 pass: neighbours differ by 100 and
        // the lowest ask is one tick above the highest bid.
        int tick = RelayData.tickSize(bids.get(0));
        for (int i = 1; i < 10; i++) {
            assertEquals(tick, asks.get(i - 1) - asks.get(i));
            assertEquals(tick, bids.get(i - 1) - bids.get(i));
        }
        assertEquals(tick, asks.get(9) - bids.get(0));
    }

    /** 005930's price and change as the relay has them now (top summary), then its five highest asks (book). */
    static List<String> askingQuote() {
        // The stock is looked up before locking. Its fields are then read while holding the
        // RelayData monitor, so price, previous close and asks are taken together.
        RelayData.Stock s = RelayData.get().stock(CODE);
        synchronized (RelayData.get()) {
            // Price and change are shown with two decimals. For example, a price of 70,000 over a
            // close of 69,500 gives 70,000.00, then 500.00 followed by the ratio in brackets.
            List<String> q = new ArrayList<>(Arrays.asList(String.format("%,d.00", s.price),
                    String.format("%,d.00(%s%%)", s.price - s.prevClose, s.changeRatio())));
            // Adds the asks from level 9 down to level 5, in that order.
            for (int i = 9; i >= 5; i--) q.add(number(RelayData.askPrice(s, i)));
            return q;
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void askingPriceFollowsTheRelaysPushes() {
        AppDriver app = MainMenu.open(2000000, 2010000, 2010010);
        AppDriver.startAskedServices();
        ViewGroup sell = app.master.findViewById(R.id.sell_price_list_view);
        // The book must hold ten ask rows before it is scrolled so the top of the ask list shows.
        assertTrue("QT04 book", app.pump(() -> sell.getChildCount() >= 10, 30000));
        // the user scrolls the book to its ask prices
        AppDriver.screenTexts(app.master);
        ((ScrollView) app.master.findViewById(R.id.asking_price_scroller)).scrollTo(0, sell.getTop());
        // app.follows gets askingQuote as the texts to expect; the failure message lists what is
        // on screen.
        assertTrue(AppDriver.screenTexts(app.master).toString(), app.follows(app.master, CInterestCurrentJobsTest::askingQuote, 40000));
    }

    static List<Integer> prices(ViewGroup list) {
        List<Integer> out = new ArrayList<>();
        for (String t : texts(list, new ArrayList<>())) {
            // Commas are removed before parsing, so 70,100 becomes 70100; a text beyond int range
            // would make parseInt throw NumberFormatException.
            if (t.matches("[0-9,]+")) out.add(Integer.parseInt(t.replace(",", "")));
        }
        return out;
    }

    @Test
    public void afterHoursBookAndTheSummaryWithoutAMainFirm() {
        // after hours (QT05): three levels each side
        Activity a = openMenu(CMenuFactory.getMenu_CURRENT_SISE_OUTTIME(), CODE);
        CVerticalViewGroup sell = a.findViewById(R.id.sell_price_list_view);
        CVerticalViewGroup buy = a.findViewById(R.id.buy_price_list_view);
        // QT05 gives three levels a side, so the wait asks for exactly three prices on both lists.
        Await.until("QT05 levels", () -> prices(sell).size() == 3 && prices(buy).size() == 3);
        // The lowest ask, the last row of the sell list, must be above the highest bid, the first
        // row of the buy list.
        assertTrue(prices(sell).get(2) > prices(buy).get(0));

        // the summary CInterestAskingPriceClassify shows when no main firm is set (QT04)
        Intent i = new Intent(RuntimeEnvironment.getApplication(), common.UI.Interest.Detail.CInterestActivity.class);
        // CInterestActivity is opened with interest type 2 only so that it can host the summary
        // view.
        i.putExtra("_intent_interest_type", 2);
        Activity host = Robolectric.buildActivity(common.UI.Interest.Detail.CInterestActivity.class, i).setup().get();
        // Waits until the host's progress indicator is off, so the host has finished loading
        // before the summary is added.
        Await.until("host idle", () -> !((common.UI.CBaseActivity) host).isShowProgress());
        CInterestAskingPriceMainNew summary = new CInterestAskingPriceMainNew(host);
        ((LinearLayout) host.findViewById(R.id.master_layout)).addView(summary);
        RelayData.Stock s = RelayData.get().stock(CODE);
        // Column 6 filling in marks the QT04 answer. Column 6 must then hold the previous close
        // and column 2 the upper limit, both formatted by number().
        Await.until("QT04 summary", () -> text(summary, R.id.ui_interest_currprice_column6).length() > 0);
        assertEquals(number(s.prevClose), text(summary, R.id.ui_interest_currprice_column6));
        assertEquals(number(s.upperLimit()), text(summary, R.id.ui_interest_currprice_column2));
    }

    @Test
    public void unknownStockShowsTheServersError() {
        // 999999 is a code for which the relay holds no stock.
        openMenu(CMenuFactory.getMenu_CURRENT_SISE_PRICE(), "999999");
        // Passes once the latest dialog shows the server's error text containing 종목코드.
        Await.until("error dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).toString().contains("종목코드"));
    }

    @Test
    public void orderPickModeReturnsTheTappedPrice() {
        // The stock is set directly because CInterestCurrentActivity is started without openMenu.
        DeviceInfoManager.getInstance().setEventInfo(new CEventInfo(CODE, ""));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CInterestCurrentActivity.class);
        // TYPE_CALLED_ORDER makes the book a price picker that returns the tapped price as its
        // result.
        i.putExtra(CInterestCurrentActivity.INTENT_INTEREST_EDIT_TYPE, CInterestCurrentActivity.TYPE_CALLED_ORDER);
        Activity a = Robolectric.buildActivity(CInterestCurrentActivity.class, i).setup().get();
        CVerticalViewGroup buy = a.findViewById(R.id.buy_price_list_view);
        Await.until("QT04 levels", () -> buy.getChildCount() >= 10);
        // The first row of the buy list is the highest bid, and its row_txt1 is the price cell
        // that gets tapped.
        View first = buy.getChildAt(0);
        View price = first.findViewById(R.id.row_txt1);
        price.performClick();
        // Picking a price finishes the activity, so finishing shows that the result has been set.
        Await.until("price returned", () -> a.isFinishing());
        String returned = shadowOf(a).getResultIntent().getStringExtra(CInterestCurrentActivity.RESULT_KEY_CALLED_ORDER_PRICE);
        // Commas are stripped on both sides so only the digits must agree, whatever grouping each
        // side uses.
        assertEquals(((TextView) price).getText().toString().replace(",", ""), returned.replace(",", ""));
    }

    @Test
    public void orderScreenBookReportsTheLoadAndTheTappedLimit() {
        Activity host = openMenu(CMenuFactory.getMenu_CURRENT_SISE_PRICE(), CODE);
        // The order book is added to the host's master_layout so it has an activity context and a
        // parent.
        COrderAskingPriceView book = new COrderAskingPriceView(host);
        ((LinearLayout) host.findViewById(R.id.master_layout)).addView(book);
        final boolean[] done = new boolean[1];
        // One-element arrays let the callbacks store results that the test reads afterwards.
        final CAskingPriceInfo[] picked = new CAskingPriceInfo[1];
        book.setAskingPriceCallback(info -> picked[0] = info);
        // Flag 0 asks for the book. Completion sets done; failure does nothing, which leaves done
        // false and the wait unmet.
        book.updateViewFlag(0, new IAskingRequestEventInfoTrCallBack() {
            @Override
            public void onRequestProcessComplete() {
                done[0] = true;
            }

            @Override
            public void onRequestProcessFailed() {
            }
        });
        Await.until("QT04 for the order book", () -> done[0]);
        ListView list = book.findViewById(R.id.asking_price_listview);
        // Once QT04 has answered, the list holds 20 rows.
        assertEquals(20, list.getAdapter().getCount());
        assertNotNull(book.getAskEventInfo());

        RelayData.Stock s = RelayData.get().stock(CODE);
        book.findViewById(R.id.upper_price_layout).performClick();
        // Tapping the upper-limit area reports the upper limit as a plain number without grouping.
        assertEquals(String.valueOf(s.upperLimit()), picked[0].price);
    }

    @Test
    public void tickAndDailyTradesList() {
        Activity a = openMenu(CMenuFactory.getMenu_CURRENT_SISE_CONCLUSION(), CODE);
        CPullToRefreshListView ticks = a.findViewById(R.id.list_view);
        // The list inside the pull-to-refresh wrapper is read through getRefreshableView; any QT08
        // row is enough.
        Await.until("QT08 rows", () -> ticks.getRefreshableView().getAdapter() != null
                && ticks.getRefreshableView().getAdapter().getCount() > 0);

        Activity d = openMenu(CMenuFactory.getMenu_CURRENT_SISE_PERDAY(), CODE);
        CPullToRefreshListView days = d.findViewById(R.id.list_view);
        // The daily list needs at least ten rows.
        Await.until("QT09 rows", () -> days.getRefreshableView().getAdapter() != null
                && days.getRefreshableView().getAdapter().getCount() >= 10);
    }

    @Test
    public void memberFirmsTableWithAMainFirm() {
        // A main firm is saved first, keyed by the package name, so the screen opens with a main
        // firm set, the case this test covers.
        CMainStockFirmManager.getInstance().saveMainStockFirm(RuntimeEnvironment.getApplication(), "1", RuntimeEnvironment.getApplication().getPackageName());
        Activity a = openMenu(CMenuFactory.getMenu_CURRENT_SISE_BIZ(), CODE);
        TableLayout table = a.findViewById(R.id.member_firms_table);
        Await.until("QT10 brokers", () -> texts(table, new ArrayList<>()).contains("예시증권"));
    }

    @Test
    public void stockNewsList() {
        Activity a = openMenu(CMenuFactory.getMenu_CURRENT_NEWS_NEWS(), CODE);
        // texts() collects every text in the window, so the headline may sit anywhere in the tree.
        Await.until("ND01 stock news", () -> texts(a.getWindow().getDecorView(), new ArrayList<>()).toString()
                .contains("예시전자, 4분기 영업이익 시장 예상 웃돌아"));
    }

    @Test
    public void stockDisclosuresAndPortalNews() {
        Activity d = openMenu(CMenuFactory.getMenu_CURRENT_NEWS_DISC(), CODE);
        Await.until("ND03 stock disclosures", () -> texts(d.getWindow().getDecorView(), new ArrayList<>()).toString()
                .contains("연결재무제표기준영업(잠정)실적(공정공시)"));

        // the portal news menu opens the portal page activity, which loads the URL ND05 gives
        Activity p = openMenu(CMenuFactory.getMenu_CURRENT_NEWS_PORTAL(), CODE);
        // The portal menu starts the portal page while it opens, so the intent is already recorded
        // when openMenu returns.
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(common.UI.Interest.News.CPortalNewsContentActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(common.UI.Interest.News.CPortalNewsContentActivity.class, next).setup().get();
        // The WebView is searched for inside its container, so it may sit at any depth.
        android.webkit.WebView web = find(page.findViewById(R.id.ui_common_portalnews_webview), android.webkit.WebView.class);
        Await.until("ND05 page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // ND05's URL must carry the stock as code=005930.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("code=" + CODE));
    }

    @Test
    public void consultationPageRegistersANicknameAndLoadsTheBoard() {
        // An empty loginCode leaves the user without a nickname, so MY15 finds none.
        DeviceInfoManager.getInstance().getUserInfo().loginCode = "";
        Activity a = openMenu(CMenuFactory.getMenu_CURRENT_DIAG_MAIN(), CODE);
        // MY15 finds no nickname: the registration popup asks for one, MY16 stores it
        Await.until("nickname popup", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.popup_consult_nick_name_edittext) != null);
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) popup.findViewById(R.id.popup_consult_nick_name_edittext)).setText("관심투자");
        popup.findViewById(R.id.popup_counsel_nick_regist_btn).performClick();
        // Once MY16 has answered, the nickname is stored in loginCode.
        Await.until("MY16 saved", () -> "관심투자".equals(DeviceInfoManager.getInstance().getUserInfo().loginCode));
        boolean stored = false;
        // It is enough for any one relay user to hold the nickname.
        for (RelayData.User u : RelayData.get().users) stored |= "관심투자".equals(u.nickname);
        assertTrue(stored);

        // the board page (HN01) opens for the stock with the nickname
        android.webkit.WebView web = find(a.findViewById(R.id.hn_consel_webview), android.webkit.WebView.class);
        Await.until("HN01 page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("stock_code=" + CODE));
    }

    /** The board's stock bar swiped to 068270 before the board's page has loaded: the board opens 068270's page. */
    @Test
    public void boardSwitchedBeforeItsPageLoadsOpensTheNewStock() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), common.UI.Interest.Detail.CInterestActivity.class);
        i.putExtra("_intent_interest_type", 2);
        Activity host = Robolectric.buildActivity(common.UI.Interest.Detail.CInterestActivity.class, i).setup().get();
        Await.until("host idle", () -> !((common.UI.CBaseActivity) host).isShowProgress());
        // The stock is set before the board is built, so the board starts on 005930.
        DeviceInfoManager.getInstance().setEventInfo(new CEventInfo(CODE, ""));
        CHnConsultMainLayout board = new CHnConsultMainLayout(host);
        ((LinearLayout) host.findViewById(R.id.master_layout)).addView(board);
        // The switch comes right after the board is added, before its page for 005930 can load.
        board.onUpdateEventChanged(new CEventInfo("068270", ""));
        android.webkit.WebView web = find(board, android.webkit.WebView.class);
        // String.valueOf turns a missing URL into the text null, so the wait keeps polling instead
        // of throwing.
        Await.until("068270 board", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("stock_code=068270"));
    }

    @Test
    public void companySummaryAndConsensus() {
        Activity c = openMenu(CMenuFactory.getMenu_CURRENT_BIZINFO_RATE(), CODE);
        // CI01 passes once any text in the window is exactly 매수.
        Await.until("CI01 consensus", () -> texts(c.getWindow().getDecorView(), new ArrayList<>()).contains("매수"));

        Activity a = openMenu(CMenuFactory.getMenu_CURRENT_BIZINFO_CONS(), CODE);
        Await.until("CI03 summary", () -> text(a.getWindow().getDecorView(), R.id.Comp_S_Kind).contains("제조업"));
    }

    @Test
    public void companyFinanceAndIndicators() {
        Activity f = openMenu(CMenuFactory.getMenu_CURRENT_BIZINFO_FIN(), CODE);
        Await.until("CI04 income table", () -> text(f.getWindow().getDecorView(), R.id.Comp_Sub_Finance_Income_Body_date2).length() > 0);
        assertEquals("2024.12", text(f.getWindow().getDecorView(), R.id.Comp_Sub_Finance_Income_Body_date2));

        Activity i = openMenu(CMenuFactory.getMenu_CURRENT_BIZINFO_INFO(), CODE);
        Await.until("CI07 profitability", () -> text(i.getWindow().getDecorView(), R.id.Comp_Sub_Indicator_Profitability_Body_date2).length() > 0);
    }

    /** 005930 and 068270 in one interest group, so the stock bar swipes between them. */
    static List<CEventInfo> group() {
        // The third CEventInfo argument is 1, the same group number given to setEventsByGroup. The
        // order matters because the tests swipe the pager to item 1 to reach 068270.
        List<CEventInfo> group = new ArrayList<>(Arrays.asList(new CEventInfo(CODE, "", 1), new CEventInfo("068270", "", 1)));
        InterestGroupManager.getInstance().setEventsByGroup(1, group);
        return group;
    }

    /** The relay holds the first trCode request for 005930 until release, counting asked down when it has it. */
    @SuppressWarnings("unchecked")
    static RelayServer.Handler hold(String trCode, CountDownLatch asked, CountDownLatch release) throws Exception {
        // HANDLERS is private, so reflection reads the registered handler map to keep the real
        // handler for trCode.
        Field handlers = RelayServer.class.getDeclaredField("HANDLERS");
        handlers.setAccessible(true);
        RelayServer.Handler real = ((Map<String, RelayServer.Handler>) handlers.get(null)).get(trCode);
        RelayServer.register(trCode, (req, out) -> {
            // Only requests whose peekText(0, 6) equals 005930 are held, and only the first of
            // them: after its countDown the count is zero and later requests go straight through.
            if (CODE.equals(req.peekText(0, 6)) && asked.getCount() > 0) {
                asked.countDown();
                // Blocks the relay's request thread until the test counts release down. The real
                // handler still answers afterwards, so the held answer arrives late rather than
                // never.
                release.await();
            }
            real.handle(req, out);
        });
        // Returned so the caller can register it again; otherwise later tests would keep running
        // through the wrapper.
        return real;
    }

    /** The stock bar swiped to 068270 while a company page, or a tab tapped on it, loads 005930: the page shows 068270's figures,
     * as when opened for it (its first 20 shown texts, which hold no volume or amount that the relay's trading moves). */
    @Test
    @SuppressWarnings("unchecked")
    public void companyPagesSwipedDuringTheLoadShowTheNewStock() throws Exception {
        List<CEventInfo> group = group();
        // Each row holds the menu, the transaction code to hold, the layout whose texts are
        // compared, and the tab text to tap, or null for the page's first table.
        Object[][] pages = {{CMenuFactory.getMenu_CURRENT_BIZINFO_RATE(), "CI01", CCompConditionLayout.class, null},
                {CMenuFactory.getMenu_CURRENT_BIZINFO_FIN(), "CI04", CCompFinanceLayout.class, null},
                {CMenuFactory.getMenu_CURRENT_BIZINFO_INFO(), "CI07", CCompIndicatorLayout.class, null},
                {CMenuFactory.getMenu_CURRENT_BIZINFO_RATE(), "CI02", CCompConditionLayout.class, "실적전망"},
                {CMenuFactory.getMenu_CURRENT_BIZINFO_FIN(), "CI06", CCompFinanceLayout.class, "현금흐름표"},
                {CMenuFactory.getMenu_CURRENT_BIZINFO_INFO(), "CI08", CCompIndicatorLayout.class, "성장성"}};
        for (Object[] page : pages) {
            // 068270 is first opened on its own to get the expected texts.
            Activity fresh = openMenu((CMenuItemInfo) page[0], "068270");
            Await.until("068270's page", () -> !((CBaseActivity) fresh).isShowProgress());
            if (page[3] != null) {
                assertTrue(AppDriver.clickText(fresh.getWindow().getDecorView(), (String) page[3]));
                Await.until("068270's " + page[1], () -> !((CBaseActivity) fresh).isShowProgress());
            }
            // The first 20 shown texts of the layout are the expected page; subList throws if
            // fewer than 20 are shown.
            List<String> expected = shownTexts(find(fresh.getWindow().getDecorView(), (Class<View>) page[2]), new ArrayList<>()).subList(0, 20);
            CountDownLatch asked = new CountDownLatch(1), swiped = new CountDownLatch(1);
            // The code is held only from here on, so the reference page above loaded normally.
            RelayServer.Handler real = hold((String) page[1], asked, swiped);
            try {
                // The page opens on 005930, the first stock of the group.
                Activity a = openMenu((CMenuItemInfo) page[0], group.get(0));
                // For tab rows the first table's request uses a different code and passes, so the
                // hold catches the tab's own request after the tap.
                if (page[3] != null) {
                    Await.until("005930's page", () -> !((CBaseActivity) a).isShowProgress());
                    assertTrue(AppDriver.clickText(a.getWindow().getDecorView(), (String) page[3]));
                }
                // Once the relay holds the 005930 request, the pager is swiped to 068270, and only
                // then is the answer released.
                assertTrue(asked.await(30, TimeUnit.SECONDS));
                ((ViewPager) a.findViewById(R.id.pager_view)).setCurrentItem(1);
                swiped.countDown();
                View layer = find(a.getWindow().getDecorView(), (Class<View>) page[2]);
                // Passes when loading is over and the layout shows exactly 068270's first 20
                // texts, which means the late 005930 answer was not drawn.
                Await.until(page[1] + " swiped to 068270", () -> !((CBaseActivity) a).isShowProgress()
                        && shownTexts(layer, new ArrayList<>()).subList(0, 20).equals(expected));
            } finally {
                // Restores the real handler even when an assert fails, so the next row and later
                // tests are not held.
                RelayServer.register((String) page[1], real);
            }
        }
    }

    /** The stock bar swiped to 068270 while a stock page asks 005930's quote: the bar shows 068270's name from its quote. */
    @Test
    public void stockPagesSwipedDuringTheQuoteShowTheNewStock() throws Exception {
        List<CEventInfo> group = group();
        for (CMenuItemInfo menu : Arrays.asList(CMenuFactory.getMenu_CURRENT_NEWS_SCRAP(), CMenuFactory.getMenu_CURRENT_NEWS_NEWS(),
                CMenuFactory.getMenu_CURRENT_NEWS_DISC(), CMenuFactory.getMenu_CURRENT_SISE_CHART())) {
            CountDownLatch asked = new CountDownLatch(1), swiped = new CountDownLatch(1);
            // QT11 is held for 005930 while each menu opens.
            RelayServer.Handler real = hold("QT11", asked, swiped);
            try {
                Activity a = openMenu(menu, group.get(0));
                assertTrue(asked.await(30, TimeUnit.SECONDS));
                ((ViewPager) a.findViewById(R.id.pager_view)).setCurrentItem(1);
                swiped.countDown();
                // The pager must show 068270's name as the relay has it.
                String name = RelayData.get().stock("068270").name;
                Await.until(menu.label + " with 068270's quote", () -> !((CBaseActivity) a).isShowProgress()
                        && texts(a.findViewById(R.id.pager_view), new ArrayList<>()).toString().contains(name));
            } finally {
                RelayServer.register("QT11", real);
            }
        }
    }

    /** A tab chosen while the first table loads keeps that tab's table; the income answer on its way is not shown. */
    @Test
    public void financeTabChosenDuringTheFirstLoadKeepsItsTable() throws Exception {
        // the relay holds the income answer (CI04) until the tab is chosen
        CountDownLatch asked = new CountDownLatch(1), tapped = new CountDownLatch(1);
        RelayServer.Handler ci04 = hold("CI04", asked, tapped);
        try {
            Activity f = openMenu(CMenuFactory.getMenu_CURRENT_BIZINFO_FIN(), CODE);
            assertTrue(asked.await(30, TimeUnit.SECONDS));
            // The compare tab is chosen while the CI04 income answer is still held.
            f.findViewById(R.id.Comp_Sub_Finance_Compare_Tab).performClick();
            // Releasing after the tap makes the income answer arrive after the tab has changed.
            tapped.countDown();
            Await.until("CI04 answer", () -> !((CBaseActivity) f).isShowProgress());
            // The compare table stays visible and the income table stays INVISIBLE, so the late
            // answer did not switch the page back.
            assertEquals(View.VISIBLE, f.findViewById(R.id.Comp_Sub_Finance_Compare_Body_Layout).getVisibility());
            assertEquals(View.INVISIBLE, f.findViewById(R.id.Comp_Sub_Finance_Income_Body_Layout).getVisibility());
        } finally {
            RelayServer.register("CI04", ci04);
        }
    }

    @Test
    public void simpleBookColoursAsksBlueAndPricesAgainstTheBase() {
        // Four rows: 10100 above the base, 10000 at it, 9900 below it, and a zero level.
        List<CAskingPriceInfo> rows = new ArrayList<>();
        rows.add(new CAskingPriceInfo("10100", "5"));
        rows.add(new CAskingPriceInfo("10000", "5"));
        rows.add(new CAskingPriceInfo("9900", "5"));
        rows.add(new CAskingPriceInfo("0", "0"));
        // The host is only there to give the adapter a themed activity context.
        Activity host = openMenu(CMenuFactory.getMenu_CURRENT_SISE_PRICE(), CODE);
        // The last argument, 10000, is the base price each row is compared with.
        CSimpleAskingPriceListAdapter adapter = new CSimpleAskingPriceListAdapter(host, rows, 0, 10000);
        View ask = adapter.getView(0, null, null);
        View bid = adapter.getView(2, null, null);
        // Rows 0 and 2 get the adapter's two background constants, and the asserts fix which row
        // gets which.
        assertEquals(CSimpleAskingPriceListAdapter.COLOR_BUY_PRICE, ((ColorDrawable) ask.getBackground()).getColor());
        assertEquals(CSimpleAskingPriceListAdapter.COLOR_SELL_PRICE, ((ColorDrawable) bid.getBackground()).getColor());
        TextView up = ask.findViewById(R.id.row_txt1);
        TextView same = adapter.getView(1, null, null).findViewById(R.id.row_txt1);
        TextView down = bid.findViewById(R.id.row_txt1);
        // Price colours come from ViewUtil.getFontColor: code 2 for 10100, above the base, code 3
        // for 10000, equal to it, and code 5 for 9900, below it.
        assertEquals(common.util.ViewUtil.getFontColor(host, 2), up.getCurrentTextColor());
        assertEquals(common.util.ViewUtil.getFontColor(host, 3), same.getCurrentTextColor());
        assertEquals(common.util.ViewUtil.getFontColor(host, 5), down.getCurrentTextColor());
        // a zero level is left blank
        assertEquals("", ((TextView) adapter.getView(3, null, null).findViewById(R.id.row_txt1)).getText().toString());
    }

    // on a 360x720dp phone, opened from the main menu: the data lies within the screen
    static AppDriver phone(int two, int three) {
        // Opens the app through MainMenu with 2000000 first and the given pair after it; the
        // screen size comes from each test's Config.
        return MainMenu.open(2000000, two, three);
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void askingLevelsOnAPhoneScreen() {
        // The regular book must show ten levels a side.
        levelsInRows(phone(2010000, 2010010), 10);
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void afterHoursLevelsOnAPhoneScreen() {
        // The after-hours page must show three levels a side.
        levelsInRows(phone(2010000, 2010060), 3);
    }

    /** The book on screen (at least levels a side: an after-hours push brings 5): asks and bids each with a level on screen, each level's volume beside its price in one row, asks above bids. */
    static void levelsInRows(AppDriver app, int levels) {
        // In order: sell volumes, sell prices, buy prices, buy volumes, so pairs (0,1) and (2,3)
        // are the two columns of each side.
        View[] l = {app.master.findViewById(R.id.sell_volumn_list_view), app.master.findViewById(R.id.sell_price_list_view),
                app.master.findViewById(R.id.buy_price_list_view), app.master.findViewById(R.id.buy_volumn_list_view)};
        // Waits until both price lists hold enough levels and each shows a row on screen.
        assertTrue("levels on screen", app.pump(() -> prices((ViewGroup) l[1]).size() >= levels && prices((ViewGroup) l[2]).size() >= levels
                && MainMenu.rowOnScreen((ViewGroup) l[1]) && MainMenu.rowOnScreen((ViewGroup) l[2]), 60000));
        // side takes 0, then 2: first the sell volumes to the left of the sell prices, then the
        // buy prices to the left of the buy volumes.
        for (int side = 0; side < 4; side += 2) {
            List<View> first = rows(l[side]), second = rows(l[side + 1]);
            for (int i = 0; i < levels; i++) {
                int[] a = new int[2], b = new int[2];
                first.get(i).getLocationOnScreen(a);
                second.get(i).getLocationOnScreen(b);
                // Two cells with the same top on screen share a row.
                assertEquals("level " + i + " in one row", a[1], b[1]);
                // The left cell must end at or before the right cell's left edge; for example, a
                // cell at x 0 that is 120 wide lets its neighbour start at 120 or later.
                assertTrue("volume beside price", a[0] + first.get(i).getWidth() <= b[0]);
            }
        }
        int[] lowestAsk = new int[2], highestBid = new int[2];
        // The lowest ask shown is row levels-1 of the sell prices and the highest bid is row 0 of
        // the buy prices; a smaller y is higher on screen.
        rows(l[1]).get(levels - 1).getLocationOnScreen(lowestAsk);
        rows(l[2]).get(0).getLocationOnScreen(highestBid);
        assertTrue("asks above bids", lowestAsk[1] < highestBid[1]);
    }

    static List<View> rows(View list) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            // Children without a row_txt1 are skipped, so the indexes count only cells that have
            // one.
            View cell = ((ViewGroup) list).getChildAt(i).findViewById(R.id.row_txt1);
            if (cell != null) out.add(cell);
        }
        return out;
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void tickTradesOnAPhoneScreen() {
        AppDriver app = phone(2010000, 2010030);
        // The rows are checked on the list inside the pull-to-refresh wrapper.
        assertTrue("체결 rows on screen", app.pump(() -> app.master.findViewById(R.id.list_view) != null
                && MainMenu.rowOnScreen(((CPullToRefreshListView) app.master.findViewById(R.id.list_view)).getRefreshableView()), 60000));
        // the first row's 대비 (bound twice: the list's measure, then its layout) is whole, on one line
        assertEquals(1, MainMenu.find(app.master.findViewById(R.id.list_view), common.UI.Component.CArrowTextView.class).getTextView().getLineCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void dailyTradesOnAPhoneScreen() {
        AppDriver app = phone(2010000, 2010040);
        assertTrue("일별 rows on screen", app.pump(() -> app.master.findViewById(R.id.list_view) != null
                && MainMenu.rowOnScreen(((CPullToRefreshListView) app.master.findViewById(R.id.list_view)).getRefreshableView()), 60000));
        // the first row's 대비 (bound twice: the list's measure, then its layout) is whole, on one line
        assertEquals(1, MainMenu.find(app.master.findViewById(R.id.list_view), common.UI.Component.CArrowTextView.class).getTextView().getLineCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void financeTableOnAPhoneScreen() {
        AppDriver app = phone(2030000, 2030020);
        assertTrue("재무정보 values on screen", app.pump(() -> {
            // The cell must be on screen and not empty.
            View v = app.master.findViewById(R.id.Comp_Sub_Finance_Income_Body_sales2);
            return MainMenu.onScreen(v) && ((TextView) v).length() > 0;
        }, 60000));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void indicatorTableOnAPhoneScreen() {
        AppDriver app = phone(2030000, 2030030);
        assertTrue("투자지표 values on screen", app.pump(() -> {
            View v = app.master.findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_date2);
            return MainMenu.onScreen(v) && ((TextView) v).length() > 0;
        }, 60000));
    }

    @Test
    public void companyChartAxisRoundsTheStepToOneDigit() {
        // range 236.5 -> step 47.3 rounds up to 50; the top is the next multiple above the max
        float[] axis = CCompBarChartView.calcAxis(250f, 13.5f);
        // The asserts read axis[0] as the top of the axis and axis[1] as its step.
        assertEquals(300f, axis[0], 0.001f);
        assertEquals(50f, axis[1], 0.001f);
        // small ranges keep decimals: range 2 -> step 0.4
        axis = CCompBarChartView.calcAxis(3f, 1f);
        assertEquals(0.4f, axis[1], 0.0001f);
        assertEquals(3.2f, axis[0], 0.0001f);
        // a negative maximum rounds toward zero; equal bounds use a step of 1
        assertEquals(-30f, CCompBarChartView.calcAxis(-35f, -85f)[0], 0.001f);
        assertEquals(1f, CCompBarChartView.calcAxis(50f, 50f)[1], 0.001f);
    }

    /** From CMaster: 현재가 on the favourite bar opens 시세 > 호가, the page the classifier picks, with the relay's book. */
    @Test
    public void favouriteBarOpensTheAskingPrice() {
        // Opens on 1000000 and waits for the watch list to load before moving on.
        AppDriver app = MainMenu.open(1000000, -1, -1);
        app.settle(20000); // the watch-list has loaded
        // The favourite bar is tapped at 2000000.
        assertTrue(MainMenu.tap(app.master.findViewById(R.id.favorite_menu_layout), 2000000));
        View[] page = {null};
        // Passes when the classifier page is in the content view with a full book of ten asks.
        assertTrue(app.pump(() -> (page[0] = MainMenu.find(app.master.getContentView(), CInterestAskingPriceClassify.class)) != null
                && prices(page[0].findViewById(R.id.sell_price_list_view)).size() == 10, 20000));
    }

    /** From CMaster: the stock bar's 진단 button on the asking price opens the consultation board of the stock in its own window, its page in the rest of the screen. */
    @Test
    public void stockBarDiagnosisOpensTheConsultationBoard() throws Exception {
        AppDriver app = MainMenu.open(2000000, 2010000, 2010010);
        app.settle(20000); // the book has loaded
        // diag_btn is the stock bar's 진단 button.
        assertTrue(AppDriver.touch(MainMenu.find(app.master.getContentView(), CInterestTopSummaryEventView.class).findViewById(R.id.diag_btn)));
        // CConsultJobsTest.window waits for the board's window and for its page URL for the stock.
        View board = MainMenu.find(CConsultJobsTest.window(app, CODE).getWindow().getDecorView(), CHnConsultMainLayout.class);
        String url = shadowOf(find(board.findViewById(R.id.hn_consel_webview), android.webkit.WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.contains("stock_code=" + CODE));
        assertTrue(MainMenu.onScreen(board.findViewById(R.id.hn_consel_webview)));
        // the page the web stand-in serves there names the stock
        try (java.io.InputStream page = new java.net.URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("예시전자 (" + CODE + ")"));
        }
    }

    /** Once the book has loaded, touches the last ask price on screen and, in the price menu that opens, the item with this word. */
    static void priceMenu(AppDriver app, ViewGroup sell, String item) {
        // Waits for ten asks with at least one row on screen.
        assertTrue(app.pump(() -> prices(sell).size() == 10 && MainMenu.rowOnScreen(sell), 60000));
        View ask = null;
        // Keeps the last cell that is on screen, which is the lowest ask visible.
        for (View cell : rows(sell)) if (MainMenu.onScreen(cell)) ask = cell;
        assertTrue(AppDriver.touch(ask));
        // The item is touched in the first dialog shown, the price menu.
        assertTrue("price menu", app.pump(() -> !AppDriver.shownDialogs().isEmpty()
                && AppDriver.touchText(AppDriver.shownDialogs().get(0).getWindow().getDecorView(), item), 10000));
    }

    /** From CMaster: a tap on an ask price of 호가 opens the price menu; its 종목진단 opens the consultation board of the stock in its own window, whose 닫기 leaves CMaster running on 현재가. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void priceMenuDiagnosisOpensTheConsultationBoard() {
        AppDriver app = phone(2010000, 2010010);
        ViewGroup sell = app.master.findViewById(R.id.sell_price_list_view);
        priceMenu(app, sell, "종목진단");
        View board = MainMenu.find(CConsultJobsTest.window(app, CODE).getWindow().getDecorView(), CHnConsultMainLayout.class);
        String url = shadowOf(find(board.findViewById(R.id.hn_consel_webview), android.webkit.WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.contains("stock_code=" + CODE));
        assertTrue(AppDriver.touch(board.findViewById(R.id.hn_consel_close_button)));
        // The board's context is its window activity, which is the one handed back.
        app.handBack((Activity) board.getContext());
        // CMaster must still be running and showing the asking-price classifier.
        assertTrue("현재가", app.pump(() -> !app.master.isFinishing()
                && MainMenu.onScreen(MainMenu.find(app.master.getContentView(), CInterestAskingPriceClassify.class)), 10000));
    }

    /** From CMaster: 상세 opens the book in a screen of its own (request 1032); its price menu's 종목뉴스 closes it, and CMaster opens 뉴스 > 종목뉴스 of the stock. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void detailPriceMenuOpensTheStockNews() {
        AppDriver app = phone(2010000, 2010010);
        // Waits for 상세 to be on screen, then lets loading settle before touching it.
        assertTrue(app.pump(() -> MainMenu.onScreen(app.master.findViewById(R.id.detail_btn)), 30000));
        app.settle(10000);
        assertTrue(AppDriver.touch(app.master.findViewById(R.id.detail_btn)));
        // The book opens in its own CInterestCurrentActivity, the activity that CMaster asked for.
        CInterestCurrentActivity detail = app.openAskedFor(CInterestCurrentActivity.class);
        ViewGroup sell = detail.findViewById(R.id.sell_price_list_view);
        priceMenu(app, sell, "종목뉴스");
        // The detail activity has closed after 종목뉴스 and is handed back so CMaster can act on it.
        app.handBack(detail);
        // Passes when CMaster's screen shows the relay's news headline.
        assertTrue("종목뉴스", app.pump(() -> AppDriver.screenTexts(app.master).contains("예시전자, 4분기 영업이익 시장 예상 웃돌아"), 30000));
    }

}
