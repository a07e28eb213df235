// Stand-in for com.selvetra.ks.KSNative (native key derivation of the selvetra security library,
// not available). icrpcore(index, key, iv, random, len) derives the relay request index from the
// user's random number, and the session key and IV from that index (the certificate-relay stand-in
// in stubs/certrelay derives the same key and IV from the index it receives).
package com.selvetra.ks;

import java.security.MessageDigest;

public class KSNative {
    private static final KSNative INSTANCE = new KSNative();

    public static KSNative getInstance() {
        return INSTANCE;
    }

    public int icrpcore(byte[] index, byte[] seedKey, byte[] seedIv, byte[] random, int length) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(random, 0, length);
            byte[] idx = sha1.digest();
            System.arraycopy(idx, 0, index, 0, Math.min(index.length, idx.length));
            String hexIndex = HexUtil.toHex(index);
            deriveKeys(hexIndex, seedKey, seedIv);
            return 0;
        } catch (Exception ex) {
            return -1;
        }
    }

    public int icrpcore2(byte[] index, byte[] seedKey, byte[] seedIv, byte[] random, int length) {
        return icrpcore(index, seedKey, seedIv, random, length);
    }

    /** Key and IV for a hex index: first 16 bytes of SHA-256("K"+index) and SHA-256("V"+index). */
    public static void deriveKeys(String hexIndex, byte[] seedKey, byte[] seedIv) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        System.arraycopy(sha.digest(("K" + hexIndex).getBytes("US-ASCII")), 0, seedKey, 0, 16);
        System.arraycopy(sha.digest(("V" + hexIndex).getBytes("US-ASCII")), 0, seedIv, 0, 16);
    }
}
