/*
 * Content frame for the item-finder screens, backed by CItemFinderSubMenuFactory. Main-menu picks
 * open their first child and sub-menu picks open the item itself. Each pick first tells the
 * outgoing page it is leaving.
 */
package common.UI.Menu.ItemFinder;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import common.UI.Menu.CContentFrameView;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

public class CItemFinderContentFrameView extends CContentFrameView {

 public CItemFinderContentFrameView(Context context) {
  super(context);
 }

 public CItemFinderContentFrameView(Context context, AttributeSet attrs) {
  super(context, attrs);
 }
 
 public CItemFinderContentFrameView(Context context, Bundle data) {
  super(context, data);
}

 @Override
 protected CMenuFactory getMenuFactory() {
  return new CItemFinderSubMenuFactory();
 }

 @Override
 public void onMainMenuItemSelected(CMenuItemInfo item) {
  
  notifyPreContentPageOut();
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
  // Starts on the first child of the first top-level item.
  CMenuItemInfo item = _menuDataSource.get(0).mMenuList.get(0);
  initWithContent(item);
 }
}
