// Stand-in for the V-Guard anti-virus SDK's LicenseExpireException (vendor code, not available).
// Thrown by ScanManager.getInstance(Context) when V-Guard cannot start.
package kr.co.zenvenix.vguard2;

public class LicenseExpireException extends Exception {
    public LicenseExpireException(String message) {
        super(message);
    }
}
