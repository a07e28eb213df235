/*
 * Clickable frame that inflates a layout holding a CheckBox and a CTextView, and forwards check
 * state, text and text styling calls to them.
 */
package common.UI.Component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import common.UI.R;

public class CCheckButton extends FrameLayout {
	private CheckBox checkBox;
	private CTextView textView;

	public CCheckButton(Context context) {
		super(context);
		init();
	}

	public CCheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CCheckButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		setFocusable(true);
		
		LayoutInflater.from(getContext()).inflate(R.layout.ui_common_checkbutton, this);
		textView = (CTextView) findViewById(R.id.ui_common_textview);
		checkBox = (CheckBox) findViewById(R.id.ui_common_checkbox);
	}

	/**
	 * The background goes to the inner check box, not to the frame; the guard makes calls that
	 * arrive before init() has found the children do nothing.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		if (checkBox != null) checkBox.setBackgroundResource(resid);
	}
	
	/**
	 * Only sets the box's state; nothing in this class reports changes to it.
	 */
	public void setChecked(boolean checked) {
		if (checkBox != null) checkBox.setChecked(checked);
	}
	
	public void setText(String text) {
		if (textView != null) textView.setText(text);
	}
	
	public void setTextColor(ColorStateList colors) {
		if (textView != null) textView.setTextColor(colors);
	}
	
	public void setTextSize(int unit, float size) {
		if (textView != null) textView.setTextSize(unit, size);
	}
}
