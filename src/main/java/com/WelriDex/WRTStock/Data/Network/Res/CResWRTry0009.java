/*
 * Runs the inherited parse and copies the two header fields, 5 and 80 bytes wide, into column0 and
 * column1.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

import java.util.List;

public class CResWRTry0009 extends PacketBody {

    public String column0		= null;		// 시장구분 코드
    public String column1		= null;		//	시장구분 명

    public CResWRTry0009() {				// 0x	크기	설명
        // fieldSizes declares a 4-byte entry and an 8192-byte entry, and this class reads neither
        // directly.
        fieldSizes		= new int[] {
                4, 8192					// 0 bce 빈공간 ( 모두 '0' )
        };
        headerSizes		= new int[] {
                5, 80				// 0 시장구분 코드
                                    // 1 시장구분 명
        };

        packetFlag		= 0;
        fillByte		= (byte)'E';
        trFlag			= 4;		// TrSealNoLen
        hasBodyHeader	= false;
    }

    /**
     * If headerFields is null or empty, the two columns keep their earlier values.
     */
    @Override
    public void parse(byte[] buf) {

        super.parse(buf);

        if(headerFields != null && headerFields.size() > 0) {

            List<String> list = headerFields;

            column0		= PacketUtil.getItem(list, 0);
            column1		= PacketUtil.getItem(list, 1);


        }
    }


}
