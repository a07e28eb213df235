/*
 * Hosts order screens in a content switcher, picks the first screen from the menu data or from
 * intent extras, and opens screens chosen from the main or sub menu. Each menu selection first
 * calls notifyPreContentPageOut, then adds the new content. The private switcher listener forwards
 * the four page transition events to whichever current view implements the same interface.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import common.UI.Menu.CContentFrameView;
import common.UI.Menu.CContentSwitcher;
import common.UI.Menu.CMenuItemInfo;
import common.util.Logger;

public class COrderContentFrameView extends CContentFrameView {
	private static final String TAG = "COrderContentFrameView";

    public COrderContentFrameView(Context context) {
        super(context);
    }

    public COrderContentFrameView(Context context, Bundle intentExtraInfo) {
        super(context, intentExtraInfo);
    }

    public COrderContentFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMainMenuOpend() {

    }

    @Override
    public void onMainMenuClosed() {

    }

    /**
     * A main menu item opens its first sub-menu entry, so the item needs at least one sub-menu.
     */
    @Override
    public void onMainMenuItemSelected(CMenuItemInfo item) {
        notifyPreContentPageOut();

        // 메인메뉴의 첫번째 하위메뉴를 이용하여 화면이동한다.
        CMenuItemInfo subMenu = item.mMenuList.get(0);

        addContent(subMenu);
    }

    @Override
    public void onSubMenuItemSelected(CMenuItemInfo item) {
        notifyPreContentPageOut();
        addContent(item);
    }

    @Override
    protected COrderSubMenuFactory getMenuFactory() {
        return new COrderSubMenuFactory();
    }

    /**
     * The forwarding listener is registered before the first content is added; the first screen is
     * the first sub-menu of the first main menu.
     */
    @Override
    protected void setInitContent() {
        if (Logger.enabled) Logger.debug(TAG, "setInitContent()");
        _contentSwitcher.setOnConntentSwitcherEventListener(mContentPageContainerListener);
        initWithContent(_menuDataSource.get(0).mMenuList.get(0));
    }

    @Override
    protected void setInitContent(Bundle intentExtraInfo) {
        if (Logger.enabled) Logger.debug(TAG, "setInitContent():bundle=" + intentExtraInfo);
        // An explicit "_intent_three_depth_id" wins; otherwise "_intent_order_link_info" picks the
        // screen. Example: no id and link info 3 or 4 gives ORDER_ORDER_MODIFY_CANCEL, 2 gives
        // ORDER_ORDER_ASK, and a missing value defaults to 1 and gives ORDER_ORDER_BID. The bundle
        // must not be null.
        int menuID = intentExtraInfo.getInt("_intent_three_depth_id", -1);
        if (menuID == -1) {
            switch (intentExtraInfo.getInt("_intent_order_link_info", 1)) {
                case 2:
                    menuID = COrderSubMenuFactory.ORDER_ORDER_ASK;
                    break;
                case 3:
                case 4:
                    menuID = COrderSubMenuFactory.ORDER_ORDER_MODIFY_CANCEL;
                    break;
                default:
                    menuID = COrderSubMenuFactory.ORDER_ORDER_BID;
                    break;
            }
        }

        CMenuItemInfo item = _menuFactory.convertMenuItemInfo(menuID);
        _contentSwitcher.setOnConntentSwitcherEventListener(mContentPageContainerListener);
        initWithContent(item, intentExtraInfo);
    }

    // 콘텐츠 스위처에서 발생하는 페이지 사라질때, 나타날때 이벤트를
    // 현재 표시중인 뷰의 Listener에도 알린다.
    private CContentSwitcher.IContentPageContainerListener mContentPageContainerListener = new CContentSwitcher.IContentPageContainerListener() {

        // Each forwarding method does nothing when the switcher is null or the current view does
        // not implement the listener interface.
        @Override
        public void onCurrentPageWillToDisappear() {
            if (_contentSwitcher != null) {
                View view = _contentSwitcher.getCurrentView();
                if (view instanceof CContentSwitcher.IContentPageContainerListener) {
                    ((CContentSwitcher.IContentPageContainerListener)view).onCurrentPageWillToDisappear();
                }
            }
        }

        @Override
        public void onCurrentPageDidToDisappear() {
            if (_contentSwitcher != null) {
                View view = _contentSwitcher.getCurrentView();
                if (view instanceof CContentSwitcher.IContentPageContainerListener) {
                    ((CContentSwitcher.IContentPageContainerListener)view).onCurrentPageDidToDisappear();
                }
            }
        }

        @Override
        public void onOtherPageWillToAppear() {
            if (_contentSwitcher != null) {
                View view = _contentSwitcher.getCurrentView();
                if (view instanceof CContentSwitcher.IContentPageContainerListener) {
                    ((CContentSwitcher.IContentPageContainerListener)view).onOtherPageWillToAppear();
                }
            }
        }

        @Override
        public void onOtherPageDidToAppear() {
            if (_contentSwitcher != null) {
                View view = _contentSwitcher.getCurrentView();
                if (view instanceof CContentSwitcher.IContentPageContainerListener) {
                    ((CContentSwitcher.IContentPageContainerListener)view).onOtherPageDidToAppear();
                }
            }
        }

    };
}
