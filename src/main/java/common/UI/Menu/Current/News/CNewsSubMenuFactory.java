/*
 * Wraps the current-screen news group as a one-root menu tree, reusing the child list from
 * CCurrentSubMenuFactory. The tree is built once and cached in the inherited _dataSource.
 */
package common.UI.Menu.Current.News;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.Current.CCurrentSubMenuFactory;

import java.util.ArrayList;

public class CNewsSubMenuFactory extends CMenuFactory {
	private CMenuItemInfo newsInfo;

	@Override
	public CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo menuItemInfo) {
		// Returns the single root for any item, and is null until makeMenuItemInfo has run.
		return newsInfo;
	}

	@Override
	public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
		if (_dataSource != null)
			return _dataSource;

		_dataSource = new ArrayList<CMenuItemInfo>();
		newsInfo = getMenu_CURRENT_NEWS();
		newsInfo.mMenuList = CCurrentSubMenuFactory.makeCurrentNewsMenuItemInfo();
		_dataSource.add(newsInfo);

		return _dataSource;
	}

}
