// Stand-in for the V-Guard anti-virus SDK's LicenseKeyNotFoundException (vendor code, not available).
// Thrown by ScanManager.getInstance(Context) when V-Guard cannot start.
package kr.co.zenvenix.vguard2;

public class LicenseKeyNotFoundException extends Exception {
    public LicenseKeyNotFoundException(String message) {
        super(message);
    }
}
