package com.quarira.transkey;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * QuickAction popup holding action views.
 *
 */
public class QuickAction extends PopupWindows {
	private ViewGroup container;

	public QuickAction(Context context) {
		container = new LinearLayout(context);
	}
	/**
	 * Add quick action.
	 * 
	 * @param view Action item view.
	 */
	public void addView(View view) {
		container.addView(view);
	}

	public void clearViews() {
		container.removeAllViews();
	}
}
