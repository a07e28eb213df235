/*
 * Drives the certificate screens and the certificate service end to end against the servers
 * started by TradeHarness.servers. Each test starts from reset state with the NPKI folder emptied.
 * Most tests first run importByAuthNumber, so exactly one certificate sits at index 0 for the
 * later steps. Management, password change and signing then act on that index. certLogin uses the
 * same certificate through the login form, and its tests check the client's login state together
 * with either the server's failure count or its refusal message.
 */
package com.WelriDex.WRTStock.UI.Login;

import static com.WelriDex.WRTStock.UI.Login.TradeHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertService;
import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertificateManager;
import com.WelriDex.WRTStock.R;

import common.UI.Component.CSecurityEditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Certificate centre (import, management, signing, certificate login) against the replacement certificate relays. */
@RunWith(RobolectricTestRunner.class)
public class CertificateJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        // Servers start once per class; the per-test reset clears their data instead of restarting
        // them.
        servers();
    }

    @Before
    public void fresh() {
        reset();
        // Certificate files on disk are not touched by reset, so the entries directly inside the
        // NPKI folder are deleted here. listFiles returns null when the folder does not exist yet,
        // and the loop is then skipped.
        File[] old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "NPKI").listFiles();
        if (old != null) for (File f : old) f.delete();
    }

    static CertService certs() {
        return CertificateManager.getInstance().getCertService();
    }

    /** Import by the 12-digit auth number: the number is shown, then the certificate is fetched and stored. */
    static void importByAuthNumber() {
        CBringPubSimpleActivity a = Robolectric.buildActivity(CBringPubSimpleActivity.class).setup().get();
        TextView number = (TextView) a.findViewById(R.id.ui_activity_bringpubauth_tv_auth);
        // Spaces are stripped before matching, so a number shown in groups, such as "1234 5678
        // 9012", still counts. The wait ends only once there are exactly twelve digits.
        until("auth number", () -> number.getText().toString().replace(" ", "").matches("\\d{12}"));
        // Pressing close is what leads to the result dialog awaited next.
        a.findViewById(R.id.ui_activity_bringpubauth_btn_close).performClick();
        until("import result", () -> dialogText().contains("성공"));
        ((common.UI.Component.CCustomDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Confirming the success dialog finishes the activity. The result code -1 is
        // Activity.RESULT_OK, and the boolean extra reports the import to the caller.
        until("imported", a::isFinishing);
        assertEquals(-1, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("cpaca_ik_bringauth", false));
    }

    @Test
    public void importByAuthNumberStoresCertificate() {
        importByAuthNumber();
        // Exactly one certificate, owned by test01, follows a single import into an emptied
        // folder.
        assertEquals(1, certs().getUserCertList2().size());
        assertEquals("test01", certs().getUserCertList2().get(0).getUser());
    }

    @Test
    public void importByRegistrationNumber() {
        // With the auth type extra set to 2, the screen takes a number typed into its input field
        // and fetches the certificate when next is pressed.
        CBringPubAuthActivity a = Robolectric.buildActivity(CBringPubAuthActivity.class,
                new Intent().putExtra("BPAA_IK_AUTH_TYPE", 2)).setup().get();
        keypad(a, (CSecurityEditText) a.findViewById(R.id.ui_activity_bringpubauth_et_snoinput), "1234567890");
        a.findViewById(R.id.ui_activity_bringpubauth_btn_next).performClick();
        until("imported", () -> certs().getUserCertList2().size() == 1);
    }

    @Test
    public void managerListsAndPasswordChangeNeedsCurrentPassword() {
        importByAuthNumber();
        CPubAuthManageActivity manage = Robolectric.buildActivity(CPubAuthManageActivity.class).setup().get();
        ListView list = (ListView) manage.findViewById(R.id.ui_activity_pubauthmanage_lv_list);
        until("list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // Index 0 is the certificate just imported. The current password must match for the change
        // to go through.
        CPubAuthManagePwdModifyActivity pm = Robolectric.buildActivity(CPubAuthManagePwdModifyActivity.class,
                new Intent().putExtra("PAMPM_IK_CERTINDEX", 0)).setup().get();
        keypad(pm, (CSecurityEditText) pm.findViewById(R.id.ui_activity_pubauthmanage_pwdmodify_et_curpwd), "cert1234");
        keypad(pm, (CSecurityEditText) pm.findViewById(R.id.ui_activity_pubauthmanage_pwdmodify_et_newpwd), "newpass99");
        keypad(pm, (CSecurityEditText) pm.findViewById(R.id.ui_activity_pubauthmanage_pwdmodify_et_confirmpwd), "newpass99");
        pm.findViewById(R.id.ui_activity_pubauthmanage_pwdmodify_btn_ok).performClick();
        // Success is judged in the service itself: the new password passes and the old one no
        // longer does.
        until("changed", () -> certs().checkPassword(0, "newpass99"));
        assertFalse(certs().checkPassword(0, "cert1234"));
    }

    @Test
    public void signingNeedsTheCertificatePassword() {
        importByAuthNumber();
        // A wrong password yields null rather than an exception; the right one yields a 32-byte
        // result.
        assertNull(certs().signData2(0, "wrong", "data".getBytes()));
        assertEquals(32, certs().signData2(0, "cert1234", "data".getBytes()).length);
    }

    static Master certLogin(String certPassword) {
        // Returns without waiting, so each caller decides what to await: the order screen on
        // success or the refusal dialog on failure.
        Master m = master();
        selectMenu(m, 3000000, 0, 0);
        CLoginView login = await(m, CLoginView.class);
        keypad(m, (CSecurityEditText) login.findViewById(R.id.id_edit), "cert01");
        keypad(m, (CSecurityEditText) login.findViewById(R.id.pw_edit), "pass0000");
        keypad(m, (CSecurityEditText) login.findViewById(R.id.cert_pw_edit), certPassword);
        login.findViewById(R.id.login_btn).performClick();
        return m;
    }

    @Test
    public void certificateLoginSignsWithTheStoredCertificate() {
        importByAuthNumber();
        Master m = certLogin("cert1234");
        await(m, com.WelriDex.WRTStock.UI.Order.COrderBidView.class);
        assertTrue(common.Data.DeviceInfoManager.getInstance().getUserInfo().isLoggedIn());
        // After a correct password, the server records no certificate failures for cert01.
        assertEquals(0, trade.TradeData.get().user("cert01").certFails);
    }

    @Test
    public void wrongCertificatePasswordIsCountedByTheServer() {
        importByAuthNumber();
        certLogin("wrongpw1");
        // The server's message carries the running count, which is 1 after the first wrong try
        // because reset cleared earlier data.
        until("refusal", () -> dialogText().contains("공동인증서 비밀번호가 일치하지 않습니다. (오류횟수 1회)"));
        assertFalse(common.Data.DeviceInfoManager.getInstance().getUserInfo().isLoggedIn());
    }
}
