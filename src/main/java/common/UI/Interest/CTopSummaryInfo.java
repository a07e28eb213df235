package common.UI.Interest;

import common.Data.StockQuote;

/**
 * 종목 요약바(CInterestTopSummaryView)에 표시할 시세 정보.
 * 종목명, 현재가, 전일대비, 등락률, 기준가, 등락구분은 StockQuote 의 같은 필드를 쓴다.
 */
public class CTopSummaryInfo extends StockQuote {

    public CTopSummaryInfo() {
    }
}
