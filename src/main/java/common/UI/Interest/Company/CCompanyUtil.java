package common.UI.Interest.Company;

import common.util.Logger;

public class CCompanyUtil {

	private static final String TAG = CCompanyUtil.class.getSimpleName();

	/**
	 * 점으로 구분된 날짜 YYYYMM 문자열
	 * @param date
	 * @return YYYY.MM 포맷
	 */
	public static String convertDotDateStringYYMM(String date) {
		// Takes the first six characters, for example "201503" becomes "2015.03". Extra characters
		// are ignored. Null or fewer than six characters gives "----.--".
		String str = null;

		try {
			String yy = date.substring(0, 4);
			String mm = date.substring(4, 6);
			str = String.format("%s.%s", yy, mm);
		} catch (Exception e) {
			Logger.warn(TAG, "convertDateString - 날짜 포맷 오류 : " + date);
			str = String.format("----.--");
		}

		return str;
	}

	/**
	 * 소괄호와 점으로 구분된 날짜 YYYYMM 문자열
	 * @param date
	 * @return (YYYY.MM) 포맷
	 */
	public static String convertDotWithParenthesesDateStringYYMM(String date) {
		// The placeholder is wrapped too, giving "(----.--)".
		String str = convertDotDateStringYYMM(date);

		return "(" + str + ")";
	}

	/**
	 * 슬러쉬로 구분된 날짜 YYYYMMDD 문자열
	 * @param date
	 * @return YYYY/MM/DD 포맷
	 */
	public static String convertSlashDateStringYYMMDD(String date) {
		// Takes the first eight characters, for example "20150312" becomes "2015/03/12". Null or
		// fewer than eight characters gives "----/--/--".
		String str = null;

		try {
			String yy = date.substring(0, 4);
			String mm = date.substring(4, 6);
			String dd = date.substring(6, 8);
			str = String.format("%s/%s/%s", yy, mm, dd);
		} catch (Exception e) {
			Logger.warn(TAG, "convertDateString - 날짜 포맷 오류 : " + date);
			str = String.format("----/--/--");
		}

		return str;
	}

	/**
	 * 소괄호와 슬러시로 구분된 날짜 YYYYMMDD 문자열
	 * @param date
	 * @return (YYYY/MM/DD) 포맷
	 */
	public static String convertSlashWithParenthesesDateStringYYMMDD(String date) {
		String str = convertSlashDateStringYYMMDD(date);

		return "(" + str + ")";
	}
}
