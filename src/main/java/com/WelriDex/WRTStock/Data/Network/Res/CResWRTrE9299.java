/*
 * Runs the inherited parse, then reads a two-field header: a 5-byte text value into name and an
 * 8-byte value parsed as an int into number.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

import java.util.List;

public class CResWRTrE9299 extends PacketBody {
    public String name							= null;		//	유저아이디
    public int number								= 0;			//  총등록수 최대 100

    public CResWRTrE9299() {
        fieldSizes	= new int[] {
                1, 13, 1,
                2, 8, 10, 15, 15
        };
        headerSizes	= new int[] {
                5, 8
        };
        packetFlag	= 3;
        fillByte	= (byte)'E';
        trFlag			= 4;		// TrSealNoLen
        hasBodyHeader	= false;
    }

    @Override
    public void parse(byte[] buf) {

        super.parse(buf);

        if(headerFields != null && headerFields.size() > 0) {

            List<String> list = headerFields;

            // When headerFields is null or empty, both fields keep their earlier values, which are
            // null and 0 on a new instance.
            name			= PacketUtil.getItem(list, 0);
            number			= PacketUtil.parseIntAt(list, 1);
        }

    }
}
