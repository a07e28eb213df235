/*
 * Pairs a CTabButton strip with a ViewAnimator that holds one panel per CTabSettingInfo, stacked
 * vertically. setSettingInfos builds empty panels tagged with their info, then hands the same
 * infos to the strip. The strip's selection callback calls goTabPanel with the chosen id, which
 * shows the panel tagged with that id. Each panel's content is its first child, read as a
 * CBaseView; callers reach a panel through getTabPanel to add it. Event updates go only to the
 * content of the panel on screen.
 */
package common.UI.Component;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import common.Data.CEventInfo;
import common.Data.BaseInfo;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.Logger;

import java.util.ArrayList;

public class CTabView extends CBaseView {
	/**
	 * Tab descriptor. name is the tab label and id is the key linking a tab to its panel. Every
	 * lookup by id takes the first match.
	 */
	public static class CTabSettingInfo extends BaseInfo {
		private int id;
		private String name;

		public CTabSettingInfo() {
			// do nothing
		}

		public CTabSettingInfo(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class CTabSettingInfos extends ArrayList<CTabSettingInfo> {

		private static final long serialVersionUID = 731505573922848009L;

	}

	private static final String TAG = CTabView.class.getSimpleName();

	private final Context mContext;
	private final LayoutInflater mInflater;

	private CTabButton mTabGroup;
	private ViewAnimator mTabViewAnimator;
	private CTabSettingInfos mSettingInfos;

	public CTabView(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	public CTabView(Context context, Bundle argus) {
		super(context, argus);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	public CTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);

		// Inflating into this view attaches the layout as its children, so the strip and animator
		// can be found by id right after.
		mInflater.inflate(R.layout.ui_common_tabview, this);
		mTabGroup = (CTabButton) findViewById(R.id.tab_group);
		mTabViewAnimator = (ViewAnimator) findViewById(R.id.tab_view_animator);

		// The strip reports selection by info, and the panel is then found by the info's id rather
		// than its index.
		mTabGroup
				.setTabSelectionCallBack(new CTabButton.ITabSelectionCallBack() {
					@Override
					public void onSelected(CTabSettingInfo info) {
						goTabPanel(info.getId());
					}
				});
	}

	private void updateViews() {
		// Each panel starts as an empty container tagged with its info. Content added by callers
		// becomes the panel's first child, which the accessors read.
		mTabViewAnimator.removeAllViews();
		int settingSize = getTabSettingInfoCount();
		for (int i = 0; i < settingSize; i++) {
			CTabSettingInfo panelInfo = mSettingInfos.get(i);

			View view = mInflater.inflate(R.layout.ui_common_tabview_panel,
					null, false);
			view.setTag(panelInfo);
			mTabViewAnimator.addView(view);
		}
	}

	/**
	 * Returns the first child of the panel at index, cast to CBaseView. Returns null when the
	 * index is past the last panel or the panel is empty.
	 */
	public CBaseView getChildViewAt(int index) {
		CBaseView view = null;
		if (index < mTabViewAnimator.getChildCount()) {
			ViewGroup viewGroup = (ViewGroup) mTabViewAnimator
					.getChildAt(index);
			if (viewGroup.getChildCount() > 0) {
				view = (CBaseView) viewGroup.getChildAt(0);
			}
		}
		return view;
	}

	public int getChildViewCount() {
		return mTabViewAnimator.getChildCount();
	}

	public int getDisplayedChild() {
		return mTabViewAnimator.getDisplayedChild();
	}

	public CBaseView getDisplayedChildView() {
		CBaseView view = null;
		if (mTabViewAnimator.getChildCount() > 0) {
			ViewGroup viewGroup = (ViewGroup) mTabViewAnimator
					.getChildAt(mTabViewAnimator.getDisplayedChild());
			if (viewGroup.getChildCount() > 0) {
				view = (CBaseView) viewGroup.getChildAt(0);
			}
		}
		return view;
	}

	/**
	 * Finds a panel by tab id so content can be added to it, or returns null for an unknown id.
	 */
	public ViewGroup getTabPanel(int id) {
		ViewGroup panel = null;
		View view = null;
		int childCount = mTabViewAnimator.getChildCount();
		for (int k = 0; k < childCount; k++) {
			view = mTabViewAnimator.getChildAt(k);
			CTabSettingInfo info = (CTabSettingInfo) view.getTag();
			if (id == info.id) {
				panel = (ViewGroup) view;
				break;
			}
		}
		return panel;
	}

	public CTabSettingInfo getTabSettingInfo(int idx) {
		CTabSettingInfo ret = null;
		int size = getTabSettingInfoCount();
		if (size > idx) {
			ret = mSettingInfos.get(idx);
		}
		return ret;
	}

	public int getTabSettingInfoCount() {
		return mSettingInfos == null ? 0 : mSettingInfos.size();
	}

	public void goTabPanel(int id) {
		int selIdx = -1;
		View view = null;
		int childCount = mTabViewAnimator.getChildCount();
		for (int k = 0; k < childCount; k++) {
			view = mTabViewAnimator.getChildAt(k);
			CTabSettingInfo info = (CTabSettingInfo) view.getTag();
			if (id == info.id) {
				selIdx = k;
				break;
			}
		}

		if (Logger.DEBUG) {
			Logger.log(TAG, "id=" + id + ", selIdx=" + selIdx);
		}

		// An unknown id leaves the shown panel unchanged. A known one is shown, and its content,
		// if any, gets updateViewFlag(0).
		if (selIdx != -1) {
			mTabViewAnimator.setDisplayedChild(selIdx);
			ViewGroup viewGroup = (ViewGroup) mTabViewAnimator
					.getChildAt(selIdx);
			if (viewGroup.getChildCount() > 0) {
				((CBaseView) viewGroup.getChildAt(0)).updateViewFlag(0);
			}
		}
	}

	@Override
	public void onUpdateEventChanged(CEventInfo data) {
		// Only the panel on screen receives event updates; hidden panels don't.
		CBaseView baseView = getDisplayedChildView();

		if (baseView != null) {
			baseView.onUpdateEventChanged(data);
		}
	}

	/**
	 * Goes through the strip, so the strip state and the shown panel change together through the
	 * callback.
	 */
	public void setSelection(int idx) {
		mTabGroup.setSelection(idx);
	}

	public void setSelection(CTabSettingInfo info) {
		mTabGroup.setSelection(info);
	}

	/**
	 * The panels are rebuilt before the strip, whose rebuild fires its selection callback, so
	 * goTabPanel shows the new panel of the tab the strip keeps selected.
	 */
	public void setSettingInfos(CTabSettingInfos infos) {
		mSettingInfos = infos;
		updateViews();
		mTabGroup.setSettingInfos(infos);
	}
}
