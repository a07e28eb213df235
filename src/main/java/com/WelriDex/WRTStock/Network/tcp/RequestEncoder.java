/*
 * A thin wrapper over PacketBuilder: encode frames raw request bytes, and encodeArgs builds a
 * request from string arguments with the flag true. protocolVersion is fixed at 4 and is not read
 * by either method.
 */
package com.WelriDex.WRTStock.Network.tcp;

import com.WelriDex.WRTStock.Data.Network.PacketBuilder;

public class RequestEncoder {
    public final byte protocolVersion;

    public RequestEncoder() {
        this.protocolVersion = 4;
    }

    public byte[] encode(String trCode, byte[] data) {
        return PacketBuilder.makeSendMessage(trCode, data);
    }

    public byte[] encodeArgs(String trCode, String[] args) {
        return PacketBuilder.makeMessage(trCode, args, true);
    }
}
