/*
 * Drives the chart screens through the running app against the relay servers, reading the chart
 * view's data fields directly. The portrait tests log in, pass the licence check and permission
 * prompt, and reach the main screen through mainScreen. They then set the stock on
 * DeviceInfoManager and select the menu path that opens the chart page. The landscape tests build
 * CLandChartActivity straight from an intent, and one portrait test hands the landscape result
 * back by hand. The helpers near the end walk view trees to find pages, dialog text and checked
 * tabs.
 */
package common.UI.Chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.UI.Component.Await;
import common.UI.Interest.Current.CInterestChartMain;
import common.UI.Menu.CMenuItemInfo;
import common.UI.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Date;

import app.AppDriver;
import relay.RelayData;

/**
 * The chart: the portrait stock chart (menu 2010020) and the landscape chart with
 * its settings, against the replacement order-relay server.
 */
@RunWith(RobolectricTestRunner.class)
public class CChartJobsTest {

	@BeforeClass
	public static void startRelay() {
		// Runs once for the class, so every test in it talks to the same servers.
		AppDriver.startServers();
	}

	static CChartView chartOf(Activity a) {
		return (CChartView) a.findViewById(R.id.chart_view);
	}

	static boolean loaded(CChartView chart) {
		// Counts as loaded only with a data object holding at least one candle, so an empty reply
		// does not pass.
		return chart.mChartData != null && chart.mChartData.count > 0;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The app from its launcher start to the main screen, behind the licence check. */
	static AppDriver mainScreen() {
		AppDriver.storedLogin();
		AppDriver app = AppDriver.launch(null).behindLicence(true);
		// The first wait ends either on a permission request started for result or on the main
		// activity finishing; only the former is answered, and the second wait then runs until a
		// content view is set.
		app.pump(() -> app.peekStartedForResult() != null || app.master.isFinishing(), 20000);
		if (app.peekStartedForResult() != null) app.answerPermission(true);
		app.pump(() -> app.master.isFinishing() || app.master.getContentView() != null, 60000);
		app.settle(20000);
		return app;
	}

	/** Opens the stock chart (menu 2010020) for a stock, as the stock screens do. */
	static CChartView openStockChart(AppDriver app, String code, String name) {
		// The stock is stored before the menu is selected so the chart page opened by doSelectMenu
		// finds it.
		DeviceInfoManager.getInstance().setEventInfo(new CEventInfo(code, name));
		Bundle menu = new Bundle();
		menu.putInt(CMenuItemInfo.INTENT_ONE_DEPTH_ID, 2000000);
		menu.putInt(CMenuItemInfo.INTENT_TWO_DEPTH_ID, 2010000);
		menu.putInt(CMenuItemInfo.INTENT_THREE_DEPTH_ID, 2010020);
		app.master.doSelectMenu(menu);
		// A one-slot array lets the polling lambda hand the page it found back out.
		View[] page = new View[1];
		app.pump(() -> (page[0] = find(app.master.getWindow().getDecorView(), CInterestChartMain.class)) != null, 20000);
		assertNotNull("chart page", page[0]);
		return (CChartView) page[0].findViewById(R.id.chart_view);
	}

	@Test
	public void portraitStockChartLoadsDayWeekAndMinuteCandles() {
		AppDriver app = mainScreen();
		CChartView chart = openStockChart(app, "005930", "예시전자");
		View page = find(app.master.getWindow().getDecorView(), CInterestChartMain.class);
		assertTrue(app.pump(() -> loaded(chart), 20000));
		RelayData.Stock s = RelayData.get().stock("005930");
		// yesterday's candle closes at the previous close the quote carries
		assertEquals(s.prevClose, chart.mChartData.closePrice[1]);
		assertEquals(100, chart.mChartData.count);

		// scrolling to the oldest candle asks for the next page
		for (int i = 0; i < 100 && chart.mChartData.count == 100; i++) {
			// Each move is followed by clearing mCallDataEnd and a 100 ms pump; the loop ends once
			// the count leaves 100 or after 100 moves.
			chart.leftMove();
			chart.mCallDataEnd = false;
			app.pump(() -> true, 100);
		}
		// Two pages of 100 candles each make 200.
		assertTrue(app.pump(() -> chart.mChartData.count == 200, 20000));
		app.settle(5000);

		page.findViewById(R.id.type_radio_btn2).performClick();
		assertTrue(app.pump(() -> loaded(chart) && chart.getChartMainType() == 1, 20000));
		// Week candles (main type 1) lie 7 days apart; days() rounds, so an hour lost or gained to
		// daylight saving still gives 7.
		assertEquals(7, days(chart.mChartData.siseDate[1], chart.mChartData.siseDate[2]));
		app.settle(5000);

		// the minute button shows the interval chooser; 15 minutes loads 15-minute candles
		page.findViewById(R.id.type_radio_btn5).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.chart_type_minute_group).getVisibility());
		// Tapping the minute button alone loads main type 105; choosing 15 minutes then gives 115.
		assertTrue(app.pump(() -> loaded(chart) && chart.getChartMainType() == 105, 20000));
		app.settle(5000);
		page.findViewById(R.id.minute_radio_15).performClick();
		assertTrue(app.pump(() -> loaded(chart) && chart.getChartMainType() == 115, 20000));
		// candles start every 15 minutes from 09:00
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < chart.mChartData.count; i++) {
			c.setTime(chart.mChartData.siseDate[i]);
			// 540 is 09:00 in minutes; a 09:45 candle gives 585 - 540 = 45, and 45 % 15 = 0.
			assertEquals(0, (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) - 540) % 15);
		}
	}

	@Test
	public void portraitChartTakesTheSettingsChosenFullScreen() {
		AppDriver app = mainScreen();
		CChartView chart = openStockChart(app, "068270", "테스트바이오");
		View page = find(app.master.getWindow().getDecorView(), CInterestChartMain.class);
		assertTrue(app.pump(() -> loaded(chart), 20000));
		app.settle(5000);

		// 전체 화면 > 설정 > 보조 지표 > RSI, then back
		page.findViewById(R.id.full_mode_btn).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(app.master).getNextStartedActivityForResult();
		// The full-screen button must start its activity for result with request code 1041, the
		// code the result is later sent back under.
		assertEquals(1041, started.requestCode);
		// The landscape activity is built from the very intent the portrait page started, so it
		// sees the same extras.
		Activity land = Robolectric.buildActivity(CLandChartActivity.class, started.intent).setup().get();
		CChartView full = chartOf(land);
		Await.until("full-screen candles", () -> loaded(full));
		click(land, R.id.setting_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The first dialog's item 1 opens a second dialog, whose item 3 picks RSI; that is sub
		// type 3 below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		land.onBackPressed();
		// The landscape result is delivered to the main activity as the system would on return.
		shadowOf(app.master).receiveResult(started.intent, shadowOf(land).getResultCode(), shadowOf(land).getResultIntent());

		assertTrue(app.pump(() -> chart.getChartSubType() == 3 && loaded(chart), 20000));
		// The chart is drawn onto an off-screen bitmap before rsiPos is read.
		chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));
		// RSI points exist from the 15th candle on
		assertTrue(chart.mChartData.rsiPos[0] > 0);
	}

	@Test
	public void unknownStockShowsTheServersMessage() {
		AppDriver app = mainScreen();
		CChartView chart = openStockChart(app, "999999", "없는종목");
		// Every shown dialog is searched, since the server's message may not be in the latest one.
		assertTrue(app.pump(() -> {
			for (Dialog d : AppDriver.shownDialogs()) if (text(d).contains("종목코드")) return true;
			return false;
		}, 20000));
		// A failed request must leave no candles, whether or not a data object exists.
		assertTrue(chart.mChartData == null || chart.mChartData.count == 0);
	}

	@Test
	public void landscapeChartSettingsSaveAndRedraw() {
		// The stock goes through DeviceInfoManager, as the intent carries only the chart types.
		DeviceInfoManager.getInstance().setEventInfo(new CEventInfo("005380", "가상자동차"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CLandChartActivity.class);
		i.putExtra(CLandChartActivity.INTENT_CHART_TYPE, CLandChartActivity.TYPE_LAND_SISE_CHART);
		i.putExtra(CLandChartActivity.INTENT_MAIN_CHART_TYPE, 1);
		Activity a = Robolectric.buildActivity(CLandChartActivity.class, i).setup().get();
		CChartView chart = chartOf(a);
		Await.until("week candles", () -> loaded(chart));
		assertEquals(1, chart.getChartMainType());

		// 설정 > 보조 지표 > MACD
		click(a, R.id.setting_btn);
		AlertDialog dep1 = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dep1).clickOnItem(1);
		AlertDialog dep2 = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dep2).clickOnItem(2);
		assertEquals(2, chart.getChartSubType());
		// The sub type must also reach the preferences; -1 as default tells a missing key from a
		// saved value.
		assertEquals(2, PreferenceStore.getInstance(a).getPreferences().getInt(CChartSharedDefine.SE_SELECTION, -1));
		chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(800, 480, android.graphics.Bitmap.Config.ARGB_8888)));
		// the newest week has 26 weeks behind it, so it has a MACD point
		assertTrue(chart.mChartData.macdPos[0] > 0);

		// 설정 > 지표 선택 > 볼린저밴드: the bands come into the rows
		click(a, R.id.setting_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Item 0 then item 2 of the next dialog sets PI selection 2.
		assertEquals(2, chart.getChartPISelection());
		// The test reads the bands through the first row's ma5Price and ma60Price fields,
		// expecting the first above the second.
		assertTrue(chart.mRecvTrData.rowList.get(0).ma5Price > chart.mRecvTrData.rowList.get(0).ma60Price);

		// back hands the chart type to the portrait chart
		a.onBackPressed();
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The main type passed in (1) must come back unchanged in the result for the portrait
		// chart.
		assertEquals(1, result.getIntExtra(CLandChartActivity.INTENT_MAIN_CHART_TYPE, -1));
	}

	@Test
	public void landscapeIndexChartShowsKosdaq() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CLandChartActivity.class);
		i.putExtra(CLandChartActivity.INTENT_CHART_TYPE, CLandChartActivity.TYPE_LAND_JISU_CHART);
		i.putExtra(CLandChartActivity.INTENT_JISUCHART_MODE_KEY, 2);
		Activity a = Robolectric.buildActivity(CLandChartActivity.class, i).setup().get();
		CChartView chart = chartOf(a);
		Await.until("index candles", () -> loaded(chart));
		// The index chart is expected to be a revision chart.
		assertTrue(chart.isRevisionChart());
		// Index 1 is the previous candle, whose close must match the relay's previous close for
		// index "301".
		assertEquals(RelayData.get().index("301").prevClose, chart.mChartData.closePrice[1]);
		assertNotNull(((TextView) a.findViewById(R.id.price_text)).getText());
	}

	static long days(Date newer, Date older) {
		Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
		a.setTime(newer);
		b.setTime(older);
		// Divides the millisecond gap by 86,400,000 and rounds; 7 days less one hour is 6.96 days,
		// which rounds to 7.
		return Math.round((a.getTimeInMillis() - b.getTimeInMillis()) / 86400000.0);
	}

	/**
	 * Depth-first search that checks v itself first and returns the first match in child order, or
	 * null when none is found.
	 */
	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				View f = find(((ViewGroup) v).getChildAt(k), type);
				if (f != null) return f;
			}
		}
		return null;
	}

	static String text(Dialog d) {
		StringBuilder sb = new StringBuilder();
		// Joins the text of every TextView in the dialog's window, each followed by a newline, so
		// a caller can search the whole dialog at once.
		collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), sb);
		}
	}

	/** From CMaster: with 현재가 > 시세 > 호가 on screen, 차트 on the favourite bar opens the stock's chart in place. */
	@Test
	public void favouriteBarChartOverTheAskingPriceOpensTheChart() {
		// Opens the menu path ending in 2010010, the asking-price screen.
		AppDriver app = common.UI.Component.MainMenu.open(2000000, 2010000, 2010010);
		assertTrue(app.pump(() -> find(app.master.getContentView(), common.UI.Interest.Current.CInterestAskingPriceMain.class) != null, 20000));
		// Waits until the asking-price screen has loaded before the favourite bar is used.
		app.settle(20000); // the book has loaded
		// The tap must find the 2010020 entry on the favourite bar for the assertion to hold.
		assertTrue(common.UI.Component.MainMenu.tap(app.master.findViewById(R.id.favorite_menu_layout), 2010020));
		View[] page = {null};
		// The chart page must be found, shown and loaded; a page kept in the tree but hidden does
		// not count.
		assertTrue(app.pump(() -> (page[0] = find(app.master.getContentView(), CInterestChartMain.class)) != null
				&& page[0].isShown() && loaded((CChartView) page[0].findViewById(R.id.chart_view)), 20000));
		// the chart marks the type it loads first (일)
		assertTrue(((android.widget.RadioButton) page[0].findViewById(R.id.type_radio_btn1)).isChecked());
		// the third-level tab strip marks 차트, not 호가
		assertEquals("[차트]", markedTabs(app.master.getWindow().getDecorView(), new java.util.ArrayList<>()).toString());
	}

	/**
	 * Adds the button_check text of each shown CSubMenuButton whose check is set, then recurses
	 * into children; the list's toString gives the "[차트]" form asserted above.
	 */
	static java.util.List<String> markedTabs(View v, java.util.List<String> out) {
		if (v instanceof common.UI.Menu.CSubMenuButton && v.isShown() && ((android.widget.CheckBox) v.findViewById(R.id.button_check)).isChecked()) {
			out.add(((TextView) v.findViewById(R.id.button_check)).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) markedTabs(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
