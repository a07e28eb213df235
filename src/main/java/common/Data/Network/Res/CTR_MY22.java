/*
 * Declares the three-entry send body layout for MY22; no response fields are declared or parsed.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

public class CTR_MY22 extends CPacketBody {
	public static final String ActionID = "MY22";
	
	public CTR_MY22() {
		super();
		
		sendBodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 6, 7, 12 });
	}
}
