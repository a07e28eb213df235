// Stand-in for com.selvetra.ks.d_2, the "keyfinal" session key exchange of the selvetra security
// library (not available), used by KeyfinalCipher. b() = request payload (16 random bytes, sent
// with command X); a(reply) derives the session key = first 16 bytes of SHA-256(request + reply)
// (<0 = failure: -1 empty reply); a() = the key; b(msg)/d(msg) = AES-128-CBC/PKCS5 with a zero IV
// under that key. The trading-server stand-in (stubs/trade) derives and uses the same key.
package com.selvetra.ks;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class d_2 {
    private final byte[] nonce = new byte[16];
    private byte[] key;

    public d_2() {
        new SecureRandom().nextBytes(nonce);
    }

    public byte[] b() {
        return nonce.clone();
    }

    public int a(byte[] reply) {
        if (reply == null || reply.length == 0) return -1;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(nonce);
            sha.update(reply);
            byte[] k = new byte[16];
            System.arraycopy(sha.digest(), 0, k, 0, 16);
            key = k;
            return 0;
        } catch (Exception ex) {
            return -2;
        }
    }

    public byte[] a() {
        return key;
    }

    private byte[] run(int mode, byte[] message) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(message);
    }

    public byte[] b(byte[] message) throws Exception {
        return run(Cipher.ENCRYPT_MODE, message);
    }

    public byte[] d(byte[] message) throws Exception {
        return run(Cipher.DECRYPT_MODE, message);
    }
}
