/*
 * Only a two-field request layout is defined here. parse runs the base field-list parse with
 * whatever bodyFields the base class holds and keeps none of the values.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

import java.util.List;

public class CTR_IN08 extends CPacketBody {
    public static final String ActionID = "IN08";

    public CTR_IN08() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[] { 4, -1 });
    }

    @Override
    public void parse(byte[] body) {
        super.parse(body);
        if (bodyValueList == null) {
            return;
        }
        List<String> list = bodyValueList;
        if (list.size() > 0) {
            // 수신 데이터는 사용하지 않음.
        }
    }
}
