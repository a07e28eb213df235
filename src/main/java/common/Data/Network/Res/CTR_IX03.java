/*
 * Decodes an IX03 response in two passes over the same buffer: first a count with seven-value
 * index rows, then a block of ten rise and fall counts. parse reads listCnt from the body block,
 * sets rowCount and calls parseRepeat to fill rowList. It then replaces bodyFields with a
 * ten-field layout and runs the base parse again to read the ten counts. The replacement stays on
 * the instance, so once parse has run, bodyFields no longer holds the constructor's one-field
 * layout.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.Data.BaseInfo;
import common.util.DataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 파 일 명 : CTR_IX03.java
 * 설    명 : 업종지수정보
 * </pre>
 */
public class CTR_IX03 extends CPacketBody {

    //////////////////////////////////////////////////////////////////////////
    // Member
    //////////////////////////////////////////////////////////////////////////
    public static final String ActionID = "IX03";


    // listCnt
    public int listCnt;

    // rowList
    public static class RowData extends BaseInfo implements Serializable {

        // 지수코드
        public String stockCode;

        // 지수명
        public String stockName;

        // 현재지수
        public float currentIndex;

        // 전일대비구분
        public String changeType;

        // 전일대비값
        public float changeAmount;

        // 전일대비율
        public float changeRatio;

        // 체결시간
        public String siseTime;

        /**
         * Fields are joined by line breaks with no trailing newline, and floats print in Java's
         * default format.
         */
        @Override
        public String toString() {
            String ret = "";

            ret += "code : " + stockCode;
            ret += "\nname : " + stockName;
            ret += "\ncurrIndex : " + currentIndex;
            ret += "\nchangeType : " + changeType;
            ret += "\nchange : " + changeAmount;
            ret += "\nchangeRatio : " + changeRatio;
            ret += "\nsiseTime : " + siseTime;

            return ret;
        }
    }

    /**
     * Null until the first pass finds rows.
     */
    public List<RowData> rowList = null;

    /**
     * The ksp group takes values 0 to 4 of the second pass, and the ksq group takes values 5 to 9,
     * each read in the order the fields are declared.
     */
    public int kspUpperCnt;
    public int kspUpCnt;
    public int kspFlatCnt;
    public int kspDownCnt;
    public int kspLowerCnt;
    public int ksqUpperCnt;
    public int ksqUpCnt;
    public int ksqFlatCnt;
    public int ksqDownCnt;
    public int ksqLowerCnt;


    //==========================================================================
    /**
     * File, InputStream, OutputStream 전송시 내용기술.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing to the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    //==========================================================================
    /**
     * 생성자
     */
    public CTR_IX03() {

        // bodyFields : BodyBlock..
        int fieldCodes[] = {
                2       // listCnt
        };
        // First-pass body layout with only the list count. parse overwrites this field later on
        // the same object.
        bodyFields = FieldSpec.fromCodes((short) 1, fieldCodes);

        int fieldCodesBodyRow[] = {
                3,      // 지수코드
                20,     // 지수명
                9,      // 현재지수
                1,      // 전일대비구분
                9,      // 전일대비값
                6,      // 전일대비율
                14      // 체결시간
        };
        // Row layout, in the order parse assigns the RowData fields.
        bodyRowFields = FieldSpec.fromCodes((short) 1, fieldCodesBodyRow);
        FieldSpec.setType(bodyRowFields, 2, new int[]{1, 6});
    }

    //==========================================================================
    /**
     * 파싱
     */
    @Override
    public void parse(byte[] buffer) {
        // First pass decodes the body block with the one-field layout set in the constructor.
        super.parse(buffer);

        if (bodyValueList == null) {
            return;
        }

        List<String> data = null;
        int idx = 0;

        data = bodyValueList;

        // listCnt
        idx = 0;
        if (data.size() > 0) {
            listCnt = DataUtils.getIntAt(data, idx++);
        }

        // rowCount must be set before parseRepeat runs.
        rowCount = listCnt;

        super.parseRepeat(buffer);

        // With no rows the method returns here, so the ten counts are not read either and keep
        // their previous values.
        if (bodyValueRowList == null || bodyValueRowList.size() == 0) {
            return;
        }

        List<List<String>> valueRowList = bodyValueRowList;

        rowList = new ArrayList<RowData>();
        RowData rowData = null;

        int nRowCount = valueRowList.size();
        List<String> valueList = null;

        for (int i = 0; i < nRowCount; i++) {
            valueList = valueRowList.get(i);

            // Empty rows are skipped, so rowList can be shorter than listCnt.
            if (valueList.size() <= 0) {
                continue;
            }

            rowData = new RowData();

            idx = 0;

            // stockCode
            rowData.stockCode = DataUtils.getStringAt(valueList, idx++);

            // stockName
            rowData.stockName = DataUtils.getStringAt(valueList, idx++);

            // currentIndex
            rowData.currentIndex = DataUtils.getFloatAt(valueList, idx++);

            // changeType
            rowData.changeType = DataUtils.getStringAt(valueList, idx++);

            // changeAmount
            rowData.changeAmount = DataUtils.getFloatAt(valueList, idx++);

            // changeRatio
            rowData.changeRatio = DataUtils.getFloatAt(valueList, idx++);

            // siseTime
            rowData.siseTime = DataUtils.getStringAt(valueList, idx++);

            rowList.add(rowData);
        }

        // 등락 종목 수 블록을 다시 파싱
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                4, 4, 4, 4, 4,     // 코스피 5
                4, 4, 4, 4, 4,     // 코스닥 5
        });

        // Second base parse over the same buffer, now with the ten-field bodyFields in place.
        super.parse(buffer);

        if (bodyValueList == null) {
            return;
        }

        data = bodyValueList;

        // kospi
        idx = 0;
        // idx runs from 0 to 4 in this block and is not reset, so the block below reads values 5
        // to 9.
        if (data.size() > 0) {
            kspUpperCnt = DataUtils.getIntAt(data, idx++);
            kspUpCnt = DataUtils.getIntAt(data, idx++);
            kspFlatCnt = DataUtils.getIntAt(data, idx++);
            kspDownCnt = DataUtils.getIntAt(data, idx++);
            kspLowerCnt = DataUtils.getIntAt(data, idx++);
        }

        // kosdaq
        if (data.size() > 0) {
            ksqUpperCnt = DataUtils.getIntAt(data, idx++);
            ksqUpCnt = DataUtils.getIntAt(data, idx++);
            ksqFlatCnt = DataUtils.getIntAt(data, idx++);
            ksqDownCnt = DataUtils.getIntAt(data, idx++);
            ksqLowerCnt = DataUtils.getIntAt(data, idx++);
        }
    }
}
