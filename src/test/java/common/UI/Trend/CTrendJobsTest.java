/*
 * Tests the market screens end to end: each is opened through the app's menus, and what it shows
 * is checked against the relay's quote data. `open` logs in and launches the app the first time it
 * is called on an instance. JUnit makes a new instance for each test, so each test launches once.
 * Every later call settles the previous page, selects a menu by its depth ids and waits until a
 * view of the wanted class is on screen. The helpers walk the view tree: `find` returns the first
 * view of a type, `rows` gathers the text of every list row built through its adapter, and `until`
 * pumps the app for up to 20 seconds.
 */
package common.UI.Trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.db.StockDatabase;
import common.UI.Chart.CChartView;
import common.UI.Component.News.CNewsUtil;
import common.UI.Component.News.CStockScrapInfo;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Order.CMainStockFirmManager;
import common.UI.R;
import common.UI.Trend.Disc.CTrendDiscListView;
import common.UI.Trend.Index.CTrendIndexChartView;
import common.UI.Trend.Index.CTrendIndexSiseView;
import common.UI.Trend.Index.CTrendIndexTOBView;
import common.UI.Trend.Index.CTrendIndexTotalComplexView;
import common.UI.Trend.Index.CTrendIndexTrendView;
import common.UI.Trend.News.CTrendNewsListView;
import common.UI.Trend.News.CTrendScrapListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppDriver;
import relay.RelayData;

/**
 * The market screens (index chart, index totals, stock ranking, sectors, investors,
 * market news, disclosures and scraps), each opened through its menu against the replacement
 * order-relay server.
 */
@RunWith(RobolectricTestRunner.class)
public class CTrendJobsTest {

	@BeforeClass
	public static void startServers() {
		// Servers are started once for the whole class, before any launch.
		AppDriver.startServers();
	}

	/**
	 * Null until the first `open` (or the main-menu test) launches the app.
	 */
	private AppDriver app;

	/** From the launcher start to the main screen, then the menu by its depth ids, as the menus do. */
	<T extends View> T open(Class<T> page, int one, int two, int three, Bundle extras) {
		if (app == null) {
			// Stored login, then launch behind the licence screen; the first pump waits for either
			// a result request (the permission prompt) or the master finishing.
			AppDriver.storedLogin();
			app = AppDriver.launch(null).behindLicence(true);
			app.pump(() -> app.peekStartedForResult() != null || app.master.isFinishing(), 20000);
			if (app.peekStartedForResult() != null) app.answerPermission(true);
			// After the permission answer, waits up to a minute for the main content or an early
			// finish, then lets pending work settle.
			app.pump(() -> app.master.isFinishing() || app.master.getContentView() != null, 60000);
			app.settle(20000);
		}
		app.settle(5000); // the page before has finished loading
		// A caller's bundle is used as is and gains the depth ids.
		Bundle menu = extras == null ? new Bundle() : extras;
		menu.putInt(CMenuItemInfo.INTENT_ONE_DEPTH_ID, one);
		menu.putInt(CMenuItemInfo.INTENT_TWO_DEPTH_ID, two);
		// The third depth is only set when positive, so two-level menus pass -1.
		if (three > 0) menu.putInt(CMenuItemInfo.INTENT_THREE_DEPTH_ID, three);
		app.master.doSelectMenu(menu);
		View[] found = new View[1];
		// The lambda stores each search result in `found` and stops the pump as soon as it is
		// non-null; after 20 s the assertion below fails with the page's class name.
		app.pump(() -> (found[0] = find(app.master.getWindow().getDecorView(), page)) != null, 20000);
		assertTrue(page.getSimpleName(), found[0] != null);
		return page.cast(found[0]);
	}

	boolean until(java.util.function.BooleanSupplier condition) {
		// Returns what `pump` returns; tests wrap it in `assertTrue`.
		return app.pump(condition, 20000);
	}

	@Test
	public void indexChartShowsKosdaqCandlesAndCounts() {
		Bundle kosdaq = new Bundle();
		// Chart index 2, paired with market "2" in the count of rising stocks below.
		kosdaq.putInt(CTrendIndexChartView.KEY_JISU, 2);
		View page = open(CTrendIndexChartView.class, 4000000, 4030000, -1, kosdaq);
		CChartView chart = (CChartView) page.findViewById(R.id.chart_view);
		assertTrue(until(() -> chart.isRevisionChart()));
		// rising KOSDAQ stocks counted from the quotes
		int up = 0;
		for (RelayData.Stock s : RelayData.get().allStocks()) {
			if ("2".equals(s.market) && s.changeType() == 2) up++;
		}
		final String upText = String.valueOf(up);
		// The rise counter label must contain the number counted from the relay's quotes.
		assertTrue(until(() -> text(page.findViewById(R.id.ui_trend_top_layer_chard_up)).contains(upText)));
		page.findViewById(R.id.type_radio_btn5).performClick();
		// Radio button 5 must reveal the minute-interval group.
		assertEquals(View.VISIBLE, page.findViewById(R.id.chart_type_minute_group).getVisibility());
		// a minute interval loads the index's minute candles, not day candles
		app.settle(5000);
		page.findViewById(R.id.minute_radio_15).performClick();
		// Type 115 is expected together with a 15-minute gap, which is 900,000 ms, between the
		// first two candles.
		assertTrue(until(() -> chart.getChartMainType() == 115 && candleGap(chart) == 15 * 60000L));
	}

	static long candleGap(CChartView chart) {
		try {
			java.lang.reflect.Field f = CChartView.class.getDeclaredField("mChartData");
			f.setAccessible(true);
			common.UI.Chart.CChartData d = (common.UI.Chart.CChartData) f.get(chart);
			// Reads the private chart data by reflection; -1 means no data or fewer than two
			// candles, and the absolute difference ignores date order, so 09:15 and 09:00 give
			// 900,000.
			return d == null || d.count < 2 ? -1 : Math.abs(d.siseDate[0].getTime() - d.siseDate[1].getTime());
		} catch (ReflectiveOperationException e) {
			// A renamed field surfaces as a test failure, not an error in setup.
			throw new AssertionError(e);
		}
	}

	@Test
	public void indexTotalsListDomesticAndWorldIndices() {
		View page = open(CTrendIndexTotalComplexView.class, 4000000, 4010000, -1, null);
		// The first wait covers loading; the domestic row is then checked on the same rows.
		assertTrue(until(() -> rows(page).contains("다우존스")));
		assertTrue(rows(page).contains("코스닥"));
	}

	@Test
	public void rankingListsTheMarketsStocksByVolume() {
		View page = open(CTrendIndexSiseView.class, 4000000, 4020000, -1, null);
		// Settles before the click so the tab change is not overtaken by the page's own loading.
		app.settle(5000);
		page.findViewById(R.id.tr_index_type_radio_btn6).performClick();
		assertTrue(until(() -> rows(page).contains("예시전자")));
		String rows = rows(page);
		// all five KOSPI stocks, no KOSDAQ stock
		for (RelayData.Stock s : RelayData.get().allStocks()) {
			// A stock's name must appear exactly when its market is "1", with the name as the
			// failure message.
			assertEquals(s.name, "1".equals(s.market), rows.contains(s.name));
		}

		// no KOSPI stock stands at the lower limit: the list says so
		app.settle(3000);
		page.findViewById(R.id.tr_index_type_radio_btn5).performClick();
		android.widget.ListView list = ((common.UI.Component.CPullToRefreshListView) page.findViewById(R.id.ui_trend_index_siselist)).getRefreshableView();
		String noData = RuntimeEnvironment.getApplication().getString(R.string.pull_to_refresh_emptytitle_nodata);
		app.settle(5000);
		// Button 5 must switch the layer to rank type "4".
		assertEquals("4", ((common.UI.Trend.Index.CTrendIndexSiseLayer) find(page, common.UI.Trend.Index.CTrendIndexSiseLayer.class)).getRankType());
		// Data rows are the adapter count minus the header and footer views, and must be zero.
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(noData, text(list.getEmptyView().findViewById(R.id.no_data_text)));
	}

	@Test
	public void sectorListShowsKospiSectors() {
		View page = open(CTrendIndexTOBView.class, 4000000, 4040000, -1, null);
		assertTrue(until(() -> rows(page).contains("전기전자")));
		assertTrue(rows(page).contains("금융업"));
		assertTrue(text(page.findViewById(R.id.ui_trend_index_tob_date)).startsWith("Update"));
	}

	@Test
	public void investorTrendWithAMainStockFirm() {
		// Installs a package and saves it as the main firm so the investor screen runs with a firm
		// set.
		PackageInfo firm = new PackageInfo();
		firm.packageName = "com.example.firm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(firm);
		CMainStockFirmManager.getInstance().saveMainStockFirm(RuntimeEnvironment.getApplication(), "예시증권", "com.example.firm");
		CTrendIndexTrendView page = open(CTrendIndexTrendView.class, 4000000, 4050000, -1, null);
		// Waits until the individuals' net amount reads as digits and commas with an optional
		// minus.
		assertTrue(until(() -> text(page.findViewById(R.id.ui_trend_index_trend_investor_NetBid)
				.findViewById(R.id.ui_trend_index_trend_investor_indiAmt)).matches("-?[0-9,]+")));
		// net buying = buying - selling, shown for individuals
		long bid = number(page, R.id.ui_trend_index_trend_investor_Bid);
		long ask = number(page, R.id.ui_trend_index_trend_investor_Ask);
		assertEquals(bid - ask, number(page, R.id.ui_trend_index_trend_investor_NetBid));
	}

	@Test
	public void marketNewsDisclosuresAndScraps() {
		// The event stock is set before the news menu opens.
		DeviceInfoManager.getInstance().setEventInfo(new CEventInfo("005930", "예시전자"));
		View news = open(CTrendNewsListView.class, 2000000, 2020000, 2020020, null);
		assertTrue(until(() -> rows(news).contains("코스피, 외국인 매수에 상승 출발")));

		// (a page of the same news frame is chosen from the frame's own tabs, so go through
		// another menu, as the menu bar does)
		open(CTrendIndexTotalComplexView.class, 4000000, 4010000, -1, null);
		View disc = open(CTrendDiscListView.class, 2000000, 2020000, 2020040, null);
		assertTrue(until(() -> rows(disc).contains("현금ㆍ현물배당결정")));

		// Scrap stored straight into the database under the current account, so the scrap list
		// must show its title.
		CStockScrapInfo scrap = new CStockScrapInfo();
		scrap.account = CNewsUtil.getCurrentAccount();
		scrap.type = 1;
		scrap.stockcode = "005940";
		scrap.date = "20261215091500";
		scrap.title = "예시금융, 배당 확대 검토";
		scrap.source = "2026121502";
		scrap.tag = "";
		StockDatabase db = new StockDatabase(RuntimeEnvironment.getApplication());
		db.open();
		db.addScrap(scrap);
		db.close2();
		// Detour through another menu before reopening the news frame, as in the disclosure step.
		open(CTrendIndexTotalComplexView.class, 4000000, 4010000, -1, null);
		View scraps = open(CTrendScrapListView.class, 2000000, 2020000, 2020070, null);
		assertTrue(until(() -> rows(scraps).contains("예시금융, 배당 확대 검토")));
	}

	// ------------------------------------------------------------------ helpers

	static String text(View v) {
		// Anything that is not a `TextView`, null included, yields "", so a missing view fails the
		// comparison rather than throwing.
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	/** Individuals' amount of one investor block. */
	static long number(View page, int blockId) {
		View block = page.findViewById(blockId);
		// Keeps only digits and minus signs, so "-1,234" becomes -1234; an empty result makes
		// `parseLong` throw.
		String t = text(block.findViewById(R.id.ui_trend_index_trend_investor_indiAmt)).replaceAll("[^0-9-]", "");
		return Long.parseLong(t);
	}

	static View find(View v, Class<?> type) {
		// Depth-first, pre-order: the view itself is checked first, and the first match found is
		// returned.
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				View f = find(((ViewGroup) v).getChildAt(k), type);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The texts of every row of every list on screen, built through the lists' adapters. */
	static String rows(View page) {
		StringBuilder sb = new StringBuilder();
		collectLists(page, sb);
		return sb.toString();
	}

	private static void collectLists(View v, StringBuilder sb) {
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Each row is built fresh through `getView` with no recycled view, so rows
				// scrolled off screen are read too.
				collectTexts(adapter.getView(i, null, list), sb);
			}
			// The list's own child views are not walked, so on-screen rows are not counted twice.
			return;
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collectLists(((ViewGroup) v).getChildAt(k), sb);
		}
	}

	private static void collectTexts(View v, StringBuilder sb) {
		// Each text, buttons included, is followed by a newline, so matching with `contains` works
		// within a row.
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collectTexts(((ViewGroup) v).getChildAt(k), sb);
		}
	}

	/** From CMaster: 시장's 상위종목 tab lists the ranked stocks and its 업종시세 tab the sectors. */
	@Test
	public void marketTabsShowWhatTheirLabelsName() {
		// Opens by top-level id only and stores the driver in `app`, which `until` needs.
		app = common.UI.Component.MainMenu.open(4000000, -1, -1);
		app.settle(20000);
		// Tabs are tapped by their visible label; `tap` reports whether one was found.
		assertTrue(common.UI.Component.MainMenu.tap(app.master.getContentView(), "상위종목"));
		View[] page = {null};
		assertTrue(until(() -> (page[0] = common.UI.Component.MainMenu.find(app.master.getContentView(), CTrendIndexSiseView.class)) != null));
		app.settle(5000);
		page[0].findViewById(R.id.tr_index_type_radio_btn6).performClick();
		assertTrue(until(() -> rows(page[0]).contains("예시전자")));
		app.settle(5000);
		// Settled before switching tabs, and the wait then needs both the sector view and one of
		// its rows.
		assertTrue(common.UI.Component.MainMenu.tap(app.master.getContentView(), "업종시세"));
		assertTrue(until(() -> (page[0] = common.UI.Component.MainMenu.find(app.master.getContentView(), CTrendIndexTOBView.class)) != null
				&& rows(page[0]).contains("전기전자")));
	}
}
