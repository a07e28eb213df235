package common.UI.My.Portfolio;

import common.Data.BaseInfo;

/**
 * Row data for one holding. Fields are public and set directly.
 */
public class CMyPortfolioHoldingInfo extends BaseInfo {

	public String code;			/* 종목코드 */
	public String name;			/* 종목명 */
	public long currPrice;		/* 현재가 */
	public int currChange;		/* 등락 */
	public int currChangeType;		/* 등락타입 */
	public float currChangeRatio;	/* 등락율 */
	public long bidPrice;		/* 평균매수가 */
	public long bidVolume;		/* 우리수량 */
	public long bidTotalPrice;	/* 매수금액 */
	public long estimatePrice;		/* 평가금액 */
	public long estimateProfitLoss;		/* 평가손익 */
	public double profitRadio;		/* 수익률 */

	public boolean isChecked;
	public boolean isEdited;
	/**
	 * The holding adapter plays the highlight effect once and then resets this flag.
	 */
	public boolean isChanged;

}
