/*
 * Posts one notification with a title, a description used as both text and ticker, and an optional
 * tap action, always on the general channel. Each call gets a new ID taken from the clock, so
 * successive calls stack instead of replacing each other.
 */
package common.UI.Notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class CNotificationUtil
{
    public static void showNotify(Context context, int intentCode, int smallIconID, String title
            , String description, Intent intent)
    {
        // The cast keeps only the low 32 bits of the millisecond time, so the ID may be negative.
        // Two calls in the same millisecond share an ID, and the second replaces the first.
        int mNotificationId = (int) System.currentTimeMillis();
        long when = System.currentTimeMillis();
        // String concatenation turns a null title into the text "null" instead of failing.
        String contentTitle = "" + title;

        String tickerText = description;

        PendingIntent contentIntent = null;
        if (intent != null)
        {
            // FLAG_CANCEL_CURRENT drops an existing matching PendingIntent first, so an earlier
            // notification with the same intentCode and a matching intent loses its tap action.
            // With a null intent, the notification has no tap action at all.
            contentIntent = PendingIntent.getActivity(context, intentCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;
        // From API 16 the description is also set as big text, so the notification can expand past
        // one line.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            mBuilder = CNotification.createNotificationCompatBuilder(context, false)
                                    .setContentIntent(contentIntent)
                                    .setSmallIcon(smallIconID)
                                    .setTicker(tickerText)
                                    .setWhen(when)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        }
        else
        {
            mBuilder = CNotification.createNotificationCompatBuilder(context, false)
                                    .setContentIntent(contentIntent)
                                    .setSmallIcon(smallIconID)
                                    .setTicker(tickerText)
                                    .setWhen(when);
        }

        mBuilder.setContentTitle(contentTitle)
                .setContentText(description)
                .setAutoCancel(true);

        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

}
