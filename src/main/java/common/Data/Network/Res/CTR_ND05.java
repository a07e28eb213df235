/*
 * Response body for action ND05 that sends a one-code request spec and reads a four-value reply,
 * in wire order, into two pairs of a URL length string and a URL string.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_ND05 extends CPacketBody {
	public static final String ActionID = "ND05";
	
	public String newUrlLen1;
	public String newsUrl1;
	
	public String newUrlLen2;
	public String newsUrl2;
	
	public CTR_ND05() {
		sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{6});
		// The reply spec has four codes, one for each value read in parse. Adding a field means
		// extending both this array and the read sequence below.
		bodyFields = FieldSpec.fromCodes((short) 1, new int[]{3, -1, 3, -1});
		FieldSpec.setType(bodyFields, 2, new int[]{1, 3});
	}
	
	@Override
	public void parse(byte[] inBytes) {
		super.parse(inBytes);
		if(bodyValueList == null) { return; }
		final List<String> data = bodyValueList;
		int index = 0;
		if(data.size() > index) {
			newUrlLen1 = DataUtils.getStringAt(data, index++);
			newsUrl1 = DataUtils.getStringAt(data, index++);
			
			newUrlLen2 = DataUtils.getStringAt(data, index++);
			newsUrl2 = DataUtils.getStringAt(data, index++);
		}
	}
	
}
