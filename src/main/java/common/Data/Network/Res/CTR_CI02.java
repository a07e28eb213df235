/*
 * Decodes the CI02 response into four groups of five strings, each group a year-month plus sales,
 * operating profit, net profit and EPS. The constructor's twenty-entry response spec is read by
 * parse in blocks of five. The four yymm accessor methods pass the raw year-month through
 * convertDataYyyyDotMm, while the public fields keep the raw text.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;
import common.util.Logger;

public class CTR_CI02 extends CPacketBody {
    public static final String ActionID = "CI02";

    public String yymmYearE;
    public String salesYearE;
    public String operProfitYearE;
    public String netProfitYearE;
    public String epsYearE;

    public String yymmYearP;
    public String salesYearP;
    public String operProfitYearP;
    public String netProfitYearP;
    public String epsYearP;

    public String yymmQuarterE;
    public String salesQuarterE;
    public String operProfitQuarterE;
    public String netProfitQuarterE;
    public String epsQuarterE;

    public String yymmQuarterP;
    public String salesQuarterP;
    public String operProfitQuarterP;
    public String netProfitQuarterP;
    public String epsQuarterP;

    public CTR_CI02() {
        isZiped = false;
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{6, 1});
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{10, 15, 15, 15, 15, 10, 15, 15, 15, 15
                , 10, 15, 15, 15, 15
                , 10, 15, 15, 15, 15});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Turns the first six characters into year, a dot and month: "123456" gives "1234.56", and
     * longer input drops the rest. Null or empty input returns "" directly; input of one to five
     * characters makes substring throw, which is caught and logged, so the result is also "".
     */
    private String convertDataYyyyDotMm(String srcstr) {
        if (srcstr == null || srcstr.length() == 0)
            return "";

        String str = "";

        try {
            String year = srcstr.substring(0, 4);
            String month = srcstr.substring(4, 6);
            str = year + "." + month;
        } catch (Exception e) {
            Logger.d(TAG, "날짜 변환이 실패하였습니다. " + (srcstr == null ? "Null Value" : srcstr));
        }

        return str;
    }

    @Override
    public void parse(byte[] bytes) {
        super.parse(bytes);

        // Without a body list nothing is assigned, and the accessors below format whatever the
        // fields already hold.
        if (this.bodyValueList == null) return;

        final int size = bodyValueList.size();

        // Blocks are assigned in P, E order: indexes 0-4 fill the YearP fields, 5-9 YearE, 10-14
        // QuarterP and 15-19 QuarterE, which differs from the declaration order above.
        if (size > 0) {
            yymmYearP = DataUtils.getStringAt(bodyValueList, 0);
            salesYearP = DataUtils.getStringAt(bodyValueList, 1);
            operProfitYearP = DataUtils.getStringAt(bodyValueList, 2);
            netProfitYearP = DataUtils.getStringAt(bodyValueList, 3);
            epsYearP = DataUtils.getStringAt(bodyValueList, 4);

            yymmYearE = DataUtils.getStringAt(bodyValueList, 5);
            salesYearE = DataUtils.getStringAt(bodyValueList, 6);
            operProfitYearE = DataUtils.getStringAt(bodyValueList, 7);
            netProfitYearE = DataUtils.getStringAt(bodyValueList, 8);
            epsYearE = DataUtils.getStringAt(bodyValueList, 9);

            yymmQuarterP = DataUtils.getStringAt(bodyValueList, 10);
            salesQuarterP = DataUtils.getStringAt(bodyValueList, 11);
            operProfitQuarterP = DataUtils.getStringAt(bodyValueList, 12);
            netProfitQuarterP = DataUtils.getStringAt(bodyValueList, 13);
            epsQuarterP = DataUtils.getStringAt(bodyValueList, 14);

            yymmQuarterE = DataUtils.getStringAt(bodyValueList, 15);
            salesQuarterE = DataUtils.getStringAt(bodyValueList, 16);
            operProfitQuarterE = DataUtils.getStringAt(bodyValueList, 17);
            netProfitQuarterE = DataUtils.getStringAt(bodyValueList, 18);
            epsQuarterE = DataUtils.getStringAt(bodyValueList, 19);
        }
    }

    /**
     * Each of these four accessors shares the name of a raw field and returns that field
     * reformatted, so callers get "1234.56" style text, or "" while the field is still null.
     */
    public String yymmYearP() {
        return convertDataYyyyDotMm(yymmYearP);
    }

    public String yymmYearE() {
        return convertDataYyyyDotMm(yymmYearE);
    }

    public String yymmQuarterE() {
        return convertDataYyyyDotMm(yymmQuarterE);
    }

    public String yymmQuarterP() {
        return convertDataYyyyDotMm(yymmQuarterP);
    }
}
