// Stand-in for the V-Guard SDK's version check (vendor code, not available): no server (0).
package kr.co.zenvenix.vguard2;

import android.content.Context;

public class VersionChecker {
    public VersionChecker(Context context) {}
    public int check(boolean silent) { return 0; }
}
