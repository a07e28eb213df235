// Stand-in for the V-Guard anti-virus SDK's PermissionException (vendor code, not available).
// Thrown by ScanManager.getInstance(Context) when V-Guard cannot start.
package kr.co.zenvenix.vguard2;

public class PermissionException extends Exception {
    public PermissionException(String message) {
        super(message);
    }
}
