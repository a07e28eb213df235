// Stand-in for the V-Guard SDK's StatusStore (vendor code, not available): the engine's
// status flags, held in memory. Nothing is ever authenticated here, so no licence is granted.
package kr.co.zenvenix.vguard2;

import android.content.Context;

public class StatusStore {
    private static boolean initialized, syncScanning, asyncScanning, rootChecking, updating, updateStarted;
    private static int rootCheckState;
    private static String lastCheckAuthTime = "";

    public static void load(Context context) {}
    public static void save(Context context) {}
    public static void setInitialized(boolean b) { initialized = b; }
    public static void setSyncScanning(boolean b) { syncScanning = b; }
    public static void setAsyncScanning(boolean b) { asyncScanning = b; }
    public static void setRootChecking(boolean b) { rootChecking = b; }
    public static void setUpdating(boolean b) { updating = b; }
    public static void setUpdateStarted(boolean b) { updateStarted = b; }
    public static void setRootCheckState(int s) { rootCheckState = s; }
    public static void setLastCheckAuthTime(String t) { lastCheckAuthTime = t; }
    public static String getLastCheckAuthTime() { return lastCheckAuthTime; }
    public static boolean isScanning() { return syncScanning || asyncScanning; }
    public static boolean isUpdating() { return updating; }
    public static boolean isLogging() { return false; }
    public static boolean isChecking() { return rootChecking; }
    public static boolean hasAuthenticated() { return false; }
    public static boolean isAuthDoneForApi9() { return false; }
    public static boolean isAuthDoneForApi26() { return false; }
    public static boolean isLicenseExpired() { return false; }
    public static boolean isLicenseOver() { return false; }
    public static boolean isLicenseInvalid() { return true; }
}
