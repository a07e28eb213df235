/*
 * Parses the QT08 current-price reply: a thirteen-field header whose last value, listCnt, sets how
 * many rows super.parseRepeat reads next. Those rows are then converted into RowData entries.
 * rowList is created once in the constructor and cleared on each parse that gets past the header
 * check, so it holds only the rows of the latest such reply.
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
 * 현재가 조회
 */

public class CTR_QT08 extends CPacketBody {
    public static final String ActionID = "QT08";


    public CTR_QT08(){
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                6
        });

        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                6
                , 20
                , 1
                , 9

                , 1
                , 9
                , 5
                , 9

                , 9
                , 9
                , 10
                , 1
                , 2
        });

        // This row layout has seven entries, which match indexes 0 to 6 read into RowData.
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{
                8
                , 9
                , 1
                , 9
                , 5
                , 12
                , 1
        });

        FieldSpec.setType(bodyFields, 2, new int[]{
                1
                , 10
        });

        // The list is created here, after the field initializer below has already set it to null,
        // so parse can clear and fill it without a null check.
        rowList = new ArrayList<>();
}

    public String code;
    public String name;
    public int codeType;
    public String currPrice;

    public int changeType;
    public String change;
    public String changeRatio;
    public String openPrice;

    public String highPrice;
    public String lowPrice;

    public String siseTime;
    public int jangId;
    public int listCnt;

    public List<RowData> rowList = null;

    @Override
    public void parse(byte[] rcvMsg) {
        super.parse(rcvMsg);
        // parse returns here before clearing rowList, so a reply without a header value list
        // leaves the previous rows in place.
        if(bodyValueList == null) return;

        List<String> valueList = bodyValueList;
        if(valueList.size() > 0) {
            code = DataUtils.getStringAt(valueList, 0);
            name = DataUtils.getStringAt(valueList, 1);
            codeType = DataUtils.getIntAt(valueList, 2);
            currPrice = DataUtils.getStringAt(valueList, 3);

            changeType = DataUtils.getIntAt(valueList, 4);
            change = DataUtils.getStringAt(valueList, 5);
            changeRatio = DataUtils.getStringAt(valueList, 6);
            openPrice = DataUtils.getStringAt(valueList, 7);

            highPrice = DataUtils.getStringAt(valueList, 8);
            lowPrice = DataUtils.getStringAt(valueList, 9);
            siseTime = DataUtils.getStringAt(valueList, 10);
            jangId = DataUtils.getIntAt(valueList, 11);
            // This is the last header value, and it becomes rowCount for the row block, so 20
            // requests 20 rows.
            listCnt = DataUtils.getIntAt(valueList, 12);
        }

        rowCount = listCnt;
        super.parseRepeat(rcvMsg);
        // The list is cleared before the null check, so rows from an earlier reply do not survive
        // a reply that yields no row list.
        this.rowList.clear();
        if(bodyValueRowList == null) return;
        // The list was cleared above, so it stays empty when this reply has no rows.
        if(bodyValueRowList.size() == 0) return;

        List<List<String>> rowList = bodyValueRowList;
        this.rowList.clear();

        RowData rowData;
        List<String> valueList2;
        for(int i = 0; i < rowList.size(); i++){
            valueList2 = rowList.get(i);

            // Empty rows are skipped, so rowList can hold fewer entries than listCnt.
            if(valueList2.size() > 0) {
                rowData = new RowData();

                rowData.date = DataUtils.getStringAt(valueList2, 0);
                rowData.price = DataUtils.getStringAt(valueList2, 1);

                rowData.changeType = DataUtils.getIntAt(valueList2, 2);
                rowData.change = DataUtils.getStringAt(valueList2, 3);
                rowData.changeRatio = DataUtils.getStringAt(valueList2, 4);
                rowData.volume = DataUtils.getStringAt(valueList2, 5);

                rowData.jangId = DataUtils.getIntAt(valueList2, 6);

                this.rowList.add(rowData);
            }
        }
    }


    /**
     * Holds one row of the reply, filled by parse by position from the row layout. price, change,
     * changeRatio and volume stay as the strings received.
     */
    public static class RowData extends BaseInfo {

        public String date;
        public String price;

        public int changeType;
        public String change;
        public String changeRatio;
        public String volume;

        public int jangId;
    }


    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
}
