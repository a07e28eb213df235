/*
 * Draws a strip of tab buttons stacked in a FrameLayout. Each row is shifted right so that
 * neighbours overlap by 30dp, and the selected tab is checked and raised on top. setSettingInfos
 * triggers updateViews, which inflates one row per info, sizes and offsets it, and then replays
 * the stored selection. Every setSelection notifies the ITabSelectionCallBack with the chosen
 * info. Clicks map back to an index through mDisplayOrderList. Layout changes after the first
 * layout schedule a rebuild, so widths follow the view's real size.
 */
package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import common.UI.R;
import common.util.DisplayUtil;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CTabButton extends FrameLayout implements View.OnClickListener {
	private class CViewHolder {
		public CheckBox button;
		public View buttonView;
	}

	public static interface ITabSelectionCallBack {
		public void onSelected(CTabView.CTabSettingInfo info);
	}

	/**
	 * Horizontal overlap between neighbouring tabs in dip; initView converts it to pixels.
	 */
	private static final float OVERLAP_WIDTH = 30F;
	private static final String TAG = CTabButton.class.getSimpleName();

	/**
	 * Row views in creation order, which is also the tab index. bringChildToFront reorders this
	 * layout's children, so index lookups use this list instead.
	 */
	private final List<View> mDisplayOrderList = new ArrayList<View>();
	private boolean mIsLayoutRequested;
	private final Context mContext;
	private final LayoutInflater mInflater;
	private ITabSelectionCallBack mCallBack;
	private int mSelectedIdx;
	private CTabView.CTabSettingInfos mSettingInfos;
	private int mButtonMargin = 0;

	private float mOverlapWidth = OVERLAP_WIDTH;

	public CTabButton(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	public CTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	private void initView() {
		mOverlapWidth = DisplayUtil.dipToPx(mContext, OVERLAP_WIDTH);
		mButtonMargin = DisplayUtil.dipToPx(mContext, 10.0F);
	}

	private void updateViews() {
		removeAllViews();
		mDisplayOrderList.clear();

		// ボタンの重なりと左右の余白を含めて、ボタンの幅を計算する
		int size = getTabSettingInfoCount();
		if (size == 0) {
			return;
		}
		// Before the first layout the width is 0, so the screen width is used.
		int allWidth = getWidth() == 0 ? (mContext.getResources()
				.getDisplayMetrics().widthPixels) : getWidth();

		// Rows span allWidth plus both margins once overlaps are removed. With 1080px, a 60px
		// overlap, a 20px margin and 3 tabs: (1080 + 120 + 40) / 3 = 413.
		int buttonWidth = (int) ((allWidth + (mOverlapWidth * (size - 1)) + (mButtonMargin * 2)) / size);

		if (Logger.DEBUG) {
			Logger.log(TAG, "allWidth=" + allWidth + ", buttonWidth="
					+ buttonWidth);
		}

		int sumWidth = 0;
		for (int i = 0; i < size; i++) {
			CTabView.CTabSettingInfo info = mSettingInfos.get(i);

			View rootView = mInflater.inflate(
					R.layout.ui_common_tabview_button, null, false);
			CViewHolder holder = new CViewHolder();
			holder.buttonView = rootView.findViewById(R.id.tab_view_button);
			holder.buttonView.setTag(info);
			holder.buttonView.setOnClickListener(this);

			holder.button = (CheckBox) rootView
					.findViewById(R.id.tab_view_button_check);
			holder.button.setText(info.getName());

			rootView.setTag(holder);

			if (buttonWidth > 0) {
				if (i == 0) {
					sumWidth = 0;
				} else {
					// Each row shifts by one button width minus the overlap, truncated back to
					// int. With the example, offsets are 0, 353 and 706.
					sumWidth += (buttonWidth - mOverlapWidth);
				}
				rootView.setPadding(sumWidth, 0, 0, 0);

				holder.button.setMinimumWidth(buttonWidth);

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.button
						.getLayoutParams();
				if (lp != null) {
					lp.width = buttonWidth;
				}
			}

			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			// The negative margin pulls every row left by mButtonMargin. In the example the strip
			// runs from -20 to 1099, overhanging both edges by 20px.
			layoutParams.leftMargin = -mButtonMargin;
			addView(rootView, layoutParams);
			mDisplayOrderList.add(rootView);
		}

		// 選択状態を再設定する
		setSelection(Math.min(mSelectedIdx, size - 1));
	}

	public CTabView.CTabSettingInfo getTabSettingInfo(int idx) {
		CTabView.CTabSettingInfo ret = null;
		int size = getTabSettingInfoCount();
		if (size > idx) {
			ret = mSettingInfos.get(idx);
		}
		return ret;
	}

	public int getTabSettingInfoCount() {
		return mSettingInfos == null ? 0 : mSettingInfos.size();
	}

	@Override
	public void onClick(View v) {
		// The clicked view is expected to sit directly inside an inflated row, whose position in
		// mDisplayOrderList is the tab index.
		LinearLayout parent = (LinearLayout) v.getParent();
		int idx = mDisplayOrderList.indexOf(parent);

		if (Logger.DEBUG) {
			Logger.log(TAG, "onClick():idx=" + idx);
		}

		setSelection(idx);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		int width = r - l;

		if (Logger.DEBUG) {
			Logger.log(TAG, "onLayout():changed=" + changed + ", width="
					+ width);
		}

		// The first layout only sets the flag. Later layouts with a changed frame rebuild the
		// buttons for the new width. Posting the rebuild moves removing and adding children out of
		// the running layout pass.
		if (mIsLayoutRequested && changed) {
			// レイアウト変更時にタブボタンの大きさを再調整する
			postDelayed(new Runnable() {

				@Override
				public void run() {
					updateViews();
				}
			}, 100);
		}

		if (!mIsLayoutRequested) {
			mIsLayoutRequested = true;
		}
	}

	public void setSelection(int idx) {
		// The index is kept so that updateViews can restore it after a rebuild, clamped to the new
		// last tab.
		mSelectedIdx = idx;

		if (Logger.DEBUG) {
			Logger.log(TAG, "setSelection():idx=" + idx);
		}

		// Tabs left of the selection are raised in ascending order and right ones in descending
		// order, so on each side the tab nearer the selection overlaps the farther one. For idx 1
		// of 4: raise 0, then 3, 2, then 1, giving top-to-bottom 1, 2, 3, 0.
		for (int i = 0; i < idx; i++) {
			View v = mDisplayOrderList.get(i);
			CViewHolder holder = (CViewHolder) v.getTag();
			holder.button.setChecked(false);
			bringChildToFront(v);
			requestLayout();
		}
		for (int i = getChildCount() - 1; i > idx; i--) {
			View v = mDisplayOrderList.get(i);
			CViewHolder holder = (CViewHolder) v.getTag();
			holder.button.setChecked(false);
			bringChildToFront(v);
			requestLayout();
		}

		View v = mDisplayOrderList.get(idx);
		CViewHolder holder = (CViewHolder) v.getTag();
		holder.button.setChecked(true);
		bringChildToFront(v);
		requestLayout();

		CTabView.CTabSettingInfo info = (CTabView.CTabSettingInfo) holder.buttonView.getTag();
		// The callback fires on every selection, including the one replayed after each rebuild.
		if (mCallBack != null) {
			mCallBack.onSelected(info);
		}
	}

	public void setSelection(CTabView.CTabSettingInfo info) {
		int selIdx = 0;
		int size = getTabSettingInfoCount();
		CTabView.CTabSettingInfo cmpInfo = null;
		// Matches by id. When no id matches, the first tab is selected.
		for (int i = 0; i < size; i++) {
			cmpInfo = mSettingInfos.get(i);
			if (cmpInfo.getId() == info.getId()) {
				selIdx = i;
				break;
			}
		}
		setSelection(selIdx);
	}

	public void setSettingInfos(CTabView.CTabSettingInfos infos) {
		// Keeps a reference to the caller's list and rebuilds at once. Later edits to the list
		// show only after the next rebuild.
		mSettingInfos = infos;
		updateViews();
	}

	public void setTabSelectionCallBack(ITabSelectionCallBack callBack) {
		mCallBack = callBack;
	}
}
