/*
 * Returns the Base64Encoder string of the whole buffer, passing false as its flag.
 */
package common.util;

class ByteConverter{
	public static String convertBytes(byte[] buffer, int len, int padRight) {
		return Base64Encoder.encodeToString(buffer, false);
	}
	
}
