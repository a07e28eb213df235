package common.UI.Interest.Consult;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.AppDriver;

import com.WelriDex.WRTStock.UI.Login.CLoginView;
import com.WelriDex.WRTStock.UI.Login.TradeHarness;
import com.WelriDex.WRTStock.UI.Order.COrderBidView;

import common.Data.DeviceInfoManager;
import common.UI.Component.MainMenu;
import common.UI.Interest.CInterestTopSummaryEventView;
import common.UI.Interest.Current.CInterestCurrentActivity;
import common.UI.Menu.CMenuNewWindowActivity;
import common.UI.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import relay.RelayData;

/** 종목진단 (the consultation board) from CMaster: the stock bar's 진단 opens the board of the current stock in a window of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CConsultJobsTest {

    /** Types a code in the title bar's search and touches the row found: that stock's 호가 opens. */
    static void pick(AppDriver app, String code) {
        EditText box = app.master.findViewById(R.id.title_search_edit);
        box.setText(code);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = app.master.mTitleSearchResult.findViewById(R.id.search_result_list);
        assertTrue("search " + code, app.pump(() -> list.isShown() && AppDriver.touchText(list, code), 30000));
        assertTrue("호가 " + code, app.pump(() -> bar(app) != null && bar(app).isShown()
                && code.equals(DeviceInfoManager.getInstance().getEventInfo().code), 30000));
        app.settle(10000);
    }

    static CInterestTopSummaryEventView bar(AppDriver app) {
        return MainMenu.find(app.master.getContentView(), CInterestTopSummaryEventView.class);
    }

    /** Touches the stock bar's 진단; the board opens in a window of its own and loads its page for the code. */
    static CMenuNewWindowActivity diagnose(AppDriver app, String code) {
        assertTrue(AppDriver.touch(bar(app).findViewById(R.id.diag_btn)));
        return window(app, code);
    }

    /** The board's window that CMaster asked for (CMenuNewWindowActivity), opened once the board has loaded its page for the code. */
    public static CMenuNewWindowActivity window(AppDriver app, String code) {
        assertTrue("window asked", app.pump(() -> app.peekStartedForResult() != null, 10000));
        CMenuNewWindowActivity window = app.openAskedFor(CMenuNewWindowActivity.class);
        assertTrue("board " + code, app.pump(() -> {
            CHnConsultMainLayout board = MainMenu.find(window.getWindow().getDecorView(), CHnConsultMainLayout.class);
            WebView web = board == null ? null : MainMenu.find(board, WebView.class);
            return web != null && String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("stock_code=" + code);
        }, 30000));
        return window;
    }

    /** The app at 005930's 호가 with the relay holding this nickname for the user. */
    static AppDriver price(String nickname) {
        AppDriver app = MainMenu.open(2000000, 2010000, 2010010);
        for (RelayData.User u : RelayData.get().users) u.nickname = nickname;
        DeviceInfoManager.getInstance().getUserInfo().loginCode = "";
        app.settle(10000);
        return app;
    }

    static void png(android.app.Activity screen, String name) throws Exception {
        AppDriver.savePng(screen, new java.io.File("/tmp/consult-" + name + ".png"));
    }

    /** A first-time user: 005930's board asks for a nickname and refuses an empty one; its 닫기 closes the board's window only (CMaster on 현재가); then 068270's and again 005930's board each load their stock (a second title search opens its row). */
    @Test
    public void secondStockShowsItsOwnBoard() throws Exception {
        AppDriver app = price("");
        CMenuNewWindowActivity[] window = {diagnose(app, "005930")};
        assertTrue("nickname asked", app.pump(() -> !AppDriver.shownDialogs().isEmpty()
                && AppDriver.shownDialogs().get(0).findViewById(R.id.popup_consult_nick_name_edittext) != null, 20000));
        android.app.Dialog popup = AppDriver.shownDialogs().get(0);
        png(window[0], "nickname");
        AppDriver.touch(popup.findViewById(R.id.popup_counsel_nick_regist_btn));
        assertTrue("empty refused", app.pump(() -> AppDriver.screenTexts(window[0]).contains("필명은 2~15자리로 이용하실 수 있습니다."), 10000));
        png(window[0], "empty");
        AppDriver.touchText(AppDriver.shownDialogs().get(AppDriver.shownDialogs().size() - 1).getWindow().getDecorView(), "확인");
        ((EditText) popup.findViewById(R.id.popup_consult_nick_name_edittext)).setText("바이오개미");
        AppDriver.touch(popup.findViewById(R.id.popup_counsel_nick_regist_btn));
        assertTrue("registered", app.pump(() -> AppDriver.screenTexts(window[0]).contains("바이오개미 님"), 20000));
        AppDriver.touchText(AppDriver.shownDialogs().get(AppDriver.shownDialogs().size() - 1).getWindow().getDecorView(), "확인");
        png(window[0], "005930");

        for (String code : new String[] {"068270", "005930"}) {
            assertTrue(AppDriver.touch(window[0].findViewById(R.id.hn_consel_close_button)));
            app.handBack(window[0]);
            assertTrue("현재가", app.pump(() -> !app.master.isFinishing() && bar(app) != null && bar(app).isShown(), 10000));
            assertTrue(MainMenu.tap(app.master.findViewById(R.id.favorite_menu_layout), 2000000));
            app.settle(10000);
            pick(app, code);
            window[0] = diagnose(app, code);
            assertTrue(code, app.pump(() -> ((TextView) MainMenu.find(window[0].getWindow().getDecorView(), CInterestTopSummaryEventView.class)
                    .findViewById(R.id.event_info_text)).getText().toString().contains(code), 20000));
        }
        png(window[0], "second");
    }

    /** A returning user (the relay holds a nickname for this device), logged in at 주문: 매수's 호가 > 진단 opens the board with that nickname, asking nothing; its 닫기 leaves the 매수 form of the stock on screen. */
    @Test
    public void returningUserOpensTheBoardFromTheOrder() throws Exception {
        TradeHarness.reset(); // logged out, as before a rerun too
        AppDriver app = MainMenu.open(3000000, -1, -1);
        for (RelayData.User u : RelayData.get().users) u.nickname = "돌아온개미";
        DeviceInfoManager.getInstance().getUserInfo().loginCode = "";
        android.view.View[] form = {null};
        assertTrue("login form", app.pump(() -> (form[0] = MainMenu.find(app.master.getContentView(), CLoginView.class)) != null
                && MainMenu.onScreen(form[0].findViewById(R.id.login_btn)), 60000));
        TradeHarness.keypad(app.master, form[0].findViewById(R.id.id_edit), "test01");
        TradeHarness.keypad(app.master, form[0].findViewById(R.id.pw_edit), "pass1234");
        TradeHarness.keypad(app.master, form[0].findViewById(R.id.cert_pw_edit), "cert1234");
        assertTrue(AppDriver.touch(form[0].findViewById(R.id.login_btn)));
        assertTrue("매수", app.pump(() -> (form[0] = MainMenu.find(app.master.getContentView(), COrderBidView.class)) != null
                && MainMenu.onScreen(form[0].findViewById(R.id.ui_order_bid_btn_price_asking)), 60000));
        app.settle(10000);
        assertTrue(AppDriver.touch(form[0].findViewById(R.id.ui_order_bid_btn_price_asking)));
        CInterestCurrentActivity book = app.openAskedFor(CInterestCurrentActivity.class);
        assertTrue("호가", app.pump(() -> MainMenu.onScreen(MainMenu.find(book.getWindow().getDecorView(), CInterestTopSummaryEventView.class)), 20000));
        app.settle(10000); // the book has loaded
        assertTrue(AppDriver.touch(MainMenu.find(book.getWindow().getDecorView(), CInterestTopSummaryEventView.class).findViewById(R.id.diag_btn)));
        assertTrue("호가 closed", app.pump(book::isFinishing, 10000));
        app.handBack(book);
        CMenuNewWindowActivity window = window(app, "005930");
        assertTrue(app.pump(() -> AppDriver.screenTexts(window).contains("돌아온개미 님"), 20000));
        png(window, "returning");
        assertTrue(AppDriver.shownDialogs().isEmpty());
        assertTrue(AppDriver.touch(window.findViewById(R.id.hn_consel_close_button)));
        app.handBack(window);
        assertTrue("매수 form", app.pump(() -> MainMenu.onScreen(form[0].findViewById(R.id.ui_order_bid_btn_ok))
                && ((TextView) form[0].findViewById(R.id.ui_order_top_label_event_name)).getText().toString().contains("예시전자"), 10000));
        png(app.master, "order");
    }
}
