/*
 * Decodes the WG01 response: a count, then rows of ten columns mixing strings and integers. The
 * constructor defines a send layout with a header field plus a one-field repeated row, the
 * count-only response header and the ten-field response row. parse fills listCnt and the inherited
 * rowCount from super.parse, then calls super.parseRepeat. Each non-empty row is converted column
 * by column into a RowData added to rowList.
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
 * WG01 接口
 */
public class CTR_WG01 extends CPacketBody {
    /**
     * WG01 封包ID
     */
    public static final String ActionID = "WG01";

    /**
     * 可变动的Body部份资料数值储存栏位
     */
    public static class RowData extends BaseInfo {
        /**
         * column2, column4 and column9 are read with getIntAt and the rest with getStringAt.
         * Changing a field's type here needs the matching call in parse changed too.
         */
        public String column0;
        public String column1;
        public int column2;
        public String column3;
        public int column4;
        public String column5;
        public String column6;
        public String column7;
        public String column8;
        public int column9;
    }

    //==================================
    public int listCnt = 0;								// 返回讀料筆數
    public List<RowData> rowList = null;				// 返回資料列表

    //==================================
    public CTR_WG01() {
        //送出封包字串格式定義(不一定要送出封包字串表格式)
        int[] sendBodyCodes = { 2 };
        // Unlike the response-only classes, this request also defines sendBodyRowFields, a
        // repeated row layout with one field.
        int[] sendBodyRowCodes = { 6 };
        sendBodyFields = FieldSpec.fromCodes((short) 1, sendBodyCodes);
        sendBodyRowFields = FieldSpec.fromCodes((short) 1, sendBodyRowCodes);

        //讀取回應封包字串格式定義
        int[] bodyCodes = { 2 };		                // 資料筆數
        bodyFields = FieldSpec.fromCodes((short) 1, bodyCodes);

        //讀取回應封包表格式字串格式定義順序
        int[] bodyRowCodes = {6, 20, 1, 9, 1, 9, 5, 12, 10, 1};
        // There are ten codes, one per RowData column in declaration order.
        bodyRowFields = FieldSpec.fromCodes((short) 1, bodyRowCodes);
        FieldSpec.setType(bodyRowFields, 2, new int[] { 1, 8 });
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
        // A null body ends parsing, and listCnt and rowList keep their earlier values.
        if (bodyValueList == null) return;

        //把解析完成的字串陣列放到個別的欄位
        int pos = 0;
        List<String> valueArr = bodyValueList;
        // With an empty header list, listCnt keeps its previous value (0 on a fresh instance) and
        // that value goes into rowCount.
        if (valueArr.size() > pos) listCnt = DataUtils.getIntAt(valueArr, pos++);
        rowCount = listCnt;

        //讀取表格重複資料
        super.parseRepeat(byteCode);
        // parseRepeat has run regardless of the count. When it gives no rows, rowList is left null
        // or as it was.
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
            // Integer columns still advance pos by one, which keeps every later column aligned
            // with its bodyRowCodes entry.
            aRow.column2 = DataUtils.getIntAt(valueArr, pos++);
            aRow.column3 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column4 = DataUtils.getIntAt(valueArr, pos++);
            aRow.column5 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column6 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column7 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column8 = DataUtils.getStringAt(valueArr, pos++);
            aRow.column9 = DataUtils.getIntAt(valueArr, pos++);
            rowList.add(aRow);
        }
    }
}
