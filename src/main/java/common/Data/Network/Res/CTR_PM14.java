/*
 * Defines the PM14 request as three send fields; parse only delegates to the base class, so no
 * response data is stored here.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

/**
 * 장바구니 추가
 */
public class CTR_PM14 extends CPacketBody {
    public static final String ActionID = "PM14";

    public CTR_PM14() {
        sendBodyFields = FieldSpec.fromCodes((short) 1,
               new int[]{12, 10, 10});
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
    }
}
