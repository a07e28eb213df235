/*
 * Text color and size for chart labels; the constructor replaces the raw 14 with
 * DisplayUtil.dipToPx of 14 dp, while setFontSize stores its argument exactly as given.
 */
package common.UI.Chart.Radar;

import android.content.Context;
import android.graphics.Color;

import common.util.DisplayUtil;

public class CFont {
	private static final float DEFAULT_FONT_SIZE_DP = 14.0f;
	private static final int DEFAULT_FONT_COLOR = Color.BLACK;

	private float mFontSize = DEFAULT_FONT_SIZE_DP;
	private int mFontColor = DEFAULT_FONT_COLOR;

	public CFont(Context context) {
		mFontSize = DisplayUtil.dipToPx(context, DEFAULT_FONT_SIZE_DP);
	}

	public int getFontColor() {
		return mFontColor;
	}

	public float getFontSize() {
		return mFontSize;
	}

	public void setFontColor(int color) {
		mFontColor = color;
	}

	public void setFontSize(float fontSize) {
		this.mFontSize = fontSize;
	}
}
