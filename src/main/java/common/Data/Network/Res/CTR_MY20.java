/*
 * Declares a one-entry send body layout for MY20, with no response fields or parse override.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

public class CTR_MY20 extends CPacketBody {
	public static final String ActionID = "MY20";

	public CTR_MY20() {
		super();
		
		sendBodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 3});
	}
}
