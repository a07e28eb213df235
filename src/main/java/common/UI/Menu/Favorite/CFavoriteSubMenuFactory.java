/*
 * Builds the favorite menu tree once and caches it. It then turns the stored favorite setting into
 * an ordered list of those cached items, with their checked flags set. makeMenuItemInfo fills one
 * parent item with the candidate screens. getFavoriteMenuInfo reads the preference, looks up each
 * stored viewID in that tree, and falls back to default check states when the stored entries don't
 * cover every candidate. The items are shared with the cache, so isChecked changes made here stay
 * on the tree.
 */
package common.UI.Menu.Favorite;

import android.content.Context;
import android.text.TextUtils;

import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.util.DataUtils;
import common.util.DisplayUtil;
import common.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CFavoriteSubMenuFactory extends CMenuFactory {
 private CMenuItemInfo favoriteInfo;

 public CFavoriteSubMenuFactory() {
 }

 /** 기본 즐겨 찾기 */
 private static final int[] DefaultMenus = {//
 1000000,//
 2000000,//
 3000000,//
 2010020,//
 9000000,//
 2020000,//
 4000000,//
 2030000,//
 5000000,//
 7000000,//
 };

 /** 검색된 메뉴 정보 반환 */
 private CMenuItemInfo getSearchedMenuInfo(int viewID) {
  // Linear scan of the cached parent's children; returns the first item with the same viewID, or
  // null when none matches.
  List<CMenuItemInfo> list = makeMenuItemInfo().get(0).mMenuList;
  CMenuItemInfo info = null;
  for (CMenuItemInfo menu : list) {
   if (viewID == menu.viewID) {
    info = menu;
    break;
   }
  }
  return info;
 }

 /** 즐겨 찾기 메뉴 정보 반환 */
 public List<CMenuItemInfo> getFavoriteMenuInfo(Context context) {
  List<CMenuItemInfo> favoriteList = new ArrayList<CMenuItemInfo>();
  try {
   List<CMenuItemInfo> list = makeMenuItemInfo().get(0).mMenuList;
   // Stored as one "viewID:true/false" line per menu, in the user's order.
   String settingInfo = PreferenceStore.getInstance(context).getPreferences().getString("menu_favorite_setting2", "");
   if (Logger.DEBUG)
    Logger.debug(TAG, "settingInfo=" + settingInfo);
   if (!TextUtils.isEmpty(settingInfo)) {
    String[] settingArr = settingInfo.split("\n");// 한 줄에 메뉴 하나
    String[] viewInfo;
    for (String setting : settingArr) {
     viewInfo = setting.split(":");// 메뉴ID:체크 여부(":"를 구분자로 함)
     int viewID = DataUtils.parseIntSafe(viewInfo[0]);
     boolean isSelected = DataUtils.parseBoolean(viewInfo[1]);
     CMenuItemInfo info = getSearchedMenuInfo(viewID);
     if (info != null) {
      info.isChecked = isSelected;
      favoriteList.add(info);
     }
    }
   }
   // 저장된 설정과 메뉴 수가 다르면 기본 체크 상태로 전체 메뉴를 추가함
   if (favoriteList.size() != list.size()) {
    favoriteList.clear();
    // binarySearch needs the array sorted.
    Arrays.sort(DefaultMenus);
    boolean isTablet = DisplayUtil.isTablet(context);
    int idx = -1;
    for (CMenuItemInfo info : list) {
     // 태블릿이 아닐경우
     if (!isTablet) {
      // 기본 즐겨 찾기에서의 검색인데
      idx = Arrays.binarySearch(DefaultMenus, info.viewID);
      // 미존재하는지 판단(음수)
      if (idx < 0) {
       info.isChecked = false;
      }
      else {
       info.isChecked = true;
      }
     }
     else { // 태블릿
      // On tablets every candidate is checked, and idx stays -1 in the log.
      info.isChecked = true;
     }

     if (Logger.DEBUG)
      Logger.debug(TAG, "idx=" + idx + ", checked=" + info.isChecked);
    }
    favoriteList.addAll(list);
   }
  }
  catch (Exception e) {
  }
  // Also reached after an exception, such as a line without ":" making viewInfo[1] fail; the list
  // is then returned as filled so far, without the default rebuild.
  return favoriteList;
 }

 @Override
 public CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo item) {
  // Returns the same parent for any item; null until makeMenuItemInfo has run.
  return favoriteInfo;
 }

 @Override
 public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
  // Built once per factory instance; later calls return the same list and the same items.
  if (_dataSource != null) {
   return _dataSource;
  }
  CMenuItemInfo menu;

  _dataSource = new ArrayList<CMenuItemInfo>();
  // 즐겨 찾기
  favoriteInfo = getMenu_FAVORITE();
  // 관심 종목
  menu = getMenu_INTEREST();
  favoriteInfo.mMenuList.add(menu);
  // 현재가
  menu = getMenu_CURRENT();
  favoriteInfo.mMenuList.add(menu);
  // 주문
  menu = getMenu_ORDER();
  favoriteInfo.mMenuList.add(menu);
  // 시세차트
  menu = getMenu_CURRENT_SISE_CHART();
  // The chart, news and stock info screens reuse the current-price item's loadPath.
  menu.loadPath = getMenu_CURRENT().loadPath;
  favoriteInfo.mMenuList.add(menu);
  // 차별화 서비스
  if (DisplayUtil.isTStockApp() && DeviceInfoManager.getInstance().getDeviceInfo().raServiceEnabled) {
   menu = getMenu_RA_SERVICE();
   favoriteInfo.mMenuList.add(menu);
  }
  // 뉴스
  menu = getMenu_CURRENT_NEWS();
  menu.loadPath = getMenu_CURRENT().loadPath;
  favoriteInfo.mMenuList.add(menu);
  // 추세
  menu = getMenu_TREND();
  favoriteInfo.mMenuList.add(menu);
  // 종목정보
  menu = getMenu_CURRENT_BIZINFO();
  menu.loadPath = getMenu_CURRENT().loadPath;
  favoriteInfo.mMenuList.add(menu);
  // 종목검색
  menu = getMenu_ITEMFINDER();
  favoriteInfo.mMenuList.add(menu);
  // 속보 이벤트
  menu = getMenu_NOTIEVENT();
  favoriteInfo.mMenuList.add(menu);

  _dataSource.add(favoriteInfo);
  return _dataSource;
 }

}
