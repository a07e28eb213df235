/*
 * Body definition with twelve body widths and thirteen header widths. The inherited parse runs
 * first, then each of the thirteen header fields is copied, in order, into entry0 through entry12.
 * If headerFields is null or empty, every entry stays null.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

public class CResWRTrE2725 extends PacketBody {
    public String entry0 = null;
    public String entry1 = null;
    public String entry2 = null;
    public String entry3 = null;
    public String entry4 = null;
    public String entry5 = null;
    public String entry6 = null;
    public String entry7 = null;
    public String entry8 = null;
    public String entry9 = null;
    public String entry10 = null;
    public String entry11 = null;
    public String entry12 = null;
    
    public CResWRTrE2725() {
        this.fieldSizes = new int[] { 11, 1, 300, 1, 14, 1, 6, 1, 1, 300, 1, 300 };
        // Thirteen widths, one per entry: 11, 8, 1, 14, 1, 6, 1, 40, then five 14-wide fields. So
        // entry7 maps to the 40-wide field and entry8 to entry12 map to the 14-wide ones.
        this.headerSizes = new int[] {
            11, 8, 1, 14, 1, 6, 1, 40, 14, 14, 14, 14, 14 
        };
        
        this.packetFlag = 0x03;
        this.fillByte = 0x45;
        
        // trFlag 0x08 makes TransactionHeader.init send 0x04 while the user is not logged in.
        this.trFlag = 0x08;
    }
    //-------------------------------------------------------------------------
    @Override public void parse(byte[] data) {
        super.parse(data);
        if (this.headerFields != null && this.headerFields.size() > 0) {
            
            // Index n of headerFields goes to entryn, so adding or removing a header width shifts
            // every later entry.
            this.entry0 = PacketUtil.getItem(this.headerFields, 0);
            this.entry1 = PacketUtil.getItem(this.headerFields, 1);
            this.entry2 = PacketUtil.getItem(this.headerFields, 2);
            this.entry3 = PacketUtil.getItem(this.headerFields, 3);
            this.entry4 = PacketUtil.getItem(this.headerFields, 4);
            this.entry5 = PacketUtil.getItem(this.headerFields, 5);
            this.entry6 = PacketUtil.getItem(this.headerFields, 6);
            this.entry7 = PacketUtil.getItem(this.headerFields, 7);
            this.entry8 = PacketUtil.getItem(this.headerFields, 8);
            this.entry9 = PacketUtil.getItem(this.headerFields, 9);
            this.entry10 = PacketUtil.getItem(this.headerFields, 10);
            this.entry11 = PacketUtil.getItem(this.headerFields, 11);
            this.entry12 = PacketUtil.getItem(this.headerFields, 12);
        }
    }
    
}
