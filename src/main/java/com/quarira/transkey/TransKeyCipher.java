/*
 * Wraps a SEED-CBC engine whose 16-byte key lives in a TransKeyCipherData record, and turns hex
 * ciphertext back into typed characters. A key must be installed through the Serializable
 * constructor, setSeedKey or generateKey before any block call, because only those paths create
 * seedCipher. Each decrypted block names a keypad layout and a key index; the matching KeypadView
 * code goes through mapKeyCode to give one char.
 */
package com.quarira.transkey;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class TransKeyCipher {
	private static byte [] keyBytes = {
		(byte) 'K', (byte) 'E', (byte) 'Y', (byte) '_', (byte) 'P', 
		(byte) 'L', (byte) 'A', (byte) 'C', (byte) 'E', 
		(byte) 'H', (byte) 'O', (byte) 'L', 
		(byte) 'D', (byte) 'E', (byte) 'R', (byte) '_'};
	SSCrypto_SeedCBC seedCipher;
	TransKeyCipherData cipherData;
	public TransKeyCipher() {
		cipherData = new TransKeyCipherData();
		cipherData.algorithm = "SEED";
	}
	
	/**
	 * Leaves seedCipher null, so setSeedKey or generateKey must follow before any block call.
	 */
	public TransKeyCipher(String algorithn) {
		cipherData = new TransKeyCipherData();
		cipherData.algorithm = algorithn;
	}
	
	/**
	 * Accepts only a TransKeyCipherData, whose key must already be set because the schedule is
	 * built from it at once.
	 */
	public TransKeyCipher(Serializable data) throws Exception {
		if (!(data instanceof TransKeyCipherData)) throw new Exception("Invalid Data!");
		cipherData = (TransKeyCipherData) data;
		seedCipher = new SSCrypto_SeedCBC();
		// Initialize key schedule array
		seedCipher.initKey(cipherData.key);
	}
	/**
	 * Fixed permutation of the low eight bits: bit 0 goes to 7, bits 7-6 to 1-0, bits 5-4 to 3-2,
	 * bits 2-1 to 5-4 and bit 3 to 6; e.g. 0x01 gives 0x80 and 0x80 gives 0x02.
	 */
	static int reverseBits(int byt) {
		return (
		((byt & 0x01) << 7) | 
		((byt & 0xC0) >> 6) | 
		((byt & 0x30) >> 2) | 
		((byt & 0x06) << 3) | 
		((byt & 0x08) << 3)) & 0xFF;
	}

	/**
	 * Reads two hex digits per byte, upper nibble first, so "0aFF" gives {0x0A, 0xFF}; the length
	 * must be even or charAt(i+1) throws.
	 */
	public static byte[] hexToBytes(String data) {
		int len = data.length();
		byte [] bytes = new byte[len/2];
		for (int i = 0; i < len; i += 2) {
			bytes[i/2] = (byte) ((Character.digit(data.charAt(i), 16) << 4)
				+ Character.digit(data.charAt(i+1), 16));
		}
		return bytes;
	}
	/**
	 * Reverses the order of the four nibbles in the low 16 bits, so 0x1234 becomes 0x4321.
	 */
	static int reverseNibbles(int halfWord) {
		return (((halfWord & 0x000F) << 12) |
		((halfWord & 0x00F0) << 4) |
		((halfWord & 0x0F00) >> 4) | 
		((halfWord & 0xF000) >> 12)) & 0x0000FFFF;
	}

	/**
	 * Writes two lowercase digits per byte, padding values under 0x10 with a zero, so 0x0A yields
	 * "0a" and the output is twice the input length.
	 */
	public static String bytesToHex(byte[] buf) {
		StringBuffer strbuf = new StringBuffer(buf.length * 2);
		for (int i = 0; i < buf.length; i++) {
			if (((int) buf[i] & 0xff) < 0x10) strbuf.append("0");
			strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
		}
		return strbuf.toString();
	}

	/**
	 * Swaps the two bytes of the 16-bit value and applies reverseBits twice to each, so 0x0001
	 * becomes 0x0200.
	 */
	static int scrambleKey(int wk) {
		int key = reverseBits(reverseBits(wk)) << 8;
		key |= (reverseBits(reverseBits(wk >> 8)));
		key = key & 0x0000FFFF;
		return key;
	}
	
	
	/**
	 * Needs at least 40 hex chars: 8 for the header, compared as text without regard to case, and
	 * 32 for the 16-byte key that decrypts the rest; null, short or wrong-header input returns an
	 * empty string.
	 */
	public static String decryptData(String data) {
		/**
		 * encrypted data is hex of the format <"MTK1" header><16-byte key><encrypted blocks>
		 */
		if (data == null || data.length() < 40) return "";
		byte[] header = hexToBytes(data.substring(0, 8));
		if (!(new String(header)).equalsIgnoreCase("MTK1")) {
			System.out.println("DecryptSecureData - Not Matched Protocol Header");
			return "";
		}
		byte[] deviceKey = hexToBytes(data.substring(8, 40));
		String encData = data.substring(40);
		TransKeyCipher cipher = new TransKeyCipher("SEED");
		cipher.setSeedKey(deviceKey);
		return cipher.decryptString(encData);

	}

	/**
	 * Applies reverseNibbles, then scrambleKey, and keeps 16 bits; a code of 0 maps to 0.
	 */
	public static int mapKeyCode(int keyCode) {
		keyCode = reverseNibbles(keyCode);
		keyCode = scrambleKey(keyCode);
		return keyCode & 0x0000FFFF;
	}

	/**
	 * Replaces the stored key by reference and rebuilds the engine's schedule from it.
	 */
	public void setSeedKey(byte[] key) {
		cipherData.key = key;
		seedCipher = new SSCrypto_SeedCBC();
		// Initialize key schedule array
		seedCipher.initKey(cipherData.key);
	}
	public byte[] getSeedKey() {
		return cipherData.key;
	}
	
	/**
	 * Both block calls return a fresh 16-byte array and pass the fixed keyBytes array to the
	 * engine along with the data and offset.
	 */
	public byte[] encryptBlock(byte [] data, int ofs) {
		byte [] ciphertext = new byte[16];
		seedCipher.encrypt(keyBytes, data, ofs, ciphertext);
		return ciphertext;
	}
	
	public  byte[] decryptBlock(byte [] data, int ofs) {
		byte [] plaintext = new byte[16];
		seedCipher.decrypt(keyBytes, data, ofs, plaintext);
		return plaintext;
	}
	/**
	 * Input must be whole 16-byte blocks in hex, i.e. a nonzero multiple of 32 chars; otherwise
	 * the result is empty.
	 */
	public String decryptString(String encString) {
		if (encString == null || encString.length() < 32 || encString.length() % 32 != 0)
			return "";
		byte[] data = hexToBytes(encString);
		byte[] block = new byte[16];
		int blocks = encString.length()/32;
		String retVal = "";

		try {
			for (int i = 0; i < blocks; i++) {
				System.arraycopy(data, i * 16, block, 0, block.length);
				byte [] plainText = new byte[16];
				seedCipher.decrypt(keyBytes, block, plainText.length, plainText);
				// The first two plaintext bytes are a 1-based layout and index, so bytes 5 and 3
				// select alnumLayoutCodes[2]; a layout outside 4-9 leaves keyCode at 0, which
				// appends char 0.
				int rowIndex = plainText[0] - 1;
				int colIndex = plainText[1] - 1;
				char nChar = 0;
				int keyCode = 0;
				switch(rowIndex) {
				case 4: 
					keyCode = KeypadView.alnumLayoutCodes[colIndex];
					break;
				case 5:
					keyCode = KeypadView.capsLayoutCodes[colIndex];
					break;
				case 7:
					keyCode = KeypadView.numberLayoutCodes[colIndex];
					break;
				case 8:
					keyCode = KeypadView.specialLayoutCodes[colIndex];
					break;
				case 6:
					keyCode = KeypadView.symbolLayoutCodes[colIndex];
					break;
				case 9:
					keyCode = KeypadView.digitKeyCodes[colIndex];
					break;
				}
				nChar = (char) mapKeyCode(keyCode);
				retVal += nChar;
			}
		} catch (Exception e) {
			// Any failure, such as an index past the end of a layout table, discards the
			// characters already decoded and returns empty.
			return "";
		}
		return retVal;
	}


	/**
	 * Draws a new 16-byte key from SHA1PRNG when that is available, otherwise from the default
	 * SecureRandom, then rebuilds the schedule so later calls use the new key.
	 */
	public  void generateKey() {
		// Generate Random seed for encryption key
		byte [] randKey = new byte[16];
		cipherData.key = new byte[16];
		try {
			SecureRandom sr;
			// in android, use "SHA1PRNG"
			sr = SecureRandom.getInstance("SHA1PRNG");
			byte[] seed = sr.generateSeed(16);
			sr.nextBytes(randKey);
			System.arraycopy(seed, 0, cipherData.key, 0, randKey.length);
		} catch (NoSuchAlgorithmException e) {
			// fall back to the default secure random generator
			new SecureRandom().nextBytes(cipherData.key);
		}
		seedCipher = new SSCrypto_SeedCBC();
		// Initialize key schedule array
		seedCipher.initKey(cipherData.key);
	}

}
