/*
 * Only a four-field request layout is defined here; parse ignores the response body entirely.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

public class CTR_IN12 extends CPacketBody {
    public static final String ActionID = "IN12";

    public CTR_IN12() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[] { 24, 24, 1, 1 });
    }

    @Override
    public void parse(byte[] body) {

    }
}
