/*
 * One TimerTask class carries three jobs, chosen by mCheckType: a reminder before the market opens
 * or closes, a periodic price notice for one stored stock code, and a daily holiday lookup. run()
 * first reads the shared CAppInfo.holiday flag, which the holiday lookup sets from the server
 * reply, so one daily check silences the other alarms until a later lookup clears it. Both network
 * jobs hand a local BackgroundTask.Task to BackgroundTask: its run() opens a connection, sends one
 * request and closes it, and its view() turns the reply into the flag or a notification.
 */
package common.UI.Service;

import android.content.Context;
import android.content.Intent;

import common.Data.CAppInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_CO02;
import common.Data.Network.Res.CTR_QT11;
import common.Data.PreferenceStore;
import common.UI.Notification.CNotification;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.ServerInfo;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.Calendar;
import java.util.TimerTask;

public class CTStockAlarmTimerTask extends TimerTask
{
	public static final int CHECK_TYPE_MARKET_TIME = 100;
	public static final int CHECK_TYPE_EVENT_SISE_TIME = 200;
	public static final int CHECK_TYPE_DAILY_HOLIDAY_CHECK = 300;
	/**
	 * Hours in 24-hour time, compared with HOUR_OF_DAY in run().
	 */
	private static final int MARKET_OPEN_HOUR = 9;
	private static final int MARKET_CLOSE_HOUR = 15;

	public static final int MARKET_TYPE_NONE = -1;
	public static final int MARKET_TYPE_BEFORE = 101;
	public static final int MARKET_TYPE_AFTER = 102;

	private static final String TAG = CTStockAlarmTimerTask.class.getSimpleName();
	private static final int NOTIFICATION_ICON_RES_ID = R.drawable.notibar_icon36;
	private Context mContext;
	private int mMarketType;
	private int mCheckMinute;
	/**
	 * Set only for minutes 45, 50, 55, 15, 20 and 25; this text goes into the reminder message.
	 */
	private String mDisplayMinute;
	private int mCheckType;

	public CTStockAlarmTimerTask(Context context, int type)
	{
		mContext = context;
		mCheckType = type;
	}

	public CTStockAlarmTimerTask(Context context, int type, int marketType, int checkMinute)
	{
		mContext = context;
		mCheckType = type;
		mMarketType = marketType;
		mCheckMinute = checkMinute;

		// 8:45 is 15 minutes before 9:00, 8:50 is 10 and 8:55 is 5; 15:15, 15:20 and 15:25 are 15, 10
		// and 5 minutes before the 15:30 close.
		if(checkMinute == 45 || checkMinute == 15){
			mDisplayMinute = "15분";
		}else if(checkMinute == 50 || checkMinute == 20){
			mDisplayMinute = "10분";
		}else if(checkMinute == 55 || checkMinute == 25){
			mDisplayMinute = "5분";
		}
	}

	@Override
	public void run()
	{
		Calendar calendar;
		int hour;
		// Every failure is caught and the run just ends; an exception escaping TimerTask.run would
		// end the Timer's thread and stop every other task scheduled on that Timer.
		try
		{
			calendar = Calendar.getInstance();
			hour = calendar.get(Calendar.HOUR_OF_DAY);

			//공휴일이면 처리 안함
			CAppInfo appInfo = DeviceInfoManager.getInstance().getAppInfo();
			// holiday is set from the server's holiday flag in getHolidayData. While it is true,
			// run() returns here for every check type except the daily holiday lookup.
			if(appInfo.holiday && mCheckType != CHECK_TYPE_DAILY_HOLIDAY_CHECK) return;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			String strMessage ="";
			switch (mCheckType)
			{
				//장시작전, 장마감
				case CHECK_TYPE_MARKET_TIME:
					// The hour test blocks a pre-open run from 9:00 on, and the minute test limits
					// the reminder to its scheduled minute: a task for 55 sends at 08:55 but stays
					// silent on a catch-up run at 08:57.
					int minute = calendar.get(Calendar.MINUTE);
					// 장시작 알림
					if (mMarketType == MARKET_TYPE_BEFORE) {
						if (MARKET_OPEN_HOUR <= hour) return;

						if(mCheckMinute == minute) {
							strMessage = "장시작 "+mDisplayMinute+" 전입니다.";
						} else {
							return;
						}
						// 장마감 알림
					} else {
						// For the close reminder any hour up to 15 passes, so the minute match
						// limits it; at 15:25 a task for 25 sends "장마감 5분 전입니다.".
						if (MARKET_CLOSE_HOUR < hour) return;

						if(mCheckMinute == minute) {
							strMessage = "장마감 "+mDisplayMinute+" 전입니다.";
						} else {
							return;
						}
					}
					String strTitle = "장시간 알림";
					// The same message serves as ticker text and body, and mCheckType goes to the
					// notification helper with it.
					CNotification.addDefaultNofitication(mContext, intent, mCheckType, NOTIFICATION_ICON_RES_ID, strMessage, strTitle, strMessage);
					break;
				//장중 실시간
				case CHECK_TYPE_EVENT_SISE_TIME:
					// Runs only from 09:00 through 14:59; the <= test also excludes the whole 15
					// o'clock hour.
					if (hour < MARKET_OPEN_HOUR || MARKET_CLOSE_HOUR <= hour) return;

					// 이벤트 주가
					String strEventDataCode = PreferenceStore.getInstance(mContext).getPreferences().getString("_sise_event_notice_code", null);
					if (strEventDataCode != null && strEventDataCode.length() != 0) {
						showEventDataNotification(strEventDataCode);
					}
					break;
				//공휴일 일일 체크
				case CHECK_TYPE_DAILY_HOLIDAY_CHECK:
					getHolidayData();
					break;
			}
		}
		catch(Exception e)
		{
			return;
		}
	}

	private void getHolidayData()
	{
		class TaskInfo extends BackgroundTask.Task
		{
			public Object run()
			{
				Object data = null;
				ConnectionManager cm = ConnectionManager.getInstance();
				ServerInfo info = cm.getServerInfo();
				ConnectionContext con = null;
				// With no stored server info the default connection is used; otherwise a
				// ServerInfo is built from the stored host and port with 2001 as its third
				// argument.
				if (info == null)
					con = cm.getConnection();
				else
					con = cm.getConnection(new ServerInfo(info.getHost(), info.getPort(), 2001));
				try
				{
					con.open();
					data = con.sendRequest("CO02", null).getPacketBody();
				}
				catch (Exception ex)
				{
					Logger.error(TAG, "getHolidayData()", ex);
					// Rethrown after logging so BackgroundTask sees the failure; the finally block
					// still closes the connection.
					throw ex;
				}
				finally
				{
					if (con != null) con.close();
				}
				return data;
			}

			public void view(BackgroundTask.TaskResult result)
			{
				super.view(result);
				// A failed or empty reply returns here and leaves the holiday flag at its previous
				// value, which keeps governing the other alarms.
				if (result.code != 0 || result.data == null) return;

				CTR_CO02 data = (CTR_CO02) result.data;

				CAppInfo appInfo = DeviceInfoManager.getInstance().getAppInfo();
				Logger.debug(TAG, "isHoliday:" + data.isHoliday);
				// Only an exact "Y" counts as a holiday; any other value clears holiday, so
				// alarms fire again.
				appInfo.holiday = data.isHoliday.equals("Y");
			}
		}

		BackgroundTask bgTask = new BackgroundTask();
		bgTask.execute(new BackgroundTask.Task[]{new TaskInfo()});
	}

	private void showEventDataNotification(String code)
	{
		class TaskInfo extends BackgroundTask.Task
		{
			String stockCode = null;
			public TaskInfo(String code)
			{
				stockCode = code;
			}
			public Object run()
			{
				Object data = null;
				ConnectionManager cm = ConnectionManager.getInstance();
				ServerInfo info = cm.getServerInfo();
				ConnectionContext con = null;
				if (info == null)
					con = cm.getConnection();
				else
					con = cm.getConnection(new ServerInfo(info.getHost(), info.getPort(), 2001));
				try
				{
					con.open();
					data = con.sendRequest("QT11", new String[]{stockCode}).getPacketBody();
				}
				catch (Exception ex)
				{
					Logger.error(TAG, "showEventDataNotification()", ex);
					throw ex;
				}
				finally
				{
					if (con != null) con.close();
				}
				return data;
			}

			public void view(BackgroundTask.TaskResult result)
			{
				super.view(result);
				if (result.code != 0 || result.data == null) return;

				CTR_QT11 data = (CTR_QT11) result.data;

				String name = data.name;  //종목명
				String price = data.currPrice; //현재가
				String change = data.change; //전일대비
				String changeRatio = data.changeRatio; //등락률
				int sign = data.changeType; //전일등락구분

				String strCompareSign = "";
				// Types 1 and 2 get "+", 3 gets no sign, and 4 and 5 get "-"; any other value also
				// gets no sign.
				switch(sign){
					case 1 : strCompareSign = "+"; break;//상한
					case 2 : strCompareSign = "+"; break;//상승
					case 3 : strCompareSign = ""; break;//보합
					case 4 : strCompareSign = "-"; break;//하한
					case 5 : strCompareSign = "-"; break;//하락
				}

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The name, the formatted price, the signed change and the signed rate are joined
				// by single spaces; the stock code travels with the notification.
				String strMessage = name+" "+ViewUtil.formatWholeNumber(price)+ " "+strCompareSign+ViewUtil.formatWholeNumber(change)+" "+strCompareSign+ViewUtil.formatPercent(changeRatio);
				String strTitle = name;
				String strTickerText = strMessage;
				CNotification.addEventInfoNofitication(mContext, intent, mCheckType, NOTIFICATION_ICON_RES_ID, strTickerText, strTitle, strMessage, stockCode);
			}
		}

		BackgroundTask bgTask = new BackgroundTask();
		bgTask.execute(new BackgroundTask.Task[]{new TaskInfo(code)});
	}
}
