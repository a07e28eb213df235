/*
 * Holds only the PM13 request layout of three send fields; parse adds nothing beyond the base
 * class, and no response values are kept here.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

/**
 * 자동 업데이트 설정 해제
 */
@Deprecated
public class CTR_PM13 extends CPacketBody {
    public static final String ActionID = "PM13";

    public CTR_PM13() {
        sendBodyFields = FieldSpec.fromCodes((short) 1,
                new int[]{11, 10, 10});
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
    }
}
