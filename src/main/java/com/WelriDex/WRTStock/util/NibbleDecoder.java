package com.WelriDex.WRTStock.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NibbleDecoder {

		/* NIBBLE ENCODING RULE
	 * 0xFF,0xFF 의 2bytes는 0xFF
	 * 0xFF 뒤가 0xFF 가 아니면 다음 0xFF 까지 Nibble 구간이다.
	 * 각 byte 의 상위 4bit 는 1을 뺀 뒤, 하위 4bit 는 그대로 문자로 바꾼다.
	 * 0x0A~0x0E 는 공백, :, ., -, + 이고 그 외는 숫자다.
	 */
	private static byte mapNibble(byte input) {
		byte result;
		switch(input) {
			case 0x0a: result = 0x20; break;   // 공백
			case 0x0b: result = 0x3a; break;   // :
			case 0x0c: result = 0x2e; break;   // .
			case 0x0d: result = 0x2d; break;   // -
			case 0x0e: result = 0x2b; break;   // +
			default: result = (byte)(input + '0');   // 0-9
		}
		return result;
	}

	/**
	 * writeLen counts input bytes to scan, not output bytes. A 0xFF at the last scanned position
	 * makes the next step read input[writeLen], so input must be longer in that case.
	 */
	public static byte[] unpack(byte[] input, int writeLen) throws IOException {
		final byte NIBBLE_MARK = (byte)0xff;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int cnt = 0;

        outerLoop:
            while(cnt < writeLen) {
                if(input[cnt] != NIBBLE_MARK) {
                    os.write(input[cnt++]);
                    continue;
                }

                // 0xFF 로 시작. Nibble Mark 인지 확인함.
                if(input[++cnt] == NIBBLE_MARK) {   // 0xFFFF --> 0xFF
                    // Writes only the low byte, so a single 0xFF is written.
                    os.write(0xFF);
                    cnt++;
                    continue;
                }   // 0xFF 뒤가 0xFF 아닌 Nibble 구간임.

                while(cnt < writeLen) {     // Nibble Loop
                    if(input[cnt] == NIBBLE_MARK) {     // 0xFF 가 다시 오면 Nibble 구간 끝이므로 나감.
                        // The closing 0xFF is consumed and is never written.
                        cnt++;   // 다음 Buffer 스캔위해 ++ 한다.
                        continue outerLoop;
                    }
                    byte b = input[cnt++];
                    byte c;
                    // The high nibble holds the value plus one. For example, 0x23 decodes to "12"
                    // and 0x1A decodes to "0 ".
                    c = mapNibble( (byte)( ((b >>> 4)&0xf) - 0x01) );  // 포장해제하면서 remap 한다.
                    os.write(c);
                    c = mapNibble( (byte) (b & 0xf) );
                    if(c != 0) os.write(c); // 0 으로 바뀐 값은 쓰지 않는다.
                }
        } // while

        os.flush();
        return os.toByteArray();
    }
}
