/*
 * Parcelable holder for one power search condition, so it can be passed in a Bundle or Intent.
 * writeToParcel and readFromParCel must keep the same field order: title, unit, code, selectTag,
 * startPrice, finishPrice, opCode. Note that unit comes before code there, unlike in the
 * constructor's parameters. CREATOR rebuilds instances through the Parcel constructor.
 */
package common.UI.Search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 파워검색 조건 (상태값 저장용 PARCEL)
 *
 */
public class CPowerCondition implements Parcelable
{

    public static final Creator<CPowerCondition> CREATOR = new Creator<CPowerCondition>()
    {
        public CPowerCondition createFromParcel(Parcel in)
        {
            return new CPowerCondition(in);
        }

        public CPowerCondition[] newArray(int size)
        {
            return new CPowerCondition[size];
        }
    };

    public String title;
    public String code;
    public String unit;
    public int selectTag;
    public String startPrice;
    public String opCode;
    public String finishPrice;

    public CPowerCondition()
    {

    }

    /**
     * opCode is not set by this constructor and stays null.
     */
    public CPowerCondition(String title, String code, String unit, int selectTag, String startPrice, String finishPrice)
    {
        this.title = title;
        this.code = code;
        this.unit = unit;
        this.selectTag = selectTag;
        this.startPrice = startPrice;
        this.finishPrice = finishPrice;
    }

    public CPowerCondition(Parcel inParcel)
    {
        readFromParCel(inParcel);
    }

    private void readFromParCel(Parcel src)
    {
        title = src.readString();
        unit = src.readString();
        code = src.readString();
        selectTag = src.readInt();
        startPrice = src.readString();
        finishPrice = src.readString();
        opCode = src.readString();
    }

    @Override
    public int describeContents()
    {
        // No special parcel contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(title);
        dest.writeString(unit);
        dest.writeString(code);
        dest.writeInt(selectTag);
        dest.writeString(startPrice);
        dest.writeString(finishPrice);
        dest.writeString(opCode);
    }
}
