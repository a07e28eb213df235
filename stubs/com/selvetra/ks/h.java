// Stand-in for com.selvetra.ks.h, the signer of the selvetra PKI library (not available).
// a(out, data, record, pwd) / b(...) write HMAC-SHA256(secret key, data) into out and return its
// length, or -1 when the certificate password is wrong; a(record) gives the public half
// (SHA-256 of the secret key).
package com.selvetra.ks;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.security.MessageDigest;

public class h {

    static byte[] secret(a_2 cert) {
        String hex = cert.get("key");
        byte[] k = new byte[hex.length() / 2];
        for (int i = 0; i < k.length; i++) k[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return k;
    }

    public static int a(byte[] out, byte[] data, byte[] record, String pwd) throws e {
        a_2 cert = new a_2(record);
        if (!c_2.a(cert, pwd)) return -1;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret(cert), "HmacSHA256"));
            byte[] sig = mac.doFinal(data);
            System.arraycopy(sig, 0, out, 0, sig.length);
            return sig.length;
        } catch (Exception ex) {
            throw new e(ex.getMessage());
        }
    }

    public static int b(byte[] out, byte[] data, byte[] record, String pwd) throws e {
        return a(out, data, record, pwd);
    }

    public static byte[] a(byte[] record) throws e {
        try {
            return MessageDigest.getInstance("SHA-256").digest(secret(new a_2(record)));
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new e(ex.getMessage());
        }
    }
}
