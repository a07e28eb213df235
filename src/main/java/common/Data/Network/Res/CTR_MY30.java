/*
 * Sends a two-field MY30 request and reads the one-field response into validTime.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY30 extends CPacketBody {
	public static final String ActionID = "MY30";

	public int validTime;	// 인증유효시간
	
	public CTR_MY30() {
		super();

		sendBodyFields = FieldSpec.fromCodes((short)1,
				new int[] { 160, 60 });
		bodyFields = FieldSpec.fromCodes((short)1,
				new int[] { 4 });

	}

	@Override
	public void parse(byte[] data) {
		super.parse(data);

		// A null or empty value list leaves validTime at its previous value, which is 0 for a new
		// object.
		if (bodyValueList == null) return;
		List<String> valueList = bodyValueList;
		if (valueList.size() > 0) {
			int idx = 0;
			this.validTime = DataUtils.getIntAt(valueList, idx++);	
		}
	}
}
