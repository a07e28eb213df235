/*
 * Routes widget broadcasts for one provider. onReceive compares the intent action with the
 * package-qualified actions built by the static getters, and a match becomes a data refresh, a
 * page move or a tap handed to the subclass's manager. Every other action goes to
 * AppWidgetProvider, which dispatches the host's update and delete broadcasts to onUpdate and
 * onDeleted. Subclasses supply getManager and may override rollingWidgetData. Because each action
 * string is built from getPackageName, an intent matches only if its sender built the action the
 * same way, for example through these getters.
 */
package common.UI.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import common.UI.Service.CTStockBroadcastReceiver;
import common.util.Logger;

/**
 * Base of the six home-screen widget providers. Each provider hands the host's update and delete
 * to its manager, and the broadcasts its widgets send (refresh, rolling left/right, row taps) to
 * the manager or to the app's deep link. The actions are the package name plus a fixed tail,
 * like CTStockServiceReceiver's.
 */
public abstract class CWidgetProviderAbstract extends AppWidgetProvider {
	private static final String TAG = "CWidgetProviderAbstract";

	/**
	 * Each tail is appended to the package name. For a package a.b, the refresh action is
	 * a.b.Widget.Action.REFRESH_WIDGET.
	 */
	private static final String ACTION_REFRESH_WIDGET_TAIL = ".Widget.Action.REFRESH_WIDGET";
	private static final String ACTION_ROLLING_WIDGET_TAIL = ".Widget.Action.ROLLING_WIDGET";
	private static final String ACTION_CALL_NEWS_DETAIL_TAIL = ".Widget.Action.CALL_NEWS_DETAIL";
	private static final String ACTION_CALL_ASKING_PRICE_TAIL = ".Widget.Action.CALL_ASKING_PRICE";
	/** Sent by an empty thumb row; nothing is done for it. */
	private static final String ACTION_DUMMY = "common.UI.Action.DUMMY";

	public static String getActionRefreshWidget(Context context) {
		return context.getPackageName() + ACTION_REFRESH_WIDGET_TAIL;
	}

	public static String getActionRollingWidget(Context context) {
		return context.getPackageName() + ACTION_ROLLING_WIDGET_TAIL;
	}

	public static String getActionCallNewsDetail(Context context) {
		return context.getPackageName() + ACTION_CALL_NEWS_DETAIL_TAIL;
	}

	public static String getActionCallAskingPrice(Context context) {
		return context.getPackageName() + ACTION_CALL_ASKING_PRICE_TAIL;
	}

	/** The manager of this provider's widgets. */
	protected abstract CWidgetManagerAbstract getManager(Context context);

	/** Moves the widget's page; only the paging widgets do something. */
	protected void rollingWidgetData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isLeft) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Logger.enabled)
			Logger.debug(TAG, getClass().getSimpleName() + ".onReceive:" + action);

		// A null action, or the dummy action from empty thumb rows, returns here before any
		// manager is looked up.
		if (action == null || ACTION_DUMMY.equals(action)) {
			return;
		}

		// A missing id gives INVALID_APPWIDGET_ID, which the refresh and rolling branches skip.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		if (action.equals(getActionRefreshWidget(context))) {
			// Refresh touches only the one widget named in the intent, and forces the update when
			// _intent_widget_is_force is true.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				boolean isForce = intent.getBooleanExtra("_intent_widget_is_force", false);
				getManager(context).updateWidgetDataIfNeed(appWidgetManager, new int[] { appWidgetId }, isForce);
			}
			// The service start is sent whether or not a valid widget id came with the intent.
			CTStockBroadcastReceiver.sendStartService(context);
		} else if (action.equals(getActionRollingWidget(context))) {
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				rollingWidgetData(context, appWidgetManager, appWidgetId, intent.getBooleanExtra("_intent_widget_is_left", false));
			}
		} else if (action.equals(getActionCallNewsDetail(context))) {
			// A news row tap becomes a PendingIntent built by the manager from the row's call id.
			// send ignores a null result.
			send(getManager(context).setPendingIntentDataForNews(intent.getStringExtra("_intent_call_id")));
		} else if (action.equals(getActionCallAskingPrice(context))) {
			int widgetType = intent.getIntExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_UNDEFINED);
			CWidgetManagerAbstract manager = getManager(context);
			// Index list widgets get the index intent and ignore the call id. Every other type
			// gets the asking-price intent built from _intent_call_id.
			send(widgetType == CWidgetInfo.WIDGET_TYPE_INDEX_FULL ? manager.setPendingIntentDataForIndex()
					: manager.setPendingIntentDataForAskingPrice(intent.getStringExtra("_intent_call_id")));
		} else {
			// Unmatched actions, including the framework's own widget broadcasts, are left to
			// AppWidgetProvider.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A host-driven update hands all ids to syncWidgetData, then sends the same service start
		// as a refresh does.
		getManager(context).syncWidgetData(appWidgetIds);
		CTStockBroadcastReceiver.sendStartService(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		getManager(context).removeWidgets(appWidgetIds);
	}

	/**
	 * A null PendingIntent means the manager built nothing to open. A cancelled one is only
	 * logged, so the tap does nothing.
	 */
	private static void send(PendingIntent pendingIntent) {
		if (pendingIntent == null)
			return;
		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			Logger.error(TAG, "send", e);
		}
	}
}
