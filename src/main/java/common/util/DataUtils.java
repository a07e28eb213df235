/*
 * Static helpers that convert between strings, numbers and fixed-width byte fields for binary
 * messages, with big-endian byte order in both the readX and xToBytes methods. Methods that pass
 * true as the encode flag, directly or inside (such as readFixedString, decodeTrimmed and
 * encodeFixed), use a charset chosen once at class load; the rest use the platform default. The
 * parseX methods other than parseIntSafe and parseBoolean first strip all but digits, dots and
 * minus signs, and return 0 instead of throwing. The ByteBuffer methods move the buffer's position
 * as a side effect.
 */
package common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

public abstract class DataUtils {

	private static final Charset DEFAULT_CHARSET = Charset.defaultCharset();
			
	private static Charset charset = Charset.defaultCharset();
	static {
		try {
			// If the lookup fails, the platform default stays in place, so charset is never null.
			charset = Charset.forName("euc-kr"); 
		} catch (Exception e) {
			charset = DEFAULT_CHARSET;
		}
	}
	
	
	/**
	 * Reads 8 big-endian bytes at offset as IEEE 754 bits, the reverse of doubleToBytes.
	 */
	public static final double readDouble(byte[] data, int offset) {
		return Double.longBitsToDouble(readLong(data, offset));
	}

	public static final int putFixedString(String str, ByteBuffer buf,
			int offset, int len) {
		if (len == 0) {
			return 0;
		}
		byte[] src = encodeString(str, true);
		((Buffer) buf).position(offset);
		// Returns len even when fewer bytes were written, so callers can advance by field width;
		// any bytes in the field past the string keep their old values.
		buf.put(src, 0, Math.min(src.length, len));
		return len;
	}

	public static final int copyBytes(byte[] src, int offset, byte[] target,
			int targetOffset, int len) {
		// A null array or a non-positive len skips the copy, yet len is still returned.
		if ((src != null) && (target != null) && (len > 0)) {
			System.arraycopy(src, offset, target, targetOffset, len);
		}
		return len;
	}

	public static String formatDate(String src) {
		String dt = src.trim();
		// Takes characters 2 to 7 of the trimmed text as pairs, so "12345678" becomes "34.56.78".
		// A non-empty string under 8 characters throws StringIndexOutOfBoundsException, and an
		// all-blank one comes back empty.
		if (dt.length() > 0) {
			dt = String.format("%s.%s.%s", new Object[] {
					dt.substring(2, 4), dt.substring(4, 6), dt.substring(6, 8) });
		}
		return dt;
	}

	public static final String readFixedString(ByteBuffer buf, int offset,
			int len) {
		// Reads exactly len bytes from offset in the shared charset and trims them; the position
		// ends at offset + len, and BufferUnderflowException follows if fewer bytes remain.
		byte[] buffer = new byte[len];
		((Buffer) buf).position(offset);
		buf.get(buffer);
		return decodeBytes(buffer, true).trim();
	}

	public static String getStringAt(List<String> src, int index) {
		// An index at or past the end gives null; a negative index still reaches get and throws.
		if (index < src.size()) {
			return (String) src.get(index);
		}
		return null;
	}

	public static final String decodeTrimmed(byte[] data, int offset, int len) {
		return decodeString(data, offset, len, true).trim();
	}

	public static String decodeString(byte[] data, int offset, int len,
			boolean encode) {
		if (data == null) {
			return "";
		}
		// A slice that runs past the end gives an empty string rather than an exception.
		if (offset + len > data.length) {
			return "";
		}
		if (encode) {
			return charset.decode(ByteBuffer.wrap(data, offset, len))
					.toString();
		}
		return new String(data, offset, len);
	}

	public static String decodeBytes(byte[] b, boolean encode) {
		if (b == null) {
			return "";
		}
		if (encode) {
			return charset.decode(ByteBuffer.wrap(b)).toString();
		}
		return new String(b);
	}

	public static final void dumpPacket(String title, byte[] data, int length) {
		String line1 = new String();
		String line2 = new String();

		Logger.info("[PACKET]",
				title + " ====================================================== {");
		// Each row covers 16 bytes: an 8-digit hex offset, the bytes in hex with a space after
		// each pair, then a printable-ASCII view with '.' for other bytes. A short final row is
		// padded with blanks so the columns stay aligned.
		for (int i = 0; i < length; i += 16) {
			for (int idx = i; idx < i + 16; idx++) {
				if (idx < length) {
					String s1 = Integer.toHexString(data[idx] & 0xFF);
					if (s1.length() < 2) {
						s1 = "0" + s1;
					}
					line1 = line1 + s1;
				} else {
					line1 = line1 + "  ";
				}
				if (idx % 2 != 0) {
					line1 = line1 + " ";
				}
			}
			line1 = line1 + "    ";

			for (int idx = i; idx < i + 16; idx++) {
				if (idx < length) {
					line2 = line2
							+ ((data[idx] >= 32) && (data[idx] <= 126)
									&& (data[idx] < Byte.MAX_VALUE) ? (char) data[idx]
									: '.');
				} else {
					line2 = line2 + " ";
				}
			}
			StringBuffer offset = new StringBuffer("00000000");
			String s2 = Integer.toHexString(i);
			int n1 = offset.length();
			int n2 = s2.length();
			// Copies the hex digits right-aligned into "00000000", so offset 0x30 prints as
			// 00000030.
			for (int idx = 1; idx <= n2; idx++) {
				offset.setCharAt(n1 - idx, s2.charAt(n2 - idx));
			}
			String lineoffset = offset.toString() + "  ";
			Logger.info("[PACKET]", lineoffset + line1 + line2);
			line1 = "";
			line2 = "";
		}
		Logger.info("[PACKET]",
				title + " ====================================================== }");
	}

	public static final byte[] doubleToBytes(double value) {
		return longToBytes(Double.doubleToRawLongBits(value));
	}

	public static final byte[] floatToBytes(float value) {
		return intToBytes(Float.floatToRawIntBits(value));
	}

	/**
	 * Most significant byte first: 0x01020304 becomes {1, 2, 3, 4}.
	 */
	public static final byte[] intToBytes(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16),
				(byte) (v >> 8), (byte) (v >> 0) };
	}

	public static final byte[] longToBytes(long v) {
		return new byte[] { (byte) (v >> 56), (byte) (v >> 48),
				(byte) (v >> 40), (byte) (v >> 32), (byte) (v >> 24),
				(byte) (v >> 16), (byte) (v >> 8), (byte) (v >> 0) };
	}

	public static final byte[] encodeFixed(String src, int len) {
		byte[] tmp = encodeString(src, true);
		byte[] buffer = new byte[len];
		// The buffer is filled with spaces (byte 32) first, so a short string is right-padded and
		// a long one is cut to len bytes.
		Arrays.fill(buffer, (byte) 32);
		System.arraycopy(tmp, 0, buffer, 0, Math.min(tmp.length, len));
		return buffer;
	}

	public static byte[] encodeString(String b, boolean encode) {
		if (b == null) {
			return new byte[0];
		}
		if (encode) {
			ByteBuffer encoded = charset.encode(CharBuffer.wrap(b));
			// The encoder's backing array can be larger than its output, so only the bytes up to
			// limit are kept.
			return Arrays.copyOf(encoded.array(), encoded.limit());
		}
		return b.getBytes();
	}

	public static final byte[] shortToBytes(short v) {
		return new byte[] { (byte) (v >> 8), (byte) (v >> 0) };
	}

	public static byte[] gunzip(byte[] compressed) throws IOException {
		byte[] buffer = new byte[4096];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteArrayInputStream is = new ByteArrayInputStream(compressed);
		GZIPInputStream gis = new GZIPInputStream(is);
		int nbytes = 0;
		try {
			// read returns -1 at the end of the data. A malformed gzip stream shows up as an
			// IOException from the constructor or from read.
			while ((nbytes = gis.read(buffer)) > 0) {
				os.write(buffer, 0, nbytes);
			}
		} finally {
			gis.close();
		}
		os.flush();
		byte[] uncompressed = os.toByteArray();
		os.close();
		is.close();
		gis.close();
		return uncompressed;
	}

	public static final float readFloat(byte[] data, int offset) {
		return Float.intBitsToFloat(readInt(data, offset));
	}

	public static final int putString(String str, ByteBuffer buf, int offset,
			int len) {
		if (len == 0) {
			return 0;
		}
		// Works like putFixedString, but the bytes come from the platform default charset.
		byte[] src = encodeString(str, false);
		((Buffer) buf).position(offset);
		buf.put(src, 0, Math.min(src.length, len));
		return len;
	}

	/**
	 * A blank or missing entry gives 0; others go through the lenient parseInt, so " 1,234 "
	 * becomes 1234.
	 */
	public static int getIntAt(List<String> src, int index) {
		if (index < src.size()) {
			String str = ((String) src.get(index)).trim();
			if (str.length() > 0) {
				return parseInt(str);
			}
		}
		return 0;
	}

	public static final String readString(ByteBuffer buf, int offset, int len) {
		byte[] b = new byte[len];
		((Buffer) buf).position(offset);
		buf.get(b);
		return decodeBytes(b, false).trim();
	}

	public static final String decodeDefault(byte[] data, int offset, int len) {
		return decodeString(data, offset, len, false).trim();
	}

	public static short parseShort(String s) {
		if (s == null) {
			return 0;
		}
		// "12.9" takes the float path and is cut to 12. A value outside the short range with no
		// dot fails Short.parseShort and gives 0.
		String origin = stripNonNumeric(s);
		short parsed = 0;
		try {
			if (origin.indexOf(".") != -1) {
				parsed = (short) (int) Float.parseFloat(origin);
			} else {
				parsed = Short.parseShort(origin);
			}
		} catch (NumberFormatException e) {
		}
		return parsed;
	}

	public static final byte[] encodeDefaultFixed(String src, int len) {
		byte[] tmp = encodeString(src, false);
		byte[] dest = new byte[len];
		Arrays.fill(dest, (byte) 32);
		System.arraycopy(tmp, 0, dest, 0, Math.min(tmp.length, len));
		return dest;
	}

	public static int parseInt(String origin) {
		if (origin == null) {
			return 0;
		}
		String tmp = stripNonNumeric(origin);
		int parseded = 0;
		try {
			// With a decimal point the text is parsed as a float and cut toward zero: "-1,234.56"
			// strips to "-1234.56" and returns -1234.
			if (tmp.indexOf(".") != -1) {
				parseded = (int) Float.parseFloat(tmp);
			} else {
				parseded = Integer.parseInt(tmp);
			}
		} catch (NumberFormatException e) {
		}
		return parseded;
	}

	public static final int readIntField(ByteBuffer buf, int offset, int length) {
		byte[] bytes = new byte[length];
		((Buffer) buf).position(offset);
		buf.get(bytes);
		// No stripping happens here, so parseIntSafe turns "1,234" into 0.
		String tmp = decodeBytes(bytes, false).trim();
		return parseIntSafe(tmp);
	}

	public static final int parseIntField(byte[] data, int offset, int length) {
		String tmp = new String(data, offset, length).trim();
		return parseIntSafe(tmp);
	}

	public static long getLongAt(List<String> src, int index) {
		if (index < src.size()) {
			String str = ((String) src.get(index)).trim();
			if (str.length() > 0) {
				return parseLong(str);
			}
		}
		return 0L;
	}

	public static final long readLong(byte[] data, int offset) {
		return (data[(offset + 0)] & 0xFFL) << 56
				| (data[(offset + 1)] & 0xFFL) << 48
				| (data[(offset + 2)] & 0xFFL) << 40
				| (data[(offset + 3)] & 0xFFL) << 32
				| (data[(offset + 4)] & 0xFFL) << 24
				| (data[(offset + 5)] & 0xFFL) << 16
				| (data[(offset + 6)] & 0xFFL) << 8
				| (data[(offset + 7)] & 0xFFL) << 0;
	}

	/**
	 * Zero-pads on the left to maxLength, so ("42", 5) gives "00042". A longer string is cut to
	 * its first maxLength characters, and null gives only zeros.
	 */
	public static String padLeft(String src, int maxLength) {
		int srcLength = 0;
		if (src != null) {
			srcLength = src.length();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0, length = maxLength - srcLength; i < length; i++) {
			sb.append("0");
		}
		if (src != null) {
			if (maxLength - srcLength < 0) {
				src = src.substring(0, maxLength);
			}
			sb.append(src);
		}
		return sb.toString();
	}

	public static float getFloatAt(List<String> src, int index) {
		if (index < src.size()) {
			String tmp = ((String) src.get(index)).trim();
			if (tmp.length() > 0) {
				return parseFloat(tmp);
			}
		}
		return 0.0F;
	}

	public static final int readInt(byte[] data, int offset) {
		return (data[offset] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16
				| (data[(offset + 2)] & 0xFF) << 8
				| data[(offset + 3)] & 0xFF;
	}

	public static long parseLong(String origin) {
		long parsed = 0L;
		if (origin == null) {
			return 0L;
		}
		String tmp = stripNonNumeric(origin);
		try {
			if (tmp.indexOf(".") != -1) {
				parsed = (long) Double.parseDouble(tmp);
			} else {
				parsed = Long.parseLong(tmp);
			}
		} catch (NumberFormatException e) {
		}
		return parsed;
	}

	/**
	 * Space-pads on the right. Null yields len spaces, and a longer string keeps its first len
	 * characters.
	 */
	public static String padRight(String src, int len) {
		StringBuilder sb = new StringBuilder();
		int length = 0;
		if (src != null) {
			length = src.length();
			sb.append(length > len ? src.substring(0, len) : src);
		}
		for (int i = length; i < len; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}

	public static String base64Encode(byte[] data, int offset, int length) {
		// Flag 0 is Base64.DEFAULT, which adds line breaks to long output.
		return Base64.encodeToString(data, offset, length, 0);
	}

	public static double getDoubleAt(List<String> src, int index) {
		if (index < src.size()) {
			String tmp = ((String) src.get(index)).trim();
			if (tmp.length() > 0) {
				return parseDouble(tmp);
			}
		}
		return 0.0D;
	}

	public static float parseFloat(String origin) {
		if (origin == null) {
			return 0.0F;
		}
		// Float.parseFloat handles both whole and decimal text, so no dot check is needed. Text
		// with no digits strips to "", fails and gives 0.
		String tmp = stripNonNumeric(origin);
		float parsed = 0.0F;
		try {
			parsed = Float.parseFloat(tmp);
		} catch (NumberFormatException e) {
		}
		return parsed;
	}

	public static final short readShort(byte[] data, int offset) {
		return (short) ((data[offset] & 0xFF) << 8 | data[(offset + 1)] & 0xFF);
	}

	public static double parseDouble(String origin) {
		if (origin == null) {
			return 0.0D;
		}
		String tmp = stripNonNumeric(origin);
		double parsed = 0.0D;
		try {
			parsed = Double.parseDouble(tmp);
		} catch (NumberFormatException e) {
		}
		return parsed;
	}

	/**
	 * Same padding as encodeFixed but for raw bytes: filled with spaces and cut to length.
	 */
	public static final byte[] padBytes(byte[] src, int length) {
		byte[] buffer = new byte[length];
		Arrays.fill(buffer, (byte) 32);
		System.arraycopy(src, 0, buffer, 0, Math.min(src.length, length));
		return buffer;
	}

	/**
	 * Strict, unlike parseInt: with no stripping, any comma, space or decimal point yields 0.
	 */
	public static int parseIntSafe(String origin) {
		if (origin == null) {
			return 0;
		}
		int parsed = 0;
		try {
			parsed = Integer.parseInt(origin);
		} catch (NumberFormatException e) {
		}
		return parsed;
	}

	public static boolean isBlank(String d) {
		// The literal text "null", in any letter case, also counts as blank.
		return (d == null) || (d.trim().length() == 0)
				|| (d.toLowerCase().equals("null"));
	}

	public static boolean parseBoolean(String origin) {
		if (origin == null) {
			return false;
		}
		boolean ret = false;
		try {
			// Only "true", ignoring case, gives true.
			ret = Boolean.parseBoolean(origin);
		} catch (Exception e) {
		}
		return ret;
	}

	public static String stripNonNumeric(String origin) {
		// Drops letters, commas, spaces and other separators. If a minus sign appears after the
		// first character, every minus sign is removed: "12-34" becomes "1234" and "-5-6" becomes
		// "56", while "-56" keeps its sign. Null input throws NullPointerException.
		String tmp = origin.replaceAll("[^0-9|^.|^-]", "");
		if (tmp.indexOf("-", 1) != -1) {
			tmp = tmp.replaceAll("-", "");
		}
		return tmp;
	}

	public static String normalizeNumber(String origin) {
		if (origin == null)
			return null;
		// Digit-only input comes back unchanged, including "", which isDigitsOnly accepts. Plain
		// comma grouping is removed next, and anything else is stripped as in stripNonNumeric.
		if (TextUtils.isDigitsOnly(origin)) {
			return origin;
		}
		if (origin.indexOf(",") != -1) {
			String replaced = origin.replaceAll(",", "");
			if (TextUtils.isDigitsOnly(replaced)) {
				return replaced;
			}
		}
		String tmp = origin.replaceAll("[^0-9|^.|^-]", "");
		if (tmp.indexOf("-", 1) != -1) {
			tmp = tmp.replaceAll("-", "");
		}
		return tmp;
	}

	public static byte[] base64Decode(String str) {
		// Android's Base64.decode throws IllegalArgumentException on malformed input.
		return Base64.decode(str, 0);
	}
	
}
