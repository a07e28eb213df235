/*
 * Builds the trend menu tree: a single top-level entry with up to five children in the listed
 * order, the last added only when trading is used. The no-argument version caches the
 * trading-enabled tree and records its top entry as the parent that is returned for every
 * selection.
 */
package common.UI.Menu.Trend;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

import java.util.ArrayList;

public class CTrendSubMenuFactory extends CMenuFactory {
    private CMenuItemInfo _jisuInfo;

    @Override
    public CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo _selectedMenuItemInfo) {
        return _jisuInfo;
    }

    @Override
    public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
        if (_dataSource != null) {
            return _dataSource;
        }

        _dataSource = makeMenuItemInfo(true);
        // _jisuInfo is set only here, so getParentMenuItemInfo returns null until this first call.
        _jisuInfo = _dataSource.get(0);

        return _dataSource;
    }



    /**
     * 시세 서브 메뉴
     * 
     * @param isUseTrading
     *            매매 사용 여부.
     */
    public ArrayList<CMenuItemInfo> makeMenuItemInfo(boolean isUseTrading) {

        // Builds a new list on each call without touching the cache or _jisuInfo; true yields five
        // children and false yields four.
        ArrayList<CMenuItemInfo> menu = new ArrayList<CMenuItemInfo>();
        menu.add(getMenu_TREND_JISUTOTAL());
        menu.add(getMenu_TREND_TREND_SISETOTAL());
        menu.add(getMenu_TREND_CHART());
        menu.add(getMenu_TREND_TOB());
        if (isUseTrading) {
            menu.add(getMenu_TREND_TRADING());
        }
        ArrayList<CMenuItemInfo> menuArray = new ArrayList<CMenuItemInfo>();

        CMenuItemInfo tempMenu = getMenu_TREND();
        tempMenu.mMenuList = menu;
        menuArray.add(tempMenu);

        return menuArray;
    }
}
