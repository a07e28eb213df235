/*
 * Exposes methods that page JavaScript calls to refresh ad settings and to open the membership web
 * screens. cancelComplete and userDataInfo first ask RelayApi for user data. Whether that succeeds
 * or fails, they then run one background task that sends an IN10 request, stores the returned rows
 * as the shared CAdInfo in DeviceInfoManager, and then updates or closes the host activity. The
 * three join methods record the requested tab on the hosting CRAWebViewLayout, when there is one.
 * They then start CRAJoinWebViewActivity for a result with their join type.
 */
package common.UI.RA;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import common.Data.CAdInfo;
import common.Data.CDeviceInfo;
import common.Data.Network.Res.CTR_IN10;
import common.Data.DeviceInfoManager;
import common.RA.Data.CRAUserInfo;
import common.RA.api.ApiCallback;
import common.RA.api.RelayApi;
import common.UI.CCommonActivity;
import common.UI.Component.CBaseJavaScript;
import common.UI.Component.Content.CBaseView;
import common.network.ConnectionManager;
import common.network.BackgroundTask;
import common.network.ConnectionContext;

/**
 * mActivity, used throughout, is inherited and not assigned in this class.
 */
public class CRAJavaScript extends CBaseJavaScript {
    private Context mContext;
    /**
     * Null when built with the one-argument constructor, in which case the join methods skip the
     * tab update.
     */
    private CBaseView mBaseView;

    public CRAJavaScript(Context context) {
        super(context);
        this.mContext = context;
    }

    public CRAJavaScript(Context context, CBaseView baseView) {
        super(context);
        this.mContext = context;
        this.mBaseView = baseView;
    }

    @JavascriptInterface
    public void cancelComplete() {
        DeviceInfoManager dm = DeviceInfoManager.getInstance();
        // Read on the calling thread only to build the RelayApi request. The task below reads the
        // device info again when it runs.
        final CDeviceInfo deviceInfo = dm.getDeviceInfo();

        BackgroundTask.Task itemProvider = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext context = ConnectionManager.getInstance().getConnection();
                try {
                    context.open();
                    DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
                    CDeviceInfo deviceInfo = deviceInfoManager.getDeviceInfo();
                    CRAUserInfo userInfo = deviceInfoManager.getRaUserInfo();

                    // The request carries the opt-in flag as "Y" or "N" and the RA user level, or
                    // "00" when no RA user info is stored. The connection is closed in finally
                    // whether or not sendRequest throws.
                    return context.sendRequest("IN10",
                            new String[]{deviceInfo.optIn ? "Y" : "N", userInfo != null ? userInfo.userLevel : "00"}).getPacketBody();
                }
                finally {
                    context.close();
                }
            }

            @Override // common.network.BackgroundTask.Task
            public void view(BackgroundTask.TaskResult result) {
                if (result.code == 0 && result.data != null) {
                    CTR_IN10 packet = (CTR_IN10)result.data;
                    // Both arrays are sized from listCnt and filled by row index, so adSeq[i] and
                    // adType[i] always describe the same row.
                    int[] adSeq = new int[packet.listCnt];
                    int[] adType = new int[packet.listCnt];
                    for (int i = 0; i < packet.listCnt; i++) {
                        CTR_IN10.RowData row = packet.rowList.get(i);
                        adSeq[i] = row.adSeq;
                        adType[i] = row.adType;
                    }
                    // Replaces the ad info held by DeviceInfoManager, so later readers see these
                    // rows.
                    CAdInfo adInfo = new CAdInfo(packet.listCnt, adType, adSeq, packet.subAdType, packet.custAdUrl);
                    DeviceInfoManager.getInstance().setAdInfo(adInfo);
                    // Inside a CCommonActivity the ad info is refreshed in place. Any other host
                    // returns RESULT_OK and closes.
                    if (mActivity instanceof CCommonActivity) {
                        ((CCommonActivity)mActivity).setAdInfo();
                    }
                    else {
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    }
                }
            }
        };

        // The callback result is ignored. Success and failure both run the same IN10 task, so the
        // ad refresh still happens when the user-data fetch fails.
        RelayApi.init().fetchUserData(deviceInfo.deviceId, dm.normalizePhoneNumber(deviceInfo.phoneNumber), new ApiCallback() {
            @Override // common.RA.api.ApiCallback
            public void onSuccess(Object result) {
                new BackgroundTask().execute(new BackgroundTask.Task[] {itemProvider});
            }

            @Override // common.RA.api.ApiCallback
            public void onFail(String msg) {
                new BackgroundTask().execute(new BackgroundTask.Task[] {itemProvider});
            }
        });
    }

    @JavascriptInterface
    public void freeJoin(String position) {
        // The tab is stored before the join screen opens, so the layout's next reload posts this
        // tab. A non-numeric position makes the layout fall back to tab 1.
        if (mBaseView instanceof CRAWebViewLayout) {
            ((CRAWebViewLayout)mBaseView).setTabPosition(position);
        }
        Intent intent = new Intent(this.mContext, CRAJoinWebViewActivity.class);
        intent.putExtra(CRAJoinWebViewActivity.JOIN_TYPE, CRAJoinWebViewActivity.RA_FREE_JOIN_TYPE);
        // Started for a result with request code 2100. The join type extra selects which page the
        // new activity loads.
        mActivity.startActivityForResult(intent, 2100);
    }

    @JavascriptInterface
    public void joinCancel(String position) {
        if (mBaseView instanceof CRAWebViewLayout) {
            ((CRAWebViewLayout)mBaseView).setTabPosition(position);
        }
        Intent intent = new Intent(this.mContext, CRAJoinWebViewActivity.class);
        intent.putExtra(CRAJoinWebViewActivity.JOIN_TYPE, CRAJoinWebViewActivity.RA_JOIN_CANCEL_TYPE);
        mActivity.startActivityForResult(intent, 2100);
    }

    @JavascriptInterface
    public void payJoin(String position) {
        if (mBaseView instanceof CRAWebViewLayout) {
            ((CRAWebViewLayout)mBaseView).setTabPosition(position);
        }
        Intent intent = new Intent(this.mContext, CRAJoinWebViewActivity.class);
        intent.putExtra(CRAJoinWebViewActivity.JOIN_TYPE, CRAJoinWebViewActivity.RA_PAY_JOIN_TYPE);
        mActivity.startActivityForResult(intent, 2100);
    }

    /**
     * Runs the same fetch-then-IN10 sequence as cancelComplete, but the host activity always ends.
     * It returns RESULT_OK after the ad info is stored, or RESULT_CANCELED when the request failed
     * or returned no data.
     */
    @JavascriptInterface
    public void userDataInfo() {
        DeviceInfoManager dm = DeviceInfoManager.getInstance();
        final CDeviceInfo deviceInfo = dm.getDeviceInfo();

        BackgroundTask.Task itemProvider = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext context = ConnectionManager.getInstance().getConnection();
                try {
                    context.open();
                    DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
                    CDeviceInfo deviceInfo = deviceInfoManager.getDeviceInfo();
                    CRAUserInfo userInfo = deviceInfoManager.getRaUserInfo();

                    return context.sendRequest("IN10",
                            new String[]{deviceInfo.optIn ? "Y" : "N", userInfo != null ? userInfo.userLevel : "00"}).getPacketBody();
                }
                finally {
                    context.close();
                }
            }

            @Override // common.network.BackgroundTask.Task
            public void view(BackgroundTask.TaskResult result) {
                if (result.code == 0 && result.data != null) {
                    CTR_IN10 packet = (CTR_IN10)result.data;
                    int[] adSeq = new int[packet.listCnt];
                    int[] adType = new int[packet.listCnt];
                    for (int i = 0; i < packet.listCnt; i++) {
                        CTR_IN10.RowData row = packet.rowList.get(i);
                        adSeq[i] = row.adSeq;
                        adType[i] = row.adType;
                    }
                    CAdInfo adInfo = new CAdInfo(packet.listCnt, adType, adSeq, packet.subAdType, packet.custAdUrl);
                    DeviceInfoManager.getInstance().setAdInfo(adInfo);

                    // The activity finishes on both paths.
                    mActivity.setResult(Activity.RESULT_OK);
                }
                else {
                    mActivity.setResult(Activity.RESULT_CANCELED);
                }
                mActivity.finish();
            }
        };

        RelayApi.init().fetchUserData(deviceInfo.deviceId, dm.normalizePhoneNumber(deviceInfo.phoneNumber), new ApiCallback() {
            @Override // common.RA.api.ApiCallback
            public void onSuccess(Object result) {
                new BackgroundTask().execute(new BackgroundTask.Task[] {itemProvider});
            }

            @Override // common.RA.api.ApiCallback
            public void onFail(String msg) {
                new BackgroundTask().execute(new BackgroundTask.Task[] {itemProvider});
            }
        });
    }
}
