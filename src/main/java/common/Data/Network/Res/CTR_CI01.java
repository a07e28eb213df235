/*
 * Holds the CI01 response as one flat record: the constructor declares a one-entry request spec
 * and a sixteen-entry response spec, and parse lets the base class split the bytes into
 * bodyValueList, then copies each position into a field. Positions 1 and 6 are read as ints and
 * the rest as strings, so the order of codes in bodyFields must match the index order used in
 * parse.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

public class CTR_CI01 extends CPacketBody {
    public static final String ActionID = "CI01";

    public String trdDate;        // 거래일
    public int investType;        // 구분
    public String cnsRating;        // 컨센서스 실적상태
    public String cnsPrice;    // 컨센서스 실적
    public String eps;            // EPS
    public String per;            // PER
    public int cnsCnt;        // 컨센서스 집계 기관수
    public String closePrice;        // 종가
    public String highPrice52Week;    // 52주 고가
    public String lowPrice52Week;    // 52주 저가
    public String parPrice;            // 액면가
    public String accVolume;        // 누적거래량
    public String accTurnover;        // 누적거래대금
    public String mktVal;            // 시가총액
    public String freeFloatRate;    // 유통비율
    public String frgnStkRate;    // 외국인 보유율

    public CTR_CI01() {
        isZiped = false;
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{6});
        bodyFields = FieldSpec.fromCodes((short) 1,
                new int[]{8, 1, 15, 9, 33, 33, 4, 9, 9, 9, 9, 12, 19, 19, 9, 9});
        // Must come after the fromCodes call on the line above, since it works on the bodyFields
        // list that call creates.
        FieldSpec.setType(bodyFields, 2, new int[]{2});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public void parse(byte[] bytes) {
        super.parse(bytes);

        // When super.parse leaves bodyValueList null, no field is assigned and every field keeps
        // its previous value.
        if (this.bodyValueList == null) return;

        final int size = bodyValueList.size();

        // One non-empty list fills all sixteen fields; indexes 0 to 15 follow the sixteen codes
        // given to bodyFields.
        if (size > 0) {
            trdDate = DataUtils.getStringAt(bodyValueList, 0);
            investType = DataUtils.getIntAt(bodyValueList, 1);
            cnsRating = DataUtils.getStringAt(bodyValueList, 2);
            cnsPrice = DataUtils.getStringAt(bodyValueList, 3);
            eps = DataUtils.getStringAt(bodyValueList, 4);
            per = DataUtils.getStringAt(bodyValueList, 5);
            cnsCnt = DataUtils.getIntAt(bodyValueList, 6);
            closePrice = DataUtils.getStringAt(bodyValueList, 7);
            highPrice52Week = DataUtils.getStringAt(bodyValueList, 8);
            lowPrice52Week = DataUtils.getStringAt(bodyValueList, 9);
            parPrice = DataUtils.getStringAt(bodyValueList, 10);
            accVolume = DataUtils.getStringAt(bodyValueList, 11);
            accTurnover = DataUtils.getStringAt(bodyValueList, 12);
            mktVal = DataUtils.getStringAt(bodyValueList, 13);
            freeFloatRate = DataUtils.getStringAt(bodyValueList, 14);
            frgnStkRate = DataUtils.getStringAt(bodyValueList, 15);
        }
    }
}
