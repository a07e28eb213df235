// Stand-in for the V-Guard SDK's Helper (vendor code, not available).
package kr.co.zenvenix.vguard2;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Helper {
    public static boolean hasPhoneStatePermission(Context context) {
        return context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
    public static int getNetworkState(Context context) { return 0; }
    public static boolean checkPackage(Context context, String packageName) { return false; }
    public static String getDbInfo(Context context, int type) { return ""; }
    public static String getDeviceInfo(Context context) { return android.os.Build.MODEL; }
    public static String getLogTime() { return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()); }
    public static ArrayList<ScanResult> loadScanResults(Context context, String path) { return new ArrayList<>(); }
}
