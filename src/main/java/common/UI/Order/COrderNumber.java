/*
 * Wraps a whole number as a decimal string; reads fall back to "0" when the string is null or
 * empty, and string input is reparsed through DataUtils.parseLong.
 */
package common.UI.Order;

import common.Data.BaseInfo;
import common.util.DataUtils;

public class COrderNumber extends BaseInfo {

    public String mNumber = "";

    public String getValue() {
        if (mNumber == null || mNumber.length() == 0) {
            return "0";
        }
        return mNumber;
    }

    public void setValue(int value) {
        this.mNumber = "" + value;
    }

    public void setValue(long value) {
        this.mNumber = "" + value;
    }

    public void setValue(String value) {
        // A null argument stores "0"; what a non-numeric string becomes depends on
        // DataUtils.parseLong.
        this.mNumber = value == null ? "0" : "" + DataUtils.parseLong(value);
    }

    @Override
    public String toString() {
        return getValue();
    }

}
