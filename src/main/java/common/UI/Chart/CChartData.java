package common.UI.Chart;

import common.Data.Network.Res.CTR_IX04;
import common.Data.Network.Res.CTR_QT06;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Data and indicator engine of CChartView. It copies the received rows into arrays (index 0 is the
 * newest item, as the server sends them), computes the sub indicators from the closes and volumes,
 * and turns prices and indicator values into y positions inside the chart's rectangles.
 * <p>
 * The price scale follows the items on screen (from the view's left item over its visible count),
 * so every get*Position call rescales to what is shown. Positions are measured from the top of
 * the area plus the 3 px the view translates by, and a valid position is always above 0: the view
 * leaves out of its lines any point at or below 0 (no value yet).
 * <p>
 * Index rows (IX04) carry prices multiplied by 100 and volumes in thousands; isRevisionData and
 * isThousand mark them so the view shows two decimals and "천주".
 */
public class CChartData {

	/** Moving averages of the disparity lines. */
	public static final int[] DISPARITY_PERIODS = { 5, 10, 20 };
	public static final int MACD_SHORT = 12;
	public static final int MACD_LONG = 26;
	public static final int RSI_PERIOD = 14;
	/** Stochastics: %K over 5 items, %D a 3-item average; slow %K is the fast %D. */
	public static final int STOCHASTICS_PERIOD = 5;
	public static final int STOCHASTICS_SMOOTH = 3;

	/** Value of an indicator at an item that has too little history for it. */
	public static final double NO_VALUE = Double.NaN;

	private final CChartView mView;
	private final int mPeriodChartType;

	public int count;
	public boolean isRevisionData;
	public int maxIndex = -1;
	public int minIndex = -1;
	public int changeType;
	public int currentPrice;
	public int highestPrice;

	public int[] closePrice;
	public int[] openPrice;
	public int[] highPrice;
	public int[] lowPrice;
	public long[] volume;
	public Date[] siseDate;
	public boolean[] isThousand;

	public float[] closePos;
	public float[] openPos;
	public float[] highPos;
	public float[] lowPos;
	public float closeTopPos;
	public float closeBottomPos;
	public float[] volumePos;

	public float[] ma5Pos;
	public float[] ma20Pos;
	public float[] ma60Pos;
	public float[] akPos;
	public double[] akValue;
	public float[] macdPos;
	public float macdHelpLinePos;
	public float[] rsiPos;
	public float[] obvPos;
	public float[] stochasticsFastKPos;
	public float[] stochasticsFastDPos;
	public float[] stochasticsSlowKPos;
	public float[] stochasticsSlowDPos;
	public float[] disparity5Pos;
	public float[] disparity10Pos;
	public float[] disparity20Pos;
	public float disparityHelpLinePos;

	/** Price axis labels, top (highest) to bottom (lowest). */
	public String[] mainPriceList;
	public String[] subVolumeList = { "", "", "", "" };
	public String[] subObvList = { "", "", "" };
	public String[] subDisparityList = { "", "", "100", "", "" };
	/** The price axis values in row units (index rows times 100), highest first. */
	public double[] mainPriceOriginL;
	/** Items that start a new month, day, hour ... (by period type), ascending. */
	public ArrayList<Integer> dateList = new ArrayList<Integer>();

	/** Moving-average (or band) values of each item, 0 where there is none. */
	protected int[] ma5Price;
	protected int[] ma20Price;
	protected int[] ma60Price;

	/** Indicator values, NO_VALUE where there is too little history. */
	public double[] macd;
	public double[] rsi;
	public double[] obv;
	public double[] stochasticsFastK;
	public double[] stochasticsFastD;
	public double[] stochasticsSlowK;
	public double[] stochasticsSlowD;
	public double[] disparity5;
	public double[] disparity10;
	public double[] disparity20;

	private final DecimalFormat mPriceFormat = new DecimalFormat("#,##0");
	private final DecimalFormat mIndexFormat = new DecimalFormat("#,##0.00");

	public CChartData(CChartView view, CTR_QT06 data, int periodChartType) {
		mView = view;
		mPeriodChartType = periodChartType;

		int n = (data != null && data.rowList != null) ? data.rowList.size() : 0;
		count = n;
		isRevisionData = data instanceof CTR_IX04;
		if (data != null) {
			currentPrice = data.currPrice;
			changeType = data.changeType;
		}

		closePrice = new int[n];
		openPrice = new int[n];
		highPrice = new int[n];
		lowPrice = new int[n];
		volume = new long[n];
		siseDate = new Date[n];
		isThousand = new boolean[n];
		ma5Price = new int[n];
		ma20Price = new int[n];
		ma60Price = new int[n];

		for (int i = 0; i < n; i++) {
			CTR_QT06.RowData row = data.rowList.get(i);
			closePrice[i] = row.closePrice;
			// Rows that carry only a close (the tick chart, an index line) get it as open, high and
			// low too, so candles and the scale stay whole.
			openPrice[i] = row.openPrice > 0 ? row.openPrice : row.closePrice;
			highPrice[i] = Math.max(row.highPrice, Math.max(openPrice[i], row.closePrice));
			int low = row.lowPrice > 0 ? row.lowPrice : Math.min(openPrice[i], row.closePrice);
			lowPrice[i] = Math.min(low, Math.min(openPrice[i], row.closePrice));
			volume[i] = row.volume;
			siseDate[i] = parseDate(row.date, periodChartType);
			isThousand[i] = isRevisionData;
			ma5Price[i] = row.ma5Price;
			ma20Price[i] = row.ma20Price;
			ma60Price[i] = row.ma60Price;
			if (highPrice[i] > highestPrice) {
				highestPrice = highPrice[i];
			}
		}

		closePos = new float[n];
		openPos = new float[n];
		highPos = new float[n];
		lowPos = new float[n];
		volumePos = new float[n];
		ma5Pos = new float[n];
		ma20Pos = new float[n];
		ma60Pos = new float[n];
		macdPos = new float[n];
		rsiPos = new float[n];
		obvPos = new float[n];
		stochasticsFastKPos = new float[n];
		stochasticsFastDPos = new float[n];
		stochasticsSlowKPos = new float[n];
		stochasticsSlowDPos = new float[n];
		disparity5Pos = new float[n];
		disparity10Pos = new float[n];
		disparity20Pos = new float[n];

		computeIndicators();
	}

	// ------------------------------------------------------------------ indicators

	/** Computes every sub indicator from the closes, highs, lows and volumes. */
	protected void computeIndicators() {
		double[] close = toOldestFirst(closePrice);
		double[] high = toOldestFirst(highPrice);
		double[] low = toOldestFirst(lowPrice);
		double[] vol = new double[count];
		for (int i = 0; i < count; i++) {
			vol[i] = volume[count - 1 - i];
		}

		macd = toNewestFirst(calcMACD(close, MACD_SHORT, MACD_LONG));
		rsi = toNewestFirst(calcRSI(close, RSI_PERIOD));
		obv = toNewestFirst(calcOBV(close, vol));
		double[] fastK = calcStochasticsK(close, high, low, STOCHASTICS_PERIOD);
		double[] fastD = calcSMA(fastK, STOCHASTICS_SMOOTH);
		stochasticsFastK = toNewestFirst(fastK);
		stochasticsFastD = toNewestFirst(fastD);
		stochasticsSlowK = stochasticsFastD;
		stochasticsSlowD = toNewestFirst(calcSMA(fastD, STOCHASTICS_SMOOTH));
		disparity5 = toNewestFirst(calcDisparity(close, DISPARITY_PERIODS[0]));
		disparity10 = toNewestFirst(calcDisparity(close, DISPARITY_PERIODS[1]));
		disparity20 = toNewestFirst(calcDisparity(close, DISPARITY_PERIODS[2]));
	}

	/**
	 * Simple average over period items, oldest first. Items before the first full window, or
	 * whose window holds a missing value, get NO_VALUE.
	 */
	public static double[] calcSMA(double[] values, int period) {
		double[] out = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = NO_VALUE;
			if (i + 1 < period) {
				continue;
			}
			double sum = 0;
			boolean ok = true;
			for (int k = i - period + 1; k <= i; k++) {
				if (Double.isNaN(values[k])) {
					ok = false;
					break;
				}
				sum += values[k];
			}
			if (ok) {
				out[i] = sum / period;
			}
		}
		return out;
	}

	/**
	 * Exponential average over period items, oldest first, with weight 2 / (period + 1), seeded
	 * with the simple average of the first period items (which is its first value).
	 */
	public static double[] calcEMA(double[] values, int period) {
		double[] out = new double[values.length];
		double k = 2.0 / (period + 1);
		double prev = NO_VALUE;
		for (int i = 0; i < values.length; i++) {
			if (i + 1 < period) {
				out[i] = NO_VALUE;
			} else if (i + 1 == period) {
				double sum = 0;
				for (int j = 0; j < period; j++) {
					sum += values[j];
				}
				prev = sum / period;
				out[i] = prev;
			} else {
				prev = prev + k * (values[i] - prev);
				out[i] = prev;
			}
		}
		return out;
	}

	/** MACD line: short EMA minus long EMA of the closes, oldest first. */
	public static double[] calcMACD(double[] close, int shortPeriod, int longPeriod) {
		double[] shortEma = calcEMA(close, shortPeriod);
		double[] longEma = calcEMA(close, longPeriod);
		double[] out = new double[close.length];
		for (int i = 0; i < close.length; i++) {
			out[i] = (Double.isNaN(shortEma[i]) || Double.isNaN(longEma[i])) ? NO_VALUE : shortEma[i] - longEma[i];
		}
		return out;
	}

	/**
	 * Wilder's RSI, oldest first: the first averages of gains and losses are the simple averages
	 * of the first period changes, each later one is (previous * (period - 1) + change) / period.
	 * RSI = 100 * gain / (gain + loss); with no movement at all it is 50.
	 */
	public static double[] calcRSI(double[] close, int period) {
		double[] out = new double[close.length];
		double gain = 0, loss = 0;
		for (int i = 0; i < close.length; i++) {
			out[i] = NO_VALUE;
			if (i == 0) {
				continue;
			}
			double change = close[i] - close[i - 1];
			double up = change > 0 ? change : 0;
			double down = change < 0 ? -change : 0;
			if (i <= period) {
				gain += up;
				loss += down;
				if (i < period) {
					continue;
				}
				gain /= period;
				loss /= period;
			} else {
				gain = (gain * (period - 1) + up) / period;
				loss = (loss * (period - 1) + down) / period;
			}
			out[i] = (gain + loss) == 0 ? 50.0 : 100.0 * gain / (gain + loss);
		}
		return out;
	}

	/**
	 * On-balance volume, oldest first: starts at 0 and adds the volume on a higher close,
	 * subtracts it on a lower one, and keeps it on an equal one.
	 */
	public static double[] calcOBV(double[] close, double[] volume) {
		double[] out = new double[close.length];
		for (int i = 1; i < close.length; i++) {
			if (close[i] > close[i - 1]) {
				out[i] = out[i - 1] + volume[i];
			} else if (close[i] < close[i - 1]) {
				out[i] = out[i - 1] - volume[i];
			} else {
				out[i] = out[i - 1];
			}
		}
		return out;
	}

	/**
	 * Stochastics %K, oldest first: where the close stands between the lowest low and the highest
	 * high of the last period items, in percent; 50 when that range is empty.
	 */
	public static double[] calcStochasticsK(double[] close, double[] high, double[] low, int period) {
		double[] out = new double[close.length];
		for (int i = 0; i < close.length; i++) {
			out[i] = NO_VALUE;
			if (i + 1 < period) {
				continue;
			}
			double hh = high[i], ll = low[i];
			for (int k = i - period + 1; k <= i; k++) {
				hh = Math.max(hh, high[k]);
				ll = Math.min(ll, low[k]);
			}
			out[i] = hh == ll ? 50.0 : (close[i] - ll) / (hh - ll) * 100.0;
		}
		return out;
	}

	/** Disparity, oldest first: the close as a percentage of its period-item simple average. */
	public static double[] calcDisparity(double[] close, int period) {
		double[] ma = calcSMA(close, period);
		double[] out = new double[close.length];
		for (int i = 0; i < close.length; i++) {
			out[i] = (Double.isNaN(ma[i]) || ma[i] == 0) ? NO_VALUE : close[i] / ma[i] * 100.0;
		}
		return out;
	}

	private double[] toOldestFirst(int[] values) {
		double[] out = new double[count];
		for (int i = 0; i < count; i++) {
			out[i] = values[count - 1 - i];
		}
		return out;
	}

	private double[] toNewestFirst(double[] values) {
		double[] out = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = values[values.length - 1 - i];
		}
		return out;
	}

	// ------------------------------------------------------------------ dates

	/**
	 * Row dates are yyyyMMdd for day, week and month rows, yyyyMMddHHmmss when the server sends
	 * the time too, and a time of day (HHmmss, or HHmmss plus two digits) for tick and minute rows,
	 * which are then taken as today.
	 */
	protected static Date parseDate(String date, int periodChartType) {
		if (date == null) {
			return null;
		}
		date = date.trim();
		try {
			if (date.length() >= 14) {
				return new SimpleDateFormat("yyyyMMddHHmmss").parse(date.substring(0, 14));
			}
			if (periodChartType >= 3 && date.length() >= 6 && (date.length() == 6 || date.length() == 8 || periodChartType == 3)) {
				Date time = new SimpleDateFormat("HHmmss").parse(date.substring(0, 6));
				Calendar parsedTime = Calendar.getInstance();
				parsedTime.setTime(time);
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR_OF_DAY, parsedTime.get(Calendar.HOUR_OF_DAY));
				today.set(Calendar.MINUTE, parsedTime.get(Calendar.MINUTE));
				today.set(Calendar.SECOND, parsedTime.get(Calendar.SECOND));
				today.set(Calendar.MILLISECOND, 0);
				return today.getTime();
			}
			if (date.length() >= 8) {
				return new SimpleDateFormat("yyyyMMdd").parse(date.substring(0, 8));
			}
		} catch (ParseException e) {
		}
		return null;
	}

	/**
	 * Collects the items where a new period starts, compared with the next older item: a new
	 * month on the day chart, a new quarter on the week chart, a new year on the month chart, a
	 * new hour on minute charts and every tenth item on the tick chart. The oldest item always
	 * starts a period.
	 */
	public ArrayList<Integer> getDateList() {
		dateList.clear();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < count; i++) {
			if (siseDate[i] == null) {
				continue;
			}
			if (i == count - 1 || siseDate[i + 1] == null) {
				dateList.add(i);
				continue;
			}
			if (mPeriodChartType == 3) {
				if ((count - 1 - i) % 10 == 0) {
					dateList.add(i);
				}
				continue;
			}
			if (periodKey(c, siseDate[i]) != periodKey(c, siseDate[i + 1])) {
				dateList.add(i);
			}
		}
		return dateList;
	}

	private long periodKey(Calendar c, Date date) {
		c.setTime(date);
		long year = c.get(Calendar.YEAR);
		if (mPeriodChartType >= 101) {
			return ((year * 1000 + c.get(Calendar.DAY_OF_YEAR)) * 100) + c.get(Calendar.HOUR_OF_DAY);
		}
		switch (mPeriodChartType) {
		case 1:
			return year * 10 + c.get(Calendar.MONTH) / 3;
		case 2:
			return year;
		default:
			return year * 100 + c.get(Calendar.MONTH);
		}
	}

	// ------------------------------------------------------------------ scaling

	/** First visible item (the rightmost). */
	protected int visibleFrom() {
		int from = mView.mChartLeftItem;
		if (from < 0 || from >= count) {
			from = 0;
		}
		return from;
	}

	/** One past the last visible item (the leftmost). */
	protected int visibleTo() {
		int visible = mView.mChartMaxItemCount > 0 ? mView.mChartMaxItemCount : count;
		return Math.min(count, visibleFrom() + visible);
	}

	/** Height the positions of an area may use: the area minus the 3 px margin on each side. */
	protected static float usableHeight(float areaHeight) {
		return Math.max(areaHeight - 6, 2);
	}

	/**
	 * y of value on a linear scale from max (top) to min (bottom), between 1 and height - 1 so
	 * that every valid point stays above 0. An empty range puts it in the middle.
	 */
	public static float scale(double value, double max, double min, float height) {
		if (max <= min) {
			return height / 2;
		}
		return 1f + (float) ((max - value) / (max - min)) * (height - 2f);
	}

	/**
	 * Price scale of the main area from the visible highs and lows, widened to the moving
	 * averages or bands on screen. Also sets the axis labels, the visible extremes and the
	 * candle positions.
	 */
	public void getMainPosition() {
		int rows = mView.mViewType == 0 ? 4 : 6;
		int from = visibleFrom(), to = visibleTo();
		double max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY;
		maxIndex = -1;
		minIndex = -1;
		boolean withLines = mView.mViewType != 0 && mView.mPISelection != 1;
		for (int i = from; i < to; i++) {
			if (maxIndex < 0 || highPrice[i] > highPrice[maxIndex]) {
				maxIndex = i;
			}
			if (minIndex < 0 || lowPrice[i] < lowPrice[minIndex]) {
				minIndex = i;
			}
			max = Math.max(max, highPrice[i]);
			min = Math.min(min, lowPrice[i]);
			if (withLines) {
				int[][] lines = { ma5Price, ma20Price, ma60Price };
				for (int[] line : lines) {
					if (line[i] > 0) {
						max = Math.max(max, line[i]);
						min = Math.min(min, line[i]);
					}
				}
			}
		}
		if (maxIndex < 0) {
			max = 1;
			min = 0;
		} else if (max == min) {
			// Flat prices: a band of 1% (at least one unit) each side keeps them in the middle.
			double pad = Math.max(1, Math.round(max * 0.01));
			max += pad;
			min = Math.max(0, min - pad);
		}

		mainPriceOriginL = new double[rows + 1];
		mainPriceList = new String[rows + 1];
		for (int r = 0; r <= rows; r++) {
			double v = max - (max - min) * r / rows;
			mainPriceOriginL[r] = v;
			mainPriceList[r] = isRevisionData ? mIndexFormat.format(v / 100.0) : mPriceFormat.format(v);
		}

		float h = usableHeight(mView.mChartMainRect.height());
		double closeMax = Double.NEGATIVE_INFINITY, closeMin = Double.POSITIVE_INFINITY;
		for (int i = 0; i < count; i++) {
			closePos[i] = scale(closePrice[i], max, min, h);
			openPos[i] = scale(openPrice[i], max, min, h);
			highPos[i] = scale(highPrice[i], max, min, h);
			lowPos[i] = scale(lowPrice[i], max, min, h);
			if (i >= from && i < to) {
				closeMax = Math.max(closeMax, closePrice[i]);
				closeMin = Math.min(closeMin, closePrice[i]);
			}
		}
		if (closeMax >= closeMin) {
			closeTopPos = scale(closeMax, max, min, h);
			closeBottomPos = scale(closeMin, max, min, h);
		} else {
			closeTopPos = 1;
			closeBottomPos = h - 1;
		}
		mMainMax = max;
		mMainMin = min;
		mMainHeight = h;
	}

	private double mMainMax = 1, mMainMin = 0;
	private float mMainHeight = 1;

	/**
	 * Positions of the three overlay lines (moving averages, or the bands: upper, middle and lower)
	 * on the scale of the last getMainPosition, and with the volume-profile selection the
	 * profile bars.
	 */
	public void getMAPosition() {
		for (int i = 0; i < count; i++) {
			ma5Pos[i] = ma5Price[i] > 0 ? scale(ma5Price[i], mMainMax, mMainMin, mMainHeight) : 0;
			ma20Pos[i] = ma20Price[i] > 0 ? scale(ma20Price[i], mMainMax, mMainMin, mMainHeight) : 0;
			ma60Pos[i] = ma60Price[i] > 0 ? scale(ma60Price[i], mMainMax, mMainMin, mMainHeight) : 0;
		}
		getAKPosition(Math.max(1, mView.mChartAKCount));
	}

	/**
	 * Volume profile (매물대) of the visible items: the span from the lowest to the highest visible
	 * close is cut into bands, band 0 at the top. akValue is each band's share of the volume in
	 * percent and akPos its bar length, the largest band taking 40% of the main width.
	 */
	public void getAKPosition(int bands) {
		akValue = new double[bands];
		akPos = new float[bands];
		int from = visibleFrom(), to = visibleTo();
		if (from >= to) {
			return;
		}
		int hi = Integer.MIN_VALUE, lo = Integer.MAX_VALUE;
		for (int i = from; i < to; i++) {
			hi = Math.max(hi, closePrice[i]);
			lo = Math.min(lo, closePrice[i]);
		}
		double total = 0;
		double[] vol = new double[bands];
		for (int i = from; i < to; i++) {
			int band = hi == lo ? 0 : (int) ((double) (hi - closePrice[i]) * bands / (hi - lo));
			if (band >= bands) {
				band = bands - 1;
			}
			vol[band] += volume[i];
			total += volume[i];
		}
		double largest = 0;
		for (int b = 0; b < bands; b++) {
			akValue[b] = total > 0 ? vol[b] * 100.0 / total : 0;
			largest = Math.max(largest, akValue[b]);
		}
		float width = mView.mChartMainRect.width() * 0.4f;
		for (int b = 0; b < bands; b++) {
			akPos[b] = largest > 0 ? (float) (akValue[b] / largest) * width : 0;
		}
	}

	/** Volume bars: the visible maximum reaches the top of the sub area. Labels top to bottom. */
	public void getVolumePosition() {
		float areaH = mView.mChartSubRect.height();
		float h = usableHeight(areaH);
		long maxV = 0;
		for (int i = visibleFrom(); i < visibleTo(); i++) {
			maxV = Math.max(maxV, volume[i]);
		}
		for (int i = 0; i < count; i++) {
			volumePos[i] = maxV > 0 ? areaH - 3 - (float) volume[i] / maxV * h : areaH;
		}
		String[] labels = new String[4];
		for (int r = 0; r < 4; r++) {
			labels[r] = formatAmount(maxV * (3 - r) / 3.0);
		}
		subVolumeList = labels;
	}

	public void getMACDPosition() {
		double[] range = visibleRange(macd, true);
		float h = usableHeight(mView.mChartSubRect.height());
		fillPositions(macd, macdPos, range[0], range[1], h);
		macdHelpLinePos = scale(0, range[0], range[1], h) + 3;
	}

	public void getRSIPosition() {
		fillPositions(rsi, rsiPos, 100, 0, usableHeight(mView.mChartSubRect.height()));
	}

	public void getOBVPosition() {
		double[] range = visibleRange(obv, false);
		fillPositions(obv, obvPos, range[0], range[1], usableHeight(mView.mChartSubRect.height()));
		subObvList = new String[] { formatAmount(range[0]), formatAmount((range[0] + range[1]) / 2), formatAmount(range[1]) };
	}

	public void getSTOCHASTICSFastPosition() {
		float h = usableHeight(mView.mChartSubRect.height());
		fillPositions(stochasticsFastK, stochasticsFastKPos, 100, 0, h);
		fillPositions(stochasticsFastD, stochasticsFastDPos, 100, 0, h);
	}

	public void getSTOCHASTICSSlowPosition() {
		float h = usableHeight(mView.mChartSubRect.height());
		fillPositions(stochasticsSlowK, stochasticsSlowKPos, 100, 0, h);
		fillPositions(stochasticsSlowD, stochasticsSlowDPos, 100, 0, h);
	}

	/**
	 * Disparity lines on a scale centred on 100, as wide as the visible value furthest from 100
	 * (at least 1). The help line marks 100; its label is left out of the axis list.
	 */
	public void getDisparityPosition() {
		double d = 1;
		for (int i = visibleFrom(); i < visibleTo(); i++) {
			double[][] lines = { disparity5, disparity10, disparity20 };
			for (double[] line : lines) {
				if (!Double.isNaN(line[i])) {
					d = Math.max(d, Math.abs(line[i] - 100));
				}
			}
		}
		d = Math.ceil(d);
		float h = usableHeight(mView.mChartSubRect.height());
		fillPositions(disparity5, disparity5Pos, 100 + d, 100 - d, h);
		fillPositions(disparity10, disparity10Pos, 100 + d, 100 - d, h);
		fillPositions(disparity20, disparity20Pos, 100 + d, 100 - d, h);
		disparityHelpLinePos = scale(100, 100 + d, 100 - d, h) + 3;
		DecimalFormat df = new DecimalFormat("0.#");
		subDisparityList = new String[] { df.format(100 + d), df.format(100 + d / 2), "100", df.format(100 - d / 2), df.format(100 - d) };
	}

	/** Max and min of the visible values (NO_VALUE skipped); withZero keeps 0 inside. */
	protected double[] visibleRange(double[] values, boolean withZero) {
		double max = withZero ? 0 : Double.NEGATIVE_INFINITY;
		double min = withZero ? 0 : Double.POSITIVE_INFINITY;
		for (int i = visibleFrom(); i < visibleTo(); i++) {
			if (!Double.isNaN(values[i])) {
				max = Math.max(max, values[i]);
				min = Math.min(min, values[i]);
			}
		}
		if (max < min) {
			max = 1;
			min = 0;
		} else if (max == min) {
			max += 1;
			min -= 1;
		}
		return new double[] { max, min };
	}

	private void fillPositions(double[] values, float[] pos, double max, double min, float h) {
		for (int i = 0; i < count; i++) {
			pos[i] = Double.isNaN(values[i]) ? 0 : scale(values[i], max, min, h);
		}
	}

	/** Axis text of a volume-like amount: plain up to 9,999, then "k", from ten million "m". */
	protected String formatAmount(double value) {
		double a = Math.abs(value);
		if (a >= 10000000) {
			return mPriceFormat.format(value / 1000000) + "m";
		}
		if (a >= 10000) {
			return mPriceFormat.format(value / 1000) + "k";
		}
		return mPriceFormat.format(value);
	}

	/**
	 * A pushed price replaces the newest close (the view has already written it); it widens that
	 * item's high and low and the highest price when it goes past them.
	 */
	public void updateCurrentPrice(int price) {
		currentPrice = price;
		if (count <= 0 || price <= 0) {
			return;
		}
		closePrice[0] = price;
		if (price > highPrice[0]) {
			highPrice[0] = price;
		}
		if (lowPrice[0] <= 0 || price < lowPrice[0]) {
			lowPrice[0] = price;
		}
		if (price > highestPrice) {
			highestPrice = price;
		}
	}
}
