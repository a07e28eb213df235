/*
 * Hosts the login area as a one-entry menu. Its views are created by CMenuContentsFactory and
 * shown through a CLoginContentSwitcher. showMenuItem and onLayoutBackPressed keep currentLayout
 * and currentMenuItem in step with the view on screen, while menuStack records earlier menu items
 * as back history. Orientation, packet, screen and activity-result events are passed on to
 * currentLayout. The switcher's animation callbacks are forwarded to it when it implements
 * IContentPageContainerListener. Both constructors must set switcherListener and context before
 * initSwitcher, which uses them to build the switcher and show the first item.
 */
package com.WelriDex.WRTStock.UI.Login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.WelriDex.WRTStock.UI.Order.COrderBaseView;

import common.Data.CEventInfo;
import common.Data.Network.CPacketData;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.UI.Menu.CContentSwitcher;
import common.UI.Menu.CMenuContentsFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.ISelectMenuListener;
import common.util.Logger;

import java.util.ArrayList;
import java.util.Stack;

public class CLoginContentFrameView extends CBaseView implements ISelectMenuListener {
    private static final String TAG = "CLoginContentFrameView";
    /**
     * Both constructors add a single entry with viewID 1 that names the login view class;
     * menuIndex 0 selects it in initSwitcher.
     */
    private ArrayList<CMenuItemInfo> menuItems = new ArrayList<>();
    private CMenuItemInfo currentMenuItem;

    private IBaseLayout currentLayout;

    private CLoginContentSwitcher contentSwitcher;
    /**
     * Back history of clones of the items left behind. Entries are pushed by showMenuItem and
     * popped by onLayoutBackPressed.
     */
    private Stack<CMenuItemInfo> menuStack;
    private MenuChangeListener menuChangeListener;
    private CLoginContentSwitcher.SwitcherEventListener switcherListener;

    private Context context;
    /**
     * Null when the view is built with the one-argument constructor; initSwitcher hands it to the
     * first menu item.
     */
    private Bundle bundle;
    private int menuIndex = 0;

    public CLoginContentFrameView(Context context) {
        super(context);
        this.menuItems.add(new CMenuItemInfo(1, "로그인", "com.WelriDex.WRTStock.UI.Login.CLoginView"));

        this.menuStack = new Stack<>();
        // The interface declares no methods, so this instance only serves as the listener set on
        // every loaded layout.
        this.menuChangeListener = new MenuChangeListener() {
        };

        // Passes each of the switcher's four animation events to currentLayout, but only when that
        // layout implements IContentPageContainerListener.
        this.switcherListener = new CLoginContentSwitcher.SwitcherEventListener() {
            public void onMoveEnd() {
                if (CLoginContentFrameView.this.currentLayout instanceof CContentSwitcher.IContentPageContainerListener) {
                    CContentSwitcher.IContentPageContainerListener pageContainerListener = (CContentSwitcher.IContentPageContainerListener) CLoginContentFrameView.this.currentLayout;
                    pageContainerListener.onOtherPageDidToAppear();
                }
            }

            public void onMoveStart() {
                if (CLoginContentFrameView.this.currentLayout instanceof CContentSwitcher.IContentPageContainerListener) {
                    CContentSwitcher.IContentPageContainerListener pageContainerListener = (CContentSwitcher.IContentPageContainerListener) CLoginContentFrameView.this.currentLayout;
                    pageContainerListener.onOtherPageWillToAppear();
                }
            }

            public void onSwitchEnd() {
                if (CLoginContentFrameView.this.currentLayout instanceof CContentSwitcher.IContentPageContainerListener) {
                    CContentSwitcher.IContentPageContainerListener pageContainerListener = (CContentSwitcher.IContentPageContainerListener) CLoginContentFrameView.this.currentLayout;
                    pageContainerListener.onCurrentPageDidToDisappear();
                }
            }

            public void onSwitchStart() {
                if (CLoginContentFrameView.this.currentLayout instanceof CContentSwitcher.IContentPageContainerListener) {
                    CContentSwitcher.IContentPageContainerListener pageListener =
                            (CContentSwitcher.IContentPageContainerListener) CLoginContentFrameView.this.currentLayout;
                    pageListener.onCurrentPageWillToDisappear();
                }
            }
        };
        this.context = context;
        initSwitcher();
    }

    /**
     * Same setup as the other constructor, except that it also keeps bundle, which initSwitcher
     * attaches to the first item.
     */
    public CLoginContentFrameView(Context context, Bundle bundle) {
        super(context, bundle);
        this.menuItems.add(new CMenuItemInfo(1, "로그인", "com.WelriDex.WRTStock.UI.Login.CLoginView"));

        this.menuStack = new Stack<>();
        this.menuChangeListener = new MenuChangeListener() {
        };

        this.switcherListener = new CLoginContentSwitcher.SwitcherEventListener() {
            public void onMoveEnd() {
                if (CLoginContentFrameView.this.currentLayout instanceof CContentSwitcher.IContentPageContainerListener) {
                    CContentSwitcher.IContentPageContainerListener pageContainerListener = (CContentSwitcher.IContentPageContainerListener) CLoginContentFrameView.this.currentLayout;
                    pageContainerListener.onOtherPageDidToAppear();
                }
            }

            public void onMoveStart() {
                if (CLoginContentFrameView.this.currentLayout instanceof CContentSwitcher.IContentPageContainerListener) {
                    CContentSwitcher.IContentPageContainerListener pageContainerListener = (CContentSwitcher.IContentPageContainerListener) CLoginContentFrameView.this.currentLayout;
                    pageContainerListener.onOtherPageWillToAppear();
                }
            }

            public void onSwitchEnd() {
                if (CLoginContentFrameView.this.currentLayout instanceof CContentSwitcher.IContentPageContainerListener) {
                    CContentSwitcher.IContentPageContainerListener pageContainerListener = (CContentSwitcher.IContentPageContainerListener) CLoginContentFrameView.this.currentLayout;
                    pageContainerListener.onCurrentPageDidToDisappear();
                }
            }

            public void onSwitchStart() {
                if (CLoginContentFrameView.this.currentLayout instanceof CContentSwitcher.IContentPageContainerListener) {
                    CContentSwitcher.IContentPageContainerListener pageListener =
                            (CContentSwitcher.IContentPageContainerListener) CLoginContentFrameView.this.currentLayout;
                    pageListener.onCurrentPageWillToDisappear();
                }
            }
        };
        this.context = context;
        this.bundle = bundle;
        initSwitcher();
    }

    /**
     * Adds the switcher at full size, then shows menuItems[menuIndex]. Here the bundle is written
     * onto the stored entry itself, not onto a clone.
     */
    private void initSwitcher() {
        this.contentSwitcher = new CLoginContentSwitcher(this.context);
        this.contentSwitcher.setAnimationType(CLoginContentSwitcher.ANIMATION_LEFT_TO_RIGHT);
        this.contentSwitcher.setOnConntentSwitcherEventListener(switcherListener);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(this.contentSwitcher, layoutParams);

        CMenuItemInfo menuItemInfo = this.menuItems.get(menuIndex);
        menuItemInfo.bundle = bundle;
        showMenuItem(menuItemInfo);
    }

    /**
     * Linear search by viewID. An id with no match does nothing, and a clone failure is only
     * logged.
     */
    private void selectMenuById(int id, Bundle bundle) {
        int size = this.menuItems.size();
        int i = 0;
        CMenuItemInfo menuItemInfo;
        while (i < size) {
            menuItemInfo = this.menuItems.get(i);
            if (id == menuItemInfo.viewID) {
                try {
                    // The clone carries the new bundle so that the entry stored in menuItems keeps
                    // its own.
                    CMenuItemInfo clonedMenuItemInfo = (CMenuItemInfo) menuItemInfo.clone();
                    clonedMenuItemInfo.bundle = bundle;
                    showMenuItem(clonedMenuItemInfo);
                } catch (Exception e) {
                    Logger.error(TAG, "selectMenu", e);
                }
                break;
            }
            i++;
        }
    }

    /**
     * Requires the factory to return a COrderBaseView, because the cast would fail otherwise. The
     * history changes only when the viewID changes. For example, showing 1, then 2, pushes 1;
     * going from 2 back to 1 then drops every stacked entry with viewID 1 and pushes 2.
     */
    private void showMenuItem(CMenuItemInfo menuItemInfo) {
        COrderBaseView layout = (COrderBaseView) CMenuContentsFactory.loadContentView(this.context, menuItemInfo);
        layout.setMenuChangeListener(this.menuChangeListener);
        this.currentLayout = layout;
        CMenuItemInfo previousMenuItem;
        if ((this.currentMenuItem != null) && (this.currentMenuItem.viewID != menuItemInfo.viewID)) {
            try {
                previousMenuItem = (CMenuItemInfo) this.currentMenuItem.clone();
                int j = this.menuStack.size() - 1;
                while (j >= 0) {
                    CMenuItemInfo stackItemInfo = this.menuStack.get(j);
                    if (menuItemInfo.viewID == stackItemInfo.viewID)
                        this.menuStack.removeElementAt(j);
                    j--;
                }
                this.menuStack.push(previousMenuItem);
            } catch (CloneNotSupportedException e) {
                Logger.error(TAG, "selectMenu", e);
            }
        }
        // With no history, the view is set directly; otherwise it is shown as the next view.
        if (this.menuStack.empty()) {
            this.contentSwitcher.setView(layout);
        } else {
            this.contentSwitcher.showNextView(layout);
        }
        this.currentMenuItem = menuItemInfo;
    }

    public void changeOrientation(int orientation) {
        if (this.currentLayout != null)
            this.currentLayout.changeOrientation(orientation);
    }

    /**
     * Reads the id under the key written by onSaveInstanceState and falls back to 1, the login
     * entry.
     */
    public void doSelectMenu(Bundle bundle) {
        selectMenuById(bundle.getInt("_intent_two_depth_id", 1), bundle);
    }

    @Override
    public CMenuItemInfo getCurrentMenuItemInfo() {
        return null;
    }

    public MenuChangeListener getMenuChangeListener() {
        return this.menuChangeListener;
    }

    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((this.currentLayout != null) && this.currentLayout.onLayoutActivityResult(requestCode, resultCode, intent))
            return true;
        return super.onLayoutActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The current view gets the first chance to handle back. After that, the top of the history is
     * shown. With no history, the first menu item is shown, unless the login view is already
     * current, in which case it returns false so the caller handles back.
     */
    public boolean onLayoutBackPressed() {
        if (this.contentSwitcher == null)
            return false;
        CBaseView currentView = (CBaseView) this.contentSwitcher.getCurrentView();
        if ((currentView != null) && currentView.onLayoutBackPressed())
            return true;
        CMenuItemInfo menuItemInfo = null;
        if (this.menuStack.size() == 0) {
            if (!(this.currentLayout instanceof CLoginView)) {
                menuItemInfo = this.menuItems.get(0);
            }
        } else {
            menuItemInfo = this.menuStack.pop();
        }
        if (menuItemInfo == null)
            return false;

        // A new layout is always loaded for the target item, and it enters as the previous view.
        COrderBaseView layout = (COrderBaseView) CMenuContentsFactory.loadContentView(this.context, menuItemInfo);
        layout.setMenuChangeListener(this.menuChangeListener);
        this.currentLayout = layout;
        this.contentSwitcher.showPreviousView(layout);
        setSelected(menuItemInfo.viewID);
        this.currentMenuItem = menuItemInfo;
        return true;
    }

    /**
     * Stores the current viewID so doSelectMenu can restore the same item from the bundle.
     */
    public void onSaveInstanceState(Bundle bundle) {
        if ((this.currentMenuItem == null) || (bundle == null))
            return;
        bundle.putInt("_intent_two_depth_id", this.currentMenuItem.viewID);
    }

    public void onScreenOff() {
        if (this.currentLayout != null)
            this.currentLayout.onScreenOff();
    }

    public void onScreenOn() {
        if (this.currentLayout != null)
            this.currentLayout.onScreenOn();
    }

    public void onUpdateEventChanged(CEventInfo eventInfo) {
        super.onUpdateEventChanged(eventInfo);
    }

    public void onUpdateEventChanged(CEventInfo[] eventInfos) {
        super.onUpdateEventChanged(eventInfos);
    }

    /**
     * Packets go only to the layout currently shown and are dropped while none is loaded.
     */
    public void pushPacketData(CPacketData packetData) {
        if (this.currentLayout != null)
            this.currentLayout.pushPacketData(packetData);
    }

    public void setMenuSelect(int menuId) {
    }

    public void setSelected(int viewID) {
    }

    public void updateViewFlag(int type) {
        if (this.currentLayout != null)
            this.currentLayout.updateViewFlag(type);
    }

    public abstract interface MenuChangeListener {
    }
}
