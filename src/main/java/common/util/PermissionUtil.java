/*
 * Wraps Android runtime-permission and draw-over-other-apps checks in static helpers.
 * requestPermissions starts the system prompt only for permissions not yet held. The grant results
 * that come back can be passed to allGranted, or to checkPermissionResults, which also shows an
 * alert when any result is denied. Overlay checks and requests run only on API level Q and above,
 * while ordinary permission checks run on M and above.
 */
package common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import common.UI.CBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

	/**
	 * Does nothing below Q or when overlay drawing is already allowed; otherwise it opens the
	 * system overlay settings page for this package. The context must be a CBaseActivity, because
	 * it is cast to start that page for a result under requestCode.
	 */
	public static void requestOverlayPermission(Context context, int requestCode) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			
			if (!Settings.canDrawOverlays(context)) {
				
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
				
				((CBaseActivity) context).startActivityForResult(intent, requestCode);
			}
		}
	}
	
	/**
	 * Returns true when the API level is below M or every listed permission is already held.
	 * Otherwise it returns false and requests only the missing permissions, so the answer arrives
	 * in the activity's permission callback under requestCode. An empty list returns true and
	 * sends no request.
	 */
	public static boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			
			int length = permissions.length;
			
			boolean allGranted = true;
			List<String> requestPermissions = new ArrayList<String>();
			
			for (int i = 0; i < length; i++) {
				
				String permission = permissions[i];
				
				if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(activity, permission)) {
					
					allGranted = false;
					requestPermissions.add(permission);
				}
			}
			
			if (requestPermissions.size() > 0) {
				
				String[] array = new String[requestPermissions.size()];
				
				ActivityCompat.requestPermissions(activity, requestPermissions.toArray(array), requestCode);
			}
			
			return allGranted;
			
		} else {
			
			return true;
		}
	}
	
	/**
	 * Stops at the first PERMISSION_DENIED entry; an empty array yields true.
	 */
	public static boolean allGranted(int... grantResults) {
		
		boolean granted = true;
		
		int length = grantResults.length;
		
		for (int i = 0; i < length; i++) {
			
			if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
				
				granted = false;
				break;
			}
		}
		
		return granted;
	}
	
	/**
	 * Below Q this returns false without checking, so older releases always report no overlay
	 * permission.
	 */
	public static boolean hasOverlayPermission(Context context) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			
			return Settings.canDrawOverlays(context);
			
		} else {
			
			return false;
		}
	}
	
	/**
	 * Returns false at the first denied permission; below M, or with no permissions given, it
	 * returns true.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			
			int length = permissions.length;
			
			for (int i = 0; i < length; i++) {
				
				String permission = permissions[i];
				
				if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(context, permission)) {
					
					return false;
				}
			}
			
			return true;
			
		} else {
			
			return true;
		}
	}
	
	/**
	 * Runs the same denial scan as allGranted and also shows an alert through DialogHelper when
	 * any result is denied.
	 */
	public static boolean checkPermissionResults(Context context, int... grantResults) {
		
		boolean granted = true;
		
		int length = grantResults.length;
		
		for (int i = 0; i < length; i++) {
			
			if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
				
				granted = false;
				break;
			}
		}
		
		if (!granted) {
			
			String message = "권한 설정후 이용 가능 합니다.";
			
			DialogHelper.showAlert(context, message, 0);
		}
		
		return granted;
	}
}
