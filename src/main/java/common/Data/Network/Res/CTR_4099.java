/*
 * Decodes one market-index style response body into nine public fields and carries them through an
 * Android Parcel. The constructor builds the inherited bodyFields list, parse runs super.parse and
 * copies values by index, and the Parcel write and read methods share one field order.
 */
package common.Data.Network.Res;

import android.os.Parcel;
import android.os.Parcelable;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_4099 extends CPacketBody implements Parcelable {

    public static final String ActionID = "4099";

    public String indexCode;
    public String currIndex;
    public int changeType;
    public String change;
    public String changeRatio;
    public String accVolume;
    public String unit;
    public String siseTime;
    public String jangId;

    public CTR_4099() {
        // Nine entries, matching the values parse reads at indexes 0 to 8.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{3, 9, 1, 9, 6, 12, 1, 10, 1});

        // Adjusts the list built just above, so it stays after fromCodes and before any parse
        // call.
        FieldSpec.setType(bodyFields, 2, new int[]{7});

        isRPacket = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // 아래 두개 순서 일치해야.. 배열이 들어가면..
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(indexCode);
        dest.writeString(currIndex);
        // changeType is the only int field here. jangId is a String in this class and is written
        // and read with string calls.
        dest.writeInt(changeType);
        dest.writeString(change);
        dest.writeString(changeRatio);
        dest.writeString(accVolume);
        dest.writeString(unit);
        dest.writeString(siseTime);
        dest.writeString(jangId);
    }

    /**
     * Reached through CREATOR; the third value it reads is the changeType int.
     */
    private CTR_4099(Parcel in) {
        indexCode = in.readString();
        currIndex = in.readString();
        changeType = in.readInt();
        change = in.readString();
        changeRatio = in.readString();
        accVolume = in.readString();
        unit = in.readString();
        siseTime = in.readString();
        jangId = in.readString();
    }

    public static final Creator<CTR_4099> CREATOR = new Creator<CTR_4099>() {
        @Override
        public CTR_4099 createFromParcel(Parcel in) {
            return new CTR_4099(in);
        }

        @Override
        public CTR_4099[] newArray(int size) {
            return new CTR_4099[size];
        }
    };


    @Override
    public void parse(byte[] data) {
        // super.parse fills bodyValueList; if the list is null, the method returns with no field
        // changed.
        super.parse(data);

        if ( bodyValueList == null )
            return ;

        List<String> flist = bodyValueList;

        // An empty list also leaves every field at its earlier value.
        if ( flist.size() > 0 ) {

            indexCode = DataUtils.getStringAt(flist, 0);
            currIndex = DataUtils.getStringAt(flist, 1);
            changeType = DataUtils.getIntAt(flist, 2);
            change = DataUtils.getStringAt(flist, 3);
            changeRatio = DataUtils.getStringAt(flist, 4);
            accVolume = DataUtils.getStringAt(flist, 5);
            unit = DataUtils.getStringAt(flist, 6);
            siseTime = DataUtils.getStringAt(flist, 7);
            // jangId is read with getStringAt, not getIntAt, to match its String type.
            jangId = DataUtils.getStringAt(flist, 8);
        }
    }
}
