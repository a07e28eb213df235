/*
 * Parses a 5-byte reply header: a two-byte big-endian length at offset 0, a 2-byte EUC-KR code at
 * offset 2 and a 1-byte text field at offset 4.
 */
package com.WelriDex.WRTStock.Data.Network;

import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.Data.Network.PacketParser;

/**
 * 응답 헤더: 길이(2바이트), 코드, 텍스트
 */
public class ReplyHeader implements PacketParser {
    public static final int[] SIZES = new int[] { 2, 2, 1 };
    
    public int length;
    public String code;
    public String text;

    @Override
    public void parse(byte[] data) {
        int i = 0;
        // SIZES[0] is not consulted, because the length bytes are consumed with i++.
        this.length = NumericText.toUnsigned(data[i++]) * 0x100
                + NumericText.toUnsigned(data[i++]);
        this.code = PacketUtil.decodeEucKr(data, i, SIZES[1]);
        i += SIZES[1];
        this.text = PacketUtil.decodeEucKr(data, i, SIZES[2]);
    }

}
