// Stand-in for the T store in-app purchase plugin client (shrunk name com.c.a.a_2 in the app's
// imports; the SDK is not available here). There is no T store app on this host: every request is
// answered with the error callback and no request id, so every T store path ends unpaid.
// A test may hand one answer body to the next request through answerNext (its own call only).
package com.c.a;

import android.content.Context;
import android.os.Bundle;

import com.c.a.config.d_2;

public class a_2 {
	/** Callback of a request: a(b_2) = response, a(id, code, msg) = error. */
	public interface a_3 {
		void a(b_2 response);

		void a(String identifier, String code, String message);
	}

	/** Body a test wants delivered to the next request (consumed by it); null = T store missing. */
	public static String answerNext;

	private final String mode;

	private a_2(String mode) {
		this.mode = mode;
	}

	/** Creates a client for "development" or "release". */
	public static a_2 a(Context context, String mode) {
		return new a_2(mode);
	}

	/** Exit: releases the client. */
	public void a() {
	}

	/** Sends a command (JSON text); answers a Bundle holding "req.id", or null when it can't be sent. */
	public Bundle a(String command, a_3 callback) {
		String body = take();
		if (body == null) {
			callback.a("", "9999", "T store is not installed");
			return null;
		}
		callback.a(new b_2(body));
		Bundle b = new Bundle();
		b.putString("req.id", "test-" + mode);
		return b;
	}

	/** Sends a purchase; answers the request id, or null when it can't be sent. */
	public String a(a_3 callback, d_2 purchase) {
		String body = take();
		if (body == null) {
			callback.a("", "9999", "T store is not installed");
			return null;
		}
		callback.a(new b_2(body));
		return "test-" + mode;
	}

	private static synchronized String take() {
		String body = answerNext;
		answerNext = null;
		return body;
	}
}
