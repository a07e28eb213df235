/*
 * Static helpers that read an app ID from the manifest meta-data, map server codes to service
 * codes, return the trimmed device key and a static debug flag, and classify a product type string
 * by its first letter.
 */
package common.Data.Network.Res;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import common.Data.DeviceInfoManager;
import common.Data.Network.PacketHelper;
import common.util.Logger;

public class CTR_EX_Code {
	private static final String TAG = CTR_EX_Code.class.getSimpleName();
	private static boolean debugMode = false;

	// 매니페스트 메타데이터에서 TStore App ID 를 읽는다.
	public static String getTStoreAppId(Context context) {
		// Two failure paths both return the "NOT_DEFINED" marker: a missing or empty meta-data
		// entry, and a package lookup that throws NameNotFoundException.
		try {
			PackageManager pm = context.getPackageManager();

			ApplicationInfo setting = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			final String appId = setting.metaData.getString("TSTore_APP_ID");
			if (appId == null || appId.length() == 0) {
				Logger.error(TAG, "getTStoreAppId failed : TSTore_APP_ID is not Defined.");
				return "NOT_DEFINED";
			}
			return  appId;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Logger.error(TAG, "getTStoreAppId failed : " + e.getMessage());
		}
		return "NOT_DEFINED";
	}

	/**
	 * 서버 코드를 변환한다. 
	 *   서버 SA, SB --> SP1, SP2 
	 *   서버 TA,TB -> TV1 
	 */
	public static String convertServiceCode(String serverCode) {
		// serverCode must not be null, since equals is called on it. Codes already in target form
		// come back as they are, and unknown codes pass through unchanged after an error log. For
		// example, "TB" gives "TV1".
		String ret = serverCode;
		if (serverCode.equals("SA")) {
			ret = "SP1";
		} else if (serverCode.equals("SB")) {
			ret = "SP2";
		} else if (serverCode.equals("TA") || serverCode.equals("TB")) {
			ret = "TV1";
		} else if (serverCode.equals("SP1") || serverCode.equals("SP2") || serverCode.equals("TV1")) {
			// ignore
		} else {
			Logger.error(TAG, "convertServiceCode - Unknown Code : " + serverCode);
		}
		return ret;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static String getUserKey(Context context) {
		// The device key comes from PacketHelper with surrounding whitespace trimmed.
		return PacketHelper.getDeviceKey().trim();
	}

	public static String getProductType2(String prdType) {
		if(prdType == null || prdType.length() == 0) {
			Logger.error(TAG, "getProductType() - prdType is not valid.");
			return "";
		}

		// 1 byte 만 체크하여 구독 상품 여부 판단.
		if (prdType.toLowerCase().startsWith("a")) {
			return "subs";
		} else {
			if(prdType.toLowerCase().startsWith("d")) {
				Logger.warn(TAG, "getProductType() - prdType is new type." + prdType);
			}
			return "inapp";
		}
	}
}
