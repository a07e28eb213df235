/*
 * Describes the PM21 exchange. The constructor registers the request layout, a three-field
 * response header and a nine-field row layout, and parse fills pubKeyLen, pubKey, listCnt and
 * rowList from a received buffer. The header's third value becomes rowCount for the base repeat
 * parse, and each non-empty row is copied into RowData by position. RowData.getPayPrice turns the
 * two price strings into a single amount.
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
public class CTR_PM21 extends CPacketBody {
    public static final String ActionID = "PM21";
    public static final String CODE_ISPAYOK = "Y";
    public static final String CODE_SELECTY = "Y";

    /**
     * PM21 결제 가능 리스트 반복
     */
    public static class RowData extends BaseInfo {
        /**
         * Nine string fields, filled from row positions 0 to 8; only getPayPrice reads f and g as
         * integers.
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

        /** 가격 : 할인가가 0이면 판매가를 반환, 그렇지 않으면 할인가를 반환 */
        public int getPayPrice() {
            int price = 0; /* 판매가. */
            int discount = 0; /* 할인가. */
            int rePrice = 0; /* 가격(결과). */

            price = DataUtils.parseInt(f);
            discount = DataUtils.parseInt(g);
            // Example: f "12000" and g "9900" give 9900, while g "0" gives 12000. Any nonzero g is
            // returned, even one larger than f.
            rePrice = ((discount == 0) ? price : discount);

            return rePrice;
        }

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


    public int pubKeyLen;
    public String pubKey;

    public int listCnt;
    public List<RowData> rowList;

    public CTR_PM21() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{3, 40});
        // The header codes line up with pubKeyLen, pubKey and listCnt, which is the order in which
        // parse reads positions 0, 1 and 2.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{3, -1, 2}); // pubKeyLen, pubKey, listCnt
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{3, 30, 4, 30, 100, 7, 7, 1, 1});
        // Marks header field 1, pubKey, with type code 2; the next line marks row fields 1 and 3
        // (b and d) the same way.
        FieldSpec.setType(bodyFields, 2, new int[]{1}); // pubKey
        FieldSpec.setType(bodyRowFields, 2, new int[]{1, 3});
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
        if (bodyValueList == null) return;

        List<String> rl = this.bodyValueList;
        // All three header values are read together once any value exists; listCnt at position 2
        // sets the row count.
        if (rl.size() > 0) {
            pubKeyLen = DataUtils.getIntAt(rl, 0);
            pubKey = DataUtils.getStringAt(rl, 1);
            listCnt = DataUtils.getIntAt(rl, 2);
        }
        // Assigned just before parseRepeat is called; keep this order.
        rowCount = listCnt;
        super.parseRepeat(buffer);

        // With no rows, rowList is not replaced. Empty rows are skipped, so rowList.size() may be
        // less than listCnt.
        if (bodyValueRowList != null && bodyValueRowList.size() != 0) {
            List<List<String>> rows = bodyValueRowList;
            rowList = new ArrayList<CTR_PM21.RowData>();

            for (int i = 0, count = rows.size(); i < count; i++) {
                List<String> row = rows.get(i);

                if (row.size() > 0) {
                    CTR_PM21.RowData info = new CTR_PM21.RowData();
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
        return "CTR_PM21{" +
                "pubKeyLen=" + pubKeyLen +
                ", pubKey='" + pubKey + '\'' +
                ", listCnt=" + listCnt +
                ", rowList=" + rowList +
                '}';
    }
}
