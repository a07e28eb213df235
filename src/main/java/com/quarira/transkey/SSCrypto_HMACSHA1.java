/*
 * Computes HMAC-SHA1 of a string's default-charset bytes under a byte key and returns the 20-byte
 * outer digest; keys over 64 bytes are first hashed down to 20.
 */
package com.quarira.transkey;

public class SSCrypto_HMACSHA1 {

	public static byte[] computeHmac(String str, byte[] key, int key_len) {
		byte[] ipad = new byte[64], opad = new byte[64], K = new byte[64];
		SSCrypto_SHA1 sha1 = new SSCrypto_SHA1();
		byte[] hex, newpad;

		// key_len, not key.length, decides how many bytes are read, so it must not exceed the
		// array; a length of exactly 64 is copied as is.
		if (key_len > 64) {
			hex = sha1.digest(key);
			key_len = hex.length;
			for (int i = 0; i < key_len; i++) {
				K[i] = hex[i];
			}
		} else {
			for (int i = 0; i < key_len; i++) {
				K[i] = key[i];
			}
		}

		for (int i = key_len; i < 64; i++) {
			K[i] = 0x00;
		}

		for (int i = 0; i < 64; i++) {
			ipad[i] = (byte) ((byte) K[i] ^ (byte) 0x36);
			opad[i] = (byte) ((byte) K[i] ^ (byte) 0x5C);
		}


		// The inner hash covers ipad then the message; the outer hash covers opad then that
		// 20-byte inner digest.
		newpad = concat(ipad, str.getBytes());
		hex = sha1.digest(newpad);
		newpad = concat(opad, hex);
		hex = sha1.digest(newpad);

		return hex;
	}

	private static byte[] concat(byte[] head, byte[] tail) {
		byte[] newpad = new byte[head.length + tail.length];
		for (int i = 0; i < head.length; i++) {
			newpad[i] = head[i];
		}

		for (int i = 0; i < tail.length; i++) {
			newpad[head.length + i] = tail[i];
		}
		return newpad;
	}

}
