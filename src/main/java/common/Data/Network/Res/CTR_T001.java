/*
 * A response type that sets no layouts and whose parse reads nothing; its Parcelable overrides
 * report no file descriptors and write no fields.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;

public class CTR_T001 extends CPacketBody 
{
    public final static String ActionID = "T001";
    
    public CTR_T001() 
    {
    	
    }
 
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
    
    @Override
    public void parse(byte[] buf) 
    {
    }
}
