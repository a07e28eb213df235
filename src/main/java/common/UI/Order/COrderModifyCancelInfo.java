/*
 * Holds the fields of an order change or cancel request as strings and moves them between Android
 * components through a Parcel. The amount is kept in a COrderNumber, so it is normalised to a
 * numeric string and reads back as "0" when unset. The price and event code are fields not
 * declared here, so they come from the superclass. Writing and reading use one fixed field order.
 */
package common.UI.Order;

import android.os.Parcel;
import android.os.Parcelable;

public class COrderModifyCancelInfo extends COrderAbstactInfo implements Parcelable {

    public static final String TAG = COrderAskInfo.class.getSimpleName();

    public static final String INTENT_BK_MODIFYCANCELINFO = "_intent_bk_modifycancelinfo";

    /**
     * Kept as a COrderNumber rather than a String, so an empty amount reads as "0" and string
     * input is reparsed as a long.
     */
    protected COrderNumber mAmount = new COrderNumber();

    /** 주문번호 */
    public String mWonOrderNo = "";

    public String mOrderNo = "";

    public String mOrderClosePriceGb = "";

    public String mOrderGbCd = "";

    public String mBuyOrSell = "";

    // ====================
    // GETTER & SETTER
    // ====================

    public String getAmount() {
        return mAmount.getValue();
    }

    public void setAmount(int value) {
        this.mAmount.setValue(value);
    }

    public void setAmount(long value) {
        this.mAmount.setValue(value);
    }

    public void setAmount(String value) {
        this.mAmount.setValue(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel field for field; a
        // new field has to go in at the same position in both, or every later field is read into
        // the wrong slot.
        dest.writeString(mEventCode);
        dest.writeString(mPrice.getValue());
        // getValue returns "0" for an empty amount, so an unset amount reaches the receiver as
        // "0", not "".
        dest.writeString(mAmount.getValue());
        dest.writeString(mWonOrderNo);
        dest.writeString(mOrderNo);
        dest.writeString(mOrderClosePriceGb);
        dest.writeString(mOrderGbCd);
        dest.writeString(mBuyOrSell);

    }

    public static final Parcelable.Creator<COrderModifyCancelInfo> CREATOR = new Parcelable.Creator<COrderModifyCancelInfo>() {

        @Override
        public COrderModifyCancelInfo createFromParcel(Parcel source) {
            // Starts from a default instance and fills it in the same order writeToParcel wrote
            // the strings.
            COrderModifyCancelInfo Info = new COrderModifyCancelInfo();
            Info.mEventCode = source.readString();
            Info.mPrice.setValue(source.readString());
            // setValue(String) passes the text through DataUtils.parseLong, so the amount is
            // normalised again on the receiving side.
            Info.mAmount.setValue(source.readString());
            Info.mWonOrderNo = source.readString();
            Info.mOrderNo = source.readString();
            Info.mOrderClosePriceGb = source.readString();
            Info.mOrderGbCd = source.readString();
            Info.mBuyOrSell = source.readString();
            return Info;
        }

        @Override
        public COrderModifyCancelInfo[] newArray(int size) {
            return new COrderModifyCancelInfo[size];
        }

    };
}
