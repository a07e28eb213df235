/*
 * Decodes an IX02 response into a flat list of index quotes and also declares the request layout.
 * The constructor sets a one-field send body, a one-field send row, and a receive layout of a
 * count plus seven-value rows. parse decodes the body block to get listCnt and hands that count to
 * the base class as rowCount. It then calls parseRepeat and turns each non-empty value list in
 * bodyValueRowList into a RowData. Unlike CTR_IX01, every quote field stays a string exactly as
 * DataUtils.getStringAt returns it, so any numeric conversion is left to the caller.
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
 * 파 일 명 : CTR_IX02.java
 * 설    명 : 해외지수정보
 * </pre>
 */
public class CTR_IX02 extends CPacketBody {

    public static final String ActionID = "IX02";

    /**
     * The same five change-type codes as CTR_IX01, in string form only.
     */
    public static final String CHANGETYPE_UPPER = "1";
    public static final String CHANGETYPE_UP = "2";
    public static final String CHANGETYPE_STAY = "3";
    public static final String CHANGETYPE_LOWER = "4";
    public static final String CHANGETYPE_LOW = "5";

    // 지수코드
    public static final String CODE_KOSPI = "101";
    /**
     * These codes mix digit strings and two-letter strings, so they can only be compared as text,
     * for example with equals against stockCode. The first three match CTR_IX01's values.
     */
    public static final String CODE_KOSDAQ = "301";
    public static final String CODE_KOSPI200 = "201";
    public static final String CODE_DOWJONES = "21";
    public static final String CODE_NASDAQ = "22";
    public static final String CODE_SnP = "23";
    public static final String CODE_NI = "NI";
    public static final String CODE_HS = "HS";
    public static final String CODE_SH = "SH";
    public static final String CODE_SZ = "SZ";


    //////////////////////////////////////////////////////////////////////////
    // Member
    //////////////////////////////////////////////////////////////////////////
    // listCnt
    public int listCnt;

    // rowList
    public static class RowData extends BaseInfo implements Serializable {

        // 지수코드
        public String stockCode;

        // 지수명
        public String stockName;

        // 현재지수
        public String currentPrice;

        // 전일대비구분
        public String changeType;

        // 전일대비값
        public String changeAmount;

        // 전일대비율
        public String changeRatio;

        // 체결시간
        public String siseTime;

        /**
         * Each field line ends with its own newline, so this text ends in a line break, unlike the
         * row output in CTR_IX01.
         */
        @Override
        public String toString() {
            String ret = "";

            ret += "code : " + stockCode + "\n";
            ret += "name : " + stockName + "\n";
            ret += "currPrice : " + currentPrice + "\n";
            ret += "changeType : " + changeType + "\n";
            ret += "changeAmount : " + changeAmount + "\n";
            ret += "changeRatio : " + changeRatio + "\n";
            ret += "siseTime : " + siseTime + "\n";

            return ret;
        }
    }

    /**
     * Replaced only after parseRepeat yields rows. An early return in parse leaves the earlier
     * list in place.
     */
    public List<RowData> rowList = null;


    //==========================================================================
    /**
     * File, InputStream, OutputStream 전송시 내용기술.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing to the parcel, so none of the parsed fields travel through it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    //==========================================================================
    /**
     * 생성자
     */
    public CTR_IX02() {

        // SendBodyBlock..
        int fieldCodesSendBody[] = {
                2
        };
        // The send body is a single field, and the send row block below holds one field commented
        // as the index code.
        sendBodyFields = FieldSpec.fromCodes((short) 1, fieldCodesSendBody);

        // SendBodyRowBlock..
        int fieldCodesSendBodyRow[] = {
                3           // 지수코드
        };
        sendBodyRowFields = FieldSpec.fromCodes((short) 1, fieldCodesSendBodyRow);


        // BodyBlock..
        int fieldCodes[] = {
                2           // listCnt
        };
        bodyFields = FieldSpec.fromCodes((short) 1, fieldCodes);

        int fieldCodesBodyRow[] = {
                3,          // 지수코드
                20,         // 지수명
                9,          // 현재지수
                1,          // 전일대비구분
                9,          // 전일대비값
                5,          // 전일대비율
                14          // 체결시간
        };
        // Seven receive codes, in the order parse fills the RowData fields. The ratio entry is 5
        // here, where CTR_IX01 and CTR_IX03 use 6.
        bodyRowFields = FieldSpec.fromCodes((short) 1, fieldCodesBodyRow);
        FieldSpec.setType(bodyRowFields, 2, new int[]{1, 6});
    }

    //==========================================================================
    /**
     * 파싱
     */
    @Override
    public void parse(byte[] buffer) {

        //====================================================================
        super.parse(buffer);

        //====================================================================
        if (bodyValueList == null) {
            // Without a decoded body block, neither the count nor any rows are read.
            return;
        }

        //====================================================================
        List<String> data = null;
        int idx = 0;

        //====================================================================
        data = bodyValueList;

        // listCnt
        idx = 0;
        if (data.size() > 0) {
            // An empty body list leaves listCnt at its earlier value, and that value then becomes
            // rowCount.
            listCnt = DataUtils.getIntAt(data, idx++);
        }

        //====================================================================
        rowCount = listCnt;
        // rowCount has to hold the count before parseRepeat runs.
        super.parseRepeat(buffer);

        if (bodyValueRowList == null || bodyValueRowList.size() == 0) {
            return;
        }

        List<List<String>> valueRowList = bodyValueRowList;

        //====================================================================
        rowList = new ArrayList<RowData>();
        RowData rowData = null;

        int nRowCount = valueRowList.size();
        List<String> valueList = null;

        for (int i = 0; i < nRowCount; i++) {
            valueList = valueRowList.get(i);

            // Empty value lists are skipped, so rowList may hold fewer rows than listCnt.
            if (valueList.size() <= 0) {
                continue;
            }

            rowData = new RowData();

            // Positions 0 to 6 map in order onto the seven fields below, matching the order of
            // fieldCodesBodyRow.
            idx = 0;

            // 지수코드
            rowData.stockCode = DataUtils.getStringAt(valueList, idx++);

            // 지수명
            rowData.stockName = DataUtils.getStringAt(valueList, idx++);

            // 현재지수
            rowData.currentPrice = DataUtils.getStringAt(valueList, idx++);

            // 전일대비구분
            rowData.changeType = DataUtils.getStringAt(valueList, idx++);

            // 전일대비값
            rowData.changeAmount = DataUtils.getStringAt(valueList, idx++);

            // 전일대비율
            rowData.changeRatio = DataUtils.getStringAt(valueList, idx++);

            // 체결시간
            rowData.siseTime = DataUtils.getStringAt(valueList, idx++);

            rowList.add(rowData);
        }
    }

    //==========================================================================
    /**
     * 출력
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        // Output begins with a fixed tag and listCnt, then each row's seven lines under its
        // position.
        sb.append("S326");

        sb.append("\nlistCnt : " + listCnt);

        if (rowList != null) {
            for (int i = 0; i < rowList.size(); ++i) {
                sb.append("\n반복리스트 : " + i + "\n");
                sb.append(rowList.get(i).toString());
            }
        }

        return sb.toString();
    }

}
