package com.quarira.transkey;

import android.view.View;
import android.view.ViewGroup;

/**
 * QuickAction popup holding action views.
 *
 */
public class QuickAction extends PopupWindows {
	private ViewGroup container;

	public QuickAction() {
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
