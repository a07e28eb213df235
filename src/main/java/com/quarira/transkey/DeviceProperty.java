/*
 * Reads the default display's size, orientation and density, plus the OS major version, into
 * fields, then sorts the size into a resolution code and a label. initialize must run before any
 * getter, since detectDisplay fills every field the getters return. Sizes of 1024 or 600 are
 * shrunk when the app lacks the large-screen flag. The size table accepts both orders, so 480x800
 * and 800x480 both give code 5.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class DeviceProperty {
	//----------------------------------------------------------------------
	// Device Property Information
	//----------------------------------------------------------------------
	int osMajorVersion = 2;
	int resolutionCode;
	int width;
	int height;
	float densityDpi;
	float scaledDensity;
	boolean portrait;
	String resolutionName;
	
	private void detectDisplay(Context context) {
		
		String release = "2";
		try {
			release = new String(Build.VERSION.RELEASE);
			  
			// Only the text before the first dot counts, so a release of "4.0.3" gives major
			// version 4.
			String[] releaseDigits = release.split("\\.");
			if (releaseDigits != null && releaseDigits.length > 0) {
				osMajorVersion = Integer.valueOf(releaseDigits[0]);
			}
		} catch (Exception e) {
			// A non-numeric leading part makes valueOf throw; osMajorVersion then keeps its
			// earlier value, which is 2 on a fresh object.
			e.printStackTrace();
		}

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		//----------------------------------------------------------------------
		// Hard coding of adjusting screen size
		//----------------------------------------------------------------------
		if (width == 1024 || width == 600) {
			// 0x800: the application declares support for large screens
			boolean largeScreens = (context.getApplicationInfo().flags & 0x800) > 0;
			// Without that flag each axis becomes 720 if it was 1024 and 480 otherwise, so
			// 1024x600 turns into 720x480, which the table below leaves at code 0.
			if (largeScreens == false) {
				width = width == 1024 ? 720 : 480;
				height = height == 1024 ? 720 : 480;
			}
			
		}
		portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		//----------------------------------------------------------------------
		// Extract "densityDpi" and scaledDensity from system-information.
		//----------------------------------------------------------------------
		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		/**
		 * Get Resolution code and resolution name by width and height
		 */
		resolutionCode = 0;
		// Each size pair is listed in both orders; an unmatched height leaves the code at 0, so
		// 800x600 falls through case 800 with code 0.
		switch(width){
		case 240:
			if(height == 400) resolutionCode = 2;
			else if(height == 432) resolutionCode = 3;
			else if(height == 320) resolutionCode = 1;
			break;
		case 320:
			if(height == 480) resolutionCode = 4;
			else if(height == 240) resolutionCode = 1;
			break;
		case 400:
			if(height == 240) resolutionCode = 2;
			break;
		case 432:
			if(height == 240) resolutionCode = 3;
			break;
		case 480:
			if(height == 800) resolutionCode = 5;
			else if(height == 854) resolutionCode = 6;
			else if(height == 320) resolutionCode = 4;
			break;
		case 540: 
			if(height == 960) resolutionCode = 7;
			break;
		case 600:
			if(height == 1024) resolutionCode = 8;
			break;
		case 800: 
			if(height == 480) resolutionCode = 5;
			else if(height == 1280 || height == 1232) resolutionCode = 9;
			break;
		case 854:
			if(height == 480) resolutionCode = 6;
			break;
		case 960:
			if(height == 540) resolutionCode = 7;
			break;
		case 1024:
			if(height == 600) resolutionCode = 8;
			break;
		case 1280:
			if(height == 800 || height == 752) resolutionCode = 9;
			break;
		default :
			resolutionCode = 0;
		}
		// Sizes missing from the table but over 1024 on either side get code 10, e.g. 1920x1080.
		if((resolutionCode == 0) && (width > 1024 || height > 1024)) resolutionCode = 10;
		
		switch(resolutionCode){
			case 1 :
				resolutionName = "RES 240x320 device(ex. Sony X10...)";
				break;
			case 2 : 
				resolutionName = "RES 240x400 device(ex. WQVGA400)";
				break;
			case 3 : 
				resolutionName = "RES 240x430 device(ex. WQVGA432)";
				break;
			case 4 : 
				resolutionName = "RES 320x480 device(ex. Optimus One...)";
				break;
			case 5 : 
				resolutionName = "RES 480x800 device(ex. Galaxy S...)";
				break;
			case 6 : 
				resolutionName = "RES 480x854 device(ex. Motoroi...)";
				break;
			case 7 : 
				resolutionName = "RES 540x960 device(ex. Atrix...)";
				break;
			case 8 : 
				resolutionName = "RES 600x1024 device(ex. Galaxy Tab...)";
				break;
			case 9 : 
				resolutionName = "RES 800x1280 device(ex. Motorola Xoom...)";
				break;
			// Codes 0 and 10 both land here, since no label is defined for 10.
			default:
				resolutionName = "unknown device";
		}
		
	}
	
	public String getResolutionName(){
		return resolutionName;
	}
	/**
	 * Each call rereads the display and configuration, so calling it again after rotation
	 * refreshes portrait and the swapped width and height.
	 */
	public void initialize(Context context) {
		detectDisplay(context);
		Log.i("DeviceProperty", "resolution = " + resolutionName);
		Log.i("DeviceProperty", "resolution = " + resolutionCode);
		Log.i("DeviceProperty", "Portrait = " + portrait);
		Log.i("DeviceProperty", "Resolution width(" + width + ") / height(" + height + ")");
		Log.i("DeviceProperty", "densityDpi = "+densityDpi);
	}
	public boolean isPortrait() {
		return portrait;
	}
	/**
	 * Any orientation other than portrait, including square or undefined, counts as landscape.
	 */
	public boolean isLandscape() {
		return !portrait;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public int getResolutionCode() {
		return resolutionCode;
	}
	public float getDensityDpi() {
		return densityDpi;
	}
	public float getScaledDensity() {
		return scaledDensity;
	}
	
}
