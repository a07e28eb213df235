/*
 * Combines two Buttons inflated from a layout into one focusable, clickable frame. Text and
 * background styling calls go to the main button. The ripple button is touched only through
 * setRippleBackgroundResource. Every constructor runs init, so both child fields are set before
 * any setter can run.
 */
package common.UI.Component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import common.UI.R;

public class CRippleButton extends FrameLayout {
	private Button mMainButton;
	private Button mRippleButton;

	public CRippleButton(Context context) {
		super(context);

		init();
	}

	public CRippleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public CRippleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init(){
		setFocusable(true);
		setClickable(true);
		// Passing this as the root attaches the inflated children straight to this frame, which is
		// why the findViewById calls below can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.ui_ripple_button, this);

		mMainButton = (Button)findViewById(R.id.button_main);
		mRippleButton = (Button)findViewById(R.id.button_ripple);
	}

	/**
	 * Overridden so the drawable lands on the main button instead of the frame itself; the frame's
	 * own background is not changed by this method.
	 */
	@Override
	public void setBackgroundResource(int resid){
		mMainButton.setBackgroundResource(resid);
	}

	public void setRippleBackgroundResource(int resid){
		mRippleButton.setBackgroundResource(resid);
	}

	public void setText(String text){
		mMainButton.setText(text);
	}

	public void setTextColor(int color){
		mMainButton.setTextColor(color);
	}

	public void setTextColor(ColorStateList colors){
		mMainButton.setTextColor(colors);
	}

	public void setTextSize(float size){
		mMainButton.setTextSize(size);
	}

	public void setTextSize(int unit, float size){
		mMainButton.setTextSize(unit, size);
	}
}
