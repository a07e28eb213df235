// Stand-in for the maker's certificate library com.WelriDex.cert.MCert (not available).
// Makes no real certificate: the answer only names the common name it was asked for.
package com.WelriDex.cert;

import android.app.Activity;

public class MCert {
    public String makeCert(Activity activity, String cn) {
        return "CN=" + (cn == null ? "" : cn.trim());
    }
}
