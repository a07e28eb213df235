/*
 * Reads three values in order: a version string, a length, and a download URL string. The values
 * come from bodyValueList after the inherited parse has split the body.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

/**
 * 앱 버전 체크
 *
 */
public class CTR_CO01 extends CPacketBody {
	public final static String ActionID = "CO01";

	public CTR_CO01()
	{
		bodyFields				= FieldSpec.fromCodes((short) 1, new int[] {10, 4, -1});
		FieldSpec.setType(bodyFields, 2, new int[]{2});
	}

	/** 응답값 정의 **/
	public String version;
	/**
	 * Stored as sent; parse does not use it to cut or check downUrl.
	 */
	public int downUrlLen;
	public String downUrl;

	@Override
	public void parse(byte[] body)
	{
		super.parse(body);
		if( this.bodyValueList == null )return;

		List<String> vals = this.bodyValueList;
		// With no values, all three fields keep their earlier values, which are null or 0 on a new
		// object.
		if (vals.size() > 0) {
			int index = 0;
			version = DataUtils.getStringAt(vals, index++);
			downUrlLen = DataUtils.getIntAt(vals, index++);
			downUrl = DataUtils.getStringAt(vals, index++);
		}
	}
}
