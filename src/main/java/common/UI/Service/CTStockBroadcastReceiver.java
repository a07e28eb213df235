/*
 * Routes broadcasts that start or stop CTStockService. The three custom action names are the
 * package name plus a fixed tail, built once and cached in static fields, and the send methods
 * wrap them in explicit intents addressed to this receiver. onReceive starts the service on a
 * connectivity change (the app's own action or the system one) when a network is available and the
 * device is unlocked, on boot when the device is unlocked, and always on the start action; the
 * stop action stops it.
 */
package common.UI.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import common.UI.CInitManager;
import common.util.KeyguardUtils;
import common.util.Logger;

public class CTStockBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = CTStockBroadcastReceiver.class.getSimpleName();
	private static final String ACTION_START_SERVICE_TAIL = ".Service.Action.START_SERVICE";
	private static final String ACTION_STOP_SERVICE_TAIL = ".Service.Action.STOP_SERVICE";
	public static final String NetworkChange = ".Service.Action.NETWORK_CHANGE";
	public static final String ACTION_PUSH_DATA = "common.UI.Service.Action.PUSH_DATA";

	public static final String INTENT_PUSH_DATA = "_intent_push_data";

	private static String mActionStartServiceStr = null;
	private static String mActionStopServiceStr = null;
	private static String mNetworkChangeStr = null;

	/**
	 * The action is the package name followed by the tail, so a package "a.b" gives
	 * "a.b.Service.Action.NETWORK_CHANGE"; later calls reuse the cached string.
	 */
	private static String getActionNetworkChange(Context context)
	{
		if (mNetworkChangeStr == null)
			mNetworkChangeStr = context.getPackageName() + NetworkChange;
		return mNetworkChangeStr;
	}

	private static String getActionStartService(Context context)
	{
		if (mActionStartServiceStr == null)
			mActionStartServiceStr = context.getPackageName() + ACTION_START_SERVICE_TAIL;
		return mActionStartServiceStr;
	}

	private static String getActionStopService(Context context)
	{
		if (mActionStopServiceStr == null)
			mActionStopServiceStr = context.getPackageName() + ACTION_STOP_SERVICE_TAIL;
		return mActionStopServiceStr;
	}

	public static void sendNetWorkChange(Context context)
	{
		// Naming the receiver class makes this an explicit broadcast that goes only to this
		// component.
		Intent intent = new Intent(context, CTStockBroadcastReceiver.class);
		intent.setAction(getActionNetworkChange(context));
		context.sendBroadcast(intent);
	}

	public static void sendStartService(Context context)
	{
		Intent intent = new Intent(context, CTStockBroadcastReceiver.class);
		intent.setAction(getActionStartService(context));
		context.sendBroadcast(intent);
	}

	public static void sendStopService(Context context)
	{
		Intent intent = new Intent(context, CTStockBroadcastReceiver.class);
		intent.setAction(getActionStopService(context));
		context.sendBroadcast(intent);
	}

	private void startService(Context context)
	{
		Intent i = new Intent(context, CTStockService.class);

		// From API 26 a start from the background must use startForegroundService, and the service
		// must then call startForeground within the system's time limit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(i);
		} else {
			context.startService(i);
		}
	}

	private void stopService(Context context)
	{
		Intent i = new Intent(context, CTStockService.class);
		context.stopService(i);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (Logger.enabled) Logger.debug(TAG, "action=" + action);

		// The app's own network action and the system CONNECTIVITY_ACTION take the same path:
		// nothing starts without a network or while the keyguard is locked.
		if (getActionNetworkChange(context).equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
		{
			if (CInitManager.availableNetwork(context) == false)
				return;

			if (KeyguardUtils.isDeviceLocked(context))
				return;

			startService(context);
		}
		else if (Intent.ACTION_BOOT_COMPLETED.equals(action))
		{
			// On boot only the lock state is checked, not the network.
			if (KeyguardUtils.isDeviceLocked(context))
				return;

			startService(context);
		}
		else if (getActionStartService(context).equals(action))
		{
			startService(context);
		}
		else if (getActionStopService(context).equals(action))
		{
			stopService(context);
		}
	}
}
