/*
 * Content frame for the "my" section, with menus from CMySubMenuFactory. Each pick tells the
 * outgoing page it is leaving and then adds the new content, and the first child opens at start.
 */
package common.UI.Menu.My;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import common.UI.Menu.CContentFrameView;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

public class CMyContentFrameView extends CContentFrameView {

 public CMyContentFrameView(Context context) {
  super(context);
 }

 public CMyContentFrameView(Context context, AttributeSet attrs) {
  super(context, attrs);
 }
 
 public CMyContentFrameView(Context context, Bundle data) {
  super(context, data);
}

 @Override
 protected CMenuFactory getMenuFactory() {
  // Both branches create the same factory, so login state does not change the menu.
  if (CMenuFactory.isLogin()) {
   return new CMySubMenuFactory();
  }
  else {
   return new CMySubMenuFactory();
  }
 }

 @Override
 public void onMainMenuItemSelected(CMenuItemInfo item) {
  notifyPreContentPageOut();
  // A main-menu pick opens its first child.
  addContent(item.mMenuList.get(0));
 }

 @Override
 public void onMainMenuOpend() {

 }

 @Override
 public void onMainMenuClosed() {

 }

 @Override
 public void onSubMenuItemSelected(CMenuItemInfo item) {
  notifyPreContentPageOut();
  addContent(item);
 }

 @Override
 protected void setInitContent() {
  CMenuItemInfo item = _menuDataSource.get(0).mMenuList.get(0);
  initWithContent(item);
 }

 @Override
 public void onLayoutRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  // Only passes the permission result on to the parent class.
  super.onLayoutRequestPermissionsResult(requestCode, permissions, grantResults);
 }
}
