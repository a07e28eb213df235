/*
 * Decodes a response whose 31-field header block sits at the end of the buffer, after rows of 18
 * columns. parse rotates the buffer so the header comes first and has the base split it. It copies
 * header fields 1 to 30 into value1 to value30 and several alias fields. It then sizes the rows
 * with calcRepeatCount and has the base split the rotated buffer into rows. Rows whose quantity
 * column is null or all zeros are left out of rows.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CResWRTrE3710 extends PacketBody {

    public String headerCode = null;
    /**
     * value1 to value30 hold header fields 1 to 30 in order; header field 0, 11 bytes wide, is not
     * kept.
     */
    public String value1;
    public String value2;
    public String value3;
    public String value4;
    public String value5;
    public String value6;
    public String value7;
    public String value8;
    public String value9;
    public String value10;
    public String value11;
    public String value12;
    public String value13;
    public String value14;
    public String value15;
    public String value16;
    public String value17;
    public String value18;
    public String value19;
    public String value20;
    public String value21;
    public String value22;
    public String value23;
    public String value24;
    public String value25;
    public String value26;
    public String value27;
    public String value28;
    public String value29;
    public String value30;
    /**
     * Copy of repeatCount set in parse.
     */
    public int repeatCount3;


    public String detailCode = null;
    public String detailName = null;
    public String detailNote = null;
    /**
     * trailerCode, trailerName and lastValue are filled in parse from value27, value29 and
     * value30.
     */
    public String trailerCode = null;
    /**
     * Set in parse as a second reference to value16.
     */
    public String value16Alias = null;
    public String trailerName = null;
    public String lastValue = null;

    public List<RowData> rows = null;
    /**
     * tailCode1 and tailCode3 are filled in parse from value28 and value24.
     */
    public String tailCode1 = null;
    public String tailCode2 = null;
    public String tailCode3 = null;

    public static class RowData {
        public String itemCode = null;
        public String itemName = null;
        public String loanDate = null;
        public String evaluationAmount = null;
        public String quantity = null;
        public String profit = null;
        public String creditType = null;
        public String currentPrice = null;
        public String buyPrice = null;
        public String profitRate = null;
    }

    public CResWRTrE3710() {
        super();
        fieldSizes = new int[] { 11, 1, 300, 1, 30 };
        // Header fields total 480 bytes; with one separator per field the block is 511 bytes, the
        // amount parse moves and calcRepeatCount subtracts.
        headerSizes = new int[] { 11, 16, 16, 16, 16, 16, 16, 6, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 10, 16, 6, 16, 16, 16, 16, 16, 16, 16, 30, 18, 15 };
        // Rows are 253 data bytes plus 18 separators, 271 bytes each.
        repeatSizes = new int[] { 6, 40, 6, 10, 16, 16, 16, 16, 16, 9, 4, 16, 10, 16, 6, 16, 16, 18 };
        packetFlag = 3;
        fillByte = 69;
        trFlag = 4;
    }

    /**
     * Subtracts the 511-byte header block and divides by the 271-byte row: 1053 bytes leave 542,
     * which is 2 rows. parse passes the unrotated buffer here, which works because rotation keeps
     * the length. A remainder is only logged and the partial row is dropped.
     */
    public int calcRepeatCount(byte[] buf
    ) {
        int bodySizes = 0;
        int repeatCnt = 0;

        bodySizes = buf.length - (NumericText.sum(headerSizes) + headerSizes.length);
        if (Logger.DEBUG) Logger.debug("CResWRTrE3710", " calcRpeatCount buf.length : " + buf.length);
        if (Logger.DEBUG) Logger.debug("CResWRTrE3710", " calcRpeatCount bodySizes : " + NumericText.sum(headerSizes));
        if (Logger.DEBUG) Logger.debug("CResWRTrE3710", " calcRpeatCount bodySizes space size : " + headerSizes.length);
        if (Logger.DEBUG) Logger.debug("CResWRTrE3710", " calcRpeatCount bodyRowSizes : " + NumericText.sum(repeatSizes));
        if (Logger.DEBUG) Logger.debug("CResWRTrE3710", " calcRpeatCount bodyRowSizes space size : " + repeatSizes.length);

        // A buffer holding only the header block gives 0 rows.
        if (bodySizes == 0)
            return 0;
        repeatCnt = bodySizes / (NumericText.sum(repeatSizes) + repeatSizes.length);
        if ((bodySizes % (NumericText.sum(repeatSizes) + repeatSizes.length)) != 0) {
            if (Logger.DEBUG) Logger.debug("CResWRTrE3710", " ERROR repeatCnt : " + repeatCnt);
            if (Logger.DEBUG) Logger.debug("CResWRTrE3710", " repeatCnt % : " + (bodySizes % (NumericText.sum(repeatSizes) + repeatSizes.length)));
        }
        return repeatCnt;
    }

    @Override
    public void parse(byte[] buf)
    {
        // the header block arrives at the end of the buffer; move it to the front before parsing
        int size = headerSizes.length;

        size += NumericText.sum(headerSizes);

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // For a 1053-byte buffer, bytes 542 to 1052 are written first and bytes 0 to 541 after
        // them. A buffer no longer than the header block is passed through unrotated.
        if (buf.length - size > 0) {

            data.write(buf, buf.length - size, size);
            data.write(buf, 0, buf.length - size);
        } else {
            data.write(buf, 0, buf.length);
        }

        // The base parse works on the rotated copy, so its header split starts at what was the end
        // of the buffer.
        super.parse(data.toByteArray()
        );

        if (headerFields != null) {
            List<String> fields = headerFields;
            final int _size = fields.size();
            if (_size > 0) {

                // Index 0 is skipped; header field 1 becomes both headerCode and value1.
                headerCode = PacketUtil.getItem(fields, 1);
                value1 = headerCode;
                value2 = PacketUtil.getItem(fields, 2);
                value3 = PacketUtil.getItem(fields, 3);
                value4 = PacketUtil.getItem(fields, 4);
                value5 = PacketUtil.getItem(fields, 5);
                value6 = PacketUtil.getItem(fields, 6);
                value7 = PacketUtil.getItem(fields, 7);

                value8 = PacketUtil.getItem(fields, 8);
                value9 = PacketUtil.getItem(fields, 9);
                value10 = PacketUtil.getItem(fields, 10);
                value11 = PacketUtil.getItem(fields, 11);
                value12 = PacketUtil.getItem(fields, 12);
                value13 = PacketUtil.getItem(fields, 13);
                value14 = PacketUtil.getItem(fields, 14);
                value15 = PacketUtil.getItem(fields, 15);
                value16 = PacketUtil.getItem(fields, 16);
                value16Alias = value16;

                value17 = PacketUtil.getItem(fields, 17);
                value18 = PacketUtil.getItem(fields, 18);
                value19 = PacketUtil.getItem(fields, 19);
                value20 = PacketUtil.getItem(fields, 20);

                value21 = PacketUtil.getItem(fields, 21);
                value22 = PacketUtil.getItem(fields, 22);
                value23 = PacketUtil.getItem(fields, 23);
                value24 = PacketUtil.getItem(fields, 24);

                value25 = PacketUtil.getItem(fields, 25);
                value26 = PacketUtil.getItem(fields, 26);
                value27 = PacketUtil.getItem(fields, 27);
                value28 = PacketUtil.getItem(fields, 28);
                value29 = PacketUtil.getItem(fields, 29);
                value30 = PacketUtil.getItem(fields, 30);

                trailerName = value29;
                trailerCode = value27;
                lastValue = value30;
                // continuation: value24 "Y" when more rows follow, value28 the key of the next page
                tailCode3 = value24;
                tailCode1 = value28;

            }
        }

        // Assigned before parseRepeatFields is called, so the split runs with this count.
        repeatCount3 = calcRepeatCount(buf);
        repeatCount = repeatCount3;

        // Rows are split from the rotated bytes, the same copy the header came from, so they
        // follow the moved header block.
        super.parseRepeatFields(data.toByteArray());
        if (repeatFields != null && repeatFields.size() > 0) {

            final List<List<String>> repeatList = repeatFields;
            rows = new ArrayList<RowData>();

            for (List<String> list : repeatList) {
                if (list.size() > 0) {
                    RowData row = new RowData();

                    // Row fields 2, 3, 5, 12 and 14 to 17 are not mapped. quantity is field 11,
                    // which is 16 wide.
                    row.itemCode = PacketUtil.getItem(list, 0);
                    row.itemName = PacketUtil.getItem(list, 1);
                    row.loanDate = PacketUtil.getItem(list, 4);
                    row.evaluationAmount = PacketUtil.getItem(list, 6);
                    row.currentPrice = PacketUtil.getItem(list, 7);
                    row.profit = PacketUtil.getItem(list, 8);
                    row.profitRate = PacketUtil.getItem(list, 9);

                    row.creditType = PacketUtil.getItem(list, 10);
                    row.quantity = PacketUtil.getItem(list, 11);
                    row.buyPrice = PacketUtil.getItem(list, 13);
                    // Rows whose quantity is null or sixteen zeros (the field's full width) are
                    // dropped, so rows can hold fewer entries than repeatCount.
                    if(row.quantity!=null && !row.quantity.equals("0000000000000000")) {
                        rows.add(row);
                    }
                }
            }
        }
    }

}
