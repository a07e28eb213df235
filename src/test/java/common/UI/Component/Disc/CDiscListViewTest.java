package common.UI.Component.Disc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import app.AppDriver;

import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.MainMenu;
import common.UI.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The market disclosure list (NEWS > 전체공시): ND03 for the KOSPI market; a first page shorter
 * than 20 rows is the last, so the "more" footer is taken away.
 */
@RunWith(RobolectricTestRunner.class)
public class CDiscListViewTest {

    @Test
    public void shortFirstPageDropsTheMoreFooter() {
        AppDriver app = MainMenu.open(2000000, 2020000, 2020040);
        View content = app.master.getContentView();
        assertTrue("disclosure list", app.pump(() -> MainMenu.find(content, CPullToRefreshListView.class) != null, 30000));
        ListView list = MainMenu.find(content, CPullToRefreshListView.class).getRefreshableView();
        assertTrue("first page", app.pump(() -> list.getAdapter() != null
                && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0
                && app.master.findViewById(R.id.progress_bar_layout).getVisibility() != View.VISIBLE, 60000));
        // the two KOSPI stocks' disclosures of the three the server holds, newest first
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("연결재무제표기준영업(잠정)실적(공정공시)", ((android.widget.TextView) list.getAdapter()
                .getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.list_item_title)).getText().toString());
        // only the in-list loading row is left as a footer
        assertEquals(1, list.getFooterViewsCount());
    }
}
