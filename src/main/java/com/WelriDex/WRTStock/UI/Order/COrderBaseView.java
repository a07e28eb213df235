/*
 * Abstract base for order screens that keeps a menu change listener for subclasses to call.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.WelriDex.WRTStock.UI.Login.CLoginContentFrameView;

import common.UI.Component.Content.CBaseView;

public abstract class COrderBaseView extends CBaseView {
	

	/**
	 * Null until setMenuChangeListener is called.
	 */
	protected CLoginContentFrameView.MenuChangeListener mMenuChangeListener;

    public COrderBaseView(Context context) {
        super(context);
    }

    public COrderBaseView(Context context, Bundle intentExtraInfo) {
        super(context, intentExtraInfo);
    }

    public COrderBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuChangeListener(CLoginContentFrameView.MenuChangeListener listener) {
        mMenuChangeListener = listener;
    }
}
