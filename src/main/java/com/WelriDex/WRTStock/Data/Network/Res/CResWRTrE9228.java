/*
 * Decodes a response whose two header fields, 5 and 1 bytes wide, are copied into headerCode and
 * headerName after the base parse. The constructor sets the inherited hasBodyHeader flag to false
 * and leaves isAsync as the base sets it.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

import java.util.List;

public class CResWRTrE9228
    extends PacketBody {

    public String headerCode;
    public String headerName;

    public CResWRTrE9228()
    {
      super();
      fieldSizes = new int[] {1,8,2,1,1};
      headerSizes = new int[] { 5, 1};

      packetFlag = 3;
      fillByte = 69;
      trFlag = 4;
      hasBodyHeader = false;
    }

    @Override
    public void parse(byte[] buf){
        super.parse(buf);

        if(headerFields!=null){
            List<String> fields = headerFields;
            final int size = fields.size();
            // A null or empty header list leaves both fields null.
            if(size >0){
                headerCode = PacketUtil.getItem(fields, 0);
                headerName = PacketUtil.getItem(fields, 1);
            }
        }
    }
}
