// Stand-in for com.selvetra.ks.SeedCipher (selvetra security library, not available). The vendor
// uses SEED-CBC; this stand-in uses AES-128-CBC from the JDK without padding (the caller strips
// the n x n padding itself). Only the certificate-relay stand-in has to agree with it.
package com.selvetra.ks;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SeedCipher {
    public byte[] decrypt(byte[] encrypted, byte[] iv, byte[] key) throws CryptoException {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return c.doFinal(encrypted);
        } catch (Exception ex) {
            throw new CryptoException(String.valueOf(ex.getMessage()));
        }
    }
}
