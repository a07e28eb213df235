// Stand-in for com.quarira.transkey.SSCrypto_SeedCBC (secure-keypad engine, missing from the
// tree). The vendor uses SEED; this stand-in uses AES-128 from the JDK, one 16-byte block in CBC
// form (out = E(in xor iv), in = D(out) xor iv). The keypad stand-in activity and TransKeyCipher
// are the only parties, so they only have to agree. deriveKey: SHA-1 of both inputs.
package com.quarira.transkey;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SSCrypto_SeedCBC {
    private SecretKeySpec key;

    public void initKey(byte[] userKey) {
        key = new SecretKeySpec(userKey, 0, 16, "AES");
    }

    private byte[] block(int mode, byte[] in) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(mode, key);
            return c.doFinal(in, 0, 16);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Encrypts the first block of in (len = 16) with the given IV into out. */
    public void encrypt(byte[] iv, byte[] in, int len, byte[] out) {
        byte[] x = new byte[16];
        for (int i = 0; i < 16; i++) x[i] = (byte) (in[i] ^ iv[i]);
        System.arraycopy(block(Cipher.ENCRYPT_MODE, x), 0, out, 0, 16);
    }

    public void decrypt(byte[] iv, byte[] in, int len, byte[] out) {
        byte[] x = block(Cipher.DECRYPT_MODE, in);
        for (int i = 0; i < 16; i++) out[i] = (byte) (x[i] ^ iv[i]);
    }

    public static void deriveKey(byte[] out, byte[] a, byte[] b, int len) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(a);
            sha.update(b);
            System.arraycopy(sha.digest(), 0, out, 0, Math.min(len, 20));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
