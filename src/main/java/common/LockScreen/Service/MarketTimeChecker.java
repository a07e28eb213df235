/*
 * Reports market time only on non-holidays whose Asia/Seoul hour is 8 through 15, so 15:59 counts
 * and 16:00 does not.
 */
package common.LockScreen.Service;

import java.util.Calendar;
import java.util.TimeZone;

public class MarketTimeChecker {

	public static boolean isMarketTime() {
		HolidayChecker holidayChecker = new HolidayChecker();
		if (holidayChecker.isHoliday()) {
			return false;
		}

		Calendar curTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
		int hour = curTime.get(Calendar.HOUR_OF_DAY);
		return  hour >= 8 && hour <= 15;
	}
}
