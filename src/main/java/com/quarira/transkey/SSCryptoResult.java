/*
 * Process-wide singleton, created eagerly, that holds a result code and an Intent; the setters and
 * reset are protected, so only the package changes them, and reset restores code 0 with no Intent.
 */
package com.quarira.transkey;

import android.content.Intent;

public class SSCryptoResult {
		
	private int resultCode;
	private Intent resultIntent;
	private static SSCryptoResult instance = new SSCryptoResult();
	private SSCryptoResult() {
		resultCode = 0;
		resultIntent = null;
	}
	public static SSCryptoResult getInstance() {
		return instance;
	}
	protected void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	protected void setResultIntent(Intent resultIntent) {
		this.resultIntent = resultIntent;
	}
	
	protected void reset() {
		this.resultCode = 0;
		this.resultIntent = null;
	}
}
