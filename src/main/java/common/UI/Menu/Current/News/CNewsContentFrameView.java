/*
 * Content frame for the news group, with its sub menu built by CNewsSubMenuFactory. It adds one
 * back-key rule to the parent's handling.
 */
package common.UI.Menu.Current.News;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import common.UI.CBaseActivity;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.CSubContentFrameView;

public class CNewsContentFrameView extends CSubContentFrameView {
	public CNewsContentFrameView(Context context) {
		super(context);
	}
	
	public CNewsContentFrameView(Context context, Bundle args) {
		super(context, args);
	}
	
	public CNewsContentFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CMenuFactory getSubMenuFactory() {
		return new CNewsSubMenuFactory();
	}

	@Override
	public boolean onLayoutBackPressed() {
		// The parent gets first chance at the back key; the redirect below runs only when the
		// parent did not consume it.
		boolean result = super.onLayoutBackPressed();
		
		CMenuItemInfo currentMenuItemInfo = this.getCurrentMenuItemInfo();
		// When back is pressed on the page with view id 2020030, the activity is asked to select
		// the menu path given by the one-, two- and three-depth ids, and the press counts as
		// handled.
		if (!result && currentMenuItemInfo != null && currentMenuItemInfo.viewID == 2020030) {
			Bundle args = new Bundle();
			args.putInt("_intent_one_depth_id", 2000000);
			args.putInt("_intent_two_depth_id", 2020000);
			args.putInt("_intent_three_depth_id", 2020010);
			
			((CBaseActivity)getContext()).doSelectMenu(args);
			result = true;
		}
		
		return result;
	}
}
