/*
 * Response body for action A311: the base parse splits the bytes, and the first body value is kept
 * as the int result.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

public class CTR_A311 extends CPacketBody {
    public static final String ActionID = "A311";

    public int result;        // 결과

    public CTR_A311() {
        sendBodyFields = FieldSpec.fromCodes((short) 2, new int[]{11, 11});
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{1});
    }

    @Override
    public void parse(byte[] bytes) {
        super.parse(bytes);

        // A null body list leaves result at its previous value, 0 on a new object.
        if (bodyValueList == null) return;

        final int size = bodyValueList.size();

        if (size > 0) result = DataUtils.getIntAt(bodyValueList, 0);
    }
}
