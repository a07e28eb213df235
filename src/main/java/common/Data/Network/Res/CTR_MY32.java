/*
 * Sends a one-field MY32 request and copies the single string value of the response into svcTf.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY32 extends CPacketBody {
	public static final String ActionID = "MY32";

	public String svcTf;	// 서비스 이용여부
	
	public CTR_MY32() {
		super();

		sendBodyFields = FieldSpec.fromCodes((short)1,
				new int[] { 1 });
		bodyFields = FieldSpec.fromCodes((short)1,
				new int[] { 1 });
		FieldSpec.setType(bodyFields, 2, new int[] { 0 });
	}
	
	@Override
	public void parse(byte[] data) {
		super.parse(data);

		// svcTf stays unchanged, null on a new object, when the base parse yields no list or an
		// empty one.
		if (bodyValueList == null) return;
		List<String> valueList = bodyValueList;
		if (valueList.size() > 0) {
			int idx = 0;
			this.svcTf = DataUtils.getStringAt(valueList, idx++);
		}
	}
}
