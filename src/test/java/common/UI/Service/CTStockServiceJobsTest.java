/*
 * Tests the background stock service and its alarm notifications under Robolectric. They cover the
 * foreground start, push packets forwarded as local broadcasts, the stop once nothing needs the
 * service, the boot and stop receivers, alarm forwarding, and notifications that
 * CTStockAlarmTimerTask posts depending on the local clock. Tests share JVM-wide state: widget and
 * alarm singletons are cleared before each test, while the default time zone, the relay's holiday
 * answer, the stored notice code and the holiday flag are reset after it. `clockAt` shifts the
 * default zone so the code under test reads a chosen wall-clock time.
 */
package common.UI.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.PreferenceStore;
import common.UI.Component.Await;
import common.UI.Notification.CNotification;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;
import java.util.TimeZone;

import relay.RelayServer;
import relay.ServiceCodes;

/** The background service, its receivers and the market-time notifications. */
@RunWith(RobolectricTestRunner.class)
public class CTStockServiceJobsTest {
    /**
     * Captured when the class loads, before any test moves the default zone, so `restore` can put
     * back the JVM's own zone.
     */
    private static final TimeZone ORIGINAL_TZ = TimeZone.getDefault();

    /** False when another process's relay holds the port: its data can't be changed from here. */
    private static boolean ownRelay;

    @BeforeClass
    public static void startRelay() {
        // `holidayCheckSuppressesEveryReminder` is skipped through `Assume` when this is false.
        ownRelay = RelayServer.start() != null;
    }

    /** The widget managers and the alarm manager keep the state of earlier tests in this JVM. */
    @org.junit.Before
    public void freshManagers() throws Exception {
        // Clears each static `_instance` by reflection so the next access builds a fresh manager;
        // a renamed class or field makes `Class.forName` or `getDeclaredField` throw and fails
        // every test here.
        for (String c : new String[]{"CWidgetManagerForNews", "CWidgetManagerForNewsFull", "CWidgetManagerForSise",
                "CWidgetManagerForSiseThumb", "CWidgetManagerForSiseFull", "CWidgetManagerForTotal"}) {
            java.lang.reflect.Field f = Class.forName("common.UI.Widget." + c).getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Same reset for the alarm manager's singleton field `instance`.
        java.lang.reflect.Field f = CTStockAlarmManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void restore() {
        TimeZone.setDefault(ORIGINAL_TZ);
        // Undoes the holiday answer, the chosen notice stock and the holiday flag, so a
        // suppressed-reminder state cannot leak into later tests.
        ServiceCodes.holiday = "N";
        PreferenceStore.getInstance(app()).getPreferences().edit().remove("_sise_event_notice_code").commit();
        DeviceInfoManager.getInstance().getAppInfo().holiday = false;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Sets the default time zone so that the local clock reads hh:mm now. */
    private static void clockAt(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes since UTC midnight; the offset is the target minus this, folded into 0..1439 and
        // then into -719..720.
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        int offset = ((hour * 60 + minute - now) % 1440 + 1440) % 1440;
        // Example: UTC 23:00 gives now = 1380 and a 15:20 target gives 920; (920 - 1380) folds to
        // 980, which is over 720, so the offset is -460 and the zone is "GMT-07:40", where local
        // time reads 15:20.
        if (offset > 720) offset -= 1440;
        // Builds a custom zone id such as "GMT+05:30" from the signed offset in hours and minutes.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    @Test
    public void serviceRunsInTheForegroundPassesPushesOnAndStopsWhenNothingNeedsIt() {
        CNotification.createNotificationChannel(app());
        ServiceController<CTStockService> c = Robolectric.buildService(CTStockService.class).create().startCommand(0, 1);
        // Starting the command must put the service in the foreground with notification id 1.
        assertEquals(1, shadowOf(c.get()).getLastForegroundNotificationId());

        // One-element array so the anonymous receiver can hand its result back to the test.
        final CPacketData[] got = new CPacketData[1];
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got[0] = intent.getParcelableExtra(CTStockBroadcastReceiver.INTENT_PUSH_DATA);
            }
        }, new IntentFilter(CTStockBroadcastReceiver.ACTION_PUSH_DATA));
        CPacketData push = new CPacketData();
        // Calls the push handler directly with the packet as the message object; the service is
        // expected to rebroadcast it locally under `ACTION_PUSH_DATA`.
        c.get().mPushHandler.handleMessage(Message.obtain(null, 0, push));
        Await.until("PUSH_DATA", () -> got[0] != null);

        // no widget, no price notices, lock-screen quotes off, push off, no activity running
        PreferenceStore.getInstance(app()).getPreferences().edit().putInt("env_use_lockscreen_realtime", 1).commit();
        // With every reason to run now off, the second start command below must lead the service
        // to stop itself, which the shadow records as a stopped service.
        DeviceInfoManager.getInstance().getAppInfo().pushEnabled = false;
        c.startCommand(0, 2);
        Await.until("stop request", () -> shadowOf(app()).getNextStoppedService() != null);
    }

    @Test
    public void bootStartsTheServiceAndTheStopActionStopsIt() {
        // The boot intent goes straight to the receiver, which must start `CTStockService`.
        new CTStockBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app()).getNextStartedService();
        assertNotNull(started);
        assertEquals(CTStockService.class.getName(), started.getComponent().getClassName());

        CTStockBroadcastReceiver.sendStopService(app());
        Await.until("stop", () -> shadowOf(app()).getNextStoppedService() != null);
    }

    @Test
    public void alarmActionsReachTheRunningServiceThroughItsReceiver() {
        // Creating the service registers its receiver; the test's own receiver on the same action
        // observes whatever is forwarded.
        Robolectric.buildService(CTStockService.class).create();
        final boolean[] seen = new boolean[1];
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen[0] = true;
            }
        }, new IntentFilter(CTStockServiceReceiver.getActionNotificationAlarm(app())), Context.RECEIVER_NOT_EXPORTED);

        // An explicit intent carrying the alarm action; the receiver must rebroadcast it so the
        // listener above sees it.
        new CTStockServiceReceiver().onReceive(app(), new Intent(app(), CTStockServiceReceiver.class)
                .setAction(CTStockServiceReceiver.getActionNotificationAlarm(app())));
        Await.until("forwarded action", () -> seen[0]);
    }

    @Test
    public void closeReminderIsPostedAtFifteenTwenty() {
        clockAt(15, 20);
        // Market-after reminder for minute 20; with the clock at 15:20 it posts under the id equal
        // to its check type.
        new CTStockAlarmTimerTask(app(), CTStockAlarmTimerTask.CHECK_TYPE_MARKET_TIME, CTStockAlarmTimerTask.MARKET_TYPE_AFTER, 20).run();
        Notification n = shadowOf(notifications()).getNotification(CTStockAlarmTimerTask.CHECK_TYPE_MARKET_TIME);
        assertNotNull(n);
        assertEquals("장마감 10분 전입니다.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void openReminderWaitsForItsMinuteAndNotAfterNine() {
        clockAt(8, 50);
        // At 8:50 a task for minute 45 posts nothing, and the one for minute 50 posts the opening
        // reminder.
        new CTStockAlarmTimerTask(app(), CTStockAlarmTimerTask.CHECK_TYPE_MARKET_TIME, CTStockAlarmTimerTask.MARKET_TYPE_BEFORE, 45).run();
        assertNull(shadowOf(notifications()).getNotification(CTStockAlarmTimerTask.CHECK_TYPE_MARKET_TIME));
        new CTStockAlarmTimerTask(app(), CTStockAlarmTimerTask.CHECK_TYPE_MARKET_TIME, CTStockAlarmTimerTask.MARKET_TYPE_BEFORE, 50).run();
        assertEquals("장시작 10분 전입니다.", shadowOf(notifications()).getNotification(CTStockAlarmTimerTask.CHECK_TYPE_MARKET_TIME)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pricePostsTheChosenStockFromQT11WithTheChangeSignedOnce() {
        // Fixed local time for the quote notice; the loop reuses one notification id for every
        // stock.
        clockAt(10, 0);
        NotificationManager nm = notifications();
        for (String code : new String[]{"999999", "005930", "068270"}) {
            // Cancelled each pass so a notice left from the previous stock cannot satisfy this
            // pass's assertion.
            nm.cancel(CTStockAlarmTimerTask.CHECK_TYPE_EVENT_SISE_TIME);
            PreferenceStore.getInstance(app()).getPreferences().edit().putString("_sise_event_notice_code", code).commit();
            new CTStockAlarmTimerTask(app(), CTStockAlarmTimerTask.CHECK_TYPE_EVENT_SISE_TIME).run();
            // The quote request is done once the background task list empties; idling the main
            // looper then runs the callbacks that post the notice.
            Await.until("QT11 answer", () -> common.network.BackgroundTask.tasks.isEmpty());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Notification n = shadowOf(nm).getNotification(CTStockAlarmTimerTask.CHECK_TYPE_EVENT_SISE_TIME);
            if ("999999".equals(code)) {
                // No notice is expected for this code.
                assertNull(n);
                continue;
            }
            // "예시전자 71,000 -200 -0.28%": one sign, the same on the change and the ratio
            String name = relay.RelayData.get().stock(code).name, text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            assertEquals(name, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // The backreference `\1` forces the sign captured before the change to repeat before
            // the ratio: "-200 -0.28%" matches, while "-200 +0.28%" and "+200 -0.28%" do not.
            assertTrue(text, text.matches(name + " [0-9,]+ ([-+]?)[0-9,]+ \\1[0-9.]+%"));
        }
    }

    @Test
    public void holidayCheckSuppressesEveryReminder() {
        org.junit.Assume.assumeTrue(ownRelay);
        // The relay answers the daily holiday check with "Y"; the wait ends once the app's holiday
        // flag turns true.
        ServiceCodes.holiday = "Y";
        new CTStockAlarmTimerTask(app(), CTStockAlarmTimerTask.CHECK_TYPE_DAILY_HOLIDAY_CHECK).run();
        Await.until("CO02 answer", () -> DeviceInfoManager.getInstance().getAppInfo().holiday);

        clockAt(15, 20);
        new CTStockAlarmTimerTask(app(), CTStockAlarmTimerTask.CHECK_TYPE_MARKET_TIME, CTStockAlarmTimerTask.MARKET_TYPE_AFTER, 20).run();
        assertNull(shadowOf(notifications()).getNotification(CTStockAlarmTimerTask.CHECK_TYPE_MARKET_TIME));

        // The next working day's check brings the reminders back.
        ServiceCodes.holiday = "N";
        // The flag is already true here, so the wait is on the request queue emptying rather than
        // on the flag itself.
        new CTStockAlarmTimerTask(app(), CTStockAlarmTimerTask.CHECK_TYPE_DAILY_HOLIDAY_CHECK).run();
        Await.until("CO02 answer", () -> common.network.BackgroundTask.tasks.isEmpty());
        // Reset again because time passed while waiting, and the reminder only fires on its exact
        // minute.
        clockAt(15, 20);
        new CTStockAlarmTimerTask(app(), CTStockAlarmTimerTask.CHECK_TYPE_MARKET_TIME, CTStockAlarmTimerTask.MARKET_TYPE_AFTER, 20).run();
        assertNotNull(shadowOf(notifications()).getNotification(CTStockAlarmTimerTask.CHECK_TYPE_MARKET_TIME));
    }

    @Test
    public void channelsAndTheFastSearchNotification() {
        CNotification.createNotificationChannel(app());
        // Creating the channels must register all three channel ids.
        assertNotNull(notifications().getNotificationChannel("service_channel_id"));
        assertNotNull(notifications().getNotificationChannel("noti_channel_id"));
        assertNotNull(notifications().getNotificationChannel("vaccine_channel_id"));

        CNotification.addSearchNotification(app(), CNotification.NOTI_FAST_SEARCH_ID);
        Notification n = shadowOf(notifications()).getNotification(CNotification.NOTI_FAST_SEARCH_ID);
        // The fast-search notification must be ongoing, so the user cannot swipe it away.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        CNotification.cancelNotification(app(), CNotification.NOTI_FAST_SEARCH_ID);
        // After cancelling, the same notification object must no longer be among those posted.
        assertFalse(shadowOf(notifications()).getAllNotifications().contains(n));
    }
}
