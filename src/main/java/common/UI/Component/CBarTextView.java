package common.UI.Component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带有条形统计图功能的TextView
 * */

public class CBarTextView extends TextView {
	public static final int DIRECTION_LEFT  = 1;	//水平方向，条形统计图从左边以固定比例显示
	public static final int DIRECTION_RIGHT = 2;	//水平方向，条形统计图从右边以固定比例显示

	private int mBarColor = Color.BLACK;    // 当前的颜色，RGBA表示
	private float mRatio = 0;    		// 显示当前的条形统计图的比率，==0:表示不显示，>0按照指定比率显示面积
	
	private int mPadding = 0;         	// 绘制的时候，上下留出的边
	
	private int mDirection = DIRECTION_LEFT;    // 问题，目前仅仅支持水平方向
	
	private Paint mPaint = new Paint();
	
	public CBarTextView(Context context) {
		super(context);
		initView();
	}

	public CBarTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CBarTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * TextView基本初始化操作
	 * */
	private void initView() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A ratio of 0 draws nothing, and any other value draws a bar. The bar is painted before
		// the text, so the text stays on top of it.
		if (mRatio != 0){    		// 需要显示比率条
			canvas.save();
			int w = this.getWidth();    		// 控件宽
			int h = this.getHeight();   		// 控件高
			int left = 0, right = w;	// 比率条区域 左右位置,上下位置
			int top = 0, bottom = 0;
			if (mDirection == DIRECTION_LEFT){
				// For example, a width of 200 and a ratio of 0.25 give right = 50, so the bar
				// spans 0..50.
				right = Math.round(w * mRatio);
				top = mPadding + top;
				
				// The padding trims the top and the bottom equally.
				bottom = h - mPadding; 
			}
			else { 
				left = w - Math.round(w * mRatio);
				top = mPadding + top;
				bottom = h - mPadding; 
			}	
			
			mPaint.setColor(mBarColor);
			canvas.drawRect(left, top, right, bottom, mPaint); 
			
			canvas.restore();
		}
		super.onDraw(canvas);
	}
	

	/**
	 *  @param direction 显示比率条的方向，只支持水平方向
	 *  @param rgb   		控制比率条的颜色,目前只支持RGB值.
	 *  @param ratio 		显示比率条的面积比率
	 * */
	public void setRatioBar(int direction, int rgb, float ratio) {
		mDirection = direction;
		mBarColor = rgb;
		mRatio = ratio;
		
		invalidate();
	}

	/**
	 * 与前面的函数调用形式有别，这个参数列表多定义一个参数style
	 * @param direction RATIO_TYPE常量，显示比率条的方向
	 * @param style 未使用
	 * @param rgb   控制比率条的颜色,目前只支持RGB值
	 * @param ratio 显示比率条的面积比率,只支持水平方向
	 * */
	public void setRatioBar(int direction, int style, int rgb, float ratio) {
		mDirection = direction;
		mBarColor = rgb;
		mRatio = ratio;
		
		invalidate();
	}

	/**
	 * 与前面的函数调用形式有别，这个参数列表也支持多定义一个参数padding，上下留出空余的部分
	 * @param direction RATIO_TYPE常量，显示比率条的方向
	 * @param style		未使用
	 * @param padding	在显示条形统计图时，上下留出空间         
	 * @param rgb   	控制比率条的颜色,目前只支持RGB值
	 * @param ratio 	显示比率条的面积比率
	 * */
	public void setRatioBar(int direction, int style, int padding, int rgb, float ratio) {
		mDirection = direction;
		mPadding = padding;
		mBarColor = rgb;
		mRatio = ratio;
		
		invalidate();
	}
	
	
}
