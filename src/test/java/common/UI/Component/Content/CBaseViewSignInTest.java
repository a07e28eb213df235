package common.UI.Component.Content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import app.AppDriver;

import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.UI.Component.CCustomDialog;
import common.UI.Component.MainMenu;
import common.UI.My.Regist.CRegistAgreeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Google-account sign-in of CBaseView, asked for by a screen that needs a member (MY >
 * 포트폴리오, opened from the main menu): the system account chooser's answer reaches the view
 * through the main activity, goes through MY01, then to the login prefs for a registered user or
 * to the registration screen for a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class CBaseViewSignInTest {

    @Before
    public void grantAccounts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.GET_ACCOUNTS");
    }

    /** Opens the portfolio, which asks a non-member for an account, and returns the chooser request. */
    private static ShadowActivity.IntentForResult chooser(AppDriver app) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue("account chooser", app.pump(() -> {
            ShadowActivity.IntentForResult r = shadowOf(app.master).getNextStartedActivityForResult();
            if (r != null && r.requestCode == CBaseView.REQUEST_CODE_GOOGLE_ACCOUNT) found[0] = r;
            return found[0] != null;
        }, 60000));
        return found[0];
    }

    /** The system hands the chooser's answer back to the main activity. */
    private static void chooseAccount(AppDriver app, ShadowActivity.IntentForResult req, String account) {
        Intent data = new Intent();
        data.putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        data.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
        shadowOf(app.master).receiveResult(req.intent, Activity.RESULT_OK, data);
    }

    private static boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    @Test
    public void registeredAccountIsConfirmedAndSavedToLoginPrefs() {
        AppDriver app = MainMenu.open(6000000, 6020000, -1);
        chooseAccount(app, chooser(app), "member@example.com");
        assertTrue("MY01 confirm dialog", app.pump(CBaseViewSignInTest::dialogShowing, 60000));
        ((CCustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();

        PreferenceStore store = PreferenceStore.getInstance(app.master);
        assertTrue("login prefs", app.pump(() -> store.getPreferences().contains("_login_google_id"), 20000));
        // kept scrambled, read back through the store
        assertTrue(!"member@example.com".equals(store.getPreferences().getString("_login_google_id", null)));
        assertEquals("member@example.com", store.getDecryptedString("_login_google_id", null));
        assertEquals(2, store.getPreferences().getInt("_login_user_grade", 0));
        assertEquals("2", store.getPreferences().getString("_login_auth_type", null));
        assertEquals("member@example.com", DeviceInfoManager.getInstance().getUserInfo().email);
    }

    @Test
    public void newAccountGoesToRegistration() {
        AppDriver app = MainMenu.open(6000000, 6020000, -1);
        chooseAccount(app, chooser(app), "newcomer@example.com");
        ShadowActivity.IntentForResult[] regist = new ShadowActivity.IntentForResult[1];
        assertTrue("registration screen", app.pump(() -> (regist[0] = shadowOf(app.master).getNextStartedActivityForResult()) != null, 60000));
        assertEquals(CRegistAgreeActivity.class.getName(), regist[0].intent.getComponent().getClassName());
        assertEquals(1054, regist[0].requestCode);
        assertEquals("newcomer@example.com", regist[0].intent.getStringExtra("_intent_google_id"));
        assertEquals(1054, regist[0].intent.getIntExtra("_intent_request_code", 0));
    }
}
