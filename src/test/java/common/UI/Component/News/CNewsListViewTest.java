package common.UI.Component.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.AppDriver;

import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.MainMenu;
import common.UI.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import relay.ComponentCodes;
import relay.RelayData;

/**
 * The market news list (NEWS > 전체뉴스, opened from the main menu) pages with its "more"
 * footer and reloads from the first page on a pull.
 */
@RunWith(RobolectricTestRunner.class)
public class CNewsListViewTest {

    @BeforeClass
    public static void moreNews() {
        AppDriver.startServers();
        // 21 older articles: with the 4 the server holds, two pages of 20 and 5
        for (int i = 0; i < 21; i++) {
            ComponentCodes.addNews(String.format("20261201%02d", i), "지난 뉴스 " + i, String.format("202612010900%02d", i), "본문 " + i);
        }
    }

    @AfterClass
    public static void resetData() {
        RelayData.reset();
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static boolean busy(AppDriver app) {
        View p = app.master.findViewById(R.id.progress_bar_layout);
        return p != null && p.getVisibility() == View.VISIBLE;
    }

    /** A finger drag on the pull view from y0 to y1. */
    static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        for (int k = 1; k <= 10; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * k / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    @Test
    public void moreLoadsTheNextPageAndPullReloadsTheFirst() {
        AppDriver app = MainMenu.open(2000000, 2020000, 2020020);
        View content = app.master.getContentView();
        assertTrue("news list", app.pump(() -> MainMenu.find(content, CPullToRefreshListView.class) != null, 30000));
        CPullToRefreshListView pull = MainMenu.find(content, CPullToRefreshListView.class);
        ListView list = pull.getRefreshableView();
        assertTrue("first page", app.pump(() -> rows(list) == 20 && !busy(app), 60000));

        // "more": the next 5, after which the footer goes away (a short page is the last)
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        assertTrue("second page", app.pump(() -> rows(list) == 25 && !busy(app), 60000));
        assertEquals(1, list.getFooterViewsCount());

        // a pull past the header height reloads from the first page, with the "more" footer back
        drag(pull, 10, 400);
        assertTrue("reloaded first page", app.pump(() -> rows(list) == 20 && !busy(app), 60000));
        assertEquals(2, list.getFooterViewsCount());
        TextView lastUpdate = pull.findViewById(R.id.pull_to_refresh_sub_text);
        assertTrue(lastUpdate.getText().toString().startsWith(app.master.getString(R.string.pull_to_refresh_last_update_time)));
    }

    @Test
    public void shortPullSpringsBackWithoutReloading() {
        AppDriver app = MainMenu.open(2000000, 2020000, 2020020);
        View content = app.master.getContentView();
        assertTrue("news list", app.pump(() -> MainMenu.find(content, CPullToRefreshListView.class) != null, 30000));
        CPullToRefreshListView pull = MainMenu.find(content, CPullToRefreshListView.class);
        ListView list = pull.getRefreshableView();
        assertTrue("first page", app.pump(() -> rows(list) == 20 && !busy(app), 60000));
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        assertTrue("second page", app.pump(() -> rows(list) == 25 && !busy(app), 60000));

        // released before the header is fully out: no refresh, the list keeps both pages
        drag(pull, 10, 40);
        assertTrue("springs back", app.pump(() -> pull.getScrollY() == 0, 10000));
        app.settle(3000);
        assertEquals(25, rows(list));
        assertEquals(View.GONE, pull.findViewById(R.id.pull_to_refresh_sub_text).getVisibility());
    }
}
