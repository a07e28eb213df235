/*
 * Request-only body for action PF03. The constructor sets a three-code request spec plus a
 * one-code repeated request row spec, while parse reads nothing and the Parcelable methods write
 * nothing.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

public class CTR_PF03 extends CPacketBody {
	public static final String ActionID = "PF03";

	public CTR_PF03() {
		sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{1, 2, 2});
		sendBodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{6});
	}

	@Override
	public void parse(byte[] inBytes) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {

	}
}
