// Stand-in for the Firebase SDK (com.google.firebase.components.ComponentFactory); shrunk name c_2 in that package.
package com.google.firebase.components;

public interface ComponentFactory<T> {
	T create(ComponentContainer container);
}
