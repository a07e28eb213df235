/*
 * Decodes an IX06 response into rows of ten fields each. The constructor sets a one-field send
 * body, a receive body holding only the list count, and a ten-field row layout. parse reads the
 * count and stores it in rowCount before calling parseRepeat. It then maps each non-empty value
 * list from bodyValueRowList onto a RowData, following the order of fieldCodesBodyRow. statusFlag
 * is the only field converted to int; the rest stay as the strings DataUtils returns.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.Data.BaseInfo;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 파 일 명 : CTR_IX06.java
 * 설    명 :  자동매매 지수 급등락률 Response
 * </pre>
 */
public class CTR_IX06 extends CPacketBody {

    //////////////////////////////////////////////////////////////////////////
    // Member
    //////////////////////////////////////////////////////////////////////////
    public static final String ActionID = "IX06";

    // listCnt
    public int listCnt;

    // rowList
    public static class RowData extends BaseInfo {
        /**
         * Fields follow fieldCodesBodyRow position by position: code is read at position 0 and
         * extraInfo at position 9.
         */
        public String code;
        public String name;
        public String dateField;
        public String sequenceNo;
        /**
         * Per the layout comment, this slot carries 거래량 (volume).
         */
        public String amount;
        public int statusFlag;
        public String rateText;
        public String startTime;
        /**
         * Read from the slot commented 거래시간 (trade time).
         */
        public String endTime;
        public String extraInfo;
    }

    /**
     * Null until a parse finds repeated rows. An early return leaves the earlier list in place.
     */
    public List<RowData> rowList = null;


    //==========================================================================
    /**
     * 생성자
     */
    public CTR_IX06() {

        // SendBodyBlock
        int fieldCodesSendBody[] = {
                1
        };
        // The send body is a single field.
        sendBodyFields = FieldSpec.fromCodes((short) 1, fieldCodesSendBody);

        // BodyBlock
        int fieldCodesBody[] = {
                2       // listCnt
        };
        bodyFields = FieldSpec.fromCodes((short) 1, fieldCodesBody);

        // BodyRowBlock
        int fieldCodesBodyRow[] = {
                3,      // code 종목코드
                20,     // 종목명
                8,      // 날짜
                4,      // SeqNo 일련번호
                8,      // 거래량
                1,      // 상태정보
                6,      // 급등락률
                6,      // 시작 시간
                9,      // 거래시간
                7       // 기타정보
        };
        bodyRowFields = FieldSpec.fromCodes((short) 1, fieldCodesBodyRow);
        FieldSpec.setType(bodyRowFields, 2, new int[]{1});
    }

    //==========================================================================
    /**
     * 파싱
     */
    @Override
    public void parse(byte[] buffer) {

        super.parse(buffer);

        if (bodyValueList == null) {
            // With no body block, no count and no rows are read.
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

        // rowCount takes listCnt before parseRepeat runs. An empty body list leaves listCnt
        // unchanged from its earlier value.
        rowCount = listCnt;
        super.parseRepeat(buffer);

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

            // code
            rowData.code = DataUtils.getStringAt(valueList, idx++);

            // name
            rowData.name = DataUtils.getStringAt(valueList, idx++);

            // dateField
            rowData.dateField = DataUtils.getStringAt(valueList, idx++);

            // sequenceNo
            rowData.sequenceNo = DataUtils.getStringAt(valueList, idx++);

            // amount
            rowData.amount = DataUtils.getStringAt(valueList, idx++);

            // statusFlag
            rowData.statusFlag = DataUtils.getIntAt(valueList, idx++);

            // rateText
            rowData.rateText = DataUtils.getStringAt(valueList, idx++);

            // startTime
            rowData.startTime = DataUtils.getStringAt(valueList, idx++);

            // endTime
            rowData.endTime = DataUtils.getStringAt(valueList, idx++);

            // extraInfo
            rowData.extraInfo = DataUtils.getStringAt(valueList, idx++);


            rowList.add(rowData);
        }
    }
}
