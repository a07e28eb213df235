// Stand-in for the V-Guard anti-virus SDK's LicenseInvalidException (vendor code, not available).
// Thrown by ScanManager.getInstance(Context) when V-Guard cannot start.
package kr.co.zenvenix.vguard2;

public class LicenseInvalidException extends Exception {
    public LicenseInvalidException(String message) {
        super(message);
    }
}
