/*
 * Content frame for the trend menu: getMenuFactory supplies a CTrendSubMenuFactory, and the
 * selection hooks turn menu picks into content pages. Each selection calls notifyPreContentPageOut
 * before addContent, so the outgoing page is signalled before the new one is added.
 */
package common.UI.Menu.Trend;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import common.UI.Menu.CContentFrameView;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

public class CTrendContentFrameView extends CContentFrameView {

    public CTrendContentFrameView(Context context) {
        super(context);
    }

    public CTrendContentFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTrendContentFrameView(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    protected CMenuFactory getMenuFactory() {
        return new CTrendSubMenuFactory();
    }

    @Override
    public void onMainMenuClosed() {

    }

    @Override
    public void onMainMenuItemSelected(CMenuItemInfo selectedMenuItem) {
        notifyPreContentPageOut();
        // A main-menu pick opens that item's first child, so an item with an empty mMenuList
        // throws IndexOutOfBoundsException.
        addContent(selectedMenuItem.mMenuList.get(0));
    }

    @Override
    public void onMainMenuOpend() {

    }

    @Override
    public void onSubMenuItemSelected(CMenuItemInfo selectedMenuItem) {
        notifyPreContentPageOut();
        addContent(selectedMenuItem);
    }

    @Override
    protected void setInitContent() {
        // Starts on the first child of the first top-level entry; an empty list at either level
        // throws.
        initWithContent(_menuDataSource.get(0).mMenuList.get(0));
    }
}
