/*
 * Wraps a CTextView in a frame, pinned right and vertically centred, and refits its text to the
 * frame's width through DisplayUtil.fitTextToWidth while auto-resize is on. Refits happen on three
 * paths: a text change, a layout whose bounds changed, and a size change to a width other than the
 * cached one. The cached width links these paths: the text listener only measures while it is
 * still 0, and the layout and size callbacks set it.
 */
package common.UI.Component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import common.util.DisplayUtil;

/**
 * 右对齐，自动调整字体大小的TextView
 */
public class CArrowTextView extends FrameLayout {
	private final CTextView mTextView;
	/**
	 * Last width the text was fitted to; 0 means no layout has happened yet, and onSizeChanged
	 * skips refitting while the width equals it.
	 */
	private int width;
	private boolean useAutoResize = true;
	private boolean useVertical = false;

	public CArrowTextView(Context context) {
		super(context);
		mTextView = new CTextView(context);
		init();
	}

	public CArrowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextView = new CTextView(context, attrs);
		init();
	}

	public CArrowTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextView = new CTextView(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The inner view's own resizing is switched off, so the fitting is driven only from this
		// frame's width.
		mTextView.setAutoResize(false);
		mTextView.setOnTextChangeListener(new CTextView.ITextChangeListener() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Null or empty text, or auto-resize turned off, leaves the text untouched and the
				// cached width unchanged.
				if (useAutoResize && s != null && s.length() > 0) {
					//当宽度还未初始化时，使用测量到的值，在onLayout中进行调整。否则，直接进行调整
					if (width == 0) {
						width = DisplayUtil.measureWidth(mTextView);
					} else {
						DisplayUtil.fitTextToWidth(mTextView, width);
					}
				}

			}
		});

		FrameLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Right gravity keeps the text against the frame's right edge however narrow it becomes
		// after fitting.
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		addView(mTextView, params);
	}

	public CTextView getTextView() {
		return mTextView;
	}

	public boolean isAutoResize() {
		return useAutoResize;
	}
	public boolean isUseVertical(){
		return useVertical;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Layout only refits when the bounds actually changed, so repeated layouts at the same
		// size cost nothing; the width is cached even when there is no text yet, so later text
		// changes fit directly.
		if (useAutoResize && changed) {
			int width = right - left;
			CharSequence s = mTextView.getText();
			if (s != null && s.length() > 0) {
				DisplayUtil.fitTextToWidth(mTextView, width);
			}
			this.width = width;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (useAutoResize && w != width) {
			CharSequence s = mTextView.getText();
			if (s != null && s.length() > 0) {
				DisplayUtil.fitTextToWidth(mTextView, w);
				// The text was measured before this refit (a list row bound twice, for the list's
				// measure and then its layout, was measured squeezed): measure it again for the layout.
				measureChild(mTextView, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			}
			// The width is recorded even with empty text, so a later setText fits to it at once.
			this.width = w;
		}
	}

	/**
	 * Changing the flag does not refit current text; it takes effect on the next text, layout or
	 * size change.
	 */
	public void setAutoResize(boolean useAutoResize) {
		this.useAutoResize = useAutoResize;
	}

	public void setCompoundDrawables(Drawable left, Drawable top,
			Drawable right, Drawable bottom) {
		mTextView.setCompoundDrawables(left, top, right, bottom);
	}

	public void setText(int resid) {
		mTextView.setText(resid);
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setText(CharSequence text, TextView.BufferType type) {
		mTextView.setText(text, type);
	}

	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}

	public void setTextColor(ColorStateList colors) {
		mTextView.setTextColor(colors);
	}
	
	/**
	 * The flag is passed on to the inner view, which does its own work with it; this class only
	 * stores a copy for isUseVertical.
	 */
	public void setUseVertical(boolean useVertical){
		this.useVertical = useVertical;
		mTextView.setUseVertical(useVertical);
	}

}
