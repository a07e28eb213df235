/*
 * formatDate renders a timestamp as a date plus AM/PM time. isSessionBoundaryCrossed compares the
 * previous and current HHmm times with a fixed list of HHmm boundaries, and when it returns true
 * it stores the current time under list_portfolio_date.
 */
package common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import common.Data.PreferenceStore;

public class DateUtil {
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static String formatDate(long time){
		SimpleDateFormat fmTime = new SimpleDateFormat("yyyy.MM.dd aa KK:mm");
		return fmTime.format(new Date(time));
	}

	public static boolean isSessionBoundaryCrossed(Context context, long prevTimeInMills) {
		int[] sessions = { 830, 850, 910, 930, 1730, 1750, 1810, 1830 };

		SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm", Locale.KOREA);

		long curTimeInMills = System.currentTimeMillis();
		Date date = new Date(curTimeInMills);

		int curHHmm = Integer.parseInt(dateFormat.format(date));

		date.setTime(prevTimeInMills);
		int prevHHmm = Integer.parseInt(dateFormat.format(date));

		// Whole hours since prevTimeInMills; once this reaches 24, the first boundary already
		// returns true.
		int hoursDiff = (int) ((System.currentTimeMillis() - prevTimeInMills) / (1000 * 60 * 60));

		for (int i = 0; i < sessions.length; i++) {
			// A boundary is skipped only when under 24 hours passed and either prev is at or after
			// it with cur not earlier than prev, or cur is still before it; e.g. prev 840, cur
			// 900, boundary 850 is not skipped, so it returns true.
			if ((prevHHmm >= sessions[i] && prevHHmm <= curHHmm) || (curHHmm < sessions[i])) {
				if (hoursDiff < 24) {
					continue;
				}
			}
			SharedPreferences.Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
			editor.putLong("list_portfolio_date", curTimeInMills);
			editor.apply();
			return true;
		}
		return false;
	}
}
