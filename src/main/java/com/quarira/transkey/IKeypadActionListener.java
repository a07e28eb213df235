/*
 * Callback pair that receives the Key when it is pressed and when it is released.
 */
package com.quarira.transkey;

public interface IKeypadActionListener {
	void onKeyPressed(Key key);
	void onKeyReleased(Key key);
}
