/*
 * Response body for action OR02 that sends a one-code spec and reads back a single string into
 * version, which stays null if the reply body is missing or empty.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_OR02 extends CPacketBody {
	public static final String ActionID = "OR02";


	public String version;

	public CTR_OR02()
	{
		int[] imp = {
				1
		};
		int[] res = {
				10
		};

		sendBodyFields = FieldSpec.fromCodes((short) 1, imp);
		bodyFields = FieldSpec.fromCodes((short) 1, res);

	}

	@Override
	public void parse(byte[] inBytes) {
		super.parse(inBytes);
		if(bodyValueList == null) { return; }
		List<String> data = bodyValueList;
		int index = 0;
		if(data.size() > index) {
			version = DataUtils.getStringAt(data, index++);
		}
	}

}
