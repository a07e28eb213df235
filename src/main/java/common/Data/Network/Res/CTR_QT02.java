/*
 * Parses the QT02 response into listCnt and a list of code-and-name rows, and supplies the
 * Parcelable methods that its base type declares. The base class splits the header, its count
 * becomes rowCount for the repeat parse, and each non-empty row is copied into RowData by
 * position.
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
 * 원격 어플 실행 정보를 조회
 */
public class CTR_QT02 extends CPacketBody {


    public static class RowData extends BaseInfo {
        public String stockCode;
        public String stockName;
    }


    public static final String ActionID = "QT02";
    public int listCnt;
    public List<RowData> rowList = null;

    public CTR_QT02() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{1, 1});
        // The header holds a single count field. Each row has two entries, read into stockCode
        // and stockName.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{2}); // 조회 목록 개수
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{6, 20});
        // Marks row field 1, stockName, with type code 2.
        FieldSpec.setType(bodyRowFields, 2, new int[]{1});
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
        if( bodyValueList == null ) return;

        List<String> rl = this.bodyValueList;
        if(rl.size()> 0) listCnt = DataUtils.getIntAt(rl, 0);
        rowCount = listCnt;
        super.parseRepeat(buffer);

        // With no rows, parse returns early and rowList stays null on a fresh instance.
        if( bodyValueRowList == null || bodyValueRowList.size() == 0 ) return;
        List<List<String>> rows = bodyValueRowList;
        rowList = new ArrayList<CTR_QT02.RowData>();

        for(int i = 0, count = rows.size(); i < count; i++) {
            List<String> row = rows.get(i);

            // Rows with no values are skipped, so rowList.size() may be less than listCnt.
            if(row.size()> 0) {
                CTR_QT02.RowData info = new CTR_QT02.RowData();
                info.stockCode = DataUtils.getStringAt(row, 0);
                info.stockName = DataUtils.getStringAt(row, 1);
                rowList.add(info);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
