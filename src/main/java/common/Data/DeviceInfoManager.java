/*
 * Gathers device, user, app and event details for the rest of the app and caches them in one
 * shared instance. Callers set a Context first. After that, getters build each record lazily:
 * getDeviceInfo runs updateDeviceInfo, which probes telephony, network interfaces, Wi-Fi and
 * hashes, and writes phone number and MAC values to preferences through PreferenceStore so later
 * calls can fall back to them. The current event comes from setEventInfo, the latest stored event,
 * or a default, and setEventInfo notifies one registered listener. clear drops the cached device,
 * user, app and RA records so they are rebuilt on next access.
 */
package common.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hash.util.HashGenerator;
import common.Fcm.FcmPushManager;
import common.RA.Data.CRAUserInfo;
import common.UI.Search.CEventDataManager;
import common.util.DataUtils;
import common.util.Logger;
import common.util.ScrambleCodec;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.List;

public class DeviceInfoManager{
    private final static String logTag = "c";

    public static int counter;
    public static int mode = 1;
    /**
     * Created on the first getInstance call and kept for the process, so all callers share the
     * cached records below.
     */
    private static DeviceInfoManager instance = null;

    /**
     * Must be set through setContext before any getter builds a record, because the probes and
     * preference reads dereference it.
     */
    private Context context = null;
    private CDeviceInfo deviceInfo;
    private CUserInfo userInfo;
    private CAppInfo appInfo;
    private CEventInfo eventInfo;
    /**
     * Fallback that getEventInfo uses only when there is no current or stored recent event.
     */
    private CEventInfo defaultEventInfo;
    private CAdInfo adInfo;
    private CRAUserInfo raUserInfo;
    private EventChangeListener listener;

    public static DeviceInfoManager getInstance() {
        if (instance == null) {
            instance = new DeviceInfoManager();
        }
        return instance;
    }

    /**
     * Returns the line-1 number from TelephonyManager and keeps a scrambled copy under
     * "_line1_number". When the SIM counts as ready but no number is reported, the stored copy is
     * decrypted and returned instead, and nothing is written. When the SIM is not ready, the
     * stored copy is removed, but whatever TelephonyManager reported is still returned.
     */
    private String loadPhoneNumber(boolean isSimReady) {
        String phoneNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getLine1Number();
        SharedPreferences.Editor prefsEditor = PreferenceStore.getInstance(context).getPreferences().edit();
        if (isSimReady) {
            if(phoneNumber == null) {
                // This early return skips the commit, which is harmless because the editor holds
                // no changes on this path.
                return PreferenceStore.getInstance(context).getDecryptedString("_line1_number", null);
            } else {
                String encripted = new String(ScrambleCodec.encrypt3(phoneNumber));
                prefsEditor.putString("_line1_number", encripted);
            }
        } else {
            prefsEditor.remove("_line1_number");
        }
        prefsEditor.commit();
        return phoneNumber;
    }

    /**
     * Maps the SIM operator string to a carrier label by substring search and returns "" when the
     * SIM is not ready or nothing matches. The "05" check runs first, so a string holding both
     * "05" and "02" yields "SKT". For example, "45005" gives "SKT" and "45002" gives "KT".
     */
    private String getCarrierName(boolean isSimReady) {
        String carrier = "";
        if (isSimReady) {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager != null) {
                String simOperator = tManager.getSimOperator();
                if (TextUtils.isEmpty(simOperator)) {
                    // When there is no operator string, the configuration's mcc and mnc are joined
                    // as decimal text and used instead.
                    Configuration config = context.getResources().getConfiguration();
                    simOperator = String.valueOf(config.mcc)+String.valueOf(config.mnc);
                }
                if (!TextUtils.isEmpty(simOperator)) {
                    if (simOperator.indexOf("05") != -1) {
                        carrier = "SKT";
                    } else if (simOperator.indexOf("02") != -1 || simOperator.indexOf("04") != -1 || simOperator.indexOf("08") != -1) {
                        carrier = "KT";
                    } else if (simOperator.indexOf("06") != -1) {
                        carrier = "LGT";
                    }
                }
            }
        }
        return carrier;
    }

    /**
     * Reads the telephony device id only on API levels from M up to, but not including, Q. On
     * every other level, or if the call throws, the result is null.
     */
    private String getTelephonyDeviceId() {
        String deviceId = null;
        try {
            int v = Build.VERSION.SDK_INT;
            if(v < Build.VERSION_CODES.Q) {
                if (v >= Build.VERSION_CODES.M) {
                    deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                }
            }
        } catch (Exception e) {
            deviceId = null;
        }
        return deviceId;
    }

    private String getAndroidId() {
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Counts the ready, PIN-required, PUK-required, network-locked and unknown states as ready.
     * Any other state, or an exception from the lookup, gives false. The answer decides whether a
     * phone number is needed for the device record to be valid.
     */
    private boolean isSimReady() {
        TelephonyManager telephony = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        boolean isSimReady = false;
        try {
            int simState = telephony.getSimState();
            if (simState == TelephonyManager.SIM_STATE_READY
                    || simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                    || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED
                    || simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED
                    || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                isSimReady = true;
            }
        } catch (Exception e) {
            isSimReady = false;
        }
        return isSimReady;
    }

    /**
     * Returns the first non-loopback IPv4 address found across all interfaces as twelve digits,
     * with each octet zero-padded to three. Returns null if none is found or if enumeration
     * throws.
     */
    private String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            String ipString = inetAddress.toString();
                            if(Logger.debug) {
                                Logger.log(logTag, "IP_STR:" + ipString);
                            }
                            byte[] ipBsArr = inetAddress.getAddress();
                            if(ipBsArr!=null && ipBsArr.length==4){
                                int value;
                                StringBuilder sb = new StringBuilder();
                                DecimalFormat df = new DecimalFormat("000");
                                for(int i=0;i<ipBsArr.length;i++){
                                    // signed byte to 0..255
                                    value = ipBsArr[i];
                                    if(value<0){
                                        value = 256 + value;
                                    }
                                    sb.append(df.format(value));
                                }
                                if(Logger.debug) {
                                    Logger.log(logTag, "IP_GEN:" + sb.toString());
                                }
                                return sb.toString();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, "getLocalIP", e);
        }
        return null;
    }

    /**
     * Produces the device's MAC-style identifier, preferring the value cached under "_mac_address"
     * unless it is empty or equals "020000000000". Otherwise it reads Wi-Fi connection info, may
     * substitute the telephony device id depending on API level, then normalizes and caches the
     * result. As a last resort it calls fetchMacAddress and caches whatever that returns, which
     * may be "".
     */
    private String getMacAddress() {
        SharedPreferences prefs = PreferenceStore.getInstance(context).getPreferences();
        String macAddr = prefs.getString("_mac_address", null);
        if(!TextUtils.isEmpty(macAddr) && !"020000000000".equals(macAddr)) return macAddr;
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE);
            // Debug builds read connection info only while Wi-Fi is on; release builds always read
            // it.
            WifiInfo wifiInf = Logger.debug
                    ? (wifiMan.isWifiEnabled() ? wifiMan.getConnectionInfo() : null)
                    : wifiMan.getConnectionInfo();
            if (wifiInf != null) {
                macAddr = wifiInf.getMacAddress();
                int v = Build.VERSION.SDK_INT;
                // On API M up to Q, or below M when the Wi-Fi value is "020000000000", the
                // telephony device id replaces the Wi-Fi value.
                if(v < Build.VERSION_CODES.Q && (v >= Build.VERSION_CODES.M || "020000000000".equals(macAddr))) {
                    macAddr = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                }
                // A null result falls back to the cached preference, which at this point can only
                // be null, empty or "020000000000".
                if(macAddr == null) {
                    macAddr = prefs.getString("_mac_address", null);
                } else {
                    // Uppercases and strips separators before caching, so "aa:bb:cc:dd:ee:ff"
                    // becomes "AABBCCDDEEFF".
                    macAddr = macAddr.toUpperCase().replaceAll("[^0-9|^A-F]", "");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("_mac_address", macAddr);
                    editor.commit();
                }
            } else {
                // Without connection info the cached value is dropped, so a later call probes
                // again.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("_mac_address");
                editor.commit();
            }
        } catch (Exception e) {
            Logger.error(logTag, "getMacAddress", e);
        }
        // Reached whenever the probes yield nothing after a cache miss. The fetched value is
        // cached even when it is "", so the next call still sees an empty cache and probes again.
        if(macAddr==null || "".equals(macAddr)) {
            macAddr = fetchMacAddress();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("_mac_address", macAddr);
            editor.commit();
        }
        return macAddr;
    }

    /**
     * Returns the raw Wi-Fi MAC cached under "_only_mac_address", a cache separate from
     * getMacAddress's, with no device-id substitution or separator stripping. On a cache miss it
     * reads connection info once, switching Wi-Fi on first if needed, and caches what it reads.
     * Exceptions are swallowed and leave macAddr null.
     */
    private String getWifiMacAddress() {
        Context context = this.context;
        SharedPreferences prefs = PreferenceStore.getInstance(context).getPreferences();
        String macAddr = prefs.getString("_only_mac_address", null);
        if (!TextUtils.isEmpty(macAddr)) {
            return macAddr;
        }
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi is turned on for this single read only and turned off again in the finally
            // block, so the earlier off state is restored even if the read throws.
            if (!wifi.isWifiEnabled()) {
                // wifi가 비활성화 상태일 때 wifi 활성화 후 mac 어드레스 가져옴 - 알고리즘
                wifi.setWifiEnabled(true);
                try {
                    WifiInfo wifiInf = wifi.getConnectionInfo();
                    if (wifiInf != null) {
                        macAddr = wifiInf.getMacAddress();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("_only_mac_address", macAddr);
                        editor.commit();
                    }
                } finally {
                    // wifi 원상복구함
                    wifi.setWifiEnabled(false);
                }
            } else {
                WifiInfo wifiInf = wifi.getConnectionInfo();
                if (wifiInf != null) {
                    macAddr = wifiInf.getMacAddress();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("_only_mac_address", macAddr);
                    editor.commit();
                }
            }
        } catch (Exception e) {
        }
        // Values read during this call are uppercased here. A cached value has already returned
        // earlier, unchanged, and null or "" pass through as they are.
        return TextUtils.isEmpty(macAddr) ? macAddr : macAddr.toUpperCase();
    }

    /**
     * Returns HashGenerator's Wi-Fi-based SHA-1 hash, or "" when hashing throws. In debug builds
     * it also returns "" while Wi-Fi is off.
     */
    private String getSha1Value() {
        HashGenerator sha1 = new HashGenerator(context, "sha1");
        String ret;
        try {
            if (Logger.debug) {
                ret = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled() ? sha1.createWifiHash(false) : "";
            } else {
                ret = sha1.createWifiHash(false);
            }
        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }

    /**
     * Works like getSha1Value but calls createHash and has no Wi-Fi check; any failure gives "".
     */
    private String getSha1Alt() {
        HashGenerator sha1 = new HashGenerator(context, "sha1");
        String str = null;
        try {
            str = sha1.createHash(false);
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAdInfo(CAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * Replaces the current event and synchronously notifies the listener, if one is set, with the
     * new value, which may be null.
     */
    public void setEventInfo(CEventInfo eventInfo) {
        this.eventInfo = eventInfo;
        if (this.listener != null) {
            this.listener.onEventChanged(eventInfo);
        }
    }

    public void setListener(EventChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the cached device record's portfolioEnabled in step with whether RA user data is
     * present, without rebuilding the record.
     */
    public void setRaUserInfo(CRAUserInfo raUserInfo) {
        this.raUserInfo = raUserInfo;
        if (deviceInfo != null) deviceInfo.portfolioEnabled = raUserInfo != null;
    }
    /**
     * Returns true only when the named package declares float meta-data "TSTOCK_VERSION" of at
     * least 4.0. A missing package or a missing meta-data bundle gives false. A missing key reads
     * as 0, so it also gives false.
     */
    public boolean isTstockVersionSupported(String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return false;
            }
            Float version = appInfo.metaData.getFloat("TSTOCK_VERSION");

            if (Logger.debug) {
                Logger.info(logTag, "compatibilityMenu.version=" + version);
            }

            if (version >= 4.0f) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return false;
    }

    /**
     * Resolves the current event lazily. It first takes the first entry from
     * CEventDataManager.getLatelyEvent, ignoring exceptions, and otherwise builds a fresh copy of
     * the default event's code and name. The result is cached in eventInfo, and the listener is
     * not notified on this path.
     */
    public CEventInfo getEventInfo() {
        if (eventInfo == null && context != null) {
            try {
                List<CEventInfo> lstEvent = CEventDataManager.getLatelyEvent(context);
                if (lstEvent != null && !lstEvent.isEmpty()) {
                    eventInfo = lstEvent.get(0);
                }
            } catch (Exception e) {
            }
        }
        if (eventInfo == null && defaultEventInfo != null) {
            // A new object is built here, so later changes to the returned event do not alter
            // defaultEventInfo.
            eventInfo = new CEventInfo(defaultEventInfo.code, defaultEventInfo.name);
        }
        return eventInfo;
    }

    /**
     * For input that passes the check, strips non-digits and turns a leading "82" into "0", so
     * "821012345678" becomes "01012345678". Input that is null or blank, or for which
     * DataUtils.parseLong gives 0, is returned unchanged.
     */
    public String normalizePhoneNumber(String rawPhoneNumber) {
        if(rawPhoneNumber != null && !rawPhoneNumber.trim().equals("") && DataUtils.parseLong(rawPhoneNumber) != 0) {
            rawPhoneNumber = rawPhoneNumber.replaceAll("[^0-9]", "");
            if (rawPhoneNumber.startsWith("82")) {
                rawPhoneNumber = "0" + rawPhoneNumber.substring(2);
            }
        }
        return rawPhoneNumber;
    }

    public void setDefaultEventInfo(CEventInfo defaultEventInfo) {
        this.defaultEventInfo = defaultEventInfo;
    }

    public CAdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Builds the app record on first use only. Later preference changes are not picked up until
     * clear or updateAppInfo runs.
     */
    public CAppInfo getAppInfo() {
        if (appInfo == null) {
            updateAppInfo();
        }
        return appInfo;
    }

    public CRAUserInfo getRaUserInfo() {
        return raUserInfo;
    }

    /**
     * Builds the user record once from preferences: the decrypted value under "_login_google_id"
     * (default "") and the stored grade (default 1). The record stays cached until clear.
     */
    public CUserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new CUserInfo();
            PreferenceStore pref = PreferenceStore.getInstance(context);
            SharedPreferences prefs = pref.getPreferences();
            userInfo.email = pref.getDecryptedString("_login_google_id", "");
            userInfo.accountType = prefs.getInt("_login_user_grade", 1);
        }
        return userInfo;
    }

    /**
     * Rebuilds the device record whenever it is missing or marked invalid, so while it stays
     * invalid every call runs the full probe.
     */
    public CDeviceInfo getDeviceInfo() {
        if (deviceInfo == null || !deviceInfo.valid) {
            updateDeviceInfo();
        }
        return deviceInfo;
    }

    /**
     * Fills the app record in two independent steps. A failed package lookup is only logged. The
     * second step still runs: it creates an empty record if none exists, copies the settings and
     * push state onto it, and stores the parsed version code under "_app_version_code".
     */
    public void updateAppInfo() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                appInfo = new CAppInfo();
                appInfo.packageName = packageInfo.packageName;
                // The version code is kept as text in versionCode and the version name in
                // versionName. The code is parsed back below before it is stored under
                // "_app_version_code".
                appInfo.versionCode = "" + packageInfo.versionCode;
                appInfo.versionName = packageInfo.versionName;
                String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                if (appName == null) {
                    // appInfo is the fresh record at this point, so the fallback is that record's
                    // own default appName.
                    appName = appInfo.appName;
                }
                appInfo.appName = appName;
            }
        } catch (Exception e) {
            Logger.error(logTag, "updateAppInfo", e);
        }
        try {
            SharedPreferences pref = PreferenceStore.getInstance(context).getPreferences();
            if (appInfo == null) {
                appInfo = new CAppInfo();
            }
            appInfo.realtimeEnabled = pref.getBoolean("_push_data", true);
            appInfo.fcmPushEnabled = FcmPushManager.getInstance().isPushEnabled(context);
            appInfo.briefingAlarmEnabled = pref.getBoolean("_briefing_on", true);
            appInfo.keepScreenOn = pref.getBoolean("_use_wake_on", false);
            appInfo.folderOpen = pref.getBoolean("_folder_open", true);
            // The lock-screen setting counts as enabled when the stored int is 0, which is also
            // the default.
            appInfo.lockScreenRealtimeEnabled = pref.getInt("env_use_lockscreen_realtime", 0) == 0;
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("_app_version_code", DataUtils.parseInt(appInfo.versionCode));
            editor.commit();
        } catch (Exception e2) {
            Logger.error(logTag, "updateAppInfo", e2);
        }
    }

    /**
     * Replaces the device record with a fresh one and fills it in. SIM readiness is read first
     * because the phone number and carrier lookups depend on it. Any exception marks the record
     * invalid but keeps the fields set so far, so getDeviceInfo rebuilds it on its next call.
     */
    public void updateDeviceInfo() {
        deviceInfo = new CDeviceInfo();
        try {
            deviceInfo.model = Build.MODEL;
            deviceInfo.osVersion = Build.VERSION.RELEASE;

            deviceInfo.simReady = isSimReady();
            deviceInfo.deviceId = getTelephonyDeviceId();
            deviceInfo.phoneNumber = loadPhoneNumber(deviceInfo.simReady);
            deviceInfo.androidId = getAndroidId();
            deviceInfo.carrier = getCarrierName(deviceInfo.simReady);
            deviceInfo.ipAddress = getLocalIp();
            deviceInfo.macAddress = getMacAddress();
            deviceInfo.wifiMacAddress = getWifiMacAddress();
            deviceInfo.sha1Value = getSha1Value();
            deviceInfo.sha1Alt = getSha1Alt();
            deviceInfo.pushEnabled = FcmPushManager.getInstance().isPushEnabled(context);
            // The RA relay answered the start's user step (RelayApi.fetchUserData): its portfolios show.
            deviceInfo.portfolioEnabled = raUserInfo != null;

            if (Logger.debug) {
                Logger.log(logTag, "== simReady : " + deviceInfo.simReady + ", deviceID : " + deviceInfo.deviceId + ", phoneNumber : " + deviceInfo.phoneNumber + ", ipAddr : " + deviceInfo.ipAddress 
                    + ", macAddr : " + deviceInfo.macAddress 
                    );
            }

            // A valid record needs a MAC value and, when the SIM counts as ready, a phone number.
            // For example, a ready SIM with no number, live or cached, leaves valid false.
            deviceInfo.valid = !deviceInfo.simReady || deviceInfo.phoneNumber != null;
            deviceInfo.valid &= deviceInfo.macAddress != null;
        } catch (Exception e) {
            deviceInfo.valid = false;
            Logger.error(logTag, "updateDeviceInfo", e);
        }
    }

    /**
     * Returns "" when there is no Wi-Fi service. If Wi-Fi is off, it is switched on and polled
     * every 10 ms for up to 3 seconds until a MAC appears, then switched off in finally. If Wi-Fi
     * was already on, nothing is read here.
     */
    public String fetchMacAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(wifi==null) return "";

        boolean wifiEnabled = wifi.isWifiEnabled();
        String macAddr = "";

        if (wifiEnabled == false) {
            wifi.setWifiEnabled(true);
            try {
                // 300 tries with a 10 ms sleep each bound the wait to about 3 seconds. An
                // interrupt during the sleep is ignored and the loop continues.
                for (int tries = 0; tries < 300; tries++) {
                    WifiInfo info = wifi.getConnectionInfo();
                    macAddr = info == null ? null : info.getMacAddress();
                    if (macAddr != null)
                        break;
                    try { Thread.sleep(10); } catch(InterruptedException e) {}
                }
            } finally {
                wifi.setWifiEnabled(false);
            }
        }

        int v = Build.VERSION.SDK_INT;
        // Uses the same substitution as getMacAddress: on API M up to Q, or below M when the value
        // is "020000000000", the telephony device id replaces it. This happens even when Wi-Fi was
        // already on and nothing was read.
        if(v < Build.VERSION_CODES.Q && (v >= Build.VERSION_CODES.M || "020000000000".equals(macAddr))) {
            macAddr = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }

        // A null value becomes "". Other values are uppercased with separators stripped, as in
        // getMacAddress.
        if(macAddr == null) {
            return "";
        } else {
            macAddr = macAddr.toUpperCase().replaceAll("[^0-9|^A-F]", "");
            return macAddr;
        }
    }

    /**
     * Drops the cached device, user, app and RA records so the getters rebuild them. The event,
     * default event, ad info, listener and context are kept.
     */
    public void clear() {
        deviceInfo = null;
        userInfo = null;
        appInfo = null;
        raUserInfo = null;
    }

    /**
     * Notified synchronously from setEventInfo, on the calling thread.
     */
    public interface EventChangeListener {
        void onEventChanged(CEventInfo cEventInfo);
    }
}
