package common.Data.Network.Res;

import common.Data.Network.FieldSpec;

/**
 * <pre>
 * 파 일 명 : CTR_IX04.java
 * 설    명 : 지수업종대업종 시세 조회 Response
 * </pre>
 */
public class CTR_IX04 extends CTR_QT06 {

    public static final String ActionID = "IX04";


    //==========================================================================
    /**
     * 생성자
     */
    public CTR_IX04() {

        // SendBodyBlock..
        int fieldCodesSendBody[] = {
                3,          // 업종코드
                3,          // 부가정보코드 (1 일, 2 주, 3 월, 분봉은 100 + 분 + 1: 예 5분 106)
                8           // 요청일자
        };
        // The CTR_QT06 constructor runs first, and these assignments replace its request and body
        // layouts. Parsing is inherited unchanged, so the field order here must suit the parser
        // this class inherits.
        sendBodyFields = FieldSpec.fromCodes((short) 1, fieldCodesSendBody);


        // BodyBlock..
        int fieldCodesBody[] = {
                3,          // 업종코드
                20,         // 업종명
                -4          // 동일품목수
        };
        bodyFields = FieldSpec.fromCodes((short) 1, fieldCodesBody);
        FieldSpec.setType(bodyFields, 2, new int[]{1});


        // BodyRowBlock..
        int fieldCodesBodyRow[] = {
                8,          // 일자
                -4,         // 전대비(현재가)
                -4,         // 등락률(%)
                -4,         // 거래량(천)
                -4,         // 거래대금(백만)
                12          // 동일품목
        };
        bodyRowFields = FieldSpec.fromCodes((short) 1, fieldCodesBodyRow);


        // Zip압축여부
        isZiped = true;

    }
}
