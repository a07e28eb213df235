package common.Data.Network.Res;

import common.Data.Network.CPacketBody;

/**
 * 변경 약관 자동 동의 등록. 보내는 값도, 읽는 응답 필드도 없다.
 */
public class CTR_MY09 extends CPacketBody {
	public static final String ActionID = "MY09";

	public CTR_MY09() {
		super();
	}
}
