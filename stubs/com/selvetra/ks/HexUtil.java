// Stand-in for com.selvetra.ks.HexUtil (selvetra security library, not available):
// toHex(byte[]) as called by com.selvetra.handshake.HandshakeBase (upper-case hex).
package com.selvetra.ks;

public class HexUtil {
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }
}
