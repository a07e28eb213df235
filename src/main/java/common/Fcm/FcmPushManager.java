/*
 * Keeps FCM state: it stores the registration id together with the app version code, and it holds
 * one static wake lock that the messaging service acquires before handling a message and releases
 * after. The push and popup switches are read and written as booleans in PreferenceStore's shared
 * preferences through a lazily created instance.
 */
package common.Fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.util.DataUtils;
import common.util.Logger;

public class FcmPushManager {

	private final static String logTag = "a";
	/**
	 * Created on the first getInstance call and reused afterwards, with no locking.
	 */
	private static FcmPushManager instance = null;
	/**
	 * Holds the lock from the latest acquireWakeLock call. releaseWakeLock sets it back to null.
	 */
	private static PowerManager.WakeLock mWakeLock;

	public static FcmPushManager getInstance() {
		if (instance == null) {
			instance = new FcmPushManager();
		}
		return instance;
	}

	public static void saveRegistrationId(Context context, String regId) {
		SharedPreferences prefs = PreferenceStore.getInstance(context).getPreferences();
		// The version code is parsed with DataUtils.parseInt and stored under
		// "_push_fcm_app_version" next to the id.
		int appVersion = DataUtils.parseInt(DeviceInfoManager.getInstance().getAppInfo().versionCode);
		Logger.info(logTag, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("_push_fcm_reg_id", regId);
		editor.putInt("_push_fcm_app_version", appVersion);

		// apply() writes to disk asynchronously. The in-memory preferences update immediately.
		editor.apply();
	}

	/**
	 * Wake LOCK 릴리즈 (FCM의 onMessage에서 호출)
	 */
	public static void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		// After a release this always logs null.
		Logger.debug(logTag, "mWakeLock : " + mWakeLock);
	}

	/**
	 * Wake LOCK 획득 (releaseWakeLock에서 해제)
	 */
	public static void acquireWakeLock(Context context) {
		Logger.debug(logTag, "acquireWakeLock : " + mWakeLock);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// These flags turn the screen on at full brightness and keep it on briefly after release.
		// The tag is the package name plus ":WAKEUP".
		mWakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), context.getPackageName() + ":WAKEUP");
		// No timeout is given, so the lock is held until releaseWakeLock.
		mWakeLock.acquire();
		Logger.debug(logTag, "mWakeLock mWakeLock : " + mWakeLock);
	}

	/**
	 * FCM 설정 저장
	 * 
	 * @param on
	 *            on/off 여부
	 */
	public void setPushEnabled(Context context, boolean on) {
		SharedPreferences.Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.putBoolean("_push_fcm_use", on);
		editor.apply();
	}

	/**
	 * FCM 설정 조회
	 * 
	 * @return on/off 여부
	 */
	public boolean isPushEnabled(Context context) {

		SharedPreferences prefs = PreferenceStore.getInstance(context).getPreferences();
		return prefs.getBoolean("_push_fcm_use", false); // 기본값: false
	}

	public void setPopupEnabled(Context context, boolean on) {
		SharedPreferences.Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
		editor.putBoolean("_push_fcm_use_popup", on);
		// Unlike the other setters, commit() writes synchronously on the calling thread.
		editor.commit();
	}
}
