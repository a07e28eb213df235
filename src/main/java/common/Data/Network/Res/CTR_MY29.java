/*
 * Declares the four-entry send body layout for MY29; the response has no declared fields or parse
 * override.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

public class CTR_MY29 extends CPacketBody {
	public static final String ActionID = "MY29";

	public CTR_MY29() {
		super();

		sendBodyFields = FieldSpec.fromCodes((short)1,
				new int[] { 160, 60, 1, 60});
	}
}
