/*
 * Parses the MY15 response, a user id, a nickname and two date values, after a request carrying
 * one field.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY15 extends CPacketBody {
	public final static String ActionID = "MY15";

	public String userId;
	public String userNickname;
	public String registDate;
	public String updateDate;

	public CTR_MY15() {

		sendBodyFields = FieldSpec.fromCodes((short)1, new int[]{
				12,
		});

		bodyFields = FieldSpec.fromCodes((short)1, new int[]{
				12,
				30,
				14,
				14,
		});

		// Position 1 of bodyFields is userNickname.
		FieldSpec.setType(bodyFields, 2, new int[]{
				1,
		});
	}

	@Override
	public void parse(byte[] bodyData) {
		super.parse(bodyData);

		if( bodyValueList == null ){
			return;
		}

		// Values are read in bodyFields order; an empty value list leaves all four fields
		// unchanged.
		List<String> fieldValueList = bodyValueList;

		// -- 일반필드 설정
		if( fieldValueList.size() > 0 ){
			int index = 0;

			// 일반
			userId		= DataUtils.getStringAt(fieldValueList, index++);
			userNickname	= DataUtils.getStringAt(fieldValueList, index++);
			registDate	= DataUtils.getStringAt(fieldValueList, index++);
			updateDate	= DataUtils.getStringAt(fieldValueList, index++);
		}
	}
}
