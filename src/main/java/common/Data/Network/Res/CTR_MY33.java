/*
 * Sends a one-field MY33 request and copies the single string value of the response into
 * expireDate.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY33 extends CPacketBody {
	public static final String ActionID = "MY33";

	public String expireDate;	// 서비스 종료일자
	
	public CTR_MY33() {
		super();

		sendBodyFields = FieldSpec.fromCodes((short)1,
				new int[] { 1 });
		bodyFields = FieldSpec.fromCodes((short)1,
				new int[] { 1 });
		FieldSpec.setType(bodyFields, 2, new int[] { 1 });
	}

	@Override
	public void parse(byte[] data) {
		super.parse(data);

		// expireDate stays unchanged, null on a new object, when the base parse yields no list or
		// an empty one.
		if (bodyValueList == null) return;
		List<String> valueList = bodyValueList;
		if (valueList.size() > 0) {
			int idx = 0;
			this.expireDate = DataUtils.getStringAt(valueList, idx++);
		}
	}
}
