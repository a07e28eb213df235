/*
 * Checked exception thrown by the handshake helpers, its message an error code.
 */
package com.selvetra.handshake;

@SuppressWarnings("serial")
public class HandshakeException extends Exception{

	public HandshakeException(){
		super();
	}

	public HandshakeException(String s){
		super(s);
	}

}
