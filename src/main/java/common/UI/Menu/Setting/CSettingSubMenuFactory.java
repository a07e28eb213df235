package common.UI.Menu.Setting;

import common.Data.DeviceInfoManager;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

import java.util.ArrayList;

public class CSettingSubMenuFactory extends CMenuFactory {

    private CMenuItemInfo settingInfo;

    @Override
    public CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo _selectedMenuItemInfo) {
        // The single parent of every item. This is null until makeMenuItemInfo has run.
        return settingInfo;
    }

    /**
     * 설정 서브메뉴
     */
    @Override
    public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
        if (_dataSource != null) {
            return _dataSource;
        }
        _dataSource = new ArrayList<CMenuItemInfo>();
        ArrayList<CMenuItemInfo> menu = new ArrayList<CMenuItemInfo>();
        settingInfo = getMenu_SETTING();
        menu.add(getMenu_SETTING_BASIC());
        String packageName = DeviceInfoManager.getInstance().getAppInfo().packageName;
        // The lock-screen item is added only when this app's TSTOCK_VERSION passes this check.
        // Because the list is cached, the check runs once per factory instance.
        if (DeviceInfoManager.getInstance().isTstockVersionSupported(packageName)) {
            menu.add(getMenu_SETTING_LOCKSCREEN());
        }
        settingInfo.mMenuList = menu;
        _dataSource.add(settingInfo);
        return _dataSource;
    }
}
