/*
 * Body definition with fourteen body widths and six header widths, 11, 10, 6, 12, 10 and 8. After
 * the inherited parse, it copies header fields 0 to 5 into entry0 to entry5. Its widths and flags
 * match CResWRTrE2724 exactly.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

public class CResWRTrE2722 extends PacketBody {
    public String entry0 = null;
    public String entry1 = null;
    public String entry2 = null;
    public String entry3 = null;
    public String entry4 = null;
    public String entry5 = null;
    
    public CResWRTrE2722() {
        this.fieldSizes = new int[] { 11, 1, 300, 12, 12, 10, 2, 2, 1, 8, 1, 300, 1, 300 };
        this.headerSizes = new int[] { 11, 10, 6, 12, 10, 8 };
        
        this.packetFlag = 0x03;
        this.fillByte = 0x45;
        
        // trFlag 0x08 carries the bit that TransactionHeader.init checks. Before login the
        // transaction header flag goes out as 0x04, and after login it stays 0x08.
        this.trFlag = 0x08;
    }
    //-------------------------------------------------------------------------
    @Override public void parse(byte[] data) {
        super.parse(data);
        // Without header fields, all six entries stay null.
        if (this.headerFields != null && this.headerFields.size() > 0) {
            this.entry0 = PacketUtil.getItem(this.headerFields, 0);
            this.entry1 = PacketUtil.getItem(this.headerFields, 1);
            this.entry2 = PacketUtil.getItem(this.headerFields, 2);
            this.entry3 = PacketUtil.getItem(this.headerFields, 3);
            this.entry4 = PacketUtil.getItem(this.headerFields, 4);
            this.entry5 = PacketUtil.getItem(this.headerFields, 5);
        }
    }
    
}
