// Stand-in for the V-Guard anti-virus SDK's ConnectivityException (vendor code, not available).
// Thrown by ScanManager.getInstance(Context) when V-Guard cannot start.
package kr.co.zenvenix.vguard2;

public class ConnectivityException extends Exception {
    public ConnectivityException(String message) {
        super(message);
    }
}
