package common.UI.Component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CArrowOverlayTextView extends TextView{

	private boolean isArrowOverlay;
	
	public CArrowOverlayTextView(Context context) {
		super(context);
		isArrowOverlay = false;
	}
	
	public CArrowOverlayTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		isArrowOverlay = false;
	}
	
	public CArrowOverlayTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		isArrowOverlay = false;
	}
	
	//禁用箭头覆盖
	public void disableArrowOverlay(){
		isArrowOverlay = false;
	}
	
	@Override
	public void draw(Canvas canvas){
		// The base view is drawn first so the arrow is painted over the text and background.
		super.draw(canvas);
		if(isArrowOverlay){
			int showW = this.getMeasuredWidth();
			// The shaft runs along the vertical middle. Each arrowhead arm is half that distance
			// long. For example, a height of 40 gives showH 20 and armLength 10, so the arms run from
			// (w-10,10) and (w-10,30) to (w,20).
			int showH = this.getMeasuredHeight()/2;
			int armLength = showH/2;
			
			int color = getCurrentTextColor();
			
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			paint.setStrokeWidth(1f);
						
			paint.setStrokeCap(Paint.Cap.ROUND);

			canvas.drawLine(0, showH, showW, showH, paint);
			canvas.drawLine(showW - armLength, showH - armLength, showW, showH, paint);
			canvas.drawLine(showW - armLength, showH + armLength, showW, showH, paint);
		}
	}
	
	//开启箭头覆盖
	public void enableArrowOverlay(){
		isArrowOverlay = true;
	}
}
