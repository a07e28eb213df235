package common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

public class DisplayUtil {
	private static final String TAG = "h";

    public static int dipToPx(Context ctx, float sizeInDp) {
        Resources r = ctx.getResources();
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, sizeInDp, r.getDisplayMetrics()));
    }

    public static int calcItemWidth(Context ctx, float padding, float minSize, int nItemInRow) {
    	float screenW = getScreenWidthDp(ctx) - padding;
    	return (int)Math.max(screenW / nItemInRow - 1, minSize);
    }

    static public int measureWidth(TextView tv) {
		int cx = tv.getWidth();
		if (cx <= 0)
			cx = tv.getMeasuredWidth();
		fitTextToWidth(tv, cx);
		return cx;
	}

    public static void setViewAlpha(View view, float alpha) {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		view.setAlpha(alpha);
    	} else {
    		AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
    		alphaAnim.setDuration(0);
    		alphaAnim.setFillAfter(true);
    		view.startAnimation(alphaAnim);
    	}
    }

	public static void fitTextToWidth(TextView tv, float requestedWidth) {
		if (requestedWidth > 0) {
			float textScaleX = 1.0f;
			tv.setTextScaleX(textScaleX);

			String strMax = tv.getText().toString();
			if (strMax.indexOf("\n") != -1) {
				String[] lines = strMax.split("\n");
				strMax = "";
				for (String strEach : lines) {
					if (strEach.length() > strMax.length())
						strMax = strEach;
				}
			}
			int textWidth = tv.getPaddingLeft() + tv.getPaddingRight()
					+ tv.getCompoundPaddingLeft() + tv.getCompoundPaddingRight()
					+ tv.getCompoundDrawablePadding();
			requestedWidth -= textWidth;

			Paint p = tv.getPaint();
			while (p.measureText(strMax) > requestedWidth) {
				textScaleX -= 0.05f;
				tv.setTextScaleX(textScaleX);

				if (textScaleX < 0.2f)
					break;
			}
		}
	}

    public static boolean isTStockApp() {
    	String packageName = common.Data.DeviceInfoManager.getInstance().getAppInfo().packageName;

    	return (TextUtils.equals("com.WelriDex.TStock", packageName)
    			|| TextUtils.equals("com.WelriDex.EXTStock", packageName));
    }

    public static boolean isSupportedDevice(Context context) {
    	return true;
    }
    
    public static boolean isTablet(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int swDp =(int) Math.ceil((float)Math.min(dm.heightPixels, dm.widthPixels) / dm.density);
        
        return swDp >= 600;
    }
    
    public static float getDensity(Context ctx) {
    	DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
    	return dm.density;
    }
    
    public static int getLongSidePixels(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();

        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int getShortSidePixels(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenWidth(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
    
    public static int getScreenHeight(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getDefaultWidth(Context ctx) {
        return getScreenWidth(ctx);
    }

    public static int getTopInset(Context ctx) {
        return 0;
    }
    
    public static int getScreenWidthDp(Context ctx) {
    	DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
    	return Math.round(dm.widthPixels / dm.density);
    }
    
    
}
