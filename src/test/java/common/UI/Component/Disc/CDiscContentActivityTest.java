/*
 * Tests the disclosure detail screen against the relay server, starting it with the extras
 * CDiscListView sends for a row click. One test waits for the ND04 content to appear in the web
 * view. It then checks that the scrap button saves the disclosure to the local StockDatabase, and
 * that a second tap, after a confirm dialog, removes it. The other test changes the disclosure
 * number to one the server does not know and expects the server's message in an alert with nothing
 * loaded.
 */
package common.UI.Component.Disc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import common.Data.Network.Res.CTR_ND03;
import common.Data.db.StockDatabase;
import common.UI.Component.Await;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CWebView;
import common.UI.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

import relay.RelayServer;

@RunWith(RobolectricTestRunner.class)
public class CDiscContentActivityTest {

    @BeforeClass
    public static void startRelay() {
        // Started once for the class so each test can fetch content.
        RelayServer.start();
    }

    /** The intent CDiscListView (type "2", one stock) sends for a row click. */
    private static Intent listIntent() {
        // A one-row list whose disclosure number matches the disc_seq extra below.
        CTR_ND03.RowData row = new CTR_ND03.RowData();
        row.stockCode = "005930";
        row.stockName = "예시전자";
        row.discSeq = "000101";
        row.discTransDate = "20261215";
        row.discTransTime = "0800";
        row.discTitle = "연결재무제표기준영업(잠정)실적(공정공시)";
        ArrayList<CTR_ND03.RowData> list = new ArrayList<>();
        list.add(row);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CDiscContentActivity.class);
        intent.putExtra("disc_type", "2");
        intent.putExtra("disc_seq", "000101");
        intent.putExtra("stockcode", "005930");
        intent.putParcelableArrayListExtra("disc_list", list);
        intent.putExtra("request_require", false);
        return intent;
    }

    private static ShadowWebView.LoadDataWithBaseURL shown(CDiscContentActivity a) {
        CWebView web = a.findViewById(R.id.ui_common_detail_content);
        // Gives null until the web view exists, and otherwise the last loadDataWithBaseURL call,
        // which is null while nothing has been loaded.
        return web == null ? null : shadowOf((WebView) web.getChildAt(0)).getLastLoadDataWithBaseURL();
    }

    private static boolean latestDialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    @Test
    public void showsDisclosureAndScrapIsSavedFoundAndRemoved() {
        CDiscContentActivity a = Robolectric.buildActivity(CDiscContentActivity.class, listIntent()).setup().get();

        Await.until("ND04 content in the web view", () -> shown(a) != null);
        assertEquals("연결재무제표기준영업(잠정)실적(공정공시)", ((TextView) a.findViewById(R.id.ui_common_detail_title)).getText().toString());
        // Content is loaded with "tstock_disc" as its base URL.
        assertEquals("tstock_disc", shown(a).baseUrl);
        assertTrue(shown(a).data.contains("영업이익: 9조원"));

        StockDatabase db = new StockDatabase(a);
        a.findViewById(R.id.ui_common_detail_scrap).performClick();
        // The database is opened only after the click, so the check reads what the click wrote.
        db.open();
        // stock disclosures are kept under scrap type 3
        assertTrue(db.existScrap("guest", 3, "005930", "000101"));
        db.close2();

        // the saved scrap is found again: the next tap asks to remove it instead of adding
        a.findViewById(R.id.ui_common_detail_scrap).performClick();
        // Because the scrap already exists, the second tap shows a dialog in place of saving
        // again.
        assertTrue(latestDialogShowing());
        ((CCustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Reopened after the positive button, which is expected to have deleted the scrap.
        db.open();
        assertFalse(db.existScrap("guest", 3, "005930", "000101"));
        db.close2();
    }

    @Test
    public void unknownDisclosureShowsTheServersMessage() {
        Intent intent = listIntent();
        // The row in the list and the disc_seq extra are both changed so they still agree.
        ArrayList<CTR_ND03.RowData> list = intent.getParcelableArrayListExtra("disc_list");
        list.get(0).discSeq = "999999";
        intent.putParcelableArrayListExtra("disc_list", list);
        intent.putExtra("disc_seq", "999999");
        CDiscContentActivity a = Robolectric.buildActivity(CDiscContentActivity.class, intent).setup().get();

        Await.until("error alert", CDiscContentActivityTest::latestDialogShowing);
        CCustomDialog alert = (CCustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("해당 공시가 없습니다.", ((TextView) alert.findViewById(R.id.main_content_text)).getText().toString());
        // With the failed request, the web view must never have been given content.
        assertEquals(null, shown(a));
    }
}
