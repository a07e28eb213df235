/*
 * Parses the PO01 response into count and a list of RowData. The base class splits a one-field
 * header, and that value becomes rowCount for the repeat parse. Each non-empty row yields a code,
 * a name and a float read by DataUtils.getFloatAt.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 엔진 문의내역
 */
public class CTR_PO01 extends CPacketBody {
    public static final String ActionID = "PO01";

    public static class RowData extends BaseInfo {
        public String stockCode;
        public String stockName;
        public float conditionValue;
    }

    public int count;
    public List<RowData> rowList;

    public CTR_PO01() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{7, 1});
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{4}); // 조회 목록 개수
        // The three row codes match the three values that parse reads; fields 1 and 2 are marked
        // with type code 2.
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{6, 20, 12});
        FieldSpec.setType(bodyRowFields, 2, new int[]{1, 2});
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
        if (bodyValueList == null) return;

        List<String> rl = this.bodyValueList;
        if (rl.size() > 0) {
            count = DataUtils.getIntAt(rl, 0);
        }
        // Assigned just before parseRepeat is called; keep this order. With no header values,
        // count keeps its previous value.
        rowCount = count;
        super.parseRepeat(buffer);

        if (bodyValueRowList != null && bodyValueRowList.size() != 0) {
            List<List<String>> rows = bodyValueRowList;
            rowList = new ArrayList<CTR_PO01.RowData>();

            // In this loop, count is a local equal to rows.size() and hides the field of the same
            // name; use this.count here to reach the header value.
            for (int i = 0, count = rows.size(); i < count; i++) {
                List<String> row = rows.get(i);

                if (row.size() > 0) {
                    CTR_PO01.RowData info = new CTR_PO01.RowData();
                    info.stockCode = DataUtils.getStringAt(row, 0);
                    info.stockName = DataUtils.getStringAt(row, 1);
                    info.conditionValue = DataUtils.getFloatAt(row, 2);
                    rowList.add(info);
                }
            }
        }
    }
}
