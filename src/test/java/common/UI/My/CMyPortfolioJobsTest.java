/*
 * Tests the portfolio screen against the relay server, starting each test from reset data as the
 * seeded member. The portfolio view is opened in CMyJobsTest's Host, and its rows are read through
 * the holding adapter. Activities it starts for result are built by hand, and their results reach
 * the view through onLayoutActivityResult, as a host activity would forward them. Expected values
 * come from SearchMyCodes' view of the member's holdings on the server, so screen values are
 * checked against server state.
 */
package common.UI.My;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.UI.Component.Await;
import common.UI.Component.CCustomDialog;
import common.UI.Menu.CMenuFactory;
import common.UI.My.Portfolio.CMyPortfolioActivity;
import common.UI.My.Portfolio.CMyPortfolioHoldingAdapter;
import common.UI.My.Portfolio.CMyPortfolioHoldingInfo;
import common.UI.My.Portfolio.CMyPortfolioView;
import common.UI.R;
import common.util.ViewUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import relay.RelayData;
import relay.RelayServer;
import relay.SearchMyCodes;

/**
 * Portfolio jobs against the replacement order-relay server: holdings with profit and loss
 * (MY21) that real-time pushes update, adding a holding picked from an interest group (S302, the
 * interest price list, MY25, MY22), and editing/deleting (MY24, MY23) with the list refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class CMyPortfolioJobsTest {

    @BeforeClass
    public static void startRelay() {
        RelayServer.start();
    }

    /**
     * This is the seeded member's server record, set before each test and used to look up its
     * holdings.
     */
    private RelayData.User member;

    @Before
    public void member() {
        // Data is reset first, so member() finds the member in fresh data.
        RelayData.reset();
        member = CMyJobsTest.member();
    }

    static CMyPortfolioHoldingAdapter rows(View root) {
        // The pull-to-refresh wrapper holds the real ListView. A list with header or footer views
        // returns a HeaderViewListAdapter, which is unwrapped to reach the holding adapter.
        ListView list = ((common.UI.Component.CPullToRefreshListView) root.findViewById(R.id.holding_list_view)).getRefreshableView();
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return (CMyPortfolioHoldingAdapter) a;
    }

    static CMyPortfolioView portfolio(Activity host) {
        // openMenu set the portfolio view as the activity's content, so it is the content frame's
        // first child.
        return (CMyPortfolioView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void holdingsShowProfitAndLossThatPushesUpdate() {
        Activity a = CMyJobsTest.openMenu(CMenuFactory.getMenu_MY_PORTFOLIO());
        View root = a.getWindow().getDecorView();
        Await.until("MY21", () -> rows(root).getCount() == 2);
        long total = 0;
        for (int i = 0; i < 2; i++) {
            CMyPortfolioHoldingInfo h = rows(root).getItem(i);
            // The holdings map gives [price, volume] per code. Profit is (current - bid) × volume,
            // so bid 69000, volume 10 and current 80000 give 110000.
            long[] held = SearchMyCodes.holdings(member).get(h.code);
            assertEquals(held[0], h.bidPrice);
            assertEquals(held[1], h.bidVolume);
            assertEquals((h.currPrice - h.bidPrice) * h.bidVolume, h.estimateProfitLoss);
            total += h.estimateProfitLoss;
        }
        // The total label is the summed profit formatted as a whole number, followed by the
        // currency suffix.
        assertEquals(ViewUtil.formatWholeNumber(total + "") + "원", text(root, R.id.total_profit_loss_text));

        // a real-time trade of 005930 at 80,000 (the service hands pushes to the shown view)
        CTR_4097 trade = new CTR_4097();
        trade.code = "005930";
        trade.currPrice = "80000";
        trade.changeType = 2;
        trade.change = "8800";
        trade.changeRatio = "12.36";
        // The trade is wrapped in a packet with action id "4097" and handed straight to the view,
        // in place of the service.
        CPacketData push = new CPacketData();
        push.setActionID("4097");
        push.setPacketBody(trade);
        portfolio(a).pushPacketData(push);
        // Running two seconds of the main looper executes delayed posts, so the view can apply the
        // push.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The other holding's amount is recomputed from its row, so the expected total does not
        // depend on its price.
        long other = 0;
        for (int i = 0; i < 2; i++) {
            CMyPortfolioHoldingInfo h = rows(root).getItem(i);
            if (!"005930".equals(h.code)) other = (h.currPrice - h.bidPrice) * h.bidVolume;
        }
        // This assumes the 005930 holding was bought at 69000 with volume 10: (80000 - 69000) × 10
        // = 110000, plus the other holding's amount.
        final String expected = ViewUtil.formatWholeNumber(((80000 - 69000) * 10 + other) + "") + "원";
        Await.until("pushed total", () -> expected.equals(text(root, R.id.total_profit_loss_text)));
    }

    @Test
    public void holdingPickedFromAnInterestGroupIsAdded() {
        Activity a = CMyJobsTest.openMenu(CMenuFactory.getMenu_MY_PORTFOLIO());
        View root = a.getWindow().getDecorView();
        Await.until("MY21", () -> rows(root).getCount() == 2);
        root.findViewById(R.id.add_holding_btn).performClick();
        CCustomDialog choose = (CCustomDialog) ShadowDialog.getLatestDialog();
        ListView options = CMyJobsTestViews.list(choose.getWindow().getDecorView());
        // The first option is clicked with a freshly built row view, and the click starts the
        // picker activity for result.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CMyPortfolioActivity.class.getName(), pick.getComponent().getClassName());

        Activity interest = Robolectric.buildActivity(CMyPortfolioActivity.class, pick).setup().get();
        ListView list = (ListView) interest.findViewById(R.id.interest_list);
        Await.until("group stocks", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        int at = -1;
        // The loop records the index of the row whose code is 005940.
        for (int i = 0; i < 3; i++) if ("005940".equals(((common.UI.Interest.Detail.CInterestInfo) list.getAdapter().getItem(i)).code)) at = i;
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // The row click sets the picker's result intent, which carries the picked CEventInfo under
        // that extra key.
        Intent picked = shadowOf(interest).getResultIntent();
        assertEquals("005940", ((CEventInfo) picked.getParcelableExtra("_intent_event_info")).code);

        // the host hands the result to the portfolio view (as CCommonActivity does): MY25 price picker
        portfolio(a).onLayoutActivityResult(1051, Activity.RESULT_OK, picked);
        // The wait ends on a dialog newer than the option list that has a price field.
        Await.until("price picker", () -> ShadowDialog.getLatestDialog() != choose && ShadowDialog.getLatestDialog().findViewById(R.id.price_edit) != null);
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.price_edit)).setText("10500");
        ((EditText) input.findViewById(R.id.volume_edit)).setText("0");
        input.findViewById(R.id.confirm_btn).performClick();
        // With volume 0, confirming sends nothing, so the server holds no 005940 entry yet.
        assertFalse(SearchMyCodes.holdings(member).containsKey("005940"));   // no volume: nothing sent
        ((EditText) input.findViewById(R.id.volume_edit)).setText("20");
        input.findViewById(R.id.confirm_btn).performClick();
        // With volume 20 the holding is sent, and the list refreshes to three rows. The server
        // then holds 10500 and 20.
        Await.until("MY22 and the refreshed list", () -> rows(root).getCount() == 3);
        assertEquals(10500, SearchMyCodes.holdings(member).get("005940")[0]);
        assertEquals(20, SearchMyCodes.holdings(member).get("005940")[1]);
    }

    @Test
    public void editScreenDeletesAndSavesAndThePortfolioReloads() {
        Activity a = CMyJobsTest.openMenu(CMenuFactory.getMenu_MY_PORTFOLIO());
        View root = a.getWindow().getDecorView();
        Await.until("MY21", () -> rows(root).getCount() == 2);
        root.findViewById(R.id.edit_holding_btn).performClick();
        Intent editIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity edit = Robolectric.buildActivity(CMyPortfolioActivity.class, editIntent).setup().get();
        ListView list = (ListView) edit.findViewById(R.id.list_view);
        Await.until("edit list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Pressing remove with no row checked shows a message instead of sending anything.
        edit.findViewById(R.id.remove_btn).performClick();   // nothing checked
        CCustomDialog none = (CCustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(CMyJobsTest.contains(none.getWindow().getDecorView(), "선택된 종목이 없습니다"));
        none.dismiss();

        // 068270 is assumed to be one of the two rows. Its row view is built and its box checked,
        // which marks it for removal.
        int at = "068270".equals(((CMyPortfolioHoldingInfo) list.getAdapter().getItem(0)).code) ? 0 : 1;
        View row = list.getAdapter().getView(at, null, list);
        ((android.widget.CheckBox) row.findViewById(R.id.select_check)).setChecked(true);
        edit.findViewById(R.id.remove_btn).performClick();
        ((CCustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        Await.until("MY24", () -> !SearchMyCodes.holdings(member).containsKey("068270"));

        Await.until("list after delete", () -> list.getAdapter().getCount() == 1);
        // Complete finishes the edit screen with RESULT_OK.
        edit.findViewById(R.id.complete_btn).performClick();
        Await.until("saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit result is handed to the portfolio view with code 1052, and the view reloads to
        // the single remaining row.
        portfolio(a).onLayoutActivityResult(1052, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        Await.until("reloaded", () -> rows(root).getCount() == 1);
        Map<String, long[]> left = SearchMyCodes.holdings(member);
        assertEquals(1, left.size());
    }
}
