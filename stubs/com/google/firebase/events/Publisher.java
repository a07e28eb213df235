// Stand-in for the Firebase SDK (com.google.firebase.events.Publisher); shrunk name com.google.firebase.b.d_2.
package com.google.firebase.events;

public interface Publisher {
	void publish(Event<?> event);
}
