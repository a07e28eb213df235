package common.UI.Component;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.AppDriver;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;

import org.robolectric.RuntimeEnvironment;

/** The app started as after an earlier login, opened at a menu by a deep link (behind the licence check). */
public final class MainMenu {
    private MainMenu() {
    }

    public static AppDriver open(int one, int two, int three) {
        AppDriver.startServers();
        AppDriver.storedLogin();
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getPreferences().edit().putBoolean("firstPermission", false).commit();
        DeviceInfoManager.getInstance().setEventInfo(new CEventInfo("005930", "예시전자"));
        Bundle menu = new Bundle();
        menu.putInt("_intent_one_depth_id", one);
        menu.putInt("_intent_two_depth_id", two);
        menu.putInt("_intent_three_depth_id", three);
        Intent push = new Intent("menu_bundle_gcm");
        push.putExtra("menu_bundle", menu);
        AppDriver app = AppDriver.launch(push).behindLicence(true);
        assertTrue("main menu: " + AppDriver.screenTexts(app.master),
                app.pump(() -> app.master.getContentView() != null || app.master.isFinishing(), 60000) && !app.master.isFinishing());
        return app;
    }

    /** True when v is shown with a height and at least part of it lies within the window. */
    public static boolean onScreen(View v) {
        return v != null && v.isShown() && v.getHeight() > 0 && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** True when a row of this list with a digit in its texts is on screen. */
    public static boolean rowOnScreen(ViewGroup list) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (onScreen(row) && digit(row)) return true;
        }
        return false;
    }

    private static boolean digit(View v) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().matches("(?s).*[0-9].*")) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (digit(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** The first shown view of this type under v. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) return (T) v;
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                T f = find(((ViewGroup) v).getChildAt(k), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the shown view carrying the menu item with this id (a favourite-bar or tab button). */
    public static boolean tap(View v, int viewID) {
        return tap(v, item -> item.viewID == viewID);
    }

    /** Taps the shown menu button with this label. */
    public static boolean tap(View v, String label) {
        return tap(v, item -> label.equals(item.label));
    }

    private static boolean tap(View v, java.util.function.Predicate<common.UI.Menu.CMenuItemInfo> which) {
        if (!v.isShown()) return false;
        if (v.getTag() instanceof common.UI.Menu.CMenuItemInfo && which.test((common.UI.Menu.CMenuItemInfo) v.getTag())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) if (tap(((ViewGroup) v).getChildAt(k), which)) return true;
        }
        return false;
    }
}
