/*
 * Builds a d_2 instance through a "keyfinal" request and then acts as the Encryptor whose encrypt
 * and decrypt delegate to it. initCipher runs the exchange through requestKeyfinal. A result of
 * -100 gets one retry, and any other negative result closes the connection. On success it stores
 * 16 bytes from the instance as the user's keyBytes, which the keypad code later passes on as its
 * secure key.
 */
package com.WelriDex.WRTStock.ExterenalLib.cipher;

import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrkeyfinal;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.selvetra.ks.d_2;

import common.Data.DeviceInfoManager;
import common.network.Encryptor;
import common.util.Logger;

public class KeyfinalCipher implements KeyfinalCipherState, Encryptor {
	private final String tag = KeyfinalCipher.class.getSimpleName();

	private d_2 cipher = null;

	/**
	 * Reads the body straight after send, and it must be a CResWRTrkeyfinal or the cast throws
	 * ClassCastException. The int from a(byte[]) is returned unchanged.
	 */
	public int requestKeyfinal(d_2 _cipher) {
		NetworkFacade network = NetworkFacade.getInstance();

		network.send("keyfinal", _cipher.b());

		CResWRTrkeyfinal body = (CResWRTrkeyfinal) network.getDataManager().getBodyInfo();

		byte[] keyBytes = new byte[body.keyBytes.length];
		System.arraycopy(body.keyBytes, 0, keyBytes, 0, body.keyBytes.length);

		return _cipher.a(keyBytes);
	}

	@Override
	public boolean isReady() {
		return this.cipher != null;
	}

	@Override
	public byte[] decrypt(byte[] message) {
		// A null cipher, which is the state before initCipher or after a failed run, raises a
		// NullPointerException. It is caught here and rethrown as IllegalStateException, and
		// encrypt behaves the same way.
		try {
			return this.cipher.d(message);
		} catch (Exception e) {
			Logger.error(this.tag, "decrypt()", e);
			throw new IllegalStateException("decrypt failed", e);
		}
	}

	public boolean initCipher() {
		// Assigned before the request, so isReady is already true while the exchange runs and
		// turns false again only on failure.
		this.cipher = new d_2();

		int result = requestKeyfinal(this.cipher);

		if (Logger.DEBUG) Logger.debug(this.tag, "---------------- ret = " + result);

		if (result<0)
		{
			if(result != -100)
			{
				this.cipher = null;
				NetworkFacade.getInstance().close();
				return false;
			}
			// -100: request the key once more
			int retryResult = requestKeyfinal(this.cipher);

			if (Logger.DEBUG) Logger.debug(this.tag, "---------------- ret 1 = " + retryResult);

			if(retryResult<0)
			{
				this.cipher = null;
				NetworkFacade.getInstance().close();
				return false;
			}
		}
		byte[] sessionKey = new byte[16];
		// Throws IndexOutOfBoundsException if a() returns fewer than 16 bytes, and drops any bytes
		// beyond 16.
		System.arraycopy(this.cipher.a(), 0, sessionKey, 0, 16);

		DeviceInfoManager.getInstance().getUserInfo().keyBytes = sessionKey;

		return true;
	}

	@Override
	public byte[] encrypt(byte[] message) {
		try {
			return this.cipher.b(message);
		} catch (Exception e) {
			Logger.error(this.tag, "encrypt()", e);
			throw new IllegalStateException("encrypt failed", e);
		}
	}
}
