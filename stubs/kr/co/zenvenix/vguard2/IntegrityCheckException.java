// Stand-in for the V-Guard anti-virus SDK's IntegrityCheckException (vendor code, not available).
// Thrown by ScanManager.getInstance(Context) when V-Guard cannot start.
package kr.co.zenvenix.vguard2;

public class IntegrityCheckException extends Exception {
    public IntegrityCheckException(String message) {
        super(message);
    }
}
