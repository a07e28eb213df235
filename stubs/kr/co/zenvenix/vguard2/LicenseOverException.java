// Stand-in for the V-Guard anti-virus SDK's LicenseOverException (vendor code, not available).
// Thrown by ScanManager.getInstance(Context) when V-Guard cannot start.
package kr.co.zenvenix.vguard2;

public class LicenseOverException extends Exception {
    public LicenseOverException(String message) {
        super(message);
    }
}
