/*
 * Holds the styling for one drawing layer of the radar chart: fill color, outline color and
 * outline stroke width for a background part and a foreground part, plus a font. The chart view
 * reads these values each time it sets up its paint, so setter changes show up on the next draw.
 */
package common.UI.Chart.Radar;

import android.content.Context;
import android.graphics.Color;

public class CAppearance {

	private static final int DEFAULT_BG_COLOR = Color.WHITE;
	private static final int DEFAULT_FG_COLOR = Color.GRAY;

	private static final float DEFAULT_BG_STROKE = 0;
	private static final float DEFAULT_FG_STROKE = 0;

	// 설정 요소
	private int mBgColor = DEFAULT_BG_COLOR;
	/**
	 * Outline colors start equal to the matching fill colors and strokes start at 0, so an
	 * untouched appearance outlines in its own fill color.
	 */
	private int mBgOtlineColor = DEFAULT_BG_COLOR;
	private float mBgOutlineStroke = DEFAULT_BG_STROKE;

	private int mFgColor = DEFAULT_FG_COLOR;
	private int mFgOtlineColor = DEFAULT_FG_COLOR;
	private float mFgOutlineStroke = DEFAULT_FG_STROKE;

	private final CFont mFont;

	public CAppearance(Context context) {
		mFont = new CFont(context);
	}

	public int getBgColor() {
		return mBgColor;
	}

	public int getBgOtlineColor() {
		return mBgOtlineColor;
	}

	public float getBgOutlineStroke() {
		return mBgOutlineStroke;
	}

	public int getFgColor() {
		return mFgColor;
	}

	public int getFgOtlineColor() {
		return mFgOtlineColor;
	}

	public float getFgOutlineStroke() {
		return mFgOutlineStroke;
	}

	public CFont getFont() {
		return mFont;
	}

	public void setBgColor(int color) {
		mBgColor = color;
	}

	public void setBgOutlineColor(int color) {
		mBgOtlineColor = color;
	}

	public void setBgOutlineStroke(float stroke) {
		mBgOutlineStroke = stroke;
	}

	public void setFgColor(int color) {
		mFgColor = color;
	}

	public void setFgOtlineColor(int color) {
		mFgOtlineColor = color;
	}

	public void setFgOutlineStroke(float stroke) {
		mFgOutlineStroke = stroke;
	}

}
