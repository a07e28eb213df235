package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_IN02 extends CPacketBody {
    public static final String ActionID = "IN02";

    /**
     * 강제 업그레이드. 긴급
     */
    public static final String UPGRAGE_TYPE_F = "F";
    /**
     * 선택 업그레이드
     */
    public static final String UPGRAGE_TYPE_C = "C";
    /**
     * 업그레이드 되지 않음 (최신버전만)
     */
    public static final String UPGRAGE_TYPE_N = "N";

    /**
     * 수정구분(F: 강제수정/긴급, C: 선택수정, N: 업데이트 되지 않음) <br>
     * - 'C' 일 경우 [나중에] 버튼 출현. <br>
     * - 최신버전에서는 사용하지 않음. <br>
     * - 강제업그레이드 팝업 버튼 내용: '다음에 다시하기' 버튼 대신 '종료' 버튼. <br>
     * - 선택 업그레이드에서 [나중에] 버튼 선택시 앱 메인 화면.
     */
    public String upgradeType; // 대문자 문자 1개로 구분
    /**
     * 만료일. n일 이내 처리 <br>
     * 0이면 다음에 다시하기 없음. <br>
     */
    public int upgradeDisp; // 만료일.
    /**
     * 업그레이드 내용 길이
     */
    public int upgradeMsgLen;
    /**
     * 업그레이드 내용
     */
    public String upgradeMsg;
    /**
     * 다운로드 경로 길이
     */
    public int downUrlLen;
    /**
     * 다운로드 경로
     */
    public String downUrl;

    public CTR_IN02() {
        // Response order: type, expiry days, message length, message, URL length, URL. Entries 3
        // and 5 are typed 0x02.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[] { 1, 2, 4, -1, 4, -1 });
        FieldSpec.setType(bodyFields, 0x02, new int[] { 3, 5 });
    }

    @Override
    public void parse(byte[] body) {
        super.parse(body);
        if (bodyValueList == null) {
            return;
        }
        List<String> body2 = bodyValueList;
        if (body2.size() > 0) {
            // Stored as received; it is not checked against the F, C and N constants here.
            upgradeType = DataUtils.getStringAt(body2, 0);

            // Per the field doc, 0 means the later option is not offered.
            upgradeDisp = DataUtils.getIntAt(body2, 1);

            upgradeMsgLen = DataUtils.getIntAt(body2, 2);

            upgradeMsg = DataUtils.getStringAt(body2, 3);

            downUrlLen = DataUtils.getIntAt(body2, 4);

            downUrl = DataUtils.getStringAt(body2, 5);
        }
    }
}
