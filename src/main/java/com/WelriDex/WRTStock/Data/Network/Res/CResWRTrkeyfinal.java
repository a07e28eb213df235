/*
 * Keeps a whole response buffer as raw bytes in keyBytes instead of splitting it into text fields.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;

public class CResWRTrkeyfinal extends PacketBody {
    public byte[] keyBytes  = null;

    public CResWRTrkeyfinal() {
                                                // 0x	크기	설명
        fieldSizes		= new int[] {
                -1
        };

        headerSizes		= new int[] {
                -1
        };

        packetFlag		= 3;
        fillByte		= (byte)'X';
        hasTrHeader		= false;
        hasBodyHeader   = false;
        encrypted       = false;
    }

    /**
     * Copies every byte of buf into a new array, so keyBytes does not share storage with buf. Each
     * call replaces the previous array, and a null buf throws NullPointerException.
     */
    @Override
    public void parse(byte[] buf) {
        keyBytes = new byte[buf.length];
        System.arraycopy(buf, 0, keyBytes, 0, buf.length);
    }
}
