// Stand-in for com.selvetra.ks.ChannelException (selvetra security library, not available):
// thrown by NetChannel when the connection cannot be opened or closed.
package com.selvetra.ks;

public class ChannelException extends Exception {
    public ChannelException(String message) {
        super(message);
    }
}
