/*
 * Decodes a response with one 30-byte header field and rows of 13 columns. parse has the base
 * split the header and keeps field 0. It then derives the row count from the buffer length and
 * stores it in repeatCount before the base splits the rows. Ten of the columns are copied into
 * RowData.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CResWRTrE3712 extends PacketBody {

    /**
     * Copy of repeatCount set in parse.
     */
    public int repeatCount4;

    public String headerCode = null;

    public List<RowData> rows = null;

    public static class RowData {

        public String itemCode = null;
        public String itemName = null;
        public String lotNo = null;
        public String unit = null;
        public String quantity = null;
        public String price = null;
        public String amount = null;
        public String location = null;
        public String status = null;
        public String memo = null;
    }

    public CResWRTrE3712() {
        super();
        fieldSizes = new int[] { 11, 1, 300, 1 };
        headerSizes = new int[] { 30};
        // 149 data bytes plus 13 separators make a 162-byte row; column 0 is the 1-byte one.
        repeatSizes = new int[] { 1,6, 12, 30, 10, 10, 10, 12, 12, 12, 12, 12,10 };
        packetFlag = 3;
        fillByte = 69;
        trFlag = 4;
    }

    /**
     * The header block is 30 + 1 = 31 bytes, so a 355-byte buffer leaves 324 body bytes, 2 rows of
     * 162. A remainder is only logged and integer division drops the partial row.
     */
    public int calcRepeatCount(byte[] buf) {
        int bodySizes = 0;
        int repeatCnt = 0;
        bodySizes = buf.length - (NumericText.sum(headerSizes) + headerSizes.length);
        if (Logger.DEBUG) Logger.debug("CResWRTrE3712", " calcRpeatCount buf.length : " + buf.length);
        if (Logger.DEBUG) Logger.debug("CResWRTrE3712", " calcRpeatCount bodySizes : " + NumericText.sum(headerSizes));
        if (Logger.DEBUG) Logger.debug("CResWRTrE3712", " calcRpeatCount bodySizes space size : " + headerSizes.length);
        if (Logger.DEBUG) Logger.debug("CResWRTrE3712", " calcRpeatCount bodyRowSizes : " + NumericText.sum(repeatSizes));
        if (Logger.DEBUG) Logger.debug("CResWRTrE3712", " calcRpeatCount bodyRowSizes space size : " + repeatSizes.length);
        // A buffer holding only the header gives 0 rows without dividing.
        if (bodySizes == 0)
            return 0;
        repeatCnt = bodySizes / (NumericText.sum(repeatSizes) + repeatSizes.length);
        if ((bodySizes % (NumericText.sum(repeatSizes) + repeatSizes.length)) != 0) {
            if (Logger.DEBUG) Logger.debug("CResWRTrE3712", " ERROR repeatCnt : " + repeatCnt);
            if (Logger.DEBUG) Logger.debug("CResWRTrE3712", " repeatCnt % : " + (bodySizes % (NumericText.sum(repeatSizes) + repeatSizes.length)));
        }
        return repeatCnt;
    }

    @Override
    public void parse(byte[] buf) {
        super.parse(buf);
        if (this.headerFields != null) {
            List<String> fields = this.headerFields;
            final int size = fields.size();
            if (size > 0) {
                headerCode = PacketUtil.getItem(fields, 0);
            }
        }

        // Assigned before parseRepeatFields is called, so the split runs with this count.
        repeatCount4 = calcRepeatCount(buf);
        repeatCount = repeatCount4;

        super.parseRepeatFields(buf);

        if (repeatFields != null && repeatFields.size() > 0) {

            final List<List<String>> repeatList = repeatFields;
            // rows stays null when the base yields no repeat fields; empty row lists are skipped.
            rows = new ArrayList<RowData>();

            for (List<String> list : repeatList) {
                if (list.size() > 0) {
                    RowData row = new RowData();
                    row.itemCode = PacketUtil.getItem(list, 0);
                    row.itemName = PacketUtil.getItem(list, 1);
                    row.lotNo = PacketUtil.getItem(list, 2);

                    row.unit = PacketUtil.getItem(list, 3);
                    row.quantity = PacketUtil.getItem(list, 4);
                    row.price = PacketUtil.getItem(list, 5);
                    row.amount = PacketUtil.getItem(list, 6);
                    row.location = PacketUtil.getItem(list, 7);
                    // status and memo come from columns 10 and 12; columns 8, 9 and 11 are not
                    // copied.
                    row.status = PacketUtil.getItem(list, 10);
                    row.memo = PacketUtil.getItem(list, 12);
                    rows.add(row);
                }
            }
        }
    }
}
