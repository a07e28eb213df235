/*
 * Wraps the current-screen business info node as a one-root menu tree, reusing the shared child
 * list from CCurrentSubMenuFactory. makeMenuItemInfo builds the tree once and caches it in the
 * inherited _dataSource.
 */
package common.UI.Menu.Current.BizInfo;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.Current.CCurrentSubMenuFactory;

import java.util.ArrayList;

public class CBizInfoSubMenuFactory extends CMenuFactory {
	private CMenuItemInfo bizInfo;

	@Override
	public CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo menuItemInfo) {
		// Returns the single root whatever item is passed, and is null until makeMenuItemInfo has
		// run once.
		return bizInfo;
	}

	@Override
	public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
		// Later calls return the cached tree, so the children are built only once per factory
		// instance.
		if (_dataSource != null)
			return _dataSource;

		_dataSource = new ArrayList<CMenuItemInfo>();
		bizInfo = getMenu_CURRENT_BIZINFO();
		bizInfo.mMenuList = CCurrentSubMenuFactory.makeCurrentBizInfoMenuItemInfo();
		_dataSource.add(bizInfo);

		return _dataSource;
	}

}
