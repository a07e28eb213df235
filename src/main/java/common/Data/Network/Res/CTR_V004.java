/*
 * Decodes the V004 response: a one-field header with the row count, then rows of eight string
 * columns. The constructor sets a single send field, the count-only response header and the
 * eight-field row layout. parse reads the header through super.parse, copies the count to listCnt
 * and the inherited rowCount, then calls super.parseRepeat. Each non-empty row in bodyValueRowList
 * becomes a RowData in rowList.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * V004 接口
 */
public class CTR_V004 extends CPacketBody {
    /**
     * V004 封包ID
     */
    public static final String ActionID = "V004";

    /**
     * 可變動的Body部份資料數值儲存欄位
     */
    public static class RowData extends BaseInfo {
        /**
         * Columns are filled in order from positions 0 to 7 of a row, one for each bodyRowCodes
         * entry.
         */
        public String column0;
        public String column1;
        public String column2;
        public String column3;
        public String column4;
        public String column5;
        public String column6;
        public String column7;
    }

    //==================================
    public String date;
    public int listCnt;								// 返回讀料筆數
    public List<RowData> rowList = null;				// 返回資料列表

    //==================================
    public CTR_V004() {
        //送出封包字串格式定義(不一定要送出封包字串表格式)
        int[] sendBodyCodes = { 1  };
        sendBodyFields = FieldSpec.fromCodes((short) 1, sendBodyCodes);

        //讀取回應封包字串格式定義
        int[] bodyCodes = { 2 };		// 資料筆數
        bodyFields = FieldSpec.fromCodes((short) 1, bodyCodes);
        //讀取回應封包表格式字串格式定義順序
        int[] bodyRowCodes = { 2, 6, 6, 20, 9, 1, 9, 5 };
        // These eight codes must stay in step with the eight RowData fields and the eight
        // getStringAt calls in parse.
        bodyRowFields = FieldSpec.fromCodes((short) 1, bodyRowCodes);
        FieldSpec.setType(bodyRowFields, 2, new int[] { 3 });
    }

    //==================================
    @Override
    public int describeContents() {
        return 0;
    }

    //==================================
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
    //==================================
    @Override
    public void parse(byte[] byteCode) {
        //解析 a.回應封包字串 b.可變動表格資料字串
        super.parse(byteCode);
        // A null body leaves listCnt and rowList exactly as they were before this call.
        if (bodyValueList == null) return;

        //把解析完成的字串陣列放到個別的欄位
        int pos = 0;
        List<String> valueArr = bodyValueList;
        // With an empty header list, listCnt is not overwritten, and its old value is what
        // rowCount receives.
        if (valueArr.size() > pos) listCnt = DataUtils.getIntAt(valueArr, pos++);
        rowCount = listCnt;

        //讀取表格重複資料
        super.parseRepeat(byteCode);
        // parseRepeat runs even for a count of 0. When it gives no rows, rowList is not
        // reassigned.
        if (bodyValueRowList == null || bodyValueRowList.size() == 0) return;
        List<List<String>> rowValueList = bodyValueRowList;

        rowList = new ArrayList<RowData>();
        int rowCnt = rowValueList.size();
        for (int n=0; n<rowCnt; n++) {
            valueArr = rowValueList.get(n);
            // Rows with no values are skipped, so rowList.size() may be less than listCnt, e.g. 2
            // entries when 3 rows come back and one is empty.
            if (valueArr.size() <= 0) continue;

            RowData aRow = new RowData();
            pos = 0;
            aRow.column0 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column1 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column2 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column3 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column4 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column5 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column6 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column7 = DataUtils.getStringAt(valueArr, pos++);
            rowList.add(aRow);
        }
    }
}
