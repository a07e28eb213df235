/*
 * Application class that keeps a single runningActivity flag and logs its lifecycle. The flag is
 * reset to false on create and on terminate and is otherwise changed only through
 * setRunningActivity.
 */
package common.UI;

import android.app.Application;

import common.util.Logger;

public class CBaseApplication extends Application {
    private final static String TAG = CBaseApplication.class.getSimpleName();
    private boolean runningActivity;

    public boolean isRunningActivity() {
        return runningActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        runningActivity = false;
        if (Logger.enabled)
            Logger.log(TAG, "onCreate()");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (Logger.enabled)
            Logger.log(TAG, "onLowMemory()");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // onTerminate is only called in emulated environments. On real devices the flag is reset
        // only when a new process runs onCreate.
        runningActivity = false;
        if (Logger.enabled)
            Logger.log(TAG, "onTerminate()");
    }

    public void setRunningActivity(boolean running) {
        this.runningActivity = running;
    }
}
