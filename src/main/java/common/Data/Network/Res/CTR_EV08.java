/*
 * Parses a count followed by that many key/value rows, using the base class in two stages. parse
 * fills bodyValueList from bodyFields, and parseRepeat fills bodyValueRowList from bodyRowFields.
 * The rows are then copied into RowData objects.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 이벤트 정보 조회
 * 
 * <pre>
 * {@code 
- List 전문 구조 : List 개수, 반복구간 데이터
}
 * </pre>
 */

public class CTR_EV08 extends CPacketBody {
    public static final String ActionID = "EV08";

    public int listCnt;

    public List<RowData> rowList = null;

    public CTR_EV08() {
        bodyFields = FieldSpec.fromCodes((short) 1, new int[] { 2 });
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[] { 7, 1 });
    }

    @Override
    public void parse(byte[] body) {
        // The first stage reads only the count field. A null result leaves every field at its
        // prior value.
        super.parse(body);
        if (bodyValueList == null) {
            return;
        }
        List<String> body2 = bodyValueList;
        if (body2.size() > 0) {
            listCnt = DataUtils.getIntAt(body2, 0);
        }

        // The count reaches the inherited rowCount just before parseRepeat. If the first stage
        // gave an empty list, listCnt keeps its earlier value, which is 0 on a new object.
        rowCount = listCnt;
        super.parseRepeat(body);

        if (bodyValueRowList == null || bodyValueRowList.size() == 0) {
            return;
        }

        List<List<String>> body3 = bodyValueRowList;
        List<RowData> list;
        // rowList stays null unless rows come back. Rows with no values are skipped, so rowList
        // can hold fewer entries than listCnt.
        list = rowList = new ArrayList<>();
        RowData rowItem = null;
        int size = body3.size();
        List<String> row = null;
        for (int i = 0; i < size; i++) {
            row = body3.get(i);
            if (row.size() > 0) {
                rowItem = new RowData();
                rowItem.key = DataUtils.getStringAt(row, 0);
                rowItem.value = DataUtils.getStringAt(row, 1);
                list.add(rowItem);
            }
        }
    }

    public static class RowData extends BaseInfo {
        /**
         * 이벤트정보 KEY
         */
        public String key;
        /**
         * 이벤트정보 VALUE
         */
        public String value;
    }
}
