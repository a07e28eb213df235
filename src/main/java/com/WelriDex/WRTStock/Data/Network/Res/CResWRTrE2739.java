/*
 * Decodes a fixed-width response into one header value, a list of order rows and two trailer
 * values. The constructor sets the column widths the base PacketBody works from. parse has the
 * base split the header, then derives the row count from the buffer length with calcRepeatCount.
 * The base then splits that many rows and the tail, and selected columns are copied into public
 * fields. The count is stored in repeatCount before parseRepeatFields is called, and the tail is
 * read only after the rows.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CResWRTrE2739 extends PacketBody {

    /**
     * Copy of repeatCount taken in parse; it stays 0 until parse runs.
     */
    public int repeatCount2;

    public String headerValue = null;
    public String extraCode1 = null;
    public String extraCode2 = null;

    /**
     * Stays null when the base yields no repeat fields; otherwise holds one entry per non-empty
     * row.
     */
    public List<RowData> rows = null;

    public String trailerCode = null;
    public String trailerName = null;

    public static class RowData {
        public String orderNo = null;
        public String stockCode = null;
        public String stockName = null;
        public String side = null;
        public String orderType = null;
        public String orderQuantity = null;
        public String orderPrice = null;
        public String filledQuantity = null;
        public String fillPrice = null;
        public String openQuantity = null;
        public String state = null;
        public String orderTypeCode = null;
        public String time = null;
        public String memo = null;
        public String slipNo = null;
    }

    public CResWRTrE2739() {
        super();
        fieldSizes = new int[] { 1, 1, 1, 6, 8, 11, 2, 1, 300, 1, 300, 1, 10, 2 };
        headerSizes = new int[] { 11, 15, 15 };
        // Eighteen columns of 148 data bytes; with one separator byte counted per column,
        // calcRepeatCount treats a row as 166 bytes.
        repeatSizes = new int[] { 8, 10, 10, 6, 20, 10, 10, 10, 9, 10, 15, 10, 10, 4, 2, 2, 1, 1 };
        tailSizes = new int[] { 10, 1 };
        packetFlag = 3;
        fillByte = 69;
        trFlag = 4;
    }

    /**
     * Each block is sized as the sum of its widths plus one byte per field. The header takes 41 +
     * 3 = 44 bytes and the tail 11 + 2 = 13, so a 389-byte buffer leaves 332 body bytes, which is
     * 2 rows of 166. A remainder is only logged, and integer division drops the partial row.
     */
    public int calcRepeatCount(byte[] buf) {
        int bodySize;
        int repeatCnt;
        // calculate body size
        bodySize = buf.length - (NumericText.sum(headerSizes) + headerSizes.length) - (NumericText.sum(tailSizes) + tailSizes.length);
        if (Logger.DEBUG) Logger.debug("CResWRTrE2739", " calcRpeatCount buf.length : " + buf.length);
        if (Logger.DEBUG) Logger.debug("CResWRTrE2739", " calcRpeatCount bodySizes : " + NumericText.sum(headerSizes));
        if (Logger.DEBUG) Logger.debug("CResWRTrE2739", " calcRpeatCount bodySizes space size : " + headerSizes.length);
        if (Logger.DEBUG) Logger.debug("CResWRTrE2739", " calcRpeatCount bodyRowSizes : " + NumericText.sum(repeatSizes));
        if (Logger.DEBUG) Logger.debug("CResWRTrE2739", " calcRpeatCount bodyRowSizes space size : " + repeatSizes.length);
        if (Logger.DEBUG) Logger.debug("CResWRTrE2739", " calcRpeatCount bodyTailSizes : " + NumericText.sum(tailSizes));
        if (Logger.DEBUG) Logger.debug("CResWRTrE2739", " calcRpeatCount bodyTailSizes space size : " + tailSizes.length);
        // A buffer holding exactly the header and tail yields zero rows without dividing.
        if (bodySize == 0)
            return 0;
        repeatCnt = bodySize / (NumericText.sum(repeatSizes) + repeatSizes.length);
        if ((bodySize % (NumericText.sum(repeatSizes) + repeatSizes.length)) != 0) {
            if (Logger.DEBUG) Logger.debug("CResWRTrE2739", " ERROR repeatCnt : " + repeatCnt);
            if (Logger.DEBUG) Logger.debug("CResWRTrE2739", " repeatCnt % : " + (bodySize % (NumericText.sum(repeatSizes) + repeatSizes.length)));
        }
        return repeatCnt;
    }

    @Override
    public void parse(byte[] buf) {
        super.parse(buf);

        if(headerFields!=null) {
            List<String> fields = headerFields;
            final int size = fields.size();
            if (size > 0) {
                headerValue = PacketUtil.getItem(fields, 0);
            }
        }

        // Assigned before parseRepeatFields is called, so the row count computed here is the one
        // in place during the split.
        repeatCount = calcRepeatCount(buf);
        repeatCount2 = repeatCount;

        super.parseRepeatFields(buf);

        if(repeatFields!=null && repeatFields.size()>0){

            final List<List<String>> repeatList = repeatFields;
            rows = new ArrayList<RowData>();
            for(List<String> list : repeatList){
                // Empty row lists are skipped, so rows can hold fewer entries than repeatCount.
                if(list.size()>0) {
                    RowData row = new RowData();
                    // Columns 0, 2 and 13 are not copied; indices follow repeatSizes order, so
                    // column 1 is 10 bytes wide and column 3 is 6 wide.
                    row.orderNo = PacketUtil.getItem(list, 1);
                    row.stockCode = PacketUtil.getItem(list, 3);
                    row.stockName = PacketUtil.getItem(list, 4);
                    row.side = PacketUtil.getItem(list, 5);
                    row.orderType = PacketUtil.getItem(list, 6);
                    row.orderQuantity = PacketUtil.getItem(list, 7);
                    row.orderPrice = PacketUtil.getItem(list, 8);
                    row.filledQuantity = PacketUtil.getItem(list, 9);
                    row.fillPrice = PacketUtil.getItem(list, 10);
                    row.openQuantity = PacketUtil.getItem(list, 11);
                    row.state = PacketUtil.getItem(list, 12);
                    row.orderTypeCode = PacketUtil.getItem(list, 14);
                    row.time = PacketUtil.getItem(list, 15);
                    row.memo = PacketUtil.getItem(list, 16);
                    row.slipNo = PacketUtil.getItem(list, 17);
                    rows.add(row);
                }
            }

        }

        // Tail parsing comes after the rows; the two tail fields are 10 and 1 bytes wide.
        super.parseTailFields(buf);

        if( tailFields!=null ){
            final List<String> fields = tailFields;
            final int size = fields.size();
            if(size > 0){
                trailerCode = PacketUtil.getItem(fields, 0);
                trailerName = PacketUtil.getItem(fields, 1);
            }
        }
    }
}
