/*
 * Decodes an IX01 response into area groups, each holding its own list of index quotes. The
 * constructor declares three FieldSpec layouts: a body block with one value (the row count), a row
 * block of area name and index count, and a seven-value index block. parse first runs the base
 * body parse and reads the count. It copies that count into rowCount, calls parseRepeat, then
 * walks bodyValueRowList. For each row it reads the area fields and then indexCount seven-value
 * groups, one after another, from that row's single value list.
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
 * 파 일 명 : CTR_IX01.java
 * 설    명 : 국가지수정보
 * </pre>
 */
public class CTR_IX01 extends CPacketBody {

    public static final String ActionID = "IX01";

    /**
     * String forms of five change-type codes, stored the same way as changeType. The int constants
     * below repeat the same values 1 to 5.
     */
    public static final String CHANGETYPE_UPPER = "1";
    public static final String CHANGETYPE_UP = "2";
    public static final String CHANGETYPE_STAY = "3";
    public static final String CHANGETYPE_LOWER = "4";
    public static final String CHANGETYPE_LOW = "5";

    public static final int ICHANGETYPE_UPPER = 1;
    public static final int ICHANGETYPE_UP = 2;
    public static final int ICHANGETYPE_STAY = 3;
    public static final int ICHANGETYPE_LOWER = 4;
    public static final int ICHANGETYPE_LOW = 5;

    /**
     * These codes are three characters long, unlike the two-character CODE_KOSPI and CODE_KOSDAQ
     * in CTR_IX07, so the two sets cannot be swapped for each other.
     */
    public static final String CODE_KOSPI = "101";
    public static final String CODE_KOSDAQ = "301";


    //////////////////////////////////////////////////////////////////////////
    // Member
    //////////////////////////////////////////////////////////////////////////
    // listCnt
    public int listCnt;

    // subRowList
    public static class SubRowData extends BaseInfo implements Serializable {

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
         * Joins the seven fields with line breaks and no trailing newline. Floats print in Java's
         * default format, so 2500.5f shows as 2500.5.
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

    // rowList
    public static class RowData extends BaseInfo implements Serializable {

        // 영역구분명
        public String areaName;

        // 지수개수
        public int indexCount;

        /**
         * Filled by parse with indexCount entries taken from this row's value list. It stays null
         * on a RowData built outside parse.
         */
        public List<SubRowData> subRowList = null;


        /**
         * Prints only the area name and the count. The entries in subRowList are left out, so the
         * outer toString shows no index quotes.
         */
        @Override
        public String toString() {
            String ret = "";

            ret += "areaName : " + areaName;
            ret += "\nindexCnt : " + indexCount;

            return ret;
        }
    }

    /**
     * Stays null until a parse finds repeated rows. It is only reassigned, never cleared, so if a
     * later parse returns early the object keeps the earlier rows.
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
     * Writes nothing, so a Parcel built from this object carries none of the parsed fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    //==========================================================================
    /**
     * 생성자
     */
    public CTR_IX01() {

        // BodyBlock..
        int fieldCodes[] = {
                2           // listCnt
        };
        // Body block holds a single value, the list count that parse reads first.
        bodyFields = FieldSpec.fromCodes((short) 1, fieldCodes);

        int fieldCodesBodyRow[] = {
                10,         // 영역구분명
                2           // 지수개수
        };
        bodyRowFields = FieldSpec.fromCodes((short) 1, fieldCodesBodyRow);
        FieldSpec.setType(bodyRowFields, 2, new int[]{0});

        int fieldCodesBodySubRow[] = {
                3,          // 지수코드
                20,         // 지수명
                9,          // 현재지수
                1,          // 전일대비구분
                9,          // 전일대비값
                6,          // 전일대비율
                14          // 체결시간
        };
        // Seven sub-row codes, in the same order parse assigns the SubRowData fields. Reordering
        // one without the other shifts every value read after the change.
        bodySubRowFields = FieldSpec.fromCodes((short) 1, fieldCodesBodySubRow);
        FieldSpec.setType(bodySubRowFields, 2, new int[]{1, 6});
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
            // Without a decoded body block nothing else is read, and listCnt and rowList keep
            // whatever they held before.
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
            // When the body block decodes to an empty list, listCnt keeps its previous value (0 on
            // a new object), and that value then goes into rowCount.
            listCnt = DataUtils.getIntAt(data, idx++);
        }

        //====================================================================
        rowCount = listCnt;
        // rowCount must hold listCnt before parseRepeat runs. The repeated rows are then taken
        // from bodyValueRowList.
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

            // Empty rows are skipped, so rowList can end up shorter than listCnt.
            if (valueList.size() <= 0) {
                continue;
            }

            rowData = new RowData();

            // 영역구분명
            idx = 0;
            // idx restarts at 0 for each row and then carries on through the nested groups. With
            // indexCount 2, the area name is at 0, the count at 1, the first quote at 2 to 8 and
            // the second at 9 to 15.
            rowData.areaName = DataUtils.getStringAt(valueList, idx++);

            // 지수개수
            rowData.indexCount = DataUtils.getIntAt(valueList, idx++);


            // 지수개수 횟수만큼 SubRowData...
            rowData.subRowList = new ArrayList<SubRowData>();
            SubRowData subRowData = null;

            // The loop bound comes from the count inside the row data, not from the length of
            // valueList. So the number of SubRowData objects follows the received count.
            for (int j = 0; j < rowData.indexCount; j++) {

                if (valueList.size() <= 0) {
                    continue;
                }

                subRowData = new SubRowData();

                // 지수코드
                subRowData.stockCode = DataUtils.getStringAt(valueList, idx++);

                // 지수명
                subRowData.stockName = DataUtils.getStringAt(valueList, idx++);

                // 현재지수
                subRowData.currentIndex = DataUtils.getFloatAt(valueList, idx++);

                // 전일대비구분
                subRowData.changeType = DataUtils.getStringAt(valueList, idx++);

                // 전일대비값
                subRowData.changeAmount = DataUtils.getFloatAt(valueList, idx++);

                // 전일대비율
                subRowData.changeRatio = DataUtils.getFloatAt(valueList, idx++);

                // 체결시간
                subRowData.siseTime = DataUtils.getStringAt(valueList, idx++);


                rowData.subRowList.add(subRowData);
            }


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

        // Output starts with a fixed tag and listCnt, then each row's area summary under its
        // position number.
        sb.append("S320");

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
