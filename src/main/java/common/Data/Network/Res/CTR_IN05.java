/*
 * Parses a two-field response, a length and then the text it measures, into srkLen and srk.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_IN05 extends CPacketBody {
    public static final String ActionID = "IN05";

    public int srkLen;
    public String srk;

    public CTR_IN05() {
        bodyFields = FieldSpec.fromCodes((short) 1, new int[] { 4, -1 });
    }

    @Override
    public void parse(byte[] body) {
        super.parse(body);
        if (bodyValueList == null) {
            return;
        }
        List<String> body2 = bodyValueList;
        // An empty value list leaves both fields unchanged. srkLen is stored as received and is
        // not used to cut srk.
        if (body2.size() > 0) {
            srkLen = DataUtils.getIntAt(body2, 0);

            srk = DataUtils.getStringAt(body2, 1);
        }
    }
}
