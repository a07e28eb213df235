/*
 * Holds only the PM22 request layout: ten send fields, with field 7 marked with type code 2. parse
 * delegates wholly to the base class, so no response values are kept.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;

/**
 * 결제 및 자동 업데이트 설정
 */
public class CTR_PM22 extends CPacketBody {
    public static final String ActionID = "PM22";
    public static final String REQ_TYPE_NEW_PAY = "1";           /* 신규 결제 */
    public static final String REQ_TYPE_UPDATE_AUTO = "2";       /* 자동 업데이트 */

    public CTR_PM22() {
        sendBodyFields = FieldSpec.fromCodes(
                (short) 1,
                new int[]{1, 4, 11, 40, 200, 40, 100, 60, 10, 10});
        FieldSpec.setType(sendBodyFields, 2, new int[]{7});
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
    }
}
