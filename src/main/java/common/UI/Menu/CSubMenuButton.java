/*
 * A vertical menu button that inflates a layout holding two CheckBoxes. mCheck shows the label,
 * and setSelected copies the selected state onto both boxes. A touch listener replays the marker
 * animation on press and clears it on cancel. The listener never consumes the event, so click
 * listeners attached elsewhere still fire.
 */
package common.UI.Menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import common.UI.R;

/**
 * 3depth 메뉴에서 사용될 버튼이다.
 */
public class CSubMenuButton extends LinearLayout {

	/**
	 * mCheck carries the label and selected state; mMarker is the animated marker.
	 */
	private CheckBox mCheck, mMarker;

	public CSubMenuButton(Context context) {
		super(context);
		init();
	}

	public CSubMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CSubMenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * init View
	 */
	private void init() {

		setOrientation(LinearLayout.VERTICAL);

		setFocusable(true);
		// Clickable is what lets the OnClickListener attached by CSubMenuButtonFrameLayout receive
		// taps.
		setClickable(true);

		LayoutInflater.from(getContext()).inflate(R.layout.ui_menu_three_depth_button, this);

		mCheck = (CheckBox) findViewById(R.id.button_check);
		mMarker = (CheckBox) findViewById(R.id.button_marker);

		// touch event setting
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.three_depth_menu_effect);
					// Clearing first makes a repeated press restart the animation from the
					// beginning.
					mMarker.clearAnimation();
					mMarker.setAnimation(ani);
					mMarker.startAnimation(ani);
					break;
				case MotionEvent.ACTION_CANCEL:
					mMarker.clearAnimation();
					break;
				}

				// Returning false leaves the event unconsumed, so normal touch handling and click
				// delivery still happen.
				return false;
			}
		});

	}

	
	@Override
	public void setSelected(boolean selected) {
		// The View's selected state and both CheckBoxes change together, so the label and marker
		// always agree.
		super.setSelected(selected);
		mCheck.setChecked(selected);
		mMarker.setChecked(selected);
	}

	public void setText(String text) {
		mCheck.setText(text);
	}

}
