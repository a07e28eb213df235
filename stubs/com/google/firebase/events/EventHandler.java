// Stand-in for the Firebase SDK (com.google.firebase.events.EventHandler); shrunk name com.google.firebase.b.b_2.
package com.google.firebase.events;

public interface EventHandler<T> {
	void handle(Event<T> event);
}
