/*
 * Builds and caches a one-entry menu tree whose single top-level item holds only the portfolio
 * child.
 */
package common.UI.Menu.RA;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

import java.util.ArrayList;

public class CRASubMenuFactory extends CMenuFactory {

    private CMenuItemInfo raServiceInfo;


    @Override
    public CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo _selectedMenuItemInfo) {
        // Returns the same parent for any selection, and null until makeMenuItemInfo has run.
        return raServiceInfo;
    }

    @Override
    public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
        if (_dataSource != null) {
            return _dataSource;
        }
        _dataSource = new ArrayList<CMenuItemInfo>();
        ArrayList<CMenuItemInfo> menu = new ArrayList<CMenuItemInfo>();
        raServiceInfo = getMenu_RA_SERVICE();
        menu.add(getMenu_RA_SERVICE_PORTFOLIO());
        raServiceInfo.mMenuList = menu;
        _dataSource.add(raServiceInfo);
        return _dataSource;
    }
}
