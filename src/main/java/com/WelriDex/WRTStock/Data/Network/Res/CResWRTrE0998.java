/*
 * Deprecated body definition with two body widths and one 5-byte header width. parse runs the
 * inherited parsing first, then copies the first header field into entry0. entry0 stays null when
 * no header fields were produced.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

@Deprecated
public class CResWRTrE0998 extends PacketBody {
    public String entry0 = null;
    
    public CResWRTrE0998() {
        this.fieldSizes = new int[] { 13, 2 };
        this.headerSizes = new int[] { 5 };
        
        this.packetFlag = 0x03;
        this.fillByte = 0x45;
        this.trFlag = 4;
    }
    
    //-------------------------------------------------------------------------
    @Override public void parse(byte[] data) {
        super.parse(data);
        if (this.headerFields != null && this.headerFields.size() > 0) {
            this.entry0 = PacketUtil.getItem(this.headerFields, 0);
        }
    }
    
}
