/*
 * Reads a four-field header of 8, 15, 2 and 1 bytes, 26 bytes in all, into column0 to column3
 * through parseHeader.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

import java.util.List;

public class CResWRTrdc extends PacketBody {

    public String column0		= null;		// 업종코드
    public String column1		= null;		// 업종명
    public String column2		= null;		//		등락타입
    public String column3		= null;		//		업종폐장상태

    public CResWRTrdc() {				// 0x	크기	설명
        fieldSizes		= new int[] {
                8
        };
        headerSizes		= new int[] {
                8, 15, 2, 1
        };
        packetFlag		= 3;
        fillByte		= (byte)'E';
        trFlag			= 4;		// TrSealNoLen
        hasBodyHeader	= false;
    }

    /**
     * Only parseHeader runs, not the full inherited parse. If headerFields is null or empty, the
     * four columns keep their earlier values, which are null on a new instance.
     */
    @Override
    public void parse(byte[] buf) {

        super.parseHeader(buf);

        if(headerFields != null && headerFields.size() > 0) {

            List<String> list = headerFields;

            column0		= PacketUtil.getItem(list, 0);
            column1		= PacketUtil.getItem(list, 1);
            column2		= PacketUtil.getItem(list, 2);
            column3		= PacketUtil.getItem(list, 3);

        }
    }
}
