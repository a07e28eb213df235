/*
 * Only a four-field request layout is defined here; parse is empty, so no response values are
 * kept.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

public class CTR_IN11 extends CPacketBody {
    public static final String ActionID = "IN11";

    public CTR_IN11() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[] { 3, 3, 4, -1 });
    }

    @Override
    public void parse(byte[] body) {

    }
}
