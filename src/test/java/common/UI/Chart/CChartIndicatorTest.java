/*
 * Checks CChartData's static indicator functions against values worked by hand on short series,
 * and CChartUtil.calcPriceIndex's per-row price overlays. It also checks the price scale
 * CChartView computes at its edges. Chart tests lay out a 600 by 400 view with laidOutChart and
 * pass rows built by rows or row to setChartData. They then call getMainPosition to fill positions
 * and price labels, and some draw into a bitmap to show drawing completes. Rows are listed newest
 * first, so an average for a row uses that row and the ones after it.
 */
package common.UI.Chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import common.Data.Network.Res.CTR_IX04;
import common.Data.Network.Res.CTR_QT06;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chart's indicator computations on short series worked by hand, and the price scale at its
 * edges (one candle, flat prices, no rows, index rows).
 */
@RunWith(RobolectricTestRunner.class)
public class CChartIndicatorTest {
	/**
	 * Tolerance for comparing doubles.
	 */
	private static final double E = 1e-9;
	/**
	 * Items before a window is full are expected as NaN.
	 */
	private static final double N = Double.NaN;

	/**
	 * Both averages take period 3, so the first two items have no value.
	 */
	@Test
	public void simpleAndExponentialAverages() {
		// (1+2+3)/3, (2+3+4)/3, (3+4+5)/3
		assertArrayEquals(new double[] { N, N, 2, 3, 4 }, CChartData.calcSMA(new double[] { 1, 2, 3, 4, 5 }, 3), E);
		// k = 2/(3+1) = 0.5, seeded with (2+4+6)/3 = 4: 4 + 0.5*(8-4) = 6, 6 + 0.5*(10-6) = 8
		assertArrayEquals(new double[] { N, N, 4, 6, 8 }, CChartData.calcEMA(new double[] { 2, 4, 6, 8, 10 }, 3), E);
	}

	@Test
	public void macdIsShortMinusLongAverage() {
		// EMA2 (k=2/3): 3, 5, 7, 9 from the second item; EMA3: 4, 6, 8 from the third -> 1, 1, 1
		double[] macd = CChartData.calcMACD(new double[] { 2, 4, 6, 8, 10 }, 2, 3);
		// The MACD first has a value where the longer average does, at the third item.
		assertArrayEquals(new double[] { N, N, 1, 1, 1 }, macd, E);
	}

	@Test
	public void rsiUsesWilderAverages() {
		// changes +1 -1 +2 0 -3; first averages gain 3/3 = 1, loss 1/3 -> 75
		// then gain (1*2+0)/3 = 2/3, loss (1/3*2+0)/3 = 2/9 -> 75
		// then gain (2/3*2)/3 = 4/9, loss (2/9*2+3)/3 = 31/27 -> 100*12/43
		double[] rsi = CChartData.calcRSI(new double[] { 10, 11, 10, 12, 12, 9 }, 3);
		assertArrayEquals(new double[] { N, N, N, 75, 75, 1200.0 / 43 }, rsi, E);
		// no movement at all is the middle
		assertEquals(50, CChartData.calcRSI(new double[] { 5, 5, 5, 5 }, 3)[3], E);
	}

	@Test
	public void obvAddsOnRiseSubtractsOnFall() {
		// OBV starts at 0 and adds the volume on a rise, keeps it on no change and subtracts it on
		// a fall: 0, then +200, then 200 again, then 200 − 400 = −200.
		double[] obv = CChartData.calcOBV(new double[] { 10, 11, 11, 9 }, new double[] { 100, 200, 300, 400 });
		assertArrayEquals(new double[] { 0, 200, 200, -200 }, obv, E);
	}

	@Test
	public void stochasticsAndDisparity() {
		// window 0..2: HH 14, LL 8, close 11 -> 50; window 1..3: HH 14, LL 9, close 12 -> 60
		double[] k = CChartData.calcStochasticsK(new double[] { 10, 12, 11, 12 }, new double[] { 12, 13, 14, 13 },
				new double[] { 8, 9, 10, 11 }, 3);
		assertArrayEquals(new double[] { N, N, 50, 60 }, k, E);
		// an empty high-low range is the middle
		assertEquals(50, CChartData.calcStochasticsK(new double[] { 7, 7 }, new double[] { 7, 7 }, new double[] { 7, 7 }, 2)[1], E);
		// 2-item averages 10, 11, 10 -> 100, 12/11*100, 80
		assertArrayEquals(new double[] { N, 100, 1200.0 / 11, 80 }, CChartData.calcDisparity(new double[] { 10, 10, 12, 8 }, 2), E);
	}

	@Test
	public void movingAverageBollingerAndEnvelopeRows() {
		// newest first: 70 60 50 40 30 20 10 -> ma5 of rows 0..4 = 50, rows 1..5 = 40
		CTR_QT06 ma = rows(70, 60, 50, 40, 30, 20, 10);
		// The third argument picks the overlay: 0 here fills the moving averages, while 2 and 3
		// below give Bollinger bands and an envelope.
		CChartUtil.calcPriceIndex(ma, 1, 0);
		assertEquals(50, ma.rowList.get(0).ma5Price);
		assertEquals(40, ma.rowList.get(1).ma5Price);

		// 20 closes, ten of 100 and ten of 110: middle 105, population deviation 5 -> 115 / 95
		int[] closes = new int[21];
		for (int i = 0; i < 21; i++) {
			closes[i] = i % 2 == 0 ? 100 : 110;
		}
		closes[20] = 999; // outside the newest 20-row window
		CTR_QT06 bb = rows(closes);
		CChartUtil.calcPriceIndex(bb, 1, 2);
		// Bands are written into the average fields: ma20Price holds the middle, ma5Price the
		// upper and ma60Price the lower band.
		assertEquals(105, bb.rowList.get(0).ma20Price);
		assertEquals(115, bb.rowList.get(0).ma5Price);
		assertEquals(95, bb.rowList.get(0).ma60Price);

		// envelope: 8% of 1005 is 80.4, kept as 80
		int[] flat = new int[21];
		java.util.Arrays.fill(flat, 1005);
		CTR_QT06 ev = rows(flat);
		CChartUtil.calcPriceIndex(ev, 1, 3);
		assertEquals(1005, ev.rowList.get(0).ma20Price);
		// 1085 and 925 are 1005 plus and minus the band of 80.
		assertEquals(1085, ev.rowList.get(0).ma5Price);
		assertEquals(925, ev.rowList.get(0).ma60Price);
	}

	@Test
	public void switchingToBandsLeavesNoOldAverages() {
		int[] closes = new int[21];
		// Closes run from 100 to 120, newest first.
		for (int i = 0; i < 21; i++) closes[i] = 100 + i;
		CTR_QT06 data = rows(closes);
		CChartUtil.calcPriceIndex(data, 1, 0);
		assertEquals(103, data.rowList.get(1).ma5Price); // (101+...+105)/5
		// the bands need 20 older rows: only row 0 has them, row 1 keeps nothing of the averages
		CChartUtil.calcPriceIndex(data, 1, 2);
		// After the switch, row 1 holds zero in both fields, so its earlier average of 103 was
		// cleared rather than left.
		assertEquals(0, data.rowList.get(1).ma5Price);
		assertEquals(0, data.rowList.get(1).ma20Price);
		// Row 0 does get bands, so its upper value lies above its lower one.
		assertTrue(data.rowList.get(0).ma5Price > data.rowList.get(0).ma60Price);
	}

	@Test
	public void oneCandleFillsTheScale() {
		CChartView chart = laidOutChart();
		CTR_QT06 data = new CTR_QT06();
		data.code = "005930";
		data.rowList = new ArrayList<CTR_QT06.RowData>();
		data.rowList.add(row("20261214", 100, 110, 90, 105, 1000));
		data.listCnt = 1;
		chart.setChartData(data, 0);

		CChartData d = chart.mChartData;
		d.getMainPosition();
		// usableHeight gives the drawing height of the main area; positions run from 1 down to h −
		// 1.
		float h = CChartData.usableHeight(chart.mChartMainRect.height());
		// The high sits at the top position and the low at the bottom one, each one unit in from
		// the edge.
		assertEquals(1f, d.highPos[0], 1e-4);
		assertEquals(h - 1, d.lowPos[0], 1e-4);
		// (110 - 105) / (110 - 90) of the way down
		assertEquals(1 + 0.25f * (h - 2), d.closePos[0], 1e-3);
		// With one candle, the highest and lowest items are both index 0.
		assertEquals(0, d.maxIndex);
		assertEquals(0, d.minIndex);
		assertEquals("110", d.mainPriceList[0]);
		assertEquals("90", d.mainPriceList[d.mainPriceList.length - 1]);
		// Drawing is checked only for completing without an exception.
		draw(chart);
	}

	@Test
	public void flatPricesSitInTheMiddle() {
		CChartView chart = laidOutChart();
		CTR_QT06 data = rows(1000, 1000, 1000);
		chart.setChartData(data, 0);
		CChartData d = chart.mChartData;
		d.getMainPosition();
		float h = CChartData.usableHeight(chart.mChartMainRect.height());
		// 1% band each side: 1010 .. 990
		assertEquals("1,010", d.mainPriceList[0]);
		assertEquals("990", d.mainPriceList[d.mainPriceList.length - 1]);
		// With no price range, the close sits at the middle of the usable height.
		assertEquals(h / 2, d.closePos[1], 1e-3);
		draw(chart);
	}

	@Test
	public void noRowsDrawsNothingAndDoesNotFail() {
		CChartView chart = laidOutChart();
		// A CTR_QT06 with nothing set has no rows; each sub-chart type from 1 to 7 is then drawn
		// in turn.
		chart.setChartData(new CTR_QT06(), 0);
		assertEquals(0, chart.mChartData.count);
		for (int sub = 1; sub <= 7; sub++) {
			chart.setChartSubType(sub);
			draw(chart);
		}
		// maxIndex stays −1 when there are no rows.
		assertEquals(-1, chart.mChartData.maxIndex);
	}

	@Test
	public void indexRowsShowTwoDecimalsAndThousands() {
		CChartView chart = laidOutChart();
		CTR_IX04 data = new CTR_IX04();
		data.code = "101";
		data.rowList = new ArrayList<CTR_QT06.RowData>();
		data.rowList.add(row("20261214", 250000, 251000, 249000, 250500, 300));
		data.rowList.add(row("20261211", 249000, 250200, 248000, 250000, 280));
		data.listCnt = 2;
		chart.setChartData(data, 0);
		CChartData d = chart.mChartData;
		d.getMainPosition();
		assertTrue(d.isRevisionData);
		assertTrue(d.isThousand[0]);
		// Index values come in hundredths: the highest high of 251000 shows as 2,510.00 and the
		// lowest low of 248000 as 2,480.00.
		assertEquals("2,510.00", d.mainPriceList[0]);
		assertEquals("2,480.00", d.mainPriceList[d.mainPriceList.length - 1]);
	}

	@Test
	public void volumeProfileSharesAndMonthLabels() {
		CChartView chart = laidOutChart();
		// closes 200 (vol 300), 160 (vol 100), 100 (vol 600), newest first, over two months
		CTR_QT06 data = new CTR_QT06();
		data.code = "000660";
		data.rowList = new ArrayList<CTR_QT06.RowData>();
		data.rowList.add(row("20261201", 200, 200, 200, 200, 300));
		data.rowList.add(row("20261130", 160, 160, 160, 160, 100));
		data.rowList.add(row("20261127", 100, 100, 100, 100, 600));
		data.listCnt = 3;
		chart.setChartData(data, 0);
		CChartData d = chart.mChartData;
		d.getMainPosition();
		// getAKPosition(2) fills the volume-by-price shares out of a total volume of 1000.
		d.getAKPosition(2);
		// bands of 50 from the top: 200 and 160 -> 40%; 100 -> 60%
		assertArrayEquals(new double[] { 40, 60 }, d.akValue, E);
		// The asserted position equals the 40% share of the main area's width.
		assertEquals(chart.mChartMainRect.width() * 0.4f, d.akPos[1], 1e-3);
		// December starts at item 0, November with the oldest item 2
		assertEquals(java.util.Arrays.asList(0, 2), d.getDateList());
	}

	@Test
	public void minuteRowsWithEightDigitTimesAreTimesOfToday() {
		// a 5-minute row stamped 09:30:00 plus two digits
		java.util.Calendar c = java.util.Calendar.getInstance();
		// With 105 as the second argument, the eight-digit string is read as hour and minute, and
		// the year is taken from the current date.
		c.setTime(CChartData.parseDate("09300000", 105));
		// The year check uses the clock at run time.
		assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), c.get(java.util.Calendar.YEAR));
		assertEquals(9, c.get(java.util.Calendar.HOUR_OF_DAY));
		assertEquals(30, c.get(java.util.Calendar.MINUTE));
	}

	// ------------------------------------------------------------------ helpers

	private static CChartView laidOutChart() {
		// Measured and laid out at exactly 600 by 400 so the main rect has a size before any data
		// is set.
		CChartView chart = new CChartView(RuntimeEnvironment.getApplication());
		chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 600, 400);
		return chart;
	}

	private static void draw(CChartView chart) {
		// A bitmap of the same size; the draw is checked only for completing.
		Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
	}

	/**
	 * Builds one row per close, index 0 newest, with open, high, low and close equal and volume
	 * 100; the date number drops by one per row, and listCnt is set to the row count.
	 */
	static CTR_QT06 rows(int... closes) {
		CTR_QT06 data = new CTR_QT06();
		data.code = "005930";
		data.rowList = new ArrayList<CTR_QT06.RowData>();
		for (int i = 0; i < closes.length; i++) {
			data.rowList.add(row(String.valueOf(20261214 - i), closes[i], closes[i], closes[i], closes[i], 100));
		}
		data.listCnt = closes.length;
		return data;
	}

	static CTR_QT06.RowData row(String date, int open, int high, int low, int close, long volume) {
		CTR_QT06.RowData r = new CTR_QT06.RowData();
		r.date = date;
		r.openPrice = open;
		r.highPrice = high;
		r.lowPrice = low;
		r.closePrice = close;
		r.volume = volume;
		return r;
	}
}
