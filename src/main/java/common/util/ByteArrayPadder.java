/*
 * Resizes an array to the desired length, filling extra bytes with 0x20 and cutting longer input;
 * an equal length returns the same array.
 */
package common.util;

import java.util.Arrays;

public class ByteArrayPadder {
	public static byte[] padBytes(byte[] bytes, int desired) {
        if (desired == bytes.length) {
            return bytes;
        }

        byte[] padded = new byte[desired];
        Arrays.fill(padded, (byte) 0x20);
        System.arraycopy(bytes, 0, padded, 0, Math.min(bytes.length, desired));

        return padded;
    }
}
