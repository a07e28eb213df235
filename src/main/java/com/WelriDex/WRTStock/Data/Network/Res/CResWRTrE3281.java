/*
 * Decodes a response that carries only repeating rows of nine columns, with no header or tail
 * values kept. calcRepeatCount derives the row count from the whole buffer length. parse stores
 * that count in repeatCount, has the base split the rows and copies every column into a RowData in
 * column order.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CResWRTrE3281 extends PacketBody {

    public List<RowData> rows = null;

    public static class RowData {

        public String itemCode;
        public String accountNo;
        public String unit;
        public String quantity;
        public String price;
        public String tradeYn;
        public String accountName;
        public String location;
        public String note;

    }

    public CResWRTrE3281() {
        super();
        fieldSizes = new int[] { 1, 13, 11, 1, 1, 1 };
        repeatSizes = new int[] { 4, 11, 1, 1, 1, 1, 60, 1, 1 };
        headerSizes = new int[] { };
        packetFlag = 3;
        fillByte = 69;
        trFlag = 4;
    }

    /**
     * With headerSizes empty, the whole buffer counts as body. A row is 81 data bytes plus 9
     * separator bytes, 90 in all, so 180 bytes give 2 rows. 185 bytes also give 2, with the 5-byte
     * remainder only logged. An empty buffer gives 0.
     */
    public int calcRepeatCount(byte[] buf) {
        int bodySize = 0;
        int repeatCnt = 0;
        bodySize = buf.length - (NumericText.sum(headerSizes) + headerSizes.length);
        repeatCnt = bodySize / (NumericText.sum(repeatSizes) + repeatSizes.length);
        if ((bodySize % (NumericText.sum(repeatSizes) + repeatSizes.length)) > 0) {
            if (Logger.DEBUG) Logger.debug("CResWRTrE3281", " ERROR repeatCnt : " + repeatCnt);
            if (Logger.DEBUG) Logger.debug("CResWRTrE3281", " repeatCnt % : " + (bodySize % (NumericText.sum(repeatSizes) + repeatSizes.length)));
        }
        return repeatCnt;
    }

    @Override
    public void parse(byte[] buf) {
        super.parse(buf);

        if( headerFields!=null ){
            final List<String> fields = headerFields;
            // The size is read and discarded; no header value is kept.
            fields.size();
        }

        repeatCount = calcRepeatCount(buf);
        super.parseRepeatFields(buf);

        if(repeatFields!=null && repeatFields.size()>0){

            final List<List<String>> repeatList = repeatFields;
            // rows stays null unless the base produced at least one repeat field; empty row lists
            // are skipped.
            rows = new ArrayList<RowData>();

            for(List<String> list : repeatList){
                if(list.size()>0){
                    RowData row = new RowData();
                    row.itemCode = PacketUtil.getItem(list, 0);
                    row.accountNo = PacketUtil.getItem(list, 1);
                    row.unit = PacketUtil.getItem(list, 2);
                    row.quantity = PacketUtil.getItem(list, 3);
                    row.price = PacketUtil.getItem(list, 4);
                    row.tradeYn = PacketUtil.getItem(list, 5);
                    // Column 6 is the 60-byte column; the others are 1 to 11 bytes wide.
                    row.accountName = PacketUtil.getItem(list, 6);
                    row.location = PacketUtil.getItem(list, 7);
                    row.note = PacketUtil.getItem(list, 8);
                    rows.add(row);
                }
            }
        }
    }
}
