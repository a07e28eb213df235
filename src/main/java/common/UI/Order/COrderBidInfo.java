/*
 * Order info that adds no fields to the inherited event code and price, and parcels only those
 * two: the event code first, then the price as a string.
 */
package common.UI.Order;

import android.os.Parcel;
import android.os.Parcelable;

public class COrderBidInfo extends COrderAbstactInfo implements Parcelable
{
	public final static String TAG = COrderBidInfo.class.getSimpleName();

    public static final String INTENT_BK_BIDINFO = "_intent_bk_bidinfo";
	
	public COrderBidInfo()
    {
		
	}
	
	@Override
	public  void writeToParcel(Parcel dest, int flags)
	{
		// createFromParcel reads in this same order, so any new field must be written and read at
		// matching positions.
		dest.writeString(mEventCode);
		dest.writeString(mPrice.getValue());
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
     * 외부에서 해당 객체를 받기위한 CREATOR로 이 부분이 Parcelable의 핵심구조
     */
    public static final Creator<COrderBidInfo>
            CREATOR = new Creator<COrderBidInfo>() {
        public COrderBidInfo createFromParcel(Parcel in) {
            final COrderBidInfo answer = new COrderBidInfo();
            answer.mEventCode = in.readString();
            answer.mPrice.setValue(in.readString());
            return answer;

        }

        public COrderBidInfo[] newArray(int size) {
            return new COrderBidInfo[size];
        }
    };
}
