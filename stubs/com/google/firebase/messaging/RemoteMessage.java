// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging SDK, not
// available here): the sender id and the data payload of a push message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final String from;
	private final Map<String, String> data;

	public RemoteMessage(String from, Map<String, String> data) {
		this.from = from;
		this.data = data == null ? new HashMap<String, String>() : data;
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}
}
