/*
 * Decodes a response in three stages: six header values, two passes of repeated price/size rows
 * and eight trailing values. It also makes the result Parcelable. parse runs super.parse for the
 * header, then super.parseRepeat twice with rowCount set to 10, filling bidRowList and then
 * askRowList. After that it replaces bodyFields and runs super.parse for the trailing fields. Each
 * later stage runs only when the row pass before it returned rows. The nested RowData here is its
 * own class, separate from any other response's row type.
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

public class CTR_4198 extends CPacketBody implements Parcelable {
    public static final String ActionID = "4198";

    public String code;
    public String name;
    public String totAskSize;
    public String totBidSize;
    public String overTotAskSize;
    public String overTotBidSize;
    /**
     * Null until parse sees a non-empty row pass; the Parcel constructor always sets both to
     * lists.
     */
    public List<RowData> bidRowList = null;
    public List<RowData> askRowList = null;

    public String predPrice;
    public int predChangeType;
    public String predChange;
    public float predChangeRatio;
    public String predVolume;
    public int candleInfo;
    public String siseTime;
    public int jangId;

    public CTR_4198() {
        // Six entries for the header values read at indexes 0 to 5.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{6, 20, 12, 12, 12, 12});

        FieldSpec.setType(bodyFields, 2, new int[]{1});

        // Two entries per repeated row: index 0 is stored as price and index 1 as size.
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{9, 12});

        isRPacket = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // 아래 두개 순서 일치해야.. 배열이 들어가면..
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(totAskSize);
        dest.writeString(totBidSize);
        dest.writeString(overTotAskSize);
        dest.writeString(overTotBidSize);
        // The row lists are written between the header strings and the trailing fields, and they
        // must be read back at the same point.
        dest.writeTypedList(bidRowList);
        dest.writeTypedList(askRowList);
        dest.writeString(predPrice);
        dest.writeInt(predChangeType);
        dest.writeString(predChange);
        // A float, paired with readFloat in the Parcel constructor.
        dest.writeFloat(predChangeRatio);
        dest.writeString(predVolume);
        dest.writeInt(candleInfo);
        dest.writeString(siseTime);
        dest.writeInt(jangId);
    }

    private CTR_4198(Parcel in) {
        code = in.readString();
        name = in.readString();
        totAskSize = in.readString();
        totBidSize = in.readString();
        overTotAskSize = in.readString();
        overTotBidSize = in.readString();
        // readTypedList fills an existing list, so both lists are created before it is called.
        bidRowList = new ArrayList<RowData>();
        askRowList = new ArrayList<RowData>();
        in.readTypedList(bidRowList, RowData.CREATOR);
        in.readTypedList(askRowList, RowData.CREATOR);
        predPrice = in.readString();
        predChangeType = in.readInt();
        predChange = in.readString();
        predChangeRatio = in.readFloat();
        predVolume = in.readString();
        candleInfo = in.readInt();
        siseTime = in.readString();
        jangId = in.readInt();
    }

    public static final Creator<CTR_4198> CREATOR = new Creator<CTR_4198>() {
        @Override
        public CTR_4198 createFromParcel(Parcel in) {
            return new CTR_4198(in);
        }

        @Override
        public CTR_4198[] newArray(int size) {
            return new CTR_4198[size];
        }
    };


    @Override
    public void parse(byte[] data) {
        super.parse(data);

        if ( bodyValueList == null )
            return ;

        List<String> flist = bodyValueList;
        if ( flist.size() > 0 ) {

            code = DataUtils.getStringAt(flist, 0);
            name = DataUtils.getStringAt(flist, 1);
            totAskSize = DataUtils.getStringAt(flist, 2);
            totBidSize = DataUtils.getStringAt(flist, 3);
            overTotAskSize = DataUtils.getStringAt(flist, 4);
            overTotBidSize = DataUtils.getStringAt(flist, 5);
        }

        // parseRepeat has no count parameter and reads this inherited field, so it is set before
        // each of the two calls.
        rowCount = 10;
        super.parseRepeat(data);

        // If the bid pass returns null or no rows, the ask rows and trailing fields are skipped
        // and keep their earlier values.
        if ( bodyValueRowList != null && bodyValueRowList.size() != 0 ) {

            List<List<String>> elist = bodyValueRowList;
            bidRowList = new ArrayList<RowData>();
            int rowSize = elist.size();
            for ( int i = 0 ; i < rowSize ; i ++ ) {
                flist = elist.get(i);

                // Rows with an empty value list are dropped, so bidRowList may be shorter than
                // bodyValueRowList.
                if ( flist.size() > 0 ) {
                    RowData row = new RowData();
                    row.price = DataUtils.getStringAt(flist, 0);
                    row.size = DataUtils.getStringAt(flist, 1);
                    bidRowList.add(row);
                }
            }

            rowCount = 10;
            // Called again with the same data; the bodyValueRowList left by this call is read as
            // the ask side.
            super.parseRepeat(data);

            if ( bodyValueRowList != null && bodyValueRowList.size() != 0 ) {

                elist = bodyValueRowList;
                askRowList = new ArrayList<RowData>();
                rowSize = elist.size();
                for ( int i = 0 ; i < rowSize ; i ++ ) {
                    flist = elist.get(i);
                    if ( flist.size() > 0 ) {
                        RowData row = new RowData();
                        row.price = DataUtils.getStringAt(flist, 0);
                        row.size = DataUtils.getStringAt(flist, 1);
                        askRowList.add(row);
                    }
                }

                // fields that follow the bid/ask rows
                bodyFields = FieldSpec.fromCodes((short) 1, new int[]{9, 1, 9, 5, 12, 4, 10, 1});
                // Runs after bodyFields is reassigned, so it adjusts the trailing list rather than
                // the header list.
                FieldSpec.setType(bodyFields, 2, new int[]{6});

                // super.parse runs a second time with the trailing list; on a null result the pred
                // fields stay unchanged but the row lists remain filled.
                super.parse(data);

                if ( bodyValueList == null )
                    return ;

                List<String> flist2 = bodyValueList;

                if ( flist2.size() > 0 ) {

                    predPrice = DataUtils.getStringAt(flist2, 0);
                    predChangeType = DataUtils.getIntAt(flist2, 1);
                    predChange = DataUtils.getStringAt(flist2, 2);
                    // Index 3 is read as a float, and indexes 1, 5 and 7 are read as ints.
                    predChangeRatio = DataUtils.getFloatAt(flist2, 3);
                    predVolume = DataUtils.getStringAt(flist2, 4);
                    candleInfo = DataUtils.getIntAt(flist2, 5);
                    siseTime = DataUtils.getStringAt(flist2, 6);
                    jangId = DataUtils.getIntAt(flist2, 7);
                }
            }
        }
    }

    /**
     * Holds one price/size pair; its Parcel form is the two strings with price first.
     */
    public static class RowData extends BaseInfo implements Parcelable {
        public String price;
        public String size;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(price);
            dest.writeString(size);
        }

        /**
         * Reads price, then size, matching writeToParcel.
         */
        private RowData(Parcel in) {
            price = in.readString();
            size = in.readString();
        }

        /**
         * Used by parse, which sets price and size after creating the row.
         */
        public RowData() {}

        public static final Creator<RowData> CREATOR = new Creator<RowData>() {
            @Override
            public RowData createFromParcel(Parcel in) {
                return new RowData(in);
            }

            @Override
            public RowData[] newArray(int size) {
                return new RowData[size];
            }
        };
    }
}
