// Stand-in for the device-id library com.device.id.DeviceIdentifier (vendor code, not available).
// Replaces: new DeviceIdentifier(Context, "sha1") and getMacAddress(boolean) as called by
// com.WelriDex.WRTStock.util.DisplayFormat. Gives the Wi-Fi MAC address the platform reports.
package com.device.id;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class DeviceIdentifier {
    private final Context context;

    public DeviceIdentifier(Context context, String algorithm) {
        this.context = context;
    }

    /** MAC address as "aa:bb:cc:dd:ee:ff"; hashed is not used by the app (always false). */
    public String getMacAddress(boolean hashed) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
        String mac = info != null ? info.getMacAddress() : null;
        return mac != null ? mac : "02:00:00:00:00:00";
    }
}
