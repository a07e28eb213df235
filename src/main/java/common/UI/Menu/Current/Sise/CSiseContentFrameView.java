package common.UI.Menu.Current.Sise;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CSubContentFrameView;

/**
 * Sub-content frame for the SISE section of the CURRENT menu: its third-depth menu strip and
 * contents.
 */
public class CSiseContentFrameView extends CSubContentFrameView {
	public CSiseContentFrameView(Context context) {
		super(context);
	}

	public CSiseContentFrameView(Context context, Bundle args) {
		super(context, args);
	}

	public CSiseContentFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CMenuFactory getSubMenuFactory() {
		return new CSiseSubMenuFactory();
	}
}
