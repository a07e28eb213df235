/*
 * Declares a response with one 8-byte field and no TR header or body header.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;

public class CResWRTrUnReqPush extends PacketBody {

    public CResWRTrUnReqPush() {
        fieldSizes		= new int[] {
                8
        };

        packetFlag		= 3;
        fillByte		= (byte)'H';
        trFlag			= 4;		// TrSealNoLen
        hasTrHeader		= false;
        hasBodyHeader   = false;
    }

    /**
     * The body is empty, so the buffer is discarded and no inherited parsing runs.
     */
    @Override
    public void parse(byte[] buf) {
    }
}
