/*
 * Decodes the WG04 response: a count, then rows of two string columns. No send layout is set here;
 * the constructor fills only the count-only response header and the two-field row. parse copies
 * the count from super.parse into listCnt and the inherited rowCount, then calls
 * super.parseRepeat, and each non-empty row becomes a RowData in rowList.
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
 * WG04 接口
 */
public class CTR_WG04 extends CPacketBody {
    /**
     * WG04 封包ID
     */
    public static final String ActionID = "WG04";

    /**
     * 可变动的Body部份资料数值储存栏位
     */
    public static class RowData extends BaseInfo {
        public String column0;
        public String column1;
    }

    //==================================
    public int listCnt = 0;                                 // 返回讀料筆數
    /**
     * The field is declared as an ArrayList, so callers get ArrayList methods directly.
     */
    public ArrayList<RowData> rowList = null;				// 返回資料列表

    //==================================
    public CTR_WG04() {
        //讀取回應封包字串格式定義
        int[] bodyCodes = { 2 };		                // 資料筆數
        bodyFields = FieldSpec.fromCodes((short) 1, bodyCodes);

        //讀取回應封包表格式字串格式定義順序
        int[] bodyRowCodes = { 3, 20 };
        // There are two codes, one for column0 and one for column1.
        bodyRowFields = FieldSpec.fromCodes((short) 1, bodyRowCodes);
        FieldSpec.setType(bodyRowFields, 2, new int[] { 1 });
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
        // A null body leaves listCnt and rowList as they were.
        if (bodyValueList == null) return;

        //把解析完成的字串陣列放到個別的欄位
        int pos = 0;
        List<String> valueArr = bodyValueList;
        // An empty header list keeps the old listCnt, which then becomes rowCount.
        if (valueArr.size() > pos) listCnt = DataUtils.getIntAt(valueArr, pos++);
        rowCount = listCnt;

        //讀取表格重複資料
        super.parseRepeat(byteCode);
        // parseRepeat has run even for a count of 0. With no rows, rowList keeps its earlier
        // value.
        if (bodyValueRowList == null || bodyValueRowList.size() == 0) return;
        List<List<String>> rowValueList = bodyValueRowList;

        rowList = new ArrayList<RowData>();
        int rowCnt = rowValueList.size();
        for (int n=0; n<rowCnt; n++) {
            valueArr = rowValueList.get(n);
            // Empty rows are skipped, so rowList.size() can be below listCnt.
            if (valueArr.size() <= 0) continue;

            RowData aRow = new RowData();
            pos = 0;
            aRow.column0 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column1 = DataUtils.getStringAt(valueArr, pos++);
            rowList.add(aRow);
        }
    }
}
