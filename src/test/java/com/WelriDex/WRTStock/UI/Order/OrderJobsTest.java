/*
 * Runs order and account screens end to end with test01 logged in and the current event set to one
 * stock code. Each outcome is checked in the server's TradeData as well as on screen. loggedIn
 * presses login without waiting, so tests that log in first await COrderBidView. Screens are then
 * opened by three-level menu ids through selectMenu, and orders can also be placed straight into
 * TradeData to prepare open or filled ones. Prices are set relative to the relay's current price:
 * a buy at double fills at once at the market price, a buy at half stays open, and a sell at half
 * fills at once. List rows are counted and tapped through rows and tap, which skip header and
 * footer views.
 */
package com.WelriDex.WRTStock.UI.Order;

import static com.WelriDex.WRTStock.UI.Login.TradeHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.UI.Login.CLoginView;
import com.WelriDex.WRTStock.UI.Login.TradeHarness;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.UI.Component.CCustomDialog;
import common.UI.Component.COrderEditText;
import common.UI.Component.CSecurityEditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import relay.RelayData;
import trade.TradeData;

/** Orders and account screens, logged in, against the replacement trading server. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Stock code used as the current event and for every relay price lookup.
     */
    static final String CODE = "005930";

    @BeforeClass
    public static void start() throws Exception {
        servers();
    }

    @Before
    public void fresh() {
        reset();
        // Sets the current event to CODE, so order screens open on that stock.
        DeviceInfoManager.getInstance().setEventInfo(new CEventInfo(CODE, ""));
    }

    /**
     * Same steps as LoginJobsTest.login for test01; it returns before the login completes.
     */
    static TradeHarness.Master loggedIn() {
        TradeHarness.Master m = master();
        selectMenu(m, 3000000, 0, 0);
        CLoginView login = await(m, CLoginView.class);
        keypad(m, (CSecurityEditText) login.findViewById(R.id.id_edit), "test01");
        keypad(m, (CSecurityEditText) login.findViewById(R.id.pw_edit), "pass1234");
        keypad(m, (CSecurityEditText) login.findViewById(R.id.cert_pw_edit), "cert1234");
        ((Button) login.findViewById(R.id.login_btn)).performClick();
        return m;
    }

    static TradeData.Account account() {
        // The server-side record of test01's account that the order screens trade on.
        return TradeData.get().user("test01").account("12345678901");
    }

    static void confirm(String title) {
        // The instanceof check makes the cast below hold and passes over other dialog kinds
        // showing the same text.
        until(title, () -> ShadowDialog.getLatestDialog() instanceof CCustomDialog && dialogText().contains(title));
        ((CCustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
    }

    @Test
    public void buyFillsAndNotifies() {
        TradeHarness.Master m = loggedIn();
        COrderBidView bid = await(m, COrderBidView.class);
        keypad(m, (CSecurityEditText) bid.findViewById(R.id.ui_shared_top_account_pwd), "1234");
        // For example, a relay price of 70,000 gives an order at 140,000, which fills at 70,000.
        long price = RelayData.get().stock(CODE).price * 2; // above the market: fills at the market price
        ((COrderEditText) bid.findViewById(R.id.ui_order_bid_et_order_price)).setText(String.valueOf(price));
        ((COrderEditText) bid.findViewById(R.id.ui_order_bid_et_order_amount)).setText("3");
        // Cash is read before the order, so the drop can be checked against the fill price.
        long cash = account().cash;
        until("idle", () -> !m.isShowProgress());
        bid.findViewById(R.id.ui_order_bid_btn_ok).performClick();
        confirm("주문확인");
        // toastShown searches every toast, so the notice counts even if a later toast replaced it.
        until("fill notice", () -> toastShown("주문내역이 체결되었습니다."));
        // test01 starts with 10 shares of CODE, so buying 3 makes 13.
        assertEquals(13, account().holdings.get(CODE).quantity);
        // Cash falls by exactly 3 times the fill price, for example 3 × 70,000 = 210,000.
        assertEquals(cash - 3 * account().orders.get(0).fillPrice, account().cash);
    }

    static android.widget.ListView list(android.view.View screen) {
        // Finds the first pull-to-refresh list under the screen; the rows live in its inner
        // ListView.
        return find(screen, common.UI.Component.CPullToRefreshListView.class).getRefreshableView();
    }

    static int rows(android.widget.ListView lv) {
        // Returns adapter items minus headers and footers, or 0 before an adapter is set. For
        // example, 4 items with 1 header and 1 footer give 2 rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static void tap(android.widget.ListView lv, int row) {
        // Data row 0 behind one header is adapter position 1.
        int pos = lv.getHeaderViewsCount() + row;
        // The click goes through performItemClick with a view built by the adapter, so the list's
        // item listener runs as it would for a tap.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void compactBookAndOrderFormOnAPhoneScreen() {
        TradeHarness.Master m = loggedIn();
        COrderBidView bid = await(m, COrderBidView.class);
        android.view.View book = find(bid, common.UI.Interest.Current.COrderAskingPriceView.class);
        // All four must be on the phone-size screen at once: a 호가 row, the price field, the amount
        // field and the order button.
        until("호가 levels and the order form on screen", () -> common.UI.Component.MainMenu.rowOnScreen((android.view.ViewGroup) book.findViewById(R.id.asking_price_listview))
                && common.UI.Component.MainMenu.onScreen(bid.findViewById(R.id.ui_order_bid_et_order_price))
                && common.UI.Component.MainMenu.onScreen(bid.findViewById(R.id.ui_order_bid_et_order_amount))
                && common.UI.Component.MainMenu.onScreen(bid.findViewById(R.id.ui_order_bid_btn_ok)));
    }

    @Test
    public void sellFromHoldingAndOverHoldingsRefused() {
        TradeHarness.Master m = loggedIn();
        await(m, COrderBidView.class);
        selectMenu(m, 3000000, 3020000, 3020010);
        CAccountHoldingView holding = await(m, CAccountHoldingView.class);
        until("holdings", () -> rows(list(holding)) == 1);
        // Tapping the holding opens the sell screen for it.
        tap(list(holding), 0);
        COrderAskView ask = await(m, COrderAskView.class);
        keypad(m, (CSecurityEditText) ask.findViewById(R.id.ui_shared_top_account_pwd), "1234");
        COrderEditText amount = (COrderEditText) ask.findViewById(R.id.ui_order_ask_et_order_amount);
        COrderEditText price = (COrderEditText) ask.findViewById(R.id.ui_order_ask_et_order_price);
        // Waits for the price the screen fills in from the holding, so it does not overwrite the
        // amount and price set later.
        until("holding price", () -> price.getText().length() > 0);
        // 11 is one more than the 10 shares held, so the server refuses the order.
        amount.setText("11");
        until("idle", () -> !m.isShowProgress());
        ask.findViewById(R.id.ui_order_ask_btn_ok).performClick();
        confirm("주문확인");
        until("refusal", () -> dialogText().contains("매도가능수량이 부족합니다."));
        // The refusal leaves the server's holdings untouched.
        assertEquals(10, account().holdings.get(CODE).quantity);
        ShadowDialog.getLatestDialog().dismiss();
        amount.setText("4");
        // At half the market price a sell fills at once, for example 35,000 against 70,000.
        price.setText(String.valueOf(RelayData.get().stock(CODE).price / 2)); // below the market: fills at once
        ask.findViewById(R.id.ui_order_ask_btn_ok).performClick();
        confirm("주문확인");
        // 10 − 4 = 6 shares remain.
        until("sold", () -> account().holdings.get(CODE).quantity == 6);
    }

    @Test
    public void emptyPriceIsRefusedBeforeSending() {
        TradeHarness.Master m = loggedIn();
        COrderBidView bid = await(m, COrderBidView.class);
        keypad(m, (CSecurityEditText) bid.findViewById(R.id.ui_shared_top_account_pwd), "1234");
        COrderEditText price = (COrderEditText) bid.findViewById(R.id.ui_order_bid_et_order_price);
        // Waits for the quoted price first; clearing the field before the quote arrives would let
        // the quote refill it.
        until("quote", () -> price.getText().length() > 0);
        price.setText("");
        ((COrderEditText) bid.findViewById(R.id.ui_order_bid_et_order_amount)).setText("1");
        until("idle", () -> !m.isShowProgress());
        bid.findViewById(R.id.ui_order_bid_btn_ok).performClick();
        until("alert", () -> dialogText().contains("주문단가를 입력하세요."));
        // The alert comes from the client side: the server has received no order.
        assertEquals(0, account().orders.size());
    }

    @Test
    public void unfilledOrderCancelledFromList() throws Exception {
        TradeHarness.Master m = loggedIn();
        await(m, COrderBidView.class);
        long low = RelayData.get().stock(CODE).price / 2;
        // Placed straight into the server data, bypassing the order screen, at half the price so
        // the order stays open.
        TradeData.get().place(account(), CODE, 1, "01", 2, low); // stays open: below the market
        selectMenu(m, 3000000, 3020000, 3020050);
        CAccountInConclutionView open = await(m, CAccountInConclutionView.class);
        until("unfilled", () -> rows(list(open)) == 1);
        tap(list(open), 0);
        COrderModifyCancelView mc = await(m, COrderModifyCancelView.class);
        keypad(m, (CSecurityEditText) mc.findViewById(R.id.ui_shared_top_account_pwd), "1234");
        until("idle", () -> !m.isShowProgress());
        // Selects the whole open amount before cancelling.
        mc.findViewById(R.id.ui_order_mc_btn_amount_all).performClick();
        mc.findViewById(R.id.ui_order_mc_btn_cancel).performClick();
        confirm("확인");
        // open() reports the unfilled remainder, which is 0 after the cancel, and the status reads
        // 취소.
        until("cancelled", () -> account().orders.get(0).open() == 0);
        assertEquals("취소", account().orders.get(0).status);
    }

    @Test
    public void accountScreensShowServerBookkeeping() throws Exception {
        TradeHarness.Master m = loggedIn();
        await(m, COrderBidView.class);
        long price = RelayData.get().stock(CODE).price;
        // One order at double the price fills and one at half stays open, giving 1 fill and 2
        // orders in all for the screens below.
        TradeData.get().place(account(), CODE, 1, "01", 1, price * 2); // filled
        TradeData.get().place(account(), CODE, 1, "01", 1, price / 2); // open
        selectMenu(m, 3000000, 3020000, 3020030);
        CAccountDepositView deposit = await(m, CAccountDepositView.class);
        // Formatted with grouping as the screen shows it, for example 1234567 as 1,234,567. It is
        // read after both orders were placed.
        String cash = String.format("%,d", account().cash);
        android.widget.ListView dl = list(deposit);
        // The deposit list must have 19 rows, and the second row's value must equal the server's
        // cash.
        until("deposit", () -> rows(dl) == 19
                && cash.equals(((CAccountDepositInfo) dl.getAdapter().getItem(dl.getHeaderViewsCount() + 1)).value));
        selectMenu(m, 3000000, 3020000, 3020040);
        CAccountConclutionView fills = await(m, CAccountConclutionView.class);
        // Only the filled order appears among the fills.
        until("fills", () -> rows(list(fills)) == 1);
        selectMenu(m, 3000000, 3020000, 3020060);
        CAccountRejectView all = await(m, CAccountRejectView.class);
        // Both orders, filled and open, appear on this screen.
        until("all orders", () -> rows(list(all)) == 2);
    }

    @Test
    public void smartphoneUseListsAccountsWithTheirState() {
        TradeHarness.Master m = loggedIn();
        await(m, COrderBidView.class);
        selectMenu(m, 3000000, 3020000, 3020070);
        CAccntContractView contract = await(m, CAccntContractView.class);
        android.widget.ListView lv = (android.widget.ListView) contract.findViewById(R.id.contract_account_list);
        // test01 starts with a single account.
        until("accounts", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
    }

    @Test
    public void smartphoneUseListsEveryAccountOfTheUser() throws Exception {
        // The Account constructor is not accessible, so it is reached by reflection to add a
        // second account before login.
        java.lang.reflect.Constructor<TradeData.Account> second = TradeData.Account.class.getDeclaredConstructor(String.class, String.class, String.class, long.class);
        second.setAccessible(true);
        TradeData.get().user("test01").accounts.add(second.newInstance("55566677788", "홍길동", "02", 1_000_000L));
        TradeHarness.Master m = loggedIn();
        await(m, COrderBidView.class);
        selectMenu(m, 3000000, 3020000, 3020070);
        CAccntContractView contract = await(m, CAccntContractView.class);
        android.widget.ListView lv = (android.widget.ListView) contract.findViewById(R.id.contract_account_list);
        until("accounts", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
    }

    @Test
    public void transferGroupOpensItsScreens() {
        TradeHarness.Master m = loggedIn();
        await(m, COrderBidView.class);
        selectMenu(m, 3000000, 3030000, 3030010);
        await(m, com.WelriDex.WRTStock.UI.Transf.CTransfView.class);
        selectMenu(m, 3000000, 3030000, 3030020);
        await(m, com.WelriDex.WRTStock.UI.Transf.CTransfResultView.class);
    }

    @Test
    public void orderTypePickerSwitchesToMarketOrder() {
        TradeHarness.Master m = loggedIn();
        COrderBidView bid = await(m, COrderBidView.class);
        until("screen idle", () -> !m.isShowProgress());
        Button type = (Button) bid.findViewById(R.id.ui_order_bid_selboxbtn_ordertype);
        // Opens the order-type picker dialog, which the test recognizes by its 시장가 text.
        type.performClick();
        until("picker", () -> dialogText().contains("시장가"));
        android.widget.ListView lv = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
        // Row 1 of the picker is the one that sets 시장가; with it the price field becomes disabled.
        tap(lv, 1);
        until("market", () -> "시장가".equals(type.getText().toString()));
        assertTrue(!bid.findViewById(R.id.ui_order_bid_et_order_price).isEnabled());
    }

    /** The stock-search dialog's 최근검색 and 빠른검색 are one choice; 최근검색 hides the field. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void searchDialogShowsOneModeAtATime() {
        TradeHarness.Master m = loggedIn();
        COrderBidView bid = await(m, COrderBidView.class);
        until("screen idle", () -> !m.isShowProgress());
        // AppDriver.touch returns whether the touch was delivered; touching the event name opens
        // the search dialog.
        assertTrue(app.AppDriver.touch(bid.findViewById(R.id.ui_order_top_selboxbtn_event_name)));
        until("search dialog", () -> dialogText().contains("빠른검색"));
        android.view.View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.widget.RadioButton recent = d.findViewById(R.id.recent_search_btn), fast = d.findViewById(R.id.fast_search_btn);
        assertTrue(app.AppDriver.touch(fast));
        // With 빠른검색 chosen the input field shows; choosing 최근검색 unchecks 빠른검색 and hides the field.
        assertTrue(d.findViewById(R.id.search_input_edit).isShown());
        assertTrue(app.AppDriver.touch(recent));
        assertTrue(recent.isChecked() && !fast.isChecked());
        assertTrue(!d.findViewById(R.id.search_input_edit).isShown());
    }

    @Test
    public void mainStockFirmPreferenceIsKept() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        common.UI.Order.CMainStockFirmManager mgr = common.UI.Order.CMainStockFirmManager.getInstance();
        // Saving and then reading back through the same manager and context must return the
        // package name.
        mgr.saveMainStockFirm(c, "1", "com.example.securities");
        assertEquals("com.example.securities", mgr.getMainStockFirmInfo(c).mainStockFirmPkg);
    }

    @Test
    public void holdingsMoreAsksForTheNextPage() throws Exception {
        TradeHarness.Master m = loggedIn();
        await(m, COrderBidView.class);
        java.util.List<String> codes = new java.util.ArrayList<>(RelayData.get().stocks.keySet());
        long cash = account().cash;
        // Adds one holding each of the second and third relay stocks, giving 3 holdings together
        // with CODE.
        for (int i = 1; i < 3; i++) TradeData.get().place(account(), codes.get(i), 1, "05", 1, 0);
        assertEquals(3, account().holdings.size());
        // Shrinks the server's page size so that 3 holdings take two pages. It is restored to 20
        // in the finally block because the static field is seen by every later test.
        trade.TradeServer.holdingsPage = 2;
        try {
            selectMenu(m, 3000000, 3020000, 3020010);
            CAccountHoldingView holding = await(m, CAccountHoldingView.class);
            android.widget.ListView lv = list(holding);
            until("first page", () -> rows(lv) == 2);
            // Footer positions run from count minus footers up to count. Each footer view with a
            // click listener is clicked, which asks the server for the next page.
            for (int i = lv.getAdapter().getCount() - lv.getFooterViewsCount(); i < lv.getAdapter().getCount(); i++) {
                android.view.View v = lv.getAdapter().getView(i, null, lv);
                if (v.hasOnClickListeners()) v.performClick(); // the "more" footer
            }
            // The second page adds the third holding.
            until("next page", () -> rows(lv) == 3);
        } finally {
            trade.TradeServer.holdingsPage = 20;
        }
    }

    @Test
    public void openOrderModifiedThroughPickerFills() throws Exception {
        TradeHarness.Master m = loggedIn();
        await(m, COrderBidView.class);
        long price = RelayData.get().stock(CODE).price;
        TradeData.Order open = TradeData.get().place(account(), CODE, 1, "01", 2, price / 2);
        // The modify/cancel screen is opened straight from the menu, with no order picked yet.
        selectMenu(m, 3000000, 3010000, 3010030);
        COrderModifyCancelView mc = await(m, COrderModifyCancelView.class);
        keypad(m, (CSecurityEditText) mc.findViewById(R.id.ui_shared_top_account_pwd), "1234");
        until("idle", () -> !m.isShowProgress());
        // The util button starts the open-order picker for a result. The picker is built from the
        // captured intent, a row is tapped, and its result is fed back to the main activity.
        mc.findViewById(R.id.ui_order_top_btn_util).performClick();
        org.robolectric.shadows.ShadowActivity sm = org.robolectric.Shadows.shadowOf(m);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = sm.getNextStartedActivityForResult();
        COrderInConclutionListActivity picker = org.robolectric.Robolectric.buildActivity(COrderInConclutionListActivity.class, started.intent).setup().get();
        android.widget.ListView lv = list(picker.getWindow().getDecorView());
        until("open orders", () -> rows(lv) == 1);
        tap(lv, 0);
        sm.receiveResult(started.intent, org.robolectric.Shadows.shadowOf(picker).getResultCode(), org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        COrderEditText p = (COrderEditText) mc.findViewById(R.id.ui_order_mc_et_order_price);
        // Grouping commas are stripped, so a field showing 35,000 matches a price of 35000.
        until("picked", () -> String.valueOf(price / 2).equals(p.getText().toString().replace(",", "")));
        // Raising the price to double the market price makes the modified order fill.
        p.setText(String.valueOf(price * 2));
        mc.findViewById(R.id.ui_order_mc_btn_amount_all).performClick();
        mc.findViewById(R.id.ui_order_mc_btn_modify).performClick();
        confirm("확인");
        // The 10 shares held plus the modified order's shares make 12, and the order has nothing
        // left open.
        until("modified and filled", () -> account().holdings.get(CODE).quantity == 12);
        assertEquals(0, open.open());
    }

    @Test
    public void screensInTheHistoryOpenAgain() throws Exception {
        TradeHarness.Master m = loggedIn();
        await(m, COrderBidView.class);
        TradeData.get().place(account(), CODE, 1, "01", 2, RelayData.get().stock(CODE).price / 2); // stays open
        selectMenu(m, 3000000, 3020000, 3020010);
        // shown looks the view up again on every check, so a screen reopened from history is found
        // whether it is the same view or a new one.
        until("holdings", () -> shown(m, CAccountHoldingView.class) != null && rows(list(shown(m, CAccountHoldingView.class))) == 1);
        tap(list(shown(m, CAccountHoldingView.class)), 0);
        until("sell", () -> shown(m, COrderAskView.class) != null);
        // Reselecting the holdings screen after moving on to the sell screen must show it again
        // with its row.
        selectMenu(m, 3000000, 3020000, 3020010);
        until("holdings again", () -> shown(m, CAccountHoldingView.class) != null && rows(list(shown(m, CAccountHoldingView.class))) == 1);

        selectMenu(m, 3000000, 3020000, 3020050);
        until("unfilled", () -> shown(m, CAccountInConclutionView.class) != null && rows(list(shown(m, CAccountInConclutionView.class))) == 1);
        tap(list(shown(m, CAccountInConclutionView.class)), 0);
        until("modify", () -> shown(m, COrderModifyCancelView.class) != null);
        // The modify screen, first reached by a tap, is selected again from the menu.
        selectMenu(m, 3000000, 3010000, 3010030);
        until("modify again", () -> shown(m, COrderModifyCancelView.class) != null);
    }

    /** The view of this type on screen, or null. */
    static <T extends android.view.View> T shown(android.app.Activity a, Class<T> type) {
        return common.UI.Component.MainMenu.find(a.getWindow().getDecorView(), type);
    }
}
