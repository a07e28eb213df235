/*
 * Decodes a three-field header of 5, 256 and 12 bytes into column0 to column2. It uses its own
 * loop instead of the inherited parse, starts at the inherited offset, and advances offset past
 * what it read.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

import java.util.ArrayList;
import java.util.List;

public class CResWRTrt0033 extends PacketBody {

    public String column0 = null;		// 장시작 시간
    public String column1 = null;		// 장시작구분코드(동시호가시간/정규장시간/시간외단일가시간)
    public String column2 = null;



    public CResWRTrt0033()  {
        fieldSizes		= new int[] {
                20, 40
        };
        headerSizes		= new int[] {
                5, 256, 12

        };

        packetFlag		= 3;
        fillByte		= (byte)'E';
        trFlag			= 4;		// TrSealNoLen
        hasBodyHeader	= false;
        isAsync           = true;
    }


    @Override
    public void parse(byte[] buf) {

        // process header fields
        int headerOffset	= offset;
        // A new list is made on each call, so fields from an earlier packet never remain.
        headerFields		= new ArrayList<String>();

        int count =	buf.length;
        int headerCount	= headerSizes.length;
        for (int i = 0; i < headerCount; i++) {
            int length = headerSizes[i];
            // A field that runs past the end of the buffer is shortened to the bytes left. With
            // offset 0 and a 200-byte buffer, the 256-byte field gets 195 bytes and the final
            // 12-byte field gets 0.
            if (headerOffset + length > count) {
                length = (count -	headerOffset);
            }
            String tmp = PacketUtil.decodeEucKr(buf, headerOffset, length);
            headerOffset += length;
            headerFields.add(tmp);

        }
        offset	= headerOffset;

        if(headerFields != null && headerFields.size() > 0) {
            List<String> list	= headerFields;

            column0		= PacketUtil.getItem(list, 0);
            column1		= PacketUtil.getItem(list, 1);
            column2		= PacketUtil.getItem(list, 2);

        }
    }


}
