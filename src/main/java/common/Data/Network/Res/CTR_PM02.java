/*
 * Describes the PM02 exchange. The constructor registers field layouts for the request body, the
 * response header and each repeated response row, and parse turns a received buffer into listCnt
 * and a list of RowData. parse lets the base class split the header and takes the row count from
 * its first value. It passes that count on to the base repeat parser, then maps each non-empty row
 * to RowData by position. The thirteenth row value is JSON text that CEX22ProductInfo unpacks.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서비스 리스트(조회)
 */

@Deprecated
public class CTR_PM02 extends CPacketBody {
    public static final String ActionID = "PM02";
    public static final String CODE_ABLETOCANCEL_OK = "Y";
    public static final String CODE_ABLETOCANCEL_NO = "N";

    /**
     * PM02 서비스 리스트 반복항목
     */
    public static class RowData extends BaseInfo {
        /**
         * Fields a through l are filled from row positions 0 to 11 in parse; h and l are read as
         * ints and the rest as strings.
         */
        public String a;
        public String b;
        public String c;
        public String d;
        public String e;
        public String f;
        public String g;
        public int h;
        public String i;
        public String j;
        public String k;
        public int l;

        /**
         * Built from row position 12 for every parsed row, so it is not null there, but its own
         * fields stay null when that value is empty or not valid JSON.
         */
        public CEX22ProductInfo m;

        @Override
        public String toString() {
            return "RowData{" +
                    "svcType='" + a + '\'' +
                    ", svcName='" + b + '\'' +
                    ", prdType='" + c + '\'' +
                    ", prdName='" + d + '\'' +
                    ", payPrice='" + e + '\'' +
                    ", startDate='" + f + '\'' +
                    ", endDate='" + g + '\'' +
                    ", dDay=" + h +
                    ", prdtType='" + i + '\'' +
                    ", prdtName='" + j + '\'' +
                    ", pgType='" + k + '\'' +
                    ", paymentInfoLen=" + l +
                    ", paymentInfo=" + m +
                    '}';
        }
    }

    /**
     * EX22 API로 부터 내려온 상품 정보
     */
    public static final class CEX22ProductInfo {
        public String a;  // able_to_cancel
        public String b;  // cancel_status
        public String c;  // next_date
        public String d;  // payment_id
        public String e;  // p_pkg_name
        public String f;  // p_product_id
        public String g;  // t_app_id
        public String h;  // t_product_id

        /**
         * A null or empty value skips parsing and leaves every field null. getString throws
         * JSONException for a missing key, so with a partial object the keys read before the first
         * missing one keep their values and the later ones stay null. Invalid JSON is handled the
         * same way: the error is logged and not rethrown.
         */
        public CEX22ProductInfo(String value) {
            if (value != null && value.length() != 0) {
                try {
                    JSONObject jo = new JSONObject(value);
                    a = jo.getString("able_to_cancel");
                    b = jo.getString("cancel_status");
                    c = jo.getString("next_date");
                    d = jo.getString("payment_id");
                    e = jo.getString("p_pkg_name");
                    f = jo.getString("p_product_id");
                    g = jo.getString("t_app_id");
                    h = jo.getString("t_product_id");
                } catch (JSONException e1) {
                    Logger.error(TAG, "CEX22ProductInfo parse Error. " + value);
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public String toString() {
            return "CEX22ProductInfo{" +
                    "able_to_cancel='" + a + '\'' +
                    ", next_date='" + c + '\'' +
                    ", payment_id='" + d + '\'' +
                    ", p_pkg_name='" + e + '\'' +
                    ", p_product_id='" + f + '\'' +
                    ", t_app_id='" + g + '\'' +
                    ", t_product_id='" + h + '\'' +
                    '}';
        }
    }


    public int listCnt;
    public List<RowData> rowList;

    public CTR_PM02() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{2, -1});
        // Each array holds one code per field, in the order parse reads them: the header has one
        // field, for listCnt, and a row has thirteen, matching positions 0 to 12.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{2}); // listCnt
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{3, 30, 4, 30, 7, 8, 8, 2, 1, 20, 1, 3, -1});
        // Marks row fields 1, 3, 9 and 12 (b, d, j and the JSON text for m) with type code 2.
        FieldSpec.setType(bodyRowFields, 2, new int[]{1, 3, 9, 12});
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
        // Without header values nothing is read, so listCnt, rowCount and rowList keep whatever
        // they held.
        if (bodyValueList == null) return;

        List<String> rl = this.bodyValueList;
        if (rl.size() > 0) {
            listCnt = DataUtils.getIntAt(rl, 0);
        }
        // rowCount is assigned from this header just before parseRepeat is called; keep this order
        // when editing.
        rowCount = listCnt;
        super.parseRepeat(buffer);

        // When no rows come back, rowList is not replaced, so it stays null on a fresh instance.
        if (bodyValueRowList != null && bodyValueRowList.size() != 0) {
            List<List<String>> rows = bodyValueRowList;
            rowList = new ArrayList<RowData>();

            for (int i = 0, count = rows.size(); i < count; i++) {
                List<String> row = rows.get(i);

                // Empty rows are skipped, so rowList.size() can be smaller than listCnt.
                if (row.size() > 0) {
                    CTR_PM02.RowData info = new CTR_PM02.RowData();
                    info.a = DataUtils.getStringAt(row, 0);
                    info.b = DataUtils.getStringAt(row, 1);
                    info.c = DataUtils.getStringAt(row, 2);
                    info.d = DataUtils.getStringAt(row, 3);
                    info.e = DataUtils.getStringAt(row, 4);
                    info.f = DataUtils.getStringAt(row, 5);
                    info.g = DataUtils.getStringAt(row, 6);
                    info.h = DataUtils.getIntAt(row, 7);
                    info.i = DataUtils.getStringAt(row, 8);
                    info.j = DataUtils.getStringAt(row, 9);
                    info.k = DataUtils.getStringAt(row, 10);
                    info.l = DataUtils.getIntAt(row, 11);

                    info.m = new CEX22ProductInfo(DataUtils.getStringAt(row, 12));

                    rowList.add(info);
                }
            }
        }
    }

}
