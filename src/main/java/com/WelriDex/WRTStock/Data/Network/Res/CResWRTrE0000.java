/*
 * Response body definition with five body field widths, packet flag 0x03 and fill byte 0x4F. It
 * has no transaction or body header and is marked encrypted.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;

public class CResWRTrE0000 extends PacketBody {
    public CResWRTrE0000() {
        this.fieldSizes = new int[] { 8, 15, 2, 1, 12 };
        this.packetFlag = 0x03;
        this.fillByte = 0x4F;
        
        this.trFlag = 4;
        this.hasTrHeader = false;
        this.hasBodyHeader = false;
        this.encrypted = true;
    }
}
