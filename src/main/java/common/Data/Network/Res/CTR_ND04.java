/*
 * Sends a two-field ND04 request and turns the whole response into discContent instead of using
 * field-based parsing.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

public class CTR_ND04 extends CPacketBody {
	public static final String ActionID = "ND04";
	
	public CTR_ND04() {
		super();
		isZiped = true;
		sendBodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 6, 6 });
	}
	
	//===================================================
	//==	응답부.
	//===================================================
	public String discContent;		//	공시내용

	// 응답 전체를 공시내용 문자열로 디코딩한다.
	@Override
	public void parse(byte[] rData) {
		// A null or empty response leaves discContent unchanged. super.parse is never called here,
		// so no body value lists are filled.
		if(rData != null && rData.length > 0){

			this.discContent = DataUtils.decodeTrimmed(rData, 0, rData.length);

		}
	}
}
