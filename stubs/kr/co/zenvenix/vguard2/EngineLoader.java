// Stand-in for the V-Guard SDK's EngineLoader (vendor code, not available): there is no
// engine, so the check reports it missing (3) and nothing loads.
package kr.co.zenvenix.vguard2;

import android.content.Context;

public class EngineLoader {
    public static int checkEngine(Context context) { return 3; }
    public static int addEngine(Context context, int mode) { return 0; }
    public static int loadEngine(Context context) { return 0; }
}
