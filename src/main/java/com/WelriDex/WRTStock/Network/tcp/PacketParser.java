/*
 * Holds the parsed header and body of one received packet for a CWRDataManager. parseHead builds a
 * PacketHeader from raw bytes. parseBody then uses that header's reserved field as the tr code and
 * asks PacketBuilder for a matching body parser. parseHead or setHeadInfo with a PacketHeader must
 * therefore come first, or the cast fails.
 */
package com.WelriDex.WRTStock.Network.tcp;

import com.WelriDex.WRTStock.Data.Network.PacketBuilder;
import com.WelriDex.WRTStock.Data.Network.PacketHeader;
import com.WelriDex.WRTStock.Network.ResponseReceiver;

import common.util.Logger;

import java.io.IOException;

public class PacketParser implements ResponseReceiver {
    private final String tag = PacketParser.class.getSimpleName();
    private common.Data.Network.PacketParser body = null;
    private common.Data.Network.PacketParser header = null;

    @Override
    public common.Data.Network.PacketParser getHeadInfo() {
        return header;
    }

    @Override
    public void setHeadInfo(common.Data.Network.PacketParser headInfo) {
        this.header = headInfo;
    }

    @Override
    public void parseHead(byte[] data) throws IOException {
        this.header = new PacketHeader();
        this.header.parse(data);
    }

    @Override
    public common.Data.Network.PacketParser getBodyInfo() {
        return body;
    }

    @Override
    public void parseBody(byte[] data) throws IOException {
        PacketHeader header = (PacketHeader) this.header;
        String trCode = header.reserved;

        // Command 88 replies have no usable code here, so they are mapped to keyfinal, the same
        // name ReceiveThread gives them.
        if (header.command == 88) { // WM_SET_KEY
            trCode = "keyfinal";
        }

        if (Logger.DEBUG) Logger.debug(tag, " parsing trcode=" + trCode);

        body = PacketBuilder.createPacketBody(trCode);

        // An unknown code leaves body null without an error, so getBodyInfo then returns null.
        if (body == null) {
            Logger.warn(tag, trCode + " is body null");
            return;
        }

        body.parse(data);
    }
}
