/*
 * Helpers for reading and writing packet fields: lenient number parsing that falls back to zero,
 * EUC-KR decoding and copying into byte buffers, space padding, and a hex-dump logger. The three
 * parse methods all clean their input with stripNonNumeric first, then parse. EUC-KR encoding
 * errors are rethrown unchecked through sneakyThrow.
 */
package com.WelriDex.WRTStock.util;

import common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

public abstract class PacketUtil {

    public static boolean hasNonAlphanumeric(String input) {
        // Inside the class '|' is literal, so pipes pass as allowed characters; an empty string
        // gives false.
        return !input.matches("[0-9|a-z|A-Z]*");
    }

    public static String stripNonNumeric(String input) {
        // Keeps digits, '.', '-', and also literal '|' and '^', which sit inside the negated
        // class.
        String text = input.replaceAll("[^0-9|^.|^-]", "");
        // A '-' anywhere after index 0 removes every minus: "-1,234" gives "-1234", but "12-34"
        // and "-12-3" give "1234" and "123".
        if(text.indexOf("-",1) != -1)
            return text.replaceAll("-","");
        return text;
    }

    public static double parseDoubleSafe(String text) {
        double d = 0.0;
        try {
            // Any failure, including null input or empty or "1.2.3" text, leaves the result at
            // 0.0.
            d = Double.parseDouble(stripNonNumeric(text));
        } catch (Exception e) {
        }
        return d;
    }

    public static long parseLongSafe(String text) {
        long value = 0;
        try {
            text = stripNonNumeric(text);
            // Text with a point is parsed as double and cast, truncating toward zero: "12.9" gives
            // 12.
            if(text.indexOf(".") != -1)
                value = (long) Double.parseDouble(text);
            else
                value = Long.parseLong(text);
        } catch (Exception e) {
        }
        return value;
    }

    public static int parseIntAt(List<String> items, int idx) {
        // An index past the end or a blank entry yields 0, as does unparsable text.
        if (idx < items.size()) {
            String text = items.get(idx).trim();
            if(text.length() > 0)
                return parseIntSafe(text);
        }
        return 0;
    }

    public static int parseIntSafe(String text) {
        int i = 0;
        try {
            text = stripNonNumeric(text);
            // Parsed through float and truncated, so "-3.7" gives -3; an integer overflowing int
            // throws inside and returns 0.
            if(text.indexOf(".") != -1)
                i = (int) Float.parseFloat(text);
            else
                i = Integer.parseInt(text);
        } catch (Exception e) {
        }
        return i;
    }

    public static String getItem(List<String> items, int index) {
        if(index < items.size())
            return items.get(index);
        return null;
    }

    public final static void dumpHex(String title, byte[] data, int size) {
        String hex = new String();
        String ascii = new String();

        Logger.info("[PACKET]",  title + " ====================================================== {" );
        // Each line shows 16 bytes: an 8-digit hex offset, byte pairs split by spaces, then
        // printable ASCII with other bytes as '.'; blanks fill a short last line so columns stay
        // aligned.
        for (int offset = 0; offset < size; offset += 16) {
            for (int i = offset; i < offset + 16; i++) {

                if (i < size) {
                    String v = Integer.toHexString(0xFF & data[i]);
                    while (v.length() < 2)
                        v = "0" + v;
                    hex += v;
                } else {
                    hex += "  ";
                }
                if (i % 2 != 0)
                    hex += " ";
            }
            hex += "    ";
            for (int i = offset; i < offset + 16; i++) {
                char ch = (i < size) ? (((data[i] >= 32) && (data[i] <= 0x7e) && (data[i] < 127)) ? ((char) data[i]) : '.') : ' ';
                ascii += ch;
            }
            StringBuffer addr = new StringBuffer("00000000");
            String offStr = Integer.toHexString(offset);
            int addrLen = addr.length();
            int offLen = offStr.length();
            // Right-aligns the hex offset over zeros: offset 0x20 becomes "00000020".
            for (int i = 1; i <= offLen; i++) addr.setCharAt(addrLen - i, offStr.charAt(offLen - i));

            String line = addr + "  " + hex + ascii;
            Logger.info("[PACKET]",  line );
            // Cleared so every line holds only its own 16 bytes.
            hex = ascii = "";
        }

        Logger.info("[PACKET]", title + " ====================================================== }");
    }

    public static final int putChar(char value, int limit, byte[] buffer, int offset, int length) {
        byte[] sbBuff = new byte[1];
        sbBuff[0] = (byte) value;

        // Only the low 8 bits of the char are written, and only when length is nonzero; length is
        // returned as given.
        if (length != 0)
            System.arraycopy(sbBuff, 0, buffer, offset, sbBuff.length);

        return length;
    }

    public final static char decodeChar(byte[] value, int offset, int count) {
        try {
            // Decodes count bytes as EUC-KR and trims; blank text yields a space, otherwise its
            // first character.
            String text = new String(value, offset, count, "euc-kr");
            text = text.trim();
            if (text.length() < 1)
                return ' ';
            return text.charAt(0);
        } catch (UnsupportedEncodingException e) {
            throw PacketUtil.<RuntimeException>sneakyThrow(e);
        }
    }

    public final static String decodeEucKr(byte[] value, int offset, int count) {
        try {
            String text = new String(value, offset, count, "euc-kr");
            text = text.trim();
            if (text.length() < 1)
                return "";
            return text;
        } catch (UnsupportedEncodingException e) {
            throw PacketUtil.<RuntimeException>sneakyThrow(e);
        }
    }

    public final static int putEucKr(String str, int limits, byte[] buff, int offset, int readable) throws UnsupportedEncodingException {
        if (readable != 0) {
            byte[] bytes = str.getBytes("euc-kr");
            // Copies the whole encoded string; if it runs past buff, arraycopy throws.
            System.arraycopy(bytes, 0, buff, offset, bytes.length);
        }
        return readable;
    }

    public static String padRight(String str, int charKeySize) {
        StringBuilder sb = new StringBuilder();
        int length = 0;

        if (str != null) {
            length = str.length();
            if (length > charKeySize)
                sb.append(str.substring(0, charKeySize));
            else
                sb.append(str);
        }
        // Pads with spaces up to charKeySize after any cut: ("ab", 4) gives "ab  ", null gives
        // four spaces.
        for (int i = length; i < charKeySize; i++) {
            sb.append(" ");
        }
        return sb.toString();

    }

    // 검사 예외를 선언 없이 그대로 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception leaves unchanged without a throws
        // clause; callers write "throw" so the compiler sees the method exit.
        throw (T) thrown;
    }
}
