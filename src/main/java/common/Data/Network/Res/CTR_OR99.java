/*
 * Response body for action OR99 with no field specs; parse ignores its input and the Parcelable
 * methods write nothing.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;

public class CTR_OR99 extends CPacketBody
{
    public static final String ActionID = "OR99";

    @Override
    public void parse(byte[] inBytes)
    {
    }



    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

    }
}
