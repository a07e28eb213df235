/*
 * Decodes a response whose row count comes from the packet itself rather than from its length.
 * parse has the base split three header fields of 5, 2 and 3 bytes and reads the third as an
 * integer into totalCount. That value goes into repeatCount, the base splits that many two-column
 * rows, and each is copied into a RowData. The constructor sets the inherited hasBodyHeader flag
 * to false and isAsync to true.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

import java.util.ArrayList;
import java.util.List;

public class CResWRTrE9227 extends PacketBody {

    public String headerCode;
    public String headerName;
    /**
     * Stays 0 on a new instance when the header list is null or empty, and repeatCount then
     * becomes 0 too.
     */
    public int totalCount;

    public List<RowData> rows = null;

    public static class RowData {

        public String itemCode;
        public String itemName;
    }


    public CResWRTrE9227() {
        super();
        fieldSizes = new int[] {8, 2, 15};
        headerSizes = new int[] {5, 2, 3};
        repeatSizes = new int[] {15, 2};
        packetFlag = 3;
        fillByte = 69;
        trFlag = 4;
        hasBodyHeader = false;
        isAsync = true;
    }

    @Override
    public void parse(byte[] buf) {
        super.parse(buf);
        if (headerFields != null) {
            List<String> fields = headerFields;
            final int size = fields.size();
            if (size > 0) {
                headerCode = PacketUtil.getItem(fields, 0);
                headerName = PacketUtil.getItem(fields, 1);
                totalCount = PacketUtil.parseIntAt(fields, 2);
            }
        }

        // The count comes from header field 2, which is 3 bytes wide, instead of being derived
        // from the buffer length.
        repeatCount = totalCount;
        super.parseRepeatFields(buf);

        if (repeatFields != null && repeatFields.size() > 0) {

            final List<List<String>> repeatList = repeatFields;
            // rows stays null when the base yields no repeat fields; column 0 is 15 bytes wide and
            // column 1 is 2.
            rows = new ArrayList<RowData>();

            for (List<String> list : repeatList) {
                if (list.size() > 0) {
                    RowData row = new RowData();
                    row.itemCode = PacketUtil.getItem(list, 0);
                    row.itemName = PacketUtil.getItem(list, 1);
                    rows.add(row);
                }
            }

        }
    }
}
