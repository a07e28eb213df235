/*
 * Checks how the scrap list reads the scrap type codes, using two routes into the local
 * StockDatabase. The first test scraps a disclosure through CDiscContentActivity, which gets a
 * parcelable list of one ND03 row. It waits for ND04 to load the body, taps scrap, checks the row
 * is stored under type 1, then opens the scrap menu through MainMenu.open. The second test inserts
 * a type-2 CStockScrapInfo directly and checks which activity and extras a click on that row
 * starts. Both read the scrap list from the first CListView found under the menu activity's decor
 * view.
 */
package common.UI.Component.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import common.Data.Network.Res.CTR_ND03;
import common.Data.db.StockDatabase;
import app.AppDriver;

import common.UI.Component.Await;
import common.UI.Component.CWebView;
import common.UI.Component.Disc.CDiscContentActivity;
import common.UI.Component.CListView;
import common.UI.Component.MainMenu;
import common.UI.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;


/**
 * Scrap type codes as the scrap list reads them: a market-wide disclosure is kept under type 1
 * and listed but not opened; a stock news scrap (type 2) opens the article with its stock code.
 */
@RunWith(RobolectricTestRunner.class)
public class CScrapListViewTest {

    /**
     * AppDriver.startServers brings up the servers that both the disclosure screen and the
     * deep-linked main menu talk to.
     */
    @BeforeClass
    public static void startServers() {
        AppDriver.startServers();
    }

    @Test
    public void marketDisclosureScrapIsListedUnderType1AndNotOpened() {
        // Only the fields used here are set; the sequence is the id that the scrap is later stored
        // under.
        CTR_ND03.RowData row = new CTR_ND03.RowData();
        row.stockCode = "005940";
        row.stockName = "예시금융";
        row.discSeq = "000102";
        row.discTransDate = "20261214";
        row.discTransTime = "1630";
        row.discTitle = "현금ㆍ현물배당결정";
        ArrayList<CTR_ND03.RowData> rows = new ArrayList<>();
        rows.add(row);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CDiscContentActivity.class);
        i.putExtra("disc_type", "1");
        i.putExtra("disc_seq", "000102");
        // A stock code of "-1" marks a market-wide disclosure, and the same value shows up as the
        // code in existScrap below.
        i.putExtra("stockcode", "-1");
        i.putParcelableArrayListExtra("disc_list", rows);
        CDiscContentActivity disc = Robolectric.buildActivity(CDiscContentActivity.class, i).setup().get();
        // The body goes to the WebView that is the first child of CWebView. A non-null last
        // loadDataWithBaseURL shows that the ND04 answer has been rendered, and the scrap is
        // tapped only after that.
        Await.until("ND04", () -> shadowOf((android.webkit.WebView) ((CWebView) disc.findViewById(R.id.ui_common_detail_content)).getChildAt(0)).getLastLoadDataWithBaseURL() != null);
        disc.findViewById(R.id.ui_common_detail_scrap).performClick();

        StockDatabase db = new StockDatabase(disc);
        db.open();
        assertTrue(db.existScrap("guest", 1, "-1", "000102"));
        db.close2();

        AppDriver app = MainMenu.open(2000000, 2020000, 2020070);
        Activity scraps = app.master;
        ListView[] found = new ListView[1];
        // The one-element array lets the lambda store the view it finds, because a local captured
        // by a lambda must be effectively final.
        assertTrue(app.pump(() -> (found[0] = MainMenu.find(scraps.getWindow().getDecorView(), CListView.class)) != null, 30000));
        ListView list = found[0];
        assertEquals(1, list.getAdapter().getCount());
        View v = list.getAdapter().getView(0, null, list);
        assertEquals("현금ㆍ현물배당결정", ((TextView) v.findViewById(R.id.news_list_item_title)).getText().toString());
        // A click on the row with position 0 and id 0. The assertion after it passes only when no
        // activity was started.
        list.performItemClick(v, 0, 0);
        assertNull(shadowOf(scraps).getNextStartedActivity());
    }

    @Test
    public void stockNewsScrapOpensTheArticle() {
        CStockScrapInfo scrap = new CStockScrapInfo();
        // The account is the one CNewsUtil reports, so the inserted scrap belongs to the user the
        // list shows.
        scrap.account = CNewsUtil.getCurrentAccount();
        scrap.type = 2;
        scrap.stockcode = "068270";
        scrap.date = "20261215100500";
        scrap.extratype = 0;
        scrap.title = "테스트바이오, 신약 임상 3상 결과 발표";
        scrap.source = "2026121504";
        // tag is set to an empty string rather than left null.
        scrap.tag = "";
        StockDatabase db = new StockDatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.addScrap(scrap);
        db.close2();

        AppDriver app = MainMenu.open(2000000, 2020000, 2020070);
        Activity scraps = app.master;
        ListView[] found = new ListView[1];
        assertTrue(app.pump(() -> (found[0] = MainMenu.find(scraps.getWindow().getDecorView(), CListView.class)) != null, 30000));
        ListView list = found[0];
        // getView(0) assumes the inserted scrap is the first row of the adapter.
        View v = list.getAdapter().getView(0, null, list);
        list.performItemClick(v, 0, 0);
        // getNextStartedActivity returns the intent the click passed to startActivity, or null if
        // nothing was started.
        Intent open = shadowOf(scraps).getNextStartedActivity();
        assertEquals(CNewsContentActivity.class.getName(), open.getComponent().getClassName());
        // The scrap's int type 2 arrives as the string extra "2". source becomes news_id and
        // stockcode becomes news_stockcode.
        assertEquals("2", open.getStringExtra("news_type"));
        assertEquals("2026121504", open.getStringExtra("news_id"));
        assertEquals("068270", open.getStringExtra("news_stockcode"));
    }
}
