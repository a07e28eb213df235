package common.UI.Interest.Company;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import common.Data.Network.Res.CTR_CI06;

/**
 * Extends View directly with no drawing of its own. The constructors only pass their arguments to
 * View, so nothing beyond the View defaults is painted.
 */
public class CCompFinanceChartTR76_1 extends View{
	
	/**
	  * 생성자 - Context 사용할 경우 호출
	  * @param context
	  */
	public CCompFinanceChartTR76_1(Context context) {
		super(context);
		
	}
	
	/**
	  * 생성자 - 레이아웃에서 호출될 경우 사용됨.
	  * @param context
	  * @param attrs
	  */
	public CCompFinanceChartTR76_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	 
	/**
	  * 생성자
	  * @param context
	  * @param attrs
	  * @param defStyle
	  */
	public CCompFinanceChartTR76_1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public void setChartDataTR76_1(CTR_CI06 data) {
	}
	 

}
