// Stand-in for the V-Guard SDK's StringDecryptor (vendor code, not available).
// Decodes nothing: the hidden string is handed back as it is.
package kr.co.zenvenix.vguard2;

public class StringDecryptor {
    public static String decrypt(String hidden) {
        return hidden;
    }
}
