/*
 * Wraps MCert so a certificate string for the given cn is made using the stored activity.
 */
package common.util;

import android.app.Activity;

import com.WelriDex.cert.MCert;

public class CertGenerator {

    private Activity activity = null;

    public CertGenerator(Activity activity) {
        this.activity = activity;
    }

    public String createCert(String cn) {
        MCert cert = new MCert();
        return cert.makeCert(activity, cn);
    }

}
