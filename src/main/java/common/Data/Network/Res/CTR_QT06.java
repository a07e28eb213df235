/*
 * Parses the QT06 period-price reply into a header of code, name and row count plus a list of
 * RowData rows, and lets the result travel through an Android Parcel. parse reads the header first
 * and uses its count as rowCount for super.parseRepeat. It then converts each non-empty row into a
 * date, four int prices and a long volume. writeToParcel and CREATOR.readFromParcel mirror each
 * other field for field, including the nested row list, and CTR_QT07 reuses this parsing with its
 * own layouts.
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
 * 기간별 시세 조회
 */

public class CTR_QT06 extends CPacketBody {
    public static final String ActionID = "QT06";


    public CTR_QT06(){
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                6

                , 1

                , 8
        });

        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                6
                , 20
                , -4
        });

        // The row specs line up with indexes 0 to 5 read in parse: date, open, high, low, close
        // and volume.
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{
                8

                , -4
                , -4
                , -4
                , -4

                , 12
        });

        FieldSpec.setType(bodyFields, 2, new int[]{
                1
        });
        isZiped = true;
    }


    /**
     * This flag is not written to the Parcel, so a copy made through CREATOR starts with false.
     */
    public boolean isUpdate = false;

    public String code;
    public String name;
    public int listCnt;



    /**
     * parse does not fill these five fields, but they are still written to and read from the
     * Parcel.
     */
    public int currPrice;
    public int changeType;
    public int highestPrice;
    public int lowestPrice;
    public long highVolume;


    public List<RowData> rowList = null;



    @Override
    public void parse(byte[] rcvMsg) {
        super.parse(rcvMsg);
        if(bodyValueList == null) return;

        List<String> valueList = bodyValueList;
        if(valueList.size() > 0) {
            code = DataUtils.getStringAt(valueList, 0);
            name = DataUtils.getStringAt(valueList, 1);

            listCnt = DataUtils.getIntAt(valueList, 2);
        }

        // The row count comes from the header, so listCnt 120 asks parseRepeat for 120 rows. If
        // the header is empty, listCnt keeps its earlier value, which is 0 on a fresh object.
        rowCount = listCnt;
        super.parseRepeat(rcvMsg);
        if(bodyValueRowList == null) return;
        // With no rows, rowList keeps its earlier value, which is null on a fresh object.
        if(bodyValueRowList.size() == 0) return;

        List<List<String>> rowList = bodyValueRowList;
        // A new list replaces any earlier rows, so a repeated parse does not append to old data.
        this.rowList = new ArrayList<>();

        RowData rowData;
        List<String> valueList2;
        for(int i = 0; i < rowList.size(); i++){
            valueList2 = rowList.get(i);

            // Empty rows are skipped, so rowList can be shorter than listCnt.
            if(valueList2.size() > 0) {
                rowData = new RowData();

                rowData.date = DataUtils.getStringAt(valueList2, 0);

                rowData.openPrice = DataUtils.getIntAt(valueList2, 1);
                rowData.highPrice = DataUtils.getIntAt(valueList2, 2);
                rowData.lowPrice = DataUtils.getIntAt(valueList2, 3);
                rowData.closePrice = DataUtils.getIntAt(valueList2, 4);

                rowData.volume = DataUtils.getLongAt(valueList2, 5);

                this.rowList.add(rowData);
            }
        }
    }



    public static class RowData extends BaseInfo implements Parcelable {

        public String date;
        public int openPrice;
        public int highPrice;
        public int lowPrice;
        public int closePrice;
        public long volume;

        /**
         * parse leaves the three moving-average fields and type at 0, but they are still parceled.
         */
        public int ma5Price;
        public int ma20Price;
        public int ma60Price;

        public int type;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The write order here must stay identical to readFromParcel below, so a new field has
            // to be added at the same position in both.
            parcel.writeString(date);
            parcel.writeInt(openPrice);
            parcel.writeInt(highPrice);
            parcel.writeInt(lowPrice);
            parcel.writeInt(closePrice);
            parcel.writeLong(volume);

            parcel.writeInt(ma5Price);
            parcel.writeInt(ma20Price);
            parcel.writeInt(ma60Price);

            parcel.writeInt(type);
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
                RowData rowData = new RowData();

                rowData.date = in.readString();
                rowData.openPrice = in.readInt();
                rowData.highPrice = in.readInt();
                rowData.lowPrice = in.readInt();
                rowData.closePrice = in.readInt();
                rowData.volume = in.readLong();

                rowData.ma5Price = in.readInt();
                rowData.ma20Price = in.readInt();
                rowData.ma60Price = in.readInt();

                rowData.type = in.readInt();

                return rowData;
            }
            public RowData[] newArrayOf(int size){
                return new RowData[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeString(name);

        parcel.writeInt(listCnt);
        parcel.writeInt(currPrice);
        parcel.writeInt(changeType);
        parcel.writeInt(highestPrice);
        parcel.writeInt(lowestPrice);
        parcel.writeLong(highVolume);

        // Writing 0 in place of a list makes readTypedList on the other side see a size of 0. A
        // null rowList therefore comes back as an empty list, not as null.
        if(rowList != null){
            parcel.writeTypedList(rowList);
        } else {
            parcel.writeInt(0);
        }
    }


    public static final Parcelable.Creator<CTR_QT06> CREATOR = new Parcelable.Creator<CTR_QT06>() {
        @Override
        public CTR_QT06 createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public CTR_QT06[] newArray(int size) {
            return newArrayOf(size);
        }

        public CTR_QT06 readFromParcel(Parcel in){
            // Building the copy through the constructor rebuilds the field specs as for a fresh
            // object before the parceled values are read in.
            CTR_QT06 out = new CTR_QT06();
            out.code = in.readString();
            out.name = in.readString();
            out.listCnt = in.readInt();
            out.currPrice = in.readInt();
            out.changeType = in.readInt();
            out.highestPrice = in.readInt();
            out.lowestPrice = in.readInt();
            out.highVolume = in.readLong();

            out.rowList = new ArrayList<>();
            // The typed list is read with RowData.CREATOR, matching writeTypedList in
            // writeToParcel, and the 0 written for a null list gives an empty list here.
            in.readTypedList(out.rowList, RowData.CREATOR);

            return out;
        }
        public CTR_QT06[] newArrayOf(int size){
            return new CTR_QT06[size];
        }
    };
}
