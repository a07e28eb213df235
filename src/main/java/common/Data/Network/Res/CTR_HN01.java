/*
 * Reads a two-field response, a length and then a URL, through the base class's field-list parse
 * and keeps both values in public fields.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_HN01 extends CPacketBody {
    public static final String ActionID = "HN01";

    /**
     * 실시간 중계 URL 사용길이
     */
    public int stockAdviceUrlLen;
    /**
     * 실시간 중계 URL
     */
    public String stockAdviceUrl;

    public CTR_HN01() {
        bodyFields = FieldSpec.fromCodes((short) 1, new int[] { 3, -1 });
        // Position 1, the URL read below, is tagged with type 0x02.
        FieldSpec.setType(bodyFields, 0x02, new int[] { 1 });
    }

    @Override
    public void parse(byte[] body) {
        super.parse(body);
        if (bodyValueList == null) {
            return;
        }
        List<String> body2 = bodyValueList;
        // An empty value list leaves both fields unchanged. The length is stored as received and
        // is not used to cut the URL.
        if (body2.size() > 0) {
            stockAdviceUrlLen = DataUtils.getIntAt(body2, 0);

            stockAdviceUrl = DataUtils.getStringAt(body2, 1);
        }
    }
}
