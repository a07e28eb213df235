/*
 * Reads the single value from the response body and keeps it as the string isHoliday.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

/**
 * 국내 증시 휴일
 *
 */
public class CTR_CO02 extends CPacketBody {
	public final static String ActionID = "CO02";

	public CTR_CO02()
	{
		bodyFields				= FieldSpec.fromCodes((short) 1, 				new int[] {1});
	}

	/** 응답값 정의 **/
	public String  isHoliday;

	@Override
	public void parse(byte[] body)
	{
		super.parse(body);
		if( this.bodyValueList == null )return;
		List<String> vals = this.bodyValueList;
		// If the body yields no values, the field keeps its earlier value, which is null on a new
		// object.
		if (vals.size() > 0) {
			int index = 0;
			isHoliday = DataUtils.getStringAt(vals, index++);
		}
	}
}
