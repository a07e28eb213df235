/*
 * Parses a five-field response with the base class's field-list parse: a flag, then a title and a
 * content text, each preceded by its own length field.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_IN01 extends CPacketBody {
    public static final String ActionID = "IN01";

    public String notiYn;
    public int notiTitleLen;
    public String notiTitle;
    public int notiContentLen;
    public String notiContent;

    public CTR_IN01() {
        bodyFields = FieldSpec.fromCodes((short) 1, new int[] { 1, 2, -1, 4, -1 });
        // Positions 2 and 4, the title and content texts, get type 0x02. Their length fields sit
        // right before them at 1 and 3.
        FieldSpec.setType(bodyFields, 0x02, new int[] { 2, 4 });
    }

    @Override
    public void parse(byte[] body) {
        super.parse(body);
        if (bodyValueList == null) {
            return;
        }
        List<String> body2 = bodyValueList;
        // Values are read by position from bodyValueList, so this order must follow the
        // constructor's layout. An empty list leaves every field unchanged.
        if (body2.size() > 0) {
            notiYn = DataUtils.getStringAt(body2, 0);

            notiTitleLen = DataUtils.getIntAt(body2, 1);

            notiTitle = DataUtils.getStringAt(body2, 2);

            notiContentLen = DataUtils.getIntAt(body2, 3);

            notiContent = DataUtils.getStringAt(body2, 4);
        }
    }
}
