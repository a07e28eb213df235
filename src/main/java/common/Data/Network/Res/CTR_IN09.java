/*
 * Parses a response of two fields built from the same size code and stores them, in order, as iv
 * and key.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_IN09 extends CPacketBody {
    public static final String ActionID = "IN09";

    public String iv;
    public String key;

    public CTR_IN09() {
        bodyFields = FieldSpec.fromCodes((short) 1, new int[] { 16, 16 });
    }

    @Override
    public void parse(byte[] body) {
        super.parse(body);
        if (bodyValueList == null) {
            return;
        }
        List<String> body2 = bodyValueList;
        // An empty value list leaves both fields unchanged. Both are stored as the strings
        // getStringAt returns.
        if (body2.size() > 0) {
            iv = DataUtils.getStringAt(body2, 0);

            key = DataUtils.getStringAt(body2, 1);
        }
    }
}
