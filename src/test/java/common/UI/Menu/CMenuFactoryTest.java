package common.UI.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.WelriDex.WRTStock.UI.Order.COrderSubMenuFactory;

import common.UI.Menu.Current.CCurrentSubMenuFactory;
import common.UI.Menu.Trend.CTrendSubMenuFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How a frame's factory turns a menu id from a bundle into the item it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CMenuFactoryTest {

    @Test
    public void thirdDepthIdGivesTheSecondDepthItemHoldingIt() {
        CMenuItemInfo sise = new CCurrentSubMenuFactory().convertMenuItemInfo(2010020);
        assertEquals(2010000, sise.viewID);
        assertEquals("common.UI.Menu.Current.Sise.CSiseContentFrameView", sise.loadPath);
    }

    @Test
    public void topMenuIdAndUnknownIdGiveNoItemSoTheFrameOpensItsFirstPage() {
        CTrendSubMenuFactory trend = new CTrendSubMenuFactory();
        assertNull(trend.convertMenuItemInfo(4000000));
        assertNull(trend.convertMenuItemInfo(CMenuItemInfo.UNDEFINED_ID));
        assertNull(trend.convertMenuItemInfo(4090000));
        assertEquals(4030000, trend.convertMenuItemInfo(4030000).viewID);
    }

    @Test
    public void groupWithoutAPageOfItsOwnGivesItsFirstChild() {
        CMenuItemInfo bid = new COrderSubMenuFactory().convertMenuItemInfo(3010000);
        assertEquals(3010010, bid.viewID);
    }
}
