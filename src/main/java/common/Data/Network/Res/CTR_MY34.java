/*
 * Sends an MY34 request built from fromCodes with no entry array, and reads the two-field response
 * into expireDate and expireYear.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY34 extends CPacketBody {
	public static final String ActionID = "MY34";

	public String expireDate;
	public int expireYear;

	public CTR_MY34() {
		super();

		sendBodyFields = FieldSpec.fromCodes((short)1);
		bodyFields = FieldSpec.fromCodes((short)1,
				new int[] { 8, 1});
		FieldSpec.setType(bodyFields, 2, new int[] { 1 });
	}

	@Override
	public void parse(byte[] data) {
		super.parse(data);

		// Values are read by position, index 0 as a string and index 1 as an int. A null or empty
		// list leaves both fields unchanged.
		if (bodyValueList == null) return;
		List<String> valueList = bodyValueList;
		if (valueList.size() > 0) {
			int idx = 0;
			this.expireDate = DataUtils.getStringAt(valueList, idx++);
			this.expireYear = DataUtils.getIntAt(valueList, idx++);
		}
	}
}
