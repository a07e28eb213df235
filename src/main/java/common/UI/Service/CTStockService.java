/*
 * Keeps a started service running that drives alarm timers and passes pushed packets on inside the
 * app. onCreate hands mPushHandler to ConnectionManager, registers a receiver for screen on/off
 * and three package-qualified alarm actions, and arms timers from a preference and from whether a
 * widget is installed. Pushed packets are re-broadcast locally, and only while mIsScreenOn is
 * true, which the receiver keeps current. Each onStartCommand (on Android O and later) posts a
 * foreground notification, checks again which features are in use, and sends a stop request
 * through CTStockBroadcastReceiver when none are. onDestroy makes the reverse check and sends a
 * start request.
 */
package common.UI.Service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import common.Data.Network.CPacketData;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.UI.CBaseApplication;
import common.UI.Notification.CNotification;
import common.UI.R;
import common.UI.Widget.CWidgetManagerAbstract;
import common.network.ConnectionManager;
import common.util.KeyguardUtils;
import common.util.Logger;

public class CTStockService extends Service {
    private static final String TAG = "CTStockService";
    /**
     * Set in onCreate; the receiver and every lifecycle method after onCreate call it without a
     * null check.
     */
    private CTStockAlarmManager mAlarmManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    private Context mAppContext;

    /**
     * Starts true and is flipped by the screen broadcasts; while false the push handler drops
     * packets, and startWidgetAlarm receives false.
     */
    private boolean mIsScreenOn = true;
    /**
     * False until the first onStartCommand, so that first start forces usePushNotice to true
     * whatever pushEnabled says, and the service cannot stop itself on its first start.
     */
    private boolean mIsLoadPushSettings = false;

    /**
     * One intent instance is reused for every push, so the previous packet extra is removed before
     * the new one is attached; it is delivered at once (sendBroadcastSync), before the next push
     * reuses it.
     */
    private final Intent mPushDataIntent = new Intent("common.UI.Service.Action.PUSH_DATA");

    /**
     * The Handler is built with no Looper argument, so it runs on the looper of the thread that
     * constructs the service; ConnectionManager posts to it once onCreate has called
     * setPushHandler.
     */
    protected Handler mPushHandler = new Handler() {
        @Override
        public void handleMessage(
                Message msg) {
            // A push that arrives while the screen is off, or before the context and the broadcast
            // manager are set, is discarded, not queued.
            if (mAppContext == null || mLocalBroadcastManager == null || !mIsScreenOn) return;

            // A message with no obj is ignored; any obj that is not a CPacketData throws
            // ClassCastException here.
            if (msg.obj != null) {
                final CPacketData data = (CPacketData) msg.obj;
                mPushDataIntent.removeExtra("_intent_push_data");
                mPushDataIntent.putExtra("_intent_push_data", data);
                mLocalBroadcastManager.sendBroadcastSync(mPushDataIntent);
            }
        }
    };

    /**
     * The forwarded alarm intents are built without a component, so super.onReceive returns early
     * for them and does not forward them a second time.
     */
    protected CTStockServiceReceiver mServiceBroadcastReceiver = new CTStockServiceReceiver() {
        @Override
        public void onReceive(
                Context context,
                Intent intent) {
            super.onReceive(context, intent);
            if (intent == null) return;

            final String action = intent.getAction();
            if (Logger.enabled) Logger.debug(TAG, "action=" + action);

            // Only the two screen actions reach the local re-broadcast at the end; every other
            // branch returns before it.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mIsScreenOn = true;
                mAlarmManager.startWidgetAlarm(mIsScreenOn);
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mIsScreenOn = false;
                mAlarmManager.stopWidgetAlarm();
            }
            else if (CTStockServiceReceiver.getActionStartAlarm(mAppContext).equals(action)) {
                mAlarmManager.startWidgetAlarm(mIsScreenOn);
                return;
            }
            else if (CTStockServiceReceiver.getActionStopAlarm(mAppContext).equals(action)) {
                mAlarmManager.stopWidgetAlarm();
                return;
            }
            else {
                // The notification alarm re-arms its own timer; an action that matches none of the
                // branches is ignored.
                if (CTStockServiceReceiver.getActionNotificationAlarm(mAppContext).equals(action)) {
                    mAlarmManager.setNotificationAlarmTimer();
                }
                return;
            }

            // Local listeners get the screen state change only after mIsScreenOn and the widget
            // alarm have been updated.
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    };

    /**
     * <p>
     * 화면 On / Off 조회를 확인하기 위해 Receiver 등록
     */
    private void registBroadcastReceiver() {
        // A failed registration is swallowed, so the service keeps running but gets no screen or
        // alarm updates.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // The alarm actions reach this receiver forwarded by CTStockServiceReceiver.
            filter.addAction(CTStockServiceReceiver.getActionStartAlarm(this));
            filter.addAction(CTStockServiceReceiver.getActionStopAlarm(this));
            filter.addAction(CTStockServiceReceiver.getActionNotificationAlarm(this));
            // From Android 13 a runtime receiver takes an export flag; RECEIVER_NOT_EXPORTED
            // admits only the system and this app, which covers the screen actions and the
            // forwarded alarm actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mServiceBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mServiceBroadcastReceiver, filter);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * The exception thrown when the receiver is not registered, for example after a failed
     * registration, is swallowed.
     */
    private void unregistBroadcastReceiver() {
        try {
            unregisterReceiver(mServiceBroadcastReceiver);
        }
        catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(
            Intent intent) {
        if (Logger.enabled) Logger.debug(TAG, "onBind()");
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Logger.enabled) Logger.debug(TAG, "onCreate()");

        // onStartCommand and onDestroy later cast this application context to CBaseApplication.
        mAppContext = this.getApplicationContext();
        mIsScreenOn = true; // 시작시 화면 켜짐으로 설정
        // From here on ConnectionManager delivers pushes to mPushHandler; onDestroy disconnects
        // the connection but does not clear the handler.
        ConnectionManager.getInstance().setPushHandler(mPushHandler);

        // 화면이 꺼진 경우 Timer 중지, 화면이 켜진 경우 Timer 시작에서 사용
        registBroadcastReceiver();

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mAppContext);

        // alarmManager
        mAlarmManager = CTStockAlarmManager.getInstance(mAppContext);

        // 시세 알람 기능 설정 여부
        final boolean useSiseNotice = PreferenceStore.getInstance(mAppContext).getPreferences()
            .getBoolean("_sise_notice_use", false);

        // The preference defaults to false, so the holiday and notification timers are armed only
        // after the user turns the feature on.
        if (useSiseNotice) {
            mAlarmManager.setDailyHolidayTimer();
            // 장 휴일 여부 조회 타이머 설정 및 에약 실행
            mAlarmManager.setNotificationAlarmTimer();
        }

        // 위젯 설치 여부
        final boolean useWidget = CWidgetManagerAbstract.isUsedTstockWidget(mAppContext);
        // With no widget installed, the widget alarm is left off until a start command or the
        // screen-on broadcast turns it on.
        if (useWidget) {
            mAlarmManager.startWidgetAlarm(mIsScreenOn);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Logger.enabled) Logger.debug(TAG, "onDestroy()");

        // The receiver is removed before the timers are cancelled, so a late screen or alarm
        // broadcast cannot re-arm a timer during teardown.
        unregistBroadcastReceiver();

        // alarmManager 중지
        mAlarmManager.cancelAllTimers();
        mAlarmManager.stopWidgetAlarm();

        // 서비스가 죽으니 연결도 끊자.
        ConnectionManager.getInstance().disconnect();

        // 위젯 설치 여부
        final boolean useWidget = CWidgetManagerAbstract.isUsedTstockWidget(mAppContext);
        // 시세 알람 기능 설정 여부
        final boolean useSiseNotice = PreferenceStore.getInstance(mAppContext).getPreferences()
            .getBoolean("_sise_notice_use", false);
        // 잠금 시세
        final boolean useLockScreenSise = PreferenceStore.getInstance(mAppContext).getPreferences()
            .getInt("env_use_lockscreen_realtime", 0) == 0;
        // Push 알림 설정 여부
        final boolean usePushNotice = DeviceInfoManager.getInstance().getAppInfo().pushEnabled;
        // 액티비티 실행 여부
        final boolean isRunningActivity = ((CBaseApplication) mAppContext).isRunningActivity();
        // 현재 잠금화면 상태
        final boolean isUnlocked = !KeyguardUtils.isDeviceLocked(mAppContext);
        // The lock-screen flag counts as in use when the stored int is 0, and 0 is also the
        // default, so a missing preference keeps the restart check true.
        if (Logger.enabled) Logger.debug(TAG, "onDestroy():" + "useWidget=" + useWidget + ", useSiseNotice=" + useSiseNotice + ", useLockScreenSise=" + useLockScreenSise + ", usePushNotice="
            + usePushNotice + ", runActivity=" + isRunningActivity);

        // Example: no widget, price alarm off, lock-screen preference 1, push disabled and no
        // activity running, so nothing is sent; if any of these is in use and the device is
        // unlocked, a start request goes out, but while the device is locked no request is sent.
        if ((useWidget || useSiseNotice || useLockScreenSise || usePushNotice || isRunningActivity) && isUnlocked) {
            if (Logger.enabled) Logger.debug(TAG, "onDestroy():sendBroadcast:service_start");
            CTStockBroadcastReceiver.sendStartService(mAppContext);
        }
    }

    @Override
    public void onRebind(
            Intent intent) {
        super.onRebind(intent);
        if (Logger.enabled) Logger.debug(TAG, "onRebind()");
    }

    @Override
    public int onStartCommand(
            Intent intent,
            int flags,
            int startId) {
        // A started service on Android O and later must call startForeground; id 1 is reused, so
        // each start command replaces the same notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 1. Notification Bulder 생성
            Notification.Builder builder = CNotification.createNotificationBuilder(mAppContext, true);

            // 2. 해당 어플리케이션의 알림 설정 창으로 넘어감
            final Intent notificationSettingsIntent = new Intent();
            notificationSettingsIntent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            notificationSettingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            notificationSettingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, "service_channel_id");
            // Android 12 requires a mutability flag; tapping the notification opens this app's
            // settings for the channel "service_channel_id", where the user can hide it.
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(mAppContext, 0, notificationSettingsIntent, PendingIntent.FLAG_IMMUTABLE);

            // 3. Notification에 요구되는 설정 추가
            // Notification 게시
            String title = "aT stock 서비스 실행 중 입니다.";

            builder.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentIntent(pendingNotificationIntent).setContentText("알림을 없애시려면 여기를 터치 후 \"알림 표시\" 메뉴를 OFF해주시길 바랍니다.")
                .setStyle(new Notification.BigTextStyle().bigText("알림을 없애시려면 여기를 터치 후 \"알림 표시\" 메뉴를 OFF해주시길 바랍니다."));

            // Android Q added the overload that takes a service type; data sync is declared here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(1, builder.build());
            }
        }

        // 위젯 설치 여부
        final boolean useWidget = CWidgetManagerAbstract.isUsedTstockWidget(mAppContext);
        // 시세 알람 기능 설정 여부
        final boolean useSiseNotice = PreferenceStore.getInstance(mAppContext).getPreferences()
            .getBoolean("_sise_notice_use", false);
        // 잠금 시세
        final int useLockScreenSise = PreferenceStore.getInstance(mAppContext).getPreferences()
            .getInt("env_use_lockscreen_realtime", 0);
        // Push 알림 설정 여부
        boolean usePushNotice = false;
        final boolean startedLoadSettings = DeviceInfoManager.getInstance().getAppInfo().pushEnabled;
        // Example: on the first start with pushEnabled false, the flag is still false, so
        // usePushNotice is true; on the next start with pushEnabled still false, it stays false.
        if (startedLoadSettings || !mIsLoadPushSettings) {
            usePushNotice = true;
        }
        // From the next start on, the push setting itself decides.
        mIsLoadPushSettings = true;
        // 액티비티 실행 여부
        final boolean isRunningActivity = ((CBaseApplication) mAppContext).isRunningActivity();

        if (Logger.enabled) Logger.debug(TAG, "onStartCommand():" + "useWidget=" + useWidget + ", useSiseNotice=" + useSiseNotice + ", useLockScreenSise=" + useLockScreenSise
            + ", usePushNotice=" + usePushNotice + ", runActivity=" + isRunningActivity);

        // Widget installed: start its alarm; no widget but price alarm on: stop the widget alarm;
        // neither: the widget alarm is left as it is.
        if (useWidget) {
            mAlarmManager.startWidgetAlarm(mIsScreenOn);
        }
        else if (useSiseNotice) {
            mAlarmManager.stopWidgetAlarm();
        }

        if (useSiseNotice) {
            mAlarmManager.setDailyHolidayTimer();
            // 장 휴일 여부 조회 타이머 설정 및 에약 실행
            mAlarmManager.setNotificationAlarmTimer();
        }
        else {
            // Timers are cancelled only when a widget exists without the price alarm; with neither
            // feature they are left alone.
            if (useWidget) {
                mAlarmManager.cancelAllTimers();
            }
        }

        // The lock-screen preference must be exactly 1 to allow a stop; 0, the default, or any
        // other value keeps the service running.
        if (!useWidget && !useSiseNotice && useLockScreenSise == 1 && !usePushNotice && !isRunningActivity) {
            if (Logger.enabled) Logger.debug(TAG, "onStartCommand():sendBroadcast:service_stop");
            CTStockBroadcastReceiver.sendStopService(mAppContext);
        }

        // The default Service result (START_STICKY unless the app targets a very old SDK) asks the
        // system to restart the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(
            Intent intent) {
        if (Logger.enabled) Logger.debug(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }
}
