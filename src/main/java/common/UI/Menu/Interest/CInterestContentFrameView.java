/*
 * Content frame for the interest-group screens, with menus taken from CInterestSubMenuFactory.
 * Each selection first tells the outgoing page it is leaving, then adds the new content.
 */
package common.UI.Menu.Interest;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import common.Data.CInterestGroupInfo;
import common.Data.InterestGroupManager;
import common.UI.Menu.CContentFrameView;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

/**
 * 관심종목 content view
 */
public class CInterestContentFrameView extends CContentFrameView {

 public CInterestContentFrameView(Context context) {
  super(context);
 }

 public CInterestContentFrameView(Context context, AttributeSet attrs) {
  super(context, attrs);
 }

 public CInterestContentFrameView(Context context, Bundle data) {
  super(context, data);
 }

 @Override
 protected CMenuFactory getMenuFactory() {
  return new CInterestSubMenuFactory();
 }

 @Override
 public void onMainMenuItemSelected(CMenuItemInfo item) {
  // content initialize
  notifyPreContentPageOut();
  // A main-menu pick opens its first child instead of the parent itself.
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
  // content initialize
  notifyPreContentPageOut();
  addContent(item);
 }

 @Override
 protected void setInitContent() {
  // Opens on the child for the currently selected group. idToIndex maps the group id to a list
  // position, so that position must exist in the first parent's child list.
  int groupID = InterestGroupManager.getInstance().getSelectedGroup();
  int index = CInterestGroupInfo.idToIndex(groupID);
  CMenuItemInfo item = _menuDataSource.get(0).mMenuList.get(index);
  initWithContent(item);
 }
}
