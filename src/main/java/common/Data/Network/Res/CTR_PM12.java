/*
 * Holds only the PM12 request layout: ten send fields, with fields 5 and 6 marked with type code
 * 2. parse just delegates to the base class and adds no response fields.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

/**
 * 결제 및 자동 업데이트 설정
 */
@Deprecated
public class CTR_PM12 extends CPacketBody {
    public static final String ActionID = "PM12";
    public static final String REQ_TYPE_NEW_PAY = "1";           /* 신규 결제 */
    public static final String REQ_TYPE_UPDATE_AUTO = "2";       /* 자동 업데이트 */

    public CTR_PM12() {
        sendBodyFields = FieldSpec.fromCodes(
                (short) 1,
                new int[]{1, 4, 17, 10, 10, 50, 30, 10, 8, 8});
        FieldSpec.setType(sendBodyFields, 2, new int[]{5, 6});
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
    }
}
