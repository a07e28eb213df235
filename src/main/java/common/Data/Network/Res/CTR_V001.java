/*
 * Decodes the V001 response into four separate lists (hot, port, hold, lotto). Each list is a
 * count followed by rows of two string columns. The constructor sets the layouts once: a body with
 * one field that holds the count, and a row with two fields. parse runs the same cycle four times
 * on the same byte array: super.parse fills bodyValueList, and the value at position 0 becomes
 * that section's count and the inherited rowCount. Then super.parseRepeat fills bodyValueRowList,
 * whose non-empty rows become RowData objects. A cycle that finds a null body or no rows returns
 * at once, so the sections after it are not touched.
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
 * V001 接口
 */
public class CTR_V001 extends CPacketBody {
    /**
     * V001 封包ID
     */
    public static final String ActionID = "V001";

    /**
     * 可變動的Body部份資料數值儲存欄位
     */
    public static class RowData extends BaseInfo {
        /**
         * column0 takes the row's value at position 0 and column1 the value at position 1, one for
         * each entry of bodyRowCodes.
         */
        public String column0;
        public String column1;
    }

    //==================================
    /**
     * 热门 返回資料筆數
     */
    public int hotCnt;
    /**
     * 热门 返回資料列表
     */
    public List<RowData> hotList = null;
    //==================================
    public int portCnt;									// 總筆數
    public List<RowData> portList = null;				// 列表
    //==================================
    public int holdCnt;									// 總筆數
    public List<RowData> holdList = null;				// 列表
    //==================================
    public int lottoCnt;									// 總筆數
    public List<RowData> lottoList = null;				// 列表

    //==================================
    public CTR_V001() {
        //讀取回應封包字串格式定義
        int[] bodyCodes = { 1 };		// 資料筆數
        // bodyCodes has a single entry, so each pass of parse reads exactly one leading value,
        // which is that section's count.
        bodyFields = FieldSpec.fromCodes((short) 1, bodyCodes);

        //讀取回應封包表格式字串格式定義順序
        int[] bodyRowCodes = { 6, 20 };
        // There are two codes, one per RowData column. Adding a column here needs a matching field
        // and a matching getStringAt call in every section of parse.
        bodyRowFields = FieldSpec.fromCodes((short) 1, bodyRowCodes);
        FieldSpec.setType(bodyRowFields, 2, new int[] { 1 });
    }

    //==================================
    @Override
    public int describeContents() {
        // Returns 0, so the object reports no special contents such as file descriptors.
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
        // A null body ends parsing at once, and every count and list keeps whatever value it held
        // before this call.
        if (bodyValueList == null) return;

        //把解析完成的字串陣列放到個別的欄位
        int pos = 0;
        List<String> valueArr = bodyValueList;

        //讀取 hot 返回資料筆數
        if (valueArr.size() > pos) {
            // pos starts at 0, so the hot count is the first body value. If the body list is
            // empty, hotCnt keeps its earlier value and still feeds rowCount.
            hotCnt = DataUtils.getIntAt(valueArr, pos++);
        }
        // rowCount is set from the section count before parseRepeat runs. A count of 0 or less
        // skips parseRepeat entirely and leaves hotList as it was.
        rowCount = hotCnt;
        if (rowCount > 0) {
            super.parseRepeat(byteCode);
            // Returning here ends the whole parse, so the port, hold and lotto sections are never
            // read when the hot section yields no rows.
            if (bodyValueRowList == null || bodyValueRowList.size() == 0) return;
            List<List<String>> rowValueList = bodyValueRowList;

            hotList = new ArrayList<RowData>();
            // The loop runs over the rows actually returned, not over hotCnt, so the two can
            // differ. For example, hotCnt 5 with 3 non-empty rows gives a hotList of 3 entries.
            int rowCnt = rowValueList.size();
            for (int n=0; n<rowCnt; n++) {
                valueArr = rowValueList.get(n);
                // Empty rows are skipped rather than stored as a RowData with unset columns.
                if (valueArr.size() <= 0) continue;

                RowData aRow = new RowData();
                pos = 0;
                aRow.column0 = DataUtils.getStringAt(valueArr, pos++);
                aRow.column1 = DataUtils.getStringAt(valueArr, pos++);
                hotList.add(aRow);
            }
        }

        //讀取 port 返回資料筆數
        super.parse(byteCode);
        // super.parse has just been called again on the same byteCode. Whatever it now places at
        // position 0 of bodyValueList becomes portCnt.
        if (bodyValueList == null) return;

        valueArr = bodyValueList;
        pos = 0;
        if (valueArr.size() > pos) {
            portCnt = DataUtils.getIntAt(valueArr, pos++);
        }
        rowCount = portCnt;
        if (rowCount > 0) {
            super.parseRepeat(byteCode);
            // This is the same early return as in the hot section: no rows here stops parsing
            // before hold and lotto.
            if (bodyValueRowList == null || bodyValueRowList.size() == 0) return;
            List<List<String>> rowValueList = bodyValueRowList;

            portList = new ArrayList<RowData>();

            int rowCnt = rowValueList.size();
            for (int n=0; n<rowCnt; n++) {
                valueArr = rowValueList.get(n);
                if (valueArr.size() <= 0) continue;

                RowData aRow = new RowData();
                pos = 0;
                aRow.column0 = DataUtils.getStringAt(valueArr, pos++);
                aRow.column1 = DataUtils.getStringAt(valueArr, pos++);
                portList.add(aRow);
            }
        }

        //讀取 hold 返回資料筆數
        super.parse(byteCode);
        // This is the third pass. holdCnt and holdList follow the same rules as the hot and port
        // sections, including the early return that skips lotto.
        if (bodyValueList == null) return;
        valueArr = bodyValueList;
        pos = 0;
        if (valueArr.size() > pos) {
            holdCnt = DataUtils.getIntAt(valueArr, pos++);
        }
        rowCount = holdCnt;
        if (rowCount > 0) {
            super.parseRepeat(byteCode);
            if (bodyValueRowList == null || bodyValueRowList.size() == 0) return;
            List<List<String>> rowValueList = bodyValueRowList;

            holdList = new ArrayList<RowData>();

            int rowCnt = rowValueList.size();
            for (int n=0; n<rowCnt; n++) {
                valueArr = rowValueList.get(n);
                if (valueArr.size() <= 0) continue;

                RowData aRow = new RowData();
                pos = 0;
                aRow.column0 = DataUtils.getStringAt(valueArr, pos++);
                aRow.column1 = DataUtils.getStringAt(valueArr, pos++);
                holdList.add(aRow);
            }
        }


        //讀取 lotto 返回資料筆數
        super.parse(byteCode);
        // This is the last pass, so an early return from here on affects only lottoCnt and
        // lottoList.
        if (bodyValueList == null) return;
        valueArr = bodyValueList;
        pos = 0;
        if (valueArr.size() > pos) {
            lottoCnt = DataUtils.getIntAt(valueArr, pos++);
        }
        rowCount = lottoCnt;
        if (rowCount > 0) {
            super.parseRepeat(byteCode);
            if (bodyValueRowList == null || bodyValueRowList.size() == 0) return;
            List<List<String>> rowValueList = bodyValueRowList;

            lottoList = new ArrayList<RowData>();

            int rowCnt = rowValueList.size();
            for (int n=0; n<rowCnt; n++) {
                valueArr = rowValueList.get(n);
                if (valueArr.size() <= 0) continue;

                RowData aRow = new RowData();
                pos = 0;
                aRow.column0 = DataUtils.getStringAt(valueArr, pos++);
                aRow.column1 = DataUtils.getStringAt(valueArr, pos++);
                lottoList.add(aRow);
            }
        }
    }
}
