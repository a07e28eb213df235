// Stand-in for the maker's crypto box com.WelriDex.crypto.MCBox (not available).
// Decodes nothing: text given to the box comes back unchanged.
package com.WelriDex.crypto;

import android.content.Context;

public class MCBox {
    private MCBox() {}

    public static MCBox a(Context context, String boxKey) {
        return new MCBox();
    }

    public String a(String value) {
        return value;
    }
}
