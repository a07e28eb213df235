/*
 * Decides whether today's Asia/Seoul date is a non-trading day. It checks, in order, a month-day
 * list that repeats every year, two lists of full yyyyMMdd dates, and finally whether the date
 * falls on Saturday or Sunday. The checks share one Calendar: isHoliday sets it to now, and
 * isWeekend overwrites its date fields.
 */
package common.LockScreen.Service;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 휴일 여부 확인
 */
public class HolidayChecker {

	/**
	 * Uses the device's default time zone. It is mutated by both isHoliday and isWeekend, so one
	 * instance should not be shared across threads.
	 */
	private Calendar calendar = Calendar.getInstance();

	// 매년 같은 날짜의 휴일 (MMdd)
	private String[] fixedHolidays = { "0101", "0301", "0501", "0505", "0606",
			"0815", "1003", "1009", "1225", "1231",
	};

	// 연도별 휴일 (yyyyMMdd)
	private String[] specialHolidays = { "20170127", "20170130", "20170503",
			"20171004", "20171005", "20171006",

			"20180215", "20180216", "20180507", "20180522", "20180613",
			"20180924", "20180925", "20180926",

			"20190204", "20190205", "20190206", "20190506", "20190912", "20190913",

			"20200124", "20200127", "20200430", "20200930", "20201001", "20201002",

			"20210211", "20210212", "20210519", "20210920", "20210921", "20210922",
	};

	// 대체휴일 및 휴장일 (yyyyMMdd)
	private String[] substituteHolidays = { "20140604", "20160413", "20161230", "20170509",
			"20171229", "20191231", "20201231", "20211231",
	};

	private boolean isFixedHoliday(String yyyyMMdd) {
		String todayStr;
		// Input of at most eight characters is cut after the year, so "20240815" becomes "0815"
		// and matches. A null or longer input falls back to the calendar's current date formatted
		// as MMdd.
		if (yyyyMMdd != null && yyyyMMdd.length() <= 8) {
			todayStr = yyyyMMdd.substring(4);
		} else {
			todayStr = new SimpleDateFormat("MMdd").format(calendar.getTime());
		}

		for (String holiday : fixedHolidays) {
			if (todayStr.equals(holiday)) {
				return true;
			}
		}
		return false;
	}

	private boolean isSpecialHoliday(String yyyyMMdd) {
		// Only exact full-date matches count, so dates outside the listed years never match here
		// or in the substitute list.
		for (String holiday : specialHolidays) {
			if (yyyyMMdd.equals(holiday)) {
				return true;
			}
		}
		return false;
	}

	private boolean isSubstituteHoliday(String yyyyMMdd) {
		for (String holiday : substituteHolidays) {
			if (yyyyMMdd.equals(holiday)) {
				return true;
			}
		}
		return false;
	}

	private boolean isWeekend(String yyyyMMdd) {
		// For example, "20240817" gives year 2024, month index 7 (August, since Calendar months
		// start at 0) and day 17, which is a Saturday.
		int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
		int month = Integer.parseInt(yyyyMMdd.substring(4, 6)) - 1;
		int day = Integer.parseInt(yyyyMMdd.substring(6));
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);

		return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
	}

	/**
	 * 현재 날짜가 휴일(공휴일, 휴장일, 주말)인지 확인한다.
	 *
	 * @return 휴일인 경우, true
	 */
	public boolean isHoliday() {

		// Reads the date in Asia/Seoul, as MarketTimeChecker does for the hour.
		calendar.setTime(new Date(System.currentTimeMillis()));

		SimpleDateFormat todayFormat = new SimpleDateFormat("yyyyMMdd");
		todayFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		String today = todayFormat.format(calendar.getTime());
		// The first check that matches decides the result, and its repeated call returns the same
		// true. The weekend test runs last and only when no list matches.
		if (isFixedHoliday(today)) {
			return isFixedHoliday(today);
		} else if (isSpecialHoliday(today)) {
			return isSpecialHoliday(today);
		} else if (isSubstituteHoliday(today)) {
			return isSubstituteHoliday(today);
		} else if (isWeekend(today)) {
			return isWeekend(today);
		}
		return false;
	}
}
