/*
 * Decides whether a promotion should be shown, using a server EV07 response and local
 * SharedPreferences. checkPromotion runs loadPromotionData synchronously and saves the result with
 * savePromotionYN. It then applies the event flag, the start-end period and a locally stored
 * expiry day. The single instance keeps mPromotionData between calls, so getPromotiontData returns
 * null until a load succeeds.
 */
package common.UI.Promotion;

import android.content.Context;
import android.content.SharedPreferences;

import common.Data.DeviceInfoManager;
import common.Data.CDeviceInfo;
import common.Data.PreferenceStore;
import common.Data.CUserInfo;
import common.Data.Network.PacketHelper;
import common.Data.Network.Res.CTR_EV07;
import common.RA.Data.CRAUserInfo;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class CPromotionManager {
	private static final String TAG = "CPromotionManager";
	private CTR_EV07 mPromotionData;
	
	private static CPromotionManager instance;
	
	private CPromotionManager() {
		
	}
	
	public static CPromotionManager getInstance(Context context) {
		if (instance == null) {
			instance = new CPromotionManager();
		}
		
		return instance;
	}
	
	private void loadPromotionData() {
		final ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
		try {
			connectionContext.open();
			
			DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
			CUserInfo userInfo = deviceInfoManager.getUserInfo();
			CDeviceInfo deviceInfo = deviceInfoManager.getDeviceInfo();
			CRAUserInfo raUserInfo = deviceInfoManager.getRaUserInfo();
			
			int accountType = userInfo.accountType;
			// Special accounts are keyed by email and all others by the device key. userLevel
			// falls back to "00" when no RA user info exists.
			String userKey = userInfo.isSpecialAccount() ? userInfo.email : PacketHelper.getDeviceKey();
			String pushRegistered = (deviceInfo.pushEnabled ? "Y" : "N");
			String userLevel = (raUserInfo != null ? raUserInfo.userLevel : "00");
			
			mPromotionData = (CTR_EV07) connectionContext.sendRequest("EV07",new String[] {accountType + "", userKey, pushRegistered, userLevel}).getPacketBody();
		} catch (Exception e) {
			Logger.exception(TAG, "loadPromotionData()", e);
			throw e;
		} finally {
			connectionContext.close();
		}
	}
	
	public boolean checkPromotion(Context context, boolean isAutometic) {
		boolean retValue = false;
		
		try {
			loadPromotionData();
			CTR_EV07 outTR = mPromotionData;
			savePromotionYN(context, outTR);
			
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd");
			// Dates compare as yyyyMMdd integers, which order the same as the dates because every
			// field is fixed-width. Both period bounds are inclusive, so a current day equal to
			// endDate still passes.
			int currDate = Integer.parseInt(simpleDate.format(new Date()));
			int startDate = Integer.parseInt(outTR.startDate);
			int endDate = Integer.parseInt(outTR.endDate);
			boolean checkDate = outTR.eventYn.equals("Y");
			
			boolean checkPeriodPromotion = (checkDate && (currDate >= startDate && currDate <= endDate));

			// retValue is set true here, so an exception in the later expiry check is caught below
			// and still returns true. An exception while loading or parsing returns false.
			retValue = checkPeriodPromotion;
			
			if(checkPeriodPromotion == false) {
				return false;
			}

			SharedPreferences spf = PreferenceStore.getInstance(context).getPreferences();

			int targetDate = -1;
			
			try {
				// A stored value of another type makes getInt throw. The key is then removed, so
				// later reads fall back to the -1 default, which no current day is below.
				targetDate = spf.getInt("_promotion_expire_date", -1);
			} catch (Exception e) {
				SharedPreferences.Editor editor = spf.edit();
				editor.remove("_promotion_expire_date");
				editor.commit();
			}
			
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int dayOfYear= cal.get(Calendar.DAY_OF_YEAR);

			// Encodes the day of the year, so day 45 becomes year*1000+45. Because dayOfYear never
			// exceeds 366, later days and later years always compare higher, and the stored expiry
			// must use the same encoding.
			int currDateInt = year * 1000 + dayOfYear;
			
			if (Logger.DEBUG)
				Logger.debug(TAG, "currDateInt=" + currDateInt + ", expireDateInt=" + targetDate);
			
			/* 현재 날짜가 만료일보다 이전이면 안보여줌 */
			if (currDateInt < targetDate) {
				return false;
			}
			
		} catch (Exception e) {
			Logger.warn(TAG, "checkPromotion", e);
		}
		
		return retValue;
	}
	
	public CTR_EV07 getPromotiontData() {
		return mPromotionData;
	}
	
	/**
	 * Clears every key that savePromotionYN writes, plus _promotion_yn, which no method in this
	 * class sets.
	 */
	public void removeEventYN(Context context) {
		SharedPreferences spf = PreferenceStore.getInstance(context).getPreferences();
		SharedPreferences.Editor editor = spf.edit();

		editor.remove("_promotion_yn");
		editor.remove("_promotion_id");
		editor.remove("_promotion_start_date");
		editor.remove("_promotion_end_date");
		editor.remove("_promotion_ticker_img_yn");
		editor.remove("_promotion_ticker_days");
		editor.remove("_promotion_p1x");
		editor.remove("_promotion_p1y");
		editor.remove("_promotion_p2x");
		editor.remove("_promotion_p2y");
		editor.remove("_promotion_mob_web_url");
		editor.commit();		
	}
	
	public void savePromotionYN(Context context, CTR_EV07 promotionMapData) {
		// A null response leaves stored values untouched.
		if (promotionMapData == null)
			return;
		
		SharedPreferences spf = PreferenceStore.getInstance(context).getPreferences();
		SharedPreferences.Editor editor = spf.edit();
		
		editor.putString("_promotion_id", promotionMapData.eventId);
		editor.putString("_promotion_start_date", promotionMapData.startDate);
		editor.putString("_promotion_end_date", promotionMapData.endDate);
		editor.putString("_promotion_ticker_img_yn", promotionMapData.tickerImgYn);
		editor.putInt("_promotion_ticker_days", promotionMapData.tickerDays);
		editor.putInt("_promotion_p1x", promotionMapData.p1X);
		editor.putInt("_promotion_p1y", promotionMapData.p1Y);
		editor.putInt("_promotion_p2x", promotionMapData.p2X);
		editor.putInt("_promotion_p2y", promotionMapData.p2Y);
		editor.putString("_promotion_mob_web_url", promotionMapData.mobWebUrl);
		editor.commit();
	}
}
