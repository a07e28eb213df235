/*
 * Response body for action OR05 with the same shape as OR04 plus one extra flag string. It reads a
 * warning indicator, the flag, a popup length and the popup text, in that order.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_OR05 extends CPacketBody {
    public static final String ActionID = "OR05";

    public CTR_OR05() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                6
                , 1, 9, 12
        });
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                1 // 경고 여부
                , 1 // 경고 여부 플래그
                , 4 // 팝업 길이
				, -1 // 팝업내용
		});
        // The reply spec has four codes and parse reads four values in the same order. Because the
        // flag comes before it, the popup text is the fourth value, one slot later than in OR04.
        FieldSpec.setType(bodyFields, 2, new int[]{3});

    }

    public String	orderWarningYn;
    public String	orderWarningFlag;
    public int		orderWarningPopupLen;
    public String	orderWarningPopup;

    @Override
    public void parse(byte[] inBytes) {
        super.parse(inBytes);
        if (bodyValueList == null) {
            return;
        }

        List<String> dataList = bodyValueList;
        int index = 0;
        if (dataList.size() > index) {
            orderWarningYn		= DataUtils.getStringAt(dataList, index++);
            orderWarningFlag	= DataUtils.getStringAt(dataList, index++);
            orderWarningPopupLen= DataUtils.getIntAt(dataList, index++);
            orderWarningPopup	= DataUtils.getStringAt(dataList, index++);
        }
    }

}
