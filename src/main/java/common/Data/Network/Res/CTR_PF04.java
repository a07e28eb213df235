/*
 * Request-only body for action PF04 that differs from PF03 only by a fourth code in the request
 * spec. It also has a one-code request row spec, an empty parse and empty Parcelable methods.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

public class CTR_PF04 extends CPacketBody {
	public static final String ActionID = "PF04";

	public CTR_PF04() {
		sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{1, 2, 2, 2});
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
