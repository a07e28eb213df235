/*
 * Draws a single price candle: a thin wick from high to low and a body from open to close. Both
 * sit on a vertical scale where lowerPrice is at the bottom of the padded area and upperPrice at
 * the top. setCandleInfo stores the data and invalidates, and onDraw derives every coordinate from
 * that data and the view size on each pass. The fill colour comes from CCandleInfo.getCandleColor,
 * and a line across half the height is drawn behind the candle.
 */
package common.UI.Component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import common.util.DisplayUtil;

public class CCandleView extends View {
	private CCandleInfo candleInfo;
	private Paint mChartPaint = new Paint();
	private Paint mChartMiddleLinePaint = new Paint();	
	
	private int maxCandleWidth = 0;
	private int maxCandleLineWidth = 0;
	
	private Context mContext;

	public final static int MAX_CANDLE_WIDTH = 20;
	/**
	 * In dp; converted to pixels in initView.
	 */
	public final static int MAX_CALDLE_LINE_WIDTH = 4;
	/**
	 * Applied as raw pixels to inset the body on each side.
	 */
	public final static int CANDLE_WIDTH_PADDING = 3;
	
	public final static int DEFAULT_HIGH_CANDLE_COLOR = Color.parseColor("#d92334");
	public final static int DEFAULT_LOW_CANDLE_COLOR = Color.parseColor("#0989bf");
	public final static int DEFAULT_SAME_CANDLE_COLOR = Color.parseColor("#000000");
	
	public CCandleView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CCandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	private void initView(){
		maxCandleWidth = DisplayUtil.dipToPx(mContext, MAX_CANDLE_WIDTH);
		maxCandleLineWidth = DisplayUtil.dipToPx(mContext, MAX_CALDLE_LINE_WIDTH);
	}

	public CCandleInfo getCandleInfo() {
		return candleInfo;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn without data or with an open price of 0.
		if (candleInfo == null || candleInfo.openPrice == 0)
			return;

		int selfWidth = getMeasuredWidth();
		int selfHeight = getMeasuredHeight();
		
		int drawbleWidth= (selfWidth - (getPaddingLeft() + getPaddingRight()));
		int drawbleHeight = (selfHeight - (getPaddingTop() + getPaddingBottom()));
		
		int startX = getPaddingLeft();
		int startY = getPaddingTop();
		
		int color = candleInfo.getCandleColor();
		
		
		// Wide views still draw a candle no wider than MAX_CANDLE_WIDTH dp, placed at the left of
		// the padded area.
		if(drawbleWidth > maxCandleWidth){
			drawbleWidth = maxCandleWidth;
		}
		
		// The wick is one fifth of the candle width, capped; for example, a 20 px candle gives a 4
		// px wick.
		int lineWidth = Math.round((float)drawbleWidth / 5);
		if(lineWidth > maxCandleLineWidth){
			lineWidth = maxCandleLineWidth;
		}
		
		float halfWidth = (float)drawbleWidth / 2;
		
		float scale =  0; 
		float term = 0;
		
		int highCandleHeight = 0;
		int lowCandleHeight = 0;
		int topCandleHeight = 0;
		int bottomCandleHeight = 0;
		
		scale = (candleInfo.highPrice - candleInfo.lowerPrice);
		term = candleInfo.upperPrice - candleInfo.lowerPrice;
		// Canvas y grows downward, so the price's fraction of the range is subtracted from the
		// height; with height 100, lower 1000, upper 2000 and high 1800 this gives 100 - round(100
		// × 0.8) = 20.
		highCandleHeight = drawbleHeight - Math.round(drawbleHeight * (scale / term));
		
		scale = (candleInfo.lowPrice - candleInfo.lowerPrice);
		term = candleInfo.upperPrice - candleInfo.lowerPrice;
		lowCandleHeight = drawbleHeight - Math.round(drawbleHeight * (scale / term));
		
		scale = (candleInfo.openPrice - candleInfo.lowerPrice);
		term = candleInfo.upperPrice - candleInfo.lowerPrice;
		topCandleHeight = drawbleHeight - Math.round(drawbleHeight * (scale / term));
		
		scale = (candleInfo.closePrice - candleInfo.lowerPrice);
		term = candleInfo.upperPrice - candleInfo.lowerPrice;
		bottomCandleHeight = drawbleHeight - Math.round(drawbleHeight * (scale / term));
		
		canvas.save();
		canvas.translate(startX, startY);
		
		
		mChartMiddleLinePaint.setColor(Color.rgb(66, 36, 6));
		mChartMiddleLinePaint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(0f, (float)drawbleHeight / 2, drawbleWidth, (float)drawbleHeight / 2, mChartMiddleLinePaint);
		
		mChartPaint.setColor(color);
		mChartPaint.setStyle(Paint.Style.STROKE);
		
		mChartPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect( halfWidth - (lineWidth / 2f), highCandleHeight, halfWidth + (lineWidth / 2f), lowCandleHeight, mChartPaint);
		
		// When open equals close the body would have no height, so it is drawn two pixels tall
		// around that line.
		if(topCandleHeight == bottomCandleHeight){
			canvas.drawRect( CANDLE_WIDTH_PADDING, topCandleHeight - 1, drawbleWidth - CANDLE_WIDTH_PADDING, bottomCandleHeight + 1, mChartPaint);
		}else if(topCandleHeight >= bottomCandleHeight){
			canvas.drawRect(CANDLE_WIDTH_PADDING, bottomCandleHeight, drawbleWidth - CANDLE_WIDTH_PADDING, topCandleHeight, mChartPaint);
		}else{
			canvas.drawRect(CANDLE_WIDTH_PADDING, topCandleHeight, drawbleWidth - CANDLE_WIDTH_PADDING, bottomCandleHeight, mChartPaint);
		}
		
		canvas.restore();
	}

	public void setCandleInfo(CCandleInfo candleInfo) {
		this.candleInfo = candleInfo;
		invalidate();
	}

	public static class CCandleInfo
	{
		public int openPrice;
		public int closePrice;
		public int highPrice;
		public int lowPrice;

		public int upperPrice;
		public int lowerPrice;
		
		/**
		 * Only consulted when open equals close: values 1 and 2 give the high colour, 4 and 5 the
		 * low colour, and any other the same colour.
		 */
		public int type;
		
		/**
		 * Leaves upperPrice and lowerPrice at 0 unless they are assigned later.
		 */
		public CCandleInfo(int openPrice, int closePrice, int highPrice, int lowPrice, int type)
		{
			this.openPrice = openPrice;
			this.closePrice = closePrice;
			this.highPrice = highPrice;
			this.lowPrice = lowPrice;
			this.type = type;
		}

		public CCandleInfo(int openPrice, int closePrice, int highPrice, int lowPrice, int upperPrice, int lowerPrice, int type)
		{
			this.openPrice = openPrice;
			this.closePrice = closePrice;
			this.highPrice = highPrice;
			this.lowPrice = lowPrice;
			this.upperPrice = upperPrice;
			this.lowerPrice = lowerPrice;
			this.type = type;
		}
		
		public int getCandleColor(){
			if(openPrice == closePrice)
			{
				switch (type) {
				case 1:
				case 2:
					return DEFAULT_HIGH_CANDLE_COLOR;
				case 4:
				case 5:
					return	DEFAULT_LOW_CANDLE_COLOR;
				default:
					return DEFAULT_SAME_CANDLE_COLOR;
				}
			}else if(openPrice < closePrice){
				return  DEFAULT_HIGH_CANDLE_COLOR;
			}else{
				return DEFAULT_LOW_CANDLE_COLOR;
			}
		}
	}

}
