/*
 * Text view that can swap its background for a highlight shape and later restore it. startEffect
 * saves the current background, sets the highlight and, when auto-stop is requested, posts a
 * restore after EFFECT_TIME (1000 ms); stopEffect restores at once.
 */
package common.UI.Component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import common.UI.R;
import common.util.Logger;

public class CHighlightTextView extends CTextView {

	public static final int WHAT_EFFECT = 0;
	public static final long EFFECT_TIME = 1000;
	private static final String TAG = "CHighlightTextView";

	private boolean mUseEffect = false;
	private Drawable mDrawable = null;
	private Runnable mStopEffectRunnable = new Runnable() {
		@Override
		public void run() {
			setEffect(false, true);
		}
	};

	public CHighlightTextView(Context context) {
		super(context);
		initView();
	}

	public CHighlightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CHighlightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
	}

	private synchronized void setEffect(boolean useEffect, boolean keepDrawable) {
		mUseEffect = useEffect;
		
		// The background is saved only on the first start, so every restore brings back that
		// drawable; restores pass keepDrawable true, so the highlight shape is never saved.
		if (mDrawable == null && !keepDrawable) {
			mDrawable = getBackground();
		}
		
		if (useEffect) {
			setBackgroundResource(R.drawable.com_highlight_text_bg_shape);
		} else {
			setBackgroundDrawable(mDrawable);
		}
	}

	public void startEffect(boolean autoStop) {
		// A start while already highlighted is ignored, so no second auto-stop is posted.
		if (mUseEffect) {
			return;
		}

		setEffect(true, false);
		
		if (autoStop) {
			postDelayed(mStopEffectRunnable, EFFECT_TIME);
		}
		
		if (Logger.isEnabled) {
			Logger.log(TAG, "startEffect");
		}
	}
	
	public void stopEffect() {
		// A view that is not highlighted keeps its own background.
		if (mUseEffect) {
			setEffect(false, true);
		}
	}
}
