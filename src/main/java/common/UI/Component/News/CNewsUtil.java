/*
 * Helpers for the news screens: one turns a compact timestamp string into a short display label,
 * the other returns the logged-in account id or "guest" when there is none.
 */
package common.UI.Component.News;

import common.Data.DeviceInfoManager;
import common.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CNewsUtil {
	private static final String TAG = CNewsUtil.class.getSimpleName();
    private static final String GUEST_ACCOUNT = "guest";

    /**
     * Expects yyyyMMdd followed by HHmm; if the value starts with today's yyyyMMdd, characters 8
     * to 11 become a time such as "오늘 09:30", otherwise characters 2-3, 4-5 and 6-7 are joined
     * with slashes. A null or too-short value throws inside the try and yields "--/--/--".
     */
    public static String convertDateString(String value) {

        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        Date currentTime = new Date();
        String formatted = "";

        try {
            if (value.startsWith(simpleFormat.format(currentTime))) {
                formatted = String.format("오늘 %s:%s",
                        value.substring(8, 10),
                        value.substring(10, 12));
            } else {
                formatted = String.format("%s/%s/%s",
                        value.substring(2, 4),
                        value.substring(4, 6),
                        value.substring(6, 8));
            }
        } catch (Exception e) {
            // 날짜 포맷이 일치하지 않음
            Logger.log(TAG, "convertDateString - 날짜 포맷 오류 : " + value);
            formatted = String.format("--/--/--");
        }

        return formatted;
    }

    public static String getCurrentAccount() {
    	String account = DeviceInfoManager.getInstance().getUserInfo().accountId;
    	// A null account id and an empty one both fall back to the guest label.
    	if ((account == null) || (account.length() == 0)) {
    		return GUEST_ACCOUNT;
    	}
    	return account;
    }
}
