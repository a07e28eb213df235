// Stand-in for the selvetra security library (com.selvetra.ks, obfuscated vendor PKI code, not
// available): its checked exception "e", thrown by the certificate store, signer and import session.
package com.selvetra.ks;

public class e extends Exception {
    public e(String message) {
        super(message);
    }
}
