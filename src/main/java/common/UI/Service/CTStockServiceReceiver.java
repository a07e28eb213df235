/*
 * Builds package-qualified alarm action names and sends them as broadcasts addressed to this
 * receiver class. onReceive passes each such broadcast on as a package-scoped broadcast with no
 * component, which the receiver registered at runtime by CTStockService handles. Each action
 * string is built on first use and cached in a static field.
 */
package common.UI.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>
 * 1. 주식 관련 서비스에서 사용할 Broad Receiver
 * </p>
 */
public class CTStockServiceReceiver extends BroadcastReceiver {

    private static final String ACTION_NOTIFICATION_ALARM_TAIL = ".Service.Action.ACTION_NOTIFICATION_ALARM";
    /**
     * Each cached action comes from the package name of the first context passed in; contexts
     * passed in later are not consulted.
     */
    private static String mActionNotificationAlarmStr;

    private static final String ACTION_STOP_ALARM_TAIL = ".Service.Action.STOP_ALARM";
    private static String mActionStopAlarmStr;
    private static final String ACTION_START_ALARM_TAIL = ".Service.Action.START_ALARM";
    private static String mActionStartAlarmStr;

    /**
     * Example: package "pkg" gives "pkg.Service.Action.ACTION_NOTIFICATION_ALARM", and the same
     * string on every later call.
     */
    public static String getActionNotificationAlarm(Context context) {
        if (mActionNotificationAlarmStr == null) {
            final StringBuffer buff = new StringBuffer();
            buff.append(context.getPackageName()).append(ACTION_NOTIFICATION_ALARM_TAIL);
            mActionNotificationAlarmStr = buff.toString();
        }
        return mActionNotificationAlarmStr;
    }

    public static String getActionStartAlarm(Context context) {
        if (mActionStartAlarmStr == null) {
            final StringBuffer buff = new StringBuffer();
            buff.append(context.getPackageName()).append(ACTION_START_ALARM_TAIL);
            mActionStartAlarmStr = buff.toString();
        }
        return mActionStartAlarmStr;
    }

    public static String getActionStopAlarm(Context context) {
        if (mActionStopAlarmStr == null) {
            final StringBuffer buff = new StringBuffer();
            buff.append(context.getPackageName()).append(ACTION_STOP_ALARM_TAIL);
            mActionStopAlarmStr = buff.toString();
        }
        return mActionStopAlarmStr;
    }

    public static void sendNotificationAlarm(Context context) {
        // Addressing the class lets the broadcast reach it with no runtime registration, provided
        // the receiver is declared in the manifest.
        Intent i = new Intent(context, CTStockServiceReceiver.class);
        i.setAction(CTStockServiceReceiver.getActionNotificationAlarm(context));
        context.sendBroadcast(i);
    }

    public static void sendStartAlarm(Context context) {
        Intent i = new Intent(context, CTStockServiceReceiver.class);
        i.setAction(CTStockServiceReceiver.getActionStartAlarm(context));
        context.sendBroadcast(i);
    }

    public static void sendStopAlarm(Context context) {
        Intent i = new Intent(context, CTStockServiceReceiver.class);
        i.setAction(CTStockServiceReceiver.getActionStopAlarm(context));
        context.sendBroadcast(i);
    }

    /**
     * The senders address this class; an intent so addressed is passed on, inside the app, to
     * the running CTStockService, whose receiver (a subclass) listens for the same actions.
     * Subclasses call super and then do their own handling.
     */
    @Override
    public void onReceive(
            Context context,
            Intent intent) {
        // The component check prevents a loop: the forwarded copy has no component, so when it
        // reaches this code it is dropped. Only the action is copied, not any extras.
        if (intent == null || intent.getComponent() == null) return;
        Intent forward = new Intent(intent.getAction());
        forward.setPackage(context.getPackageName());
        context.sendBroadcast(forward);
    }
}
