/*
 * Builds the MY17 request body layout from a two-entry send field list plus one setType call, and
 * parses no response.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

public class CTR_MY17 extends CPacketBody {
	public static final String ActionID = "MY17";

	public CTR_MY17() {
		super();
		
		sendBodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 12, 30 });
		FieldSpec.setType(sendBodyFields, 2, new int[] { 1});
	}
}
