/*
 * Parses a six-field notice response through the base class's field-list parse: a flag, a display
 * value, and a title and content text, each preceded by its length.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_IN04 extends CPacketBody {
    public static final String ActionID = "IN04";

    /**
     * 무조건노출
     */
    public static final int NOTI_DISP_UNCONDITIONAL = 0;

    /**
     * These are the expected notiYn values; parse stores the received text without checking it
     * against them.
     */
    public static final String NOTI_YN_Y = "Y";
    public static final String NOTI_YN_N = "N";

    public String notiYn;
    public int notiDisp;
    public int notiTitleLen;
    public String notiTitle;
    public int notiContentLen;
    public String notiContent;

    public CTR_IN04() {
        bodyFields = FieldSpec.fromCodes((short) 1, new int[] { 1, 2, 2, -1, 4, -1 });
        // Positions 3 and 5, the two texts, get type 0x02.
        FieldSpec.setType(bodyFields, 0x02, new int[] { 3, 5 });
    }

    @Override
    public void parse(byte[] body) {
        super.parse(body);
        if (bodyValueList == null) {
            return;
        }
        List<String> body2 = bodyValueList;
        // Fields are read by position, so the order must match the constructor's layout. An empty
        // list leaves every field as it was.
        if (body2.size() > 0) {
            notiYn = DataUtils.getStringAt(body2, 0);

            notiDisp = DataUtils.getIntAt(body2, 1);

            notiTitleLen = DataUtils.getIntAt(body2, 2);

            notiTitle = DataUtils.getStringAt(body2, 3);

            notiContentLen = DataUtils.getIntAt(body2, 4);

            notiContent = DataUtils.getStringAt(body2, 5);
        }
    }
}
