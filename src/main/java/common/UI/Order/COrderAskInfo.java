/*
 * Order info that adds a mode (cash by default, or credit), an amount, a credit type code, a date
 * string, loanSn and onOffGb to the inherited event code and price. It is passed between
 * components as a Parcelable, and writeToParcel and CREATOR handle the eight values in one fixed
 * order.
 */
package common.UI.Order;

import android.os.Parcel;
import android.os.Parcelable;

import common.util.Logger;

public class COrderAskInfo extends COrderAbstactInfo implements Parcelable
{
    public final static String TAG = COrderAskInfo.class.getSimpleName();

    public static final int MODE_CASH = 1; // 현금, 디폴트
    public static final int MODE_CREDIT = 2; // 신용

    public static final String INTNET_BK_ASKINFO = "_intent_bk_askinfo";
	
	protected int mMode = MODE_CASH;
	protected COrderNumber mAmount = new COrderNumber();
	
	public String mCreditTypeCode = "";
    public String mDateStr = "";

    public String loanSn = "";

    // ON 이면 1, OFF 이면 0
    public String onOffGb;

    public static final String ON_OFF_MODE_ON = "1";
    public static final String ON_OFF_MODE_OFF = "0";

    public COrderAskInfo()
    {
    }

    /**
     * Only MODE_CASH and MODE_CREDIT are kept; any other value is logged and replaced by
     * MODE_CASH, so this constructor never leaves an unknown mode.
     */
    public COrderAskInfo(int mode)
    {
        switch (mode)
        {
            case MODE_CASH:
            case MODE_CREDIT:
                this.mMode = mode;
                break;

            default:
                Logger.error(TAG, "COrderAskInfo가 지원하지 않는 모드, 디폴트(현금)으로 설정");
                this.mMode = MODE_CASH;
                break;
        }
    }

    public String getmDateStr()
    {
        return mDateStr;
    }

    public void setmDateStr(String str)
    {
        this.mDateStr = str;
    }

    public String getOnOffGb()
    {
        return onOffGb;
    }

    public void setOnOffGb(String onOffGb)
    {
        this.onOffGb = onOffGb;
    }

    public String getLoanSn()
    {
        return loanSn;
    }

    public void setLoanSn(String loanSn)
    {
        this.loanSn = loanSn;
    }

    public String getAmount()
    {
        return this.mAmount.getValue();
    }

    public void setAmount(int amount)
    {
        this.mAmount.setValue(amount);
    }

    public void setAmount(String amount)
    {
        this.mAmount.setValue(amount);
    }


    public void setAmount(long amount)
    {
        this.mAmount.setValue(amount);
    }

	@Override
	public  void writeToParcel(Parcel dest, int flags)
	{
		// The write order must match createFromParcel field for field. A new field must be added
		// at the same position in both, or later values are read into the wrong fields.
		dest.writeInt(mMode);
		dest.writeString(mEventCode);
		// Price and amount travel as the strings from COrderNumber.getValue and are restored
		// through setValue(String), so the parcel keeps only that string form.
		dest.writeString(mPrice.getValue());
		dest.writeString(mAmount.getValue());
		dest.writeString(mCreditTypeCode);
		dest.writeString(mDateStr);
		dest.writeString(loanSn);
		dest.writeString(onOffGb);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
     * 외부에서 해당 객체를 받기위한 CREATOR로 이 부분이 Parcelable의 핵심구조
     */
    public static final Parcelable.Creator<COrderAskInfo>
            CREATOR = new Parcelable.Creator<COrderAskInfo>() {
        public COrderAskInfo createFromParcel(Parcel in) {
            final COrderAskInfo inputData = new COrderAskInfo();
            // The mode is restored exactly as written, with none of the checks the int constructor
            // applies.
            inputData.mMode = in.readInt();
            inputData.mEventCode = in.readString();
            inputData.mPrice.setValue(in.readString());
            inputData.mAmount.setValue(in.readString());
            inputData.mCreditTypeCode = in.readString();
            inputData.mDateStr = in.readString();
            inputData.loanSn = in.readString();
            inputData.onOffGb = in.readString();
            return inputData;

        }

        public COrderAskInfo[] newArray(int size) {
            return new COrderAskInfo[size];
        }
    };
}
