package com.WelriDex.WRTStock.util;

import android.content.Context;

import com.WelriDex.WRTStock.Data.CAccountInfo;
import com.device.id.DeviceIdentifier;

import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.util.Logger;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DisplayFormat {
	public static final String TAG = "e";

	/**
	 * 현재일자의 문자열을 리턴한다. (yyyy/mm/dd 형식)
	 */
	public static final String formatToday() {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based.
		return formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE));
	}

	/**
	 * 날짜 값들을 받아서 yyyy/mm/dd 형식의 문자열로 리턴한다.
	 */
	public static final String formatDate(int year, int month, int day) {
		// For example, (123, 4, 5) gives "0123/04/05".
		return String.format("%04d%s%02d%s%02d", year, "/", month, "/", day);
	}

	/**
	 * NIC 의 mac address 를 얻어온다. 출력형태 (000000000000)
	 */
	public static String getMacAddress(Context ctx) {
		String macAddr = "000000000000";
		 DeviceIdentifier dvIden = new DeviceIdentifier(ctx, "sha1");
		try {
			String dirtyString = dvIden.getMacAddress(false);
			// Keeps only hex digits, '|' and '^'. For example, "aa:bb:cc:dd:ee:ff" gives
			// "AABBCCDDEEFF".
			macAddr = dirtyString.toUpperCase().replaceAll("[^0-9|^A-F]", "");
			// This value and any failure both give twelve zeros.
			if( "020000000000".equals(macAddr) ) {
				macAddr = "000000000000";
			}
		} catch( Exception e ) {
    		macAddr = "000000000000";
		}

		if(Logger.enabled) Logger.debug(TAG, "getKoscomMacAddr()=" + macAddr);
		return macAddr;
	}

	public static boolean isPasswordPresent(String password) {
		// Null throws.
		Logger.info(TAG, "aa.checkAccountPassword, length="
				+ password.length());
		if (password.length() == 0)
			return false;
		return true;
	}

	/**
	 * Formats the device IP address, held as digits, into three digits fields. Eg: 127000000001 ==> 127.000.000.001
	 * This method requires the device information in memory
	 */

	public static String formatIpAddress() {
		try {
			String ip = DeviceInfoManager.getInstance().getDeviceInfo().ipAddress;

			final DecimalFormat df = new DecimalFormat("000,000,000,000");
			// The 12-digit pattern restores leading zeros. For example, "010000000001" gives
			// "010,000,000,001". Missing or non-numeric input returns "".
			ip = df.format(Double.valueOf(ip));

			ip = ip.replaceAll("\\,", "\\.");
			if(Logger.enabled) Logger.debug(TAG, "getIpAddrFormat=" + ip);
			return ip;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Strips off the first character of the String, if input != null and input.length() > 6 This
	 * method does not require Device Information in Memory
	 */
	public static String stripFirstChar(String str) {
		// Null and strings of six or fewer characters are returned unchanged.
		return (str != null && str.length() > 6) ? (str.substring(1)) : (str);
	}

	/**
	 * 보유 계좌중 선택된 계좌 수를 가져온다.
	 */
	public static int countMobileAccounts() {
		CUserInfo ui = DeviceInfoManager.getInstance().getUserInfo();
		// Each entry must be a CAccountInfo or the cast throws.
		if (null == ui.holdings) {
			return 0;
		}

		int nTot = 0;
		for (int i = 0; i < ui.holdings.size(); i++) {
			CAccountInfo account = (CAccountInfo) ui.holdings.get(i);
			if (account.selected) {
				nTot++;
			}
		}
		if(Logger.enabled) Logger.debug(TAG, "getMobileAccountCount=" + nTot);
		return nTot;
	}

	public static String keepAsIs(String str) {
		return str;
	}

	public static final String removeSlashes(String str) {
		return str.replace("/", "");
	}

	/**
	 * yyyyMMdd -> yyyy/MM/dd str을 받아오면 yyyymmdd형식에서 yyyy/mm/dd 형식의 문자열로 리턴한다.
	 */
	public static final String formatYmdSlashed(String str) {
		if (str == null) {
			if(Logger.enabled) Logger.error(TAG, "toStringDAECHUL_IL(String yyyymmdd) - 인자 오류 : " + str);
			return "";
		}
		// Only the length is checked. For example, "abcdefgh" gives "abcd/ef/gh", and other
		// lengths come back unchanged.
		if (str.length() == 8) {
			return String.format("%s%s%s%s%s", str.substring(0, 4), "/", str.substring(4, 6), "/",
					str.substring(6, 8));
		} else {
			if(Logger.enabled) Logger.error(TAG, "toStringDAECHUL_IL(String yyyymmdd) - 인자 오류 : " + str);
			return str;
		}
	}

	/**
	 * Convert "12345678901" -> "123-45-678901"
	 */
	public static String formatAccountNumber(String input) {
		// Null and other lengths are returned unchanged.
		if (input != null && input.length() == 11) {
			return String.format("%s-%s-%s", input.substring(0, 3), input.substring(3, 5),
					input.substring(5));
		}
		return input;
	}

	public static boolean isBlank(String input) {
		return input == null || input.trim().length() == 0;
	}

	/** 'A' 로 시작하는 7자리 코드이거나 5~8 로 시작하지 않는 6자리 코드인지 확인한다. */
	public static boolean isValidStockCode(String code) {
		if (code == null)
			return false;
		// Trimmed first, so " 123456 " passes and "512345" fails.
		code = code.trim();
		if (code.length() == 7 && code.charAt(0) == 'A')
			return true;
		else if (code.length() == 6 && (code.charAt(0) < '5' || code.charAt(0) > '8'))
			return true;
		return false;
	}
}
