/*
 * Turns an entire error response into text: parse decodes all of buf as EUC-KR into errorMessage
 * and logs it.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.util.PacketUtil;

import common.Data.Network.PacketParser;
import common.util.Logger;

public class CResWrError implements PacketParser {
    public String errorMessage = null;
    public String detail = null;
    public String extra = null;

    @Override
    public void parse(byte[] buf) {
        // A null buffer leaves errorMessage at its previous value.
        if(buf != null) {
            errorMessage = PacketUtil.decodeEucKr(buf, 0, buf.length);
            if (Logger.enabled) Logger.log("CPacketMessage", " errorMsg : " + errorMessage);
        }
    }
}
