/*
 * Logs the buffer length, runs the inherited parse, then copies a two-field header of 5 and 80
 * bytes into column0 and column1.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.util.Logger;

import java.util.List;

public class CResWRTry0002 extends PacketBody {

    public String column0		= null;		//	유저 아이디
    public String column1		= null;		//	사용자 고유 코드

    public CResWRTry0002() {				// 0x	크기	설명
        fieldSizes		= new int[] {
                4					// 0 bce 빈공간 ( 모두 '0' )
        };
        headerSizes		= new int[] {
                5, 80				// 0 유저 아이디
                                    // 1 사용자 고유 코드
        };

        packetFlag		= 0;
        fillByte		= (byte)'E';
        trFlag			= 4;		// TrSealNoLen
        hasBodyHeader	= false;
    }

    /**
     * The length is logged before parsing, so it appears even if the inherited parse fails. With
     * no header fields, both columns keep their earlier values.
     */
    @Override
    public void parse(byte[] buf) {
        if (Logger.enabled) Logger.log("CResWRTry0002", "buf length="+buf.length);

        super.parse(buf);

        if(headerFields != null && headerFields.size() > 0) {

            List<String> list = headerFields;

            column0		= PacketUtil.getItem(list, 0);
            column1		= PacketUtil.getItem(list, 1);


        }
    }

}
