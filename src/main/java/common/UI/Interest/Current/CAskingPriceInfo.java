/*
 * Holds one asking-price row, with price and volume as unparsed strings plus integer trade and
 * change type codes that stay 0 when the two-argument constructor is used.
 */
package common.UI.Interest.Current;

import common.Data.BaseInfo;

public class CAskingPriceInfo extends BaseInfo {
    public String price; // 호가.
    public String volumn; // 잔량.

    public int tradeType; // 체결구분.
    public int changeType; // 등락구분.

    public CAskingPriceInfo(String price, String volumn) {
        this.price = price;
        this.volumn = volumn;
    }

    public CAskingPriceInfo(String price, String volumn, int tradeType, int changeType) {
        this.price = price;
        this.volumn = volumn;
        this.tradeType = tradeType;
        this.changeType = changeType;
    }
}
