// Stand-in for the V-Guard scan screen (vendor code, not available). There is no scan engine:
// the screen closes at once with RESULT_CANCELED, so no real-time monitoring is started.
package com.WelriDex.WRTStock.ExterenalLib.Vaccine;

import android.app.Activity;
import android.os.Bundle;

public class ScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
