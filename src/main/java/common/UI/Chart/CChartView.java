/*
 * Draws a stock chart as an Android View: a mini view (type 0) with a filled close-price line, or
 * a full view with candles, an overlay indicator, min/max tags and an optional lower indicator
 * pane. Rows arrive through setChartData or pushPacketData into mRecvTrData. After computeChart
 * lays out the rectangles, refreshChartView or onLayout build a CChartData pixel model, a
 * date-label list and a visible item count. onDraw paints the dates first, because drawChartDate
 * fills the grid's column spacing, then the grid, axis, series and overlays. Index 0 is the newest
 * row, drawn at the right edge, and mChartLeftItem shifts the window toward older rows as the user
 * pans.
 */
package common.UI.Chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_4099;
import common.Data.Network.Res.CTR_QT06;
import common.UI.R;
import common.util.DataUtils;
import common.util.DisplayUtil;
import common.util.Logger;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CChartView extends View implements IChartDefine {

	protected static final String TAG = "CChartView";

	/**
	 * Pixel-position model built from mRecvTrData by initChartData. onMeasure sets it to null, so
	 * it exists only after a layout pass, and the draw and scroll methods return early while it is
	 * null.
	 */
	protected CChartData mChartData;
	/**
	 * Receives onDataEnd with the date of the oldest loaded row when scrolling reaches the oldest
	 * item.
	 */
	protected IChartDataListener mChartDataListener;
	/**
	 * Number of candle slots that fit across the date row, set by computeCurrentScale; every draw
	 * loop visits at most this many items.
	 */
	protected int mChartMaxItemCount;
	/**
	 * Data index shown in the rightmost slot. Index 0 is the newest row (live tick rows are
	 * inserted at 0), so raising this value scrolls toward older data. leftMove keeps it at or
	 * below count minus mChartMaxItemCount, and rightMove keeps it at or above 0.
	 */
	protected int mChartLeftItem;
	/**
	 * Chart period. The date label format follows it: 1 uses the week pattern, 2 the month
	 * pattern, 3 hour:minute:second with a close line instead of candles, 101 and above
	 * hour:minute, and anything else yy.MM.dd. Values up to 2 also enable indicator recalculation
	 * and data-end requests.
	 */
	protected int mPeriodChartType;
	/**
	 * Values other than 1, 2 and 3 fall into the moving-average branch of drawChartPI; the value
	 * is also passed to CChartUtil.calcPriceIndex as the indicator kind.
	 */
	protected int mPISelection = 0; // 0: 이평, 1: 매물대, 2: BB, 3: 엔벨로프
	/**
	 * Sub pane type as dispatched in drawWildChart: 1 volume, 2 MACD, 3 RSI, 4 OBV, 5 fast
	 * stochastic, 6 slow stochastic, 7 disparity; 0 shows no sub pane and gives the main area the
	 * full height.
	 */
	protected int mSubChartType;
	/**
	 * 0 selects the mini view, which ignores touch; any other value selects the full view.
	 */
	protected int mViewType;
	/**
	 * Candle body width in pixels. In the full view it starts at the minimum set by computeChart
	 * and pinch zoom changes it in 2 px steps; the mini view sets it to one eightieth of the main
	 * width.
	 */
	protected float mCandleWidth;
	/**
	 * Pixels between candles. Each slot is mCandleWidth + mCandleGap wide, and computeChart resets
	 * the gap to 2 on every layout.
	 */
	protected float mCandleGap = 2;
	/**
	 * Smallest candle width in pixels (dp times density); downScale stops at it and computeChart
	 * clamps to it.
	 */
	protected int mCandleMinSize;
	/**
	 * Last x of pointer 0 and pointer 1 in view coordinates. In detail mode mLastX1 holds the
	 * centre of the selected candle slot; mLastX2 is -1 whenever no second pointer is tracked.
	 */
	protected float mLastX1, mLastX2;
	/**
	 * Last y of pointer 0. A value below the main area's bottom suppresses the detail popup and
	 * makes the price tag follow the rightmost visible item instead of the touched one.
	 */
	protected float mLastY1;
	/**
	 * Screen density factor from DisplayUtil, used to turn the dp sizes below into pixels.
	 */
	protected float mDensity = 1.0f;

	/** 매물대 차트용 */
	protected int mChartAKCount = 6;

	/**
	 * Outline colour of the volume-profile bars; the fill uses the same colour at alpha 7F.
	 */
	protected int mChartAKColor;

	/** 볼린저밴드조건 */
	protected int mBBCondition = 1;

	/** 볼린저밴드Upper */
	protected int mChartUpperBBColor;

	/** 볼린저밴드Lower */
	protected int mChartLowerBBColor;

	/** 볼린저밴드Stay */
	protected int mChartStayBBColor;

	/** 엔벨로프 조건 */
	protected int mEVCondition = 1;

	/** 엔벨로프 Upper Color */
	protected int mChartUpperEVColor;

	/** 엔벨로프 Lower Color */
	protected int mChartLowerEVColor;

	/** 엔벨로프 Stay Color */
	protected int mChartStayEVColor;

	/**
	 * Horizontal grid spacing for the main area. Each entry is a vertical step from the previous
	 * line, applied cumulatively by drawChartBackground; initMainWidth fills the list with equal
	 * parts.
	 */
	protected final ArrayList<Float> mChartMainWidthList = new ArrayList<Float>();
	/**
	 * Horizontal grid steps for the sub area, rebuilt by computeSubHelpLine before each full draw.
	 */
	protected final ArrayList<Float> mChartSubWidthList = new ArrayList<Float>();
	/**
	 * Horizontal distances between drawn date labels. drawChartDate refills the list on every
	 * draw, and the backgrounds then use it as vertical grid steps from the right edge, so the
	 * dates must be drawn before the backgrounds.
	 */
	protected final ArrayList<Float> mChartRowList = new ArrayList<Float>();

	/**
	 * Stroke widths in pixels for grid lines, borders, indicator lines, moving-average lines and
	 * the mini chart's close line; they are not scaled by density.
	 */
	protected int mChartLineLength = 1;
	protected int mChartBorderLength = 1;
	protected int mChartGraphLineLength = 2;
	protected int mChartGraphMALineLength = 2;
	protected int mMiniChartGraphLineLength = 1;

	/** 메인 차트 영역 */
	protected final RectF mChartMainRect = new RectF();
	/** 일자 차트 영역 */
	protected final RectF mChartDateRect = new RectF();
	/** 서브 차트 영역 */
	protected final RectF mChartSubRect = new RectF();
	/** 메인 시세 영역 */
	protected final RectF mChartMainPriceRect = new RectF();
	/** 서브 시세 영역 */
	protected final RectF mChartSubPriceRect = new RectF();

	/**
	 * Outer paddings in pixels around the whole chart, all used in computeChart's size arithmetic.
	 */
	protected int mChartLeftPadding = 0;
	protected int mChartRightPadding = 0;
	protected int mChartTopPadding = 0;
	protected int mChartBottomPadding = 0;
	/**
	 * Spacings given in dp. adjustDensity multiplies each of them, except mChartYAxisWidth, by the
	 * density once at start-up.
	 */
	protected float mChartPriceRightPadding = 4.67f;
	protected float mChartPriceLeftPadding = 3.33f;
	protected float mChartDetailPadding = 4.67f;
	protected float mChartDetailBoxPadding = 6.67f;
	protected float mChartSlideBarSize = 3.33f;
	protected float mChartDatePadding = 5.33f;
	/**
	 * Width of the price axis text, measured from the string 999,999,999. Together with the two
	 * price paddings it forms the price column width cpw, used in layout, in placing the detail
	 * box and in touch handling.
	 */
	protected float mChartYAxisWidth = 0;

	/**
	 * True while the detail popup and crosshair are shown; it switches onTouchEvent from pan and
	 * zoom to crosshair tracking.
	 */
	protected boolean mChartShowDetail = false;

	protected int mChartUpperCandleColor;
	protected int mChartLowerCandleColor;
	protected int mChartStayCandleColor;

	protected int mChartVolumeUpperColor;
	protected int mChartVolumeLowerColor;

	protected int mChartMACDColor;
	protected int mChartRSIColor;
	protected int mChartOBVColor;
	protected int mChartStochasticsKColor;
	protected int mChartStochasticsDColor;
	protected int mChartPriceTextColor;
	protected int mChartMaxTextColor;
	protected int mChartMinTextColor;
	protected int mChartDateTextColor;
	protected int mChartLineColor;
	protected int mChartBorderColor;
	protected int mChartGraphColor;
	protected int mChartGraphFillColor;
	protected int mChartMa5Color;
	protected int mChartMa20Color;
	protected int mChartMa60Color;
	protected int mChartMa120Color;

	protected int mChartDetailTextColor;
	protected int mChartDetailBorderColor;
	protected int mChartDetailBackgroundColor;
	protected int mChartDetailCoordinateColor;

	protected float mChartPriceTextSize;
	protected float mChartDateTextSize;
	protected float mChartMinTextSize;
	protected float mChartMaxTextSize;
	protected float mChartDetailTextSize;

	/**
	 * Popup background that is stretched to the detail box in drawChartDetail; initView builds it
	 * from a nine-patch drawable resource.
	 */
	protected NinePatch mChartDetailBGNinePatch;

	protected int mChartMainBGColor;

	protected Drawable mChartMainDrawable;
	protected Drawable mChartSubDrawable;

	protected Drawable mChartDateDrawable;
	protected Drawable mChartScrollDrawable;
	protected final Paint mChartPaint = new Paint();
	protected final Paint mChartTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index (revision) values are stored as hundredths and shown with two decimals through
	 * mChartIndexFormat; ordinary prices and volumes use whole numbers with grouping.
	 */
	protected final DecimalFormat mChartIndexFormat = new DecimalFormat("#,##0.00");
	protected final DecimalFormat mChartPriceFormat = new DecimalFormat("#,##0");
	/**
	 * Label formats for the date axis and the detail popup, chosen by mPeriodChartType.
	 */
	protected final SimpleDateFormat mChartHourFormat = new SimpleDateFormat("HH:mm");
	protected final SimpleDateFormat mChartTickFormat = new SimpleDateFormat("HH:mm:ss");
	protected final SimpleDateFormat mChartDateFormat = new SimpleDateFormat("yy.MM.dd");
	protected final SimpleDateFormat mChartWeekFormat = new SimpleDateFormat("yy.MM.W주");
	protected final SimpleDateFormat mChartMonthFormat = new SimpleDateFormat("yy.MM");
	protected final SimpleDateFormat mDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * mTimeFormat stamps live tick rows in pushPacketData; mDayFormat and mMonthFormat rework the
	 * oldest date in callDataEnd.
	 */
	protected final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HHmmss");
	protected final SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyyMMdd");
	protected final SimpleDateFormat mMonthFormat = new SimpleDateFormat("yyyyMM");
	/**
	 * Most recent touch event, read by the long-click listener to check whether the finger has
	 * moved since ACTION_DOWN.
	 */
	protected MotionEvent mLastMotionEvent;

	/**
	 * MULTI_TOUCH is the pan and pinch mode and SINGLE_TOUCH is the crosshair mode. onTouchEvent
	 * picks one on every event from mChartShowDetail, not from the pointer count.
	 */
	protected final int SINGLE_TOUCH = 1;
	protected final int MULTI_TOUCH = 2;
	protected int mViewTouchType = SINGLE_TOUCH;

	protected int mCurrentOrientation = 0;
	/**
	 * Raw chart response as last set. setChartData and the indicator setters replace it with the
	 * output of CChartUtil.calcPriceIndex, and pushPacketData edits its newest row in place before
	 * the model is rebuilt.
	 */
	protected CTR_QT06 mRecvTrData;

	/** 이동평균선 설정값 */
	protected boolean[] mMASettingArray = { true, true, true };
	/** 이평 */
	protected int mMACondition = 1;

	/**
	 * Latch that limits onDataEnd to one call per touch gesture; onTouchEvent clears it on
	 * ACTION_DOWN.
	 */
	protected boolean mCallDataEnd = false;

	/**
	 * Both constructors run initView, so the density-scaled sizes, colours and detail background
	 * are ready before the first measure.
	 */
	public CChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CChartView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Multiplies the text sizes and dp paddings by the density in place, so it must run only once
	 * on the dp values; initView calls it right after setting them. Sizes given later to the
	 * text-size setters are used as pixels unchanged.
	 */
	protected void adjustDensity() {
		mChartPriceTextSize *= mDensity;
		mChartDateTextSize *= mDensity;
		mChartMinTextSize *= mDensity;
		mChartMaxTextSize *= mDensity;
		mChartDetailTextSize *= mDensity;
		mChartDetailBoxPadding *= mDensity;
		mChartPriceLeftPadding *= mDensity;
		mChartPriceRightPadding *= mDensity;
		mChartDatePadding *= mDensity;
		mChartDetailPadding *= mDensity;
		mChartSlideBarSize *= mDensity;
	}

	/** 데이터 끝을 보는지 체크. */
	protected void callDataEnd() {
		if (mCallDataEnd) {
			return;
		}
		// The latch is set before the checks below, so a call that sends nothing also blocks
		// further calls until the next ACTION_DOWN.
		mCallDataEnd = true;

		// Only periods 0 to 2 with at least one row make a request. The last row is the oldest, so
		// its yyyyMMdd date is passed to the listener.
		if (mChartDataListener != null && mPeriodChartType <= 2 && mRecvTrData != null && mRecvTrData.rowList != null && mRecvTrData.rowList.size() > 0) {
			// 차트 처음(우측끝) 도달시 시세 갱신
			String date = mRecvTrData.rowList.get(mRecvTrData.rowList.size() - 1).date;
			// For monthly data the oldest date moves back one month and its day becomes 31, giving
			// a yyyyMM31 string. If parsing fails, the date is passed unchanged.
			if (mPeriodChartType == 2) {
				try {
					Date d = mDayFormat.parse(date);
					Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					cal.add(Calendar.MONTH, -1);
					d = cal.getTime();
					date = mMonthFormat.format(d) + "31";
				} catch (ParseException e) {
				}
			}
			mChartDataListener.onDataEnd(date);
		}
	}

	/**
	 * Scrolling is possible only when the data holds more items than fit on screen.
	 */
	protected boolean canScroll(RectF rect) {
		if (mChartData == null) {
			return false;
		}

		return mChartMaxItemCount < mChartData.count;
	}

	public void changeOrientation(int orientation) {
		mCurrentOrientation = orientation;
	}

	/**
	 * Splits the measured size, less the paddings, into several areas: the main area, the price
	 * column (cpw wide) to its right, the date row below, and in the full view the sub area with
	 * its own price column. It needs a measured size, so it is called from onLayout,
	 * refreshChartView and the setters that change heights. It also sets mCandleGap, and in the
	 * full view raises mCandleWidth to the minimum.
	 */
	protected void computeChart() {
		int chartHeight = getMeasuredHeight() - mChartTopPadding - mChartBottomPadding;
		int chartWidth = getMeasuredWidth() - mChartLeftPadding - mChartRightPadding;

		mChartTextPaint.setTextSize(mChartPriceTextSize);
		float cpw = mChartYAxisWidth + mChartPriceRightPadding + mChartPriceLeftPadding;

		// Height of the date row is one line of price-size text plus padding, even though the date
		// labels themselves use mChartDateTextSize.
		float dh = mChartTextPaint.getTextSize() + mChartDatePadding;

		// In the mini view the main area and the date row share the whole height, and there is no
		// sub area.
		if (mViewType == 0) {
			mChartMainRect.left = mChartLeftPadding;
			mChartMainRect.right = chartWidth - cpw;
			mChartMainRect.top = mChartTopPadding;
			mChartMainRect.bottom = mChartMainRect.top + chartHeight - dh;

			mChartMainPriceRect.left = mChartMainRect.right + 1;
			mChartMainPriceRect.right = mChartMainPriceRect.left + cpw;
			mChartMainPriceRect.top = mChartMainRect.top;
			mChartMainPriceRect.bottom = mChartMainRect.bottom;

			mChartDateRect.left = mChartMainRect.left;
			mChartDateRect.right = mChartMainRect.right;
			mChartDateRect.top = mChartMainRect.bottom + 1;
			mChartDateRect.bottom = mChartDateRect.top + dh;

			mCandleGap = 2;
			// 양봉 : 필드 1줄당 80 필드로 표시한다.
			float width = mChartMainRect.width() / 80.0f;
			// Example: a 640 px main area gives 8 px candles, and computeCurrentScale then fits
			// 640 / (8 + 2) = 64 slots.
			mCandleWidth = width;
		}
		else {
			// With a sub chart, the main area plus the date row take 69% of the height. For a 1000
			// px chart, subHeight is 690, the main area gets 690 minus the date row, and the sub
			// area gets about 308 px after the two 1 px separators.
			int subHeight = chartHeight;
			if (mSubChartType != 0) {
				subHeight = (int) (chartHeight * 0.69f);
			}
			mChartMainRect.left = mChartLeftPadding;
			mChartMainRect.right = chartWidth - cpw;
			mChartMainRect.top = mChartTopPadding;
			mChartMainRect.bottom = mChartMainRect.top + subHeight - dh;

			mChartMainPriceRect.left = mChartMainRect.right + 1;
			mChartMainPriceRect.right = mChartMainPriceRect.left + cpw;
			mChartMainPriceRect.top = mChartMainRect.top;
			mChartMainPriceRect.bottom = mChartMainRect.bottom;

			mChartDateRect.left = mChartMainRect.left;
			mChartDateRect.right = mChartMainRect.right;
			mChartDateRect.top = mChartMainRect.bottom + 1;
			mChartDateRect.bottom = mChartDateRect.top + dh;

			mChartSubRect.left = mChartMainRect.left;
			mChartSubRect.right = mChartMainRect.right;
			mChartSubRect.top = mChartDateRect.bottom + 1;
			mChartSubRect.bottom = chartHeight + mChartTopPadding;

			mChartSubPriceRect.left = mChartMainPriceRect.left;
			mChartSubPriceRect.right = mChartMainPriceRect.right;
			mChartSubPriceRect.top = mChartSubRect.top;
			mChartSubPriceRect.bottom = mChartSubRect.bottom;

			mCandleGap = 2;

			// The candle width starts at 0, so the first full layout sets it to the minimum; wider
			// widths from zooming survive later layouts.
			if (mCandleWidth < mCandleMinSize) {
				mCandleWidth = mCandleMinSize;
			}
		}
	}

	/**
	 * Example: a 700 px date row with 5 px candles and 2 px gaps fits round(700 / 7) = 100 slots.
	 * Rounding can allow one slot more than the width strictly holds.
	 */
	protected void computeCurrentScale() {
		mChartMaxItemCount = Math.round(mChartDateRect.width() / (mCandleWidth + mCandleGap));
	}

	/**
	 * Builds the sub area's horizontal grid for the current sub type as vertical steps, which
	 * drawChartBackground applies cumulatively. Types 2 and 7 read helper-line positions from
	 * mChartData, so the model must exist; types 0 and 4 get no lines.
	 */
	protected void computeSubHelpLine() {
		mChartSubWidthList.clear();
		switch (mSubChartType) {
		// Volume: three equal steps give lines at one third, two thirds and the bottom edge.
		case 1:
			for (int row = 0; row < 3; row++) {
				mChartSubWidthList.add(mChartSubRect.height() / 3.0f);
			}
			break;

		// A single step puts the line at the model's MACD helper offset, the same offset
		// drawChartMACD uses for its 0 label.
		case 2:
			mChartSubWidthList.add((float) mChartData.macdHelpLinePos);
			break;

		// Steps of 30% then 40% put lines at 30% and 70% of the pane height; for example, a 200 px
		// pane gets lines at 60 and 140.
		case 3:
			mChartSubWidthList.add(mChartSubRect.height() * 3.0f / 10.0f);
			mChartSubWidthList.add(mChartSubRect.height() * 4.0f / 10.0f);
			break;

		// For both stochastic types, steps of 20% then 60% put lines at 20% and 80% of the pane
		// height.
		case 5:
			mChartSubWidthList.add(mChartSubRect.height() * 2.0f / 10.0f);
			mChartSubWidthList.add(mChartSubRect.height() * 6.0f / 10.0f);
			break;

		case 6:
			mChartSubWidthList.add(mChartSubRect.height() * 2.0f / 10.0f);
			mChartSubWidthList.add(mChartSubRect.height() * 6.0f / 10.0f);
			break;

		case 7:
			mChartSubWidthList.add((float) mChartData.disparityHelpLinePos);
			break;
		}
	}

	/**
	 * Narrows the candles by 2 px per pinch event while they are wider than the minimum, then
	 * rebuilds the model and visible count through refreshChartView.
	 */
	protected void downScale() {
		if (mCandleWidth > mCandleMinSize) {
			mCandleWidth -= 2;
			refreshChartView();
		}
	}

	/**
	 * Draws the volume-profile overlay. The span between the model's top and bottom close
	 * positions is cut into mChartAKCount horizontal bands, stacked downward from the main area's
	 * left edge. Each band is as long as akPos[i] and carries a percentage label from akValue[i],
	 * so both arrays must hold at least mChartAKCount entries.
	 */
	protected void drawChartAK(Canvas canvas) {
		int width = 25;
		final int midGap = 3;
		canvas.save();
		canvas.translate(mChartMainRect.left, mChartData.closeTopPos);
		final int maCount = mChartAKCount;
		// Each band is its share of the span minus the 3 px gap: a 600 px span and 6 bands give 97
		// px bands placed every 100 px.
		float barWidth = (mChartData.closeBottomPos - mChartData.closeTopPos) / maCount - midGap;

		for (int i = 0; i < maCount; i++) {
			if (i != 0) {
				canvas.translate(0, barWidth + midGap);
			}

			// The outline and then a fill in the same colour at alpha 7F are drawn over the same
			// rectangle.
			mChartPaint.setStyle(Paint.Style.STROKE);
			mChartPaint.setStrokeWidth(mChartGraphLineLength);
			mChartPaint.setColor(mChartAKColor);
			canvas.drawRect(0f, 0f, mChartData.akPos[i], barWidth, mChartPaint);
			mChartPaint.setStyle(Paint.Style.FILL);
			mChartPaint.setColor(CChartUtil.setAlphaColor("7F", mChartAKColor));
			canvas.drawRect(0f, 0f, mChartData.akPos[i], barWidth, mChartPaint);

			String maStr = String.format("%.2f", mChartData.akValue[i]) + "%";
			Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			tmpPaint.setColor(DEFAULT_AK_TEXT_COLOR);
			// The label text size is a fixed 25 px and is not scaled by density.
			tmpPaint.setTextSize(width);

			Rect rect = new Rect();
			tmpPaint.getTextBounds(maStr, 0, maStr.length(), rect);
			int textWidth = rect.width() + 6;
			int textHeight = rect.height();
			// The label ends 6 px inside the bar's right end. When the bar is shorter than the
			// label, the label starts 6 px past the bar's end instead. Its baseline sits near the
			// band's vertical middle.
			float drawX = (mChartData.akPos[i] - textWidth);
			if (textWidth > mChartData.akPos[i]) {
				drawX = mChartData.akPos[i] + 6;
			}
			canvas.drawText(maStr, drawX, textHeight + (int) (barWidth / 2f - rect.height() / 2), tmpPaint);
		}
		canvas.restore();
		// The legend with the band count is drawn after restore, in view coordinates at the main
		// area's top-left.
		Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tmpPaint.setColor(Color.BLACK);
		tmpPaint.setFakeBoldText(true);
		tmpPaint.setTextSize(mChartPriceTextSize);

		float fontHeight = tmpPaint.getTextSize();
		float offsetX = mChartMainRect.left + 10;
		float offsetY = mChartMainRect.top + fontHeight + 2;
		canvas.drawText("매물대 수 (" + mChartAKCount + ")", offsetX, offsetY, tmpPaint);
	}

	/**
	 * Paints one chart area in this order: the optional background drawable, a fill in
	 * mChartMainBGColor, a frame, horizontal lines at cumulative offsets from rowList, and
	 * vertical lines at cumulative offsets from the right edge taken from colList.
	 */
	protected void drawChartBackground(Canvas canvas, RectF rect, Drawable drawable, ArrayList<Float> rowList, ArrayList<Float> colList) {
		/* 보조 배경 */
		if (drawable != null) {
			// A ColorDrawable is drawn under a clip of the area instead of receiving bounds; other
			// drawables are stretched to the area.
			if (drawable instanceof ColorDrawable) {
				canvas.save();
				canvas.clipRect(rect);
				drawable.draw(canvas);
				canvas.restore();
			}
			else {
				drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
				drawable.draw(canvas);
			}
		}

		// mChartPaint is shared by all draw methods. Only its colour and stroke width are set
		// here, so its style is whatever the previous call left.
		mChartPaint.setColor(mChartMainBGColor);
		canvas.drawRect(rect, mChartPaint);
		canvas.save();
		canvas.translate(rect.left, rect.top);
		mChartPaint.setColor(mChartLineColor);
		mChartPaint.setStrokeWidth(mChartLineLength);

		canvas.drawLine(0, 0, rect.width() - 1, 0, mChartPaint);
		canvas.drawLine(0, rect.height() - 1, rect.width() - 1, rect.height() - 1, mChartPaint);
		canvas.drawLine(0, 0, 0, rect.height() - 1, mChartPaint);
		canvas.drawLine(rect.width() - 1, 0, rect.width() - 1, rect.height() - 1, mChartPaint);

		// Each entry moves the pen down by that amount before a line is drawn, so entries are gaps
		// between lines, not absolute positions: gaps of 100, 100, 100 draw lines at 100, 200 and
		// 300.
		if (rowList != null) {
			canvas.save();
			for (int i = 0; i < rowList.size(); i++) {
				canvas.translate(0, rowList.get(i));
				canvas.drawLine(0, 0, rect.width(), 0, mChartPaint);
			}
			canvas.restore();
		}

		// Columns step leftward from the right edge by the distances drawChartDate recorded
		// between date labels, so the vertical grid lines line up with the labels.
		if (colList != null) {
			canvas.save();
			canvas.translate(rect.right, 0);

			for (int i = 0; i < colList.size(); i++) {
				canvas.translate(colList.get(i) * -1.0f, 0);
				canvas.drawLine(0, 0, 0, rect.height(), mChartPaint);
			}
			canvas.restore();
		}
		canvas.restore();
	}

	/**
	 * Draws selected edges of an area from a bitmask: 0x2 top, 0x4 right, 0x8 bottom; other bits
	 * draw nothing. So 12 draws right and bottom, 6 draws right and top, and 9 draws only the
	 * bottom.
	 */
	protected void drawChartBorder(Canvas canvas, RectF rect, int sides) {
		canvas.save();
		canvas.translate(rect.left, rect.top);
		mChartPaint.setColor(mChartBorderColor);
		mChartPaint.setStrokeWidth(mChartBorderLength);

		if ((sides & 0x4) == 0x4) {
			canvas.drawLine(rect.width() - mChartBorderLength, 0, rect.width() - mChartBorderLength, rect.height(), mChartPaint);
		}

		if ((sides & 0x2) == 0x2) {
			canvas.drawLine(0, 0, rect.width(), 0, mChartPaint);
		}

		if ((sides & 0x8) == 0x8) {
			canvas.drawLine(0, rect.height() - mChartBorderLength + 1, rect.width(), rect.height() - mChartBorderLength + 1, mChartPaint);
		}

		canvas.restore();
	}

	/**
	 * Draws candles from right to left. The canvas starts at the main area's right edge, 3 px
	 * below its top (the offset every series uses), and moves one slot left before each candle, so
	 * slot 0 holds item mChartLeftItem. Nothing is drawn when the model's highest price is 0.
	 */
	protected void drawChartCandle(Canvas canvas) {
		if (mChartData.highestPrice == 0) {
			return;
		}
		canvas.save();
		canvas.translate(mChartMainRect.right, mChartMainRect.top + 3);
		float gap = mCandleWidth + mCandleGap;
		for (int cdl = 0; cdl < mChartMaxItemCount; cdl++) {
			int i = cdl + mChartLeftItem;
			if (i >= mChartData.count) {
				break;
			}
			canvas.translate(-1.0f * gap, 0);

			// Y grows downward and the price axis puts higher prices at smaller y. A close
			// position below the open therefore means a falling candle, which takes the lower
			// colour with wicks above and below the body. Rising candles draw one wick from high
			// to low under the body, and equal open and close draw a flat line.
			if (mChartData.closePos[i] > mChartData.openPos[i]) {

				mChartPaint.setColor(mChartLowerCandleColor);
				mChartPaint.setStyle(Paint.Style.STROKE);
				// Wick width is a quarter of the slot, for example 1.75 px for 5 px candles with 2
				// px gaps.
				mChartPaint.setStrokeWidth(gap / 4);
				canvas.drawLine(mCandleWidth / 2, mChartData.highPos[i], mCandleWidth / 2, mChartData.openPos[i], mChartPaint);
				canvas.drawLine(mCandleWidth / 2, mChartData.closePos[i], mCandleWidth / 2, mChartData.lowPos[i], mChartPaint);

				mChartPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(0, mChartData.openPos[i], mCandleWidth, mChartData.closePos[i], mChartPaint);
			}
			else if (mChartData.closePos[i] < mChartData.openPos[i]) {

				mChartPaint.setColor(mChartUpperCandleColor);
				mChartPaint.setStyle(Paint.Style.STROKE);
				mChartPaint.setStrokeWidth(gap / 4);
				canvas.drawLine(mCandleWidth / 2, mChartData.highPos[i], mCandleWidth / 2, mChartData.lowPos[i], mChartPaint);

				mChartPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(0, mChartData.closePos[i], mCandleWidth, mChartData.openPos[i], mChartPaint);
			}
			else if (mChartData.closePos[i] == mChartData.openPos[i]) {

				mChartPaint.setColor(mChartStayCandleColor);
				mChartPaint.setStyle(Paint.Style.STROKE);
				mChartPaint.setStrokeWidth(gap / 4);
				canvas.drawLine(mCandleWidth / 2, mChartData.highPos[i], mCandleWidth / 2, mChartData.lowPos[i], mChartPaint);

				mChartPaint.setStyle(Paint.Style.FILL);
				canvas.drawLine(0, mChartData.openPos[i], mCandleWidth, mChartData.openPos[i], mChartPaint);
			}
		}
		canvas.restore();
	}

	/**
	 * Draws the close price as a line from the rightmost visible item leftward, one slot per item,
	 * and optionally fills below it for the mini view. It returns when there are no close
	 * positions; mChartLeftItem must index a valid item.
	 */
	protected void drawChartClosePrice(Canvas canvas, boolean drawBG) {
		if (mChartData.closePos == null || mChartData.closePos.length == 0) {
			return;
		}

		canvas.save();
		canvas.translate(mChartMainRect.left, mChartMainRect.top + 3);
		float width = 0;
		float gap = mCandleWidth + mCandleGap;

		Path kPath = new Path();
		kPath.moveTo(mChartMainRect.right, mChartData.closePos[mChartLeftItem]);
		for (int cdl = 1; cdl < mChartMaxItemCount; cdl++) {
			if (cdl + mChartLeftItem >= mChartData.count) {
				break;
			}
			kPath.lineTo(mChartMainRect.right - (width + (cdl * gap)), mChartData.closePos[cdl + mChartLeftItem]);
		}

		Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// The fill path continues the line down to the main area's bottom (height minus 3 cancels
		// the 3 px shift) at the x of the last data item, then runs back to the right edge. It is
		// painted at alpha 125 beneath the line.
		if (drawBG) {
			Path kBGPath = new Path(kPath);

			kBGPath.lineTo(mChartMainRect.right - (gap * (mChartData.closePrice.length - 1) + width), mChartMainRect.height() - 3);
			kBGPath.lineTo(mChartMainRect.right, mChartMainRect.height() - 3);
			bgPaint.setColor(mChartGraphFillColor);
			bgPaint.setStyle(Paint.Style.FILL);
			bgPaint.setAlpha(125);
			canvas.drawPath(kBGPath, bgPaint);
		}

		Paint kPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		kPaint.setColor(mChartGraphColor);
		kPaint.setAlpha(255);
		kPaint.setStyle(Paint.Style.STROKE);
		kPaint.setStrokeWidth(mMiniChartGraphLineLength);
		canvas.drawPath(kPath, kPaint);
		canvas.restore();
	}

	/**
	 * Draws the date row from the model's label indexes, without skipping any.
	 */
	protected void drawChartDate(Canvas canvas) {
		drawChartDate(canvas, mChartData.dateList, 0, 0);
	}

	/**
	 * Walks xList from the right edge leftward, moving the canvas by each index's distance from
	 * the previous one and drawing a centred label where there is room. Indexes are read in
	 * ascending order, since the walk stops at the first one past the visible window. gridSize
	 * makes only every (gridSize+1)-th entry eligible. Each drawn label records the distance since
	 * the previous one in mChartRowList for the vertical grid.
	 */
	protected void drawChartDate(Canvas canvas, ArrayList<Integer> xList, int gridSize, int dateFormByHour) {
		/* 배경 */
		if (mChartDateDrawable != null) {
			mChartDateDrawable.setBounds(0, 0, (int) mChartDateRect.width(), (int) mChartDateRect.height());
			mChartDateDrawable.draw(canvas);
		}

		mChartRowList.clear();

		mChartTextPaint.setColor(mChartDateTextColor);
		mChartTextPaint.setTextSize(mChartDateTextSize);
		float fontHeight = mChartTextPaint.getTextSize();
		int left = mChartLeftItem;
		float gap = mCandleWidth + mCandleGap;
		float offsetY = (mChartDateRect.height() - fontHeight) / 2;
		canvas.save();
		canvas.translate(mChartDateRect.right, mChartDateRect.top + offsetY);

		int count = 0;
		int skip = gridSize;
		int firstStep = 1;
		float rowWidth = 0;

		for (int i : xList) {
			int index = i;
			if (index < mChartLeftItem) {
				continue;
			}
			else if (index >= mChartLeftItem + mChartMaxItemCount) {
				break;
			}
			// The first visible index adds half a slot so labels sit under the candle centre;
			// later ones move by whole slots from the previous index.
			float step = ((index - left) * gap);
			if (firstStep == 1) {
				step += (gap / 2.0f);
				firstStep = 0;
			}
			canvas.translate(step * -1.0f, 0.0f);
			rowWidth += step;
			if (skip == 0) {
				// A row without a date is skipped, but it still becomes the reference for the next
				// step, since the canvas has already moved.
				if (mChartData.siseDate[index] == null) {
					left = index;
					continue;
				}

				String dateText = null;
				if (mPeriodChartType >= 101) {
					dateText = mChartHourFormat.format(mChartData.siseDate[index]);
				}
				else if (mPeriodChartType == 3) {
					dateText = mChartTickFormat.format(mChartData.siseDate[index]);
				}
				else if (mPeriodChartType == 2) {
					dateText = mChartMonthFormat.format(mChartData.siseDate[index]);
				}
				else if (mPeriodChartType == 1) {
					dateText = mChartWeekFormat.format(mChartData.siseDate[index]);
				}
				else {
					dateText = mChartDateFormat.format(mChartData.siseDate[index]);
				}

				// A label is drawn if it is the first one, or if the step from the previous index
				// or the distance since the last drawn label exceeds its width plus 6 px. Example
				// with 7 px slots, 40 px labels and indexes 0, 5 and 10: index 0 is drawn at 3.5
				// px, index 5 (35 px away) is skipped, and index 10 (70 px since the last label)
				// is drawn, recording 70.
				float textWidth = mChartTextPaint.measureText(dateText) + 6;
				float moveStep = (textWidth / 2) * -1.0f;
				float textY = fontHeight - 2;

				/* 일자 */
				if (count == 0 || step > textWidth || rowWidth > textWidth) {
					canvas.drawText(dateText, moveStep, textY, mChartTextPaint);
					mChartRowList.add(rowWidth);
					rowWidth = 0;
					count = 1;

				}

				skip = gridSize;
			}
			else {
				skip--;
			}

			left = index;
		}
		canvas.restore();
	}

	/**
	 * Draws the crosshair and a popup for the item under mLastX1, listing date, time (periods 3
	 * and above), open, high, low, close and volume. It returns without drawing when detail mode
	 * is off, when the index has no data or date, or when the last touch lies below the main area.
	 */
	protected void drawChartDetail(Canvas canvas) {

		if (!mChartShowDetail) {
			return;
		}

		// Slots are counted from the main area's right edge. With the edge at 700, x at 660 and 7
		// px slots, (700 - 660) / 7 truncates to 5, so the item is mChartLeftItem + 5.
		int index = (int) ((mChartMainRect.right - mLastX1) / (mCandleWidth + mCandleGap)) + mChartLeftItem;
		// 상세정보는 데이터에 대해서만 호출이 되지만 방어코드
		if (index < 0 || index >= mChartData.count || index >= mChartData.siseDate.length || mChartData.siseDate[index] == null) {
			return;
		}

		// Six rows by default and seven when the time row is added.
		int detailCount = 6;
		final float cpw = mChartYAxisWidth + mChartPriceRightPadding + mChartPriceLeftPadding;
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		if (mLastY1 > mChartMainRect.bottom) {
			return;
		}

		textPaint.setColor(mChartDetailTextColor);
		textPaint.setTextSize(mChartDetailTextSize);

		SimpleDateFormat yFormat = mChartTickFormat;
		SimpleDateFormat xFormat = mChartDateFormat;
		if (mPeriodChartType >= 3) {
			detailCount = 7;
		}
		else {
			if (mPeriodChartType == 2) {
				xFormat = mChartMonthFormat;
			}
			else if (mPeriodChartType == 1) {
				xFormat = mChartWeekFormat;
			}
		}

		// The volume row is dropped for items with no volume, which shrinks the box by one row.
		if (this.mChartData.volume[index] <= 0) {
			detailCount--;
		}

		float fontHeight = textPaint.getTextSize();
		float titleWidth = textPaint.measureText("거래량");
		float dateWidth = textPaint.measureText(xFormat.format(mChartData.siseDate[index]));
		float valueWidth = dateWidth;
		// The value column is as wide as the widest of the date text, the high price and the
		// volume text; the box adds the label width and four box paddings.
		valueWidth = Math.max(textPaint.measureText(String.valueOf(mChartData.highPrice[index])), valueWidth);

		if (mChartData.isThousand[index]) {
			valueWidth = Math.max(textPaint.measureText(String.valueOf(mChartData.volume[index] + "천주")), valueWidth);
		}
		else {
			valueWidth = Math.max(textPaint.measureText(String.valueOf(mChartData.volume[index] + "주")), valueWidth);
		}

		// The crosshair is a 3 px line spanning the main area and, when a sub chart is shown, the
		// sub area.
		mChartPaint.setColor(mChartDetailCoordinateColor);
		mChartPaint.setStrokeWidth(3);
		canvas.drawLine(mLastX1, 0, mLastX1, mChartMainRect.height() - mChartBorderLength, mChartPaint);
		if (mSubChartType != 0) {
			canvas.drawLine(mLastX1, mChartSubRect.top + mChartBorderLength, mLastX1, mChartSubRect.bottom, mChartPaint);
		}

		RectF rect = new RectF();
		// When the touch is in the right half of the view, the box goes to the left edge.
		// Otherwise it goes to the right side, just left of the price column, which keeps it in
		// the half away from the touch.
		rect.left = mLastX1 > this.getMeasuredWidth() / 2 ? mChartPriceLeftPadding : this.getMeasuredWidth() - valueWidth - titleWidth - mChartDetailBoxPadding * 4 - cpw;
		rect.right = rect.left + valueWidth + titleWidth + mChartDetailBoxPadding * 4;
		rect.top = mChartDetailPadding;
		rect.bottom = rect.top + ((fontHeight + mChartDetailPadding) * detailCount) + mChartDetailPadding * 2;

		mChartDetailBGNinePatch.draw(canvas, rect);

		mChartPaint.setStyle(Paint.Style.STROKE);
		mChartPaint.setStrokeWidth(1);

		canvas.save();
		canvas.translate(rect.left, rect.top);
		canvas.drawText("날   짜", mChartDetailBoxPadding, fontHeight + mChartDetailPadding, textPaint);
		canvas.drawText(xFormat.format(mChartData.siseDate[index]), mChartDetailBoxPadding * 2 + titleWidth, fontHeight + mChartDetailPadding, textPaint);
		if (mPeriodChartType >= 3) {
			canvas.translate(0, fontHeight + mChartDetailPadding);
			canvas.drawText("시   간", mChartDetailBoxPadding, fontHeight + mChartDetailPadding, textPaint);
			canvas.drawText(yFormat.format(mChartData.siseDate[index]), mChartDetailBoxPadding * 2 + titleWidth, fontHeight + mChartDetailPadding, textPaint);
		}
		canvas.translate(0, fontHeight + mChartDetailPadding);
		{
			float value = mChartData.openPrice[index];
			canvas.drawText("시   가", mChartDetailBoxPadding, fontHeight + mChartDetailPadding, textPaint);
			// Revision data stores hundredths, so values are divided by 100 and shown with two
			// decimals; for example, 123456 shows as 1,234.56.
			DecimalFormat df = mChartData.isRevisionData ? mChartIndexFormat : mChartPriceFormat;
			if (mChartData.isRevisionData) {
				value = value / 100;
			}
			canvas.drawText(df.format(value), mChartDetailBoxPadding * 2 + titleWidth, fontHeight + mChartDetailPadding, textPaint);
		}

		canvas.translate(0, fontHeight + mChartDetailPadding);
		{
			float value = mChartData.highPrice[index];
			canvas.drawText("고   가", mChartDetailBoxPadding, fontHeight + mChartDetailPadding, textPaint);
			DecimalFormat df = mChartData.isRevisionData ? mChartIndexFormat : mChartPriceFormat;
			if (mChartData.isRevisionData) {
				value = value / 100;
			}
			canvas.drawText(df.format(value), mChartDetailBoxPadding * 2 + titleWidth, fontHeight + mChartDetailPadding, textPaint);
		}

		canvas.translate(0, fontHeight + mChartDetailPadding);
		{
			float value = mChartData.lowPrice[index];
			canvas.drawText("저   가", mChartDetailBoxPadding, fontHeight + mChartDetailPadding, textPaint);
			DecimalFormat df = mChartData.isRevisionData ? mChartIndexFormat : mChartPriceFormat;
			if (mChartData.isRevisionData) {
				value = value / 100;
			}
			canvas.drawText(df.format(value), mChartDetailBoxPadding * 2 + titleWidth, fontHeight + mChartDetailPadding, textPaint);
		}

		canvas.translate(0, fontHeight + mChartDetailPadding);
		{
			float value = mChartData.closePrice[index];
			canvas.drawText("종   가", mChartDetailBoxPadding, fontHeight + mChartDetailPadding, textPaint);
			DecimalFormat df = mChartData.isRevisionData ? mChartIndexFormat : mChartPriceFormat;
			if (mChartData.isRevisionData) {
				value = value / 100;
			}
			canvas.drawText(df.format(value), mChartDetailBoxPadding * 2 + titleWidth, fontHeight + mChartDetailPadding, textPaint);
		}
		canvas.translate(0, fontHeight + mChartDetailPadding);
		{
			float value = mChartData.volume[index];
			if (value > 0) {
				textPaint.setColor(mChartDetailTextColor);
				canvas.drawText("거래량", mChartDetailBoxPadding, fontHeight + mChartDetailPadding, textPaint);
				String sign = "주";
				if (mChartData.isThousand[index]) {
					sign = "천주";
				}
				canvas.drawText(mChartPriceFormat.format(value) + sign, mChartDetailBoxPadding * 2 + titleWidth, fontHeight + mChartDetailPadding, textPaint);
			}
		}
		canvas.restore();

	}

	/**
	 * Draws three disparity lines in the sub area using the MA5, MA20 and MA60 colours. It then
	 * adds a black helper line at the model's helper position, a legend, a fixed 100 label at that
	 * line, and the axis labels.
	 */
	protected void drawChartDisparity(Canvas canvas) {
		canvas.save();
		canvas.translate(mChartSubRect.left, mChartSubRect.top + 3);
		Path path1 = new Path();
		Path path2 = new Path();
		Path path3 = new Path();

		float gap = mCandleWidth + mCandleGap;
		int saved1 = 0;
		int saved2 = 0;
		int saved3 = 0;
		for (int cdl = 0; cdl < mChartMaxItemCount; cdl++) {
			int i = cdl + mChartLeftItem;
			float x = mChartSubRect.right - (cdl * gap);
			if (i >= mChartData.count) {
				break;
			}
			// Positions of 0 or less mean no value. The first valid point starts the path and
			// later ones join to it, so missing items are bridged rather than breaking the line;
			// the MACD, OBV, RSI, stochastic and overlay loops follow the same rule.
			if (mChartData.disparity5Pos[i] > 0) {
				if (saved1++ == 0) {
					path1.moveTo(x, mChartData.disparity5Pos[i]);
				}
				else {
					path1.lineTo(x, mChartData.disparity5Pos[i]);
				}
			}
			if (mChartData.disparity10Pos[i] > 0) {
				if (saved2++ == 0) {
					path2.moveTo(x, mChartData.disparity10Pos[i]);
				}
				else {
					path2.lineTo(x, mChartData.disparity10Pos[i]);
				}
			}
			if (mChartData.disparity20Pos[i] > 0) {
				if (saved3++ == 0) {
					path3.moveTo(x, mChartData.disparity20Pos[i]);
				}
				else {
					path3.lineTo(x, mChartData.disparity20Pos[i]);
				}
			}
		}

		Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (saved1 > 0) {
			tmpPaint.setColor(mChartMa5Color);
			tmpPaint.setStyle(Paint.Style.STROKE);
			tmpPaint.setStrokeWidth(mChartGraphLineLength);
			canvas.drawPath(path1, tmpPaint);
		}

		if (saved2 > 0) {
			tmpPaint.setColor(mChartMa20Color);
			tmpPaint.setStyle(Paint.Style.STROKE);
			tmpPaint.setStrokeWidth(mChartGraphLineLength);
			canvas.drawPath(path2, tmpPaint);
		}

		if (saved3 > 0) {
			tmpPaint.setColor(mChartMa60Color);
			tmpPaint.setStyle(Paint.Style.STROKE);
			tmpPaint.setStrokeWidth(mChartGraphLineLength);
			canvas.drawPath(path3, tmpPaint);
		}

		tmpPaint.setColor(Color.BLACK);
		// The helper line marks disparityHelpLinePos, the same offset that places the 100 label on
		// the price axis and the grid line from computeSubHelpLine.
		canvas.drawLine(mChartSubRect.left, mChartData.disparityHelpLinePos, mChartSubRect.right, mChartData.disparityHelpLinePos, tmpPaint);
		canvas.restore();
		Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		legendPaint.setColor(Color.BLACK);
		legendPaint.setFakeBoldText(true);
		legendPaint.setTextSize(mChartPriceTextSize);

		float fontHeight = legendPaint.getTextSize();
		float offsetX = mChartSubRect.left + 10;
		float offsetY = mChartSubRect.top + fontHeight + 2;
		canvas.drawText("이격도", offsetX, offsetY, legendPaint);

		offsetX += legendPaint.measureText("이격도") + 10;
		legendPaint.setColor(mChartMa5Color);
		canvas.drawText("■ 5", offsetX, offsetY, legendPaint);
		offsetX += legendPaint.measureText("■ 5") + 10;
		legendPaint.setColor(mChartMa20Color);
		canvas.drawText("■ 10", offsetX, offsetY, legendPaint);
		offsetX += legendPaint.measureText("■ 10") + 10;
		legendPaint.setColor(mChartMa60Color);
		canvas.drawText("■ 20", offsetX, offsetY, legendPaint);

		canvas.save();
		canvas.translate(mChartSubPriceRect.left, mChartSubPriceRect.top + mChartData.disparityHelpLinePos);
		mChartTextPaint.setColor(mChartPriceTextColor);

		mChartTextPaint.setTextSize(mChartPriceTextSize);
		float fH = mChartTextPaint.getTextSize();
		canvas.drawText("100", mChartSubPriceRect.width() - mChartTextPaint.measureText("100") - mChartPriceRightPadding, fH / 2 - 1, mChartTextPaint);
		canvas.restore();

		// The fixed 100 label is already drawn at the helper line, so the axis pass skips any
		// entry equal to 100.
		drawChartYaxisByPrice(canvas, mChartSubPriceRect, mChartData.subDisparityList, "100", 0);
	}

	/**
	 * Draws the MACD line in the sub area and a 0 label on the price axis at the model's
	 * macdHelpLinePos; computeSubHelpLine puts the grid line at the same offset.
	 */
	protected void drawChartMACD(Canvas canvas) {
		canvas.save();
		canvas.translate(mChartSubRect.left, mChartSubRect.top + 3);
		Path kPath = new Path();

		float gap = mCandleWidth + mCandleGap;
		int ksaved = 0;
		for (int cdl = 0; cdl < mChartMaxItemCount; cdl++) {
			int i = cdl + mChartLeftItem;
			float x = mChartSubRect.right - (cdl * gap);
			if (i >= mChartData.count) {
				break;
			}
			if (mChartData.macdPos[i] > 0) {
				if (ksaved++ == 0) {
					kPath.moveTo(x, mChartData.macdPos[i]);
				}
				else {
					kPath.lineTo(x, mChartData.macdPos[i]);
				}
			}
		}

		if (ksaved > 0) {
			Paint kPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			kPaint.setColor(mChartMACDColor);
			kPaint.setStyle(Paint.Style.STROKE);
			kPaint.setStrokeWidth(mChartGraphLineLength);
			canvas.drawPath(kPath, kPaint);
		}
		canvas.restore();

		canvas.save();
		canvas.translate(mChartSubPriceRect.left, mChartSubPriceRect.top + mChartData.macdHelpLinePos);
		mChartTextPaint.setColor(mChartPriceTextColor);

		mChartTextPaint.setTextSize(mChartPriceTextSize);
		float fH = mChartTextPaint.getTextSize();
		canvas.drawText("0", mChartSubPriceRect.width() - mChartTextPaint.measureText("0") - mChartPriceRightPadding, fH / 2 - 1, mChartTextPaint);
		canvas.restore();
	}

	/**
	 * Draws boxed tags for the lowest low and the highest high when their items lie in the visible
	 * window: the min tag near the area's bottom and the max tag near its top.
	 */
	protected void drawChartMinMaxMsg(Canvas canvas, RectF rect) {
		float interval = (mCandleWidth + mCandleGap);
		String tmpStr;
		float dx, dy, tw, th, gap;
		// 최저가
		if (mChartLeftItem <= mChartData.minIndex && mChartData.minIndex < mChartLeftItem + mChartMaxItemCount) {
			canvas.save();
			canvas.translate(rect.left, rect.top);
			DecimalFormat df = mChartData.isRevisionData ? mChartIndexFormat : mChartPriceFormat;
			if (mChartData.isRevisionData) {
				tmpStr = " 최소값 " + df.format(mChartData.lowPrice[mChartData.minIndex] / 100.0);
			}
			else {
				tmpStr = " 최소값 " + df.format(mChartData.lowPrice[mChartData.minIndex]);
			}
			mChartTextPaint.setColor(mChartMinTextColor);
			mChartTextPaint.setTextSize(mChartMinTextSize);
			// The offset is the pixel distance from the right edge to the item's slot. By default
			// the tag starts interval/5 to the right of that point and extends rightward. Example:
			// 7 px slots, an item 20 slots from the right and a 60 px tag give an offset of 140,
			// so the tag starts at right minus 138.6.
			int minOffset = (int) ((mChartData.minIndex - mChartLeftItem) * interval);
			dx = minOffset;
			dy = rect.height() - mChartTextPaint.getTextSize() + 1;
			tw = mChartTextPaint.measureText(tmpStr);
			th = 16;
			gap = interval / 5;
			dx = dx - gap;
			// If the tag would cross the right edge (width at least the offset), the value moves
			// before the word and the tag goes to the slot's left. Offset 14, width 60 and 7 px
			// slots give x = right - (14 + 60 + 7 + 1.4) = right - 82.4, ending just left of the
			// slot.
			if (tw >= minOffset) {
				if (mChartData.isRevisionData) {
					tmpStr = " " + df.format(mChartData.lowPrice[mChartData.minIndex] / 100.0) + " 최소값";
				}
				else {
					tmpStr = " " + df.format(mChartData.lowPrice[mChartData.minIndex]) + " 최소값";
				}
				tw = mChartTextPaint.measureText(tmpStr);
				dx = minOffset + tw + interval + gap;
			}
			dx = rect.right - dx;

			Paint paint = new Paint();
			// The box runs from 16 px above the baseline to 4 px below it and is 4 px wider than
			// the text; the four segments outline it.
			float[] lines = {
					dx, dy - th, dx + tw + 4, dy - th,
					dx + tw + 4, dy - th, dx + tw + 4, dy + 4,
					dx + tw + 4, dy + 4, dx, dy + 4,
					dx, dy + 4, dx, dy - th };
			paint.setColor(DEFAULT_MIN_BG_COLOR);
			canvas.drawRect(dx, dy - th, dx + tw + 4, dy + 4, paint);
			paint.setColor(DEFAULT_MIN_BORDER_COLOR);
			canvas.drawLines(lines, paint);
			canvas.drawText(tmpStr, dx, dy, mChartTextPaint);
			canvas.restore();
		}
		// 최고가
		if (mChartLeftItem <= mChartData.maxIndex && mChartData.maxIndex < mChartLeftItem + mChartMaxItemCount) {
			// Same placement rule as the min tag, with the baseline one text height plus 5 px
			// below the top.
			canvas.save();
			canvas.translate(rect.left, rect.top);
			DecimalFormat df = mChartData.isRevisionData ? mChartIndexFormat : mChartPriceFormat;
			if (mChartData.isRevisionData) {
				tmpStr = " 최대값 " + df.format(mChartData.highPrice[mChartData.maxIndex] / 100.0);
			}
			else {
				tmpStr = " 최대값 " + df.format(mChartData.highPrice[mChartData.maxIndex]);
			}
			mChartTextPaint.setColor(mChartMaxTextColor);
			mChartTextPaint.setTextSize(mChartMaxTextSize);
			int maxOffset = (int) ((mChartData.maxIndex - mChartLeftItem) * interval);
			dx = maxOffset;
			dy = mChartTextPaint.getTextSize() + 4 + 1;
			tw = mChartTextPaint.measureText(tmpStr);
			th = 16;
			gap = interval / 5;
			dx = dx - gap;
			if (tw >= maxOffset) {
				if (mChartData.isRevisionData) {
					tmpStr = " " + df.format(mChartData.highPrice[mChartData.maxIndex] / 100.0) + " 최대값";
				}
				else {
					tmpStr = " " + df.format(mChartData.highPrice[mChartData.maxIndex]) + " 최대값";
				}
				tw = mChartTextPaint.measureText(tmpStr);
				dx = maxOffset + tw + interval + gap;
			}
			dx = rect.right - dx;

			Paint paint = new Paint();
			float[] lines = {
					dx, dy - th, dx + tw + 4, dy - th,
					dx + tw + 4, dy - th, dx + tw + 4, dy + 4,
					dx + tw + 4, dy + 4, dx, dy + 4,
					dx, dy + 4, dx, dy - th };
			paint.setColor(DEFAULT_MAX_BG_COLOR);
			canvas.drawRect(dx, dy - th, dx + tw + 4, dy + 4, paint);
			paint.setColor(DEFAULT_MAX_BORDER_COLOR);
			canvas.drawLines(lines, paint);
			canvas.drawText(tmpStr, dx, dy, mChartTextPaint);
			canvas.restore();
		}
	}

	/**
	 * Draws the OBV line in the sub area and labels the axis from the model's subObvList.
	 */
	protected void drawChartOBV(Canvas canvas) {
		canvas.save();
		canvas.translate(mChartSubRect.left, mChartSubRect.top + 3);
		Path kPath = new Path();

		float gap = mCandleWidth + mCandleGap;
		int ksaved = 0;

		for (int cdl = 0; cdl < mChartMaxItemCount; cdl++) {
			int i = cdl + mChartLeftItem;
			float x = mChartSubRect.right - (cdl * gap);
			if (i >= mChartData.count) {
				break;
			}
			if (mChartData.obvPos[i] > 0) {
				if (ksaved++ == 0) {
					kPath.moveTo(x, mChartData.obvPos[i]);
				}
				else {
					kPath.lineTo(x, mChartData.obvPos[i]);
				}
			}
		}

		if (ksaved > 0) {
			Paint kPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			kPaint.setColor(mChartOBVColor);
			kPaint.setStyle(Paint.Style.STROKE);
			kPaint.setStrokeWidth(mChartGraphLineLength);
			canvas.drawPath(kPath, kPaint);
		}

		canvas.restore();
		drawChartYaxisByPrice(canvas, mChartSubPriceRect, mChartData.subObvList, 0);
	}

	/**
	 * Draws the three overlay lines and their legend. Colours, labels and visibility depend on the
	 * selection: moving averages use mMASettingArray, while the band and envelope selections
	 * always show all three. The points are always read from ma5Pos, ma20Pos and ma60Pos.
	 */
	protected void drawChartPI(Canvas canvas) {
		int[] colors = null;
		String[] lables = null;
		boolean[] setting = null;
		switch (mPISelection) {
		default:
			colors = new int[] { mChartMa5Color, mChartMa20Color, mChartMa60Color };
			lables = MA_LABLES;
			setting = mMASettingArray;
			break;
		case 2:
			colors = new int[] { mChartUpperBBColor, mChartStayBBColor, mChartLowerBBColor };
			lables = BB_LABLES;
			setting = new boolean[] { true, true, true };
			break;
		case 3:
			colors = new int[] { mChartUpperEVColor, mChartStayEVColor, mChartLowerEVColor };
			lables = EV_LABLES;
			setting = new boolean[] { true, true, true };
			break;
		}
		// When all three lines are off, nothing is drawn, not even the legend.
		if (setting == null || (!setting[0] && !setting[1] && !setting[2])) {
			return;
		}

		canvas.save();
		canvas.translate(mChartMainRect.left, mChartMainRect.top + 3);
		Path ma5Path = new Path();
		Path ma20Path = new Path();
		Path ma60Path = new Path();

		int ma5saved = 0;
		int ma20saved = 0;
		int ma60saved = 0;
		float gap = mCandleWidth + mCandleGap;
		for (int cdl = 0; cdl < mChartMaxItemCount; cdl++) {
			int i = cdl + mChartLeftItem;
			if (i >= mChartData.count) {
				break;
			}
			float x = mChartMainRect.right - (cdl * gap);
			if (mChartData.ma5Pos[i] > 0 && setting[0]) {
				if (ma5saved++ == 0) {
					ma5Path.moveTo(x, mChartData.ma5Pos[i]);
				}
				else {
					ma5Path.lineTo(x, mChartData.ma5Pos[i]);
				}
			}
			if (mChartData.ma20Pos[i] > 0 && setting[1]) {
				if (ma20saved++ == 0) {
					ma20Path.moveTo(x, mChartData.ma20Pos[i]);
				}
				else {
					ma20Path.lineTo(x, mChartData.ma20Pos[i]);
				}
			}
			if (mChartData.ma60Pos[i] > 0 && setting[2]) {
				if (ma60saved++ == 0) {
					ma60Path.moveTo(x, mChartData.ma60Pos[i]);
				}
				else {
					ma60Path.lineTo(x, mChartData.ma60Pos[i]);
				}
			}
		}
		// Legend
		Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tmpPaint.setColor(Color.BLACK);
		tmpPaint.setFakeBoldText(true);
		tmpPaint.setTextSize(mChartPriceTextSize);

		float fontHeight = tmpPaint.getTextSize();
		float offsetX = mChartMainRect.left + 10;
		float offsetY = mChartMainRect.top + fontHeight + 2;

		// lables[0] is the title. lables[1] to lables[3] belong to the three lines and are drawn
		// only for enabled lines, each 10 px after the previous text.
		canvas.drawText(lables[0], offsetX, offsetY, tmpPaint);

		offsetX += tmpPaint.measureText(lables[0]) + 10;
		if (setting[0]) {
			tmpPaint.setColor(colors[0]);
			canvas.drawText(lables[1], offsetX, offsetY, tmpPaint);
			offsetX += tmpPaint.measureText(lables[1]) + 10;
		}
		if (setting[1]) {
			tmpPaint.setColor(colors[1]);
			canvas.drawText(lables[2], offsetX, offsetY, tmpPaint);
			offsetX += tmpPaint.measureText(lables[2]) + 10;
		}
		if (setting[2]) {
			tmpPaint.setColor(colors[2]);
			canvas.drawText(lables[3], offsetX, offsetY, tmpPaint);
		}

		// The lines are drawn after the legend, so they pass over it where they cross.
		Paint piPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		piPaint.setStyle(Paint.Style.STROKE);
		piPaint.setStrokeWidth(mChartGraphMALineLength);
		if (ma5saved > 0 && setting[0]) {
			piPaint.setColor(colors[0]);
			canvas.drawPath(ma5Path, piPaint);
		}

		if (ma20saved > 0 && setting[1]) {
			piPaint.setColor(colors[1]);
			canvas.drawPath(ma20Path, piPaint);
		}

		if (ma60saved > 0 && setting[2]) {
			piPaint.setColor(colors[2]);
			canvas.drawPath(ma60Path, piPaint);
		}
		canvas.restore();
	}

	/**
	 * Draws the RSI line in the sub area and labels its axis with PercentList from IChartDefine.
	 */
	protected void drawChartRSI(Canvas canvas) {
		canvas.save();
		canvas.translate(mChartSubRect.left, mChartSubRect.top + 3);
		Path kPath = new Path();

		float gap = mCandleWidth + mCandleGap;
		int ksaved = 0;
		for (int cdl = 0; cdl < mChartMaxItemCount; cdl++) {
			int i = cdl + mChartLeftItem;
			float x = mChartSubRect.right - (cdl * gap);
			if (i >= mChartData.count) {
				break;
			}
			if (mChartData.rsiPos[i] > 0) {
				if (ksaved++ == 0) {
					kPath.moveTo(x, mChartData.rsiPos[i]);
				}
				else {
					kPath.lineTo(x, mChartData.rsiPos[i]);
				}
			}
		}

		if (ksaved > 0) {
			Paint kPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			kPaint.setColor(mChartRSIColor);
			kPaint.setStyle(Paint.Style.STROKE);
			kPaint.setStrokeWidth(mChartGraphLineLength);
			canvas.drawPath(kPath, kPaint);
		}
		canvas.restore();
		drawChartYaxisByPrice(canvas, mChartSubPriceRect, PercentList, 0);
	}

	/**
	 * Fast stochastic: the %K and %D lines in their own colours, over the same percent axis as
	 * RSI.
	 */
	protected void drawChartSTOCHASTICSFast(Canvas canvas) {
		canvas.save();
		canvas.translate(mChartSubRect.left, mChartSubRect.top + 3);
		Path kPath = new Path();
		Path dPath = new Path();

		float gap = mCandleWidth + mCandleGap;
		int ksaved = 0;
		int dsaved = 0;
		for (int cdl = 0; cdl < mChartMaxItemCount; cdl++) {
			int i = cdl + mChartLeftItem;
			float x = mChartSubRect.right - (cdl * gap);
			if (i >= mChartData.count) {
				break;
			}
			if (mChartData.stochasticsFastKPos[i] > 0) {
				if (ksaved++ == 0) {
					kPath.moveTo(x, mChartData.stochasticsFastKPos[i]);
				}
				else {
					kPath.lineTo(x, mChartData.stochasticsFastKPos[i]);
				}
			}
			if (mChartData.stochasticsFastDPos[i] > 0) {
				if (dsaved++ == 0) {
					dPath.moveTo(x, mChartData.stochasticsFastDPos[i]);
				}
				else {
					dPath.lineTo(x, mChartData.stochasticsFastDPos[i]);
				}
			}
		}

		if (ksaved > 0) {
			Paint kPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			kPaint.setColor(mChartStochasticsKColor);
			kPaint.setStyle(Paint.Style.STROKE);
			kPaint.setStrokeWidth(mChartGraphLineLength);
			canvas.drawPath(kPath, kPaint);
		}
		if (dsaved > 0) {
			Paint dPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dPaint.setColor(mChartStochasticsDColor);
			dPaint.setStyle(Paint.Style.STROKE);
			dPaint.setStrokeWidth(mChartGraphLineLength);
			canvas.drawPath(dPath, dPaint);
		}
		canvas.restore();
		drawChartYaxisByPrice(canvas, mChartSubPriceRect, PercentList, 0);
	}

	/**
	 * Same drawing as the fast stochastic, reading the slow %K and %D positions.
	 */
	protected void drawChartSTOCHASTICSSlow(Canvas canvas) {
		canvas.save();
		canvas.translate(mChartSubRect.left, mChartSubRect.top + 3);
		Path kPath = new Path();
		Path dPath = new Path();

		float gap = mCandleWidth + mCandleGap;
		int ksaved = 0;
		int dsaved = 0;
		for (int cdl = 0; cdl < mChartMaxItemCount; cdl++) {
			int i = cdl + mChartLeftItem;
			float x = mChartSubRect.right - (cdl * gap);
			if (i >= mChartData.count) {
				break;
			}
			if (mChartData.stochasticsSlowKPos[i] > 0) {
				if (ksaved++ == 0) {
					kPath.moveTo(x, mChartData.stochasticsSlowKPos[i]);
				}
				else {
					kPath.lineTo(x, mChartData.stochasticsSlowKPos[i]);
				}
			}
			if (mChartData.stochasticsSlowDPos[i] > 0) {
				if (dsaved++ == 0) {
					dPath.moveTo(x, mChartData.stochasticsSlowDPos[i]);
				}
				else {
					dPath.lineTo(x, mChartData.stochasticsSlowDPos[i]);
				}
			}
		}

		if (ksaved > 0) {
			Paint kPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			kPaint.setColor(mChartStochasticsKColor);
			kPaint.setStyle(Paint.Style.STROKE);
			kPaint.setStrokeWidth(mChartGraphLineLength);
			canvas.drawPath(kPath, kPaint);
		}
		if (dsaved > 0) {
			Paint dPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dPaint.setColor(mChartStochasticsDColor);
			dPaint.setStyle(Paint.Style.STROKE);
			dPaint.setStrokeWidth(mChartGraphLineLength);
			canvas.drawPath(dPath, dPaint);
		}
		canvas.restore();
		drawChartYaxisByPrice(canvas, mChartSubPriceRect, PercentList, 0);
	}

	/**
	 * Draws a scroll thumb along the bottom of rect; its width and offset are the visible share
	 * and the scrolled share of all items, and it appears only when not everything fits. Example:
	 * 700 px, 400 items, 100 visible and 40 scrolled give a 175 px thumb whose right end sits 70
	 * px left of rect's right edge. If no drawable was set, a black shape at alpha 175 is created.
	 */
	protected void drawChartSlideBar(Canvas canvas, RectF rect) {
		if (!canScroll(rect)) {
			return;
		}

		/* 슬라이드 바 */
		if (mChartScrollDrawable == null) {
			ShapeDrawable shape = new ShapeDrawable(new RectShape());
			shape.getPaint().setColor(Color.BLACK);
			shape.setAlpha(175);

			mChartScrollDrawable = shape;
		}

		int right = (int) rect.right - (int) (mChartLeftItem * rect.width() / mChartData.count);
		int width = (int) (mChartMaxItemCount * rect.width() / mChartData.count);
		mChartScrollDrawable.setBounds(right - width, (int) (rect.bottom - mChartSlideBarSize), right, (int) rect.bottom);
		mChartScrollDrawable.draw(canvas);
	}

	/**
	 * Draws volume bars in the sub area from each volumePos down to the pane's height, right to
	 * left like the candles.
	 */
	protected void drawChartVolume(Canvas canvas) {
		if (mChartData.volumePos == null) {
			return;
		}
		canvas.save();
		canvas.translate(mChartSubRect.right, mChartSubRect.top + 3);
		mChartPaint.setStyle(Paint.Style.FILL);
		float gap = mCandleWidth + mCandleGap;

		for (int cdl = 0; cdl < mChartMaxItemCount; cdl++) {
			int i = cdl + mChartLeftItem;
			if (i >= mChartData.count) {
				break;

			}
			canvas.translate(-1.0f * gap, 0);
			// The last index is the oldest item and has no earlier item to compare with, so its
			// colour comes from close versus open.
			if (i == mChartData.count - 1) {
				if (mChartData.closePrice[i] > mChartData.openPrice[i]) {
					mChartPaint.setColor(mChartVolumeUpperColor);
				}
				else if (mChartData.closePrice[i] < mChartData.openPrice[i]) {
					mChartPaint.setColor(mChartVolumeLowerColor);
				}
				else if (mChartData.closePrice[i] == mChartData.openPrice[i]) {
					mChartPaint.setColor(DEFAULT_VOLUME_STAY_COLOR);
				}
			}
			else {
				// Other items compare with the next index, which is the previous period: higher
				// volume takes the upper colour, lower volume the lower colour, and equal volume
				// the stay colour.
				if (mChartData.volume[i] >= mChartData.volume[i + 1]) {
					if (mChartData.volume[i] > mChartData.volume[i + 1]) {
						mChartPaint.setColor(mChartVolumeUpperColor);
					}
					else if (mChartData.volume[i] == mChartData.volume[i + 1]) {
						mChartPaint.setColor(DEFAULT_VOLUME_STAY_COLOR);
					}
				}
				else {
					mChartPaint.setColor(mChartVolumeLowerColor);
				}
			}
			canvas.drawRect(0, mChartData.volumePos[i], mCandleWidth, mChartSubRect.height(), mChartPaint);
		}
		canvas.restore();

		canvas.save();
		mChartTextPaint.setColor(mChartPriceTextColor);

		mChartTextPaint.setTextSize(mChartPriceTextSize);
		// The note on the colour basis is right-aligned at the sub area's top, inset by the price
		// padding.
		String msg = "기준 : 전일거래량대비";
		float tw = mChartTextPaint.measureText(msg);
		canvas.drawText(msg, mChartSubRect.right - mChartPriceRightPadding - tw, mChartSubRect.top + mChartPriceTextSize + mChartPriceRightPadding, mChartTextPaint);
		canvas.restore();
		drawChartYaxisByPrice(canvas, mChartSubPriceRect, mChartData.subVolumeList, 0);
	}

	/**
	 * Axis labels with no excluded value.
	 */
	protected void drawChartYaxisByPrice(Canvas canvas, RectF rect, String[] priceList, int skip) {
		drawChartYaxisByPrice(canvas, rect, priceList, null, skip);
	}

	/**
	 * Spreads priceList from the top of rect (first entry) to its bottom (last entry) in equal
	 * steps and right-aligns each label, inset by the right padding and clamped at 0. A null
	 * entry, or one equal to excludePrice, leaves a blank step.
	 */
	protected void drawChartYaxisByPrice(Canvas canvas, RectF rect, String[] priceList, String excludePrice, int skip) {
		canvas.save();
		canvas.translate(rect.left, rect.top);

		mChartTextPaint.setColor(mChartPriceTextColor);
		mChartTextPaint.setTextSize(mChartPriceTextSize);
		float fontHeight = mChartTextPaint.getTextSize();
		// Example: 5 labels on a 400 px column sit every 100 px. The list needs at least two
		// entries to form steps.
		float gap = rect.height() / (priceList.length - 1);
		for (int i = 0; i < priceList.length; i++) {
			String price = priceList[i];
			if (price != null && !price.equals(excludePrice)) {
				float width = rect.width() - mChartTextPaint.measureText(price) - mChartPriceRightPadding;
				if (width < 0) {
					width = 0.0f;
				}
				// The first label hangs below the top edge, the last sits on the bottom edge, and
				// the middle ones are centred on their lines. With skip above 1, only middle
				// entries whose index is a multiple of skip are drawn.
				if (i == 0) {
					canvas.drawText(price, width, fontHeight - 1, mChartTextPaint);
				}
				else if (i == priceList.length - 1) {
					canvas.drawText(price, width, 0, mChartTextPaint);
				}
				else if (skip <= 1 || i % skip == 0) {
					canvas.drawText(price, width, (fontHeight - 1) / 2, mChartTextPaint);
				}
			}
			canvas.translate(0, gap);
		}
		canvas.restore();
	}

	/**
	 * Picks the tag colour from changeType (1 or 2 the upper candle colour, 4 or 5 the lower,
	 * anything else the stay colour), then draws the tag.
	 */
	protected void drawChartYaxisCurrentPrice(Canvas canvas, RectF rect, double[] subPriceList, int price, int changeType, int skip) {
		if (mChartData == null) {
			return;
		}

		int color = mChartStayCandleColor;
		if (changeType == 5 || changeType == 4) {
			color = mChartLowerCandleColor;
		}
		else if (changeType == 2 || changeType == 1) {
			color = mChartUpperCandleColor;
		}
		drawChartYaxisValue(canvas, rect, subPriceList, price, color, skip);
	}

	/**
	 * Draws a white-text tag on a bgColor bar across rect at targetPrice's height. subPriceList is
	 * read as descending axis values: the first entry is the maximum, the last is the minimum, and
	 * the first step is the block size. Prices outside that range, or lists shorter than two, draw
	 * nothing.
	 */
	protected void drawChartYaxisValue(Canvas canvas, RectF rect, double[] subPriceList, int targetPrice, int bgColor, int skip) {

		if (mChartData == null) {
			return;
		}

		if (subPriceList == null || subPriceList.length < 2) {
			return;
		}

		double max = subPriceList[0];
		double min = subPriceList[subPriceList.length - 1];
		double priceBlock = subPriceList[0] - subPriceList[1];
		double gap = subPriceList[0] - min;

		double realY = targetPrice - min;
		if (targetPrice < min || targetPrice > max) {
			return;
		}

		mChartTextPaint.setColor(Color.WHITE);
		mChartTextPaint.setTextSize(mChartPriceTextSize);

		// Revision (index) values are hundredths and are shown with two decimals, as on the axis.
		DecimalFormat df = mChartData.isRevisionData ? mChartIndexFormat : mChartPriceFormat;
		String priceStr = mChartData.isRevisionData ? df.format(targetPrice / 100.0) : df.format(targetPrice);

		float fontHeight = mChartTextPaint.getTextSize() * 1.5f;
		// Height is linear in price: a list from 1000 down to 500 on a 500 px column puts 750 at
		// dy = 500 - 500 * 250 / 500 = 250.
		float dy = rect.height() - rect.height() * (float) (realY / gap);
		float dx = rect.width() - mChartTextPaint.measureText(priceStr) - mChartPriceRightPadding;

		// Within one block of the top, the bar hangs below the point; within one block of the
		// bottom, it sits above it; otherwise it is centred. This keeps the bar inside the column.
		if (targetPrice > (max - priceBlock)) {
		}
		else if (targetPrice < (min + priceBlock)) {
			dy -= fontHeight;
		}
		else {
			dy -= fontHeight / 2;
		}

		if (dx < 0) {
			dx = 0;
		}
		if (dy < 0) {
			dy = 0;
		}

		canvas.save();
		canvas.translate(rect.left, rect.top);

		canvas.translate(0, dy);
		Paint bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		// The bar is 1.5 text heights tall, and the text baseline sits at two thirds of its
		// height.
		canvas.drawRect(0, 0, rect.right, fontHeight, bgPaint);
		canvas.drawText(priceStr, dx, fontHeight * (2 / 3f), mChartTextPaint);
		canvas.restore();
	}

	/**
	 * Mini view. Main and overlay positions are computed first. Dates are drawn before the
	 * background because they fill mChartRowList, which the background uses for vertical grid
	 * lines. The border call with 9 draws only the bottom edge.
	 */
	protected void drawMiniChart(Canvas canvas) {
		if (mChartData == null) {
			return;
		}

		mChartData.getMainPosition();
		mChartData.getMAPosition();

		drawChartDate(canvas);
		drawChartBackground(canvas, mChartMainRect, mChartMainDrawable, mChartMainWidthList, mChartRowList);
		drawChartYaxisByPrice(canvas, mChartMainPriceRect, mChartData.mainPriceList, 0);
		drawChartClosePrice(canvas, true);
		drawChartBorder(canvas, mChartMainRect, 9);
	}

	/**
	 * Full-view draw order: positions, sub grid, dates (which feed the column grid), both
	 * backgrounds, price axis, main series, sub series, borders, scroll bar, detail popup, and
	 * finally the close and current price tags so they lie on top.
	 */
	protected void drawWildChart(Canvas canvas) {
		if (mChartData == null) {
			return;
		}
		mChartData.getMainPosition();
		mChartData.getMAPosition();
		computeSubHelpLine();

		drawChartDate(canvas);

		/* 메인 */
		drawChartBackground(canvas, mChartMainRect, mChartMainDrawable, mChartMainWidthList, mChartRowList);

		/* 서브 */
		drawChartBackground(canvas, mChartSubRect, mChartSubDrawable, mChartSubWidthList, mChartRowList);

		drawChartYaxisByPrice(canvas, mChartMainPriceRect, mChartData.mainPriceList, 0);

		/* 캔들(이동 평균) */
		if (mPeriodChartType != 3) {
			// Period 3 shows a close line in place of candles, the overlay and the min/max tags.
			this.drawChartCandle(canvas);
			if (mPISelection == 1) {
				drawChartAK(canvas);
			}
			else {
				drawChartPI(canvas);
			}
			drawChartMinMaxMsg(canvas, mChartMainRect);
		}
		else {
			this.drawChartClosePrice(canvas, false);
		}

		// Sub positions are computed just before the sub series that reads them.
		getSubPosition();

		/* 보조 */
		switch (mSubChartType) {
		case 1:
			drawChartVolume(canvas);
			break;
		case 2:
			drawChartMACD(canvas);
			break;
		case 3:
			drawChartRSI(canvas);
			break;
		case 4:
			drawChartOBV(canvas);
			break;
		case 5:
			drawChartSTOCHASTICSFast(canvas);
			break;
		case 6:
			drawChartSTOCHASTICSSlow(canvas);
			break;
		case 7:
			drawChartDisparity(canvas);
			break;
		}

		drawChartBorder(canvas, mChartMainRect, 12);
		drawChartBorder(canvas, mChartSubRect, 6);

		drawChartSlideBar(canvas, mChartSubRect);

		drawChartDetail(canvas);

		// 선택된(또는 화면 우측끝) 봉의 종가 표시
		if (mChartData.closePrice.length > 0) {
			int temp;
			// While detail is shown over the main area, the close tag follows the crosshair's
			// item; otherwise it follows the rightmost visible item. An index outside the data
			// gives 0, and then no tag is drawn.
			if (mChartShowDetail && mLastY1 <= mChartMainRect.bottom) {
				int index = (int) ((mChartMainRect.right - mLastX1) / (mCandleWidth + mCandleGap)) + mChartLeftItem;
				if (index < 0 || index >= mChartData.closePrice.length) {
					temp = 0;
				}
				else {
					temp = mChartData.closePrice[index];
				}
			}
			else {
				if (mChartLeftItem < 0 || mChartLeftItem >= mChartData.closePrice.length) {
					temp = 0;
				}
				else {
					temp = mChartData.closePrice[mChartLeftItem];
				}
			}

			if (temp > 0) {
				drawChartYaxisValue(canvas, mChartMainPriceRect, mChartData.mainPriceOriginL, (int) temp, Color.BLACK, 0);
			}
		}

		// 현재가 표시
		if (mChartData.currentPrice > 0) {
			// Drawn last, the current price tag covers the close tag where they overlap.
			drawChartYaxisCurrentPrice(canvas, mChartMainPriceRect, mChartData.mainPriceOriginL, mChartData.currentPrice, mChartData.changeType, 0);
		}
	}

	public int getBBCondition() {
		return mBBCondition;
	}

	/**
	 * Returns the candle width in dp, rounded: 14 px at density 2 gives 7.
	 */
	public float getCandleSize() {
		return Math.round(mCandleWidth / mDensity);
	}

	/** 매물대 컬러 속성 */
	public int getChartAKColor() {
		return mChartAKColor;
	}

	/** 매물대 차트 카운트 */
	public int getChartAKCount() {
		return mChartAKCount;
	}

	public int getChartGraphMALineLength() {
		return mChartGraphMALineLength;
	}

	public int getChartLowerBBColor() {
		return mChartLowerBBColor;
	}

	public int getChartLowerCandleColor() {
		return mChartLowerCandleColor;
	}

	public int getChartLowerEVColor() {
		return mChartLowerEVColor;
	}

	public boolean[] getChartMASetting() {
		return mMASettingArray;
	}

	public int getChartMa20Color() {
		return mChartMa20Color;
	}

	public int getChartMa5Color() {
		return mChartMa5Color;
	}

	public int getChartMa60Color() {
		return mChartMa60Color;
	}

	public int getChartMainType() {
		return mPeriodChartType;
	}

	public int getChartPISelection() {
		return mPISelection;
	}

	public int getChartStayBBColor() {
		return mChartStayBBColor;
	}

	public int getChartStayCandleColor() {
		return mChartStayCandleColor;
	}

	public int getChartStayEVColor() {
		return mChartStayEVColor;
	}

	public int getChartSubType() {
		return mSubChartType;
	}

	public int getChartUpperBBColor() {
		return mChartUpperBBColor;
	}

	public int getChartUpperCandleColor() {
		return mChartUpperCandleColor;
	}

	public int getChartUpperEVColor() {
		return mChartUpperEVColor;
	}

	public int getEVCondition() {
		return mEVCondition;
	}

	public int getMACondition() {
		return mMACondition;
	}

	/**
	 * Parses an axis label back to a number. After the last character is removed, a trailing k
	 * multiplies by 1,000 and a trailing m by 1,000,000; grouping commas are accepted, so 1,234k
	 * gives 1234000. Unparseable text gives 0.
	 */
	public float getPriceValue(String priceStr) {
		int sign = 1;
		if (priceStr.endsWith("m") || priceStr.endsWith("(만)")) {
			priceStr = priceStr.substring(0, priceStr.length() - 1);
			sign = 1000000;
		}
		else if (priceStr.endsWith("k") || priceStr.endsWith("(천)")) {
			priceStr = priceStr.substring(0, priceStr.length() - 1);
			sign = 1000;
		}

		float result = 0.0f;
		try {
			result = mChartPriceFormat.parse(priceStr).floatValue() * sign;
		}
		catch (ParseException e) {
		}
		return result;
	}

	/**
	 * Asks the model for the sub series positions matching the sub type; type 0 computes nothing.
	 */
	protected void getSubPosition() {
		switch (mSubChartType) {
		case 1:
			mChartData.getVolumePosition();
			break;
		case 2:
			mChartData.getMACDPosition();
			break;
		case 3:
			mChartData.getRSIPosition();
			break;
		case 4:
			mChartData.getOBVPosition();
			break;
		case 5:
			mChartData.getSTOCHASTICSFastPosition();
			break;
		case 6:
			mChartData.getSTOCHASTICSSlowPosition();
			break;
		case 7:
			mChartData.getDisparityPosition();
			break;
		}
	}

	/**
	 * Rebuilds the model from the raw response on every call and resets the main grid, which needs
	 * computeChart to have set the main area's height. Does nothing without a response.
	 */
	protected void initChartData() {
		if (mRecvTrData == null) {
			return;
		}

		mChartData = new CChartData(this, mRecvTrData, mPeriodChartType);
		initMainWidth();
	}

	/**
	 * Has the model build its list of label indexes for drawChartDate.
	 */
	protected void initChartPosition() {
		if (mChartData == null) {
			return;
		}

		mChartData.getDateList();
	}

	/**
	 * Each entry is one band's height: a 600 px main area gets six 100 px bands in the full view
	 * and four 150 px bands in the mini view. It reads the main area's height, so computeChart
	 * must run first.
	 */
	protected void initMainWidth() {
		// 미니 차트는 4등분, 그 외는 6등분
		if (mViewType == 0) {
			mChartMainWidthList.clear();
			for (int i = 0; i < 4; i++) {
				mChartMainWidthList.add(mChartMainRect.height() / 4);
			}
		}
		else {
			mChartMainWidthList.clear();
			for (int i = 0; i < 6; i++) {
				mChartMainWidthList.add(mChartMainRect.height() / 6);
			}
		}
	}

	/**
	 * Sets density-dependent sizes, default colours and modes. Text sizes and paddings are set in
	 * dp and scaled once by adjustDensity. The axis width is measured afterwards with the bold,
	 * scaled price text, so it matches what is drawn.
	 */
	protected void initView(Context context) {
		mDensity = DisplayUtil.getDensity(context);

		// Minimum candle width of 3 dp, for example 6 px at density 2.
		mCandleMinSize = Math.round(3 * mDensity);

		Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.int_chart_minipop);
		mChartDetailBGNinePatch = new NinePatch(bgBitmap, bgBitmap.getNinePatchChunk(), "detail_bg");

		mChartGraphFillColor = DEFAULT_GRAPH_FILL_COLOR;
		mChartGraphColor = DEFAULT_GRAPH_COLOR;

		mChartMainBGColor = DEFAULT_MAIN_BG_COLOR;

		mChartLineColor = DEFAULT_LINE_COLOR;

		mChartPriceTextColor = DEFAULT_PRICE_TEXT_COLOR;
		mChartDateTextColor = DEFAULT_DATE_TEXT_COLOR;

		mChartMa5Color = DEFAULT_MA5_COLOR;
		mChartMa20Color = DEFAULT_MA20_COLOR;
		mChartMa60Color = DEFAULT_MA60_COLOR;
		mChartMa120Color = DEFAULT_MA120_COLOR;

		mChartBorderColor = DEFAULT_CHART_BORDER_COLOR;

		mChartUpperCandleColor = DEFAULT_UPPER_CANDLE_COLOR;
		mChartLowerCandleColor = DEFAULT_LOWER_CANDLE_COLOR;
		mChartStayCandleColor = DEFAULT_STAY_CANDLE_COLOR;

		mChartVolumeUpperColor = DEFAULT_VOLUME_UPPER_COLOR;
		mChartVolumeLowerColor = DEFAULT_VOLUME_LOWER_COLOR;

		mChartMACDColor = DEFAULT_MACD_COLOR;
		mChartRSIColor = DEFAULT_RSI_COLOR;
		mChartOBVColor = DEFAULT_OBV_COLOR;
		mChartStochasticsKColor = DEFAULT_STOCHASTICS_K_COLOR;
		mChartStochasticsDColor = DEFAULT_STOCHASTICS_D_COLOR;

		mChartMinTextColor = DEFAULT_MIN_TEXT_COLOR;
		mChartMaxTextColor = DEFAULT_MAX_TEXT_COLOR;

		mChartDetailTextColor = DEFAULT_DETAIL_TEXT_COLOR;
		mChartDetailBorderColor = DEFAULT_DETAIL_BORDER_COLOR;
		mChartDetailBackgroundColor = DEFAULT_DETAIL_BACKGROUND_COLOR;
		mChartDetailCoordinateColor = DEFAULT_DETAIL_COORDINATE_COLOR;

		mChartAKColor = DEFAULT_AK_COLOR;

		mChartUpperBBColor = DEFAULT_UPPER_BB_COLOR;
		mChartLowerBBColor = DEFAULT_LOWER_BB_COLOR;
		mChartStayBBColor = DEFAULT_STAY_BB_COLOR;

		mChartUpperEVColor = DEFAULT_UPPER_EV_COLOR;
		mChartLowerEVColor = DEFAULT_LOWER_EV_COLOR;
		mChartStayEVColor = DEFAULT_STAY_EV_COLOR;

		mChartPriceTextSize = 9.33f;
		mChartDateTextSize = 9.33f;
		mChartMinTextSize = 10.0f;
		mChartMaxTextSize = 10.0f;
		mChartDetailTextSize = 12.0f;

		mChartAKCount = 6;

		adjustDensity();

		// Starts as a full view with volume as the sub chart; setViewType(0) switches to the mini
		// view.
		mViewType = 1;
		mPeriodChartType = 0;
		mSubChartType = 1;

		mChartTextPaint.setFakeBoldText(true);
		mChartTextPaint.setTextSize(mChartPriceTextSize);
		mChartYAxisWidth = mChartTextPaint.measureText("999,999,999");

		mCurrentOrientation = context.getResources().getConfiguration().orientation;

		// A long press opens the detail popup through mOnLongClickListener.
		setOnLongClickListener(mOnLongClickListener);
	}

	/**
	 * Reports false until a model exists.
	 */
	public boolean isRevisionChart() {
		if (mChartData == null) {
			return false;
		}

		return mChartData.isRevisionData;
	}

	/**
	 * Scrolls one step toward older items: a tenth of the visible count, but at least 1. It
	 * reports the data end when the oldest item reaches the left edge, or when everything already
	 * fits.
	 */
	protected void leftMove() {
		if (mChartData == null) {
			return;
		}

		boolean callDateEnd = false;
		if (mChartLeftItem + mChartMaxItemCount < mChartData.count) {
			int leftStep = mChartMaxItemCount / 10;
			if (leftStep == 0) {
				leftStep = 1;
			}

			mChartLeftItem += leftStep;
			// An overshooting step is undone rather than shortened. With 100 visible, 250 items
			// and 145 scrolled, 155 + 100 exceeds 250, so the position stays at 145 and the data
			// end is reported.
			if ((mChartLeftItem + mChartMaxItemCount) > mChartData.count) {
				mChartLeftItem -= leftStep;
				callDateEnd = true;
			}
			else if (mChartLeftItem + mChartMaxItemCount == mChartData.count) {
				callDateEnd = true;
			}
			invalidate();
		}
		else if (mChartMaxItemCount >= mChartData.count) {
			callDateEnd = true;
		}

		if (callDateEnd) {
			callDataEnd();
		}
	}

	/**
	 * Dispatches on view type; both draw paths return when there is no model.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (mViewType == 0) {
			drawMiniChart(canvas);
		}
		else {
			drawWildChart(canvas);
		}
	}

	/**
	 * Runs on every layout pass in this order: rectangles first, then the model (its grid needs
	 * the main height), then the label list and visible count (which need both).
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		computeChart();
		initChartData();
		if (mChartData != null) {
			initChartPosition();
			computeCurrentScale();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Uses the given size, or 480 by 320 when the parent leaves a dimension unspecified. It drops
	 * the model so the next layout rebuilds it for the new size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMod = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMassage = 480;
		int heightMod = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMassage = 320;

		if (widthMod == MeasureSpec.UNSPECIFIED) {
			widthSize = widthMassage;
		}
		if (heightMod == MeasureSpec.UNSPECIFIED) {
			heightSize = heightMassage;
		}

		setMeasuredDimension(widthSize, heightSize);
		mChartData = null;
	}

	/**
	 * In the full view, a long press opens the detail popup only if the last event is within 10
	 * raw pixels of the ACTION_DOWN point. Returning false leaves the press unconsumed.
	 */
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (mViewType != 0 && mLastMotionEvent != null) {
				int curX = (int) mLastMotionEvent.getRawX();
				int curY = (int) mLastMotionEvent.getRawY();
				if (Math.abs(curX - mDownX) < 10 && Math.abs(curY - mDownY) < 10) {
					setDisplayDetailInfo(true);
				}
			}
			return false;
		}
	};

	/**
	 * Raw screen position at ACTION_DOWN in pan mode; detail mode sets both to -100.
	 */
	protected int mDownX = 0, mDownY = 0;

	/**
	 * Full-view touch handling. In pan mode, one finger scrolls and two fingers zoom, both only
	 * when horizontal movement since ACTION_DOWN outweighs vertical movement. In detail mode the
	 * finger moves the crosshair, snapped to slot centres. ACTION_UP and ACTION_CANCEL close the
	 * popup, and the mini view passes events straight to View.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (mViewType == 0) {
			return super.onTouchEvent(event);
		}

		final float cpw = mChartYAxisWidth + mChartPriceRightPadding + mChartPriceLeftPadding;
		int action = event.getAction();
		int touchCount = event.getPointerCount();
		if (mChartShowDetail) {
			mViewTouchType = SINGLE_TOUCH;
		}
		else {
			mViewTouchType = MULTI_TOUCH;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			// A new gesture may report the data end again.
			mCallDataEnd = false;
			mLastY1 = event.getY(0);
			if (mViewTouchType == MULTI_TOUCH) {
				mLastX1 = event.getX(0);
				if (touchCount > 1) {
					mLastX2 = event.getX(1);
				}
				else {
					mLastX2 = -1;
				}
				mDownX = (int) event.getRawX();
				mDownY = (int) event.getRawY();
			}
			else {
				// Snaps to the centre of the slot under the finger. With the edge at 700, 7 px
				// slots and x at 650, (700 - 650) % 7 = 1 moves x to the slot boundary at 651, and
				// half a slot back gives 647.5.
				float x = event.getX(0);
				float gap = (mCandleWidth + mCandleGap);
				float moveX = (mChartMainRect.right - x) % gap;
				x += moveX;
				mLastX1 = x - (gap / 2);
				mLastX2 = -1;
				mDownX = mDownY = -100; // 롱클릭으로 인식되지 않도록
			}
		}
		else {
			// ACTION_DOWN 이외의 모든 이벤트에서 이동 처리
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				setDisplayDetailInfo(false);
			}

			if (mViewTouchType == MULTI_TOUCH) {
				int currentX = (int) event.getRawX();
				int currentY = (int) event.getRawY();
				int offsetX = Math.abs(currentX - mDownX);
				int offsetY = Math.abs(currentY - mDownY);

				// Pinch: a spread change of at least 2 px zooms one step, wider for spreading and
				// narrower for closing. The spread is remembered for the next event.
				if (touchCount > 1) {
					float x1 = event.getX(0);
					float x2 = event.getX(1);
					float oldgap = Math.abs(mLastX1 - mLastX2);
					float gap = Math.abs(x1 - x2) - oldgap;
					if (offsetX > offsetY && Math.abs(gap) >= 2) {
						if (gap > 0) {
							upScale();
						}
						else if (gap < 0) {
							downScale();
						}
					}
					mLastX1 = x1;
					mLastX2 = x2;
				}
				else {
					// Drag: a finger moving right (x negative) scrolls toward older items, and
					// moving left scrolls toward newer ones. It takes one step per event once the
					// finger has moved 2 px from the last step.
					float x = mLastX1 - event.getX(0);
					if (offsetX > offsetY && Math.abs(x) >= 2) {
						boolean moveLeft = x < 0 ? true : false;
						if (moveLeft) {
							leftMove();
						}
						else {
							rightMove();
						}
						mLastX1 = event.getX(0);
					}
				}
			}
			else {
				float x, gap;
				// Touches over the price column leave the crosshair where it is.
				if (event.getX() > getWidth() - cpw) {
				}
				else {
					gap = (mCandleWidth + mCandleGap);
					// The crosshair moves only after the finger travels at least one slot, then
					// snaps to that slot's centre as on ACTION_DOWN.
					if (Math.abs(mLastX1 - event.getX(0)) >= gap) {
						x = event.getX(0);
						float y = event.getY(0);
						float moveX = (mChartMainRect.right - x) % gap;
						x += moveX;
						mLastX1 = x - (mCandleWidth + mCandleGap) / 2;
						mLastY1 = y;
						invalidate();
					}
				}
			}
		}
		// Kept for the long-click listener.
		mLastMotionEvent = event;
		return super.onTouchEvent(event);
	}

	/**
	 * Applies a real-time packet to the loaded data: 4097 carries a stock price and 4099 an index
	 * value, each accepted only when its code matches the loaded response. Other IDs, and packets
	 * that arrive before any data, are ignored.
	 */
	public void pushPacketData(CPacketData packetData) {
		if (mChartData == null || mRecvTrData == null || mRecvTrData.rowList == null) {
			return;
		}

		if ("4097".equals(packetData.getActionID())) {
			CTR_4097 res = (CTR_4097) packetData.getPacketBody();
			if (!mRecvTrData.code.equals(res.code)) {
				return;
			}

			// Tick charts (period 3) gain a new newest row, stamped with the current time as
			// HHmmss plus 00. The response's extremes grow to include it before the model is
			// rebuilt through setChartData.
			if (mPeriodChartType == 3) {
				CTR_QT06.RowData colData = new CTR_QT06.RowData();
				try {
					colData.date = mTimeFormat.format(new Date()) + "00";
					colData.openPrice = DataUtils.parseInt(res.openPrice);
					colData.highPrice = DataUtils.parseInt(res.highPrice);
					colData.lowPrice = DataUtils.parseInt(res.lowPrice);
					colData.closePrice = DataUtils.parseInt(res.currPrice);
					colData.volume = DataUtils.parseInt(res.volume);
				}
				catch (Exception e) {
					// A field that fails to parse drops the whole packet.
					return;
				}

				if (colData.highPrice > 0 && mRecvTrData.highestPrice < colData.highPrice) {
					mRecvTrData.highestPrice = colData.highPrice;
				}
				if (colData.lowPrice > 0 && mRecvTrData.lowestPrice > colData.lowPrice) {
					mRecvTrData.lowestPrice = colData.lowPrice;
				}
				if (colData.volume > 0 && mRecvTrData.highVolume < colData.volume) {
					mRecvTrData.highVolume = colData.volume;
				}
				// Inserting at 0 keeps index 0 as the newest row.
				mRecvTrData.rowList.add(0, colData);
				mRecvTrData.listCnt = mRecvTrData.rowList.size();
				mRecvTrData.currPrice = colData.closePrice;
				mRecvTrData.changeType = res.changeType;
				setChartData(mRecvTrData, mPeriodChartType);
				return;
			}
			else {
				// Other periods only replace the newest row's close, in both the raw row and the
				// model, and let the model update its current price; a zero price is ignored.
				if (mRecvTrData.rowList.size() <= 0) {
					return;
				}
				CTR_QT06.RowData colData = mRecvTrData.rowList.get(0);
				int currentPrice = DataUtils.parseInt(res.currPrice);
				if (currentPrice == 0) {
					return;
				}
				colData.closePrice = currentPrice;

				mRecvTrData.currPrice = colData.closePrice;
				mChartData.closePrice[0] = colData.closePrice;
				mChartData.updateCurrentPrice(colData.closePrice);
				mChartData.changeType = res.changeType;
			}
		}
		else if ("4099".equals(packetData.getActionID())) {
			// Index packets update the newest close the same way, with the value converted by
			// CChartUtil.convertCurrIndexRevisionValue; a conversion failure drops the packet.
			CTR_4099 res = (CTR_4099) packetData.getPacketBody();
			if (!mRecvTrData.code.equals(res.indexCode)) {
				return;
			}

			if (mRecvTrData.rowList.size() <= 0) {
				return;
			}

			CTR_QT06.RowData colData = mRecvTrData.rowList.get(0);
			int currentPrice;
			try {
				currentPrice = CChartUtil.convertCurrIndexRevisionValue(res.currIndex);
			}
			catch (Exception e) {
				return;
			}

			colData.closePrice = currentPrice;

			mRecvTrData.currPrice = colData.closePrice;
			mChartData.closePrice[0] = colData.closePrice;
			mChartData.updateCurrentPrice(colData.closePrice);
			mChartData.changeType = res.changeType;
		}
		else {
			return;
		}

		// The tick branch returned earlier because setChartData already redraws.
		invalidate();
	}

	/**
	 * 설정이 변경됐을 때 다른 옵션을 가지고 있던 데이터가 남아 있으므로 반드시 데이터 클리어 한 후 설정값을 적용해야 한다.
	 */
	public void refreshChartView() {
		//데이터가 없거나 소켓 받는 데이터가아니라면. 리셋
		if (mChartData == null || !mRecvTrData.isUpdate) {
			// Without a model, or when the response is not marked isUpdate, the layout is
			// recomputed and scrolling returns to the newest item; live updates keep the scroll
			// position.
			computeChart();
			mChartLeftItem = 0;
		}

		// The model, label list and visible count are always rebuilt.
		initChartData();
		initChartPosition();
		computeCurrentScale();

		// Placing the last y just below the main area hides the detail popup until the next touch.
		mLastY1 = mChartMainRect.bottom + 1;
		invalidate();
	}

	/**
	 * Scrolls one step toward newer items, a tenth of the visible count but at least 1, stopping
	 * at 0.
	 */
	protected void rightMove() {
		if (mChartData == null) {
			return;
		}

		if (mChartLeftItem > 0) {
			int leftStep = mChartMaxItemCount / 10;
			if (leftStep == 0) {
				leftStep = 1;
			}
			mChartLeftItem -= leftStep;

			if (mChartLeftItem < 0) {
				mChartLeftItem = 0;
			}
			invalidate();
		}
	}

	/**
	 * When a model for periods up to 2 holds data, recomputes the response as kind 2 with the new
	 * condition. Otherwise the value is used by the next setChartData while selection 2 is active.
	 */
	public void setBBCondition(int BBCondition) {
		mBBCondition = BBCondition;

		if (mChartData != null && mChartData.count > 0 && mPeriodChartType <= 2) {

			mRecvTrData = CChartUtil.calcPriceIndex(mRecvTrData, mBBCondition, 2);
			refreshChartView();
		}
	}

	/** 캔들 크기의 최소값 지정 */
	public void setCandleSize(int size) {
		// Sets both the minimum and the current width to size dp in pixels (for example, 5 at
		// density 2 gives 10 px), then rebuilds the view.
		mCandleMinSize = Math.round((float) size * mDensity);
		mCandleWidth = mCandleMinSize;
		refreshChartView();

		if (Logger.ENABLED) {
			Logger.log(TAG, "setCandleMinSize:dip=" + size + ", px=" + mCandleMinSize);
		}
	}

	/** 매물대 컬러 속성 */
	public void setChartAKColor(int In_Color) {
		if (mChartAKColor != In_Color) {
			mChartAKColor = In_Color;
			this.invalidate();
		}
	}

	/** 매물대 차트 카운트 속성 */
	public void setChartAKCount(int In_AKCount) {
		mChartAKCount = In_AKCount;
		this.invalidate();
	}

	public void setChartBorderColor(int color) {
		if (mChartBorderColor != color) {
			mChartBorderColor = color;
			this.invalidate();
		}
	}

	/** 데이터 등록 */
	public synchronized void setChartData(CTR_QT06 res, int mainType) {
		// Stores a response and redraws. For periods up to 2 with rows in the full view, an empty
		// newest close is first filled from the current price. The indicator chosen by
		// mPISelection is then computed with its matching condition.
		if (res == null) {
			return;
		}

		if (Logger.ENABLED) {
			Logger.log(TAG, "setChartData():count=" + res.listCnt);
		}

		if (res.listCnt > 0 && mainType <= 2 && (mViewType != 0)) {
			CTR_QT06.RowData colData = res.rowList.get(0);
			if (colData.closePrice == 0) {
				colData.closePrice = res.currPrice;
			}
			int indexType = mMACondition;
			if (mPISelection == 2) {
				indexType = mBBCondition;
			}
			else if (mPISelection == 3) {
				indexType = mEVCondition;
			}
			res = CChartUtil.calcPriceIndex(res, indexType, mPISelection);
		}
		// refreshChartView then rebuilds the model, and resets scrolling unless the response is
		// marked isUpdate.
		mRecvTrData = res;
		mPeriodChartType = mainType;
		refreshChartView();
	}

	public void setChartDataListener(IChartDataListener listener) {
		mChartDataListener = listener;
	}

	/**
	 * Replaces the date row background with a solid rectangle in the given colour.
	 */
	public void setChartDateDrawable(int color) {
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setColor(color);
		mChartDateDrawable = shape;
		this.invalidate();
	}

	public void setChartDateDrawable(Drawable drawable) {
		mChartDateDrawable = drawable;
		this.invalidate();
	}

	public void setChartDateTextColor(int color) {
		if (mChartDateTextColor != color) {
			mChartDateTextColor = color;
			this.invalidate();
		}
	}

	public void setChartDetailBackgroundColor(int color) {
		if (mChartDetailBackgroundColor != color) {
			mChartDetailBackgroundColor = color;
			this.invalidate();
		}
	}

	public void setChartDetailBorderColor(int color) {
		if (mChartDetailBorderColor != color) {
			mChartDetailBorderColor = color;
			this.invalidate();
		}
	}

	public void setChartDetailCoordinateColor(int color) {
		if (mChartDetailCoordinateColor != color) {
			mChartDetailCoordinateColor = color;
			this.invalidate();
		}
	}

	public void setChartDetailTextColor(int color) {
		if (mChartDetailTextColor != color) {
			mChartDetailTextColor = color;
			this.invalidate();
		}
	}

	/**
	 * Sizes passed to the text-size setters are used as pixels, without density scaling.
	 */
	public void setChartDetailTextSize(int size) {
		if (mChartDetailTextSize != size) {
			mChartDetailTextSize = size;
			this.invalidate();
		}
	}

	public void setChartGraphColor(int color) {
		if (mChartGraphColor != color) {
			mChartGraphColor = color;
			this.invalidate();
		}
	}

	public void setChartGraphFillColor(int color) {
		if (mChartGraphFillColor != color) {
			mChartGraphFillColor = color;
			this.invalidate();
		}
	}

	public void setChartGraphMALineLength(int In_Value) {
		mChartGraphMALineLength = In_Value;
		this.invalidate();
	}

	/** 일반적인 컬러 설정 */
	public void setChartLineColor(int color) {
		if (mChartLineColor != color) {
			mChartLineColor = color;
			this.invalidate();
		}
	}

	public void setChartLowerBBColor(int In_Color) {
		if (mChartLowerBBColor != In_Color) {
			mChartLowerBBColor = In_Color;
			this.invalidate();
		}
	}

	public void setChartLowerCandleColor(int color) {
		if (mChartLowerCandleColor != color) {
			mChartLowerCandleColor = color;
			this.invalidate();
		}
	}

	public void setChartLowerEVColor(int In_Color) {
		if (mChartLowerEVColor != In_Color) {
			mChartLowerEVColor = In_Color;
			this.invalidate();
		}
	}

	/* 차트 이동평균선 설정 */
	public void setChartMASetting(boolean[] setting) {
		// Keeps the caller's array, so its three flags go on controlling drawChartPI.
		mMASettingArray = setting;
		if (mChartData != null) {
			invalidate();
		}
	}

	public void setChartMa20Color(int color) {
		if (mChartMa20Color != color) {
			mChartMa20Color = color;
			this.invalidate();
		}
	}

	public void setChartMa5Color(int color) {
		if (mChartMa5Color != color) {
			mChartMa5Color = color;
			this.invalidate();
		}
	}

	public void setChartMa60Color(int color) {
		if (mChartMa60Color != color) {
			mChartMa60Color = color;
			this.invalidate();
		}
	}

	public void setChartMacdColor(int color) {
		if (mChartMACDColor != color) {
			mChartMACDColor = color;
			this.invalidate();
		}
	}

	public void setChartMainDrawable(int color) {
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setColor(color);
		mChartMainDrawable = shape;
		this.invalidate();
	}

	public void setChartMainDrawable(Drawable drawable) {
		mChartMainDrawable = drawable;
		this.invalidate();
	}

	public void setChartMaxTextColor(int color) {
		if (mChartMaxTextColor != color) {
			mChartMaxTextColor = color;
			this.invalidate();
		}
	}

	public void setChartMaxTextSize(int size) {
		if (mChartMaxTextSize != size) {
			mChartMaxTextSize = size;
			this.invalidate();
		}
	}

	public void setChartMinTextColor(int color) {
		if (mChartMinTextColor != color) {
			mChartMinTextColor = color;
			this.invalidate();
		}
	}

	public void setChartMinTextSize(int size) {
		if (mChartMinTextSize != size) {
			mChartMinTextSize = size;
			this.invalidate();
		}
	}

	public void setChartObvColor(int color) {
		if (mChartOBVColor != color) {
			mChartOBVColor = color;
			this.invalidate();
		}
	}

	/**
	 * Changing the overlay recomputes the response with that overlay's condition (the MA condition
	 * for selections other than 2 and 3) and rebuilds the view. Without a model, only the
	 * selection is stored.
	 */
	public void setChartPISelection(int type) {
		if (mPISelection != type) {

			mPISelection = type;
			if (mChartData != null) {
				int indexType = mMACondition;
				if (mPISelection == 2) {
					indexType = mBBCondition;
				}
				else if (mPISelection == 3) {
					indexType = mEVCondition;
				}
				mRecvTrData = CChartUtil.calcPriceIndex(mRecvTrData, indexType, mPISelection);
				refreshChartView();
			}
		}
	}

	public void setChartPriceTextColor(int color) {
		if (mChartPriceTextColor != color) {
			mChartPriceTextColor = color;
			this.invalidate();
		}
	}

	/**
	 * The date row's height depends on this size, so the layout is recomputed; the axis width
	 * stays as last measured.
	 */
	public void setChartPriceTextSize(int size) {
		if (mChartPriceTextSize != size) {
			mChartPriceTextSize = size;
			computeChart();
			this.invalidate();
		}
	}

	public void setChartRsiColor(int color) {
		if (mChartRSIColor != color) {
			mChartRSIColor = color;
			this.invalidate();
		}
	}

	public void setChartScrollbarDrawable(int color) {
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setColor(color);
		mChartScrollDrawable = shape;
		this.invalidate();
	}

	public void setChartScrollbarDrawable(Drawable drawable) {
		mChartScrollDrawable = drawable;
		this.invalidate();
	}

	public void setChartStayBBColor(int In_Color) {
		if (mChartStayBBColor != In_Color) {
			mChartStayBBColor = In_Color;
			this.invalidate();
		}
	}

	public void setChartStayCandleColor(int color) {
		if (mChartStayCandleColor != color) {
			mChartStayCandleColor = color;
			this.invalidate();
		}
	}

	public void setChartStayEVColor(int In_Color) {
		if (mChartStayEVColor != In_Color) {
			mChartStayEVColor = In_Color;
			this.invalidate();
		}
	}

	public void setChartStochasticsDColor(int color) {
		if (mChartStochasticsDColor != color) {
			mChartStochasticsDColor = color;
			this.invalidate();
		}
	}

	public void setChartStochasticsKColor(int color) {
		if (mChartStochasticsKColor != color) {
			mChartStochasticsKColor = color;
			this.invalidate();
		}
	}

	public void setChartSubDrawable(int color) {
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setColor(color);
		mChartSubDrawable = shape;
		this.invalidate();
	}

	public void setChartSubDrawable(Drawable drawable) {
		mChartSubDrawable = drawable;
		this.invalidate();
	}

	/**
	 * Changes the sub chart. Turning the sub pane on or off changes the main area's height, so
	 * layout, main grid, label list and visible count are recomputed; switching between two sub
	 * charts only redraws. Without a model, only the type is stored.
	 */
	public void setChartSubType(int type) {
		if (mSubChartType == type) {
			return;
		}

		boolean bResetPosition = false;
		if (mSubChartType == 0 || type == 0) {
			bResetPosition = true;
		}

		mSubChartType = type;
		if (mChartData == null) {
			return;
		}

		if (bResetPosition) {
			// 봉사이즈, 데이터 카운트 변경
			computeChart();

			// 메인 Width List 변경
			initMainWidth();

			// 봉 변경
			initChartPosition();
			computeCurrentScale();
		}
		invalidate();
	}

	public void setChartUpperBBColor(int In_Color) {
		if (mChartUpperBBColor != In_Color) {
			mChartUpperBBColor = In_Color;
			this.invalidate();
		}
	}

	public void setChartUpperCandleColor(int color) {
		if (mChartUpperCandleColor != color) {
			mChartUpperCandleColor = color;
			this.invalidate();
		}
	}

	public void setChartUpperEVColor(int In_Color) {
		if (mChartUpperEVColor != In_Color) {
			mChartUpperEVColor = In_Color;
			this.invalidate();
		}
	}

	public void setChartVolumeLowerColor(int color) {
		if (mChartVolumeLowerColor != color) {
			mChartVolumeLowerColor = color;
			this.invalidate();
		}
	}

	public void setChartVolumeUpperColor(int color) {
		if (mChartVolumeUpperColor != color) {
			mChartVolumeUpperColor = color;
			this.invalidate();
		}
	}

	/**
	 * Restores the overlay, indicator, colour and candle defaults. It sets the sub chart to volume
	 * and the candle width and minimum to 7 dp, recomputes the moving averages when a model for
	 * periods up to 2 holds data, and rebuilds the view.
	 */
	public void setDefaultSetting() {
		// 지표 선택, 매물대
		mPISelection = 0;
		mChartAKCount = 6;
		mChartAKColor = DEFAULT_AK_COLOR;

		mBBCondition = 1;
		mChartUpperBBColor = DEFAULT_UPPER_BB_COLOR;
		mChartLowerBBColor = DEFAULT_LOWER_BB_COLOR;
		mChartStayBBColor = DEFAULT_STAY_BB_COLOR;

		mEVCondition = 1;
		mChartUpperEVColor = DEFAULT_UPPER_EV_COLOR;
		mChartLowerEVColor = DEFAULT_LOWER_EV_COLOR;
		mChartStayEVColor = DEFAULT_STAY_EV_COLOR;

		// 보조지표
		setChartSubType(1);

		// 이동평균선
		for (int i = 0; i < mMASettingArray.length; i++) {
			// The flags are set to true in place, so an array handed in through setChartMASetting
			// changes too.
			mMASettingArray[i] = true;
		}
		// 봉 사이즈
		mCandleMinSize = Math.round(7 * mDensity);
		// At density 2 both the width and the minimum become 14 px.
		mCandleWidth = Math.round(7 * mDensity);

		// 이평 기본선
		mChartGraphMALineLength = 2;
		mChartMa5Color = DEFAULT_MA5_COLOR;
		mChartMa20Color = DEFAULT_MA20_COLOR;
		mChartMa60Color = DEFAULT_MA60_COLOR;
		mChartMa120Color = DEFAULT_MA120_COLOR;

		// 캔들 기본색
		mChartUpperCandleColor = DEFAULT_UPPER_CANDLE_COLOR;
		mChartLowerCandleColor = DEFAULT_LOWER_CANDLE_COLOR;
		mChartStayCandleColor = DEFAULT_STAY_CANDLE_COLOR;

		mMACondition = 1;
		if (mChartData != null && mChartData.count > 0 && mPeriodChartType <= 2) {
			mRecvTrData = CChartUtil.calcPriceIndex(mRecvTrData, mMACondition, mPISelection);
		}

		refreshChartView();

	}

	/** 상세표시 */
	public void setDisplayDetailInfo(boolean bVal) {
		// Turning detail on or off redraws; onTouchEvent reads the flag to choose crosshair or pan
		// mode on the next event.
		if (Logger.ENABLED) {
			Logger.log(TAG, "setDisplayDetailInfo:bVal=" + bVal);
		}

		mChartShowDetail = bVal;
		invalidate();
	}

	/**
	 * Envelope counterpart of setBBCondition, computed as kind 3.
	 */
	public void setEVCondition(int EVCondition) {
		mEVCondition = EVCondition;
		if (mChartData != null && mChartData.count > 0 && mPeriodChartType <= 2) {

			mRecvTrData = CChartUtil.calcPriceIndex(mRecvTrData, mEVCondition, 3);
			refreshChartView();
		}
	}

	// 이평 설정
	public void setMACondition(int MACondition) {
		// Moving-average counterpart of setBBCondition, computed as kind 0.
		mMACondition = MACondition;
		if (mChartData != null && mChartData.count > 0 && mPeriodChartType <= 2) {

			mRecvTrData = CChartUtil.calcPriceIndex(mRecvTrData, mMACondition, 0);
			refreshChartView();
		}
	}

	/**
	 * Selecting the mini view shrinks every text size to 80% and remeasures the axis width with
	 * plain text. Each call with 0 shrinks the sizes again, while other types leave them
	 * unchanged. The change takes effect at the next layout.
	 */
	public void setViewType(int type) {
		mViewType = type;

		if (mViewType == 0) {
			mChartPriceTextSize *= 0.8f;
			mChartDateTextSize *= 0.8f;
			mChartMinTextSize *= 0.8f;
			mChartMaxTextSize *= 0.8f;
			mChartDetailTextSize *= 0.8f;
			mChartTextPaint.setFakeBoldText(false);
			mChartTextPaint.setTextSize(mChartPriceTextSize);
			mChartYAxisWidth = mChartTextPaint.measureText("999,999,999");
		}
	}

	/**
	 * Widens the candles by 2 px per pinch event up to ten times 7 dp (140 px at density 2), then
	 * rebuilds the view.
	 */
	protected void upScale() {
		if (mCandleWidth < (mDensity * 7.0f) * 10) {
			mCandleWidth += 2;
			refreshChartView();
		}
	}
}
