/*
 * Declares an action whose response body is not read: parse does nothing and writeToParcel writes
 * nothing.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;

public class CTR_IN06 extends CPacketBody {
    public static final String ActionID = "IN06";

    public CTR_IN06() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public void parse(byte[] body) {
    }
}
