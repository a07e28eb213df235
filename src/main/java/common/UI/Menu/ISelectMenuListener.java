package common.UI.Menu;

import android.os.Bundle;

/**
 * Receives menu selections: a bundle carrying the depth ids, a menu id to mark selected, and the
 * menu item shown now.
 */
public interface ISelectMenuListener
{
    public void doSelectMenu(Bundle menuInfo);

    public void setMenuSelect(int actionId);

    public CMenuItemInfo getCurrentMenuItemInfo();
}
