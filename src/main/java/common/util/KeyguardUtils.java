package common.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

public class KeyguardUtils {
	private static final String TAG = "t";
	private static KeyguardManager keyguardManager;

	
	/**
     * This method will tell us if we are on lock(sleep) screen, or we are
     * turning screen back on (if you had set a phone lock pattern code)
     */
    public static boolean isDeviceLocked(Context context) {
        boolean isLocked = false;
        KeyguardManager keyguardManager = getKeyguardManager(context);

        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            isLocked = true;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                 keyguardManager.isKeyguardLocked()) {
            isLocked = true;
        }
        return isLocked;
    }

    private static final KeyguardManager getKeyguardManager(Context context) {
        if (keyguardManager == null)
        	keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager;
    }
}
