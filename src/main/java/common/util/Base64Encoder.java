/*
 * Encodes bytes as standard Base64 characters, with '=' padding and optional CRLF line breaks
 * every 76 characters. encodeChars sizes the output first, turns each full 3-byte group into 4
 * characters, then fills the last 4 slots from any 1 or 2 leftover bytes. encodeToString wraps the
 * result in a String.
 */
package common.util;

import java.util.Arrays;

class Base64Encoder {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	private static final int[] DECODE_TABLE = new int[256];

	static {
		Arrays.fill(DECODE_TABLE, -1);

		int i = 0;
		for (int size = ALPHABET.length; i < size; i++) {
			DECODE_TABLE[ALPHABET[i]] = i;
		}
		DECODE_TABLE[61] = 0;
	}

	public static final char[] encodeChars(byte[] in, boolean wrapAt76Chars) {
		int iLen = in != null ? in.length : 0;
		if (iLen == 0) {
			return new char[0];
		}
		int quotient = iLen / 3 * 3;
		// Each started 3-byte group takes four characters: 5 bytes give ((5-1)/3+1)<<2 = 8.
		int oLen = (iLen - 1) / 3 + 1 << 2;
		// Each line break adds two characters: 58 bytes give 80 characters, plus (79/76)<<1 = 2.
		oLen += (wrapAt76Chars ? (oLen - 1) / 76 << 1 : 0);
		char[] out = new char[oLen];
		int op = 0;
		int ip = 0;
		int count = 0;
		while (ip < quotient) {
			int i0 = in[(ip++)] & 0xFF;
			int i1 = in[(ip++)] & 0xFF;
			int i2 = in[(ip++)] & 0xFF;
			int i = i0 << 16 | i1 << 8 | i2;
			out[(op++)] = ALPHABET[(i >>> 18 & 0x3F)];
			out[(op++)] = ALPHABET[(i >>> 12 & 0x3F)];
			out[(op++)] = ALPHABET[(i >>> 6 & 0x3F)];
			out[(op++)] = ALPHABET[(i & 0x3F)];
			// A CRLF follows every 19 groups (76 characters); the op check keeps a break from
			// landing at the very end of the output.
			if ((wrapAt76Chars) && (++count == 19) && (op < oLen - 2)) {
				out[(op++)] = '\r';
				out[(op++)] = '\n';
				count = 0;
			}
		}
		int nChars = iLen - quotient;
		if (nChars > 0) {
			int i0 = in[quotient] & 0xFF;
			// Leftover bits are packed left-aligned into 18 bits: one byte b gives b<<10, so the
			// second character is (b&3)<<4 and two '=' follow.
			int i1 = nChars == 2 ? (in[(iLen - 1)] & 0xFF) << 2 : 0;
			i0 = i0 << 10 | i1;
			out[(oLen - 4)] = ALPHABET[(i0 >> 12)];
			out[(oLen - 3)] = ALPHABET[(i0 >>> 6 & 0x3F)];
			out[(oLen - 2)] = (nChars == 2 ? ALPHABET[(i0 & 0x3F)] : '=');
			out[(oLen - 1)] = '=';
		}
		return out;
	}

	public static final String encodeToString(byte[] in, boolean wrapAt76Chars) {
		return new String(encodeChars(in, wrapAt76Chars));
	}
}
