/*
 * Body definition with a single field size of -1, packet flag 0x03 and fill byte 0x54. It has no
 * transaction or body header and is marked encrypted.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;

public class CResWRTrE0001 extends PacketBody {
    public CResWRTrE0001() {
        this.fieldSizes = new int[] { -1 };
        this.packetFlag = 0x03;
        this.fillByte = 0x54;
        
        this.trFlag = 4;
        this.hasTrHeader = false;
        this.hasBodyHeader = false;
        this.encrypted = true;
    }
}
