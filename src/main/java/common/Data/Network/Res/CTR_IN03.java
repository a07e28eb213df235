/*
 * Parses one body in three passes. The first pass reads a count, the second reads that many rows
 * of ad type and sequence, and the third reads a field list holding a sub-ad type and a URL with
 * its length. parse swaps bodyFields between the first and third passes, so the layout stored on
 * the instance changes while parsing.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_IN03 extends CPacketBody {
    public static final String ActionID = "IN03";

    public int listCnt;

    public List<RowData> rowList = null;

    /**
     * 서브AD 여부 판단 타입. list_cnt 길이
     */
    public int subAdType;

    /**
     * 서브AD URL길이
     */
    public int custAdUrlLen;

    /**
     * 서브AD URL.
     */
    public String custAdUrl;

    public CTR_IN03() {
        bodyFields = FieldSpec.fromCodes((short) 1, new int[] { 2 });
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[] { 1, 2 });
    }

    @Override
    public void parse(byte[] body) {
        super.parse(body);
        if (bodyValueList == null) {
            return;
        }
        List<String> body2 = bodyValueList;
        if (body2.size() > 0) {
            listCnt = DataUtils.getIntAt(body2, 0);
        }

        // listCnt reaches the inherited rowCount just before parseRepeat. An empty first-pass list
        // leaves listCnt at its earlier value.
        rowCount = listCnt;
        super.parseRepeat(body);
        // Returning here when no rows arrive means subAdType, custAdUrlLen and custAdUrl are set
        // only after at least one row was parsed.
        if (bodyValueRowList == null || bodyValueRowList.size() == 0) {
            return;
        }

        List<List<String>> body3 = bodyValueRowList;
        List<RowData> list;
        // rowList stays null without rows, and rows with no values are skipped.
        list = rowList = new ArrayList<>();
        RowData rowItem = null;
        int size = body3.size();
        List<String> row = null;
        for (int i = 0; i < size; i++) {
            row = body3.get(i);
            if (row.size() > 0) {
                rowItem = new RowData();
                rowItem.adType = DataUtils.getIntAt(row, 0);
                rowItem.adSeq = DataUtils.getIntAt(row, 1);
                list.add(rowItem);
            }
        }

        // The instance keeps this three-field layout after parse returns; position 2, the URL, is
        // tagged 0x02.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[] { 1, 4, -1 });
        FieldSpec.setType(bodyFields, 0x02, new int[] { 2 });

        super.parse(body);
        if (bodyValueList == null) {
            return;
        }
        List<String> body4 = bodyValueList;
        if (body4.size() > 0) {
            subAdType = DataUtils.getIntAt(body4, 0);

            custAdUrlLen = DataUtils.getIntAt(body4, 1);

            custAdUrl = DataUtils.getStringAt(body4, 2);
        }
    }

    public static class RowData extends BaseInfo {
        /**
         * 기존 광고 코드.
         */
        public int adType;
        /**
         * 서브광고 시퀀스. 0부터 순차. x 0, 1번 순이면 1번 서브광고 <br>
         */
        public int adSeq;
    }
}
