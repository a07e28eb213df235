/*
 * Body definition with seven body widths and four header widths, 5, 8, 1 and 1. After the
 * inherited parse, it copies header fields 0, 2 and 3 as strings and field 1 as an int.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

public class CResWRTrE0999 extends PacketBody {
    
    public String entry0 = null;
    
    public int entry1 = 0;
    
    public String entry2 = null;
    
    public String entry3 = null;
    
    public CResWRTrE0999() {
        // Header부 필드 크기와 개수를 정의하고, Body부도 정의한다.
        this.fieldSizes = new int[] { 2, 15, 1, 300, 1, 300, 12 };
        this.headerSizes = new int[] { 5, 8, 1, 1 };
        
        this.packetFlag = 0x03;
        this.fillByte = 0x45;
        // trFlag 4 lacks bit 0x08, so TransactionHeader.init sends it unchanged. fillByte 0x45
        // becomes the command byte in buildHeader.
        this.trFlag = 4;
    }
    
    //-------------------------------------------------------------------------
    @Override public void parse(byte[] data) {
        super.parse(data);
        if (this.headerFields != null && this.headerFields.size() > 0) {
            this.entry0 = PacketUtil.getItem(this.headerFields, 0);
            // entry1 comes from the 8-wide header field through PacketUtil.parseIntAt. If
            // headerFields is null or empty, all four entries keep null and 0.
            this.entry1 = PacketUtil.parseIntAt(this.headerFields, 1);
            this.entry2 = PacketUtil.getItem(this.headerFields, 2);
            this.entry3 = PacketUtil.getItem(this.headerFields, 3);
        }
    }
    
}
