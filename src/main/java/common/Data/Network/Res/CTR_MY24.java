/*
 * Declares the MY24 send layout as one body field followed by repeated one-field rows; no response
 * parsing is defined.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

public class CTR_MY24 extends CPacketBody {
	public static final String ActionID = "MY24";

	public CTR_MY24() {
		super();
		
		sendBodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 2 });
		sendBodyRowFields = FieldSpec.fromCodes((short)1, 
				new int[] { 6 });
	}
}
