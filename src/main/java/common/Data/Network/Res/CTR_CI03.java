/*
 * Parses the CI03 response in two passes over the same bytes. A ten-entry header pass fills the
 * descriptive string fields and the repeat count. A row pass driven by that count then yields
 * product-name and sales-ratio pairs, which are collected into rowList as RowData. toString dumps
 * the header and each row for logging.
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

public class CTR_CI03 extends CPacketBody {
    public static final String ActionID = "CI03";

    public String indName; // 소속업종
    public String mainProduct; // 주요제품
    public String eps; //EPS
    public String per; //PER
    public String dividendYield; // 배당수익률
    public String estDate; // 설립일
    public String code; // 종목코드
    public String name; // 종목명
    public String yyyymm; //재무일
    public int count; // 반복건수
    public List<RowData> rowList = null; // 전문 row 부분

    public CTR_CI03() {
        isZiped = false;
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{6});
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{100, 200, 33,
                33, 9, 8, 6, 20, 6, 2});
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{100, 7});
        // Both setType calls change specs already built on the lines above, so they have to stay
        // after the fromCodes calls.
        FieldSpec.setType(bodyFields, 2, new int[]{0, 1, 7});
        FieldSpec.setType(bodyRowFields, 2, new int[]{0});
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

        if (size > 0) {
            indName = DataUtils.getStringAt(bodyValueList, 0);
            mainProduct = DataUtils.getStringAt(bodyValueList, 1);
            eps = DataUtils.getStringAt(bodyValueList, 2);
            per = DataUtils.getStringAt(bodyValueList, 3);
            dividendYield = DataUtils.getStringAt(bodyValueList, 4);
            estDate = DataUtils.getStringAt(bodyValueList, 5);

            code = DataUtils.getStringAt(bodyValueList, 6);
            name = DataUtils.getStringAt(bodyValueList, 7);
            yyyymm = DataUtils.getStringAt(bodyValueList, 8);

            // The repeat count is the last of the ten header values, at index 9; it later becomes
            // rowCount.
            count = DataUtils.getIntAt(bodyValueList, 9);
        }

        // Set before parseRepeat, which reads rowCount; if the header list was empty, count keeps
        // its earlier value, 0 on a new object.
        rowCount = count;
        super.parseRepeat(bytes);

        // With no rows, rowList is never created and stays null on a new instance, which toString
        // allows for.
        if (bodyValueRowList == null || bodyValueRowList.size() == 0) return;

        List<List<String>> allData = bodyValueRowList;
        rowList = new ArrayList<>();

        int rowCnt = allData.size();

        for (int idx = 0; idx < rowCnt; idx++) {
            List<String> rowData = allData.get(idx);

            // Empty rows are skipped, so rowList can hold fewer entries than count.
            if (rowData.size() <= 0) continue;

            RowData row = new RowData();

            row.mainProductName = DataUtils.getStringAt(rowData, 0);
            // salesRatio is read as a float from the second of the two row codes.
            row.salesRatio = DataUtils.getFloatAt(rowData, 1);

            rowList.add(row);
        }
    }

    /**
     * One product row: a name and its sales ratio.
     */
    public static class RowData extends BaseInfo implements Serializable {

        public String mainProductName;
        public float salesRatio;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append("\n주요제품명 mainProductNm : " + mainProductName);
            builder.append("\n매출액구성비 salesRatio : " + salesRatio);

            return builder.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("CTR_CI03 Begin..................");
        builder.append("\n소속업종 indName : " + indName);
        builder.append("\n주요상품 mainProduct : " + mainProduct);
        builder.append("\nEPS eps : " + eps);
        builder.append("\nPER per : " + per);
        builder.append("\n배당수익률 dividendYield : " + dividendYield);
        builder.append("\n설립일 estDate : " + estDate);
        builder.append("\n종목코드 code : " + code);
        builder.append("\n종목명 name : " + name);
        builder.append("\n재무일 yyyymm : " + yyyymm);
        builder.append("\n반복레코드개수 Count : " + count);

        // Rows are printed with their zero-based position in rowList.
        if (rowList != null) {
            int size = rowList.size();

            for (int i = 0; i < size; i++) {
                builder.append("\n제품 및 매출액 정보 : " + i);
                builder.append(rowList.get(i).toString());
            }
        }

        return builder.toString();
    }
}
