/*
 * Wraps the current-screen sise group as a one-root menu tree, reusing the child list from
 * CCurrentSubMenuFactory. The tree is built once and cached in the inherited _dataSource.
 */
package common.UI.Menu.Current.Sise;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.Current.CCurrentSubMenuFactory;

import java.util.ArrayList;

public class CSiseSubMenuFactory extends CMenuFactory {
	private CMenuItemInfo siseInfo;

	@Override
	public CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo menuItemInfo) {
		// Returns the single root for any item, and is null until makeMenuItemInfo has run.
		return siseInfo;
	}

	@Override
	public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
		if (_dataSource != null)
			return _dataSource;

		_dataSource = new ArrayList<CMenuItemInfo>();
		siseInfo = getMenu_CURRENT_SISE();
		// Built with isOversea true, so the list includes the BIZ entry.
		siseInfo.mMenuList = CCurrentSubMenuFactory.makeCurrentSiseMenuItemInfo(true);
		_dataSource.add(siseInfo);


		return _dataSource;
	}

}
