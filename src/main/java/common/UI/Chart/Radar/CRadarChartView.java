/*
 * Draws a radar chart: a regular polygon with one vertex per label, spokes and icons at the
 * vertices, labels outside them, and a filled polygon whose points sit along the spokes at value /
 * max rate. setChartData sizes the vertex array and measures labels, onLayout insets the chart
 * rectangle by the label size, and each onDraw recomputes vertices before drawing base, values and
 * guide. hideChartData saves a clone in a view tag and zeroes the values; showChartData restores
 * it.
 */
package common.UI.Chart.Radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import common.UI.R;
import common.util.DisplayUtil;

public class CRadarChartView extends View {

	private static final float DEFAULT_PORT_SIZE_DP = 240.0f;
	private static final float DEFAULT_LAND_SIZE_DP = 320.0f;

	private final CRadarAppearanceSet mChartAppearanceSet;

	private static final float DEFAULT_MAX_RATE = 100;
	private static final int DEFAULT_COUNT = 6;

	private Bitmap	mIcnBitmap;

	private Rect mRect = new Rect();
	private Rect mChartRect = new Rect();

	private final Paint mPaint = new Paint();
	private float mMaxTextWidth;
	private float mMaxTextHeight;
	private Path mRadiateBGPath = new Path();
	private Path mRadiateValuePath = new Path();
	/**
	 * Grid vertices, rewritten on every draw; length follows mNumOfPolygon, which is 6 until data
	 * with labels is set.
	 */
	private Point[] mRadiateBGPoints = null;

	private CRadarPoint mChartData;

	private int mNumOfPolygon = DEFAULT_COUNT;

	private int mDefaultChartWidth = (int) DEFAULT_LAND_SIZE_DP;
	private int mDefaultChartHeight = (int) DEFAULT_PORT_SIZE_DP;
	/**
	 * Value that puts a point exactly on its outer vertex; nothing clamps larger values, so they
	 * land outside the polygon.
	 */
	private float mMaxRate = DEFAULT_MAX_RATE;

	/**
	 * Grid center, set in calcRadiateBgPos and read by the spoke, label and value drawing, so it
	 * must run first in onDraw.
	 */
	private int mCX;
	private int mCY;

	public CRadarChartView(Context context) {
		super(context);
		mChartAppearanceSet = new CRadarAppearanceSet(context);
		initView();
	}

	public CRadarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mChartAppearanceSet = new CRadarAppearanceSet(context);
		initView();
	}

	/**
	 * One vertex per label, each a fresh Point because calcRadiateBgPos writes into them.
	 */
	private void calcNewData() {
		mNumOfPolygon = mChartData.getLables().length;
		mRadiateBGPoints = new Point[mNumOfPolygon];
		for (int i = 0; i < mNumOfPolygon; i++) {
			mRadiateBGPoints[i] = new Point();
		}
	}

	private void calcRadiateBgPos() {
		float angleDegree;
		float angleRadian;
		float cosY;
		float sinY;

		// Radius comes from the whole view's size, while the center is that of the inset chart
		// rectangle.
		double radius = Math.min(getWidth(), getHeight()) * 0.4;
		int cX = mChartRect.centerX();
		int cY = mChartRect.centerY();

		// Each vertex is the previous one rotated 360/n degrees about the center, clockwise on
		// screen from the top. Example: n = 6, center (200,150), radius 100: first (200,50);
		// rotating gives x = 0.5*0 - 0.866*(-100) + 200 = 286, y = 0.866*0 + 0.5*(-100) + 150 =
		// 100.
		angleDegree = 360.0f / mNumOfPolygon;
		angleRadian = (float) (Math.PI * angleDegree / 180.0);
		cosY = (float) Math.cos(angleRadian);
		sinY = (float) Math.sin(angleRadian);

		int x = cX;
		int y = cY - (int) radius;

		mCX = cX;
		mCY = cY;

		mRadiateBGPath.reset();
		mRadiateBGPath.moveTo(x, y);

		mRadiateBGPoints[0].x = x;
		mRadiateBGPoints[0].y = y;

		for (int idx = 1; idx < mNumOfPolygon; ++idx) {
			int oX = x;
			int oY = y;

			// Each step rotates the previous truncated integer point, so rounding from one step
			// carries into the next.
			x = (int) ((cosY * (oX - cX)) - (sinY * (oY - cY))) + cX;
			y = (int) ((sinY * (oX - cX)) + (cosY * (oY - cY))) + cY;
			mRadiateBGPath.lineTo(x, y);

			mRadiateBGPoints[idx].x = x;
			mRadiateBGPoints[idx].y = y;
		}
		mRadiateBGPath.lineTo(cX, cY - (int) radius);
	}


	private void initView() {
		mDefaultChartWidth = DisplayUtil.dipToPx(getContext(), DEFAULT_LAND_SIZE_DP);
		mDefaultChartHeight = DisplayUtil.dipToPx(getContext(), DEFAULT_PORT_SIZE_DP);

		// Default points let calcRadiateBgPos and drawChartGuide work before any data is set.
		mRadiateBGPoints = new Point[mNumOfPolygon];
		for (int i = 0; i < mNumOfPolygon; i++) {
			mRadiateBGPoints[i] = new Point();
		}

		mIcnBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.int_icn_graph);
	}

	/**
	 * Strictly closer than boundary: with boundary 2, 100 and 101 match, 100 and 102 do not.
	 */
	private boolean isSame(int lValue, int rValue, int boundary) {
		return Math.abs(lValue - rValue) < boundary;
	}

	/**
	 * Text size stands in for the line height; the widest label sets the side margins in
	 * computeLayout.
	 */
	private void measureText() {
		CChartPaintUtil.applyFontAppearance(mPaint, mChartAppearanceSet.getBgAppearce());
		mMaxTextHeight = mPaint.getTextSize();
		mMaxTextWidth = 0;

		for (String label : mChartData.getLables()) {
			float width = mPaint.measureText(label);
			mMaxTextWidth = Math.max(mMaxTextWidth, width);
		}
	}

	/**
	 * Drops any copy saved by hideChartData, then zeroes the data's own value array in place, so
	 * showChartData has nothing left to restore.
	 */
	public void clearChartData() {
		this.setTag(R.integer.masking_tag_key, null);
		if (this.mChartData != null) {
			double[] chartDatas = this.mChartData.getValues();

			int numberOfPolygon = chartDatas == null ? 0 : chartDatas.length;
			for (int idx = 0; idx < numberOfPolygon; ++idx) {
				chartDatas[idx] = 0;
			}
			invalidate();
		}
	}

	protected void computeLayout() {
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();

		int pT = getPaddingTop();
		int pB = getPaddingBottom();
		int pL = getPaddingLeft();
		int pR = getPaddingRight();

		// Sides are inset by widest label plus one text height, top and bottom by 1.5 text
		// heights. Example: label 60, text 20, no padding, 400x300 view gives (80, 30, 320, 270).
		mChartRect.left = pL + (int) (mMaxTextWidth + mMaxTextHeight);
		mChartRect.top = pT + (int) (mMaxTextHeight + mMaxTextHeight / 2);
		mChartRect.right = w - pR - (int) (mMaxTextWidth + mMaxTextHeight);
		mChartRect.bottom = h - pB - (int) (mMaxTextHeight + mMaxTextHeight / 2);
	}

	protected void drawChartBase(Canvas canvas) {
		canvas.getClipBounds(mRect);

		// Paint is reset before every pass so style, stroke and color don't leak from the previous
		// one.
		CChartPaintUtil.resetAppearance(mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mChartAppearanceSet.getBgAppearce().getBgColor());
		canvas.drawRect(mRect, mPaint);

		CChartPaintUtil.resetAppearance(mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mChartAppearanceSet.getBgAppearce().getBgOutlineStroke());
		mPaint.setColor(mChartAppearanceSet.getBgAppearce().getBgOtlineColor());
		canvas.drawRect(mRect, mPaint);

		CChartPaintUtil.resetAppearance(mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mChartAppearanceSet.getRadiateBgAppearce().getBgColor());
		canvas.drawPath(mRadiateBGPath, mPaint);

		CChartPaintUtil.resetAppearance(mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mChartAppearanceSet.getRadiateBgAppearce().getBgOutlineStroke());
		mPaint.setColor(mChartAppearanceSet.getRadiateBgAppearce().getBgOtlineColor());
		canvas.drawPath(mRadiateBGPath, mPaint);
	}

	protected void drawChartGuide(Canvas canvas) {
		CChartPaintUtil.resetAppearance(mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mChartAppearanceSet.getRadiateBgAppearce().getFgOutlineStroke());
		mPaint.setColor(mChartAppearanceSet.getRadiateBgAppearce().getFgOtlineColor());

		for (int idx = 0; idx < mNumOfPolygon; ++idx) {
			canvas.drawLine(mCX, mCY, mRadiateBGPoints[idx].x, mRadiateBGPoints[idx].y, mPaint);
		}

		for (int idx = 0; idx < mNumOfPolygon; ++idx) {
			// Icons are centered on each vertex by subtracting half the bitmap's width and height.
			canvas.drawBitmap(mIcnBitmap, mRadiateBGPoints[idx].x - mIcnBitmap.getWidth()/2, mRadiateBGPoints[idx].y-mIcnBitmap.getHeight()/2, mPaint);
		}

	}

	protected void drawChartValue(Canvas canvas) {
		int lT = Integer.MAX_VALUE;
		int rT = 0;
		int tT = Integer.MAX_VALUE;
		int bT = 0;
		float textSize;

		CChartPaintUtil.applyFontAppearance(mPaint, mChartAppearanceSet.getBgAppearce());
		textSize = mPaint.getTextSize();

		// Bounding box of the vertices, used to find labels at the top or bottom edge.
		for (int idx = 0; idx < mNumOfPolygon; ++idx) {
			lT = Math.min(mRadiateBGPoints[idx].x, lT);
			rT = Math.max(mRadiateBGPoints[idx].x, rT);
			tT = Math.min(mRadiateBGPoints[idx].y, tT);
			bT = Math.max(mRadiateBGPoints[idx].y, bT);
		}

		// 글자 출력
		for (int idx = 0; idx < mNumOfPolygon; ++idx) {
			String label = mChartData.getLables()[idx];
			int x = mRadiateBGPoints[idx].x;
			int y = mRadiateBGPoints[idx].y;

			float width = mPaint.measureText(label);
			// A vertex within 2 px of the center column gets a centered label; left of it, the
			// text ends one text size before the vertex; right of it, it starts one text size
			// after.
			if (isSame(mCX, x, 2)) {
				x -= (int) (width / 2);
			} else if (mCX > x) {
				x -= (int) (width + textSize);
			} else if (mCX < x) {
				x += (int) textSize;
			}

			// Baseline goes one text size above topmost vertices, 1.5 text sizes below bottommost
			// ones, and half a text size below the rest.
			if (isSame(tT, y, 2)) {
				y -= (int) textSize;
			} else if (isSame(bT, y, 2)) {
				y += (int) (textSize / 2 + textSize);
			} else {
				y += (int) (textSize / 2);
			}

			canvas.drawText(label, x, y, mPaint);
		}

		// 값 연결하기
		mRadiateValuePath.reset();
		int x = 0;
		int y = 0;
		int firstX = 0;
		int firstY = 0;
		for (int idx = 0; idx < mNumOfPolygon; ++idx) {
			// Values are read by label index, so the value array must be at least as long as the
			// labels.
			double percentage = mChartData.getValues()[idx];
			// Each point moves from the center toward its vertex by percentage / mMaxRate of the
			// spoke's horizontal and vertical extents. Example: center (200,150), vertex
			// (286,100), value 50, max 100: x = 200 + 86*0.5 = 243, y = 150 - 50*0.5 = 125.
			int itemL = Math.min(mRadiateBGPoints[idx].x, mCX);
			int itemR = Math.max(mRadiateBGPoints[idx].x, mCX);
			int itemT = Math.min(mRadiateBGPoints[idx].y, mCY);
			int itemB = Math.max(mRadiateBGPoints[idx].y, mCY);

			if (mCX == itemL) {
				x = (int) (mCX + (itemR - itemL) * (percentage / mMaxRate));
			} else {
				x = (int) (mCX - (itemR - itemL) * (percentage / mMaxRate));
			}
			if (mCY == itemT) {
				y = (int) (mCY + ((itemB - itemT) * (percentage / mMaxRate)));
			} else {
				y = (int) (mCY - ((itemB - itemT) * (percentage / mMaxRate)));
			}

			if (idx == 0) {
				mRadiateValuePath.moveTo(x, y);
				firstX = x;
				firstY = y;
			} else {
				mRadiateValuePath.lineTo(x, y);
			}
		}
		// close the value polygon back at its first point
		mRadiateValuePath.lineTo(firstX, firstY);

		CChartPaintUtil.resetAppearance(mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mChartAppearanceSet.getRadiateFgAppearce().getBgColor());
		canvas.drawPath(mRadiateValuePath, mPaint);

		CChartPaintUtil.resetAppearance(mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mChartAppearanceSet.getRadiateFgAppearce().getBgOutlineStroke());
		mPaint.setColor(mChartAppearanceSet.getRadiateFgAppearce().getBgOtlineColor());
		canvas.drawPath(mRadiateValuePath, mPaint);
	}

	public CRadarAppearanceSet getChartAppearanceSet() {
		return mChartAppearanceSet;
	}


	public CRadarPoint getChartData() {
		return mChartData;
	}

	public float getMaxRate() {
		return mMaxRate;
	}

	public void hideChartData() {
		if (mChartData != null) {
			// Returns early when a saved copy already exists. Otherwise it saves a copy under the
			// tag and zeroes the values in place.
			if (getTag(R.integer.masking_tag_key) != null) {
				return;
			}
			// The clone copies both arrays, so the saved copy keeps the values the loop below
			// zeroes.
			setTag(R.integer.masking_tag_key, mChartData.clone());
			double[] chartDatas = this.mChartData.getValues();

			int numberOfPolygon = chartDatas == null ? 0 : chartDatas.length;
			for (int idx = 0; idx < numberOfPolygon; ++idx) {
				chartDatas[idx] = 0;
			}
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		calcRadiateBgPos();
		drawChartBase(canvas);
		// Without data or labels only the grid and guide are drawn, using the current vertex
		// count.
		if (mChartData != null && mChartData.getLables() != null) {
			drawChartValue(canvas);
		}
		// Guide comes last so spokes and icons sit on top of the value fill.
		drawChartGuide(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		computeLayout();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int wM = View.MeasureSpec.getMode(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);
		int hM = View.MeasureSpec.getMode(heightMeasureSpec);

		// UNSPECIFIED falls back to the defaults; EXACTLY and AT_MOST both take the given size.
		w = wM == View.MeasureSpec.UNSPECIFIED ? mDefaultChartWidth : w;
		h = hM == View.MeasureSpec.UNSPECIFIED ? mDefaultChartHeight : h;

		setMeasuredDimension(w, h);
	}

	public void setChartData(CRadarPoint chartData) {
		this.mChartData = chartData;
		// With null data or labels the reference is stored but vertex count, text metrics and
		// layout stay unchanged.
		if (this.mChartData != null && this.mChartData.getLables() != null) {
			calcNewData();
			measureText();
			requestLayout();
		}
	}

	public void setMaxRate(float maxRate) {
		this.mMaxRate = maxRate;
	}

	public void showChartData() {
		if (getTag(R.integer.masking_tag_key) == null) {
			return;
		}
		// Puts back the saved clone as a new object; the object originally passed to setChartData
		// stays zeroed.
		this.mChartData = (CRadarPoint) this.getTag(R.integer.masking_tag_key);
		this.setTag(R.integer.masking_tag_key, null);
		invalidate();
	}

}
