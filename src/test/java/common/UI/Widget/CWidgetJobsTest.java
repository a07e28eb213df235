/*
 * Drives each home-screen widget type the way the host does and checks what it ends up showing:
 * configure activities register rows in the widget table, refresh broadcasts and manager calls
 * draw from the relay answers, and the row factory and provider handle list rows and taps. The
 * helpers read results back from the shadow AppWidgetManager's inflated views and from a freshly
 * opened StockDatabase. Before each test the static manager singletons are cleared, so every test
 * starts from an empty manager bound to its own Application. Tests that add widgets directly first
 * wait out the host's background sync, so that sync cannot run alongside their own writes.
 */
package common.UI.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import common.Data.db.StockDatabase;
import common.UI.Component.Await;
import common.UI.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import relay.RelayData;
import relay.RelayServer;

/** Home-screen widgets run by the host: configure, draw from the relay answers, page, tap, delete. */
@RunWith(RobolectricTestRunner.class)
public class CWidgetJobsTest {

    @BeforeClass
    public static void startRelay() {
        // Started once for the class, so every test talks to the same relay server.
        RelayServer.start();
    }

    /** The managers keep the first Application they see; each test has its own. */
    @Before
    public void freshManagers() throws Exception {
        // Each class must declare a static field named exactly "_instance"; if one is renamed,
        // getDeclaredField throws NoSuchFieldException and every test fails here.
        for (Class<?> c : new Class<?>[]{CWidgetManagerForNews.class, CWidgetManagerForNewsFull.class, CWidgetManagerForSise.class,
                CWidgetManagerForSiseThumb.class, CWidgetManagerForSiseFull.class, CWidgetManagerForTotal.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            // Passing null as the target works only because the field is static; this makes the
            // next getInstance call not hand back an object from an earlier test.
            f.set(null, null);
        }
        // The alarm manager's singleton is cleared the same way, so the periodic-refresh test does
        // not reuse an alarm started earlier.
        java.lang.reflect.Field f = common.UI.Service.CTStockAlarmManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Sends Robolectric's captured android.util.Log output to the console.
        ShadowLog.stream = System.out;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The shadow lets tests create widget ids without a real launcher and read back the view the
     * host would display.
     */
    private static ShadowAppWidgetManager host() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /**
     * Returns null instead of throwing when the host has no view for the id yet or the layout
     * lacks that view, so Await conditions can poll it while the first update is still pending.
     */
    private static String text(int appWidgetId, int viewId) {
        View root = host().getViewFor(appWidgetId);
        if (root == null) return null;
        TextView t = root.findViewById(viewId);
        return t == null ? null : t.getText().toString();
    }

    /**
     * Each call opens its own database connection and closes it in finally, even if the query
     * throws, so no connection is left open between assertions.
     */
    private static List<CWidgetInfo> stored(int type) {
        StockDatabase db = new StockDatabase(app());
        db.open();
        try {
            return db.getWidgetInfo2(type);
        } finally {
            db.close2();
        }
    }

    /**
     * Passes the widget id the way the host starts a configure activity; setup() runs the activity
     * through create, start and resume before returning.
     */
    private static ActivityController<? extends Activity> configure(Class<? extends Activity> cls, int appWidgetId) {
        Intent i = new Intent(app(), cls).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return Robolectric.buildActivity(cls, i).setup();
    }

    /**
     * The code doubles as both of the first two constructor arguments; with no codes the list is
     * empty.
     */
    private static ArrayList<CWidgetInfo> items(int id, int type, String... codes) {
        ArrayList<CWidgetInfo> l = new ArrayList<>();
        for (String c : codes) l.add(new CWidgetInfo(c, c, id, type));
        return l;
    }

    /** Lets the host's first update (a background sync of the widget table) finish. */
    private static void idleTasks() {
        // Polls until the BackgroundTask task list is empty, so the host's first sync does not
        // race with the rows a test adds.
        Await.until("background tasks", () -> common.network.BackgroundTask.tasks.isEmpty());
    }

    /**
     * The force flag is set so the provider handles this refresh even though the widget was only
     * just added.
     */
    private static void refresh(Class<?> provider, int id, int type) {
        app().sendBroadcast(new Intent(app(), provider).setAction(CWidgetProviderAbstract.getActionRefreshWidget(app()))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("_intent_widget_type", type)
                .putExtra("_intent_widget_is_force", true));
    }

    @Test
    public void newsWidgetIsConfiguredDrawnFromWG13AndRemovedOnDelete() {
        // The host hands out a new id for each widget, so tests do not share ids.
        int id = host().createWidget(CWidgetProviderForNews.class, R.layout.ui_widget_form_news);
        ActivityController<? extends Activity> c = configure(CWidgetConfigureNewsActivity.class, id);

        // The configure activity finishes itself once registration is done; the result code then
        // tells whether the host would keep the widget.
        Await.until("registration", () -> c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertEquals(1, stored(CWidgetInfo.WIDGET_TYPE_NEWS).size());
        // each update shows the next three of the four headlines
        Await.until("headlines", () -> text(id, R.id.row1_text) != null
                && RelayData.get().news.stream().anyMatch(n -> text(id, R.id.row1_text).contains(n.title)));

        // onDeleted is called directly instead of through the host, and must clear both the table
        // rows and the manager's in-use flag.
        new CWidgetProviderForNews().onDeleted(app(), new int[]{id});
        assertTrue(stored(CWidgetInfo.WIDGET_TYPE_NEWS).isEmpty());
        assertFalse(CWidgetManagerForNews.getInstance(app()).isUsedWidget());
    }

    @Test
    public void indexThumbWidgetIsPickedDrawnFromWG12AndPaged() {
        int id = host().createWidget(CWidgetProviderForSiseThumb.class, R.layout.ui_widget_form_sise_thumb);
        ActivityController<? extends Activity> c = configure(CWidgetConfigureSiseThumbActivity.class, id);
        Activity a = c.get();
        // Opening the index page starts the WG04 request; the list fills only when its answer
        // arrives, hence the wait for three rows.
        a.findViewById(R.id.ui_widget_main_index_layout).performClick();
        ListView list = a.findViewById(R.id.ui_widget_index_listview);
        Await.until("WG04 index list", () -> list.getAdapter().getCount() == 3);
        View indexPage = a.findViewById(R.id.ui_widget_configure_index);
        ((android.widget.CheckBox) indexPage.findViewById(R.id.select_all_check)).setChecked(true);
        indexPage.findViewById(R.id.ui_widget_index_Ok_Button).performClick();

        Await.until("registration", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(3, stored(CWidgetInfo.WIDGET_TYPE_INDEX_THUMB).size());
        // With all three indices picked, the first draw places the first in the top slot and the
        // second in the bottom slot.
        Await.until("two index rows", () -> "코스피200".equals(text(id, R.id.bottom_title_textview)));
        assertEquals("코스피", text(id, R.id.top_title_textview));

        // One roll advances the page by one, so the row that was in the bottom slot should now
        // appear in the top slot.
        CWidgetManagerForSiseThumb.getInstance(app()).rollingWidgetData(AppWidgetManager.getInstance(app()), id, false);
        assertEquals("코스닥", text(id, R.id.top_title_textview));
    }

    @Test
    public void miniStockWidgetIsPickedFromTheSearchAndItsInterestGroup() {
        int id = host().createWidget(CWidgetProviderForSise.class, R.layout.ui_widget_form_sise_mini);
        ActivityController<? extends Activity> c = configure(CWidgetConfigureSiseActivity.class, id);
        Activity a = c.get();
        a.findViewById(R.id.ui_widget_main_interest_layout).performClick();
        // The progress indicator stays up while PF01/PF02 are pending; the page can only be used
        // once it is hidden.
        Await.until("PF01/PF02", () -> !((common.UI.CBaseActivity) a).isShowProgress());

        // "add stock" comes back from the search screen with two stocks, saved to the group (PF03)
        a.findViewById(R.id.interest_add_btn).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        // 1012 is the request code the search screen is started with; receiveResult below must
        // pass the same intent back.
        assertEquals(1012, search.requestCode);
        Intent picked = new Intent().putExtra("_intent_event_array", new android.os.Parcelable[]{
                new common.Data.CEventInfo("005930", "예시전자"), new common.Data.CEventInfo("051910", "샘플화학")});
        // The result carries the two picked stocks as a Parcelable array under
        // "_intent_event_array".
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, picked);
        ListView list = a.findViewById(R.id.ui_widget_interest_listview);
        Await.until("group stocks (PF02)", () -> list.getAdapter().getCount() == 2);

        View page = a.findViewById(R.id.ui_widget_configure_interest);
        ((android.widget.CheckBox) page.findViewById(R.id.select_all_check)).setChecked(true);
        page.findViewById(R.id.ui_widget_interest_Ok_Button).performClick();
        Await.until("registration", a::isFinishing);
        // Filtered by widget id, because earlier rows of the same type may belong to other ids.
        assertEquals(2, stored(CWidgetInfo.WIDGET_TYPE_INTEREST).stream().filter(w -> w.widgetId == id).count());
        // A mini widget shows one stock at a time, so either picked name passes.
        Await.until("a picked stock drawn", () -> "예시전자".equals(text(id, R.id.title_textview)) || "샘플화학".equals(text(id, R.id.title_textview)));
    }

    @Test
    public void emptyIndexPickGivesTheCodesMessageAndStoresNothing() {
        int id = host().createWidget(CWidgetProviderForSiseThumb.class, R.layout.ui_widget_form_sise_thumb);
        Activity a = configure(CWidgetConfigureSiseThumbActivity.class, id).get();
        a.findViewById(R.id.ui_widget_main_index_layout).performClick();
        ListView list = a.findViewById(R.id.ui_widget_index_listview);
        Await.until("WG04 index list", () -> list.getAdapter().getCount() == 3);
        // OK is pressed without checking any row, so nothing is selected.
        a.findViewById(R.id.ui_widget_configure_index).findViewById(R.id.ui_widget_index_Ok_Button).performClick();

        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        // The manager's view of the table must have no row for this id, which shows no partial
        // registration happened.
        assertTrue(CWidgetManagerForSiseThumb.getInstance(app()).getWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INDEX_THUMB)
                .stream().noneMatch(w -> w.widgetId == id));
    }

    @Test
    public void stockListWidgetRowsComeFromWG11AndARowTapOpensTheStock() {
        int id = host().createWidget(CWidgetProviderForSiseFull.class, R.layout.ui_widget_form_sise_full);
        CWidgetManagerForSiseFull m = CWidgetManagerForSiseFull.getInstance(app());
        idleTasks();
        // The literal 13 passed to items matches WIDGET_TYPE_INTEREST_FULL, and the refresh below
        // uses the same number.
        assertTrue(m.addWidget(id, CWidgetInfo.WIDGET_TYPE_INTEREST_FULL, items(id, 13, "005930", "068270")));
        refresh(CWidgetProviderForSiseFull.class, id, 13);
        // recvTr becomes non-null once the WG11 answer has been stored for this id; before that
        // the row factory would have nothing to count.
        Await.until("WG11 answer", () -> ((CWidgetDataInterest) m.InfoDataHash.get(id)).recvTr != null);

        Intent svc = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("_intent_widget_type", 13);
        // The factory is built directly from an intent carrying the id and type, as the list
        // service would receive it.
        CWidgetRemoteViewsService.WidgetRowFactory rows = new CWidgetRemoteViewsService.WidgetRowFactory(app(), svc);
        assertEquals(2, rows.getCount());
        // Index 1 is the second code added, "068270", so this row shows that stock's name.
        RemoteViews row = rows.getViewAt(1);
        View v = row.apply(app(), null);
        assertEquals("테스트바이오", ((TextView) v.findViewById(R.id.row_txt1)).getText().toString());

        // the list template with the row's fill-in: the provider opens the asking-price deep link
        new CWidgetProviderForSiseFull().onReceive(app(), new Intent(CWidgetProviderAbstract.getActionCallAskingPrice(app()))
                .putExtra("_intent_widget_type", 13).putExtra("_intent_call_id", "068270"));
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The deep link carries the tapped code in "_intent_event_info" and "price" as its action.
        assertEquals("068270", opened.getData().getQueryParameter("_intent_event_info"));
        assertEquals("price", opened.getData().getQueryParameter("action"));
    }

    @Test
    public void totalWidgetShowsIndicesHeadlineAndInterestRowsFromWG15() {
        int id = host().createWidget(CWidgetProviderForTotal.class, R.layout.ui_widget_form_total);
        CWidgetManagerForTotal m = CWidgetManagerForTotal.getInstance(app());
        idleTasks();
        // Type 41 is the total widget; its three codes become the list rows, while the index block
        // is drawn separately.
        assertTrue(m.addWidget(id, CWidgetInfo.WIDGET_TYPE_TOTAL, items(id, 41, "005930", "005940", "005380")));
        refresh(CWidgetProviderForTotal.class, id, 41);

        // The KOSPI block is non-empty only after the WG15 answer has been drawn.
        Await.until("KOSPI block", () -> text(id, R.id.kospi_price_textview) != null && !text(id, R.id.kospi_price_textview).isEmpty());
        Intent svc = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("_intent_widget_type", 41);
        assertEquals(3, new CWidgetRemoteViewsService.WidgetRowFactory(app(), svc).getCount());
    }

    @Test
    public void miniWidgetRotatesThroughItsStocksOnEachTick() {
        int id = host().createWidget(CWidgetProviderForSise.class, R.layout.ui_widget_form_sise_mini);
        CWidgetManagerForSise m = CWidgetManagerForSise.getInstance(app());
        idleTasks();
        assertTrue(m.addWidget(id, CWidgetInfo.WIDGET_TYPE_INTEREST, items(id, 11, "005930", "005940")));
        refresh(CWidgetProviderForSise.class, id, 11);
        Await.until("first stock", () -> text(id, R.id.title_textview) != null && !text(id, R.id.title_textview).isEmpty());
        String first = text(id, R.id.title_textview);

        // Each call to updateActiveAppWidget is one tick; with two stocks one tick is enough to
        // change the title.
        m.updateActiveAppWidget(AppWidgetManager.getInstance(app()));
        Await.until("next stock", () -> !first.equals(text(id, R.id.title_textview)));
    }

    @Test
    public void newsListWidgetListsWG13RowsAndATapOpensTheArticle() {
        int id = host().createWidget(CWidgetProviderForNewsFull.class, R.layout.ui_widget_form_news_full);
        ActivityController<? extends Activity> c = configure(CWidgetConfigureNewsFullActivity.class, id);
        Await.until("registration", () -> c.get().isFinishing());
        CWidgetManagerForNewsFull m = CWidgetManagerForNewsFull.getInstance(app());
        // The entry for this id may not exist yet, so it is null-checked before recvTr is read.
        Await.until("WG13 answer", () -> m.InfoDataHash.get(id) != null && ((CWidgetDataNews) m.InfoDataHash.get(id)).recvTr != null);

        Intent svc = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("_intent_widget_type", 32);
        // One row per headline in the relay's news data.
        assertEquals(RelayData.get().news.size(), new CWidgetRemoteViewsService.WidgetRowFactory(app(), svc).getCount());

        // Only the news id is needed; the link carries it as "newsid" with "newsview" as the
        // action.
        new CWidgetProviderForNewsFull().onReceive(app(), new Intent(CWidgetProviderAbstract.getActionCallNewsDetail(app()))
                .putExtra("_intent_call_id", "2026121502"));
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals("newsview", opened.getData().getQueryParameter("action"));
        assertEquals("2026121502", opened.getData().getQueryParameter("newsid"));
    }

    @Test
    public void widgetTableReplacesAnIdsItemsAndForgetsDeletedIds() {
        CWidgetManagerForSiseFull m = CWidgetManagerForSiseFull.getInstance(app());
        // 9001 is never created on the host, so this exercises the table and the manager only.
        int id = 9001;
        assertTrue(m.addWidget(id, 13, items(id, 13, "005930", "005940")));
        // A second addWidget for the same id replaces its earlier rows: two codes, then one code,
        // leaves one row, "051910".
        assertTrue(m.addWidget(id, 13, items(id, 13, "051910")));
        long rows = stored(13).stream().filter(w -> w.widgetId == id).count();
        assertEquals(1, rows);
        assertEquals("051910", stored(13).stream().filter(w -> w.widgetId == id).findFirst().get().code);

        assertTrue(m.removeWidgets(new int[]{id}));
        assertEquals(0, stored(13).stream().filter(w -> w.widgetId == id).count());
        // Removing the id also drops its cached data, so InfoDataHash has nothing for it.
        assertNull(m.InfoDataHash.get(id));
    }

    @Test
    public void periodicRefreshRunsEverySixSecondsWhileTheScreenIsOn() {
        int id = host().createWidget(CWidgetProviderForSise.class, R.layout.ui_widget_form_sise_mini);
        CWidgetManagerForSise m = CWidgetManagerForSise.getInstance(app());
        idleTasks();
        m.addWidget(id, 21, items(id, 21, "101", "301"));
        // The alarm only has something to refresh when at least one widget is in use, which the
        // row added above ensures.
        assertTrue(CWidgetManagerAbstract.isUsedTstockWidget(app()));

        common.UI.Service.CTStockAlarmManager alarm = common.UI.Service.CTStockAlarmManager.getInstance(app());
        alarm.startWidgetAlarm(true);
        // Advancing the main looper's clock by six seconds lets the alarm fire once, which draws
        // the index title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Await.until("index drawn by the alarm", () -> text(id, R.id.title_textview) != null && !text(id, R.id.title_textview).isEmpty());
        alarm.stopWidgetAlarm();
        // After stopWidgetAlarm nothing is left queued on the main looper, so the alarm has not
        // rescheduled itself.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
