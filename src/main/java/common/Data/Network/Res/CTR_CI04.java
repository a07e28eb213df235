/*
 * Parses the CI04 response. The base class first yields a one-value header holding the repeat
 * count, which is copied into rowCount before parseRepeat re-reads the same bytes into
 * bodyValueRowList. Each non-empty row becomes a RowData with a string code and twelve numbers,
 * kept in rowList in packet order.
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

public class CTR_CI04 extends CPacketBody {
    public static final String ActionID = "CI04";

    public int count; // 반복건수
    public List<RowData> rowList = null; // 전문 row 부분

    public CTR_CI04() {
        isZiped = false;
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{6, 1, 1});
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{1});
        bodyRowFields = FieldSpec.fromCodes((short) 1,
                new int[]{6, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15});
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

        // Index 0 is the only header value; if the list is empty, count is not updated and keeps
        // its prior value.
        if (size > 0) count = DataUtils.getIntAt(bodyValueList,0);

        // parseRepeat reads rowCount, so this assignment has to come first.
        rowCount = count;
        super.parseRepeat(bytes);

        // No rows leaves rowList untouched, null on a new instance.
        if (bodyValueRowList == null || bodyValueRowList.size() == 0) return;

        List<List<String>> allData = bodyValueRowList;
        rowList = new ArrayList<>();

        int rowCnt = allData.size();

        for (int idx = 0; idx < rowCnt; idx++) {
            List<String> rowData = allData.get(idx);

            // Rows with no values are skipped, so rowList may be shorter than count.
            if (rowData.size() <= 0) continue;

            RowData row = new RowData();

            // Thirteen reads match the thirteen row codes: B to F go through getFloatAt and G to M
            // through getDoubleAt, so a field's type and its getter must change together.
            row.code = DataUtils.getStringAt(rowData, 0);
            row.valueB = DataUtils.getFloatAt(rowData, 1);
            row.valueC = DataUtils.getFloatAt(rowData, 2);
            row.valueD = DataUtils.getFloatAt(rowData, 3);
            row.valueE = DataUtils.getFloatAt(rowData, 4);
            row.valueF = DataUtils.getFloatAt(rowData, 5);
            row.valueG = DataUtils.getDoubleAt(rowData, 6);
            row.valueH = DataUtils.getDoubleAt(rowData, 7);
            row.valueI = DataUtils.getDoubleAt(rowData, 8);
            row.valueJ = DataUtils.getDoubleAt(rowData, 9);
            row.valueK = DataUtils.getDoubleAt(rowData, 10);
            row.valueL = DataUtils.getDoubleAt(rowData, 11);
            row.valueM = DataUtils.getDoubleAt(rowData, 12);

            rowList.add(row);
        }
    }

    /**
     * Fields are named by letter in the order of the row spec, code first.
     */
    public static class RowData extends BaseInfo implements Serializable {

        public String code;
        public float valueB;
        public float valueC;
        public float valueD;
        public float valueE;
        public float valueF;
        public double valueG;
        public double valueH;
        public double valueI;
        public double valueJ;
        public double valueK;
        public double valueL;
        public double valueM;
    }
}
