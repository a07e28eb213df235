// Stand-in for com.selvetra.ks.CryptoException (selvetra security library, not available):
// thrown by SeedCipher when decryption fails.
package com.selvetra.ks;

public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }
}
