/*
 * Reads a length and then a text value from the body. contents comes from the second value after
 * the inherited parse has split the body using the two codes set in the constructor.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

/**
 * 공지사항
 *
 */
public class CTR_CO04 extends CPacketBody {
	public final static String ActionID = "CO04";

	public CTR_CO04()
	{
		int[] sendFields = {5};
		int[] bodyFields = {4, -1};

		sendBodyFields	= FieldSpec.fromCodes((short) 1, 	sendFields);
		this.bodyFields	= FieldSpec.fromCodes((short) 1, 	bodyFields);
		FieldSpec.setType(this.bodyFields, 2, new int[]{1});
	}

	/** 응답값 정의 **/
	public int contentLen = 0;
	/**
	 * Starts null and stays null when the body yields no values. contentLen is stored but is not
	 * used to trim contents.
	 */
	public String contents = null;

	@Override
	public void parse(byte[] body)
	{
		super.parse(body);
		if( this.bodyValueList == null )return;

		List<String> vals = this.bodyValueList;
		if (vals.size() > 0) {
			int index = 0;
			contentLen = DataUtils.getIntAt(vals, index++);
			contents = DataUtils.getStringAt(vals, index++);
		}
	}
}
