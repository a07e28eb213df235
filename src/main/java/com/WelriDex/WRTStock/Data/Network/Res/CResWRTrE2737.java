/*
 * Body definition with eight body widths and a long run of header widths. After the inherited
 * parse, only header fields 8, 12 and 14 are kept, in fields named after their indexes.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

public class CResWRTrE2737 extends PacketBody {
    public String entry8 = null;
    public String entry12 = null;
    public String entry14 = null;
    
    public CResWRTrE2737() {
        this.fieldSizes = new int[] {
            11, 1, 300, 6, 10, 1, 2, 1
        };
        
        // From index 4 onward every width is 14, so entry8, entry12 and entry14 each read a
        // 14-wide field.
        this.headerSizes = new int[] {
            11, 30, 8, 30, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14
        };
        
        this.packetFlag = 0x03;
        this.fillByte = 0x45;
        // trFlag 0x04 lacks bit 0x08, so it is sent unchanged.
        this.trFlag = 0x04;
    }
    
    @Override public void parse(byte[] data) {
        super.parse(data);
        if (this.headerFields != null && this.headerFields.size() > 0) {
            this.entry8 = PacketUtil.getItem(this.headerFields, 8);
            this.entry12 = PacketUtil.getItem(this.headerFields, 12);
            this.entry14 = PacketUtil.getItem(this.headerFields, 14);
        }
    }
    
}
