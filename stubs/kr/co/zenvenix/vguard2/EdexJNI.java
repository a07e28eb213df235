// Stand-in for the V-Guard SDK's native engine bridge (vendor code, not available).
// Every call fails the way a missing native library does.
package kr.co.zenvenix.vguard2;

import android.content.Context;

public class EdexJNI {
    public void ContextCallHIGHT(Context context, String type) { throw new UnsatisfiedLinkError("V-Guard engine"); }
    public String ScanObjectsEx(int engineCode, String target) { throw new UnsatisfiedLinkError("V-Guard engine"); }
    public void ScanObjectsThreadEx(int engineCode) { throw new UnsatisfiedLinkError("V-Guard engine"); }
    public String SystemCheck(int option, String tags) { throw new UnsatisfiedLinkError("V-Guard engine"); }
    public int GetScanFileCount(int option) { throw new UnsatisfiedLinkError("V-Guard engine"); }
    public String GetEngineStatus(int option) { throw new UnsatisfiedLinkError("V-Guard engine"); }
}
