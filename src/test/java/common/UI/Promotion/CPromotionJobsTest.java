/*
 * Checks the promotion flow in four parts. CPromotionManager.checkPromotion is tested against the
 * relay's promotion fields and the stored hide-until day. A start-up run must open
 * CPromotionActivity for result. The promotion page is checked for its web view, its script bridge
 * and its hide checkbox, and the recommendation event must open a dialog. Tests that set the
 * shared RelayData fields put promotionYn back to "N" in a finally block, so later tests see no
 * running promotion. Day stamps are compared as year × 1000 + day of year.
 */
package common.UI.Promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.CheckBox;

import common.Data.PreferenceStore;
import common.UI.CBaseActivity;
import common.UI.Component.Await;
import common.UI.Component.CWebView;
import common.UI.R;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import relay.RelayData;
import relay.RelayServer;

/** Promotion check at start (EV07), the promotion page and the event dialogs (UR01). */
@RunWith(RobolectricTestRunner.class)
public class CPromotionJobsTest {
    /**
     * True when RelayServer.start() returned a non-null value; only the period test is skipped
     * through Assume when it is false.
     */
    private static boolean ownRelay;

    @BeforeClass
    public static void startRelay() {
        ownRelay = RelayServer.start() != null;
    }

    public static class Host extends CBaseActivity {
    }

    @org.junit.Before
    public void log() {
        // Routes Android log output to standard out for every test.
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceStore.getInstance(app()).getPreferences();
    }

    @Test
    public void promotionInItsPeriodIsFoundAndItsPageSaved() {
        // Skipped unless this class started the relay, since the check must read the RelayData
        // values set next.
        Assume.assumeTrue(ownRelay);
        RelayData.get().promotionYn = "Y";
        // A period running from 2000 to 2999 keeps the run date inside it, whenever the test runs.
        RelayData.get().promotionStart = "20000101";
        RelayData.get().promotionEnd = "29991231";
        RelayData.get().promotionUrl = "http://www.service.example/promotion";
        try {
            // Removes any stored hide-until day so that only the period decides the first check.
            prefs().edit().remove("_promotion_expire_date").commit();
            assertTrue(CPromotionManager.getInstance(app()).checkPromotion(app(), false));
            // A found promotion stores its page url, which the promotion screen later loads.
            assertEquals("http://www.service.example/promotion", prefs().getString("_promotion_mob_web_url", null));

            // hidden by "N일간 보이지 않기" until a later day
            Calendar c = Calendar.getInstance();
            // The stamp is today's plus one. On day 100 of 2024 that gives 2024 × 1000 + 100 + 1 =
            // 2024101, and with it stored the check returns false even though the promotion is
            // running.
            prefs().edit().putInt("_promotion_expire_date", c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR) + 1).commit();
            assertFalse(CPromotionManager.getInstance(app()).checkPromotion(app(), false));
        } finally {
            // Restores the default so that no later test sees a running promotion.
            RelayData.get().promotionYn = "N";
        }
    }

    @Test
    public void aRunningPromotionOpensItsScreenAtStart() {
        RelayData.get().promotionYn = "Y";
        RelayData.get().promotionStart = "20000101";
        RelayData.get().promotionEnd = "29991231";
        RelayData.get().promotionUrl = "http://www.service.example/promotion";
        try {
            // Starts the driver's servers and stores a login so that launch goes on into the
            // start-up work.
            app.AppDriver.startServers();
            app.AppDriver.storedLogin();
            app.AppDriver driver = app.AppDriver.launch(null).behindLicence(true);
            // Waits for the first activity started for result and answers it as a granted
            // permission before the promotion is looked for.
            driver.pump(() -> driver.peekStartedForResult() != null, 20000);
            driver.answerPermission(true);
            org.robolectric.shadows.ShadowActivity.IntentForResult[] promotion = {null};
            // Polls the started-for-result intents, skipping the others, until one targets
            // CPromotionActivity. Each poll consumes an intent, so the match is kept in the
            // one-slot array.
            assertTrue(driver.pump(() -> {
                org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(driver.master).getNextStartedActivityForResult();
                if (r != null && CPromotionActivity.class.getName().equals(r.intent.getComponent().getClassName())) promotion[0] = r;
                return promotion[0] != null;
            }, 60000));
            // The promotion must be started with CInitManager's promotion request code.
            assertEquals(common.UI.CInitManager.REQUEST_CODE_PROMOTION, promotion[0].requestCode);
            app.AppDriver.stopTasks();
        } finally {
            RelayData.get().promotionYn = "N";
        }
    }

    @Test
    public void noRunningEventIsNotShown() {
        // the relay holds no running promotion by default
        assertFalse(CPromotionManager.getInstance(app()).checkPromotion(app(), false));
    }

    @Test
    public void promotionPageLoadsTheSavedUrlAndHidesItselfForTheTickerDays() {
        // Preloads the url, id and ticker days that the activity reads when it is created; the 7
        // should appear in the checkbox label.
        prefs().edit().putString("_promotion_mob_web_url", "http://www.service.example/promotion")
                .putString("_promotion_id", "0001").putInt("_promotion_ticker_days", 7).commit();
        Activity a = Robolectric.buildActivity(CPromotionActivity.class).setup().get();
        CWebView web = a.findViewById(R.id.web_view);
        // CWebView holds the platform WebView as its first child, and that child's shadow records
        // the last url it loaded.
        String loaded = shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl();
        assertNotNull(loaded);
        // startsWith allows for anything appended after the saved url.
        assertTrue(loaded.startsWith("http://www.service.example/promotion"));
        // the page's expert-page view is recorded through V031
        CPromotionJavaScript page = (CPromotionJavaScript) shadowOf((WebView) web.getChildAt(0)).getJavascriptInterface("eventCall");
        page.callSendExpertPageView("20261215100000", "EXPERT01", "USERKEY00001");
        // The relay records the view asynchronously; index 1 of the recorded entry holds the
        // expert id.
        Await.until("V031 recorded", () -> relay.ServiceCodes.expertPageViews.size() == 1);
        assertEquals("EXPERT01", relay.ServiceCodes.expertPageViews.get(0)[1]);

        CheckBox hide = a.findViewById(R.id.week_hide_chk);
        assertEquals("7일간 보이지 않기", hide.getText().toString());
        hide.setChecked(true);
        // Closing with the box checked stores an expire stamp later than today's, which
        // checkPromotion compares on its next run.
        a.findViewById(R.id.close_btn).performClick();
        Calendar c = Calendar.getInstance();
        assertTrue(prefs().getInt("_promotion_expire_date", -1) > c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void recommendEventOpensADialogWithTheUR01Page() {
        Host h = Robolectric.buildActivity(Host.class).setup().get();
        // Runs on a bare host activity; the dialog appears asynchronously, so the test waits for
        // it to show.
        CPromotionParticipation.participationRecommendEvent(h);
        Await.until("UR01 dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        CWebView web = d.findViewById(R.id.web_view);
        assertNotNull(web);
    }
}
