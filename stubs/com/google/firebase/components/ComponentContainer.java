// Stand-in for the Firebase SDK (com.google.firebase.components.ComponentContainer); shrunk name b_2 in that package.
package com.google.firebase.components;

public interface ComponentContainer {
	<T> T get(Class<T> type);
}
