/*
 * Shows a row of radio buttons that marks the current page and reports taps to a listener.
 * setIndicator(index, count) builds the buttons on its first call, tags each one with its
 * position, and checks the one at index. setIndicator(index) only moves the check among the
 * buttons that already exist. A tap reads the button's tag and hands that index to the listener;
 * the stored current index changes only through the setIndicator methods.
 */
package common.UI.Component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import common.UI.R;
import common.util.DataUtils;

public class CPagerIndicator extends LinearLayout {

	public interface OnPagerIndicatorChangedListener {
		void onChanged(int index);
	}

	private Context mContext;
	private LinearLayout mContentLayout;
	private RadioGroup mIndicatorGroup;
	/**
	 * Starts at 0, and setIndicator(int) returns early whenever the requested index matches it.
	 */
	private int mCurrIndicatorIndex;
	private OnPagerIndicatorChangedListener mPageIndicatorChangedListener;

	public CPagerIndicator(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		mContentLayout = (LinearLayout) inflater.inflate(
				R.layout.ui_common_pager_indicator_layout, null, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		addView(mContentLayout, params);

		mIndicatorGroup = (RadioGroup) mContentLayout
				.findViewById(R.id.pager_indicator_layout);
	}

	/**
	 * One listener is shared by every indicator button, and it does nothing while no page listener
	 * is set.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof RadioButton) {
				if (mPageIndicatorChangedListener != null) {
					// The tag holds the button's position, assigned when setIndicator(int, int)
					// built the buttons.
					int viewIndex = DataUtils.parseIntSafe(v.getTag()
							.toString());

					mPageIndicatorChangedListener.onChanged(viewIndex);
				}
			}
		}
	};

	public int getIndicatorIdx() {
		return mCurrIndicatorIndex;
	}

	public void setIndicator(int index) {
		if (mCurrIndicatorIndex == index) {
			return;
		}

		mCurrIndicatorIndex = index;

		int childCount = mIndicatorGroup.getChildCount();

		RadioButton btn;
		// Every button's state is set explicitly, so an index outside 0 to childCount - 1 leaves
		// none checked.
		for (int loop = 0; loop < childCount; ++loop) {
			btn = (RadioButton) mIndicatorGroup.getChildAt(loop);

			if (loop == index) {
				btn.setChecked(true);
			} else {
				btn.setChecked(false);
			}
		}
	}

	public synchronized void setIndicator(int index, int count) {
		// The index is stored without the early-return check, so this overload always re-applies
		// the check state.
		mCurrIndicatorIndex = index;

		// buttons are created only once; their tag holds the page index
		if (mIndicatorGroup.getChildCount() == 0) {
			LayoutInflater inflater = LayoutInflater.from(mContext);

			RadioButton btn;
			// count matters only on this first build; later calls keep the existing number of
			// buttons.
			for (int loop = 0; loop < count; ++loop) {
				btn = (RadioButton) inflater.inflate(
						R.layout.ui_common_pager_indicator_view, null, false);

				btn.setTag(loop);
				btn.setOnClickListener(mClickListener);
				mIndicatorGroup.addView(btn);
			}
		}

		int childCount = mIndicatorGroup.getChildCount();

		RadioButton btn;
		for (int loop = 0; loop < childCount; ++loop) {
			btn = (RadioButton) mIndicatorGroup.getChildAt(loop);

			if (loop == index) {
				btn.setChecked(true);
			} else {
				btn.setChecked(false);
			}
		}
	}

	public void setOnPagerIndicatorChangedListener(
			OnPagerIndicatorChangedListener listener) {
		mPageIndicatorChangedListener = listener;
	}

	public void setPagerIndicatorBackground(Drawable drawable) {
		mIndicatorGroup.setBackgroundDrawable(drawable);
	}

	public void setPagerIndicatorBackgroundColor(int color) {
		mIndicatorGroup.setBackgroundColor(color);
	}

	public void setPagerIndicatorBackgroundResource(int resId) {
		mIndicatorGroup.setBackgroundResource(resId);
	}
}
