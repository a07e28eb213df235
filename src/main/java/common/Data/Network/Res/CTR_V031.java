package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

/**
 * 전문가 페이지 조회 기록 (프로모션 페이지의 callSendExpertPageView). 읽는 응답 필드는 없다.
 */
public class CTR_V031 extends CPacketBody {
	public static final String ActionID = "V031";

	public CTR_V031() {
		super();

		sendBodyFields = FieldSpec.fromCodes((short)1,
				new int[] { 14, 10, 12 });	// 조회일시, 페이지 ID, 사용자키
	}
}
