/*
 * Exercises broker login from the order screen and what follows it: the key exchange with the
 * relay, the session held in DeviceInfoManager's user info, server-pushed session events and the
 * idle logout. Most tests go through the login helper, which types the id, the password and a
 * fixed certificate password with the harness keypad, then presses login without waiting. Each
 * test then waits for its own outcome: an order screen, a dialog or a started activity. Two tests
 * tagged with a phone-size qualifier open the menu through MainMenu and AppDriver instead and
 * check what is placed on a screen of that size. Where a test counts relay certificates, it clears
 * them first, so only its own key exchange is seen.
 */
package com.WelriDex.WRTStock.UI.Login;

import static com.WelriDex.WRTStock.UI.Login.TradeHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import app.AppDriver;

import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.UI.Order.COrderBidView;

import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.UI.Component.CSecurityEditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Broker login and its session against the replacement trading server over loopback. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        servers();
    }

    @Before
    public void fresh() {
        reset();
    }

    /** Opens the order tab logged out and logs in through the keypad; returns the main activity. */
    static Master login(String id, String pw) {
        Master m = master();
        selectMenu(m, 3000000, 0, 0);
        CLoginView login = await(m, CLoginView.class);
        keypad(m, (CSecurityEditText) login.findViewById(R.id.id_edit), id);
        keypad(m, (CSecurityEditText) login.findViewById(R.id.pw_edit), pw);
        // The certificate password is always cert1234 here; certificate-specific logins use
        // CertificateJobsTest's certLogin.
        keypad(m, (CSecurityEditText) login.findViewById(R.id.cert_pw_edit), "cert1234");
        ((Button) login.findViewById(R.id.login_btn)).performClick();
        return m;
    }

    @Test
    public void loginThroughKeypadOpensBuyScreen() {
        // Cleared so that the count asserted below reflects only this login's key exchange.
        relay.RelayData.get().certificates.clear();
        Master m = login("test01", "pass1234");
        COrderBidView bid = await(m, COrderBidView.class);
        assertNotNull(bid);
        // the login key exchange before the login: IN05, then IN06 with the certificate the relay took
        assertEquals(1, relay.RelayData.get().certificates.size());
        CUserInfo ui = DeviceInfoManager.getInstance().getUserInfo();
        assertTrue(ui.isLoggedIn());
        // The session now holds the logged-in id and the single holding test01 has on the server.
        assertEquals("test01", ui.accountId);
        assertEquals(1, ui.holdings.size());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void orderTabLoginFormShowsItsLabels() {
        // The qualifiers give a 360 by 720 dp hdpi window, so the onScreen check below is made
        // against a phone-size screen.
        app.AppDriver app = common.UI.Component.MainMenu.open(3000000, -1, -1);
        // Waits, within the limit given to pump, for a login view to appear anywhere under the
        // main activity's decor view.
        assertTrue("login form", app.pump(() -> common.UI.Component.MainMenu.find(app.master.getWindow().getDecorView(), CLoginView.class) != null, 60000));
        CLoginView login = common.UI.Component.MainMenu.find(app.master.getWindow().getDecorView(), CLoginView.class);
        assertEquals("증권사 아이디", ((CSecurityEditText) login.findViewById(R.id.id_edit)).getHint().toString());
        Button ok = login.findViewById(R.id.login_btn);
        assertEquals("로그인", ok.getText().toString());
        assertTrue("login button on screen", app.pump(() -> common.UI.Component.MainMenu.onScreen(ok), 10000));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        login("test01", "wrong999");
        until("error", () -> dialogText().contains("비밀번호가 일치하지 않습니다"));
        assertFalse(DeviceInfoManager.getInstance().getUserInfo().isLoggedIn());
    }

    /** 주문 from CMaster, 로그인 touched with no ID: the alert asks for the ID, its message on the dialog's own opaque panel. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-hdpi")
    public void emptyIdAlertReadsOnItsOwnPanel() {
        AppDriver app = common.UI.Component.MainMenu.open(3000000, -1, -1);
        // A one-element array lets the lambda store the view it finds, since captured locals must
        // be effectively final.
        CLoginView[] login = {null};
        // Beyond finding the form, the wait also requires the login button to be on screen, no
        // progress indicator and no key exchange running, so the touch lands on a form that is
        // ready.
        assertTrue("login form", app.pump(() -> (login[0] = common.UI.Component.MainMenu.find(app.master.getWindow().getDecorView(), CLoginView.class)) != null
                && common.UI.Component.MainMenu.onScreen(login[0].findViewById(R.id.login_btn)) && !app.master.isShowProgress() && !handshaking(), 60000));
        // The ID field is still empty when login is touched, which raises the alert awaited next.
        assertTrue(AppDriver.touch(login[0].findViewById(R.id.login_btn)));
        assertTrue("alert", app.pump(() -> dialogText().contains("증권사 아이디를 입력하세요."), 10000));
        android.view.View decor = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.view.View panel = decor.findViewById(R.id.main_content_text);
        // Climbs from the message view through its parents until one has a background reporting
        // PixelFormat.OPAQUE. Reaching the decor view means no such panel lies between them.
        while (panel != decor && (panel.getBackground() == null || panel.getBackground().getOpacity() != android.graphics.PixelFormat.OPAQUE)) {
            panel = (android.view.View) panel.getParent();
        }
        assertTrue("opaque panel under the message", panel != decor);
        // Ends the tasks AppDriver started for this test.
        AppDriver.stopTasks();
    }

    @Test
    public void startChainLoginFormExchangesTheKeyThenChecksAccounts() {
        // Runs the app's real start chain through AppDriver rather than the Master subclass that
        // skips the intro.
        AppDriver.startServers();
        relay.RelayData.get().certificates.clear();
        // The stored firstPermission flag is set to false and overlay drawing is allowed before
        // launch, so both are in place from the start chain's first step.
        common.Data.PreferenceStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getPreferences().edit().putBoolean("firstPermission", false).commit();
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        AppDriver app = AppDriver.launch(null).behindLicence(true);
        // The ok button being shown marks the start chain's login form as reached.
        assertTrue(app.pump(() -> app.master.findViewById(R.id.ok_btn) != null && app.master.findViewById(R.id.ok_btn).isShown(), 60000));
        // the start's key exchange came first: IN05, then IN06 with the certificate the relay took
        assertEquals(1, relay.RelayData.get().certificates.size());
        keypad(app.master, (CSecurityEditText) app.master.findViewById(R.id.id_edit), "test01");
        keypad(app.master, (CSecurityEditText) app.master.findViewById(R.id.pw_edit), "pass1234");
        app.master.findViewById(R.id.ok_btn).performClick();
        // String.valueOf turns a missing toast into "null", so the comparison stays false until
        // the member-check toast appears.
        until("member check", () -> "회원인증 완료되었습니다.".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // After the member check, the stored _login_first flag is true.
        assertTrue(common.Data.PreferenceStore.getInstance(app.master).getPreferences().getBoolean("_login_first", false));
        AppDriver.stopTasks();
    }

    @Test
    public void accountWithoutSmartphoneUseOpensApplication() {
        Master m = login("test02", "pass5678");
        // For test02 the login ends in a guide dialog about applying for smartphone use, not in a
        // session.
        until("guide", () -> dialogText().contains("스마트폰 서비스 이용신청"));
        ((common.UI.Component.CCustomDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Accepting the guide starts the application activity instead of logging in.
        android.content.Intent started = org.robolectric.Shadows.shadowOf(m).getNextStartedActivity();
        assertEquals(CAccntContractReqActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(DeviceInfoManager.getInstance().getUserInfo().isLoggedIn());

        // The captured intent is replayed into a built activity, so the application form runs with
        // the same extras.
        CAccntContractReqActivity req = org.robolectric.Robolectric.buildActivity(CAccntContractReqActivity.class, started).setup().get();
        keypad(req, (CSecurityEditText) req.findViewById(R.id.account_contract_id_pwd_edittext), "5678");
        ((android.widget.CheckBox) req.findViewById(R.id.account_contract_agree_check)).setChecked(true);
        req.findViewById(R.id.account_contract_all_request_button).performClick();
        until("applied", () -> dialogText().contains("스마트폰 이용 일괄 신청 완료"));
        // The server now marks test02's first account for smartphone use.
        assertTrue(trade.TradeData.get().user("test02").accounts.get(0).mobileUse);
    }

    @Test
    public void sessionEventsWarnAndForceLogout() {
        Master m = login("test01", "pass1234");
        await(m, COrderBidView.class);
        trade.TradeServer server = trade.TradeServer.instance();
        // The first pushed event yields only a warning dialog. The second yields the forced-exit
        // dialog, and dismissing that dialog finishes the main activity.
        server.pushSessionEvent("test01", "dc", "OTHERDEVICE0001", "N");
        until("warning", () -> dialogText().contains("다른 단말기에서 고객님의 접속 정보가 발생했습니다."));
        server.pushSessionEvent("test01", "dd", "OTHERDEVICE0001", "Y");
        until("forced logout", () -> dialogText().contains("강제 종료"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        until("logged out", () -> m.isFinishing());
        assertFalse(DeviceInfoManager.getInstance().getUserInfo().isLoggedIn());
    }

    @Test
    public void idleTimeoutLogsOutToLoginScreen() throws Exception {
        Master m = login("test01", "pass1234");
        await(m, COrderBidView.class);
        // Backdates the keep-alive manager's private lastActivityTime by 7,200,001 ms (two hours
        // and one millisecond) instead of waiting in real time. The manager's own check is then
        // expected to log out.
        java.lang.reflect.Field f = com.WelriDex.WRTStock.Network.KeepAliveManager.class.getDeclaredField("lastActivityTime");
        f.setAccessible(true);
        f.setLong(com.WelriDex.WRTStock.Network.KeepAliveManager.getInstance(), System.currentTimeMillis() - 7_200_001L);
        // Both conditions are needed: the client is logged out and the login form is back on the
        // main screen.
        until("login screen", () -> !DeviceInfoManager.getInstance().getUserInfo().isLoggedIn()
                && find(m.getWindow().getDecorView(), CLoginView.class) != null);
    }
}
