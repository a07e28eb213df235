/*
 * Top-level content frame for the current screen, with its menu tree supplied by
 * CCurrentSubMenuFactory. Selecting a main menu item opens that item's first child, and selecting
 * a sub item opens the item itself. Both paths notify the outgoing page before the new content is
 * added.
 */
package common.UI.Menu.Current;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import common.UI.Menu.CContentFrameView;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

public class CCurrentContentFrameView extends CContentFrameView {
	
	public CCurrentContentFrameView(Context context) {
		super(context);
	}
	
	public CCurrentContentFrameView(Context context, Bundle args) {
		super(context, args);
	}
	
	public CCurrentContentFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CMenuFactory getMenuFactory() {
		return new CCurrentSubMenuFactory();
	}

	@Override
	protected void setInitContent() {
		// Opens the first child of the first root, so the data source needs at least one root with
		// at least one child, or get(0) throws.
		initWithContent(_menuDataSource.get(0).mMenuList.get(0));
	}

	@Override
	public void onMainMenuClosed() {

	}

	@Override
	public void onMainMenuItemSelected(CMenuItemInfo menuItemInfo) {
		notifyPreContentPageOut();
		// A main item is a group, so its first child is what gets shown; a main item with an empty
		// mMenuList throws here.
		addContent(menuItemInfo.mMenuList.get(0));
	}

	@Override
	public void onMainMenuOpend() {

	}

	@Override
	public void onSubMenuItemSelected(CMenuItemInfo menuItemInfo) {
		notifyPreContentPageOut();
		addContent(menuItemInfo);
	}
}
