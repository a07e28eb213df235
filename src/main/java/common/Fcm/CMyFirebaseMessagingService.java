/*
 * Handles FCM messages by URL-decoding the title, body and three menu depth ids from the data
 * payload, then posting a notification that opens the app's CMaster screen with those ids in a
 * bundle. The wake lock from FcmPushManager is acquired at the start of message handling and
 * released after the notification is posted. When a new token arrives, it is saved through
 * FcmPushManager and then passed to CInitManager for registration. The static messageReceived flag
 * is set on each message and never cleared here.
 */
package common.Fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import common.UI.CInitManager;
import common.UI.Notification.CNotification;
import common.UI.R;
import common.util.Logger;

import java.net.URLDecoder;
import java.util.Map;

/**
 * FCM을 통해 푸시를 받고 Notification을 생성하는 서비스
 */
public class CMyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String logTag = CMyFirebaseMessagingService.class.getSimpleName();
	/**
	 * Looked up again on every message before the notification is posted.
	 */
	NotificationManager notificationManager;

	/**
	 * Becomes true on the first message and stays true for the life of the process.
	 */
	public static boolean messageReceived = false;

	@Override
	public void onDeletedMessages() {
		Logger.info(logTag, "onDeletedMessages");
	}

	@Override
	public void onMessageReceived(RemoteMessage data) {

		FcmPushManager.acquireWakeLock(this);

		Logger.info(logTag, "onMessageReceived");
		Logger.info(logTag, data.getData().toString());
		messageReceived = true;

		data.getFrom();
		Map<String, String> res = data.getData();

		// If a key is absent, title and message stay empty and each depth id stays -1.
		String title = "";
		String message = "";
		int oneDepth = -1;
		int twoDepth = -1;
		int threeDepth = -1;

		// The keys are read in order and any exception ends the block, so a bad value such as
		// one_depth "abc" leaves every later key at its default. Fields already read keep their
		// values, and the notification is still posted.
		try {
			if (res.containsKey("noti_title"))
				title = URLDecoder.decode(res.get("noti_title"), "UTF-8");

			if (res.containsKey("noti_message"))
				message = URLDecoder.decode(res.get("noti_message"), "UTF-8");

			if (res.containsKey("one_depth"))
				oneDepth = Integer.parseInt(URLDecoder.decode(res.get("one_depth"), "UTF-8"));

			if (res.containsKey("two_depth"))
				twoDepth = Integer.parseInt(URLDecoder.decode(res.get("two_depth"), "UTF-8"));

			if (res.containsKey("three_depth"))
				threeDepth = Integer.parseInt(URLDecoder.decode(res.get("three_depth"), "UTF-8"));

		} catch (Exception e) {
			Logger.info(logTag, e.toString());
		}

		Intent intent = new Intent();
		intent.setAction("menu_bundle_gcm");
		// The action and this empty extra share the name "menu_bundle_gcm". The depth ids are
		// carried separately under "menu_bundle".
		intent.putExtra("menu_bundle_gcm", new Bundle());
		Bundle menuBundle = new Bundle();
		menuBundle.putInt("_intent_one_depth_id", oneDepth);
		menuBundle.putInt("_intent_two_depth_id", twoDepth);
		menuBundle.putInt("_intent_three_depth_id", threeDepth);
		intent.putExtra("menu_bundle", menuBundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The target class is resolved from the running package name plus ".UI.CMaster".
		intent.setClassName(this, this.getPackageName() + ".UI.CMaster");

		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each push
		// overwrites the extras that an earlier notification would deliver.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = CNotification.createNotificationCompatBuilder(this, false)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);

		// Every push uses the fixed id 11, so a new notification replaces the one already shown.
		notificationManager.notify(11, builder.build());

		FcmPushManager.releaseWakeLock();
	}

	@Override
	public void onSendError(String msgId, Exception e) {
		Logger.info(logTag, "onSendError: " + msgId + " Exception.getMessage : " + e.getMessage());
	}

	@Override
	public void onNewToken(String token) {
		Logger.info(logTag, "onNewToken");
		try {
			FcmPushManager.saveRegistrationId(getApplicationContext(), token);
			// The token is saved before registration is called. An exception from either step is
			// logged and swallowed.
			CInitManager.registFcmRegistrationId(getApplicationContext());
		} catch (Exception e) {
			Logger.info(logTag, "Exception e : " + e.getMessage());
		}
	}
}
