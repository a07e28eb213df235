/*
 * Parses one Y/N flag from the MY11 response and exposes it as a boolean.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY11 extends CPacketBody {
	public final static String ActionID = "MY11";

	public String sktUserYn;

	public CTR_MY11() {
		bodyFields = FieldSpec.fromCodes((short)1, new int[]{
				1,
		});
	}

	@Override
	public void parse(byte[] bodyData) {
		super.parse(bodyData);
		if( bodyValueList == null ){
			return;
		}

		List<String> fieldValueList = bodyValueList;
		if( fieldValueList.size() > 0 ){
			// 일반
			sktUserYn = DataUtils.getStringAt(fieldValueList, 0);
		}
	}

	/**
	 * Only an exact "Y" gives true; null, left when parse found no values, gives false.
	 */
	public boolean isSktUser(){
		return "Y".equals(sktUserYn);
	}
}
