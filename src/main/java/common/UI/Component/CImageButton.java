/*
 * Inflates a text-and-image layout into this LinearLayout and forwards the image and text setters
 * to the two child views found in it.
 */
package common.UI.Component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.UI.R;

public class CImageButton extends LinearLayout {

	private TextView textView;
	private ImageView imageView;

	public CImageButton(Context context) {
		super(context);
		init();
	}

	public CImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Being clickable and focusable lets the whole container respond as a single button.
		this.setClickable(true);
		this.setFocusable(true);
		LayoutInflater.from(this.getContext()).inflate(R.layout.ui_common_imagebutton, this);
		// The lookups return null if the inflated layout lacks these ids, which is why every
		// setter checks for null.
		textView = (TextView) this.findViewById(R.id.button_text);
		imageView = (ImageView) this.findViewById(R.id.button_img);
	}

	public void setImageResource(int resId){
		if (imageView != null) {
			imageView.setImageResource(resId);
		}
	}
	
	public void setText(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}
	
	public void setTextColor(ColorStateList colors){
		if (textView != null) {
			textView.setTextColor(colors);
		}
	}
	
	public void setTextSize(int unit, float size){
		if (textView != null) {
			textView.setTextSize(unit, size);
		}
	}
}
