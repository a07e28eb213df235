// Stand-in for the V-Guard real-time scanning service (vendor code, not available).
// Binding gives no binder, since there is no engine to monitor with.
package com.WelriDex.WRTStock.ExterenalLib.Vaccine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RealtimeScanningService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
