package com.WelriDex.WRTStock.UI.Login;

import static com.WelriDex.WRTStock.UI.Login.TradeHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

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

/** Broker login and session jobs (issue 9) against the replacement trading server over loopback. */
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
        keypad(m, (CSecurityEditText) login.findViewById(R.id.cert_pw_edit), "cert1234");
        ((Button) login.findViewById(R.id.login_btn)).performClick();
        return m;
    }

    @Test
    public void loginThroughKeypadOpensBuyScreen() {
        Master m = login("test01", "pass1234");
        COrderBidView bid = await(m, COrderBidView.class);
        assertNotNull(bid);
        CUserInfo ui = DeviceInfoManager.getInstance().getUserInfo();
        assertTrue(ui.isLoggedIn());
        assertEquals("test01", ui.accountId);
        assertEquals(1, ui.holdings.size());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        login("test01", "wrong999");
        until("error", () -> dialogText().contains("비밀번호가 일치하지 않습니다"));
        assertFalse(DeviceInfoManager.getInstance().getUserInfo().isLoggedIn());
    }

    @Test
    public void emptyIdShowsMessage() {
        Master m = master();
        selectMenu(m, 3000000, 0, 0);
        CLoginView login = await(m, CLoginView.class);
        ((Button) login.findViewById(R.id.login_btn)).performClick();
        until("alert", () -> dialogText().contains("증권사 아이디를 입력하세요."));
    }
}
