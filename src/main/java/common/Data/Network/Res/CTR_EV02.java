/*
 * Reads a single long value, lastUpdateTime, from the only body field.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_EV02 extends CPacketBody {
	// 응답값 정의
	public final static String ActionID = "EV02";

	public CTR_EV02()
	{
		int[] bodyFields = {14};

		this.bodyFields	= FieldSpec.fromCodes((short) 1, bodyFields);
	}

	/**
	 * Read with getLongAt from the first value. It stays 0 on a new object when the body yields no
	 * values.
	 */
	public long lastUpdateTime;
	@Override
	public void parse(byte[] body)
	{
		super.parse(body);

		if( this.bodyValueList == null )return;

		List<String> vals = this.bodyValueList;

		if (vals.size() > 0) {
			int i = 0;
			lastUpdateTime = DataUtils.getLongAt(vals, i++);
		}
	}
}
