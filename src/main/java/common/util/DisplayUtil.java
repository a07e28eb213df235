/*
 * Holds screen and text-fit helpers plus build switches. The size helpers read the context's
 * DisplayMetrics for pixels, density and dp. isTablet counts a smallest side of at least 600dp as
 * a tablet, and isSupportedDevice reuses it. measureWidth and fitTextToWidth shrink a TextView's
 * horizontal text scale until its longest line fits. The feature switches either return constants
 * or chain down to isTStockApp, which compares the app's package name with two fixed names.
 */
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

    /**
     * Converts dp to whole pixels by rounding; e.g. 10dp at density 2.625 is 26.25, which becomes
     * 26.
     */
    public static int dipToPx(Context ctx, float sizeInDp) {
        Resources r = ctx.getResources();
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, sizeInDp, r.getDisplayMetrics()));
    }

    /**
     * Splits the dp screen width minus padding into nItemInRow columns, takes 1 off each, and
     * never goes below minSize; e.g. 360dp, padding 20, 3 items: 340/3 - 1 = 112.3, cast to 112.
     * All values are in dp.
     */
    public static int calcItemWidth(Context ctx, float padding, float minSize, int nItemInRow) {
    	float screenW = getScreenWidthDp(ctx) - padding;
    	return (int)Math.max(screenW / nItemInRow - 1, minSize);
    }

    /**
     * Falls back to the measured width when the view is not laid out yet (width 0 or less), fits
     * the text to that width and returns the width.
     */
    static public int measureWidth(TextView tv) {
		int cx = tv.getWidth();
		if (cx <= 0)
			cx = tv.getMeasuredWidth();
		fitTextToWidth(tv, cx);
		return cx;
	}

    /**
     * Before Honeycomb there is no View.setAlpha, so a zero-length AlphaAnimation that keeps its
     * end state applies the alpha instead.
     */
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
		// A width of zero or less leaves both the text and its scale untouched.
		if (requestedWidth > 0) {
			float textScaleX = 1.0f;
			// Resets the scale to 1 first, so an earlier shrink does not carry over and text can
			// grow back.
			tv.setTextScaleX(textScaleX);

			String strMax = tv.getText().toString();
			// For multi-line text only the line with the most characters is measured, not the
			// widest drawn line.
			if (strMax.indexOf("\n") != -1) {
				String[] lines = strMax.split("\n");
				strMax = "";
				for (String strEach : lines) {
					if (strEach.length() > strMax.length())
						strMax = strEach;
				}
			}
			// Compound padding, meaning the padding plus any drawables, is taken off the width
			// before it is compared with the text.
			int textWidth = tv.getCompoundPaddingLeft() + tv.getCompoundPaddingRight();
			requestedWidth -= textWidth;

			Paint p = tv.getPaint();
			// Steps the scale down 0.05 per pass until the text fits or the scale drops under 0.2;
			// e.g. if the drawn width shrinks in proportion, text 112 wide in 100 needs 0.95
			// (106.4) and 0.9 (100.8), then fits at 0.85 (95.2).
			while (p.measureText(strMax) > requestedWidth) {
				textScaleX -= 0.05f;
				tv.setTextScaleX(textScaleX);

				if (textScaleX < 0.2f)
					break;
			}
		}
	}

    public static boolean isTStockApp() {
    	// Reads the package name from DeviceInfoManager; the result is true only for the two fixed
    	// names below.
    	String packageName = common.Data.DeviceInfoManager.getInstance().getAppInfo().packageName;

    	return (TextUtils.equals("com.WelriDex.TStock", packageName)
    			|| TextUtils.equals("com.WelriDex.EXTStock", packageName));
    }

    /** 마이페이지의 쿠폰/이용상품(PM03) 영역 표시 여부: 이 빌드는 항상 표시 */
    public static boolean isCouponEnabled() {
    	return true;
    }

    /** 주문을 주거래 증권사 앱으로 넘기는 빌드(T-Stock)인지 */
    public static boolean isMainStockFirmApp() {
    	return isTStockApp();
    }

    /** 호가 팝업이 공통 메뉴(주문/뉴스)인지: 주문을 주거래 증권사 앱으로 넘기는 빌드. 아니면 매도/매수/정정/취소 메뉴 */
    public static boolean isCommonMenuMode() {
    	return isMainStockFirmApp();
    }

    /** 관심종목 추천 서비스가 이용권(라이선스) 확인을 하는 빌드인지: 이 빌드는 항상 확인 */
    public static boolean isPaidService() {
    	return true;
    }

    /** 관심종목 화면에 RA 포트폴리오를 보이는 빌드인지 (단말 설정 portfolioEnabled 와 함께 본다) */
    public static boolean isPortfolioApp() {
    	return true;
    }

    /** 세로 화면을 가로로도 그대로 쓰는 단말(태블릿)인지. 아니면 가로에서 관심종목 가로 화면을 연다 */
    public static boolean isSupportedDevice(Context context) {
    	return isTablet(context);
    }
    
    public static boolean isTablet(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Smallest screen side in dp, rounded up; e.g. 1080x1920 px at density 3 gives 360dp,
        // below the 600dp cut-off.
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
    	// Rounds the pixel width to dp; e.g. 1080 px at density 2.625 is 411.4, giving 411.
    	return Math.round(dm.widthPixels / dm.density);
    }
    
    
}
