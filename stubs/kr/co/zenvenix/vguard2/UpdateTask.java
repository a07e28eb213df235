// Stand-in for the V-Guard SDK's pattern update (vendor code, not available): no update server (0).
package kr.co.zenvenix.vguard2;

import android.content.Context;

public class UpdateTask {
    public int runUpdate(Context context, String licenseKey, boolean isSilent) { return 0; }
}
