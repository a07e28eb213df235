/*
 * Serializable bundle of package-visible fields for the prompt, position, text buffers, cursor,
 * cipher bytes, limits, flags and view size, with no methods of its own.
 */
package com.quarira.transkey;

import java.io.Serializable;

public class TransKeyViewData implements Serializable {
	String prompt = "";
	int posX;
	int posY;

	String message = "";
	/**
	 * Both slots start null and hold no buffer until a StringBuffer is assigned.
	 */
	StringBuffer[] buffers = new StringBuffer[2];
	int cursorPosition = 0;
	int count = 0;
	boolean shuffled;
	boolean showKeys;

	String label;
	byte[] cipherBytes;
	String hint;
	int rows;
	int columns;
	boolean secure;
	boolean hidden = false;
	boolean locked = false;
	String errorMessage = "";
	int maxLength;
	int viewWidth;
	int viewHeight;
	int state = 0;
}
