// Stand-in for com.selvetra.ks.CertVerifier (selvetra security library, not available):
// verify(cert, key, Context) accepts a relay-delivered certificate only when its record parses
// and its fingerprint fp equals SHA-256 of the delivered key.
package com.selvetra.ks;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.Properties;

public class CertVerifier {
    public static boolean verify(byte[] cert, byte[] key, Context context) {
        try {
            Properties p = new Properties();
            p.load(new ByteArrayInputStream(cert));
            String fp = HexUtil.toHex(MessageDigest.getInstance("SHA-256").digest(key));
            return fp.equals(p.getProperty("fp"));
        } catch (Exception ex) {
            return false;
        }
    }
}
