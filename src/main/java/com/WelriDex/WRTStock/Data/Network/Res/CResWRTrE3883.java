/*
 * Decodes a response made only of rows with four columns. calcRepeatCount sizes the rows from the
 * whole buffer length. parse stores the count in repeatCount, has the base split the rows and
 * copies all four columns into RowData.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CResWRTrE3883 extends PacketBody {

  public List<RowData> rows = null;

    public static class RowData {
         public String itemCode;
        public String itemName;
        public String unit;
        public String quantity;

    }

    public CResWRTrE3883() {
        super();
        fieldSizes = new int[] {1, 11, 1};
        headerSizes = new int[] {};

        repeatSizes = new int[] { 11,40,8,1 };

        packetFlag = 3;
        fillByte = 69;
        trFlag = 4;
    }

    /**
     * With no header fields, the entire buffer is body. A row is 60 data bytes plus 4 separators,
     * 64 bytes, so 128 bytes give 2 rows. 130 bytes also give 2, with a 2-byte remainder that is
     * only logged.
     */
    public int calcRepeatCount(byte[] buf)
    {
        int bodySizes = 0;
        int repeatCnt = 0;

        bodySizes = buf.length - (NumericText.sum(headerSizes) + headerSizes.length);

        repeatCnt = bodySizes / (NumericText.sum(repeatSizes) + repeatSizes.length);
        if ((bodySizes % (NumericText.sum(repeatSizes) + repeatSizes.length)) > 0) {

            if (Logger.DEBUG) Logger.debug("CResWRTrE3883", " ERROR repeatCnt : " + repeatCnt);
            if (Logger.DEBUG) Logger.debug("CResWRTrE3883", " repeatCnt % : " + (bodySizes % (NumericText.sum(repeatSizes) + repeatSizes.length)));
        }

        return repeatCnt;
    }

    @Override
    public void parse(byte[] buf) {
        super.parse(buf);
        if (this.headerFields != null) {
            final List<String> fields = headerFields;
            // The size is read and discarded; nothing from the header is kept.
            fields.size();
        }

        repeatCount = calcRepeatCount(buf);
        super.parseRepeatFields(buf);
        if (repeatFields != null && repeatFields.size() > 0) {

            final List<List<String>> repeatList = repeatFields;

            // rows stays null unless the base produced at least one repeat field; empty row lists
            // are skipped.
            rows = new ArrayList<RowData>();

            for (List<String> list : repeatList) {

                if (list.size() > 0) {
                    RowData row = new RowData();

                    row.itemCode = PacketUtil.getItem(list, 0);
                    row.itemName = PacketUtil.getItem(list, 1);
                    row.unit = PacketUtil.getItem(list, 2);
                    row.quantity = PacketUtil.getItem(list, 3);

                    rows.add(row);
                }
            }
        }
    }
}
