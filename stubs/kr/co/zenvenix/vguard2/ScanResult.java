// Stand-in for the V-Guard SDK's ScanResult (vendor code, not available).
package kr.co.zenvenix.vguard2;

public class ScanResult {
    public String fileName;
    public String virusName;
}
