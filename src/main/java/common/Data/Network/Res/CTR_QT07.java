/*
 * Reuses the CTR_QT06 parsing and parceling for the QT07 query. Its constructor runs after the
 * parent's and replaces the request, header and row specs, so the inherited parse reads rows with
 * this layout.
 */
package common.Data.Network.Res;

import common.Data.Network.FieldSpec;

/**
 * 기간별 시세 조회
 */

public class CTR_QT07 extends CTR_QT06 {
    public static final String ActionID = "QT07";


    public CTR_QT07() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                6

                , 2
        });

        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                6
                , 20
                , -4
        });

        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{
                6

                , -4
                , -4
                , -4
                , -4

                , 12
        });

        FieldSpec.setType(bodyFields, 2, new int[]{
                1
        });
        isZiped = true;
    }
}
