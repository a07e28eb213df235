/*
 * Adds nothing to BackgroundTask. Its three constructors pass nothing, a Context or a
 * CBaseActivity to the matching superclass constructor.
 */
package com.WelriDex.WRTStock.Network;

import android.content.Context;

import common.UI.CBaseActivity;
import common.network.BackgroundTask;

public class CWRNetworkBase extends BackgroundTask {
	public CWRNetworkBase() {
	}

	public CWRNetworkBase(Context _context) {
		super(_context);
	}

	public CWRNetworkBase(CBaseActivity _activity) {
		super(_activity);
	}
}
