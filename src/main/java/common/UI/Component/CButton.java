/*
 * Button that hands its current width to DisplayUtil.fitTextToWidth whenever layout or a size
 * change alters that width and whenever its text changes, remembering the last width in width.
 */
package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import common.util.DisplayUtil;

public class CButton extends Button {
	private int width = 0;

	public CButton(Context context) {
		super(context);
	}

	public CButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Refits only when the layout bounds changed; for example, left 10 and right 210 give w
		// 200.
		if (changed) {
			int w = right - left;
			
			final CharSequence textString = getText();
			if (textString != null && textString.length() > 0) {
				DisplayUtil.fitTextToWidth(this, w);
			}
			
			width = w;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Skips the refit when onLayout already fitted the text to this width.
		if (w != width) {
			final CharSequence textString = getText();
			if (textString != null && textString.length() > 0) {
				DisplayUtil.fitTextToWidth(this, w);
			}
			width = w;
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (text != null && text.length() > 0) {
			// Zero width means no layout has run yet, so it records the measured width instead of
			// fitting to an unknown size.
			if (width == 0) {
				width = DisplayUtil.measureWidth(this);
			} else {
				DisplayUtil.fitTextToWidth(this, width);
			}
		}
	}
}
