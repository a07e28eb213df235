/*
 * Defines the selectable order price types as code, name, subCode and enabled flag, built as a
 * fresh list on each getAllOrderTypes call. Static checks classify a code: only "81" counts as an
 * overtime single-price type, while isNeverAllowed and isAlwaysAllowed return fixed answers
 * whatever the code.
 */
package com.WelriDex.WRTStock.Data;

import common.Data.BaseInfo;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class COrderType  extends BaseInfo {
    public String code;
    public String name;
    public String subCode;
    public boolean enabled;

    /**
     * The fourth argument is stored in enabled unchanged, so passing true makes the entry enabled.
     */
    public COrderType(String code, String name, String subCode, boolean disabled) {
        this.code = code;
        this.name = name;
        this.subCode = subCode;
        this.enabled = disabled;
    }

    public interface OrderTypeSelectListener {
        public void selectedCodeType(COrderType orderType);
    }

    /**
     * 호가 선택 리스트.
     */
    public static List<COrderType> getAllOrderTypes() {
        // Codes repeat: "01", "05" and "12" each appear with subCode "00", "01" and "02" for the
        // plain, IOC and FOK variants, so only code and subCode together identify an entry.
        ArrayList<COrderType> allOrderTypes = new ArrayList<COrderType>();

        allOrderTypes.add(new COrderType("01", "보통", "00", true));
        allOrderTypes.add(new COrderType("05", "시장가", "00", false));
        allOrderTypes.add(new COrderType("06", "조건부지정가", "00", true));
        allOrderTypes.add(new COrderType("12", "최유리지정가", "00", false));
        allOrderTypes.add(new COrderType("13", "최우선지정가", "00", false));
        allOrderTypes.add(new COrderType("61", "장전시간외", "00", false));
        allOrderTypes.add(new COrderType("71", "장후시간외", "00", false));
        allOrderTypes.add(new COrderType("81", "시간외단일가", "00", true));
        allOrderTypes.add(new COrderType("01", "보통(IOC)", "01", true));
        allOrderTypes.add(new COrderType("01", "보통(FOK)", "02", true));
        allOrderTypes.add(new COrderType("05", "시장가(IOC)", "01", false));
        allOrderTypes.add(new COrderType("05", "시장가(FOK)", "02", false));
        allOrderTypes.add(new COrderType("12", "최유리지정가(IOC)", "01", false));
        allOrderTypes.add(new COrderType("12", "최유리지정가(FOK)", "02", false));
        return allOrderTypes;
    }

    public static boolean isNeverAllowed(String code) {
        return false;
    }

    public static boolean isOvertimeOrderType(String code) {
        if (Logger.DEBUG)
            Logger.info("", "checkOrderTypeOvertime.code=" + code);

        // Null is treated as empty and other input is trimmed, so " 81 " still counts as overtime
        // while null returns false.
        if (code == null)
            code = "";
        else
            code = code.trim();

        // 시간외단일가.
        if ("81".equals(code))
            return true;

        return false;
    }

    public static boolean isAlwaysAllowed(String code) {
        return true;
    }
}
