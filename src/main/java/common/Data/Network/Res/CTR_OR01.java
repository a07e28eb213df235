/*
 * Response body for action OR01, flagged as compressed, whose reply is a one-value header holding
 * a row count followed by repeated rows. parse reads the count, copies it into the inherited
 * rowCount, then calls parseRepeat. It turns each non-empty row into a RowData with nine strings
 * and one int. rowList stays null when no rows come back.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_OR01 extends CPacketBody {
    public static final String ActionID = "OR01";
    
    public List<RowData> rowList = null;
    public int listCnt;
    
    public CTR_OR01() {
        isZiped = true;
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{2});
        // There are ten row codes, matching the ten reads in parse; position 5 is the only one
        // read with getIntAt.
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{1, 20, 1, 1, 1, 3, -1, 80, 80, 80});
        FieldSpec.setType(bodyRowFields, 2, new int[]{1, 6, 8, 9});
    }
    
    @Override
    public void parse(byte[] inBytes) {
        super.parse(inBytes);
        if(bodyValueList == null) { return; }
        // result set 1
        List<String> data = bodyValueList;
        int index = 0;
        if(data.size() > index) {
            listCnt = DataUtils.getIntAt(data, index++);
        }
        // repeat
        rowCount = listCnt;
        // The header count is copied into rowCount just before this call, and parse passes no
        // other count to the repeat step.
        super.parseRepeat(inBytes);
        if(bodyValueRowList == null || bodyValueRowList.size() == 0) { return; }
        List<List<String>> dataset = bodyValueRowList;
        rowList = new ArrayList<>();
        int cnt = dataset.size();
        for(int i = 0; i < cnt; i++) {
            data = dataset.get(i);
            index = 0;
            // An empty row is skipped, so rowList can be shorter than listCnt. For example, three
            // rows where the second is empty give a two-element list.
            if(data.size() > index) {
            	RowData row = new RowData();
                row.text0 = DataUtils.getStringAt(data, index++);
                row.text1 = DataUtils.getStringAt(data, index++);
                row.text2 = DataUtils.getStringAt(data, index++);
                row.text3 = DataUtils.getStringAt(data, index++);
                row.text4 = DataUtils.getStringAt(data, index++);
                row.number5 = DataUtils.getIntAt(data, index++);
                row.text6 = DataUtils.getStringAt(data, index++);
                row.text7 = DataUtils.getStringAt(data, index++);
                row.text8 = DataUtils.getStringAt(data, index++);
                row.text9 = DataUtils.getStringAt(data, index++);
                rowList.add(row);
            }
        }
    }
    
    public static class RowData extends BaseInfo {
        public String text0;
        public String text1;
        public String text2;
        public String text3;
        public String text4;
        public int number5;
        public String text6;
        public String text7;
        public String text8;
        public String text9;
    }
}
