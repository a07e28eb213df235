/*
 * Builds once and caches a single "my" parent with two children, main and then portfolio, and
 * reports that parent for every item.
 */
package common.UI.Menu.My;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

import java.util.ArrayList;

public class CMySubMenuFactory extends CMenuFactory {
 private CMenuItemInfo myInfo;

 public CMySubMenuFactory() {
 }

 @Override
 public CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo item) {
  // Null until makeMenuItemInfo has run.
  return myInfo;
 }

 @Override
 public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
  if (_dataSource != null) {
   return _dataSource;
  }

  _dataSource = new ArrayList<CMenuItemInfo>();

  ArrayList<CMenuItemInfo> subMenuList = new ArrayList<CMenuItemInfo>();
  myInfo = getMenu_MY();

  subMenuList.add(getMenu_MY_MAIN());
  subMenuList.add(getMenu_MY_PORTFOLIO());

  myInfo.mMenuList = subMenuList;
  _dataSource.add(myInfo);

  return _dataSource;
 }

}
