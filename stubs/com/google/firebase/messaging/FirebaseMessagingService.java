// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging SDK,
// not available here). A plain Service: the host starts the app's subclass; delivery of a message or
// a token is done by calling onMessageReceived / onNewToken (the SDK does it on a real device).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public void onMessageReceived(RemoteMessage message) {
	}

	public void onDeletedMessages() {
	}

	public void onSendError(String msgId, Exception exception) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
