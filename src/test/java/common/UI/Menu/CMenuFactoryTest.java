/*
 * Checks, under Robolectric, how menu factories turn a numeric id into a CMenuItemInfo and how the
 * favourite bar draws its buttons. Two tests open the whole app through MainMenu.open and gather
 * every CFavoriteMenuButton with collect. The other tests call convertMenuItemInfo on a factory
 * directly and need no views.
 */
package common.UI.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.WelriDex.WRTStock.UI.Order.COrderSubMenuFactory;

import common.UI.Menu.Current.CCurrentSubMenuFactory;
import common.UI.Menu.Trend.CTrendSubMenuFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * How a frame's factory turns a menu id from a bundle into the item it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CMenuFactoryTest {

    /**
     * Each button's current background is a two-layer LayerDrawable. Layer 1 must hold a bitmap,
     * and the default colour of layer 0 goes into a set. The set being as large as the button list
     * means no two buttons share a colour, and exactly one button must be selected.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void favouriteBarButtonsTellTheirMenusAndTheSelectedOneApart() {
        app.AppDriver app = common.UI.Component.MainMenu.open(2000000, -1, -1);
        java.util.List<View> buttons = new java.util.ArrayList<>();
        collect(app.master.findViewById(common.UI.R.id.favorite_menu_layout), buttons);
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        int selected = 0;
        for (View b : buttons) {
            // getCurrent resolves a state-list background to the drawable for the present state,
            // and the cast requires that drawable to be a LayerDrawable.
            LayerDrawable art = (LayerDrawable) b.findViewById(common.UI.R.id.button_check).getBackground().getCurrent();
            assertNotNull("word", ((BitmapDrawable) art.getDrawable(1)).getBitmap());
            colours.add(((GradientDrawable) art.getDrawable(0)).getColor().getDefaultColor());
            if (b.isSelected()) selected++;
        }
        assertEquals(1, selected);
        assertTrue(buttons.size() > 2);
        assertEquals(buttons.size(), colours.size());
    }

    /** Favourites saved when the menu list was shorter: the bar shows each menu once. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void favouritesSavedForAShorterMenuListShowEachMenuOnce() {
        // The stored setting holds two id:flag lines, fewer entries than the menu list. commit
        // writes it synchronously, so it is in place before the app opens.
        common.Data.PreferenceStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getPreferences().edit()
                .putString("menu_favorite_setting2", "1000000:true\n2000000:true").commit();
        app.AppDriver app = common.UI.Component.MainMenu.open(2000000, -1, -1);
        java.util.List<View> buttons = new java.util.ArrayList<>();
        collect(app.master.findViewById(common.UI.R.id.favorite_menu_layout), buttons);
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        // Each button's tag is its CMenuItemInfo. A set of viewIDs as large as the button list
        // shows that no menu id repeats.
        for (View b : buttons) ids.add(((CMenuItemInfo) b.getTag()).viewID);
        assertTrue(buttons.size() > 2);
        assertEquals(buttons.size(), ids.size());
    }

    /**
     * Pre-order depth-first walk that adds v if it is a favourite button and then descends into
     * its children in index order. The ViewGroup check sits in the loop condition, so a leaf runs
     * the loop zero times.
     */
    static void collect(View v, java.util.List<View> out) {
        if (v instanceof common.UI.Menu.Favorite.CFavoriteMenuButton) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void thirdDepthIdGivesTheSecondDepthItemHoldingIt() {
        // For example, 2010020 yields the item 2010000, whose loadPath names the frame view class
        // to load.
        CMenuItemInfo sise = new CCurrentSubMenuFactory().convertMenuItemInfo(2010020);
        assertEquals(2010000, sise.viewID);
        assertEquals("common.UI.Menu.Current.Sise.CSiseContentFrameView", sise.loadPath);
    }

    @Test
    public void topMenuIdAndUnknownIdGiveNoItemSoTheFrameOpensItsFirstPage() {
        CTrendSubMenuFactory trend = new CTrendSubMenuFactory();
        // A null result is returned here for the factory's top id, for UNDEFINED_ID and for
        // 4090000. An id the factory holds, such as 4030000, comes back as itself, so callers must
        // handle null.
        assertNull(trend.convertMenuItemInfo(4000000));
        assertNull(trend.convertMenuItemInfo(CMenuItemInfo.UNDEFINED_ID));
        assertNull(trend.convertMenuItemInfo(4090000));
        assertEquals(4030000, trend.convertMenuItemInfo(4030000).viewID);
    }

    @Test
    public void groupWithoutAPageOfItsOwnGivesItsFirstChild() {
        // 3010000 has no page of its own, so the factory hands back its first child, 3010010.
        CMenuItemInfo bid = new COrderSubMenuFactory().convertMenuItemInfo(3010000);
        assertEquals(3010010, bid.viewID);
    }
}
