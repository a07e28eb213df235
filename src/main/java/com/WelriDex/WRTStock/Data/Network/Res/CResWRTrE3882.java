/*
 * Decodes a header-only response whose three header fields are 8, 8 and 100 bytes wide. After the
 * base parse they are copied in order into headerCode, headerName and trailerCode.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

import java.util.List;

public class CResWRTrE3882 extends PacketBody {

    public String headerCode;
    public String headerName;
    public String trailerCode;

    public CResWRTrE3882() {
        super();

        fieldSizes = new int[] {1, 11, 1,300, 1,300 ,1,300};
        headerSizes = new int[] { 8,8,100};
        packetFlag = 3;
        fillByte = 69;
        trFlag = 4;
    }

    @Override
    public void parse(byte[] buf){
        super.parse(buf);
        if( headerFields!=null ){
            final List<String> fields = headerFields;
            final int size = fields.size();

            // A null or empty header list leaves all three fields unset.
            if(size>0){
                headerCode = PacketUtil.getItem(fields, 0);
                headerName = PacketUtil.getItem(fields, 1);
                trailerCode = PacketUtil.getItem(fields, 2);
            }
        }
    }
}
