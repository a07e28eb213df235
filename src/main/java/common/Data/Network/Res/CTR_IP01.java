/*
 * Parses a count followed by that many rows, each an index and an address text. The base parse
 * reads the count and parseRepeat reads the rows, which are then copied into RowData objects. The
 * constructor also sets a one-field request layout.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_IP01 extends CPacketBody {
    public static final String ActionID = "IP01";

    /**
     * ipCnt
     */
    public int ipCnt;

    public List<RowData> rowList = null;

    public CTR_IP01() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[] { 10 });

        bodyFields = FieldSpec.fromCodes((short) 1, new int[] { 2 });
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[] { 2, -1 });
        // Position 1 of each row, the address text, is tagged 0x02.
        FieldSpec.setType(bodyRowFields, 0x02, new int[] { 1 });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public void parse(byte[] body) {
        super.parse(body);
        if (bodyValueList == null) {
            return;
        }
        List<String> body2 = bodyValueList;
        if (body2.size() > 0) {
            ipCnt = DataUtils.getIntAt(body2, 0);
        }

        // ipCnt is passed through rowCount before parseRepeat. With an empty first list, ipCnt
        // keeps its earlier value, which is 0 on a new object.
        rowCount = ipCnt;
        super.parseRepeat(body);
        if (bodyValueRowList == null || bodyValueRowList.size() == 0) {
            return;
        }

        List<List<String>> body3 = bodyValueRowList;
        List<RowData> list;
        // rowList stays null when no rows arrive. Rows with no values are skipped, so its size can
        // fall below ipCnt.
        list = rowList = new ArrayList<>();
        RowData rowItem = null;
        int size = body3.size();
        List<String> row = null;
        for (int i = 0; i < size; i++) {
            row = body3.get(i);
            if (row.size() > 0) {
                rowItem = new RowData();
                // Rows keep the order received; ipIndex is stored as read and is not used for
                // ordering.
                rowItem.ipIndex = DataUtils.getIntAt(row, 0);
                rowItem.ipAddress = DataUtils.getStringAt(row, 1);
                list.add(rowItem);
            }
        }
    }

    public static class RowData extends BaseInfo {
        /**
         * IP 인덱스.첫번째 0부터
         */
        public int ipIndex;
        /**
         * IP 주소
         */
        public String ipAddress;
    }
}
