/*
 * Parses the MY02 response, six fixed user-profile values read by position 0 to 5.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY02 extends CPacketBody {
	public final static String ActionID = "MY02";

	public String userAccount;
	public String userId;
	public String userGrade;
	public String phoneNo;
	public String registDate;
	public String updateDate;

	public CTR_MY02() {
		// One entry for each value, in the order of the positions in parse, so changing one means
		// changing the other.
		bodyFields = FieldSpec.fromCodes((short)1, new int[]{
				40,
				12,
				1,
				11,
				14,
				14,
		});
	}

	@Override
	public void parse(byte[] bodyData) {
		super.parse(bodyData);
		if( bodyValueList == null ){
			return;
		}

		List<String> fieldValueList = bodyValueList;
		// An empty value list leaves every field unchanged.
		if( fieldValueList.size() > 0 ){
			// 일반
			userAccount = DataUtils.getStringAt(fieldValueList, 0);
			userId = DataUtils.getStringAt(fieldValueList, 1);
			// Kept as text here, while CTR_MY01 parses the grade to int.
			userGrade = DataUtils.getStringAt(fieldValueList, 2);
			phoneNo = DataUtils.getStringAt(fieldValueList, 3);
			registDate = DataUtils.getStringAt(fieldValueList, 4);
			updateDate = DataUtils.getStringAt(fieldValueList, 5);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
