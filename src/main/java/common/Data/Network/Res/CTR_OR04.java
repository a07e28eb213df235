/*
 * Response body for action OR04 that sends a four-code request spec and reads a warning indicator,
 * a popup length and the popup text from the reply.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_OR04 extends CPacketBody {
    public static final String ActionID = "OR04";

    public CTR_OR04() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                6
                , 1, 9, 12
        });
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                1 // 경고 여부
				, 4 // 팝업 길이
				, -1 // 팝업내용
		});
        FieldSpec.setType(bodyFields, 2, new int[]{2});
    }

    public String orderWarningYn;
    public int orderWarningPopupLen;
    public String orderWarningPopup;

    @Override
    public void parse(byte[] inBytes) {
        super.parse(inBytes);
        if (bodyValueList == null) {
            return;
        }

        List<String> data = bodyValueList;
        int index = 0;
        if (data.size() > index) {
        	orderWarningYn	= DataUtils.getStringAt(data, index++);
        	// The length is read as an int and the text is read separately as a string, so the two
        	// are not compared here.
        	orderWarningPopupLen	= DataUtils.getIntAt(data, index++);
        	orderWarningPopup	= DataUtils.getStringAt(data, index++);
        }
    }

}
