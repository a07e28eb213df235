package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.WelriDex.WRTStock.UI.CMaster;
import com.WelriDex.WRTStock.UI.CPermissionActivity;

import common.Data.PreferenceStore;
import common.UI.CCommonActivity;
import common.UI.CInitManager;
import common.UI.Menu.CMenuItemInfo;
import common.network.BackgroundTask;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test-side driver of the app's start (used by the start command StartApp and the start tests):
 * brings up the replacement servers, launches CMaster the way the launcher does, plays the system's
 * part (starting the activity asked for, handing its result back, running the main looper while
 * the app's background tasks talk to the servers) and reads what the screen shows.
 *
 * "Behind the licence check": the app's own chain stops for good at the V-Guard step (message 40,
 * HANDLE_VACCINE). When asked, the driver takes message 40 out of the activity's handler before it
 * runs and sends the message after it (50, HANDLE_PROMOTION) instead. This is done only here, from
 * the test side.
 */
public final class AppDriver {
    public final ActivityController<CMaster> controller;
    public final CMaster master;
    private final Handler masterHandler;
    private boolean behindLicence;
    /** Intent of the activity last opened by openAskedFor */
    private Intent asked;

    private AppDriver(ActivityController<CMaster> controller) {
        this.controller = controller;
        this.master = controller.get();
        this.masterHandler = masterHandler(master);
    }

    /**
     * Replacement servers of stubs/ on loopback: order relay, HTTP stand-in, trading server and
     * certificate relay (each a no-op when already up).
     */
    public static void startServers() {
        for (String server : new String[] {"relay.RelayServer", "web.HttpStandIn", "trade.TradeServer", "certrelay.CertRelayServer"}) {
            try {
                Class.forName(server).getMethod("start").invoke(null);
            } catch (ReflectiveOperationException | RuntimeException e) {
                System.err.println(server + " not started: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        playStore();
    }

    /** The Play store's billing service on this device: the stand-in answering unpaid. */
    public static final com.android.vending.billing.PlayBillingStandIn playBilling = new com.android.vending.billing.PlayBillingStandIn();

    /** Puts the Play store app's billing service (PlayBillingStandIn) on the test device. */
    static void playStore() {
        android.app.Application a = org.robolectric.RuntimeEnvironment.getApplication();
        if (a == null) return; // a class-level start (no device yet); each test's start installs it
        android.content.ComponentName c = new android.content.ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(a.getPackageManager()).addServiceIfNotPresent(c);
        shadowOf(a.getPackageManager()).addIntentFilterForService(c, new android.content.IntentFilter(bind.getAction()));
        shadowOf(a).setComponentNameAndServiceForBindServiceForIntent(bind, c, playBilling);
    }

    /**
     * Device state of a user who logged in before: the stored login is kept (the login form is
     * skipped), and "draw over other apps" is allowed (V-Guard asks for it).
     */
    public static void storedLogin() {
        android.content.SharedPreferences.Editor ed = PreferenceStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getPreferences().edit();
        ed.putBoolean("_login_first", true);
        ed.commit();
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Launches CMaster as the launcher does (MAIN intent) and runs its intro. */
    public static AppDriver launch(Intent intent) {
        stopTasks();
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setClassName(org.robolectric.RuntimeEnvironment.getApplication(), CMaster.class.getName());
        ActivityController<CMaster> c = Robolectric.buildActivity(CMaster.class, intent).setup();
        return new AppDriver(c);
    }

    /**
     * Cancels the app's background tasks still running (a test's end): their results would
     * otherwise reach the next test's main looper in this JVM.
     */
    public static void stopTasks() {
        for (BackgroundTask t : new ArrayList<>(BackgroundTask.tasks)) t.cancel(false);
        BackgroundTask.tasks.clear();
        common.network.ConnectionManager.getInstance().disconnect();
    }

    /**
     * Starts the services the app asked for (the main screen starts CTStockService), as the system
     * does: created and handed their start command.
     */
    public static void startAskedServices() {
        Intent i;
        while ((i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> type = Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class);
                Robolectric.buildService(type, i).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public AppDriver behindLicence(boolean on) {
        behindLicence = on;
        return this;
    }

    static Handler masterHandler(CCommonActivity activity) {
        try {
            Field f = CCommonActivity.class.getDeclaredField("mMasterHandler");
            f.setAccessible(true);
            return (Handler) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds or timeoutMs (real time) passes. Due messages
     * run one by one; while the app's background tasks are busy it waits; when all is quiet the
     * clock moves on to the next delayed message (intro frames, timers).
     */
    public boolean pump(BooleanSupplier until, long timeoutMs) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + timeoutMs;
        long quietSince = System.currentTimeMillis();
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            if (behindLicence && masterHandler.hasMessages(CInitManager.HANDLE_VACCINE)) {
                masterHandler.removeMessages(CInitManager.HANDLE_VACCINE);
                masterHandler.sendEmptyMessage(CInitManager.HANDLE_PROMOTION);
            }
            if (!looper.isIdle()) {
                looper.runOneTask();
                quietSince = System.currentTimeMillis();
                continue;
            }
            if (!BackgroundTask.tasks.isEmpty() || System.currentTimeMillis() - quietSince < 150) {
                sleep(10);
                continue;
            }
            if (!looper.getNextScheduledTaskTime().equals(Duration.ZERO)) {
                looper.runOneTask();
                quietSince = System.currentTimeMillis();
                continue;
            }
            sleep(10);
        }
        return true;
    }

    /**
     * Runs the main looper until the activity's screen shows what quote gives (texts in that order),
     * then until it shows a later, different value of quote: the screen follows a
     * source that moves by itself, such as the relay's real-time pushes. Checked every 200 ms.
     */
    public boolean follows(Activity activity, java.util.function.Supplier<List<String>> quote, long timeoutMs) {
        List<String> first = new ArrayList<>();
        long[] next = {0};
        return pump(() -> {
            if (System.currentTimeMillis() < next[0]) return false;
            next[0] = System.currentTimeMillis() + 200;
            List<String> q = quote.get();
            if (!shows(screenTexts(activity), q)) return false;
            if (first.isEmpty()) first.addAll(q);
            return !q.equals(first);
        }, timeoutMs);
    }

    private static boolean shows(List<String> texts, List<String> q) {
        int k = 0;
        for (String t : texts) if (k < q.size() && t.equals(q.get(k))) k++;
        return k == q.size();
    }

    /** True when nothing is left to run: no due or delayed message and no background task. */
    public boolean quiet() {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        return looper.isIdle() && BackgroundTask.tasks.isEmpty() && looper.getNextScheduledTaskTime().equals(Duration.ZERO);
    }

    /** Runs until the chain waits for something outside the app (or timeout); returns quietly. */
    public void settle(long timeoutMs) {
        long[] idleSince = {0};
        pump(() -> {
            if (!quiet()) { idleSince[0] = 0; return false; }
            if (idleSince[0] == 0) idleSince[0] = System.currentTimeMillis();
            return System.currentTimeMillis() - idleSince[0] > 800;
        }, timeoutMs);
    }

    /** Activity CMaster asked to start for a result, or null. */
    public ShadowActivity.IntentForResult peekStartedForResult() {
        return shadowOf(master).peekNextStartedActivityForResult();
    }

    /**
     * Starts the activity of this type CMaster asked for a result (as the system does: CMaster is
     * paused and stopped under it); its result goes back to CMaster with handBack.
     */
    public <T extends Activity> T openAskedFor(Class<T> type) {
        ShadowActivity.IntentForResult req = shadowOf(master).getNextStartedActivityForResult();
        if (req == null || !type.getName().equals(req.intent.getComponent().getClassName())) {
            throw new IllegalStateException(type.getSimpleName() + " was not asked for: " + (req == null ? null : req.intent));
        }
        asked = req.intent;
        controller.pause().stop();
        return Robolectric.buildActivity(type, req.intent).setup().get();
    }

    /** Hands the result of the activity opened by openAskedFor back to CMaster once it closed; CMaster comes back on screen. */
    public void handBack(Activity started) {
        if (!started.isFinishing()) throw new IllegalStateException(started.getClass().getSimpleName() + " is still open");
        shadowOf(master).receiveResult(asked, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        controller.restart().resume();
    }

    /**
     * Opens the permission screen CMaster asked for, taps agree or deny-and-confirm, and hands its
     * result back to CMaster, as the system does.
     */
    public CPermissionActivity answerPermission(boolean agree) {
        ShadowActivity.IntentForResult req = shadowOf(master).getNextStartedActivityForResult();
        if (req == null || !CPermissionActivity.class.getName().equals(req.intent.getComponent().getClassName())) {
            throw new IllegalStateException("permission screen was not asked for: " + (req == null ? null : req.intent));
        }
        CPermissionActivity permission = Robolectric.buildActivity(CPermissionActivity.class, req.intent).setup().get();
        if (agree) {
            permission.findViewById(com.WelriDex.WRTStock.R.id.permission_agr_btn).performClick();
        } else {
            permission.findViewById(com.WelriDex.WRTStock.R.id.permission_den_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog confirm = ShadowDialog.getLatestDialog();
            if (confirm instanceof android.app.AlertDialog) {
                ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (confirm != null) {
                clickText(confirm.getWindow().getDecorView(), "확인");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity sp = shadowOf(permission);
        if (permission.isFinishing()) {
            shadowOf(master).receiveResult(req.intent, sp.getResultCode(), sp.getResultIntent());
        }
        return permission;
    }

    /** Clicks the first visible view showing this text; false when there is none. */
    public static boolean clickText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickText(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Taps v as a finger does: a DOWN and an UP at its centre on screen, dispatched to the root view
     * of its window (so whatever lies on top of v takes the touch), then runs the posted click.
     * False when v is not on screen.
     */
    public static boolean touch(View v) {
        if (v == null || !v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) return false;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, y, 0);
        v.getRootView().dispatchTouchEvent(down);
        v.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Touches (as touch does) the first visible view under root showing this text; false when there is none. */
    public static boolean touchText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return touch(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (touchText(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Dialogs on screen now. */
    public static List<Dialog> shownDialogs() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) list.add(d);
        }
        return list;
    }

    /**
     * What the screen shows: texts of the visible views of the activity (a favorite-bar button,
     * which shows only an icon, by its menu label in brackets), then of each dialog on screen, then
     * the latest toast.
     */
    public static List<String> screenTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        layout(decor, decor.getWidth() > 0 ? decor.getWidth() : 0, decor.getHeight() > 0 ? decor.getHeight() : 0);
        out.add("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closing)" : ""));
        collect(decor, out);
        for (Dialog d : shownDialogs()) {
            out.add("== dialog");
            collect(d.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null) {
            out.add("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            Rect r = new Rect();
            if (!v.getGlobalVisibleRect(r)) return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim().replace('\n', ' '));
            } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
                out.add("<" + ((EditText) v).getHint() + ">");
            }
        } else if (v instanceof common.UI.Menu.Favorite.CFavoriteMenuButton && v.getTag() instanceof CMenuItemInfo) {
            out.add("[" + ((CMenuItemInfo) v.getTag()).label + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    private static void layout(View v, int w, int h) {
        if (w <= 0 || h <= 0) {
            android.util.DisplayMetrics dm = v.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /** Draws the activity's window, and a dialog on screen over it, into a PNG file. */
    public static File savePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        android.util.DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        layout(decor, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        List<Dialog> dialogs = shownDialogs();
        if (!dialogs.isEmpty()) {
            View dv = dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
            int dw = w * 9 / 10;
            dv.measure(View.MeasureSpec.makeMeasureSpec(dw, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            dv.layout(0, 0, dw, dv.getMeasuredHeight());
            canvas.drawColor(0x88000000);
            canvas.save();
            canvas.translate((w - dw) / 2f, (h - dv.getMeasuredHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        if (ShadowToast.getLatestToast() != null) {
            // the toast, as the device shows it near the bottom
            android.graphics.Paint p = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            p.setTextSize(14 * dm.density);
            String text = ShadowToast.getTextOfLatestToast();
            List<String> lines = new ArrayList<>();
            int maxW = w * 8 / 10;
            StringBuilder line = new StringBuilder();
            for (char ch : text.toCharArray()) {
                if (ch == '\n' || p.measureText(line.toString() + ch) > maxW) { lines.add(line.toString()); line.setLength(0); if (ch == '\n') continue; }
                line.append(ch);
            }
            lines.add(line.toString());
            float lh = p.getTextSize() * 1.4f, pad = 12 * dm.density;
            float boxH = lines.size() * lh + 2 * pad, top = h - boxH - 64 * dm.density;
            p.setColor(0xdd333333);
            canvas.drawRoundRect(new android.graphics.RectF(w / 20f, top, w - w / 20f, top + boxH), pad, pad, p);
            p.setColor(Color.WHITE);
            for (int i = 0; i < lines.size(); i++) canvas.drawText(lines.get(i), w / 20f + pad, top + pad + (i + 1) * lh - lh * 0.3f, p);
        }
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
