/*
 * Static helpers that read app identity and device-user state from an Android Context: a display
 * label built from the last package-name segment, a version check based on string order, and a
 * primary-user test. None of them keep state between calls.
 */
package common.util;

import android.content.Context;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.List;

public abstract class AppUtils {
	
	public static String getAppLabel(Context context) {
		StringBuilder appLabel = new StringBuilder();
		appLabel.append("테스트 시세");
		try {
			appLabel.append(" : ");
			String packageName = context.getPackageName();
			// The text after the last dot is kept, so "a.b.app" yields "app". With no dot,
			// lastIndexOf gives -1 and the whole name is kept. If anything throws, the label ends
			// with the separator only.
			packageName = packageName.substring(
					packageName.lastIndexOf(".") + 1, packageName.length());
			appLabel.append(packageName);
		} catch (Exception e) {
			
		}
		return appLabel.toString();
	}
	
	

	public static boolean isNeedUpdate(String newer, String older) {
		boolean isNeedUpdate = false;
		if ((newer != null) && (older != null)) {
			// Comparison is by character, not by number: isNeedUpdate("1.10", "1.9") is true
			// because '1' sorts before '9'. Null on either side gives false.
			if (newer.compareTo(older) < 0) {
				isNeedUpdate = true;
			}
			if (Logger.enabled) {
				Logger.debug("", "isNeedUpdate=" + isNeedUpdate);
			}
		}
		if (Logger.enabled) {
			Logger.debug("", "isNeedUpdate=" + isNeedUpdate);
		}
		return isNeedUpdate;
	}
	
	

	/**
	 * primary user 인지 확인
	 */
	public static boolean isPrimaryUser(Context ctx) {
		boolean result = true;
		// SDK 21 이상 Lollipop 버전에서만 사용자 구분 제한
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			UserManager userManager = (UserManager) ctx.getSystemService(Context.USER_SERVICE);
			List<UserHandle> userHandles = userManager.getUserProfiles();
			// An empty profile list leaves the default of true.
			if (!userHandles.isEmpty()) {
				// 첫번째 index(0)의 User Handle이 Primary user 임
				UserHandle userHandle = userHandles.get(0);
				// Primary User 의 Serial Number는 항상 0임
				if (userManager.getSerialNumberForUser(userHandle) == 0) {
					result = true;
				} else {
					result = false;
				}
			}
		} else {
			// Before Lollipop, any non-tablet device counts as primary and any tablet does not.
			result = (DisplayUtil.isTablet(ctx)) ? false : true;
		}
		return result;
	}

	
	
}
