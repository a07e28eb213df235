// Stand-in for the V-Guard SDK's ReportSender (vendor code, not available): sends nothing.
package kr.co.zenvenix.vguard2;

import android.content.Context;

import java.util.ArrayList;

public class ReportSender {
    public ReportSender(Context context) {}
    public void send(String licenseKey, String deviceInfo, ArrayList<ScanResult> results, String tempData, boolean async) {}
}
