/*
 * Parses the MY14 response, whose single value at position 0 becomes trGroupId.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY14 extends CPacketBody {
	public final static String ActionID = "MY14";

	public String trGroupId;		// 거래그룹아이디

	public CTR_MY14() {

		bodyFields = FieldSpec.fromCodes((short)1, new int[]{
				18,
		});
	}

	@Override
	public void parse(byte[] bodyData) {
		super.parse(bodyData);
		if( bodyValueList == null ){
			return;
		}

		// An empty value list skips the read, so trGroupId keeps its earlier value.
		List<String> fieldValueList = bodyValueList;

		// -- 일반필드 설정
		if( fieldValueList.size() > 0 ){
			int index = 0;

			// 일반
			trGroupId		= DataUtils.getStringAt(fieldValueList, index++);
		}
	}
}
