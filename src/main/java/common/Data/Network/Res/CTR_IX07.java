/*
 * Decodes an IX07 response into rows of investor trading figures. Each row carries a market code,
 * a date and time, and eighteen sell, buy and net-buy amounts and quantities for three investor
 * groups. The constructor declares a body block holding the list count and a 21-field row layout.
 * parse reads the count, stores it in rowCount and calls parseRepeat. It then copies each
 * non-empty value list from bodyValueRowList into a RowData field by field, all as strings.
 * RowData can also format its date and time into a display line.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.Data.BaseInfo;
import common.util.DataUtils;
import common.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 파 일 명 : CTR_IX07.java
 * 설    명 : 지수 - 실시간투자자정보
 * </pre>
 */
public class CTR_IX07 extends CPacketBody {

    //////////////////////////////////////////////////////////////////////////
    // Code
    //////////////////////////////////////////////////////////////////////////
    public static final String ActionID = "IX07";

    // 코스피/코스닥 구분코드
    public static final String CODE_KOSPI = "01";
    /**
     * Together with CODE_KOSPI above, these two-character market codes differ from the
     * three-character codes with the same names in CTR_IX01 and CTR_IX02.
     */
    public static final String CODE_KOSDAQ = "02";


    //////////////////////////////////////////////////////////////////////////
    // Member
    //////////////////////////////////////////////////////////////////////////
    // listCnt
    public int listCnt;

    // rowList
    public static class RowData extends BaseInfo implements Serializable {

        // 코스피코스닥구분
        public String stockCode;

        // 거래일자
        public String tradeDate;

        // 데이터시간
        public String dataTime;

        // 개인매도금액
        public String individualAskAmount;

        // 외국인매도금액
        public String foreignAskAmount;

        // 기관매도금액
        public String institutionAskAmount;

        // 개인매도수량
        public String individualAskQty;

        // 외국인매도수량
        public String foreignAskQty;

        // 기관매도수량
        public String institutionAskQty;


        // 개인매수금액
        public String individualBidAmount;

        // 외국인매수금액
        public String foreignBidAmount;

        // 기관매수금액
        public String institutionBidAmount;

        // 개인매수수량
        public String individualBidQty;

        // 외국인매수수량
        public String foreignBidQty;

        // 기관매수수량
        public String institutionBidQty;


        // 개인순매수금액
        public String individualNetBidAmount;

        // 외국인순매수금액
        public String foreignNetBidAmount;

        // 기관순매수금액
        public String institutionNetBidAmount;

        // 개인순매수수량
        public String individualNetBidQty;

        // 외국인순매수수량
        public String foreignNetBidQty;

        // 기관순매수수량
        public String institutionNetBidQty;

        // ===================================================================
        // 날짜 가공..
        public String getDateTimeString2() {
            // This placeholder is returned unchanged when tradeDate or dataTime is null or too
            // short, because the substring calls below then throw and the catch only logs.
            String ret = "Update ----.--.-- --:--";
            try {
                // Splits tradeDate into four, two and two characters. From dataTime it takes the
                // first two characters, a colon, then everything after them: 1530 gives 15:30,
                // while a six-character 153012 gives 15:3012.
                ret = String.format("Update %s.%s.%s %s:%s",
                        tradeDate.substring(0, 4),
                        tradeDate.substring(4, 6),
                        tradeDate.substring(6, 8),
                        dataTime.substring(0, 2), dataTime.substring(2));

                Logger.debug(CTR_IX07.TAG, "getDateTimeString : " + ret);
            } catch (Exception e) {
                // The error path logs the exception text and falls through to return the
                // placeholder.
                Logger.error(CTR_IX07.TAG, "getDateTimeString() Exception : " + e.toString());
            }

            return ret;
        }

        /**
         * Prints one labelled line per field, each ending in a newline. Amounts and quantities
         * print as the raw strings, without the million and thousand units noted in the layout.
         */
        @Override
        public String toString() {
            String ret = "";

            ret += "code : " + stockCode + "\n";
            ret += "date : " + tradeDate + "\n";
            ret += "dataTime : " + dataTime + "\n";

            ret += "indiAskAmt : " + individualAskAmount + "\n";
            ret += "foreAskAmt : " + foreignAskAmount + "\n";
            ret += "instAskAmt : " + institutionAskAmount + "\n";

            ret += "indiAskQty : " + individualAskQty + "\n";
            ret += "foreAskQty : " + foreignAskQty + "\n";
            ret += "instAskQty : " + institutionAskQty + "\n";

            ret += "indiBdiAmt : " + individualBidAmount + "\n";
            ret += "foreBidAmt : " + foreignBidAmount + "\n";
            ret += "instBidamt : " + institutionBidAmount + "\n";

            ret += "indiBidQty : " + individualBidQty + "\n";
            ret += "foreBidQty : " + foreignBidQty + "\n";
            ret += "instBidQty : " + institutionBidQty + "\n";

            ret += "indiNetBidAmt : " + individualNetBidAmount + "\n";
            ret += "foreNetBidAmt : " + foreignNetBidAmount + "\n";
            ret += "instNetBidAmt : " + institutionNetBidAmount + "\n";

            ret += "indiNetBidQty : " + individualNetBidQty + "\n";
            ret += "foreNetBidQty : " + foreignNetBidQty + "\n";
            ret += "instNetBidQty : " + institutionNetBidQty + "\n";

            return ret;
        }
    }

    /**
     * Null until a parse finds repeated rows. It is only reassigned, so an early return leaves the
     * earlier rows in place.
     */
    public List<RowData> rowList = null;


    //==========================================================================
    /**
     * File, InputStream, OutputStream 전송시 내용기술.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing to the parcel, so none of the parsed fields travel through it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    //============================================================================
    /**
     * 생성자
     */
    public CTR_IX07() {

        // BodyBlock..
        int fieldCodes[] = {
                2               // listCnt
        };
        // The body block holds only the list count.
        bodyFields = FieldSpec.fromCodes((short) 1, fieldCodes);

        // 21 row codes in the exact order parse fills RowData: market code, date, time, then six
        // groups of three (individual, foreign, institution). The groups are sell amount, sell
        // quantity, buy amount, buy quantity, net amount and net quantity. Adding a field here
        // means adding its read in parse at the same position.
        int fieldCodesBodyRow[] = {
                2,              // 코스피코스닥구분

                8,              // 거래일자
                4,              // 데이터시간

                12,             // 개인매도금액(백만)
                12,             // 외국인매도금액(백만)
                12,             // 기관매도금액(백만)

                12,             // 개인매도수량(천)
                12,             // 외국인매도수량(천)
                12,             // 기관매도수량(천)


                12,             // 개인매수금액(백만)
                12,             // 외국인매수금액(백만)
                12,             // 기관매수금액(백만)

                12,             // 개인매수수량(천)
                12,             // 외국인매수수량(천)
                12,             // 기관매수수량(천)


                12,             // 개인순매수금액(백만)
                12,             // 외국인순매수금액(백만)
                12,             // 기관순매수금액(백만)

                12,             // 개인순매수수량(천)
                12,             // 외국인순매수수량(천)
                12              // 기관순매수수량(천)
        };
        // No setType call follows this layout, unlike the row layouts in the other response
        // classes here.
        bodyRowFields = FieldSpec.fromCodes((short) 1, fieldCodesBodyRow);
    }

    //==========================================================================
    /**
     * 파싱
     */
    @Override
    public void parse(byte[] buffer) {

        //====================================================================
        super.parse(buffer);

        //====================================================================
        if (bodyValueList == null) {
            // With no decoded body block, nothing is read.
            return;
        }

        //====================================================================
        List<String> data = null;
        int idx = 0;

        //====================================================================
        data = bodyValueList;

        // listCnt
        idx = 0;
        if (data.size() > 0) {
            // An empty body list leaves listCnt at its earlier value.
            listCnt = DataUtils.getIntAt(data, idx++);
        }

        //====================================================================
        rowCount = listCnt;
        // rowCount has to hold listCnt before parseRepeat runs.
        super.parseRepeat(buffer);

        if (bodyValueRowList == null || bodyValueRowList.size() == 0) {
            return;
        }

        List<List<String>> valueRowList = bodyValueRowList;

        //====================================================================
        rowList = new ArrayList<RowData>();
        RowData rowData = null;

        int nRowCount = valueRowList.size();
        List<String> valueList = null;

        for (int i = 0; i < nRowCount; i++) {
            valueList = valueRowList.get(i);

            // Empty rows are skipped, so rowList may hold fewer rows than listCnt.
            if (valueList.size() <= 0) {
                continue;
            }

            rowData = new RowData();

            // The index restarts at 0 for each row and advances once per field, reaching 21 after
            // the last net quantity.
            idx = 0;

            // 코스피코스닥구분
            rowData.stockCode = DataUtils.getStringAt(valueList, idx++);

            // 거래일자
            rowData.tradeDate = DataUtils.getStringAt(valueList, idx++);

            // 데이터시간
            rowData.dataTime = DataUtils.getStringAt(valueList, idx++);


            // 개인매도금액(백만)
            rowData.individualAskAmount = DataUtils.getStringAt(valueList, idx++);

            // 외국인매도금액(백만)
            rowData.foreignAskAmount = DataUtils.getStringAt(valueList, idx++);

            // 기관매도금액(백만)
            rowData.institutionAskAmount = DataUtils.getStringAt(valueList, idx++);


            // 개인매도수량(천)
            rowData.individualAskQty = DataUtils.getStringAt(valueList, idx++);

            // 외국인매도수량(천)
            rowData.foreignAskQty = DataUtils.getStringAt(valueList, idx++);

            // 기관매도수량(천)
            rowData.institutionAskQty = DataUtils.getStringAt(valueList, idx++);


            // 개인매수금액(백만)
            rowData.individualBidAmount = DataUtils.getStringAt(valueList, idx++);

            // 외국인매수금액(백만)
            rowData.foreignBidAmount = DataUtils.getStringAt(valueList, idx++);

            // 기관매수금액(백만)
            rowData.institutionBidAmount = DataUtils.getStringAt(valueList, idx++);


            // 개인매수수량(천)
            rowData.individualBidQty = DataUtils.getStringAt(valueList, idx++);

            // 외국인매수수량(천)
            rowData.foreignBidQty = DataUtils.getStringAt(valueList, idx++);

            // 기관매수수량(천)
            rowData.institutionBidQty = DataUtils.getStringAt(valueList, idx++);


            // 개인순매수금액(백만)
            rowData.individualNetBidAmount = DataUtils.getStringAt(valueList, idx++);

            // 외국인순매수금액(백만)
            rowData.foreignNetBidAmount = DataUtils.getStringAt(valueList, idx++);

            // 기관순매수금액(백만)
            rowData.institutionNetBidAmount = DataUtils.getStringAt(valueList, idx++);


            // 개인순매수수량(천)
            rowData.individualNetBidQty = DataUtils.getStringAt(valueList, idx++);

            // 외국인순매수수량(천)
            rowData.foreignNetBidQty = DataUtils.getStringAt(valueList, idx++);

            // 기관순매수수량(천)
            rowData.institutionNetBidQty = DataUtils.getStringAt(valueList, idx++);


            rowList.add(rowData);
        }
    }

    //==========================================================================
    /**
     * 출력
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        // Output starts with a fixed tag and listCnt, then every row's full field listing under
        // its position.
        sb.append("S322");

        sb.append("\nlistCnt : " + listCnt);

        if (rowList != null) {
            for (int i = 0; i < rowList.size(); ++i) {
                sb.append("\n반복리스트 : " + i + "\n");
                sb.append(rowList.get(i).toString());
            }
        }

        return sb.toString();
    }

}
