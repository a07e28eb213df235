/*
 * Builds the notice/event menu tree once per instance: one top-level entry holding event, notice
 * and guide children in that order. The list is cached in _dataSource, and later calls return it
 * unchanged.
 */
package common.UI.Menu.NotiEvent;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

import java.util.ArrayList;

public class CNotiEventSubMenuFactory extends CMenuFactory {

    private CMenuItemInfo finderInfo;

    @Override
    public CMenuItemInfo getParentMenuItemInfo(final CMenuItemInfo _selectedMenuItemInfo) {
        // Ignores its argument and stays null until makeMenuItemInfo has built the tree.
        return finderInfo;
    }

    @Override
    public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
        if (_dataSource != null) {
            return _dataSource;
        }
        _dataSource = new ArrayList<CMenuItemInfo>();
        ArrayList<CMenuItemInfo> menu = new ArrayList<CMenuItemInfo>();
        finderInfo = getMenu_NOTIEVENT();
        menu.add(getMenu_NOTIEVENT_EVENT());
        menu.add(getMenu_NOTIEVENT_NOTI());
        menu.add(getMenu_NOTIEVENT_GUIDE());
        finderInfo.mMenuList = menu;
        _dataSource.add(finderInfo);
        return _dataSource;
    }
}
