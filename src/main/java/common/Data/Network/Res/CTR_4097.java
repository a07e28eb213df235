/*
 * Decodes one response body into fifteen public fields, four of them converted to int, and carries
 * them through an Android Parcel. The constructor sets up the inherited bodyFields list, and parse
 * runs super.parse over it and then copies the values into fields by index. The Parcel write and
 * read methods use one fixed field order.
 */
package common.Data.Network.Res;

import android.os.Parcel;
import android.os.Parcelable;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_4097 extends CPacketBody implements Parcelable {

    public static final String ActionID = "4097";

    public String code;
    public String name;
    public String currPrice;
    public int changeType;
    public String change;
    public String changeRatio;
    public String accVolume;
    public String volume;

    public String openPrice;
    public String highPrice;
    public String lowPrice;
    public int candleInfo;
    public String siseTime;
    public int jangId;
    public int bidAskType;

    public CTR_4097() {
        // Fifteen entries, matching the values parse reads at indexes 0 to 14; this array and
        // parse must change together.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{6, 20, 9, 1, 9, 5, 12, 10, 9, 9, 9, 4, 10, 1, 1});

        // Must follow fromCodes, since it adjusts the list that call returned, and must come
        // before parse.
        FieldSpec.setType(bodyFields, 2, new int[]{1, 12});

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
        dest.writeString(currPrice);
        // Four fields go out as int: changeType, candleInfo, jangId and bidAskType. The private
        // constructor reads each one with readInt at the same position.
        dest.writeInt(changeType);
        dest.writeString(change);
        dest.writeString(changeRatio);
        dest.writeString(accVolume);
        dest.writeString(volume);
        dest.writeString(openPrice);
        dest.writeString(highPrice);
        dest.writeString(lowPrice);
        dest.writeInt(candleInfo);
        dest.writeString(siseTime);
        dest.writeInt(jangId);
        dest.writeInt(bidAskType);
    }

    /**
     * Reached through CREATOR; it rebuilds the object in exactly the order writeToParcel used.
     */
    private CTR_4097(Parcel in) {
        code = in.readString();
        name = in.readString();
        currPrice = in.readString();
        changeType = in.readInt();
        change = in.readString();
        changeRatio = in.readString();
        accVolume = in.readString();
        volume = in.readString();

        openPrice = in.readString();
        highPrice = in.readString();
        lowPrice = in.readString();
        candleInfo = in.readInt();
        siseTime = in.readString();
        jangId = in.readInt();
        bidAskType = in.readInt();
    }

    public static final Creator<CTR_4097> CREATOR = new Creator<CTR_4097>() {
        @Override
        public CTR_4097 createFromParcel(Parcel in) {
            return new CTR_4097(in);
        }

        @Override
        public CTR_4097[] newArray(int size) {
            return new CTR_4097[size];
        }
    };


    @Override
    public void parse(byte[] data) {
        // super.parse fills bodyValueList; if the list is null, no field changes.
        super.parse(data);

        if ( bodyValueList == null )
            return ;

        List<String> flist = bodyValueList;

        // An empty list also leaves all fields untouched.
        if ( flist.size() > 0 ) {

            code = DataUtils.getStringAt(flist, 0);
            name = DataUtils.getStringAt(flist, 1);
            currPrice = DataUtils.getStringAt(flist, 2);
            changeType = DataUtils.getIntAt(flist, 3);
            change = DataUtils.getStringAt(flist, 4);
            changeRatio = DataUtils.getStringAt(flist, 5);
            accVolume = DataUtils.getStringAt(flist, 6);
            volume = DataUtils.getStringAt(flist, 7);

            openPrice = DataUtils.getStringAt(flist, 8);
            highPrice = DataUtils.getStringAt(flist, 9);
            lowPrice = DataUtils.getStringAt(flist, 10);

            // candleInfo, jangId and bidAskType go through getIntAt so that they match their int
            // types.
            candleInfo = DataUtils.getIntAt(flist, 11);

            siseTime = DataUtils.getStringAt(flist, 12);
            jangId = DataUtils.getIntAt(flist, 13);
            bidAskType = DataUtils.getIntAt(flist, 14);
        }
    }
}
