/*
 * Builds and caches a menu with one parent whose children are the recent entry followed by ten
 * numbered group entries, eleven in all. It also maps group IDs to view IDs.
 */
package common.UI.Menu.Interest;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

import java.util.ArrayList;

public class CInterestSubMenuFactory extends CMenuFactory {
  private CMenuItemInfo interestInfo;

  public CInterestSubMenuFactory() {
  }

  @Override
  public CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo item) {
    return interestInfo;
  }

  @Override
  public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
    // Built once per instance; later calls return the same parent and children.
    if (_dataSource != null) {
      return _dataSource;
    }

    _dataSource = new ArrayList<CMenuItemInfo>();

    // 관심종목
    ArrayList<CMenuItemInfo> subMenuList = new ArrayList<CMenuItemInfo>();
    interestInfo = getMenu_INTEREST();

    subMenuList.add(getMenu_INTEREST_MAINRECENT());
    subMenuList.add(getMenu_INTEREST_MAIN1());
    subMenuList.add(getMenu_INTEREST_MAIN2());
    subMenuList.add(getMenu_INTEREST_MAIN3());
    subMenuList.add(getMenu_INTEREST_MAIN4());
    subMenuList.add(getMenu_INTEREST_MAIN5());
    subMenuList.add(getMenu_INTEREST_MAIN6());
    subMenuList.add(getMenu_INTEREST_MAIN7());
    subMenuList.add(getMenu_INTEREST_MAIN8());
    subMenuList.add(getMenu_INTEREST_MAIN9());
    subMenuList.add(getMenu_INTEREST_MAIN10());

    // Replaces whatever child list the parent item came with.
    interestInfo.mMenuList = subMenuList;
    _dataSource.add(interestInfo);

    return _dataSource;
  }

  public static int convertGroupIDToViewID(int groupID) {
    // Example: group 3 gives 30000 + 1000000 = 1030000; group 0 gives 0 and is mapped to 1110000
    // instead.
    int viewID = groupID * 10000;
    if(viewID == 0)
      viewID = 1110000;
    else
      viewID += 1000000;
    return viewID;
  }
}
