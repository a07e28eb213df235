/*
 * Base for popups wrapping a PopupWindow, which subclasses must assign before dismiss is called.
 */
package com.quarira.transkey;

import android.widget.PopupWindow;

public class PopupWindows {
	protected PopupWindow window;
	
	public void dismiss() {
		window.dismiss();
	}
}
