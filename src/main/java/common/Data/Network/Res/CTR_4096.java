/*
 * Turns one response body into fifteen public fields and lets the object travel as an Android
 * Parcel. The constructor prepares the inherited bodyFields list, and parse hands it to
 * super.parse before copying the resulting values into fields by position. writeToParcel and the
 * private Parcel constructor carry the same fifteen fields in the same order.
 */
package common.Data.Network.Res;

import android.os.Parcel;
import android.os.Parcelable;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_4096 extends CPacketBody implements Parcelable {

    public static final String ActionID = "4096";

    public String code;
    public String name;
    public String currPrice;
    public int changeType;
    public String change;
    public String changeRatio;
    public String accVolume;
    public String askPrice;
    public String bidPrice;
    public String siseTime;

    public String predPrice;
    public int predChangeType;
    public String predChange;
    public String predChangeRatio;
    public String predVolume;

    public CTR_4096() {
        // The array has fifteen entries, one for each value parse reads at indexes 0 to 14, so
        // adding a field means extending this array and the parse, write and read sequences
        // together.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{6, 20, 9, 1, 9, 5, 12, 9, 9, 10, 9, 1, 9, 5, 12});

        // setType works on the list just built, so it has to run after fromCodes and before any
        // parse call.
        FieldSpec.setType(bodyFields, 2, new int[]{1, 9});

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
        // changeType and predChangeType are written as ints, so the Parcel constructor must call
        // readInt at the same two positions or every later string is taken from the wrong slot.
        dest.writeInt(changeType);
        dest.writeString(change);
        dest.writeString(changeRatio);
        dest.writeString(accVolume);
        dest.writeString(askPrice);
        dest.writeString(bidPrice);
        dest.writeString(siseTime);
        dest.writeString(predPrice);
        dest.writeInt(predChangeType);
        dest.writeString(predChange);
        dest.writeString(predChangeRatio);
        dest.writeString(predVolume);
    }

    /**
     * Reached only through CREATOR; for example, the fourth value it reads is the changeType int
     * and the fifth is the change string.
     */
    private CTR_4096(Parcel in) {
        code = in.readString();
        name = in.readString();
        currPrice = in.readString();
        changeType = in.readInt();
        change = in.readString();
        changeRatio = in.readString();
        accVolume = in.readString();
        askPrice = in.readString();
        bidPrice = in.readString();
        siseTime = in.readString();
        predPrice = in.readString();
        predChangeType = in.readInt();
        predChange = in.readString();
        predChangeRatio = in.readString();
        predVolume = in.readString();
    }

    public static final Creator<CTR_4096> CREATOR = new Creator<CTR_4096>() {
        @Override
        public CTR_4096 createFromParcel(Parcel in) {
            return new CTR_4096(in);
        }

        @Override
        public CTR_4096[] newArray(int size) {
            return new CTR_4096[size];
        }
    };


    @Override
    public void parse(byte[] data) {
        // The base parse fills bodyValueList from data using bodyFields; when it leaves the list
        // null, the method returns and every field keeps its earlier value.
        super.parse(data);

        if ( bodyValueList == null )
            return ;

        List<String> flist = bodyValueList;

        // An empty value list also leaves every field as it was.
        if ( flist.size() > 0 ) {

            code = DataUtils.getStringAt(flist, 0);
            name = DataUtils.getStringAt(flist, 1);
            currPrice = DataUtils.getStringAt(flist, 2);
            // Index 3 is read with getIntAt to match the int type of changeType, and index 11 is
            // read the same way for predChangeType.
            changeType = DataUtils.getIntAt(flist, 3);
            change = DataUtils.getStringAt(flist, 4);
            changeRatio = DataUtils.getStringAt(flist, 5);
            accVolume = DataUtils.getStringAt(flist, 6);
            askPrice = DataUtils.getStringAt(flist, 7);
            bidPrice = DataUtils.getStringAt(flist, 8);
            siseTime = DataUtils.getStringAt(flist, 9);

            predPrice = DataUtils.getStringAt(flist, 10);
            predChangeType = DataUtils.getIntAt(flist, 11);
            predChange = DataUtils.getStringAt(flist, 12);
            predChangeRatio = DataUtils.getStringAt(flist, 13);
            predVolume = DataUtils.getStringAt(flist, 14);
        }
    }
}
