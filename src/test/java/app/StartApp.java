package app;


import common.UI.Component.Content.CBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;

import java.io.File;

/**
 * Start command (README): starts the replacement servers on loopback, then the app as Android
 * does, runs the start-up chain, prints what the screen shows and saves a PNG of it.
 *
 *   mvn -q -B -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [options]
 *
 * Options (system properties):
 *   -Dstart.behindLicence=true  begin behind the V-Guard licence check: the runner sends the message
 *                               after it (50) to CMaster's handler instead of letting message 40 run
 *   -Dstart.permission=deny     answer the first-run permission screen with deny (default agree)
 *   -Dstart.storedLogin=false   no stored login: the chain stops at the broker login form (62)
 *   -Dstart.menu=4000000        after the main menu is up, open this top menu from the favorite bar
 *   -Dstart.png=FILE            PNG path (default /tmp/wrtstock-start.png)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        boolean behind = Boolean.getBoolean("start.behindLicence");
        boolean agree = !"deny".equals(System.getProperty("start.permission"));
        String menu = System.getProperty("start.menu", "");
        File png = new File(System.getProperty("start.png", "/tmp/wrtstock-start.png"));

        AppDriver.startServers();
        if (!"false".equals(System.getProperty("start.storedLogin"))) AppDriver.storedLogin();
        else org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        AppDriver app = AppDriver.launch(null).behindLicence(behind);

        // intro frames, then the first-run permission screen
        app.pump(() -> app.peekStartedForResult() != null || app.master.isFinishing(), 20000);
        if (app.peekStartedForResult() != null) {
            print("permission screen", AppDriver.screenTexts(app.answerPermission(agree)));
        }

        // the init chain against the replacement servers
        app.pump(() -> app.master.isFinishing() || app.master.getContentView() != null, 60000);
        app.settle(20000);

        if (!menu.isEmpty() && app.master.getContentView() != null) {
            View bar = app.master.findViewById(common.UI.R.id.favorite_menu_layout);
            if (!clickMenu(bar, Integer.parseInt(menu))) System.out.println("menu " + menu + " is not on the favorite bar");
            app.settle(20000);
        }

        CBaseView content = app.master.getContentView();
        System.out.println("certificates the relay took (IN05/IN06): " + relay.RelayData.get().certificates.size());
        print("screen", AppDriver.screenTexts(app.master));
        if (content != null) System.out.println("content view: " + describe(content));
        System.out.println("PNG: " + AppDriver.savePng(app.master, png).getAbsolutePath());
    }

    private static boolean clickMenu(View v, int viewID) {
        if (v.getTag() instanceof common.UI.Menu.CMenuItemInfo && ((common.UI.Menu.CMenuItemInfo) v.getTag()).viewID == viewID) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (clickMenu(g.getChildAt(i), viewID)) return true;
        }
        return false;
    }

    /** Class names of the frame and of the page inside it. */
    static String describe(View v) {
        StringBuilder sb = new StringBuilder(v.getClass().getName());
        View inner = v.findViewById(common.UI.R.id.common_ui_content_switcher);
        if (inner instanceof android.view.ViewGroup && ((android.view.ViewGroup) inner).getChildCount() > 0) {
            android.widget.ViewAnimator sw = (android.widget.ViewAnimator) inner;
            sb.append(" > ").append(sw.getCurrentView() == null ? "-" : sw.getCurrentView().getClass().getName());
        }
        return sb.toString();
    }

    private static void print(String title, java.util.List<String> lines) {
        System.out.println("---- " + title);
        for (String l : lines) System.out.println("  " + l);
    }
}
