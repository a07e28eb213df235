/*
 * Declares the two-entry send body layout for MY19, with no response fields or parse override.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

public class CTR_MY19 extends CPacketBody {
	public static final String ActionID = "MY19";

	public CTR_MY19() {
		super();

		sendBodyFields = FieldSpec.fromCodes((short)1,
				new int[] { 1, 3});
	}
}
