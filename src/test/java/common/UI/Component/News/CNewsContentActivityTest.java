/*
 * Runs CNewsContentActivity under Robolectric with the same extras the news list sends on a row
 * click, including a serialized list of ND01 rows. The test waits for the relay's ND02 answer to
 * fill the page of the opened article, then moves the pager to the next page and waits again. On
 * that page it toggles the scrap button twice, checking the local StockDatabase each time. Finally
 * it presses back and reads the result the activity set for its caller.
 */
package common.UI.Component.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import common.Data.Network.Res.CTR_ND01;
import common.Data.db.StockDatabase;
import common.UI.Component.Await;
import common.UI.Component.CCustomDialog;
import common.UI.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import relay.RelayServer;

@RunWith(RobolectricTestRunner.class)
public class CNewsContentActivityTest {

    /**
     * Starts the relay once for the whole class; the activity's ND02 requests go to it.
     */
    @BeforeClass
    public static void startRelay() {
        RelayServer.start();
    }

    /**
     * Only the id and the timestamp string are set; every other RowData field keeps its default.
     */
    private static CTR_ND01.RowData row(String id, String date) {
        CTR_ND01.RowData r = new CTR_ND01.RowData();
        r.newsId = id;
        r.newsDate = date;
        return r;
    }

    /** The intent CNewsListView sends for a row click: type, id, stock code and the whole list. */
    private static Intent listIntent(String newsId) throws Exception {
        // The opened id is the second entry, so the activity must show it at pager position 1, and
        // the third entry becomes position 2.
        ArrayList<CTR_ND01.RowData> list = new ArrayList<>();
        list.add(row("2026121504", "20261215100500"));
        list.add(row("2026121503", "20261215092000"));
        list.add(row("2026121502", "20261215091500"));
        // The list is written with Java serialization into a byte array for the "news_list" extra,
        // so writeObject throws NotSerializableException unless RowData is Serializable.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        new ObjectOutputStream(bos).writeObject(list);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CNewsContentActivity.class);
        intent.putExtra("news_type", "1");
        intent.putExtra("news_id", newsId);
        // The same "-1" stock code comes back as the code argument of existScrap further down.
        intent.putExtra("news_stockcode", "-1");
        intent.putExtra("news_list", bos.toByteArray());
        intent.putExtra("request_require", false);
        return intent;
    }

    /**
     * A ViewPager only holds the pages it has built. A position with no built page gives null, and
     * text() then returns "", which keeps Await.until polling.
     */
    private static CNewsContentView page(Activity a, int position) {
        ViewPager pager = a.findViewById(R.id.ui_common_new_content_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Casts every pager child, so any child that is not a CNewsContentView would throw
            // here.
            CNewsContentView v = (CNewsContentView) pager.getChildAt(i);
            if (v.getTag().equals("" + position)) return v;
        }
        return null;
    }

    private static String text(CNewsContentView v, int id) {
        return v == null ? "" : ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void opensArticleSwipesToNextAndScrapsIt() throws Exception {
        // setup() drives the activity through create, start and resume, and this is what triggers
        // the first ND02 request.
        ActivityController<CNewsContentActivity> c = Robolectric.buildActivity(CNewsContentActivity.class, listIntent("2026121503")).setup();
        CNewsContentActivity a = c.get();

        // the opened article is page 1 of the list, filled from ND02
        Await.until("ND02 for the opened article", () -> text(page(a, 1), R.id.ui_common_news_detail_title).length() > 0);
        CNewsContentView opened = page(a, 1);
        assertEquals("코스피, 외국인 매수에 상승 출발", text(opened, R.id.ui_common_news_detail_title));
        assertEquals("코스피가 외국인 순매수에 힘입어 상승 출발했다.", text(opened, R.id.ui_common_news_detail_content));
        assertTrue(text(opened, R.id.ui_common_news_detail_date).length() > 0);

        // swipe to the next (older) article: it asks ND02 for its own id
        ViewPager pager = a.findViewById(R.id.ui_common_new_content_view_pager);
        // Passing false jumps straight to page 2 without a smooth scroll.
        pager.setCurrentItem(2, false);
        Await.until("ND02 for the next article", () -> text(page(a, 2), R.id.ui_common_news_detail_title).length() > 0);
        assertEquals("예시금융, 배당 확대 검토", text(page(a, 2), R.id.ui_common_news_detail_title));

        // scrap: saved under type 0 (all news) for the guest account, then removed after confirming
        StockDatabase db = new StockDatabase(a);
        // The first tap adds the scrap at once. It is stored under type 0, the guest account, code
        // "-1" and the id of the third row.
        page(a, 2).findViewById(R.id.ui_common_news_detail_scrap).performClick();
        // The database is opened just for each check and closed again with close2 straight after.
        db.open();
        assertTrue(db.existScrap("guest", 0, "-1", "2026121502"));
        db.close2();

        // Tapping an article that is already scrapped shows a confirmation dialog, and the scrap
        // is deleted only after the positive button is pressed.
        page(a, 2).findViewById(R.id.ui_common_news_detail_scrap).performClick();
        CCustomDialog confirm = (CCustomDialog) ShadowDialog.getLatestDialog();
        confirm.getPositiveButton().performClick();
        db.open();
        assertFalse(db.existScrap("guest", 0, "-1", "2026121502"));
        db.close2();

        // back returns RESULT_OK with the portal result mode and the caller's request flag
        a.onBackPressed();
        // After back, the shadow exposes the result code and intent that were passed to setResult.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(a).getResultCode());
        assertEquals(1, org.robolectric.Shadows.shadowOf(a).getResultIntent().getIntExtra("portal_news_result_mode", 0));
    }
}
