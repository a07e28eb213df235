// Stand-in for com.quarira.transkey.TransKeyCipherData (secure-keypad engine, missing from the
// tree): the cipher algorithm name and the 16-byte key TransKeyCipher keeps.
package com.quarira.transkey;

import java.io.Serializable;

public class TransKeyCipherData implements Serializable {
    public String algorithm;
    public byte[] key;
}
