/*
 * Keeps one shared object that drives two kinds of periodic work: a Handler loop that refreshes
 * six home-screen widget managers every 6 seconds, and java.util.Timer schedules that run
 * CTStockAlarmTimerTask for the daily holiday lookup, the pre-open and pre-close reminders and the
 * intraday price notice. The widget loop sustains itself: runWidgetAlarm posts mWidgetRunnable,
 * which updates the widgets and then posts itself again, until stopWidgetAlarm clears the Handler
 * queue. The two Timer fields hold whatever Timer the set methods last created, and the cancel
 * methods act on those.
 */
package common.UI.Service;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import common.Data.PreferenceStore;
import common.Data.TimerManager;
import common.UI.Widget.CWidgetManagerForNews;
import common.UI.Widget.CWidgetManagerForNewsFull;
import common.UI.Widget.CWidgetManagerForSise;
import common.UI.Widget.CWidgetManagerForSiseFull;
import common.UI.Widget.CWidgetManagerForSiseThumb;
import common.UI.Widget.CWidgetManagerForTotal;

import java.util.Calendar;
import java.util.Timer;

public class CTStockAlarmManager
{
	private static CTStockAlarmManager instance = null;
	private Context mContext;
	private Timer mDailyCheckTimer;
	private Timer mNotificationAlarmTimer;

	/**
	 * Created while the singleton is constructed, so it is bound to the Looper of the thread that
	 * first calls getInstance, and the widget updates run on that thread.
	 */
	private Handler mWidgetHandler = new Handler();

	private Runnable mWidgetRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
			CWidgetManagerForNews.getInstance(mContext).updateActiveAppWidget(appWidgetManager);
			CWidgetManagerForNewsFull.getInstance(mContext).updateActiveAppWidget(appWidgetManager);
			CWidgetManagerForSise.getInstance(mContext).updateActiveAppWidget(appWidgetManager);
			CWidgetManagerForSiseThumb.getInstance(mContext).updateActiveAppWidget(appWidgetManager);
			CWidgetManagerForSiseFull.getInstance(mContext).updateActiveAppWidget(appWidgetManager);
			CWidgetManagerForTotal.getInstance(mContext).updateActiveAppWidget(appWidgetManager);

			// Posting again at the end keeps the 6-second refresh going; only removing the
			// Handler's callbacks ends it.
			runWidgetAlarm();
		}
	};

	private CTStockAlarmManager(Context context)
	{
		mContext = context;
	}

	public static CTStockAlarmManager getInstance(Context context)
	{
		// The first call stores the application context. A later call replaces it with the
		// caller's own context only when the stored one is null or reports isRestricted().
		if( instance == null ) instance = new CTStockAlarmManager(context.getApplicationContext());
		if(instance.mContext == null || instance.mContext.isRestricted()) instance.mContext = context;
		return instance;
	}

	public void cancelAllTimers()
	{
		cancelDailyCheckTimers();
		cancelNotificationAlarmTimers();
	}

	public void cancelDailyCheckTimers()
	{
		if(mDailyCheckTimer != null) {
			// A cancelled Timer accepts no new tasks, which is why the set methods build a new
			// Timer rather than reuse this one; purge drops the cancelled tasks from its queue.
			mDailyCheckTimer.cancel();
			mDailyCheckTimer.purge();
		}
	}

	public void cancelNotificationAlarmTimers()
	{
		if(mNotificationAlarmTimer != null) {
			mNotificationAlarmTimer.cancel();
			mNotificationAlarmTimer.purge();
		}
	}

	public synchronized void runWidgetAlarm()
	{
		// Posts the next widget refresh 6,000 ms from now; it is called both by startWidgetAlarm
		// and by the runnable itself.
		mWidgetHandler.postDelayed(mWidgetRunnable, 6000);
	}

	public void setDailyHolidayTimer()
	{
		CTStockAlarmTimerTask timerTask = new CTStockAlarmTimerTask(mContext, CTStockAlarmTimerTask.CHECK_TYPE_DAILY_HOLIDAY_CHECK);
		Calendar calendar = Calendar.getInstance();
		// Targets 08:30 today. If that time has already passed, Timer runs the task at once, then
		// at 08:30 every day.
		calendar.set(Calendar.AM_PM, Calendar.AM);
		calendar.set(Calendar.HOUR, 8);
		calendar.set(Calendar.MINUTE, 30);

		// 매일 정해진 시간(08:30)에 실행
		mDailyCheckTimer = new Timer();
		// The period 24 * 60 * 60 * 1000L is 86,400,000 ms, one day. Seconds and milliseconds keep
		// their current values, so each run lands inside the 08:30 minute, not at its start.
		mDailyCheckTimer.scheduleAtFixedRate(timerTask, calendar.getTime(), 24 * 60 * 60 * 1000L);
	}

	public void setNotificationAlarmTimer()
	{
		SharedPreferences prefs = PreferenceStore.getInstance(mContext).getPreferences();
		int nOptionMinuteBeforeOpen = prefs.getInt("_sise_before_notice_time", -1);
		int nOptionMinuteAfterClose = prefs.getInt("_sise_after_notice_time", -1);

		//서버값 0(5분), 1(10분), 2(15분)
		switch(nOptionMinuteBeforeOpen){
			case 0 : nOptionMinuteBeforeOpen =55; break;
			case 1 : nOptionMinuteBeforeOpen =50; break;
			case 2 : nOptionMinuteBeforeOpen =45; break;
		}

		//서버값 0(5분), 1(10분), 2(15분)
		switch(nOptionMinuteAfterClose){
			case 0 : nOptionMinuteAfterClose =25; break;
			case 1 : nOptionMinuteAfterClose =20; break;
			case 2 : nOptionMinuteAfterClose =15; break;
		}

		mNotificationAlarmTimer = TimerManager.getInstance().resetTimer();
		CTStockAlarmTimerTask alarmTimerTaskStart;
		CTStockAlarmTimerTask alarmTimerTaskEnd;
		Calendar calendar;
		// If today's reminder time has passed, scheduleAtFixedRate runs the task at once to catch
		// up; the task compares the current minute with its stored minute, so that run sends
		// nothing unless it is still the same minute.
		if(nOptionMinuteBeforeOpen != -1) {
			calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, nOptionMinuteBeforeOpen);
			alarmTimerTaskStart = new CTStockAlarmTimerTask(mContext, CTStockAlarmTimerTask.CHECK_TYPE_MARKET_TIME, CTStockAlarmTimerTask.MARKET_TYPE_BEFORE, nOptionMinuteBeforeOpen);
			mNotificationAlarmTimer.scheduleAtFixedRate(alarmTimerTaskStart, calendar.getTime(), 24 * 60 * 60 * 1000L);
		}

		if(nOptionMinuteAfterClose != -1) {
			calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 15);
			calendar.set(Calendar.MINUTE, nOptionMinuteAfterClose);
			alarmTimerTaskEnd = new CTStockAlarmTimerTask(mContext, CTStockAlarmTimerTask.CHECK_TYPE_MARKET_TIME, CTStockAlarmTimerTask.MARKET_TYPE_AFTER, nOptionMinuteAfterClose);
			mNotificationAlarmTimer.scheduleAtFixedRate(alarmTimerTaskEnd, calendar.getTime(), 24 * 60 * 60 * 1000L);
		}

		// 장중 이벤트 주기
		int nOptionTickTime = prefs.getInt("_sise_event_notice_time", -1);

		switch(nOptionTickTime){
			//0 : 5분, 1 : 10분, 2 : 30분, 3 : 60분
			case 0 : nOptionTickTime =5; break;
			case 1 : nOptionTickTime =10; break;
			case 2 : nOptionTickTime =30; break;
			case 3 : nOptionTickTime =60; break;
		}

		String strEventDataCode = prefs.getString("_sise_event_notice_code", null);
		CTStockAlarmTimerTask alarmTimerTask = new CTStockAlarmTimerTask(mContext, CTStockAlarmTimerTask.CHECK_TYPE_EVENT_SISE_TIME);
		// Without a stored stock code or a tick option the event task is never scheduled.
		if(strEventDataCode != null && strEventDataCode.length() != 0 && nOptionTickTime != -1) {
			// The first delay equals the period: option 1 gives 10 × 60,000 = 600,000 ms, so the
			// first check comes 10 minutes after scheduling. The task itself drops runs outside
			// market hours and on holidays.
			mNotificationAlarmTimer.scheduleAtFixedRate(alarmTimerTask, nOptionTickTime * 1000 * 60, nOptionTickTime * 1000 * 60);
		}
	}

	public synchronized void startWidgetAlarm(boolean start)
	{
		// Clearing any pending posting first means repeated starts never leave two refresh chains
		// running side by side.
		stopWidgetAlarm();
		if (!start) return;
		runWidgetAlarm();
	}

	public synchronized void stopWidgetAlarm()
	{
		// A null token removes every pending callback and message on this Handler, which ends the
		// self-posting loop.
		mWidgetHandler.removeCallbacksAndMessages(null);
	}
}
