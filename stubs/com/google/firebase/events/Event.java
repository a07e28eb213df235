// Stand-in for the Firebase SDK (com.google.firebase.events.Event): a typed event with its payload. The tree's shrunk
// Firebase internals (com/google/firebase/components) name it com.google.firebase.b.a_2.
package com.google.firebase.events;

public class Event<T> {
	private final Class<T> type;
	private final T payload;

	public Event(Class<T> type, T payload) {
		this.type = type;
		this.payload = payload;
	}

	public Class<T> getType() {
		return type;
	}

	public T getPayload() {
		return payload;
	}
}
