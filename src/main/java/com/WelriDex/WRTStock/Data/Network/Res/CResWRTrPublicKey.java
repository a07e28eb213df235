/*
 * Sets up the inherited packet handling for a response with no TR header and no body header. It
 * adds no fields and keeps the inherited parse.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;

public class CResWRTrPublicKey extends PacketBody {
    public CResWRTrPublicKey() {
        packetFlag			= 3;
        fillByte			= (byte)'Y';
        trFlag				= 4;		// TrSealNoLen
        hasTrHeader			= false;
        hasBodyHeader		= false;
    }
}
