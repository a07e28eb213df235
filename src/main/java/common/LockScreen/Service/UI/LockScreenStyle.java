/*
 * Maps a change type and background choice to lock-screen text colors and arrow drawables. Types 1
 * and 2 count as rises and 4 and 5 as drops; every other value is treated as unchanged and gets
 * the stay color and no arrow. Each lookup has one set of resources for the white background and a
 * separate set for the other background.
 */
package common.LockScreen.Service.UI;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import common.UI.R;
import common.util.DisplayUtil;

public class LockScreenStyle {
    public static int getTextColor(Context context, int changeType, boolean whiteBg) {
        int colorId = 0;

        // For example, whiteBg true with changeType 4 gives lockscreen_white_lower_text_color, and
        // changeType 3 gives the stay color on either background.
        if (whiteBg) {
            switch (changeType) {
                case CHANGE_RISE_BIG:
                case CHANGE_RISE:
                    colorId = R.color.lockscreen_white_upper_text_color;
                    break;
                case CHANGE_DROP_BIG:
                case CHANGE_DROP:
                    colorId = R.color.lockscreen_white_lower_text_color;
                    break;
                default:
                    colorId = R.color.lockscreen_white_stay_text_color;
            }
        } else {
            switch (changeType) {
                case CHANGE_RISE_BIG:
                case CHANGE_RISE:
                    colorId = R.color.lockscreen_black_upper_text_color;
                    break;
                case CHANGE_DROP_BIG:
                case CHANGE_DROP:
                    colorId = R.color.lockscreen_black_lower_text_color;
                    break;
                default:
                    colorId = R.color.lockscreen_black_stay_text_color;
            }
        }

        return context.getResources().getColor(colorId);
    }

    public static void setChangeDrawable(Context context, TextView textView, int changeType, boolean whiteBg) {
        final Drawable drawable = getChangeDrawable(context, changeType, whiteBg);

        // Clearing all compound drawables matters for recycled views, which would otherwise keep
        // an earlier row's arrow.
        if (drawable == null) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            textView.setCompoundDrawables(drawable, null, null, null);
            // Padding is set only when an arrow is shown: 2dp converted to pixels for the device.
            textView.setCompoundDrawablePadding(DisplayUtil.dipToPx(context, 2.0F));
        }
    }

    public static Drawable getChangeDrawable(Context context, int changeType, boolean whiteBg) {
        final int resId = getChangeDrawableId(context, changeType, whiteBg);
        Drawable drawable = null;

        // Zero means this type has no arrow, so no resource lookup is made.
        if (resId == 0) {
            return null;
        }

        drawable = context.getResources().getDrawable(resId);
        if (drawable != null) {
            // Bounds must be set because setCompoundDrawables draws a drawable only within the
            // bounds it already has.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        return drawable;
    }

    /**
     * These are compile-time constants, so the switch statements above can use them as case labels
     * even though they are declared later.
     */
    public static final int CHANGE_RISE_BIG = 1;
    public static final int CHANGE_RISE = 2;

    public static final int CHANGE_DROP_BIG = 4;
    public static final int CHANGE_DROP = 5;

    /**
     * For example, whiteBg false with changeType 5 returns lock_market_drop_2, and whiteBg true
     * with changeType 3 returns 0.
     */
    public static int getChangeDrawableId(Context context, int changeType, boolean whiteBg) {
        if (whiteBg) {
            switch (changeType) {
                case CHANGE_RISE_BIG:
                    return R.drawable.lock_list_risebig;
                case CHANGE_RISE:
                    return R.drawable.lock_market_rise;
                case CHANGE_DROP_BIG:
                    return R.drawable.lock_list_dropbig;
                case CHANGE_DROP:
                    return R.drawable.lock_market_drop;
                default:
                    return 0;
            }

        } else {
            switch (changeType) {
                case CHANGE_RISE_BIG:
                    return R.drawable.lock_list_risebig_2;
                case CHANGE_RISE:
                    return R.drawable.lock_market_rise_2;
                case CHANGE_DROP_BIG:
                    return R.drawable.lock_list_dropbig_2;
                case CHANGE_DROP:
                    return R.drawable.lock_market_drop_2;
                default:
                    return 0;
            }
        }
    }
}
