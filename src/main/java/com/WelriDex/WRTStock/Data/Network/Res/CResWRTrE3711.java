/*
 * Describes one request/reply layout to PacketBody as inherited size tables and flags, then turns
 * a reply buffer into a continuation key and a list of holding rows. The constructor fills those
 * tables. parse lets the base class split the header, works out how many whole rows the remaining
 * bytes hold, passes that count to the base class's repeat parse, and copies each non-empty field
 * list into a RowData.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 매도가능 보유종목 조회 (COrderHoldingActivity). Request: account(11), 1, 1, hashed password(300),
 * query type(1), four continuation keys(10 each), 1. Reply: header nextKey(20), then rows of
 * eventCode(6) eventName(40) creditTypeCode(2) buyPrice(12) amount(12) currentPrice(12)
 * evalAmount(16) profitLoss(16) profitRate(10) dateStr(8), each field followed by one separator.
 */
public class CResWRTrE3711 extends PacketBody {

    /**
     * Taken from the first header field. It stays null when the base parse yields no header
     * fields.
     */
    public String nextKey = null;

    public int rowCount;

    public List<RowData> rows = new ArrayList<RowData>();

    public static class RowData {
        public String eventCode = null;
        public String eventName = null;
        public String creditTypeCode = null;
        public String buyPrice = null;
        public String amount = null;
        public String currentPrice = null;
        public String evalAmount = null;
        public String profitLoss = null;
        public String profitRate = null;
        public String dateStr = null;
    }

    public CResWRTrE3711() {
        super();
        fieldSizes = new int[] { 11, 1, 1, 300, 1, 10, 10, 10, 10, 1 };
        headerSizes = new int[] { 20 };
        repeatSizes = new int[] { 6, 40, 2, 12, 12, 12, 16, 16, 10, 8 };
        packetFlag = 3;
        fillByte = 69;
        trFlag = 4;
    }

    @Override
    public void parse(byte[] buf) {
        super.parse(buf);
        if (headerFields != null && headerFields.size() > 0) {
            nextKey = PacketUtil.getItem(headerFields, 0);
        }

        // Bytes after the header, which is its field widths plus one separator per field. Example:
        // {20} takes 20 + 1 = 21 bytes, so a 500-byte reply leaves 479.
        int bodySize = buf.length - (NumericText.sum(headerSizes) + headerSizes.length);
        // A row is 134 bytes of fields plus 10 separators, 144 bytes in all. So 479 bytes give 3
        // rows, and the 47 left over are dropped by the integer division. A reply no longer than
        // the header gives 0.
        rowCount = bodySize <= 0 ? 0 : bodySize / (NumericText.sum(repeatSizes) + repeatSizes.length);
        // Set before parseRepeatFields so the repeat parse works with this row count.
        repeatCount = rowCount;
        super.parseRepeatFields(buf);

        if (repeatFields != null) {
            for (List<String> list : repeatFields) {
                // Empty field lists are skipped, so rows can end up shorter than rowCount.
                if (list.size() == 0) continue;
                RowData row = new RowData();
                row.eventCode = PacketUtil.getItem(list, 0);
                row.eventName = PacketUtil.getItem(list, 1);
                row.creditTypeCode = PacketUtil.getItem(list, 2);
                row.buyPrice = PacketUtil.getItem(list, 3);
                row.amount = PacketUtil.getItem(list, 4);
                row.currentPrice = PacketUtil.getItem(list, 5);
                row.evalAmount = PacketUtil.getItem(list, 6);
                row.profitLoss = PacketUtil.getItem(list, 7);
                row.profitRate = PacketUtil.getItem(list, 8);
                row.dateStr = PacketUtil.getItem(list, 9);
                // rows is not cleared in parse, so parsing again on the same object appends to the
                // earlier rows.
                rows.add(row);
            }
        }
    }
}
