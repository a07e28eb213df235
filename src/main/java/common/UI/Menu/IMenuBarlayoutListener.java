package common.UI.Menu;

/**
 * Events of a content frame's menu bar.
 */
public interface IMenuBarlayoutListener
{
    public void onMainMenuOpend();

    public void onMainMenuClosed();

    public void onMainMenuItemSelected(CMenuItemInfo menuItemInfo);

    public void onSubMenuItemSelected(CMenuItemInfo menuItemInfo);
}
