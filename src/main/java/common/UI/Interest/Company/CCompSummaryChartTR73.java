/*
 * Draws a pie chart of sales ratios. Each slice has a colored percentage label on a leader line
 * outside the rim, and a legend of product names with color swatches sits below the pie.
 * setChartDataTR73 stores the rows, builds a label string and a slice angle for each row from its
 * salesRatio, and invalidates the view. onDraw counts the small slices in each quadrant to size
 * blank bands above and below the circle, then calls computeLayout to fit a square circle area and
 * the legend box. It then draws the slices clockwise from 12 o'clock, the leader lines and labels,
 * and finally the legend through drawHelp. With no data it draws only a centered notice.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import common.Data.Network.Res.CTR_CI03;
import common.util.DisplayUtil;

import java.util.ArrayList;

/**
 * computeLayout runs inside every onDraw rather than once at measure time, because the label bands
 * it depends on change with the data.
 */
public class CCompSummaryChartTR73 extends View {
    /**
     * Holds one entry per row: the raw salesRatio with "%" appended. onDraw draws it as the slice
     * label and also parses it back into a number to find slices under 10.
     */
    private ArrayList<String>   m_percentList   = new ArrayList<String>();   ///< 퍼센트 리스트.
    /**
     * Holds the sweep of each slice in degrees, computed as salesRatio * 360 / sum of all ratios,
     * so the entries add up to a full turn. Its indexes line up with m_percentList and with the
     * data's rowList.
     */
    private ArrayList<Float>    m_angleList     = new ArrayList<Float>();   ///< 각 인덱스별 매출액 비중 각도 목록.
    /**
     * Null means there is nothing to chart: onDraw draws the notice and drawHelp returns early.
     */
    private CTR_CI03            m_data;                 ///< 차트 데이터.
    /**
     * Recomputed on every draw from the view's padding; it is the left edge of the area the circle
     * is fitted into.
     */
    private float               m_screenLeftPadding;    ///< 차트 좌측 패딩 값.
    private float               m_screenTopPadding;     ///< 차트 위쪽 패딩 값.
    /**
     * These are the width and height left for the circle. The height already excludes the legend
     * box and both label bands.
     */
    private float               m_screenWidth;          ///< 차트 가로 사이즈.
    private float               m_screenHeight;         ///< 차트 세로 사이즈.
    /**
     * After density scaling this is the spacing unit of the legend. Swatches are 2 units square,
     * and the gaps between swatch and name are multiples of it.
     */
    private float               m_graphLineRectWidth    = 2f;       ///< 그래프 표시 선택 영역 사각형 가로 두께.
    /**
     * Scaled by density; this is the text size of the percentage labels around the pie.
     */
    private float               m_indicaterTextSize     = 9.67f;    ///< 차트 값 표시 텍스트 사이즈.
    /**
     * Scaled by density; this is the text size of the legend names, and m_helpFontHeight is
     * measured at this size.
     */
    private float               m_helpTextSize          = 9.67f;    ///< 도움말 텍스트, 범례 텍스트 사이즈.
    private float               m_warningTextSize       = 14.67f;   ///< 경고 메세지 텍스트 사이즈.
    /**
     * Height of one legend row, taken as font bottom minus top at the help size. computeLayout
     * sizes the legend box from it, and drawHelp steps down by it for each row.
     */
    private float               m_helpFontHeight;               ///< help 텍스트 폰트 높이.
    /**
     * Zero means not yet measured. drawHelp measures a fixed seven-character sample once and keeps
     * the result as the width reserved for every legend name.
     */
    private float               m_maxHelpTextWidth      = 0f;   ///< 가장 긴 항목명 길이.
    /**
     * The list has ten colors, indexed by i % 10, so the eleventh item reuses the first color.
     * Slices, labels and legend swatches all use the same index, which keeps their colors matched.
     */
    private int                 [] m_chartColorList = {         ///< 차트 영역 표시 색상 목록.
                                                            Color.rgb(42, 88, 165),
                                                            Color.rgb(77, 184, 41),
                                                            Color.rgb(198, 48, 27),
                                                            Color.rgb(255, 142, 2),
                                                            Color.rgb(149, 102, 61),
                                                            Color.rgb(21, 44, 82),
                                                            Color.rgb(38, 92, 20),
                                                            Color.rgb(99, 24, 13),
                                                            Color.rgb(125, 71, 1),
                                                            Color.rgb(75, 51, 30)
                                                      };
    private int                 m_helpTextColor     = Color.BLACK;       ///< help 텍스트 색상.
    /**
     * Square area passed to drawArc. Its center is the origin for the label geometry, and its
     * horizontal center is the origin for the legend.
     */
    private RectF               m_circleRect        = new RectF();       ///< 원형 차트 그리기 위한 사각 영역 객체.
    /**
     * Legend box. Its bottom and top come from the measured height and the row count, and its left
     * and right are copied from m_circleRect so the legend centers under the pie.
     */
    private RectF               m_helpRect          = new RectF();       ///< help 텍스트 출력 위한 사각 영역 객체.
    /**
     * Fill paint shared by the slices and the legend swatches; its color is set for each item.
     */
    private Paint               m_chartPaint        = new Paint( Paint.ANTI_ALIAS_FLAG );        ///< 차트 그리기 위한 브러시 객체.
    /**
     * Shared by the notice, the labels and the legend. Each drawing path sets its own size and
     * color first, because the path before it leaves its settings on the paint.
     */
    private Paint               m_textPaint         = new Paint( Paint.ANTI_ALIAS_FLAG );        ///< 텍스트 그리기 위한 브러시 객체.
    /**
     * Paint for the leader lines; its color is set to the slice color for each item.
     */
    private Paint               m_pointLine         = new Paint( Paint.ANTI_ALIAS_FLAG );        ///< 차트 컬러와 연결된 퍼센트 값 및 라인 그림.
    /**
     * Extra room above the circle for the upper labels. onDraw sets it before calling
     * computeLayout, which moves the circle down by it and shrinks the available height.
     */
    private float               m_screenBlankTop    = 0;             ///< 차트 상단 여백.
    /**
     * Extra room below the circle for the lower labels; computeLayout subtracts it from the
     * available height.
     */
    private float               m_screenBlankBottom = 0;             ///< 차트 하단 여백.

    /**
     * @brief 생성자.<br>
     *          기본 레이아웃에서 뷰 객체를 사용할 경우, 시스템에서 호출됩니다.<br>
     * <br>
     * @param context : {@link Context} 객체.
     */
    public CCompSummaryChartTR73( Context context ) {

        super( context );

        // Every constructor calls adjustDensity once, so the sizes are multiplied by the density
        // exactly once per instance.
        this.adjustDensity();
    }

    /**
     * @brief 생성자.<br>
     *          Inflate 레이아웃에서 뷰 객체를 사용할 경우, 시스템에서 호출됩니다.<br>
     * <br>
     * @param context : {@link Context} 객체.
     * @param attrs : {@link AttributeSet} 객체.
     */
    public CCompSummaryChartTR73( Context context, AttributeSet attrs ) {

        super( context, attrs );

        this.adjustDensity();
    }

    /**
     * @brief 생성자.<br>
     *          Inflate 레이아웃에서 Style 값을 추가해서 뷰 객체를 사용할 경우, 시스템에서 호출됩니다.<br>
     * <br>
     * @param context : {@link Context} 객체.
     * @param attrs : {@link AttributeSet} 객체.
     * @param defStyleInt : 차트에 적용할 Style 값.
     */
    public CCompSummaryChartTR73( Context context, AttributeSet attrs, int defStyleInt ) {

        super( context, attrs, defStyleInt );

        this.adjustDensity();
    }

    /**
     * @brief 디바이스의 밀도에 따라 사이즈 값을 조절합니다.<br>
     * <br>
     */
    private void adjustDensity(  ) {

        //  디바이스 밀도에 맞게 값을 조정한다.
        float density = DisplayUtil.getDensity( this.getContext(  ) );

        // Converts the base sizes into pixels. Example: density 2 turns the 9.67 text size into
        // 19.34 and the 2 unit into 4.
        m_graphLineRectWidth  *= density;
        m_indicaterTextSize   *= density;
        m_helpTextSize        *= density;
        m_warningTextSize     *= density;

        // Font metrics depend on the paint's current text size, so the help size is set before the
        // row height is measured.
        m_textPaint.setTextSize( this.m_helpTextSize );

        m_helpFontHeight = m_textPaint.getFontMetrics(  ).bottom - m_textPaint.getFontMetrics(  ).top;
    }

    /**
     * @brief 레이아웃 계산.<br>
     *
     */
    private void computeLayout(  ) {

        //------------------------------------------------------------------
        //  레이아웃을 계산한다.
        //------------------------------------------------------------------
        //  차트 화면 영역 패딩 값을 구한다.
        this.m_screenLeftPadding = this.getPaddingLeft(  );
        // The extra 10 is added in raw pixels, unlike the values scaled in adjustDensity.
        this.m_screenTopPadding  = this.getPaddingTop(  ) + 10;         //  상단 패딩에 10px 추가.

        //  하단 범례 셋팅.
        this.m_helpRect.bottom = this.getMeasuredHeight(  ) - this.getPaddingBottom(  );

        // The legend is one blank line plus its rows: count / 2 in two-column mode, else
        // count / 3 + 1. For example, count 4 gives 2 rows, so 3 font heights. Without data it
        // reserves 3.5 font heights.
        if(  this.m_data != null  )
            this.m_helpRect.top = this.m_helpRect.bottom - ( this.m_helpFontHeight + ( ( this.m_data.count % 2 == 0 && this.m_data.count % 3 != 0 ) ? ( this.m_data.count / 2 ) : ( this.m_data.count / 3 ) + 1 ) * this.m_helpFontHeight );
        else
            this.m_helpRect.top = this.m_helpRect.bottom - ( this.m_helpFontHeight * 3.5f );

        //  차트 화면 영역 사이즈를 구한다.
        this.m_screenWidth  = this.getMeasuredWidth(  ) - this.m_screenLeftPadding - this.getPaddingRight(  );
        // Height left for the circle after subtracting padding, the legend box and both label
        // bands. The circle then takes the smaller of this height and the width as its side.
        this.m_screenHeight = this.getMeasuredHeight(  ) - this.m_screenTopPadding - this.getPaddingBottom(  ) - this.m_helpRect.height(  ) - m_screenBlankTop - m_screenBlankBottom;

        //  원형 차트 그려질 영역을 구한다.
        if(  this.m_screenWidth > this.m_screenHeight  ) {

            // When the area is wider than tall, the square uses the height as its side and is
            // centered horizontally. Example: left padding 0, width 300 and height 200 give left
            // 50 and right 250.
            this.m_circleRect.left      = this.m_screenLeftPadding + ( this.m_screenWidth * 0.5f ) - ( this.m_screenHeight * 0.5f );
            this.m_circleRect.right     = this.m_circleRect.left + this.m_screenHeight;
            // The top band pushes the circle down so the upper labels have room above it.
            this.m_circleRect.top       = this.m_screenTopPadding + m_screenBlankTop;
            this.m_circleRect.bottom    = this.m_circleRect.top + this.m_screenHeight;
        }
        else {

            // When the area is taller than wide, the side is the width and the square is centered
            // vertically within the height, again offset by the top band.
            this.m_circleRect.left      = this.m_screenLeftPadding;
            this.m_circleRect.right     = this.m_circleRect.left + this.m_screenWidth;
            this.m_circleRect.top       = this.m_screenTopPadding + ( this.m_screenHeight * 0.5f ) - ( this.m_screenWidth * 0.5f ) + m_screenBlankTop;
            this.m_circleRect.bottom    = this.m_circleRect.top + this.m_screenWidth;
        }

        //  범례 텍스트 그리기 위한 영역을 구한다.
        this.m_helpRect.left    = this.m_circleRect.left;
        // The legend spans the circle's width, so its horizontal center is the pie's center.
        this.m_helpRect.right   = this.m_circleRect.right;
    }

    /**
     * @brief help 텍스트(그래프 그린건 or 범례) 그리기.<br>
     *          전달 받은 캔버스 객체에 help 텍스트를 출력합니다.<br>
     *
     * @param canvas : 차트를 그리기 위한 {@link Canvas} 객체.
     */
    private void drawHelp(Canvas canvas ) {

        // With no data there is no legend; onDraw draws the notice instead.
        if(  this.m_data == null  )
            return;

        //------------------------------------------------------------------
        //  help 텍스트를 그린다.
        //------------------------------------------------------------------
        canvas.save(  );
        // Moves the origin to the pie's horizontal center at the top of the legend, and all
        // columns are placed at offsets from it. The save and restore around this keep the
        // translation from leaking into later drawing.
        canvas.translate( this.m_circleRect.left + ( this.m_circleRect.width(  ) * 0.5f ), this.m_helpRect.top );

        //  텍스트 색상, 크기 셋팅.
        m_textPaint.setColor( this.m_helpTextColor );
        // onDraw leaves the indicator size on the paint, so the help size is set again here before
        // measuring and drawing.
        m_textPaint.setTextSize( m_helpTextSize );

        // Measured only on the first call; every legend column then reserves this sample's width,
        // whatever the real names measure.
        if( m_maxHelpTextWidth == 0)
            m_maxHelpTextWidth    = ((float)m_textPaint.measureText( "가나다라마바사" ));

        // Baseline offset within a row: each row is translated to its top edge, and the text is
        // drawn one text size below that.
        float yPoint = m_textPaint.getTextSize();

        m_chartPaint.setStrokeWidth((float)m_graphLineRectWidth);
        m_chartPaint.setStyle(Paint.Style.FILL);

        // Two columns are used only when the count is even and not a multiple of 3, such as 2, 4,
        // 8 or 10. Otherwise three columns are used, so 6 items give two rows of three. This test
        // must match the row count used in computeLayout, or the legend overflows its box.
        if (this.m_data.count%2 == 0 && this.m_data.count%3 != 0)
        {

            for (int i =0; i < this.m_data.count; i++)
            {

                // Uses the same color index as the slice drawn in onDraw.
                m_chartPaint.setColor(m_chartColorList[i%m_chartColorList.length]);
                // An even index opens a new row in the left column; an odd index fills the right
                // column of the same row.
                if (i % 2 == 0)
                {
                    // Steps down one row before drawing. The first step leaves the blank line that
                    // computeLayout reserves above the first row.
                    canvas.translate(0, m_helpFontHeight);

                    // The left swatch runs from 5 to 3 units left of the reserved name width, and
                    // it is 2 units tall, centered on half a row. The name starts at -maxWidth - 2
                    // units, one unit after the swatch.
                    canvas.drawRect(-m_maxHelpTextWidth-m_graphLineRectWidth * 5 ,
                            (m_helpFontHeight* 0.5f) - m_graphLineRectWidth,
                            -m_maxHelpTextWidth - m_graphLineRectWidth * 3,
                            (m_helpFontHeight * 0.5f) + m_graphLineRectWidth,
                            m_chartPaint );

                    // 차트 그래프 텍스트 목록.
                    String helpText = "";

                    // Names of up to 6 characters are shown whole. Longer names keep their first 6
                    // characters followed by "...", so an 8-character name shows 6 characters plus
                    // "...".
                    if (this.m_data.rowList.get(i).mainProductName.length() < 7)
                    {
                        helpText = this.m_data.rowList.get(i).mainProductName;
                    }
                    else
                    {
                        helpText = this.m_data.rowList.get(i).mainProductName.substring(0, 6);
                        helpText += "...";
                    }

                    canvas.drawText(helpText, -m_maxHelpTextWidth - m_graphLineRectWidth * 2,yPoint, m_textPaint);
                }
                else
                {
                    // The right column puts its swatch 2 to 4 units right of center and starts its
                    // name at 5 units, so the two columns sit on either side of the center.
                    canvas.drawRect(m_graphLineRectWidth * 2,
                            m_helpFontHeight* 0.5f - m_graphLineRectWidth,
                            (m_graphLineRectWidth * 4),
                            (m_helpFontHeight * 0.5f) + m_graphLineRectWidth,
                            m_chartPaint );

                    // 차트 그래프 텍스트 목록.
                    String helpText = "";

                    if (this.m_data.rowList.get(i).mainProductName.length() < 7)
                    {
                        helpText = this.m_data.rowList.get(i).mainProductName;
                    }
                    else
                    {
                        helpText = this.m_data.rowList.get(i).mainProductName.substring(0, 6);
                        helpText += "...";
                    }

                    canvas.drawText(helpText,  m_graphLineRectWidth * 5,yPoint, m_textPaint);
                }
            }
        }
        else
        {
            // Column pitch is one name width plus 4 units. The columns start at -1.5, -0.5 and
            // +0.5 pitches from center, so together they span three pitches centered under the
            // pie. Example: name width 100 and unit 4 give a pitch of 116, with columns starting
            // at -174, -58 and 58.
            float lineMoveSize = (((float)m_graphLineRectWidth)*4f) + ((float)m_maxHelpTextWidth);

            //  범례를 한 줄에 3개씩 그려준다.
            for (int i =0; i < this.m_data.count; i++)
            {
                m_chartPaint.setColor(m_chartColorList[i%m_chartColorList.length]);
                float rectPosition = 0;
                // 차트 그래프 설명 색상 표시 사각형 그리기.
                if (i % 3 == 0)
                {
                    // i % 3 == 0 opens a new row, just as an even index does in two-column mode.
                    canvas.translate(0, m_helpFontHeight);
                    rectPosition = ((float)-lineMoveSize)*1.5f;
                    canvas.drawRect(rectPosition, (m_helpFontHeight* 0.5f) - m_graphLineRectWidth, rectPosition + m_graphLineRectWidth * 2,
                            (m_helpFontHeight * 0.5f) + m_graphLineRectWidth,
                            m_chartPaint );

                    // 차트 그래프 텍스트 목록.
                    String helpText = "";

                    if (this.m_data.rowList.get(i).mainProductName.length() < 7)
                    {
                        helpText = this.m_data.rowList.get(i).mainProductName;
                    }
                    else
                    {
                        helpText = this.m_data.rowList.get(i).mainProductName.substring(0, 6);
                        helpText += "...";
                    }

                    // The name starts 3 units from the swatch's left edge, one unit past its
                    // 2-unit width.
                    canvas.drawText(helpText,  rectPosition + (float)m_graphLineRectWidth * 3,yPoint, m_textPaint);
                }
                else if (i % 3 == 1)
                {
                    // Middle column, starting half a pitch left of center.
                    rectPosition = ((float)-lineMoveSize)*0.5f;
                    canvas.drawRect(rectPosition, (m_helpFontHeight* 0.5f) - m_graphLineRectWidth,
                            rectPosition + m_graphLineRectWidth * 2,
                            (m_helpFontHeight * 0.5f) + m_graphLineRectWidth,
                            m_chartPaint );

                    // 차트 그래프 텍스트 목록.
                    String helpText = "";

                    if (this.m_data.rowList.get(i).mainProductName.length() < 7)
                    {
                        helpText = this.m_data.rowList.get(i).mainProductName;
                    }
                    else
                    {
                        helpText = this.m_data.rowList.get(i).mainProductName.substring(0, 6);
                        helpText += "...";
                    }

                    canvas.drawText(helpText,  rectPosition + (float)m_graphLineRectWidth * 3,yPoint, m_textPaint);
                }
                else
                {
                    // Right column, starting half a pitch right of center.
                    rectPosition = ((float)lineMoveSize)*0.5f;
                    canvas.drawRect(rectPosition, (m_helpFontHeight* 0.5f) - m_graphLineRectWidth, rectPosition + m_graphLineRectWidth * 2,
                            (m_helpFontHeight * 0.5f) + m_graphLineRectWidth,
                            m_chartPaint );

                    // 차트 그래프 텍스트 목록.
                    String helpText = "";

                    if (this.m_data.rowList.get(i).mainProductName.length() < 7)
                    {
                        helpText = this.m_data.rowList.get(i).mainProductName;
                    }
                    else
                    {
                        helpText = this.m_data.rowList.get(i).mainProductName.substring(0, 6);
                        helpText += "...";
                    }

                    canvas.drawText(helpText, rectPosition + (float)m_graphLineRectWidth * 3,yPoint, m_textPaint);
                }
            }

        }
        // Undoes the row translations so nothing drawn after drawHelp is shifted.
        canvas.restore(  );
    }

    /**
     * @brief 화면 그리기.<br>
     *
     * @param canvas : 차트를 그리기 위한 캔버스 객체.
     */
    @Override protected void onDraw( Canvas canvas ) {

        // Read before any path below changes the size, so it holds whatever size setChartDataTR73
        // or the previous draw left, normally the help size. It is added to the top band.
        float chartIndex = m_textPaint.getTextSize();

        //  데이터가 없으면 안내 문구를 그린다.
        if(  this.m_data == null  ) {

            //  텍스트 색상, 크기 셋팅.
            m_textPaint.setColor( Color.BLACK );
            m_textPaint.setTextSize( m_warningTextSize );

            // Centered horizontally by the measured width. The baseline, not the middle of the
            // text, sits at half the view height.
            canvas.drawText(
                    "해당 데이터가 없습니다.",
                    ( this.getMeasuredWidth(  ) - m_textPaint.measureText( "해당 데이터가 없습니다." ) ) * 0.5f,
                    this.getMeasuredHeight(  ) / 2,
                    m_textPaint );
        }
        else {

            int leftInwardTopCount = 0;     ///< 0~90도 구간의 10% 미만 항목 개수.
            int leftInwardBottomCount = 0;  ///< 90~180도 구간의 10% 미만 항목 개수.
            int leftOutwardTopCount = 0;    ///< 180~270도 구간의 10% 미만 항목 개수.
            int leftOutwardBottomCount = 0; ///< 270~360도 구간의 10% 미만 항목 개수.
            float startAngle = 0;           ///< 전체 360도 기준 그리려는 부분 시작각. 90, 180, 270, 360도 일때를 체크하기 위함.

            //------------------------------------------------------------------
            //  개수가 2개 이상일 경우 구간별 10% 미만 항목 개수를 센다.
            //------------------------------------------------------------------
            if(  this.m_data.count > 1 ) {

                // Classifies each slice by its middle angle, the running start plus half its
                // sweep, measured clockwise from 12 o'clock. A slice is counted only if its value
                // is under 10. Example: ratios 85, 8 and 7 give angles 306, 28.8 and 25.2, with
                // middles at 153, 320.4 and 347.4. The last two are small, so the 270 to 360 count
                // becomes 2.
                for(  int i = 0; i < this.m_data.count; i++  ) {

                    // Parses the label back into a number, so "8%" gives 8. The raw ratio, not its
                    // share of the total, is what gets compared with 10.
                    float value = Float.valueOf( this.m_percentList.get( i ).replace( "%", "" ).trim(  ) );

                    if(  startAngle + ( this.m_angleList.get( i ).floatValue(  ) * 0.5f ) < 90f && value < 10f  ) {         //  우측 위

                        ++leftInwardTopCount;
                    }
                    else if(  startAngle + ( this.m_angleList.get( i ).floatValue(  ) * 0.5f ) < 180f && value < 10f  ) {   //  우측 아래

                        ++leftInwardBottomCount;
                    }
                    else if(  startAngle + ( this.m_angleList.get( i ).floatValue(  ) * 0.5f ) < 270f && value < 10f  ) {    //  좌측 아래

                        ++leftOutwardTopCount;
                    }
                    else if(  startAngle + ( this.m_angleList.get( i ).floatValue(  ) * 0.5f ) < 360f && value < 10f  ) {    //  좌측 위

                        ++leftOutwardBottomCount;
                    }

                    // After this loop startAngle holds the sum of all sweeps, one full turn; the
                    // arc loop below starts from that value.
                    startAngle += this.m_angleList.get( i ).floatValue(  );
                }

                //  계산된 수를 이용해서 공백을 구한다.
                float topBlankSize = ( leftInwardTopCount * 12f );
                // Each band allows 12 px per small slice in the busier of its two quadrants.
                // Example: two small upper-left slices and none in the upper right give a top band
                // of 24 plus the text size read earlier.
                float bottomBlankSize = ( leftOutwardBottomCount * 12f );

                m_screenBlankTop = ( topBlankSize > bottomBlankSize ) ? ( topBlankSize + chartIndex  ) : ( bottomBlankSize + chartIndex );

                topBlankSize = ( leftInwardBottomCount * 12f );
                bottomBlankSize = ( leftOutwardTopCount * 12f );

                // The bottom band uses the busier lower quadrant and gets no extra text size.
                m_screenBlankBottom = ( topBlankSize > bottomBlankSize ) ? topBlankSize : bottomBlankSize;

            }
            else {

                // A single slice gets no labels, so no bands are needed.
                m_screenBlankTop = 0;
                m_screenBlankBottom = 0;
            }

            //  레이아웃을 계산한다.
            this.computeLayout(  );

            //------------------------------------------------------------------
            //  기본 레이아웃을 그린다.
            //------------------------------------------------------------------
            //  배경을 그린다.
            canvas.drawColor( Color.WHITE );

            //------------------------------------------------------------------
            //  원형 차트를 그린다.
            //------------------------------------------------------------------
            //  차트 그리기 위한 기본 속성 값들 셋팅.
            m_chartPaint.setStyle( Paint.Style.FILL );

            //  차트 내부 텍스트 색상, 크기 셋팅.
            m_textPaint.setColor( Color.BLACK );
            // The labels use the indicator size; drawHelp switches back to the help size later.
            m_textPaint.setTextSize( m_indicaterTextSize );

            m_pointLine.setStyle(Paint.Style.FILL);

            //  전체 개수를 기준으로 원형 차트를 그린다. 시작 위치는 12시 방향(270도).
            for(  int i = 0; i < this.m_data.count; i++  ) {

                //  항목명에 따라 블럭 색상 변경.
                m_chartPaint.setColor( m_chartColorList[ i % m_chartColorList.length ] );

                //  개수만큼 차트를 그린다.
                canvas.drawArc( this.m_circleRect, startAngle + 270f, this.m_angleList.get( i ).floatValue(  ), true, m_chartPaint );
                // startAngle came in at a full turn (or 0 with one item), so adding 270 still
                // starts the first arc at 12 o'clock; Android measures arc angles clockwise from 3
                // o'clock. Each sweep is then added so the next slice begins where this one ended.
                startAngle += this.m_angleList.get( i ).floatValue(  );
            }

            //------------------------------------------------------------------
            //  각 항목의 퍼센트 값을 연결선과 함께 그린다.
            //------------------------------------------------------------------
            //  원형 차트 중심 기준.
            canvas.save(  );
            // Moves the origin to the pie's center, so the label positions below are offsets from
            // it.
            canvas.translate( this.m_circleRect.left + ( this.m_circleRect.width(  ) * 0.5f ), this.m_circleRect.top + ( this.m_circleRect.height(  ) * 0.5f ) );

            // Labels and leader lines are drawn only when there are at least two slices.
            if(  this.m_data.count > 1 ) {

                float angle = 0;
                //  작은 항목이 겹치지 않도록 순서대로 연결선 길이를 늘린다.
                int leftInwardBottomCnt = 1;
                // Running counters for the two quadrants whose lines grow with each item. They
                // start at 1 so the first line there is 12 px.
                int leftOutwardBottomCnt = 1;

                for(  int i = 0; i < this.m_data.count; i++  ) {

                    // Unit vector to the slice's middle angle, clockwise from 12 o'clock: sin
                    // gives x and -cos gives y, because canvas y grows downward. Scaled by the
                    // radius, it gives the rim point where the leader line starts.
                    float pointX = (float) Math.sin( Math.toRadians( angle + ( this.m_angleList.get( i ).floatValue(  ) * 0.5f ) ) );
                    float pointY = (float) -Math.cos( Math.toRadians( angle + ( this.m_angleList.get( i ).floatValue(  ) * 0.5f ) ) );

                    //  항목명에 따라 블럭 색상 변경.
                    m_pointLine.setColor( m_chartColorList[ i % m_chartColorList.length ] );
                    // The label text takes the slice's color as well.
                    m_textPaint.setColor( m_chartColorList[ i % m_chartColorList.length ] );

                    if(  angle + ( this.m_angleList.get( i ).floatValue(  ) * 0.5f ) < 90f  ) {

                        // In the upper right the line length counts down: it is 12 px times the
                        // count still left, decremented for each item that lands here. Labels
                        // nearer 12 o'clock are therefore pushed further out. Example: a count of
                        // 3 gives 36, then 24, then the fixed 12 once the count reaches 1.
                        if( leftInwardTopCount > 1 ) {
                                float cnt = 12.0f * (float)leftInwardTopCount;
                                // Draws a diagonal up and to the right by cnt, then a 15 px
                                // horizontal run. The label starts at the end of the run with its
                                // baseline on the run.
                                canvas.drawLine(
                                        (this.m_circleRect.width() * 0.5f) * pointX,
                                        (this.m_circleRect.width() * 0.5f) * pointY,
                                        (this.m_circleRect.width() * 0.5f) * pointX + cnt,
                                        (this.m_circleRect.width() * 0.5f) * pointY - cnt,
                                        m_pointLine
                                );
                                canvas.drawLine(
                                        (this.m_circleRect.width() * 0.5f) * pointX + cnt,
                                        (this.m_circleRect.width() * 0.5f) * pointY - cnt,
                                        (this.m_circleRect.width() * 0.5f) * pointX + cnt + 15.0f,
                                        (this.m_circleRect.width() * 0.5f) * pointY - cnt,
                                        m_pointLine
                                );
                                canvas.drawText(
                                        m_percentList.get(i),
                                        (this.m_circleRect.width() * 0.5f) * pointX + cnt + 15.0f,
                                        (this.m_circleRect.width() * 0.5f) * pointY - cnt,
                                        m_textPaint
                                );
                                leftInwardTopCount--;
                        }
                        else {
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX,
                                    (this.m_circleRect.width() * 0.5f) * pointY,
                                    (this.m_circleRect.width() * 0.5f) * pointX + 12.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY - 12.0f,
                                    m_pointLine
                            );
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX + 12.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY - 12.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointX + 12.0f + 15.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY - 12.0f,
                                    m_pointLine
                            );
                            canvas.drawText(
                                    m_percentList.get(i),
                                    (this.m_circleRect.width() * 0.5f) * pointX + 12.0f + 15.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY - 12.0f,
                                    m_textPaint
                            );
                        }
                    }
                    else if(  angle + ( this.m_angleList.get( i ).floatValue(  ) * 0.5f ) < 180f  ) {

                        if(  leftInwardBottomCount > 1  ) {
                            // Integer count divided by itself is 1, so the length is 12 times
                            // leftInwardBottomCnt and grows with each item: 12, 24 and so on.
                            // Later lower-right slices, which sit lower on the rim, get longer
                            // lines going down and to the right.
                            float cnt = 12.0f * ( leftInwardBottomCount / leftInwardBottomCount * leftInwardBottomCnt );
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX,
                                    (this.m_circleRect.width() * 0.5f) * pointY,
                                    (this.m_circleRect.width() * 0.5f) * pointX + cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointY + cnt,
                                    m_pointLine
                            );
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX + cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointY + cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointX + cnt + 15.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY + cnt,
                                    m_pointLine
                            );
                            canvas.drawText(
                                    m_percentList.get(i),
                                    (this.m_circleRect.width() * 0.5f) * pointX + cnt + 15.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY + cnt,
                                    m_textPaint
                            );
                            leftInwardBottomCount--;
                            leftInwardBottomCnt++;
                        }
                        else {
                            // Once the count is down to 1, the counter is used but no longer
                            // advanced. Example: a count of 2 gives lengths 12 and then 24.
                            float cnt = 12.0f * leftInwardBottomCnt;
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX,
                                    (this.m_circleRect.width() * 0.5f) * pointY,
                                    (this.m_circleRect.width() * 0.5f) * pointX + cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointY + cnt,
                                    m_pointLine
                            );
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX + cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointY + cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointX + cnt + 15.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY + cnt,
                                    m_pointLine
                            );
                            canvas.drawText(
                                    m_percentList.get(i),
                                    (this.m_circleRect.width() * 0.5f) * pointX + cnt + 15.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY + cnt,
                                    m_textPaint
                            );
                        }

                    }
                    else if(  angle + ( this.m_angleList.get( i ).floatValue(  ) * 0.5f ) < 270f  ) {

                        if(  leftOutwardTopCount > 1  ) {
                            // The lower left mirrors the upper right: the length counts down from
                            // 12 times the remaining count, and the lines go down and to the left.
                            float cnt = 12.0f * leftOutwardTopCount;
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX,
                                    (this.m_circleRect.width() * 0.5f) * pointY,
                                    (this.m_circleRect.width() * 0.5f) * pointX - cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointY + cnt,
                                    m_pointLine
                            );
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX - cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointY + cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointX - cnt - 15.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY + cnt,
                                    m_pointLine
                            );
                            // Subtracting the measured text width right-aligns the label, so it
                            // ends at the end of the line on the left side.
                            canvas.drawText(
                                    m_percentList.get(i),
                                    (this.m_circleRect.width() * 0.5f) * pointX - cnt - 15.0f - m_textPaint.measureText(m_percentList.get(i)),
                                    (this.m_circleRect.width() * 0.5f) * pointY + cnt,
                                    m_textPaint
                            );
                            leftOutwardTopCount--;

                        }
                        else {
                            // Fixed 12 px diagonal when one or no small slices remain in this
                            // quadrant.
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX,
                                    (this.m_circleRect.width() * 0.5f) * pointY,
                                    (this.m_circleRect.width() * 0.5f) * pointX - 12.f,
                                    (this.m_circleRect.width() * 0.5f) * pointY + 12.0f,
                                    m_pointLine
                            );
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX - 12.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY + 12.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointX - 12.0f - 15.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY + 12.0f,
                                    m_pointLine
                            );
                            canvas.drawText(
                                    m_percentList.get(i),
                                    (this.m_circleRect.width() * 0.5f) * pointX - 12.0f - 15.0f - m_textPaint.measureText(m_percentList.get(i)),
                                    (this.m_circleRect.width() * 0.5f) * pointY + 12.0f,
                                    m_textPaint
                            );
                        }
                    }
                    else {

                        if(  leftOutwardBottomCount > 1  ) {
                            // The upper left mirrors the lower right: count divided by itself is
                            // 1, so lengths grow 12, 24 and so on, running up and to the left.
                            // Example with ratios 85, 8 and 7: the two upper-left labels get 12
                            // and then 24.
                            float cnt = 12.0f * ( leftOutwardBottomCount / leftOutwardBottomCount * leftOutwardBottomCnt );
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX,
                                    (this.m_circleRect.width() * 0.5f) * pointY,
                                    (this.m_circleRect.width() * 0.5f) * pointX - cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointY - cnt,
                                    m_pointLine
                            );
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX - cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointY - cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointX - cnt - 15.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY - cnt,
                                    m_pointLine
                            );
                            canvas.drawText(
                                    m_percentList.get(i),
                                    (this.m_circleRect.width() * 0.5f) * pointX - cnt - 15.0f - m_textPaint.measureText(m_percentList.get(i)),
                                    (this.m_circleRect.width() * 0.5f) * pointY - cnt,
                                    m_textPaint
                            );
                            leftOutwardBottomCount--;
                            leftOutwardBottomCnt++;

                        }
                        else {
                            float cnt = 12.0f * leftOutwardBottomCnt;
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX,
                                    (this.m_circleRect.width() * 0.5f) * pointY,
                                    (this.m_circleRect.width() * 0.5f) * pointX - cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointY - cnt,
                                    m_pointLine
                            );
                            canvas.drawLine(
                                    (this.m_circleRect.width() * 0.5f) * pointX - cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointY - cnt,
                                    (this.m_circleRect.width() * 0.5f) * pointX - cnt - 15.0f,
                                    (this.m_circleRect.width() * 0.5f) * pointY - cnt,
                                    m_pointLine
                            );
                            canvas.drawText(
                                    m_percentList.get(i),
                                    (this.m_circleRect.width() * 0.5f) * pointX - cnt - 15.0f - m_textPaint.measureText(m_percentList.get(i)),
                                    (this.m_circleRect.width() * 0.5f) * pointY - cnt,
                                    m_textPaint
                            );
                        }
                    }

                    // Advances by the sweep, so the next middle angle matches the one the counting
                    // loop used.
                    angle += this.m_angleList.get( i ).floatValue(  );
                }

            }

            // Restores the canvas before drawHelp, which applies its own translation from the
            // view's origin.
            canvas.restore(  );

            //  하단 도움말 그려준다.
            this.drawHelp( canvas );

        }
    }

    /**
     * @brief 차트 리스트 설정.<br>
     *
     * @param data : 차트 데이터 {@link CTR_CI03} 객체.
     */
    public void setChartDataTR73( CTR_CI03 data ) {

        // A count of 0 drops the data, so the next draw shows the notice. The lists keep their old
        // entries, but nothing reads them while m_data is null.
        if(  data.count ==  0  )
            this.m_data = null;
        else {

            //  데이터를 기억한다.
            this.m_data = data;

            //  관련 객체 초기화.
            this.m_percentList.clear(  );
            // Cleared so the indexes line up with the new rows.
            this.m_angleList.clear(  );

            //  그래프 텍스트 출력 사이즈 조절
            m_textPaint.setTextSize( m_helpTextSize );

            // Sum of all ratios, used as the denominator for the angles. Starting from row 0
            // relies on the count being nonzero in this branch.
            float totalCnt = this.m_data.rowList.get( 0 ).salesRatio;

            //  총 수량을 구한다.
            for(  int i = 1; i < this.m_data.count; i++  )
                totalCnt += this.m_data.rowList.get( i ).salesRatio;

            //  값들을 셋팅한다.
            for(  int i = 0; i < this.m_data.count; i++  ) {

                // The label is the raw ratio with "%" appended; the angle is the ratio's share of
                // 360. Example: ratios 50, 30 and 20 sum to 100 and give 180, 108 and 72 degrees.
                this.m_percentList.add( String.valueOf( this.m_data.rowList.get( i ).salesRatio ) + "%" );
                this.m_angleList.add( this.m_data.rowList.get( i ).salesRatio * 360f / totalCnt );
            }
        }

        //  화면 갱신.
        this.invalidate(  );
    }
}
