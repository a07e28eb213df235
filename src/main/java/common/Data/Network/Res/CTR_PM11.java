/*
 * Describes the PM11 exchange. The constructor registers the request layout, a one-field response
 * header holding listCnt and a nine-field row layout. parse lets the base class split the header
 * and passes listCnt on as rowCount for the repeat parse. It then copies each non-empty row's nine
 * string values into RowData by position. toString prints both results for logging.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 엔진 확장 서비스 리스트 조회
 */
public class CTR_PM11 extends CPacketBody {
    public static final String ActionID = "PM11";
    public static final String CODE_ISPAYOK = "Y";
    public static final String CODE_SELECTY = "Y";

    /**
     * PM11 결제 가능 리스트 반복
     */
    public static class RowData extends BaseInfo {
        /**
         * All nine fields are strings filled from row positions 0 to 8; toString lists them under
         * its own labels.
         */
        public String a;
        public String b;
        public String c;
        public String d;
        public String e;
        public String f;
        public String g;
        public String h;
        public String i;

        @Override
        public String toString() {
            return "RowData{" +
                    "svcType='" + a + '\'' +
                    ", svcName='" + b + '\'' +
                    ", prdType='" + c + '\'' +
                    ", prdName='" + d + '\'' +
                    ", productId='" + e + '\'' +
                    ", productPrice='" + f + '\'' +
                    ", discountPrice='" + g + '\'' +
                    ", isPayOk='" + h + '\'' +
                    ", selectYn='" + i + '\'' +
                    '}';
        }
    }

    public int listCnt;
    public List<RowData> rowList;

    public CTR_PM11() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{3, 10});
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{2}); // listCnt
        // Nine codes, one for each row field that parse reads; setType marks fields 1 and 3 (b and
        // d) with type code 2.
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{3, 30, 4, 30, 14, 7, 7, 1, 1});
        FieldSpec.setType(bodyRowFields, 2, new int[]{1, 3});
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
        // With no header values, listCnt and rowList keep their previous contents.
        if (bodyValueList == null) return;

        List<String> rl = this.bodyValueList;
        if (rl.size() > 0) {
            listCnt = DataUtils.getIntAt(rl, 0);
        }
        // Assigned just before parseRepeat is called; keep this order.
        rowCount = listCnt;
        super.parseRepeat(buffer);

        // A missing or empty row list leaves rowList untouched, which means null on a fresh
        // instance. Rows with no values are skipped, so rowList.size() may be less than listCnt.
        if (bodyValueRowList != null && bodyValueRowList.size() != 0) {
            List<List<String>> rows = bodyValueRowList;
            rowList = new ArrayList<CTR_PM11.RowData>();

            for (int i = 0, count = rows.size(); i < count; i++) {
                List<String> row = rows.get(i);

                if (row.size() > 0) {
                    CTR_PM11.RowData info = new CTR_PM11.RowData();
                    info.a = DataUtils.getStringAt(row, 0);
                    info.b = DataUtils.getStringAt(row, 1);
                    info.c = DataUtils.getStringAt(row, 2);
                    info.d = DataUtils.getStringAt(row, 3);
                    info.e = DataUtils.getStringAt(row, 4);
                    info.f = DataUtils.getStringAt(row, 5);
                    info.g = DataUtils.getStringAt(row, 6);
                    info.h = DataUtils.getStringAt(row, 7);
                    info.i = DataUtils.getStringAt(row, 8);
                    rowList.add(info);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "CTR_PM11{" +
                "listCnt=" + listCnt +
                ", rowList=" + rowList +
                '}';
    }
}
