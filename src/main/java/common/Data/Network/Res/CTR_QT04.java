/*
 * Parses the QT04 order-book reply, which holds several blocks read one after another from the
 * same bytes: a seventeen-field header, ten bid rows, ten ask rows, a nine-field second header and
 * a variable number of trade rows. parse alternates super.parse and super.parseRepeat, swapping
 * bodyFields and bodyRowFields on this object between calls so that each block is read with its
 * own layout. Headers are copied into fields by position, and rows become RowData or RowData2
 * objects in three lists. The order of these calls follows the order of blocks in the reply, so
 * reordering them would misread the blocks that follow.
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

public class CTR_QT04 extends CPacketBody {
    public static final String ActionID = "QT04";


    public CTR_QT04(){
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                6
        });

        // This is the first header layout, and its seventeen entries line up with indexes 0 to 16
        // read at the top of parse.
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
        // Both depth blocks use this row layout: each row yields a price at index 0 and a volume
        // at index 1.
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{
                9

                , 12
        });
        FieldSpec.setType(bodyFields, 2, new int[]{
                1
        });
        isZiped = true;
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
     * Both lists stay null until their block is parsed with at least one row, so callers must
     * check for null.
     */
    public List<RowData> bidRowList = null;
    public List<RowData> askRowList = null;




    /**
     * These fields are filled from the second header, which parse reads only after both depth
     * blocks return rows.
     */
    public String predPrice;
    public int predChangeType;
    public String predChange;
    public String predChangeRatio;
    public String predVolume;
    public String siseTime;
    public int jangId;
    public String accVolume;
    /**
     * This is the row count for the trade block, taken from the last field of the second header.
     */
    public int listCnt;

    /**
     * This list stays null when listCnt is 0 or less, or when the trade block yields no rows.
     */
    public List<RowData2> concRowList = null;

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
        rowCount = 10;
        // The rowCount set just before this call asks parseRepeat for ten rows in the bid block.
        super.parseRepeat(rcvMsg);
        // An absent or empty bid block ends parsing here, so askRowList, the second-header fields
        // and concRowList keep their earlier values.
        if(bodyValueRowList == null) return;
        if(bodyValueRowList.size() == 0) return;

        List<List<String>> rowList = bodyValueRowList;
        bidRowList = new ArrayList<>();

        RowData rowData;
        List<String> valueList2;
        for(int i = 0; i < rowList.size(); i++){
            valueList2 = rowList.get(i);

            // Rows that come back empty are skipped, so the list can be shorter than rowCount:
            // with ten rows requested and one empty, bidRowList holds nine.
            if(valueList2.size() > 0) {
                rowData = new RowData();

                rowData.price = DataUtils.getStringAt(valueList2, 0);
                rowData.volume = DataUtils.getStringAt(valueList2, 1);

                bidRowList.add(rowData);
            }
        }


        //매도호가
        rowCount = 10;
        // This second call reads the ask block with the same row layout and the same count of ten.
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


        // This replaces the header layout on this object with the nine-field layout of the second
        // header, and the constructor's layout is not restored when parse returns.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                9
                , 1
                , 9

                , 5
                , 12
                , 10
                , 1

                , 12
                , 2
        });
        FieldSpec.setType(bodyFields, 2, new int[]{
                5
        });
        // This reads the second header with the layout just set, and its indexes 0 to 8 match the
        // assignments below.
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
            accVolume = DataUtils.getStringAt(valueList, 7);
            listCnt = DataUtils.getIntAt(valueList, 8);
        }


        // The trade block has no fixed size, so its row count is whatever listCnt holds. For
        // example, listCnt 5 asks parseRepeat for five rows, while 0 or a negative count skips the
        // block entirely.
        rowCount = listCnt;
        if(rowCount > 0) {
            // The row layout is swapped to five entries for trade rows, matching indexes 0 to 4
            // read into RowData2.
            bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{
                    8
                    , 9

                    , 1
                    , 12
                    , 1
            });

            super.parseRepeat(rcvMsg);
            if (bodyValueRowList == null) return;
            if (bodyValueRowList.size() == 0) return;

            rowList = bodyValueRowList;
            concRowList = new ArrayList<>();

            RowData2 rowData2;
            for(int i = 0; i < rowList.size(); i++){
                valueList2 = rowList.get(i);

                if(valueList2.size() > 0) {
                    rowData2 = new RowData2();

                    rowData2.tradeTime = DataUtils.getStringAt(valueList2, 0);
                    rowData2.tradePrice = DataUtils.getStringAt(valueList2, 1);
                    rowData2.changeType = DataUtils.getIntAt(valueList2, 2);
                    rowData2.tradeAmount = DataUtils.getStringAt(valueList2, 3);
                    rowData2.tradeSign = DataUtils.getIntAt(valueList2, 4);

                    concRowList.add(rowData2);
                }
            }
        }
    }



    //매수/매도 row
    public static class RowData extends BaseInfo {

        public String price;
        public String volume;

        public RowData(){

        }

        /**
         * This reads price and then volume from the parcel, so whatever writes a RowData must
         * write those two strings in that order.
         */
        private RowData(Parcel in) {
            price = in.readString();
            volume = in.readString();
        }

        /**
         * This creator lets Android rebuild RowData objects from a Parcel. Its two extra methods
         * only wrap the private constructor and the array allocation.
         */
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

    //체결 row
    public static class RowData2 extends BaseInfo {

        public String tradeTime;
        public String tradePrice;
        public int changeType;
        public String tradeAmount;
        public int tradeSign;

        public RowData2(){

        }

        /**
         * This reads tradeTime, tradePrice, changeType, tradeAmount and tradeSign in that order,
         * so the writing side must use the same order and the same string and int types.
         */
        private RowData2(Parcel in) {
            tradeTime = in.readString();
            tradePrice = in.readString();
            changeType = in.readInt();
            tradeAmount = in.readString();
            tradeSign = in.readInt();
        }

        public static final Parcelable.Creator<RowData2> CREATOR = new Parcelable.Creator<RowData2>() {
            @Override
            public RowData2 createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            @Override
            public RowData2[] newArray(int size) {
                return newArrayOf(size);
            }

            public RowData2 readFromParcel(Parcel in){
                return new RowData2(in);
            }
            public RowData2[] newArrayOf(int size){
                return new RowData2[size];
            }
        };
    }
}
