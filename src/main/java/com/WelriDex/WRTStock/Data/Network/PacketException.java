/*
 * Checked exception whose getMessage returns the message given to the constructor.
 */
package com.WelriDex.WRTStock.Data.Network;

public class PacketException extends Exception {
    
    private String message = "";
    
    public PacketException(String message) {
        this.message = message;
    }
    
    @Override public String getMessage() {
        return message;
    }
    
}
