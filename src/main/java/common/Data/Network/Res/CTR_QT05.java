/*
 * Parses the QT05 quote reply, which holds a seventeen-field header, three bid rows, three ask
 * rows and a seven-field second header, read one after another from the same bytes. parse
 * alternates super.parse and super.parseRepeat. Before reading the second header, it replaces
 * bodyFields on this object so that block gets its own layout. Values are copied by position into
 * the public fields and into two RowData lists, and the calls must follow the order of blocks in
 * the reply.
 */
package common.Data.Network.Res;

import android.os.Parcel;
import android.os.Parcelable;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 호가 조회
 */

public class CTR_QT05 extends CPacketBody {
    public static final String ActionID = "QT05";


    public CTR_QT05(){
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
                , 9
                , 9

                , 9
                , 12
                , 12
                , 12

                , 12
        });

        // One row layout serves both depth blocks: index 0 becomes price and index 1 becomes
        // volume.
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{
                9

                , 12
        });

        FieldSpec.setType(bodyFields, 2, new int[]{
                1
        });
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
    public String upperPrice;
    public String lowerPrice;
    public String basePrice;
    public String totAskSize;
    public String totBidSize;
    public String overTmAskSize;
    public String overTmBidSize;

    /**
     * These lists stay null until their block yields at least one row.
     */
    public List<RowData> bidRowList = null;
    public List<RowData> askRowList = null;




    /**
     * These fields are set only when both depth blocks return rows, because parse returns before
     * the second header otherwise.
     */
    public String predPrice;
    public int predChangeType;
    public String predChange;
    public String predChangeRatio;
    public String predVolume;
    public String siseTime;
    public int jangId;



    @Override
    public void parse(byte[] rcvMsg) {
        super.parse(rcvMsg);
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
            upperPrice = DataUtils.getStringAt(valueList, 10);
            lowerPrice = DataUtils.getStringAt(valueList, 11);
            basePrice = DataUtils.getStringAt(valueList, 12);
            totAskSize = DataUtils.getStringAt(valueList, 13);

            totBidSize = DataUtils.getStringAt(valueList, 14);
            overTmAskSize = DataUtils.getStringAt(valueList, 15);
            overTmBidSize = DataUtils.getStringAt(valueList, 16);
        }

        //매수호가
        rowCount = 3;
        // The bid block is read with a rowCount of 3, so this number must match the depth the
        // reply carries.
        super.parseRepeat(rcvMsg);
        if(bodyValueRowList == null) return;
        // An empty bid block ends parse here, leaving askRowList and the second-header fields
        // untouched.
        if(bodyValueRowList.size() == 0) return;

        List<List<String>> rowList = bodyValueRowList;
        bidRowList = new ArrayList<>();

        RowData rowData;
        List<String> valueList2;
        for(int i = 0; i < rowList.size(); i++){
            valueList2 = rowList.get(i);

            // Empty rows are dropped, so bidRowList may hold fewer than three entries.
            if(valueList2.size() > 0) {
                rowData = new RowData();

                rowData.price = DataUtils.getStringAt(valueList2, 0);
                rowData.volume = DataUtils.getStringAt(valueList2, 1);

                bidRowList.add(rowData);
            }
        }


        //매도호가
        rowCount = 3;
        // The ask block is read after the bid block, with the same row layout and count.
        super.parseRepeat(rcvMsg);
        if(bodyValueRowList == null) return;
        if(bodyValueRowList.size() == 0) return;

        rowList = bodyValueRowList;
        askRowList = new ArrayList<>();

        for(int i = 0; i < rowList.size(); i++){
            valueList2 = rowList.get(i);

            if(valueList2.size() > 0) {
                rowData = new RowData();

                rowData.price = DataUtils.getStringAt(valueList2, 0);
                rowData.volume = DataUtils.getStringAt(valueList2, 1);

                askRowList.add(rowData);
            }
        }


        // This swaps in the seven-field layout of the second header, and the object keeps that
        // layout after parse returns.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                9
                , 1
                , 9

                , 5
                , 12
                , 10
                , 1
        });
        FieldSpec.setType(bodyFields, 2, new int[]{
                5
        });
        // This reads the second header, and indexes 0 to 6 below follow the layout just set.
        super.parse(rcvMsg);
        if(bodyValueList == null) return;

        valueList = bodyValueList;
        if(valueList.size() > 0) {

            predPrice = DataUtils.getStringAt(valueList, 0);

            predChangeType = DataUtils.getIntAt(valueList, 1);
            predChange = DataUtils.getStringAt(valueList, 2);
            predChangeRatio = DataUtils.getStringAt(valueList, 3);
            predVolume = DataUtils.getStringAt(valueList, 4);
            siseTime = DataUtils.getStringAt(valueList, 5);
            jangId = DataUtils.getIntAt(valueList, 6);
        }
    }

    //매수/매도 row
    public static class RowData extends BaseInfo {

        public String price;
        public String volume;

        public RowData(){

        }
        /**
         * The parcel is read as price and then volume, so any writer has to use the same order.
         */
        private RowData(Parcel in) {
            price = in.readString();
            volume = in.readString();
        }

        public static final Parcelable.Creator<RowData> CREATOR = new Parcelable.Creator<RowData>() {
            @Override
            public RowData createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            @Override
            public RowData[] newArray(int size) {
                return newArrayOf(size);
            }

            public RowData readFromParcel(Parcel in){
                return new RowData(in);
            }
            public RowData[] newArrayOf(int size){
                return new RowData[size];
            }
        };
    }
}
