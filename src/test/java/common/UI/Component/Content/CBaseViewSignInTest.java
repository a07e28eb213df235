package common.UI.Component.Content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.UI.Component.Await;
import common.UI.Component.CCustomDialog;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuNewWindowActivity;
import common.UI.My.Regist.CRegistAgreeActivity;
import common.UI.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import relay.RelayServer;

/**
 * Job 4: Google-account sign-in of CBaseView, started by a screen that needs a member (the
 * portfolio): the system account chooser's result goes through MY01, then to the login prefs for a
 * registered user or to the registration screen for a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class CBaseViewSignInTest {

    @BeforeClass
    public static void startRelay() {
        RelayServer.start();
    }

    @Before
    public void grantAccounts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.GET_ACCOUNTS");
    }

    /** Opens the portfolio, which asks for an account at once, and returns the chooser request. */
    private static ShadowActivity.IntentForResult openAndAwaitChooser(Activity[] host) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CMenuNewWindowActivity.class);
        i.putExtra("_intent_menu_info", CMenuFactory.getMenu_MY_PORTFOLIO());
        Activity a = Robolectric.buildActivity(CMenuNewWindowActivity.class, i).setup().get();
        host[0] = a;
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        Await.until("account chooser", () -> {
            ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            while (r != null && r.requestCode != CBaseView.REQUEST_CODE_GOOGLE_ACCOUNT) {
                r = shadowOf(a).getNextStartedActivityForResult();
            }
            chooser[0] = r;
            return r != null;
        });
        return chooser[0];
    }

    /** The chooser's answer, handed to the content view the way the host activity routes results. */
    private static void chooseAccount(Activity a, String account) {
        Intent data = new Intent();
        data.putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        data.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
        ViewGroup master = a.findViewById(R.id.master_layout);
        ((CBaseView) master.getChildAt(0)).onLayoutActivityResult(CBaseView.REQUEST_CODE_GOOGLE_ACCOUNT, Activity.RESULT_OK, data);
    }

    private static boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    @Test
    public void registeredAccountIsConfirmedAndSavedToLoginPrefs() {
        Activity[] host = new Activity[1];
        assertNotNull(openAndAwaitChooser(host));
        Activity a = host[0];

        chooseAccount(a, "member@example.com");
        Await.until("MY01 confirm dialog", CBaseViewSignInTest::dialogShowing);
        ((CCustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        PreferenceStore store = PreferenceStore.getInstance(a);
        Await.until("login prefs", () -> store.getPreferences().contains("_login_google_id"));

        // kept scrambled, read back through the store
        assertTrue(!"member@example.com".equals(store.getPreferences().getString("_login_google_id", null)));
        assertEquals("member@example.com", store.getDecryptedString("_login_google_id", null));
        assertEquals(2, store.getPreferences().getInt("_login_user_grade", 0));
        assertEquals("2", store.getPreferences().getString("_login_auth_type", null));
        assertEquals("member@example.com", DeviceInfoManager.getInstance().getUserInfo().email);
    }

    @Test
    public void newAccountGoesToRegistration() {
        Activity[] host = new Activity[1];
        openAndAwaitChooser(host);
        Activity a = host[0];

        chooseAccount(a, "newcomer@example.com");
        ShadowActivity.IntentForResult[] regist = new ShadowActivity.IntentForResult[1];
        Await.until("registration screen", () -> (regist[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        assertEquals(CRegistAgreeActivity.class.getName(), regist[0].intent.getComponent().getClassName());
        assertEquals(1054, regist[0].requestCode);
        assertEquals("newcomer@example.com", regist[0].intent.getStringExtra("_intent_google_id"));
        assertTrue(regist[0].intent.getIntExtra("_intent_request_code", 0) == 1054);
    }
}
