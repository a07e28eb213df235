/*
 * A WebView that wraps the focus-related calls in try/catch. An exception from the base class is
 * swallowed and is logged only when debug logging is on. onFocusChanged only adds a debug log
 * before deferring to the base class.
 */
package common.UI.Component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import common.util.Logger;

public class CInternalWebView extends WebView {

	private static final String TAG = "CInternalWebView";

	public CInternalWebView(Context context) {
		super(context);
	}

	public CInternalWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void clearChildFocus(View child) {
		try {
			super.clearChildFocus(child);
		} catch (Exception e) {
			if (Logger.DEBUG) {
				Logger.e(TAG, "clearChildFocus", e);
			}
		}
	}

	@Override
	public void clearFocus() {
		try {
			super.clearFocus();
		} catch (Exception e) {
			if (Logger.DEBUG) {
				Logger.e(TAG, "clearFocus", e);
			}
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (Logger.DEBUG) {
			Logger.d(TAG, "onFocusChanged():gainFocus" + "=" + focused);
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		try {
			super.requestChildFocus(child, focused);
		} catch (Exception e) {
			if (Logger.DEBUG) {
				Logger.e(TAG, "requestChildFocus", e);
			}
		}
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		try {
			// If the base call throws, false is returned, reporting that focus was not taken.
			return super.requestFocus(direction, previouslyFocusedRect);
		} catch (Exception e) {
			if (Logger.DEBUG) {
				Logger.e(TAG, "requestFocus", e);
			}
			return false;
		}
	}

	@Override
	public void requestFocusNodeHref(Message hrefMsg) {
		try {
			super.requestFocusNodeHref(hrefMsg);
		} catch (Exception e) {
			if (Logger.DEBUG) {
				Logger.e(TAG, "requestFocusNodeHref", e);
			}
		}
	}

}
