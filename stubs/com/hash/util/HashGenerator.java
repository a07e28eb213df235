// Stand-in for the device-hash library com.hash.util.HashGenerator (vendor code, not available).
// Replaces: new HashGenerator(Context, "sha1"), createWifiHash(boolean), createHash(boolean) as
// called by common.Data.DeviceInfoManager. Gives a hex digest of the Wi-Fi MAC / ANDROID_ID.
package com.hash.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.security.MessageDigest;

public class HashGenerator {
    private final Context context;
    private final String algorithm;

    public HashGenerator(Context context, String algorithm) {
        this.context = context;
        this.algorithm = algorithm;
    }

    public String createWifiHash(boolean upper) throws Exception {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return hash(info == null ? "" : String.valueOf(info.getMacAddress()), upper);
    }

    public String createHash(boolean upper) throws Exception {
        return hash(String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)), upper);
    }

    private String hash(String text, boolean upper) throws Exception {
        byte[] digest = MessageDigest.getInstance("sha1".equalsIgnoreCase(algorithm) ? "SHA-1" : algorithm).digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format(upper ? "%02X" : "%02x", b));
        }
        return sb.toString();
    }
}
