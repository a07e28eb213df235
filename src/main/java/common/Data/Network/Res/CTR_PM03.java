/*
 * Parses the PM03 list response into listCnt and RowData entries, then filters the result. After
 * the base class splits the header and rows, each non-empty row is mapped by position.
 * resetDataSourceForIgnoreTStore then removes rows whose f is "T" and keeps listCnt in step with
 * those removals.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 장바구니 리스트(조회)
 */

public class CTR_PM03 extends CPacketBody {
    public static final String ActionID = "PM03";

    /**
     * PM03 장바구니 리스트 반복항목
     */
    public static class RowData extends BaseInfo {
        public String a;
        public String b;
        public String c;
        public String d;
        public int e;
        public String f;
    }


    public int listCnt;
    public List<RowData> rowList;

    public CTR_PM03() {
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{2}); // listCnt
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{3, 30, 4, 30, 2, 1});
        FieldSpec.setType(bodyRowFields, 2, new int[]{1, 3});
    }

    /** Drops rows whose type is "T" and lowers listCnt for each one dropped. */
    private void resetDataSourceForIgnoreTStore() {
        Logger.info(TAG, "resetDataSourceForIgnoreTStore before count : " + listCnt);

        // Builds a fresh list rather than removing in place, and keeps the order of the rows it
        // retains. rowList must already be non-null; parse ensures this by calling the method only
        // after filling it. Example: listCnt 5 with two "T" rows gives listCnt 3. listCnt is
        // decremented from the header count, not recounted, so it equals rowList.size() only when
        // every announced row was parsed.
        ArrayList<RowData> rows = new ArrayList<>();
        for (RowData rowData : rowList) {
            // The constant is on the left of equals, so a row with a null f is kept, not dropped.
            if ("T".equals(rowData.f)) {
                listCnt--;
                continue;
            }
            rows.add(rowData);
        }
        Logger.info(TAG, "resetDataSourceForIgnoreTStore after count : " + listCnt);
        rowList = rows;
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
        if (bodyValueList == null) return;

        List<String> rl = this.bodyValueList;
        if (rl.size() > 0) {
            listCnt = DataUtils.getIntAt(rl, 0);
        }
        rowCount = listCnt;
        super.parseRepeat(buffer);

        if (bodyValueRowList != null && bodyValueRowList.size() != 0) {
            List<List<String>> rows = bodyValueRowList;
            rowList = new ArrayList<CTR_PM03.RowData>();

            for (int i = 0, count = rows.size(); i < count; i++) {
                List<String> row = rows.get(i);

                if (row.size() > 0) {
                    CTR_PM03.RowData info = new CTR_PM03.RowData();
                    info.a = DataUtils.getStringAt(row, 0);
                    info.b = DataUtils.getStringAt(row, 1);
                    info.c = DataUtils.getStringAt(row, 2);
                    info.d = DataUtils.getStringAt(row, 3);
                    info.e = DataUtils.getIntAt(row, 4);
                    info.f = DataUtils.getStringAt(row, 5);
                    rowList.add(info);
                }
            }
            // Runs only when rows were parsed; with no rows, listCnt keeps the header value
            // unchanged.
            resetDataSourceForIgnoreTStore();
        }
    }
}
