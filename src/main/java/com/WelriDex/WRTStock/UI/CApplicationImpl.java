/*
 * Application subclass that sets up process-wide singletons when the app starts: logging,
 * certificates, the order connection manager, the quote server config, device info with a default
 * event, saved interest groups, a screen on/off receiver and the notification channel. onCreate
 * runs initialize on the main thread first. Only if that throws is initialize run again through a
 * BackgroundTask, whose run does nothing when given true. appContext must be set before either
 * call, since every step of initialize reads it.
 */
package com.WelriDex.WRTStock.UI;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertificateManager;
import com.WelriDex.WRTStock.Network.tcp.ServerConfig;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.LockScreen.Service.CLockScreenReceiver;
import common.UI.CBaseApplication;
import common.UI.Notification.CNotification;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ServerInfo;
import common.util.Logger;

/**
 * application 생성 class
 */
public class CApplicationImpl extends CBaseApplication
{
    private static final String TAG = "CApplicationImpl";

    /**
     * Set once in onCreate from getApplicationContext, and handed to each singleton that
     * initialize configures.
     */
    private Context appContext;


    /**
     * 백그라운드에서 초기화
     * @param success onCreate에서 초기화가 이미 성공했는지 여부
     */
    private void startInitTask(final boolean success)
    {
        // The task returns null in every case, and a failure of the retried initialize is only
        // logged. view adds nothing to the base behaviour.
        BackgroundTask.Task task = new BackgroundTask.Task()
        {
            @Override
            public Object run()
            {
                if (!success)
                {
                    try
                    {
                        initialize();
                    }
                    catch (Exception e)
                    {
                        Logger.error(TAG, "doStart:initialize", e);
                    }
                }
                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult)
            {
                super.view(taskResult);
            }
        };

        try
        {
            new BackgroundTask().execute(task);
        }
        catch (Exception e) {
        }
    }


    /**
     * 초기화
     */
    private void initialize()
    {
        Logger.init(appContext);
        CertificateManager.getInstance().init(appContext);

        ConnectionManager conMan = ConnectionManager.getInstance();
        conMan.setContext(appContext);
        conMan.setServerInfo(new ServerInfo("order-relay.example", 6206));
        conMan.setMode("F");

        ServerConfig conf = ServerConfig.getInstance();
        conf.setServer("quote-feed.example", 8500);

        DeviceInfoManager devMan = DeviceInfoManager.getInstance();
        devMan.setContext(appContext);
        devMan.setDefaultEventInfo(new CEventInfo("005940", "예시금융"));

        InterestGroupManager.getInstance().loadGroups(appContext);

        // ACTION_SCREEN_ON and ACTION_SCREEN_OFF are delivered only to receivers registered in
        // code, so this receiver is tied to the application object that registers it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        CLockScreenReceiver receiver = new CLockScreenReceiver();

        registerReceiver(receiver, filter);

        CNotification.createNotificationChannel(appContext);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        appContext = getApplicationContext();

        // If initialize throws partway, the steps before the failure have already run when the
        // background retry starts again from the top.
        try
        {
            initialize();
            startInitTask(true);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "onCreate:initialize", e);
            startInitTask(false);
        }
        if (Logger.enabled) Logger.debug(TAG, "onCreate");
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        if (Logger.enabled) Logger.debug(TAG, "onLowMemory");
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        if (Logger.enabled) Logger.debug(TAG, "onTerminate");
    }
}
