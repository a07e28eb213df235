/*
 * Favorite menu bar view that shows the user's checked favorite menus plus a trailing settings
 * entry inside a CFavoriteMenuFrameLayout. updateMenuView rebuilds the list from
 * CFavoriteSubMenuFactory and decides which entry is selected. Selection, badges and the layout
 * listener are passed on to the frame. initView creates the frame before the first update so that
 * the update can read and fill it.
 */
package common.UI.Menu.Favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import common.UI.Component.Content.CBaseView;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CFavoriteMenu extends CBaseView {
	private static final String TAG = "CFavoriteMenu";
	
	private CFavoriteMenuFrameLayout mMenuFrame;
	/**
	 * Holds only checked favorites plus the settings entry; lookups by view id search this list.
	 */
	private List<CMenuItemInfo> mFavoriteMenuList = new ArrayList<CMenuItemInfo>();
	private CFavoriteSubMenuFactory mMenuFactory = new CFavoriteSubMenuFactory();
	private boolean mUseMenu = true;
	private Context mContext;
	
	public CFavoriteMenu(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public CFavoriteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	private void initView() {
		mMenuFrame = new CFavoriteMenuFrameLayout(mContext);
		// Runs in landscape mode on start, so an initial selection is picked when the frame has
		// none.
		updateMenuView(true);
		setOrientation(HORIZONTAL);
		addView(mMenuFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void changeOrientation(int orientation) {
	}

	public CMenuItemInfo getCurrentMenuItemInfo() {
		return mMenuFrame.getSelectedMenu();
	}

	/**
	 * Linear search by view id that can also match the settings entry; returns null when nothing
	 * matches.
	 */
	public CMenuItemInfo getMenuItemInfo(int viewID) {
		CMenuItemInfo item;
		for (int i = 0, length = mFavoriteMenuList.size(); i < length; i++) {
			item = mFavoriteMenuList.get(i);
			if (viewID == item.viewID) {
				return item;
			}
		}
		return null;
	}

	public void hideBadge(ArrayList<String> idList) {

	}

	public void hideBadgeEvent() {
		mMenuFrame.hideBadgeEvent();
	}
	
	public boolean isUseMenu() {
		return mUseMenu;
	}

	public void setMenuLayoutListener(CFavoriteMenuFrameLayout.IMenuLayoutListener listener) {
		// When the frame is missing, the call is dropped, with a toast only when logging is
		// enabled.
		if (mMenuFrame == null) {
			if (Logger.enabled)
				ToastUtils.showToast(mContext, "this.mMenuFrame is null");
			return;
		}
		mMenuFrame.setLayoutListener(listener);
	}

	public void setSelection(CMenuItemInfo menuItemInfo) {
		if (Logger.enabled)
			Logger.log(TAG, "setSelection():menuItemInfo=" + menuItemInfo);
		mMenuFrame.setMenuSelected(menuItemInfo);
	}

	public void showBadge(ArrayList<String> idList) {
		mMenuFrame.showBadge(idList);
	}

	public void showBadgeEvent() {
		mMenuFrame.showBadgeEvent();
	}
	
	/**
	 * Example: when the factory returns A checked, B unchecked and C checked, in landscape with no
	 * selection, the list becomes A, C, settings and A is selected. In portrait the frame's
	 * existing selection is kept as is.
	 */
	public boolean updateMenuView(boolean isLandscape) {
		List<CMenuItemInfo> list = mMenuFactory.getFavoriteMenuInfo(mContext);
		mFavoriteMenuList.clear();
		CMenuItemInfo selectedItem = mMenuFrame.getSelectedMenu();
		for (CMenuItemInfo info : list) {
			if (info.isChecked) {
				// Only the first checked item replaces a missing or unchecked selection; after
				// that, selectedItem is checked and stays fixed.
				if (isLandscape && (selectedItem == null || !selectedItem.isChecked)) {
					selectedItem = info;
				}
				mFavoriteMenuList.add(info);
			}
		}

		// The settings entry is appended last on every rebuild, after the checked favorites.
		mFavoriteMenuList.add(CMenuFactory.getMenu_FAVORITE_SETTING());
		if (mMenuFrame != null)
			mMenuFrame.updateDataSource(mFavoriteMenuList, selectedItem);

		mUseMenu = !mFavoriteMenuList.isEmpty();
		
		return mUseMenu;
	}
}
