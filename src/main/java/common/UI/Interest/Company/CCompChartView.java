/*
 * Base chart view that lays out and paints the frame of a price chart: a left price axis, a right
 * price axis, a date band below, and the chart area between them. onLayout calls computeLayout,
 * which fills the shared RectF fields from the measured size and padding. onDraw paints white,
 * then calls the no-argument draw hooks, which are empty here, and drawChartBackround. The
 * overloads that take lists draw labels with tick marks inside those rectangles. They share
 * m_textPaint and m_chartPaint, setting each paint's colour, size and width before using it.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import common.util.DisplayUtil;

import java.util.ArrayList;

public class CCompChartView extends View {
    public CCompChartView(Context context) {
        super(context);
    }

    public CCompChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected int m_indicateColor = Color.rgb(138,138,138);
    protected int m_chartLineColor = Color.rgb(218,218,218);
    protected int m_chartBorderColor = Color.rgb(161,161,161);
    protected int m_chartRectColor = Color.rgb(231,231,231);
    protected int m_leftPriceColor = Color.rgb(73,73,73);
    protected int m_rightPriceColor = Color.rgb(73,73,73);
    protected int m_dateColor = Color.rgb(73,73,73);

    /**
     * These paddings start at 0 and are only read here. Any other value must be assigned before
     * computeLayout runs.
     */
    protected float m_dateTopPadding;
    protected float m_dateBottomPadding;
    protected float m_leftPriceLeftPadding, m_leftPriceRightPadding;
    protected float m_rightPriceLeftPadding, m_rightPriceRightPadding;

    /**
     * Dash and gap lengths for the dashed grid lines that drawLeftPrice draws across the chart.
     */
    protected float m_chartDashWidth = 1, m_chartDashGap = 1;
    protected float m_chartLineWidth = 1.0f, m_chartBorderWidth = 1.0f, m_indicateWidth = 1.0f;
    /**
     * Text sizes start in unscaled units until adjustDensity multiplies them. For example, 8.67 ×
     * density 2 = 17.34 pixels.
     */
    protected float m_leftPriceTextSize = 8.67f, m_rightPriceTextSize = 8.67f, m_dateTextSize = 8.67f, m_helpTextSize = 8.67f;
    /**
     * Length of each tick mark. It is also added to each price axis width and to the date band
     * height.
     */
    protected float m_indicateLength = 4;
    protected float m_density;

    /**
     * Axis label modes. Any type other than NORMAL or PERCENT leaves that axis width at 0, so the
     * matching draw overload returns at its first check.
     */
    protected final static int PRICE_NONE = 0;
    protected final static int PRICE_NORMAL = 1;
    protected final static int PRICE_PERCENT = 2;

    protected int m_leftPriceType = PRICE_PERCENT;
    protected int m_rightPriceType = PRICE_PERCENT;

    protected RectF m_leftPriceRect = new RectF(), m_rightPriceRect = new RectF(),
            m_chartRect = new RectF(), m_dateRect = new RectF(), m_helpRect = new RectF();

    protected Paint m_chartPaint = new Paint(Paint.ANTI_ALIAS_FLAG), m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Multiplies the four text sizes in place, so each call scales them again. Widths, lengths and
     * paddings are not scaled.
     */
    protected void adjustDensity() {
        m_density = DisplayUtil.getDensity(getContext());

        m_leftPriceTextSize = m_leftPriceTextSize * m_density;
        m_rightPriceTextSize = m_rightPriceTextSize * m_density;
        m_dateTextSize = m_dateTextSize * m_density;
        m_helpTextSize = m_helpTextSize * m_density;
    }

    /**
     * Needs measured dimensions, so it must run after onMeasure. onLayout calls it on every layout
     * pass.
     */
    protected void computeLayout() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        // left price
        float leftPriceViewTextWidth = 0;
        float leftPriceTextHeight = 0;
        m_textPaint.setTextSize(m_leftPriceTextSize);
        if (m_leftPriceType == PRICE_NORMAL) {
            // Axis width is sized to a sample label plus the tick and paddings. For example, a
            // measured text of 50 + tick 4 + paddings 0 gives 54.
            leftPriceViewTextWidth = m_textPaint.measureText("12,345,678") + m_indicateLength
                    + m_leftPriceRightPadding + m_leftPriceLeftPadding;
            leftPriceTextHeight = m_textPaint.getTextSize();
        } else if(m_leftPriceType == PRICE_PERCENT) {
            leftPriceViewTextWidth = m_textPaint.measureText("-10,000") + m_indicateLength
                    + m_leftPriceRightPadding + m_leftPriceLeftPadding;
            leftPriceTextHeight = m_textPaint.getTextSize();
        }

        m_leftPriceRect.left = paddingLeft;
        m_leftPriceRect.right = m_leftPriceRect.left + leftPriceViewTextWidth;

        // right price
        float rightPriceViewTextWidth = 0;
        float rightPriceTextHeight = 0;
        m_textPaint.setTextSize(m_rightPriceTextSize);
        if (m_rightPriceType == PRICE_NORMAL) {
            rightPriceViewTextWidth = m_textPaint.measureText("12,345,678") + m_indicateLength
                    + m_rightPriceRightPadding + m_rightPriceLeftPadding;
            rightPriceTextHeight = m_textPaint.getTextSize();
        } else if(m_rightPriceType == PRICE_PERCENT) {
            rightPriceViewTextWidth = m_textPaint.measureText("-10,000") + m_indicateLength
                    + m_rightPriceRightPadding + m_rightPriceLeftPadding;
            rightPriceTextHeight = m_textPaint.getTextSize();
        }
        // The right axis is anchored to the right edge. For example, width 320, axis width 54 and
        // padding 0 give left = 266 and right = 320.
        m_rightPriceRect.left = width - rightPriceViewTextWidth - paddingRight;
        m_rightPriceRect.right = m_rightPriceRect.left + rightPriceViewTextWidth;

        // chart region
        m_chartRect.left = m_leftPriceRect.right + 1;
        m_chartRect.right = m_rightPriceRect.left - 1;
        // help region
        m_helpRect.left = m_chartRect.left;
        m_helpRect.right = m_chartRect.right;

        // date region
        m_dateRect.left = m_chartRect.left;
        m_dateRect.right = m_chartRect.right;

        m_textPaint.setTextSize(m_dateTextSize);
        float dateTextHeight = m_textPaint.getTextSize() + m_indicateLength;

        // Nothing here sets m_helpRect top or bottom, so its height stays 0 unless it is set
        // elsewhere, and the date band then ends at the bottom padding.
        if(m_helpRect.height() > 0)
            m_dateRect.bottom = m_helpRect.top - 1;
        else
            m_dateRect.bottom = height - paddingBottom;
        // Band height is the date text size plus the tick length.
        m_dateRect.top = m_dateRect.bottom - dateTextHeight;

        m_chartRect.top = paddingTop;
        // Two text heights are reserved above the chart: one for the rate line, and one so the
        // first price label sits on the chart's top line. This matches the two translates in the
        // price overloads.
        if(leftPriceTextHeight > rightPriceTextHeight)
            m_chartRect.top += leftPriceTextHeight * 2;
        else
            m_chartRect.top += rightPriceTextHeight * 2;

        m_chartRect.bottom = m_dateRect.top - 1;

        m_leftPriceRect.top = paddingTop;
        // Both axes share the chart's bottom, so the last price label lines up with the chart's
        // bottom border.
        m_leftPriceRect.bottom = m_dateRect.top - 1;

        m_rightPriceRect.top = paddingTop;
        m_rightPriceRect.bottom = m_dateRect.top - 1;
    } // computeLayout()

    /**
     * Empty hooks called from onDraw. Subclasses override them, typically by calling the
     * list-taking overloads.
     */
    protected void drawLeftPrice(Canvas canvas) {

    }

    protected void drawRightPrice(Canvas canvas) {

    }

    protected void drawChartDate(Canvas canvas) {

    }

    /**
     * Draws relative to the chart's top-left corner. Each side edge uses the border style only
     * when the axis beside it has area, otherwise the thinner line style. The bottom edge always
     * uses the border style.
     */
    protected void drawChartBackround(Canvas canvas) {
        if (m_chartRect.width() <= 0 || m_chartRect.height() <= 0)
            return;

        canvas.save();
        canvas.translate(m_chartRect.left, m_chartRect.top);

        m_chartPaint.setColor(m_chartLineColor);
        m_chartPaint.setStrokeWidth(m_chartLineWidth);
        canvas.drawLine(0, 0, m_chartRect.width(), 0, m_chartPaint);

        // left
        if (m_leftPriceRect.width() > 0 && m_leftPriceRect.height() > 0) {
            m_chartPaint.setColor(m_chartBorderColor);
            m_chartPaint.setStrokeWidth(m_chartBorderWidth);
        } else {
            m_chartPaint.setColor(m_chartLineColor);
            m_chartPaint.setStrokeWidth(m_chartLineWidth);
        }
        canvas.drawLine(0, 0, 0, m_chartRect.height(), m_chartPaint);

        // right
        if (m_rightPriceRect.width() > 0 && m_rightPriceRect.height() > 0) {
            m_chartPaint.setColor(m_chartBorderColor);
            m_chartPaint.setStrokeWidth(m_chartBorderWidth);
        } else {
            m_chartPaint.setColor(m_chartLineColor);
            m_chartPaint.setStrokeWidth(m_chartLineWidth);
        }
        canvas.drawLine(m_chartRect.width(), 0, m_chartRect.width(), m_chartRect.height(), m_chartPaint);

        // bottom
        m_chartPaint.setColor(m_chartBorderColor);
        m_chartPaint.setStrokeWidth(m_chartBorderWidth);
        canvas.drawLine(0, m_chartRect.height(), m_chartRect.width(), m_chartRect.height(), m_chartPaint);

        canvas.restore();
    } // drawChartBackround(Canvas canvas)

    protected void drawHelp(Canvas canvas) {

    }

    protected void drawChartMain(Canvas canvas) {

    }

    /**
     * Labels are right-aligned toward the chart. The first translate sets the rate baseline, and
     * the second puts the first price on the chart's top line.
     */
    protected void drawLeftPrice(Canvas canvas, String rate,
                                 ArrayList<String> priceList) {
        // outer check
        if (m_leftPriceRect.width() <= 0 || m_leftPriceRect.height() <= 0)
            return;
        if (priceList == null || priceList.size() == 0)
            return;

        // A new dashed paint is built on every call, used only for the middle grid lines.
        Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setColor(m_chartLineColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(m_chartLineWidth);
        DashPathEffect dashEffect = new DashPathEffect(new float[] { m_chartDashWidth, m_chartDashGap }, 0);
        dashPaint.setPathEffect(dashEffect);

        canvas.save();
        canvas.translate(m_leftPriceRect.left, m_leftPriceRect.top);

        m_textPaint.setColor(m_leftPriceColor);
        m_textPaint.setTextSize(m_leftPriceTextSize);

        m_chartPaint.setColor(m_indicateColor);
        m_chartPaint.setStrokeWidth(m_indicateWidth);

        canvas.translate(0, m_textPaint.getTextSize());

        // draw rate
        if (rate != null) {
            String text = rate;
            canvas.drawText(text, m_leftPriceRect.width()
                    - m_textPaint.measureText(text), 0, m_textPaint);
        }

        // draw
        canvas.translate(0, m_textPaint.getTextSize());

        float gap = 0;
        // Labels are spaced evenly from the chart top to the axis bottom. For example, height 200,
        // text 17 and 5 labels give (200 − 34) / 4 = 41.5. A single label gets gap 0.
        if (priceList.size() > 1) {
            gap = (m_leftPriceRect.height() - 2 * m_textPaint.getTextSize())
                    / (priceList.size() - 1);
        }

        float startX = 0, endX = 0, startY = 0, endY = 0;
        for (int i = 0; i < priceList.size(); i++) {
            // draw indicate
            if (i == 0) {// first
                startX = m_leftPriceRect.width() - m_indicateLength;
                startY = (m_indicateWidth - m_chartLineWidth);

                // The tick reaches past the axis edge by m_chartBorderWidth − 1, which is 0 by
                // default.
                endX = m_leftPriceRect.width() + m_chartBorderWidth - 1;
                endY = (m_indicateWidth - m_chartLineWidth);
            } else if (i == priceList.size() - 1) {// last
                startX = m_leftPriceRect.width() - m_indicateLength;
                startY = 0;

                endX = m_leftPriceRect.width() + m_chartBorderWidth - 1;
                endY = 0;
            } else {// middle
                // Only middle rows get a dashed line across the chart width. The first and last
                // rows fall on the solid top and bottom lines from drawChartBackround.
                canvas.drawLine(m_leftPriceRect.width(), 0,
                        m_leftPriceRect.width() + m_chartRect.width(), 0, dashPaint);

                startX = m_leftPriceRect.width() - m_indicateLength;
                startY = (m_indicateWidth - m_chartLineWidth) / 2;

                endX = m_leftPriceRect.width() + m_chartBorderWidth - 1;
                endY = (m_indicateWidth - m_chartLineWidth) / 2;
            }

            canvas.drawLine(startX, startY, endX, endY, m_chartPaint);

            // draw price
            String text = priceList.get(i);
            // The label ends left of the tick and the right padding.
            canvas.drawText(text, m_leftPriceRect.width()
                            - m_textPaint.measureText(text) - m_indicateLength
                            - m_leftPriceRightPadding, 0, m_textPaint);

            canvas.translate(0, gap);
        }

        canvas.restore();
    }
    /**
     * Mirror of drawLeftPrice on the right axis: the rate and labels are left-aligned after the
     * tick, and ticks start at 1 − m_chartBorderWidth and run right. No dashed grid is drawn here.
     */
    protected void drawRightPrice(Canvas canvas, String rate, ArrayList<String> priceList) {
        if(m_rightPriceRect.width() <= 0 || m_rightPriceRect.height() <= 0)
            return;
        if(priceList == null || priceList.size() == 0)
            return;

        canvas.save();
        canvas.translate(m_rightPriceRect.left, m_rightPriceRect.top);
        m_textPaint.setColor(m_rightPriceColor);
        m_textPaint.setTextSize(m_rightPriceTextSize);

        m_chartPaint.setColor(m_indicateColor);
        m_chartPaint.setStrokeWidth(m_indicateWidth);

        float startX = 0f, endX = 0f, startY = 0f, endY = 0f;

        canvas.translate(0, m_textPaint.getTextSize());
        if(rate != null) {
            // draw text
            String text = rate;
            canvas.drawText(text, 0, 0, m_textPaint);
        }

        canvas.translate(0, m_textPaint.getTextSize());
        float gap = 0;
        if(priceList.size() > 1) {
            gap = (m_rightPriceRect.height() - 2 * m_textPaint.getTextSize()) / (priceList.size() - 1);
        }

        for(int i = 0; i < priceList.size(); i++) {
            if(i == 0) {
                startX = 1 - m_chartBorderWidth;
                startY = (m_indicateWidth - m_chartLineWidth);

                endX = m_indicateLength;
                endY = (m_indicateWidth - m_chartLineWidth);
            } else if(i == priceList.size() - 1) {
                startX = 1 - m_chartBorderWidth;
                startY = 0;

                endX = m_indicateLength;
                endY = 0;
            } else {
                startX = 1 - m_chartBorderWidth;
                startY = (m_indicateWidth - m_chartLineWidth) / 2;

                endX = m_indicateLength;
                endY = (m_indicateWidth - m_chartLineWidth) / 2;
            }

            canvas.drawLine(startX, startY, endX, endY, m_chartPaint);

            // draw price
            String text = priceList.get(i);
            canvas.drawText(text, m_indicateLength + m_rightPriceLeftPadding, 0, m_textPaint);

            canvas.translate(0, gap);
        }

        canvas.restore();
    }

    /**
     * xList holds positions relative to m_dateRect.left, which equals the chart's left edge. The
     * loop runs over xList, so dateList needs at least as many entries.
     */
    protected void drawChartDate(Canvas canvas, ArrayList<String> dateList,
                               ArrayList<Float> xList) {
        // outer check
        if (m_dateRect.width() <= 0 || m_dateRect.height() <= 0)
            return;
        if (dateList == null || dateList.size() == 0)
            return;
        if (xList == null || xList.size() == 0)
            return;

        canvas.save();
        canvas.translate(m_dateRect.left, m_dateRect.top);

        // draw text
        m_textPaint.setColor(m_dateColor);
        m_textPaint.setTextSize(m_dateTextSize);

        m_chartPaint.setColor(m_indicateColor);
        m_chartPaint.setStrokeWidth(m_indicateWidth);
        float startX = 0, endX = 0, startY = 0, endY = 0;
        for (int i = 0; i < xList.size(); i++) {
            // Half the text width centres each label on its tick. For example, width 40 at x 100
            // starts the text at 80.
            float slope = m_textPaint.measureText(dateList.get(i)) / 2;
            // The baseline sits below the tick, the top padding and one text height.
            canvas.drawText(dateList.get(i), xList.get(i) - slope, m_indicateLength + m_dateTopPadding + m_textPaint.getTextSize(), m_textPaint);

            startX = xList.get(i);
            startY = 0;

            endX = xList.get(i);
            endY = m_indicateLength;
            canvas.drawLine(startX, startY, endX, endY, m_chartPaint);
        }

        canvas.restore();
    } // drawChartDate(Canvas canvas, ArrayList<String> dateList,
    // ArrayList<Float> xList)
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Rectangles are recomputed before super so that onDraw uses the current measured size.
		computeLayout();
		super.onLayout(changed, left, top, right, bottom);
	}
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 320 × 240 is used only when a dimension is UNSPECIFIED. AT_MOST and EXACTLY both take
        // the full given size.
        int newWidth = 320;
        int newHeight = 240;
        if (widthModel != MeasureSpec.UNSPECIFIED) {
            newWidth = widthSize;
        }
        if (heightModel != MeasureSpec.UNSPECIFIED) {
            newHeight = heightSize;
        }

        setMeasuredDimension(newWidth, newHeight);
    }
    @Override
    protected void onDraw(Canvas canvas) {


        // Later calls paint over earlier ones, so the frame lines cover the axis and date output,
        // and the main chart and help text go on top.
        canvas.drawColor(Color.WHITE);

        drawLeftPrice(canvas);
        drawRightPrice(canvas);

        drawChartDate(canvas);
        drawChartBackround(canvas);

        drawChartMain(canvas);
        drawHelp(canvas);

    } // onDraw(Canvas canvas)
}
