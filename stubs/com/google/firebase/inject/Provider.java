// Stand-in for the Firebase SDK (com.google.firebase.inject.Provider); shrunk name com.google.firebase.c.a_2.
package com.google.firebase.inject;

public interface Provider<T> {
	T get();
}
