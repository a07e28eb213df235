package common.UI.Menu.Current.BizInfo;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CSubContentFrameView;

/**
 * Sub-content frame for the BIZINFO section of the CURRENT menu: its third-depth menu strip and
 * contents.
 */
public class CBizInfoContentFrameView extends CSubContentFrameView {
	public CBizInfoContentFrameView(Context context) {
		super(context);
	}

	public CBizInfoContentFrameView(Context context, Bundle args) {
		super(context, args);
	}

	public CBizInfoContentFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CMenuFactory getSubMenuFactory() {
		return new CBizInfoSubMenuFactory();
	}
}
