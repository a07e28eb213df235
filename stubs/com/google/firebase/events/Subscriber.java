// Stand-in for the Firebase SDK (com.google.firebase.events.Subscriber); shrunk name com.google.firebase.b.c_2.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
	<T> void subscribe(Class<T> type, EventHandler<? super T> handler);

	<T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
