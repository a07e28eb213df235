/*
 * Declares an unencrypted response with one 8-byte field and no TR header or body header.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;

public class CResWRTrReqPush extends PacketBody {

    public CResWRTrReqPush() {				// 0x	크기	설명
        fieldSizes		= new int[] {
                8				// 0 해당 PUSH가 등록되었는지 여부
        };

        packetFlag		= 3;
        fillByte		= (byte)'G';
        trFlag			= 4;		// TrSealNoLen
        hasTrHeader		= false;
        hasBodyHeader   = false;
        encrypted       = false;
    }

    /**
     * The method is empty, so the inherited parse never runs here and the buffer is ignored.
     */
    @Override
    public void parse(byte[] buf) {
    }
}
