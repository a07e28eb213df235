/*
 * Drives the licence gate of paid views and the payment activity under Robolectric, using a relay
 * server started once for the class. Before each test, member() sets up a signed-in member who has
 * no licence and is not marked free. A test then does one of two things. It builds a PaidView
 * inside a Host activity and inspects the activity that the view starts for result. Or it builds
 * CPayActivity directly and presses its pay buttons. Outcomes are read from started intents, from
 * the callback counters, from the longest text of the latest dialog and from the activity's result
 * code.
 */
package common.UI.Pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.AppDriver;

import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.UI.CBaseActivity;
import common.UI.Component.Await;
import common.UI.Component.CCustomDialog;
import common.UI.Component.MainMenu;
import common.UI.R;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import relay.RelayServer;
import relay.ServiceCodes;

/** Licence gate for paid views and the payment screen: nothing here can end paid. */
@RunWith(RobolectricTestRunner.class)
public class CPayJobsTest {
    /**
     * True when RelayServer.start() returned a non-null value; the free-user test is skipped
     * through Assume when it is false.
     */
    private static boolean ownRelay;

    @BeforeClass
    public static void startRelay() {
        // Runs once before every test in the class, so all tests share the same relay and the same
        // flag.
        ownRelay = RelayServer.start() != null;
    }

    /** A screen hosting a paid view, as the interest list does. */
    public static class Host extends CBaseActivity {
    }

    /** A paid view (SP1 diagnosis / SP2 recommendation) asking for its licence. */
    static class PaidView extends CPayBaseView implements CPayBaseView.IRequestPaymentCallBack {
        /**
         * Counts how many times each payment callback fired; the tests assert on these counts
         * instead of on the UI.
         */
        int paid, failed;

        PaidView(Activity a) {
            super(a, new Bundle());
        }

        void open(String serviceType) {
            // Any service type other than "SP1" takes the recommendation request, so "SP2" and
            // unknown types both end up there.
            if ("SP1".equals(serviceType)) requestPaymentDiagnosis(getContext(), this);
            else requestPaymentRecommend(getContext(), this);
        }

        @Override
        public void onPaymentFailed() {
            failed++;
        }

        @Override
        public void onPaymentSuccessed() {
            paid++;
        }

        /**
         * The progress callbacks are left empty because no test here observes progress through
         * this view.
         */
        @Override
        public void callShowProgress() {
        }

        @Override
        public void callHideProgresss() {
        }
    }

    @Before
    public void member() {
        // Sends Android log output to standard out so the app's logging appears in the test run.
        ShadowLog.stream = System.out;
        // Mutates the shared device user: a non-empty email makes the user a member, and the guest
        // test clears it again.
        CUserInfo u = DeviceInfoManager.getInstance().getUserInfo();
        u.email = "member@example.com";
        u.accountType = 2;
        // Runs initFree on the payment cache before each test so that no test starts from state
        // cached by another.
        CPayCache.getInstance(app()).initFree();
        // "N" clears the relay's free-user flag; only the free-user test sets "Y" for itself.
        ServiceCodes.freeUser = "N";
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Drains the application's queue of started activities until it meets one for CPayActivity.
     * Every intent before that one is consumed, and null means the queue ran dry.
     */
    private static Intent nextPayScreen() {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && CPayActivity.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void unlicensedUserIsOfferedPaymentAndThePaidViewStaysClosed() {
        // setup() takes the host through create, start and resume, so the view has a live activity
        // to start the payment screen from.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PaidView v = new PaidView(host);
        v.open("SP1");

        // The gate answers asynchronously, so the test waits for a started-for-result intent
        // instead of checking at once.
        Await.until("payment screen", () -> shadowOf(host).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
        // 1080 is the request code the gate used to start the payment screen; the same code is fed
        // back to the view below.
        assertEquals(1080, r.requestCode);
        assertEquals("SP1", r.intent.getStringExtra(CPayActivity.INTENT_SERVICE_TYPE));
        assertEquals(0, v.paid);

        // the payment screen comes back without RESULT_OK
        v.onLayoutActivityResult(1080, Activity.RESULT_CANCELED, null);
        // A cancelled result with null data must count as exactly one failure and no success.
        assertEquals(0, v.paid);
        assertEquals(1, v.failed);
    }

    @Test
    public void freeUserOpensTheDiagnosisWithoutPaying() {
        // Skipped unless this class started the relay, because the free-user answer depends on the
        // relay reading ServiceCodes.freeUser, which is set next.
        Assume.assumeTrue(ownRelay);
        ServiceCodes.freeUser = "Y";
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PaidView v = new PaidView(host);
        v.open("SP1");
        // With the flag at "Y" the success callback fires, and no payment screen is started, as
        // the next line asserts.
        Await.until("free-user answer", () -> v.paid == 1);
        assertEquals(null, shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void guestIsAskedToSignInBeforeAnyLicenceCheck() {
        // An empty email turns the member into a guest, so the gate must ask for sign-in before
        // any licence request.
        DeviceInfoManager.getInstance().getUserInfo().email = "";
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PaidView v = new PaidView(host);
        v.open("SP2");
        // Runs the pending main-looper tasks so that the gate's posted work has finished before
        // the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, v.paid);
        // the Google account chooser, not the payment screen
        Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
        // Only the suffix of the class name is compared, which is enough to tell the account
        // chooser from CPayActivity.
        assertTrue(chooser.getComponent().getClassName().endsWith("ChooseTypeAndAccountActivity"));
    }

    @Test
    public void playStorePaymentListsPM21ProductsAndAnAttemptEndsUnpaid() {
        Intent i = new Intent(app(), CPayActivity.class).putExtra(CPayActivity.INTENT_SERVICE_TYPE, "SP1");
        // The screen is opened directly for SP1 with no paid view behind it; its product list
        // comes from the relay's PM21 answer.
        CPayActivity a = Robolectric.buildActivity(CPayActivity.class, i).setup().get();
        Button spinner = a.findViewById(R.id.pay_info_spinner);
        // The spinner button's text stays empty until the products arrive, so a non-empty text
        // marks the screen as ready.
        Await.until("PM21 products", () -> spinner.getText().length() > 0);
        assertEquals("1개월 이용권", spinner.getText().toString());
        assertEquals("3,300원", ((TextView) a.findViewById(R.id.pay_info_price)).getText().toString());

        // Closes any dialog left open by loading. Otherwise the pay click could be hidden behind
        // it, or latestMessage could read the wrong message.
        dismissDialogs();
        a.findViewById(R.id.pay_btn).performClick();
        // Billing answers with a CCustomDialog; the wait ends when the message of that dialog
        // contains the expected failure text.
        Await.until("billing answer", () -> latestMessage() != null && latestMessage().contains("결제 요청을 수행할 수 없습니다"));
        // Any result code other than RESULT_OK, including the default, counts as unpaid.
        assertFalse(Activity.RESULT_OK == shadowOf(a).getResultCode());
    }

    /**
     * 관심종목 from the main menu, a member without licence taps a row: the SP2 payment screen shows the
     * relay's product page naming both products and both pay buttons; a touch on each ends unpaid.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-hdpi")
    public void watchListGateOpensThePaymentScreenWhoseAttemptsEndUnpaid() {
        // Stores the member's id in encrypted preferences, as an earlier sign-in would, before the
        // main menu opens.
        common.Data.PreferenceStore.getInstance(app()).putEncrypted("_login_google_id", "member@example.com");
        AppDriver driver = MainMenu.open(1000000, 1010000, -1);
        // Waits until the master screen's texts include "****", which shows that the list rows are
        // in.
        assertTrue("rows", driver.pump(() -> AppDriver.screenTexts(driver.master).contains("****"), 30000));
        android.widget.ExpandableListView list = MainMenu.find(driver.master.getContentView(), android.widget.ExpandableListView.class);
        // The first data row follows the header views, so its flat position equals the header
        // count; clicking that row triggers the gate.
        int flat = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(flat), flat, list.getItemIdAtPosition(flat));
        // A one-slot array lets the lambda keep the intent it polled, because
        // getNextStartedActivityForResult removes that intent from the queue.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] r = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        assertTrue("payment screen", driver.pump(() -> (r[0] = shadowOf(driver.master).getNextStartedActivityForResult()) != null, 30000));
        assertEquals(1080, r[0].requestCode);
        assertEquals("SP2", r[0].intent.getStringExtra(CPayActivity.INTENT_SERVICE_TYPE));

        // Builds the payment screen from the exact intent the gate sent, so the SP2 extra is
        // carried over.
        CPayActivity a = Robolectric.buildActivity(CPayActivity.class, r[0].intent).setup().get();
        assertTrue("PM21 + Play purchases", driver.pump(() -> !a.isShowProgress(), 30000));
        // Gives the screen up to three seconds to finish or show a message; the next line fails on
        // either and prints the screen texts.
        driver.pump(() -> a.isFinishing() || latestMessage() != null, 3000);
        assertFalse(AppDriver.screenTexts(a).toString(), a.isFinishing() || latestMessage() != null);
        // the product page the relay names (UR01) is loaded, shows with a height and names the products the relay sells
        android.webkit.WebView web = MainMenu.find(a.findViewById(R.id.pay_info_webview), android.webkit.WebView.class);
        String url = ServiceCodes.urls.get("recmdStock");
        // Passes only once the web view has loaded the relay's recmdStock url and has been laid
        // out with a non-zero height.
        assertTrue("UR01 page", driver.pump(() -> url.equals(shadowOf(web).getLastLoadedUrl()) && a.findViewById(R.id.pay_info_webview).getHeight() > 0, 20000));
        // Fetches the same page again so its body can be searched for each SP2 product name, which
        // sits in column 3 of ServiceCodes.products.
        String page = read(url);
        for (String[] p : ServiceCodes.products) if ("SP2".equals(p[0])) assertTrue(p[3] + " in " + page, page.contains(p[3]));
        String[] skus = {"recommend_1m", "recommend_3m"};
        int[] buttons = {R.id.pay_info_payment_btn1, R.id.pay_info_payment_btn2};
        // Each pay button must ask billing for its own product id, in order, and each attempt must
        // get the cancel message. The dialog is dismissed between attempts so that the next wait
        // sees a new one.
        for (int k = 0; k < 2; k++) {
            assertTrue("pay button " + (k + 1) + " on screen", AppDriver.touch(a.findViewById(buttons[k])));
            assertTrue("billing answer", driver.pump(() -> "결제가 취소되었습니다.".equals(latestMessage()), 20000));
            // Compares with the last entry of AppDriver.playBilling.asked, which is the product id
            // of this attempt.
            assertEquals(skus[k], AppDriver.playBilling.asked.get(AppDriver.playBilling.asked.size() - 1));
            dismissDialogs();
        }
        assertFalse(Activity.RESULT_OK == shadowOf(a).getResultCode());
        // Stops the driver's background tasks so that they do not keep running into later tests.
        AppDriver.stopTasks();
    }

    @Test
    public void tStorePaymentListsPM11ProductsAndAnAttemptEndsUnpaid() throws Exception {
        // Rewrites the CommonPayType metadata of the installed package so that getPgType reports
        // "T" and the screen loads PM11 products.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("CommonPayType", "TstorePay");
        assertEquals("T", CPayCommonHelper.getPgType(app()));
        Intent i = new Intent(app(), CPayActivity.class).putExtra(CPayActivity.INTENT_SERVICE_TYPE, "SP1");
        CPayActivity a = Robolectric.buildActivity(CPayActivity.class, i).setup().get();
        Button spinner = a.findViewById(R.id.pay_info_spinner);
        Await.until("PM11 products", () -> spinner.getText().length() > 0);

        dismissDialogs();
        a.findViewById(R.id.pay_btn).performClick();
        // On this pay type the test waits only for any showing dialog, not for a particular
        // message.
        Await.until("T store answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Activity.RESULT_OK == shadowOf(a).getResultCode());
    }

    private static String read(String url) {
        // Reads the whole body as UTF-8 in a blocking call; an IOException becomes an
        // AssertionError that carries the url.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(url, e);
        }
    }

    private static void dismissDialogs() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog is dismissed, but the looper is idled either way so that posted
        // dismissal work runs.
        if (d != null && d.isShowing()) d.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not a CCustomDialog or is no longer showing.
        if (!(d instanceof CCustomDialog) || !d.isShowing()) return null;
        TextView t = findText(d.getWindow().getDecorView());
        return t == null ? null : t.getText().toString();
    }

    /** The longest text in a dialog (its message). */
    private static TextView findText(android.view.View v) {
        TextView best = null;
        // Buttons are skipped so a label never beats the message. The recursion keeps the longest
        // text of the view and its descendants, and a tie keeps the one met first. For example,
        // with a title "A" and a message "Hello", the message wins because 5 > 1.
        if (v instanceof TextView && !(v instanceof Button)) best = (TextView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) {
                TextView t = findText(g.getChildAt(k));
                if (t != null && (best == null || t.getText().length() > best.getText().length())) best = t;
            }
        }
        return best;
    }
}
