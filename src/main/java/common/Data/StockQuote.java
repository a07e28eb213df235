/*
 * Flat snapshot of one stock's quote: code, name, status, price change and the day's price levels.
 * Each of the two constructors copies the same fields one-for-one from a different quote response
 * type, so callers can treat either response through one shape. It does not extend BaseInfo, so it
 * has no reflective toString or clone.
 */
package common.Data;

import common.Data.Network.Res.CTR_QT04;
import common.Data.Network.Res.CTR_QT05;

public class StockQuote {

    /** 종목코드 */
    public String code;

    /** 종목명 */
    public String name;

    /** 종목상태코드 */
    public int codeType;

    /** 현재가 */
    public String currPrice;

    public int changeType;

    /** 전일대비 */
    public String change;

    /** 전일대비율 */
    public String changeRatio;

    /**시가*/
    public String openPrice;

    /**고가*/
    public String highPrice;

    /**저가*/
    public String lowPrice;

    /**상한가*/
    public String upperPrice;

    /**하한가*/
    public String lowerPrice;

    /**기준가*/
    public String basePrice;

    /** 장구분 */
    public int jangId;

    public StockQuote() {
    }

    /**
     * Field-for-field copy of the response; prices are kept as the response's strings with no
     * parsing.
     */
    public StockQuote(CTR_QT04 trCode) {
        this.code = trCode.code;
        this.name = trCode.name;
        this.codeType = trCode.codeType;
        this.currPrice = trCode.currPrice;
        this.changeType = trCode.changeType;
        this.change = trCode.change;
        this.changeRatio = trCode.changeRatio;
        this.openPrice = trCode.openPrice;
        this.highPrice = trCode.highPrice;
        this.lowPrice = trCode.lowPrice;
        this.upperPrice = trCode.upperPrice;
        this.lowerPrice = trCode.lowerPrice;
        this.basePrice = trCode.basePrice;
        this.jangId = trCode.jangId;
    }

    /**
     * Same copy as the CTR_QT04 constructor; a new field must be added to both to stay consistent.
     */
    public StockQuote(CTR_QT05 trCode) {
        this.code = trCode.code;
        this.name = trCode.name;
        this.codeType = trCode.codeType;
        this.currPrice = trCode.currPrice;
        this.changeType = trCode.changeType;
        this.change = trCode.change;
        this.changeRatio = trCode.changeRatio;
        this.openPrice = trCode.openPrice;
        this.highPrice = trCode.highPrice;
        this.lowPrice = trCode.lowPrice;
        this.upperPrice = trCode.upperPrice;
        this.lowerPrice = trCode.lowerPrice;
        this.basePrice = trCode.basePrice;
        this.jangId = trCode.jangId;
    }

}
