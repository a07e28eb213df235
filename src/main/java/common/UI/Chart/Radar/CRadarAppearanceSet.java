/*
 * Builds the three appearances the radar chart view draws with and styles them once here; the view
 * can still change them later through the getters.
 */
package common.UI.Chart.Radar;

import android.content.Context;
import android.graphics.Color;

import common.UI.R;
import common.util.DisplayUtil;

public class CRadarAppearanceSet {

	private final CAppearance bgAppearce;
	private final CAppearance radiateBgAppearce;
	private final CAppearance radiateFgAppearce;

	public CRadarAppearanceSet(Context context) {
		bgAppearce = new CAppearance(context);
		radiateBgAppearce = new CAppearance(context);
		radiateFgAppearce = new CAppearance(context);


		// bgAppearce fills the whole view and also supplies the label font, sized from a dimension
		// resource.
		bgAppearce.setBgColor(Color.WHITE);
		bgAppearce.getFont().setFontColor(Color.parseColor("#4e2b03"));
		bgAppearce.getFont().setFontSize(context.getResources().getDimension(R.dimen.dip10_66));

		// The grid polygon has a transparent fill and only an outline; its foreground values style
		// the spokes from the center to each vertex.
		radiateBgAppearce.setBgColor(Color.TRANSPARENT);
		radiateBgAppearce.setBgOutlineColor(Color.parseColor("#978459"));
		radiateBgAppearce.setBgOutlineStroke(context.getResources().getDimension(R.dimen.dip0_66));

		radiateBgAppearce.setFgColor(Color.TRANSPARENT);
		radiateBgAppearce.setFgOtlineColor(Color.parseColor("#f3f1ef"));
		radiateBgAppearce.setFgOutlineStroke(DisplayUtil.dipToPx(context,0.66f));

		// The value polygon is filled, with a transparent outline.
		radiateFgAppearce.setBgColor(Color.parseColor("#f3ca69"));
		radiateFgAppearce.setBgOutlineColor(Color.TRANSPARENT);
	}

	public CAppearance getBgAppearce() {
		return bgAppearce;
	}

	public CAppearance getRadiateBgAppearce() {
		return radiateBgAppearce;
	}

	public CAppearance getRadiateFgAppearce() {
		return radiateFgAppearce;
	}

}
