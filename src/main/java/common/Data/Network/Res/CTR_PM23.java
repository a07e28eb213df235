/*
 * Defines the PM23 request as three send fields; parse only calls the base class and stores no
 * response values.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

/**
 * 자동 업데이트 설정 해제
 */
public class CTR_PM23 extends CPacketBody {
    public static final String ActionID = "PM23";

    public CTR_PM23() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{11, 40, 100});
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
    }
}
