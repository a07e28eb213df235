/*
 * Base activity for the app's screens. It colors the system bars, wires a default back button
 * whenever content changes, keeps an int-keyed tag store and has start/stop helpers for the
 * T-Stock service and widget alarms. It also runs a progress overlay: subclasses assign
 * mProgressView, showProgress posts a 30-second timeout on that view, and hideProgress or the
 * timeout hides it again. While the overlay is visible, releasing the back key cancels every entry
 * in BackgroundTask.tasks instead of leaving the screen. The menu hooks and the screen on/off
 * callbacks are empty here for subclasses to override.
 */
package common.UI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import common.Data.DeviceInfoManager;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.ISelectMenuListener;
import common.UI.Service.CTStockService;
import common.UI.Service.CTStockServiceReceiver;
import common.network.BackgroundTask;
import common.util.Logger;

import java.util.Enumeration;

public abstract class CBaseActivity extends Activity implements ISelectMenuListener {
    /**
     * progress bar timeout
     */
    private static final long PROGRESS_TIMEOUT = 1000 * 30;
    public final static String TAG = CBaseActivity.class.getSimpleName();
    public boolean mIgnoreResume;
    protected final int  PERMISSION_REQ_BEFORE_INTRO = 100;
    protected final int  PERMISSION_REQ_AFTER_INTRO = 200;
    /**
     * Mirrors the last code passed to setActivityResult. It stays 0 when only setResult is called
     * directly.
     */
    protected int mResultCode = 0;
    /**
     * The overlay shown by showProgress. It stays null unless a subclass assigns it, and while it
     * is null every progress method does nothing.
     */
    protected View mProgressView;
    protected boolean mUseFlag;
    /**
     * Per-activity tags keyed by int. Putting an existing key replaces its value, and the whole
     * store is emptied in onDestroy.
     */
    private final SparseArray<Object> mTagHashMap = new SparseArray<>();
    /**
     * Posted on mProgressView with PROGRESS_TIMEOUT (30,000 ms) each time the overlay is shown, so
     * a request that never calls hideProgress cannot leave the overlay up.
     */
    private Runnable mProgressTimeoutRunnable = new Runnable() {
        public void run() {
            // hide the progress bar once the timeout has passed
            if (Logger.enabled)
                Logger.error(TAG, "mProgressTimeoutRunnable timeout occur!");

            if(mProgressView != null) {
                mProgressView.setVisibility(View.GONE);
                mProgressView.setClickable(true);
            }
        }
    };

    private void clearInternalData() {
        //clear map
        mTagHashMap.clear();
    }

    public void doSelectMenu(Bundle menuInfo) {
    }

    public void doSelectMenu(Bundle menuInfo, boolean usePopupBack) {
    }

    public CMenuItemInfo getCurrentMenuItemInfo() {
        return null;
    }

    public Object getTag(int key) {
        return mTagHashMap.get(key);
    }

    public void hideProgress() {
        if(mProgressView != null) {
            mProgressView.removeCallbacks(mProgressTimeoutRunnable);
            mProgressView.setVisibility(View.GONE);
            mProgressView.setClickable(true);
        }
    }

    public boolean isShowProgress() {
        return isShowProgress(false);
    }

    /**
     * @param notHide false: progress bar is just showing, true: progress bar is showing and clickable
     */
    public boolean isShowProgress(boolean notHide) {
        return  mProgressView != null && mProgressView.getVisibility() == View.VISIBLE
                && (!notHide || mProgressView.isClickable());
    }

    public boolean isUseFlag() {
        return mUseFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colors the status and navigation bars on every screen. Below Lollipop, setStatusBarColor
        // does nothing.
        setStatusBarColor(Color.parseColor("#474542"));
        if (Logger.enabled)
            Logger.log(TAG, "onCreate()" + "savedInstanceState=" + savedInstanceState);
        mUseFlag = false;
        mIgnoreResume = false;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The window bar's 뒤로 (ui_common_activity_main_layout) goes back unless the screen sets its own listener.
        View top = findViewById(R.id.ui_activity_top_button);
        // onContentChanged runs after each setContentView, so this default listener is installed
        // first and any listener a subclass sets afterwards replaces it.
        if (top != null) top.setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        clearInternalData();

        if (Logger.enabled)
            Logger.log(TAG, "onDestroy()");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !event.isLongPress()) {

            // Only the plain visibility check is used here, so a non-clickable overlay also turns
            // the back key into a cancel.
            if (isShowProgress()) {

                // Any exception while cancelling is logged and swallowed, so the key event is
                // still consumed below.
                try {
                    Enumeration<BackgroundTask> tasks = BackgroundTask.tasks.elements();

                    while (tasks.hasMoreElements()) {
                        BackgroundTask element = tasks.nextElement();
                        element.cancel(true);
                    }

                } catch (Exception e) {
                    if (Logger.enabled)
                        Logger.error(TAG, "onKeyUp", e);
                }

                // The overlay is hidden only when tasks were registered. With an empty list it
                // stays up until its timeout, yet the back press is still consumed.
                if (BackgroundTask.tasks.size() > 0) {
                    BackgroundTask.tasks.clear();
                    hideProgress();
                }

                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Logger.enabled)
            Logger.log(TAG, "onPause()");

        // Keep-screen-on is always cleared when the activity pauses, and onResume restores it from
        // the app setting.
        setKeepScreenOn(false);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        if (Logger.enabled) {
            Logger.log(TAG, "onLayoutRequestPermissionsResult.CBaseActivity");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (Logger.enabled)
            Logger.log(TAG, "onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Logger.enabled)
            Logger.log(TAG, "onResume()");

        // keep the screen on if the app setting asks for it
        if(DeviceInfoManager.getInstance().getAppInfo().keepScreenOn) {
            setKeepScreenOn(true);
        }
    }

    public void onScreenOff() {

    }

    public void onScreenOn() {

    }

    protected void onStart() {
        super.onStart();
        if (Logger.enabled)
            Logger.log(TAG, "onStart()");
    }

    protected void onStop() {
        super.onStop();
        if (Logger.enabled)
            Logger.log(TAG, "onStop()");
    }

    /**
     * Sets the platform result and records it in mResultCode in one step.
     */
    protected void setActivityResult(int resultCode) {
        super.setResult(resultCode);
        mResultCode = resultCode;
    }

    protected void setActivityResult(int resultCode, Intent data) {
        super.setResult(resultCode, data);
        mResultCode = resultCode;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        View decorView = getWindow().getDecorView();
        decorView.setKeepScreenOn(keepScreenOn);
    }

    public void setMenuSelect(int actionId) {
    }

    /**
     * Adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS because the window ignores the bar colors without it.
     * The navigation bar gets the same color as the status bar.
     */
    public void setStatusBarColor(int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }

    public void setTag(int key, Object tag) {
        mTagHashMap.put(key, tag);
    }

    public void setUseFlag(boolean useFlag) {
        mUseFlag = useFlag;
    }

    public void showProgress() {
        showProgress(true);
    }

    public void showProgress(boolean clickable) {
        if(mProgressView != null) {
            mProgressView.setClickable(clickable);
            mProgressView.setVisibility(View.VISIBLE);
            // Removing the callback before posting restarts the 30-second timer, so showing the
            // overlay again extends the deadline rather than keeping the earlier one.
            mProgressView.removeCallbacks(mProgressTimeoutRunnable);
            mProgressView.postDelayed(mProgressTimeoutRunnable, PROGRESS_TIMEOUT);
        }
    }

    /**
     * Starts the T-Stock service
     */
    public void startTStockService() {
        Intent intent = new Intent(this, CTStockService.class);
        // From Android O the service is started as a foreground service, and the platform then
        // requires it to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Starts the T-Stock widget
     */
    public void startWidget() {
        CTStockServiceReceiver.sendStartAlarm(this);
    }

    /**
     * Stops the T-Stock service
     */
    public void stopTStockService() {
        Intent intent = new Intent(this, CTStockService.class);
        stopService(intent);
    }

    /**
     * Stops the T-Stock widget
     */
    public void stopWidget() {
        CTStockServiceReceiver.sendStopAlarm(this);
    }
}
