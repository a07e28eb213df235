/*
 * Drives the app by simulated touch: it opens the all-menu and taps cells by label, and it flips
 * between two company tabs while checking that each tab shows its own values. Views are located
 * through their CMenuItemInfo label or their class. Each wait goes through app.pump with a timeout
 * on a predicate built from ready, still and shows. Every touch is gated on ready, and tab taps
 * are also gated on still, because a tap while the pages animate is dropped.
 */
package common.UI.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import app.AppDriver;

import common.Data.DeviceInfoManager;
import common.UI.Component.CRippleButton;
import common.UI.Component.MainMenu;
import common.UI.Interest.Company.CCompFinanceView;
import common.UI.Interest.Company.CCompIndicatorView;
import common.UI.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Menus used by a finger, from CMaster: the all-menu's cells and the company tabs back and forth. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CMenuTouchJobsTest {

    /** The shown view of this type under v carrying the menu item with this label. */
    static View item(View v, String label, Class<?> type) {
        // isShown also fails when any ancestor is hidden, so a match under a hidden parent is
        // never returned and hidden subtrees are not searched.
        if (!v.isShown()) return null;
        // Three conditions must all hold: the view is the given type, its tag is a CMenuItemInfo,
        // and the tag's label equals the argument. Calling equals on the argument lets a tag with
        // a null label simply not match.
        if (type.isInstance(v) && v.getTag() instanceof CMenuItemInfo && label.equals(((CMenuItemInfo) v.getTag()).label)) return v;
        // The first match in pre-order wins, so if two shown views carry the same label, the
        // earlier child is returned.
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            View f = item(((ViewGroup) v).getChildAt(k), label, type);
            if (f != null) return f;
        }
        return null;
    }

    /** True when the company tabs' pages are still (a tap while they change is dropped, as on a device). */
    static boolean still(AppDriver app) {
        // With no CAnimateContentsView under the content, the method returns false, so the caller
        // keeps waiting rather than tapping.
        CAnimateContentsView pages = MainMenu.find(app.master.getContentView(), CAnimateContentsView.class);
        return pages != null && !pages.isAnimation();
    }

    /** True when v is on screen and no progress is shown (what a user waits for before a tap). */
    static boolean ready(AppDriver app, View v) {
        return MainMenu.onScreen(v) && !app.master.isShowProgress();
    }

    static boolean shows(AppDriver app, Class<? extends View> page) {
        // The null check keeps find from running on a missing content view. The page found, or
        // null, must then be on screen.
        return app.master.getContentView() != null && MainMenu.onScreen(MainMenu.find(app.master.getContentView(), page));
    }

    @Test
    public void allMenuCellsOpenTheirScreensByTouch() {
        AppDriver app = MainMenu.open(2000000, -1, -1);
        // cells and pages are parallel arrays: tapping cells[i] must bring up a view of class
        // pages[i].
        String[] cells = {"투자지표", "잠금화면", "상위종목"};
        Class<?>[] pages = {CCompIndicatorView.class, common.UI.Config.CMenuConfigLockScreenLayout.class, common.UI.Trend.Index.CTrendIndexSiseView.class};
        for (int i = 0; i < cells.length; i++) {
            assertTrue(app.pump(() -> ready(app, app.master.findViewById(R.id.title_menu_btn)), 30000));
            assertTrue(AppDriver.touch(app.master.findViewById(R.id.title_menu_btn)));
            assertTrue("all-menu", app.pump(() -> app.master.isShowAllMenu(), 10000));
            // The predicate is never true, so this pumps for the full 1000 ms as a fixed wait.
            app.pump(() -> false, 1000); // its fade-in
            View cell = item(app.master.mAllMenuView, cells[i], CRippleButton.class);
            // Passing immediate=true asks the scrolling parents to bring the cell's whole
            // rectangle into view without animating, so the touch lands inside the visible screen.
            cell.requestRectangleOnScreen(new android.graphics.Rect(0, 0, cell.getWidth(), cell.getHeight()), true); // scrolled to, as a finger does
            assertTrue(AppDriver.touch(cell));
            // asSubclass turns the Class<?> entry into the View subtype that shows needs, and it
            // would throw if the entry were not a View class.
            Class<? extends View> page = pages[i].asSubclass(View.class);
            // Both conditions are required: the all-menu has closed and the expected page is on
            // screen. The failure message lists the screen's texts.
            assertTrue(cells[i] + ": " + AppDriver.screenTexts(app.master), app.pump(() -> !app.master.isShowAllMenu() && shows(app, page), 20000));
        }
    }

    @Test
    public void financeAndIndicatorTabsShowTheirOwnValuesBackAndForth() {
        AppDriver app = MainMenu.open(2000000, 2030000, 2030010);
        for (String code : new String[] {"005930", "068270"}) {
            // The search runs only when the selected code differs from the one wanted, so a code
            // that is already current skips straight to the tab rounds.
            if (!code.equals(DeviceInfoManager.getInstance().getEventInfo().code)) {
                android.widget.EditText box = app.master.findViewById(R.id.title_search_edit);
                box.setText(code);
                box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
                // touchText is retried inside pump because results arrive asynchronously. The
                // label is fixed, so both codes' searches must list an entry carrying it.
                assertTrue(app.pump(() -> AppDriver.touchText(app.master.mTitleSearchResult, "테스트바이오"), 30000));
                assertTrue(app.pump(() -> code.equals(DeviceInfoManager.getInstance().getEventInfo().code) && !app.master.isShowProgress(), 30000));
                assertTrue(app.pump(() -> ready(app, item(app.master.getContentView(), "종목정보", View.class)), 30000));
                // After the code changes, the labelled item is tapped once it is ready, before the
                // tab rounds start.
                assertTrue(MainMenu.tap(app.master.getContentView(), "종목정보"));
            }
            // Six rounds alternate: even rounds tap the finance tab and read its sales field, and
            // odd rounds tap the indicator tab and read its date field. This gives three round
            // trips per code.
            for (int i = 0; i < 6; i++) {
                Class<? extends View> page = i % 2 == 0 ? CCompFinanceView.class : CCompIndicatorView.class;
                Class<? extends View> other = i % 2 == 0 ? CCompIndicatorView.class : CCompFinanceView.class;
                int value = i % 2 == 0 ? R.id.Comp_Sub_Finance_Income_Body_sales2 : R.id.Comp_Sub_Indicator_Profitability_Body_date2;
                String tab = i % 2 == 0 ? "재무정보" : "투자지표";
                assertTrue(app.pump(() -> still(app) && ready(app, item(app.master.getContentView(), tab, View.class)), 30000));
                assertTrue(MainMenu.tap(app.master.getContentView(), tab));
                // This passes only when the tapped page is shown, the other page is not, and its
                // value field holds text. A stale page or empty values therefore fail the wait.
                assertTrue(code + " " + page.getSimpleName() + " " + i, app.pump(() -> shows(app, page) && !shows(app, other)
                        && ((android.widget.TextView) MainMenu.find(app.master.getContentView(), page).findViewById(value)).length() > 0, 20000));
                // The selected code must survive every tab switch.
                assertEquals(code, DeviceInfoManager.getInstance().getEventInfo().code);
            }
        }
    }
}
