/*
 * Builds and posts the app's status bar notifications and sets up the three notification channels
 * they use on Android 8.0 and later. Each add method follows the same path: get the
 * NotificationManager, wrap an activity intent in a PendingIntent, fill a builder from
 * createNotificationCompatBuilder, cancel any notification with the same ID, then post. The
 * builder factories pick the service or general channel ID from the isService flag on API 26 and
 * later, and use channel-less constructors below that. On API 26 and later,
 * createNotificationChannel must run before anything is posted, because a notification whose
 * channel does not exist is not shown.
 */
package common.UI.Notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import common.UI.R;
import common.util.Logger;

public class CNotification
{
    private static final String TAG = CNotification.class.getSimpleName();

    /**
     * Fixed ID: the manager matches notifications by ID within the app, so posting and cancelling
     * with this same constant target the same notification.
     */
    public static final int NOTI_FAST_SEARCH_ID = 11223344;

    /**
     * These strings are the keys the system stores channels under, so changing one creates a new
     * channel and leaves the old one, with its user settings, in place.
     */
    public final static String mServiceChannelId = "service_channel_id";
    public final static String mVaccineChannelId = "vaccine_channel_id";
    public final static String mNotiChannelId = "noti_channel_id"; // 누구나 인지해야 하는


    /**
     * Exception 없는 Default Notification
     */
    @SuppressWarnings("deprecation")
    public static void addDefaultNofitication(Context context, Intent intent, int notiId, int iconId, String tickerText,
            String title, String content)
    {
        // Any failure, including a null context or intent, is dropped here, so the caller gets no
        // sign that nothing was posted.
        try
        {
            NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The caller's intent is changed in place: its data becomes "<main uri>?action=index",
            // and any data it carried before is replaced.
            intent.setData(Uri.parse(String
                    .format("%s?%s=%s",
                            context.getString(R.string.tstock_uri_full_main),
                            "action", "index")));
            // This method uses notiId as the request code; the others use 0. With FLAG_UPDATE_CURRENT,
            // a later intent that matches an earlier one (same action, data, component and request
            // code; extras are not compared) overwrites the extras seen by notifications already posted.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = createNotificationCompatBuilder(context, false);
            builder.setSmallIcon(iconId);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setAutoCancel(true);
            builder.setTicker(tickerText);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(pendingIntent);

            // Cancelling first removes any notification already shown under notiId, so the new one
            // is posted afresh instead of updating the old one.
            notiManager.cancel(notiId);
            notiManager.notify(notiId, builder.build());
        }
        catch (Exception ignore)
        {
        }
    }

    /**
     * @param eventCode  - 이벤트 코드
     */
    @SuppressWarnings("deprecation")
    public static void addEventInfoNofitication(Context context, Intent intent, int notiId, int iconId, String tickerText,
            String title, String content, String eventCode)
    {
        try
        {
            NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Produces "<main uri>?action=price&_intent_event_info=<eventCode>", so the event code
            // reaches the opened activity through the URI query rather than an extra; eventCode is
            // inserted exactly as given.
            intent.setData(Uri.parse(String.format("%s?%s=%s&%s=%s",
                    context.getString(R.string.tstock_uri_full_main),
                    "action", "price", "_intent_event_info", eventCode)));

            // Because the event code is part of the data URI, different event codes still get
            // separate PendingIntents even though the request code is 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = createNotificationCompatBuilder(context, false);
            builder.setSmallIcon(iconId);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setAutoCancel(true);
            builder.setTicker(tickerText);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(pendingIntent);

            notiManager.cancel(notiId);
            notiManager.notify(notiId, builder.build());
        }
        catch (Exception ignore)
        {
        }
    }

    @SuppressWarnings("deprecation")
    public static void addPushNofitication(Context context, Intent intent, int notiId, int iconId, String tickerText,
            String title, String content)
    {
        try
        {
            NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The caller's intent is used unchanged, so its own action, data and component decide
            // whether it shares a PendingIntent with an earlier push under request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = createNotificationCompatBuilder(context, false);
            builder.setSmallIcon(iconId);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setAutoCancel(true);
            builder.setTicker(tickerText);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(pendingIntent);

            notiManager.cancel(notiId);
            notiManager.notify(notiId, builder.build());
        }
        catch (Exception ignore)
        {
        }
    }

    @SuppressWarnings("deprecation")
    public static void addSearchNotification(Context context, int notiId)
    {
        // Errors here are logged through Logger, unlike the three methods above, which drop them
        // silently.
        try
        {
            NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Builds its own ACTION_VIEW intent for "<main uri>?action=search", so no caller
            // intent is needed; the system picks the activity from the URI.
            Uri uri = Uri.parse(String.format("%s?%s=%s",
                    context.getString(R.string.tstock_uri_full_main),
                    "action", "search"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = createNotificationCompatBuilder(context, false);
            builder.setSmallIcon(R.drawable.notibar_icon36);
            builder.setContentIntent(pendingIntent);

            // A tap does not remove this notification; it goes away through cancelNotification
            // with the same notiId.
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            builder.setWhen(System.currentTimeMillis());

            RemoteViews remote = new RemoteViews(context.getPackageName(), R.layout.ui_notification_form_search);
            builder.setContent(remote);

            notiManager.cancel(notiId);
            notiManager.notify(notiId, builder.build());
        }
        catch (Exception e)
        {
            Logger.exception(TAG, "addSearchNotification()", e);
        }
    }

    public static void cancelNotification(Context context, int notiId)
    {
        try
        {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notiId);
        }
        catch (Exception e)
        {
            Logger.exception(TAG, "cancelNotification()", e);
        }
    }

    /**
     * Same channel choice as createNotificationCompatBuilder, but returns the platform
     * Notification.Builder. Below API 26 the isService flag has no effect.
     */
    public static Notification.Builder createNotificationBuilder(Context context, boolean isService)
    {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId;

            if (isService)
            {
                channelId = mServiceChannelId;
            }
            else
            {
                channelId = mNotiChannelId;
            }

            builder = new Notification.Builder(context, channelId);
        }
        else
        {
            builder = new Notification.Builder(context);
        }
        return builder;
    }

    public static void createNotificationChannel(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // IMPORTANCE_MIN keeps service notifications silent and low in the shade, and the
            // badge is turned off. Creating an ID that already exists may update the name but
            // never the importance, so importance changes here do not reach devices that already
            // have the channel.
            NotificationChannel serviceChannel = new NotificationChannel(mServiceChannelId,
                    "aT stock 서비스",
                    NotificationManager.IMPORTANCE_MIN);
            serviceChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(serviceChannel);

            // IMPORTANCE_NONE means notifications posted to this channel are not shown.
            NotificationChannel vaccineChannel = new NotificationChannel(mVaccineChannelId,
                    "백신",
                    NotificationManager.IMPORTANCE_NONE);
            vaccineChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(vaccineChannel);

            // IMPORTANCE_HIGH allows sound and heads-up display. All four add methods in this
            // class pass isService false, so they all post to this channel on API 26 and later.
            NotificationChannel notiChannel = new NotificationChannel(mNotiChannelId,
                    "aT stock",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notiChannel);
        }
    }

    public static NotificationCompat.Builder createNotificationCompatBuilder(Context context, boolean isService)
    {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId;

            if (isService)
            {
                channelId = mServiceChannelId;
            }
            else
            {
                channelId = mNotiChannelId;
            }

            builder = new NotificationCompat.Builder(context, channelId);
        }
        else
        {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Callers must check for API 26 or higher first: the annotation only quiets lint, and this
     * two-argument constructor does not exist on older versions.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static Notification.Builder createVaccineNotificationBuilder(Context context)
    {
        return new Notification.Builder(context, mVaccineChannelId);
    }
}
