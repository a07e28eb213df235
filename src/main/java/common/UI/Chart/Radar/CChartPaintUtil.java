package common.UI.Chart.Radar;

import android.graphics.Paint;

/**
 * Paint helpers of the radar chart: put a layer's font on a paint, or clear what an earlier layer
 * left on it before the next one sets its own fill or outline.
 */
public class CChartPaintUtil {

	/** Text size and colour of the appearance's font, anti-aliased and filled. */
	public static void applyFontAppearance(Paint paint, CAppearance appearance) {
		resetAppearance(paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(appearance.getFont().getFontSize());
		paint.setColor(appearance.getFont().getFontColor());
	}

	/** Back to a plain anti-aliased paint: no shader, no effects, hairline, fill. */
	public static void resetAppearance(Paint paint) {
		paint.reset();
		paint.setAntiAlias(true);
	}
}
