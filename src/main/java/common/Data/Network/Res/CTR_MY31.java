/*
 * Declares the three-entry send body layout for MY31, with no response fields or parsing.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

public class CTR_MY31 extends CPacketBody {
	public static final String ActionID = "MY31";

	public CTR_MY31() {
		super();

		sendBodyFields = FieldSpec.fromCodes((short)1,
				new int[] { 160, 60, 6 });
	}
}
