/*
 * Runs my-page screens against a local relay server that starts once per class, with server data
 * reset and the local user blanked before each test. A test either becomes the seeded member
 * through member() and opens one menu view in a bare Host activity via openMenu, or opens the
 * whole app through MainMenu and drives it with pump. Replies are awaited with Await.until or
 * pump, and alerts are read as ShadowDialog's latest dialog, so nextDialog and verifyPhone depend
 * on each step showing a newer dialog. Activities the app starts for result are built by hand, and
 * their results are fed back with receiveResult, because the test stands in for the framework.
 */
package common.UI.My;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import app.AppDriver;

import common.UI.Component.Await;
import common.UI.Component.MainMenu;
import common.UI.Component.CCustomDialog;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.My.Regist.CRegistAgreeActivity;
import common.UI.My.Regist.CRegistProfileActivity;
import common.UI.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import relay.RelayData;
import relay.RelayServer;
import relay.SearchMyCodes;

/**
 * My page jobs against the replacement order-relay server: my info (MY02, PM03), the phone
 * change with SMS verification (MY30, MY31, MY29), member-info retention (MY33/MY34), and
 * registration (MY18, MY36, MY28, MY20, MY01) with its terms viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class CMyJobsTest {

    @BeforeClass
    public static void startRelay() {
        RelayServer.start();
    }

    /**
     * Server data is reset, and the shared CUserInfo gets an empty email and account type 1, so
     * each test starts from the same state. Tests that need a member call member() afterwards.
     */
    @Before
    public void freshServerDataAndAGuestApp() {
        RelayData.reset();
        CUserInfo u = DeviceInfoManager.getInstance().getUserInfo();
        u.email = "";
        u.accountType = 1;
    }

    /**
     * Copies the seeded server member's email and grade into the shared CUserInfo, so app code
     * reading DeviceInfoManager acts as that member. The server record is returned for later
     * checks against server state.
     */
    static RelayData.User member() {
        RelayData.User m = RelayData.get().user("member@example.com");
        CUserInfo u = DeviceInfoManager.getInstance().getUserInfo();
        u.email = m.email;
        u.accountType = m.grade;
        return m;
    }

    /** Shows a menu's view in a running activity, the way CCommonActivity swaps its content. */
    static Activity openMenu(CMenuItemInfo menu) {
        // setupActivity takes Host through create, start and resume. The menu's view then replaces
        // its content, and idling the main looper runs the posted work before the caller reads
        // views.
        Activity host = Robolectric.setupActivity(Host.class);
        host.setContentView(common.UI.Menu.CMenuContentsFactory.loadContentView(host, menu));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return host;
    }

    /**
     * The id must name a TextView under root; any other view makes the cast throw.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for an alert other than the given one and returns it. */
    static CCustomDialog nextDialog(String what, Dialog after) {
        // Three checks must hold: the latest dialog is not the one passed in, it is a
        // CCustomDialog, and it is showing. The identity check lets a second alert of the same
        // class count as new.
        Await.until(what, () -> ShadowDialog.getLatestDialog() != after && ShadowDialog.getLatestDialog() instanceof CCustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (CCustomDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the SMS widget's phone number, asks for a code and enters the one the server sent. */
    static CCustomDialog verifyPhone(View holder, String p1, String p2, String p3, String code) {
        ((EditText) holder.findViewById(R.id.my_phone_no_textview1)).setText(p1);
        ((EditText) holder.findViewById(R.id.my_phone_no_textview2)).setText(p2);
        ((EditText) holder.findViewById(R.id.my_phone_no_textview3)).setText(p3);
        // The dialog showing before the request is remembered so that the request's reply can be
        // told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        holder.findViewById(R.id.btn_req_authno).performClick();
        // The request's reply alert is dismissed before the code is typed in.
        CCustomDialog requested = nextDialog("MY30", before);
        requested.dismiss();
        ((EditText) holder.findViewById(R.id.et_my_auth_no)).setText(code == null ? SearchMyCodes.lastSmsCode() : code);
        holder.findViewById(R.id.btn_ok_authno).performClick();
        // The returned dialog is the verification reply, newer than the request's; callers either
        // dismiss it or press its positive button.
        return nextDialog("MY31", requested);
    }

    @Test
    public void myInfoShowsTheMembersAccountPhoneAndProducts() {
        // The user becomes the member before the view opens, so its loads run for that member.
        member();
        Activity a = openMenu(CMenuFactory.getMenu_MY_MAIN());
        // The phone field is filled asynchronously; the wait ends once it contains the member's
        // last four digits.
        Await.until("MY02", () -> text(a.getWindow().getDecorView(), R.id.my_et_phoneno).contains("5678"));
        // The expected text comes from ViewUtil.maskEmail itself, so the check follows whatever
        // masking that utility applies.
        assertEquals(common.util.ViewUtil.maskEmail("member@example.com"), text(a.getWindow().getDecorView(), R.id.my_et_account));
        // For a member, the modify button is VISIBLE and the register button is INVISIBLE, not
        // GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.my_btn_modify_phoneno).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.my_btn_regist_account).getVisibility());
        // PM03's first two products, by their two-digit count
        ViewGroup coupons = a.findViewById(R.id.my_coupon_item_layout);
        Await.until("PM03", () -> coupons.getChildCount() == 2);
        // The second coupon row's d-day text must equal element 3 of the second product entry.
        assertEquals(relay.ServiceCodes.products.get(1)[3], text(coupons.getChildAt(1), R.id.my_info_coupon_dday_textview));
    }

    /** 내정보 > 변경 from the main menu: a wrong code is refused; each verified number is saved and shown. */
    @Test
    public void phoneChangeFromTheMenuShowsEachSavedNumber() {
        // The member's id is stored encrypted under the login key, so the full app opened next
        // loads the member's data, which the masked phone check below confirms.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putEncrypted("_login_google_id", "member@example.com");
        AppDriver app = MainMenu.open(6000000, 6010000, -1);
        View root = app.master.getWindow().getDecorView();
        assertTrue("MY02", app.pump(() -> text(root, R.id.my_et_phoneno).equals("010-****-5678"), 60000));
        // Each row holds the three typed parts and the expected masked display. The middle part's
        // length sets the star count: "2468" gives four stars and "369" gives three.
        String[][] numbers = {{"010", "2468", "1357", "010-****-1357"}, {"011", "369", "2580", "011-***-2580"}};
        for (String[] n : numbers) {
            root.findViewById(R.id.my_btn_modify_phoneno).performClick();
            CCustomDialog change = (CCustomDialog) ShadowDialog.getLatestDialog();
            View holder = change.findViewById(R.id.btn_req_authno).getRootView();
            // For the first number a wrong code is picked: "000000", or "111111" when the
            // previously recorded code is "000000". The second number passes null, so the real
            // code is used.
            CCustomDialog answer = verifyPhone(holder, n[0], n[1], n[2], n == numbers[0] ? "000000".equals(SearchMyCodes.lastSmsCode()) ? "111111" : "000000" : null);
            if (n == numbers[0]) {
                // a wrong code is refused by MY31 and saving stays off; then the code the phone got
                assertTrue(contains(answer.getWindow().getDecorView(), "인증번호가 일치하지 않습니다."));
                answer.dismiss();
                // After the refusal, the change dialog's save button must stay disabled.
                assertFalse(change.getPositiveButton().isEnabled());
                ((EditText) holder.findViewById(R.id.et_my_auth_no)).setText(SearchMyCodes.lastSmsCode());
                holder.findViewById(R.id.btn_ok_authno).performClick();
                answer = nextDialog("MY31", answer);
            }
            // The reply is confirmed first, and then the change dialog's save button sends the new
            // number.
            answer.getPositiveButton().performClick();
            change.getPositiveButton().performClick();
            assertTrue("MY29 + MY02: " + AppDriver.screenTexts(app.master), app.pump(() -> text(root, R.id.my_et_phoneno).equals(n[3]), 30000));
            // The server stores the three parts joined together with no separators.
            assertEquals(n[0] + n[1] + n[2], RelayData.get().user("member@example.com").phone);
        }
        AppDriver.stopTasks();
    }

    /** Guest 내정보 > 등록 > account > terms > phone > complete: back on 내정보 the new member shows. */
    @Test
    public void registrationFromTheMenuShowsTheNewMember() {
        // GET_ACCOUNTS is granted up front, so permission checks for it pass in this run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.GET_ACCOUNTS");
        AppDriver app = MainMenu.open(6000000, 6010000, -1);
        View root = app.master.getWindow().getDecorView();
        assertTrue("guest", app.pump(() -> text(root, R.id.my_et_account).equals("계정을 등록하세요."), 30000));
        root.findViewById(R.id.my_btn_regist_account).performClick();
        // The register click starts an activity for result. The test takes that request and
        // answers it with an account name and type, in the way an account chooser replies.
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(app.master).getNextStartedActivityForResult();
        Intent account = new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, "new.user@example.com")
                .putExtra(android.accounts.AccountManager.KEY_ACCOUNT_TYPE, "com.google");
        shadowOf(app.master).receiveResult(chooser.intent, Activity.RESULT_OK, account);
        // A one-element array lets the lambda below store what it finds, since a lambda can only
        // capture effectively final locals.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] regist = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        // Receiving the account makes the app start registration; pump polls until that for-result
        // start appears.
        assertTrue("MY01 -> registration", app.pump(() -> (regist[0] = shadowOf(app.master).getNextStartedActivityForResult()) != null, 30000));

        // The agree screen is built from the exact intent the app sent, so it receives the account
        // passed along.
        Activity agree = Robolectric.buildActivity(CRegistAgreeActivity.class, regist[0].intent).setup().get();
        View form = agree.getWindow().getDecorView();
        ((CheckBox) form.findViewById(R.id.my_agree_checkbox1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.my_agree_checkbox2)).setChecked(true);
        verifyPhone(form, "010", "5555", "6666", null).dismiss();
        form.findViewById(R.id.my_submit_button).performClick();
        // peek waits without consuming the request, and the following get call takes it.
        assertTrue("MY28", app.pump(() -> shadowOf(agree).peekNextStartedActivityForResult() != null, 30000));
        org.robolectric.shadows.ShadowActivity.IntentForResult completeReq = shadowOf(agree).getNextStartedActivityForResult();
        Activity complete = Robolectric.buildActivity(CRegistProfileActivity.class, completeReq.intent).setup().get();
        SharedPreferences prefs = PreferenceStore.getInstance(complete).getPreferences();
        // The profile screen stores grade 2 in preferences once its request is answered.
        assertTrue("MY01", app.pump(() -> prefs.getInt("_login_user_grade", 0) == 2, 30000));
        complete.findViewById(R.id.promotion_done_button).performClick();
        // Results are passed back by hand down the chain: the profile screen's result goes to the
        // agree screen, which finishes, and the agree screen's result then goes to the master.
        shadowOf(agree).receiveResult(completeReq.intent, shadowOf(complete).getResultCode(), shadowOf(complete).getResultIntent());
        assertTrue(agree.isFinishing());
        shadowOf(app.master).receiveResult(regist[0].intent, shadowOf(agree).getResultCode(), shadowOf(agree).getResultIntent());
        // Back on the main screen, the new member's number shows masked.
        assertTrue("MY02 of the new member", app.pump(() -> text(root, R.id.my_et_phoneno).equals("010-****-6666"), 30000));
        assertEquals(common.util.ViewUtil.maskEmail("new.user@example.com"), text(root, R.id.my_et_account));
        AppDriver.stopTasks();
    }

    @Test
    public void memberInfoRetentionChoiceIsApplied() {
        member();
        Activity host = Robolectric.setupActivity(Host.class);
        CMenuGuideMemberInfoConfigView view = new CMenuGuideMemberInfoConfigView(host);
        host.setContentView(view);
        // The d-day text is empty until the retention reply arrives, so the wait is for it to be
        // filled.
        Await.until("MY34", () -> text(view, R.id.menu_guide_member_info_d_day).length() > 0);
        ((RadioButton) view.findViewById(R.id.menu_guide_member_info_radio3)).setChecked(true);
        view.findViewById(R.id.menu_guide_member_info_apply_btn).performClick();
        // After apply, the server record's retention value must become "5" for the third option.
        Await.until("MY33", () -> "5".equals(SearchMyCodes.retention(RelayData.get().user("member@example.com"))));
    }

    /** The registration screen stars a short account name whole, and only the name. */
    @Test
    public void registrationStarsAShortAccountNameAndKeepsTheDomain() {
        // Each pair holds an id and its expected display. Every character of the name part becomes
        // a star, so three letters give three stars and two give two, while the domain is kept.
        for (String[] id : new String[][] {{"kim@example.com", "***@example.com"}, {"ex@example.com", "**@example.com"}}) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), CRegistAgreeActivity.class);
            i.putExtra("_intent_google_id", id[0]);
            Activity a = Robolectric.buildActivity(CRegistAgreeActivity.class, i).setup().get();
            assertEquals(id[1], text(a.getWindow().getDecorView(), R.id.my_account_textview));
        }
    }

    @Test
    public void registrationNeedsBothRequiredTermsAndAVerifiedPhone() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CRegistAgreeActivity.class);
        i.putExtra("_intent_google_id", "new.user@example.com");
        Activity a = Robolectric.buildActivity(CRegistAgreeActivity.class, i).setup().get();
        View root = a.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.my_phone_no_textview1)).setText("010");
        ((EditText) root.findViewById(R.id.my_phone_no_textview2)).setText("5555");
        ((EditText) root.findViewById(R.id.my_phone_no_textview3)).setText("6666");
        ((CheckBox) root.findViewById(R.id.my_agree_checkbox1)).setChecked(true);
        // One required term is not enough; submit stays disabled until the second box is checked.
        assertFalse(root.findViewById(R.id.my_submit_button).isEnabled());
        ((CheckBox) root.findViewById(R.id.my_agree_checkbox2)).setChecked(true);
        assertTrue(root.findViewById(R.id.my_submit_button).isEnabled());

        // not verified yet: the code's message, no request
        root.findViewById(R.id.my_submit_button).performClick();
        CCustomDialog notYet = (CCustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(contains(notYet.getWindow().getDecorView(), "휴대폰 인증 후 이용하세요"));
        notYet.dismiss();
        // A null here means the unverified submit started no activity.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        verifyPhone(root, "010", "5555", "6666", null).dismiss();
        root.findViewById(R.id.my_submit_button).performClick();
        // After verification, submit sends its requests and starts the profile screen for result.
        Await.until("MY28 + MY20", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CRegistProfileActivity.class.getName(), next.getComponent().getClassName());
        // The newest server user is taken to be the one just registered, and it must have grade 2.
        RelayData.User u = RelayData.get().users.get(RelayData.get().users.size() - 1);
        assertEquals(2, u.grade);

        // completion: MY01 with the Google id, login prefs stored
        Activity done = Robolectric.buildActivity(CRegistProfileActivity.class, next).setup().get();
        SharedPreferences prefs = PreferenceStore.getInstance(done).getPreferences();
        Await.until("MY01", () -> prefs.getInt("_login_user_grade", 0) == 2);
        // The id is stored encrypted and must read back decrypted as the registered account.
        assertEquals("new.user@example.com", PreferenceStore.getInstance(done).getDecryptedString("_login_google_id", ""));
        assertEquals("new.user@example.com", DeviceInfoManager.getInstance().getUserInfo().email);
    }

    @Test
    public void termsViewerShowsTheTitleAndPage() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CRegistAgreeActivity.class);
        // The viewer's type, title and page address arrive as intent extras, and the check below
        // looks for the title shown verbatim.
        i.putExtra("_intent_type_regist", CRegistAgreeActivity.TYPE_REGIST_AGREE);
        i.putExtra("_intent_agree_title", "이용약관");
        i.putExtra("_intent_agree_url", "http://www.service.example/terms/service");
        Activity a = Robolectric.buildActivity(CRegistAgreeActivity.class, i).setup().get();
        assertNotNull(find(a.getWindow().getDecorView(), "이용약관"));
    }

    /**
     * Substring match on any TextView in the subtree, shown or not, unlike the isShown-filtered
     * search in the menu tests.
     */
    static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Exact text match; the first TextView in pre-order wins, and null means none matched.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A plain app activity to hold a view that is shown over the menu (CCommonActivity's dummy layer). */
    public static class Host extends common.UI.CBaseActivity {
    }
}
