/*
 * Builds, once per instance, one item-finder parent holding five child screens, and returns that
 * same parent as the parent of any item.
 */
package common.UI.Menu.ItemFinder;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

import java.util.ArrayList;

public class CItemFinderSubMenuFactory extends CMenuFactory {
	private CMenuItemInfo finderInfo;

	public CItemFinderSubMenuFactory() {
	}

	@Override
	public CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo item) 
	{
		return finderInfo;
	}

	@Override
	public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
		// Cached after the first build, so the child order here stays fixed for this factory's
		// lifetime.
		if (_dataSource != null) {
			return _dataSource;
		}

		_dataSource = new ArrayList<CMenuItemInfo>();

		ArrayList<CMenuItemInfo> subMenuList = new ArrayList<CMenuItemInfo>();
		finderInfo = getMenu_ITEMFINDER();
		
		subMenuList.add(getMenu_ITEMFINDER_HOT());
		subMenuList.add(getMenu_ITEMFINDER_INTBEST());
		subMenuList.add(getMenu_ITEMFINDER_HOLDBEST());
		subMenuList.add(getMenu_ITEMFINDER_RANK());
		subMenuList.add(getMenu_ITEMFINDER_POWER());

		finderInfo.mMenuList = subMenuList;
		
		_dataSource.add(finderInfo);

		return _dataSource;
	}

}
