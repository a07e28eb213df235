/*
 * Body definition with twelve body widths and four header widths, 11, 10, 12 and 10. After the
 * inherited parse, it copies header fields 0 to 3 into entry0 to entry3 as strings.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

public class CResWRTrE2721 extends PacketBody {
    public String entry0 = null;
    public String entry1 = null;
    public String entry2 = null;
    public String entry3 = null;
    
    public CResWRTrE2721() {
        this.fieldSizes = new int[] { 11, 1, 300, 6, 12, 10, 2, 2, 1, 300, 1, 300 };
        this.headerSizes = new int[] { 11, 10, 12, 10 };
        
        this.packetFlag = 0x03;
        this.fillByte = 0x45;
        
        // trFlag 4 lacks bit 0x08, so TransactionHeader.init sends it unchanged whether or not the
        // user is logged in.
        this.trFlag = 4;
    }
    //-------------------------------------------------------------------------
    @Override public void parse(byte[] data) {
        super.parse(data);
        // When parsing produced no header fields, the entries stay null.
        if (this.headerFields != null && this.headerFields.size() > 0) {
            this.entry0 = PacketUtil.getItem(this.headerFields, 0);
            this.entry1 = PacketUtil.getItem(this.headerFields, 1);
            this.entry2 = PacketUtil.getItem(this.headerFields, 2);
            this.entry3 = PacketUtil.getItem(this.headerFields, 3);
        }
    }
    
}
