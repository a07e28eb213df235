/*
 * Parses the CI06 response. The header carries only a repeat count, which is passed as rowCount to
 * parseRepeat on the same bytes. Each non-empty row becomes a RowData of a string code and five
 * doubles in rowList.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CTR_CI06 extends CPacketBody {
    public static final String ActionID = "CI06";

    public int count; // 반복건수
    public List<RowData> rowList = null; // 전문 row 부분

    public CTR_CI06() {
        isZiped = false;
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{6, 1, 1});
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{1});
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{6, 15, 15, 15, 15, 15});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public void parse(byte[] bytes) {
        super.parse(bytes);

        if (this.bodyValueList == null) return;

        final int size = bodyValueList.size();

        if (size > 0) count = DataUtils.getIntAt(bodyValueList,0);

        // Must precede parseRepeat, which reads rowCount; when the header list was empty, the old
        // count is used.
        rowCount = count;
        super.parseRepeat(bytes);

        // Without rows, rowList is not created and stays null on a new instance.
        if (bodyValueRowList == null || bodyValueRowList.size() == 0) return;

        List<List<String>> allData = bodyValueRowList;
        rowList = new ArrayList<>();

        int rowCnt = allData.size();

        for (int idx = 0; idx < rowCnt; idx++) {
            List<String> rowData = allData.get(idx);

            // Empty rows are skipped rather than added as blank entries.
            if (rowData.size() <= 0) continue;

            RowData row = new RowData();

            // Six row codes, six reads: the code as text, and B to F all through getDoubleAt.
            row.code = DataUtils.getStringAt(rowData, 0);
            row.valueB = DataUtils.getDoubleAt(rowData, 1);
            row.valueC = DataUtils.getDoubleAt(rowData, 2);
            row.valueD = DataUtils.getDoubleAt(rowData, 3);
            row.valueE = DataUtils.getDoubleAt(rowData, 4);
            row.valueF = DataUtils.getDoubleAt(rowData, 5);

            rowList.add(row);
        }
    }

    public static class RowData extends BaseInfo implements Serializable {

        public String code;
        public double valueB;
        public double valueC;
        public double valueD;
        public double valueE;
        public double valueF;
    }
}
