/*
 * Runs the app's entry screen. It shows the intro view, then either continues straight on (a login
 * flag is already saved) or lays a login form over the intro view, with secure-keypad ID and
 * password fields. It also starts the ScanManager vaccine scan, asking for overlay permission
 * first where needed, and performs the IN05/IN06 certificate exchange off the main thread.
 * Real-time packets from NetworkFacade arrive at packetHandler, which shows device-conflict,
 * revocation and order-fill alerts. The shared static appContext is set in onCreate and used by
 * the vaccine and permission calls. Progress is reported to the inherited mMasterHandler as codes
 * 2, 50, 70 and 210.
 */
package com.WelriDex.WRTStock.UI;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.WelriDex.WRTStock.Data.Network.PacketBuilder;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrd2;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrd3;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrdc;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrdd;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrdh;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrdi;
import com.WelriDex.WRTStock.ExterenalLib.Vaccine.RealtimeScanningService;
import com.WelriDex.WRTStock.ExterenalLib.Vaccine.ScanActivity;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyInputManager;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyListener;
import com.WelriDex.WRTStock.Network.LoginHelper;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.Network.tcp.ServerConfig;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.UI.Login.AdWebViewFactory;

import common.Data.CAdInfo;
import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.Data.Network.Res.CTR_IN05;
import common.UI.Ad.CAdWebView;
import common.UI.CCommonActivity;
import common.UI.Component.CSecurityEditText;
import common.UI.Guide.CMenuGuideServiceOpenAccountActivity;
import common.UI.Search.CEventDataManager;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.ServerInfo;
import common.util.CertGenerator;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.PermissionUtil;
import common.util.ToastUtils;
import common.util.ViewUtil;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Entry activity. The intro, vaccine, shortcut and ad hooks it overrides are called from
 * CCommonActivity.
 */
public class CMaster extends CCommonActivity {
    private static final String logTag = "CMaster";
    /**
     * Holds this activity, assigned in onCreate. Overlay-permission alerts, the realtime scan
     * running check and stopRealtimeScan use it in place of getApplicationContext.
     */
    public static Context appContext;
    /**
     * Cleared by logoutOrFinish on the CCommonActivity path, which is the branch the shown code
     * takes.
     */
    public static boolean finishRequested;
    /**
     * Static, so any holder can set it. handleVaccineResult and stopRealtimeScan cancel and
     * dismiss it when it is non-null.
     */
    public static ProgressDialog progressDialog;
    public static String finishAppExtraKey = "is_finish_app";
    public static int statusCode = 0;
    public final int mainRequestCode = 1808;
    private CIntroView introView;
    private LoginViews loginViews;
    /**
     * Created only when the login form is built in setAspContentView and null otherwise, hence the
     * null check in onActivityResult.
     */
    private TransKeyListener securityEditHelper;
    /**
     * Created on the thread that constructs the activity. postLogoutAction uses it to move logout
     * work onto that thread's looper.
     */
    private Handler uiHandler = new Handler();
    /**
     * Set from postLogoutAction to the sessionExpired flag it last received.
     */
    private boolean logoutPending = false;
    /**
     * One listener shared by the OK, cancel and make-account buttons wired in setAspContentView,
     * dispatched by view id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(android.view.View v) {

            // Blocks repeat taps while the click is handled. Login completes asynchronously, so
            // the button is clickable again at the end of this method, before the login callback
            // arrives.
            v.setClickable(false);

            switch (v.getId()) {
                case R.id.ok_btn:
                    // Null when either field is blank, and in that case getCredentials has already
                    // shown an alert.
                    String[] creds = getCredentials();

                    if (creds != null) {
                        // creds[0] is the plain ID and creds[1] the keypad-encrypted password.
                        // Only success is acted on; a failed login leaves the form as it is.
                        LoginHelper.loginWithAccounts(CMaster.this, creds[0], creds[1], new LoginHelper.LoginCallback() {
                            @Override
                            public void onSuccess() {
                                saveLoginAndProceed();
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
                    }
                    break;

                case R.id.cancel_btn:
                    finish();
                    break;

                case R.id.make_account_info_btn: {

                    // The connection's market channel is passed to the account-opening guide under
                    // the extra key it reads.
                    String channel = ConnectionManager.getInstance().getChannel();

                    Intent intent = new Intent(CMaster.this, CMenuGuideServiceOpenAccountActivity.class);
                    intent.putExtra("_intent_key_market_code", channel);
                    startActivity(intent);
                }

                break;
            }

            v.setClickable(true);
        }
    };

    /**
     * Registered with NetworkFacade in onCreate. It branches on the runtime type of msg.obj and
     * mostly compares the packet's column1 with this device's key, to tell events raised by this
     * device from those raised by another.
     */
    private Handler packetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String alertMsg = "";

            // Fetched once per message and shared by the dc, dd, di and dh branches below.
            String ownDeviceKey = PacketBuilder.getDeviceKey(false);

            if (msg.obj instanceof CResWRTrdc) {
                CResWRTrdc info = (CResWRTrdc) msg.obj;
                // A null column1 becomes empty, so trim cannot throw. A non-empty own key then
                // never matches it, and the packet is treated as coming from another device.
                String senderKey = (info.column1 == null) ? "" : info.column1.trim();
                String ownKeyTrimmed = ownDeviceKey.trim();
                if (Logger.isDebug) {
                    Logger.debug(logTag, "dc " + "실시간 패킷 수신" + " " + info.column1 + "|" + ownKeyTrimmed + ", isPopUp=" + ownKeyTrimmed
                            .equals(senderKey));
                    ToastUtils.showToastWithDuration(CMaster.this, "dc " + "실시간 패킷 수신" + " connGB=" + info.column3, Toast.LENGTH_LONG);
                }

                // Only column3 other than "Y" is acted on. Example: column3 "N" with column1 "ABC"
                // while the own key is "XYZ" shows the multi-login alert; column3 "Y" falls
                // through and nothing happens.
                if (!"Y".equals(info.column3)) {
                    if (!ownKeyTrimmed.equals(senderKey)) {
                        alertMsg = "다른 단말기에서 고객님의 접속 정보가 발생했습니다.\n멀티 접속 설정은 환경설정에서 변경 가능합니다.";
                        // A plain alert with no dismiss action, so the session stays open.
                        DialogHelper.showAlert(CMaster.this, alertMsg, Toast.LENGTH_SHORT);
                    }
                    return;
                }
            } else if (msg.obj instanceof CResWRTrdd) {
                CResWRTrdd info = (CResWRTrdd) msg.obj;
                if (Logger.isDebug) {
                    Logger.debug(logTag, "dd " + "실시간 패킷 수신");
                    ToastUtils.showToastWithDuration(CMaster.this, "dd " + "실시간 패킷 수신", Toast.LENGTH_LONG);
                }
                if (Logger.isDebug) {
                    Logger.error(logTag, "dd packet compare|" + ownDeviceKey + "|" + info.column1 + "|");
                }

                // A packet carrying this device's own key is ignored; only the packet side is
                // trimmed in this comparison.
                if (info.column1 != null && ownDeviceKey.equals(info.column1.trim())) {
                    return;
                }

                alertMsg = "현재 접속한 아이디와 동일한 아이디로 접속한 다른 단말기에 의해 "
                        + "강제 종료 되었습니다.";

                // Logout runs only after the user dismisses the forced-termination alert, so the
                // message is read before the session ends.
                DialogHelper.showAlert(CMaster.this, alertMsg, 0, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        doLogout();
                    }
                });
                return;
            } else if (msg.obj instanceof CResWRTrdi) {
                CResWRTrdi info = (CResWRTrdi) msg.obj;
                if (Logger.isDebug) {
                    Logger.debug(logTag, "di " + "실시간 패킷 수신");
                    ToastUtils.showToastWithDuration(CMaster.this, "di " + "실시간 패킷 수신", Toast.LENGTH_LONG);
                }

                String senderKey = (info.column1 == null) ? "" : info.column1.trim();
                if (Logger.isDebug) {
                    Logger.error(logTag, "di packet compare|" + ownDeviceKey + "|" + info.column1 + "|");
                }

                // A revoked-certificate packet naming this device's key is ignored. Any other key
                // ends the session once the alert is dismissed.
                if (ownDeviceKey.trim().equals(senderKey.trim())) {
                    return;
                }

                alertMsg = "고객님이 사용하고 있는 공동 인증서가 폐기되어 접속이 종료 됩니다. 새로 공동인증서를 발급하여 사용하시기 바랍니다.";

                DialogHelper.showAlert(CMaster.this, alertMsg, 0, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        doLogout();
                    }
                });
                return;
            } else if (msg.obj instanceof CResWRTrdh) {
                CResWRTrdh info = (CResWRTrdh) msg.obj;
                if (Logger.isDebug) {
                    Logger.debug(logTag, "dh " + "실시간 패킷 수신");
                    ToastUtils.showToastWithDuration(CMaster.this, "dh " + "실시간 패킷 수신", Toast.LENGTH_LONG);
                }
                if (Logger.isDebug) {
                    Logger.error(logTag, "dh packet compare|" + ownDeviceKey + "|" + info.column1 + "|");
                }

                String senderKey = (info.column1 == null) ? "" : info.column1.trim();
                // Same check as the revocation branch. A matching key means the ID-cancelled
                // notice is skipped.
                if (ownDeviceKey.trim().equals(senderKey.trim())) {
                    return;
                }

                alertMsg = "고객님의 아이디가 해지 되어 접속이 종료 됩니다. 새로 ID를 만드신 후 사용하시기 바랍니다.";

                DialogHelper.showAlert(CMaster.this, alertMsg, 0, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        doLogout();
                    }
                });
                return;
            } else if (msg.obj instanceof CResWRTrd2) {
                CResWRTrd2 info = (CResWRTrd2) msg.obj;
                // Fill notices are shown only for the account currently logged in. Both account
                // numbers are trimmed, so padded fields still match.
                String loginAccountNo = DeviceInfoManager.getInstance().getUserInfo().accountId.trim();
                String packetAccountNo = info.column0.trim();

                if (!loginAccountNo.equals(packetAccountNo)) {
                    return;
                }

                StringBuilder msgBuf = new StringBuilder();
                try {
                    // The event info looked up by code column6 supplies the display name. When no
                    // entry is found, the raw code is shown instead.
                    CEventInfo eventInfo = CEventDataManager.getEventInfo(CMaster.this, new CEventInfo(info.column6, ""));
                    if (Logger.isDebug) {
                        msgBuf.append("주문내역이 체결되었습니다.(d2)");
                    }
                    msgBuf.append("주문내역이 체결되었습니다.");

                    // The notice lists the order number (column5), the instrument, the fill
                    // quantity (column8) and the fill price (column9), with quantity and price
                    // formatted as whole numbers.
                    msgBuf.append("\n주문번호 : " + DataUtils.parseInt(info.column5));
                    msgBuf.append("\n종목 : " + ((eventInfo == null) ? info.column6 : eventInfo.name));
                    msgBuf.append("\n체결수량 : " + ViewUtil.formatWholeNumber(info.column8));
                    msgBuf.append("\n체결가격 : " + ViewUtil.formatWholeNumber(info.column9));
                    ToastUtils.showToastWithDuration(CMaster.this, msgBuf.toString(), Toast.LENGTH_LONG);
                } catch (Exception e) {
                    Logger.exception(logTag, "", e);
                }

                if (Logger.isDebug) {
                    Logger.debug(logTag, msgBuf.toString());
                }
            } else if (msg.obj instanceof CResWRTrd3) {
                // d3 packets are not handled
            }
        }
    };

    public CMaster() {
        super();
    }

    /**
     * Always initialises the engine. Only with isShowProgress false does it launch ScanActivity
     * under request 1111, whose result onActivityResult reads, and send code 50 to mMasterHandler.
     */
    private void startScanner(boolean isShowProgress) {
        initVGuardInstance();

        if (!isShowProgress) {
            Intent i = new Intent(this, ScanActivity.class);
            i.putExtra("OPTION", 33);
            i.putExtra("TYPE", "AUTO");
            startActivityForResult(i, 1111);
            mMasterHandler.sendEmptyMessage(50);
        }
    }

    /**
     * Connects only when the user info has no token yet. The progress view is hidden on both
     * outcomes, so a failure does not leave it showing.
     */
    private void requestInitialData() {
        if (DeviceInfoManager.getInstance().getUserInfo().token == null) {
            showProgress();

            LoginHelper.connectServer(this, new LoginHelper.LoginCallback() {
                @Override
                public void onSuccess() {
                    hideProgress();
                }

                @Override
                public void onFailed() {
                    hideProgress();
                }
            });
        }
    }

    /**
     * A true isSessionExpire calls doLogout. False calls doLogoutForOrder with orderData, which
     * this class's override passes to LoginHelper.logout's success path.
     */
    private void logoutOrFinish(boolean isSessionExpire, String orderData) {
        if (this instanceof CCommonActivity) {
            finishRequested = false;
            CCommonActivity activity = (CCommonActivity) this;
            if (isSessionExpire) {
                activity.doLogout();
            } else {
                activity.doLogoutForOrder(orderData);
            }
        } else {
            finishRequested = true;
            finish();
        }
    }

    /**
     * Remembers the last validation alert so that repeated OK taps while it is still showing do
     * not stack further dialogs.
     */
    private Dialog securityDialog;

    /**
     * Checks the ID before the password. Trim is used only for the emptiness test, and the ID is
     * returned untrimmed. Example: an ID of "  " shows the enter-ID alert and returns null without
     * reading the password.
     */
    private String[] getCredentials() {
        String userId = loginViews.idEdit.getSecurityText();

        if (userId.trim().length() == 0) {
            if (securityDialog == null || !securityDialog.isShowing()) {
                securityDialog = DialogHelper.showAlert(this, "증권사 아이디를 입력하세요.", 0);
            }
            return null;
        }

        String userPw = loginViews.pwEdit.getSecurityText();

        if (userPw.trim().length() == 0) {
            if (securityDialog == null || !securityDialog.isShowing()) {
                securityDialog = DialogHelper.showAlert(this, "증권사 비밀번호를 입력하세요.", 0);
            }
            return null;
        }

        // The password is returned in the keypad's encrypted form; the plain text read above
        // serves only the emptiness check.
        String encryptedPw = loginViews.pwEdit.getEncryptText();

        return new String[]{userId, encryptedPw};
    }

    /**
     * Clears mProgressView because the form that held that view is removed from the intro view on
     * the next line.
     */
    private void saveLoginAndProceed() {
        mProgressView = null;

        introView.clearTopView();

        String userId = loginViews.idEdit.getSecurityText();
        PreferenceStore store = PreferenceStore.getInstance(CMaster.this);
        // "_login_first" set to true makes setAspContentView skip the form on later launches. The
        // ID is stored encrypted through the store. commit writes synchronously, so the flags are
        // on disk before code 70 is handled.
        SharedPreferences.Editor prefs = store.getPreferences().edit();
        prefs.putBoolean("_login_first", true);
        prefs.putString("_login_pref_id", store.encrypt(userId));
        prefs.putBoolean("_login_pref_id_save", true);
        prefs.commit();

        Toast.makeText(CMaster.this, "회원인증 완료되었습니다.", Toast.LENGTH_SHORT).show();
        // Code 70 is the same signal setAspContentView sends when the login flag is already saved.
        mMasterHandler.sendEmptyMessage(70);
    }

    // vguard initialize
    private void initVGuardInstance() {
        // The first attempt swallows any exception. The second attempt below repeats the same call
        // only so that the exception type selects the message shown.
        try{
            kr.co.zenvenix.vguard2.ScanManager.getInstance(getApplicationContext());
        }
        catch (Exception e) {
            // Do nothing
        }

        //인스턴스가 없다면
        if(null == kr.co.zenvenix.vguard2.ScanManager.getInstance()){
            String errorMsg = "";

            try{
                kr.co.zenvenix.vguard2.ScanManager.getInstance(getApplicationContext());
            }
            catch(NullPointerException npe){
                errorMsg = "context정보가 null로 전달되어 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            }
            catch(TimeoutException toe){
                errorMsg = "통신상태가 불안정하여 V-Guard엔진의 무결성검사를 진행할 수 없어 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            }
            catch(IOException ioe){
                errorMsg = "패턴파일 복원과정에서 오류가 발생하여 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            }
            catch(kr.co.zenvenix.vguard2.PermissionException vnie){
                errorMsg = "구동에 필수로 필요한 전화권한이 허용되지 않아 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            }
            catch(kr.co.zenvenix.vguard2.IntegrityCheckException ice){
                errorMsg = "통신상의 문제로 V-Guard엔진의 무결성검사 서버와 연결할 수 없어 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료합니다.";
            }
            catch(kr.co.zenvenix.vguard2.ConnectivityException nnce){
                errorMsg = "네트워크에 연결되어 있지 않아 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            }
            catch(kr.co.zenvenix.vguard2.LicenseOverException loe){
                errorMsg = "라이선스에 허용된 앱 갯수를 초과하여 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            }
            catch(kr.co.zenvenix.vguard2.LicenseExpireException lee){
                errorMsg = "라이선스가 만료되어 V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            }
            catch(kr.co.zenvenix.vguard2.LicenseKeyNotFoundException lknfe){
                errorMsg = "라이선스 키를 찾을 수 없어, V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            }
            catch(kr.co.zenvenix.vguard2.LicenseInvalidException lie){
                errorMsg = "비 정상적인 라이선스 키 사용이 확인되어, V-Guard인스턴스 생성에 실패하였습니다. 앱을 종료 합니다.";
            }
            // The app finishes only if the retry also left no instance, and the toast carries the
            // message matched to the exception caught.
            if(null == kr.co.zenvenix.vguard2.ScanManager.getInstance()){
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        // Turned off on every call, including the path where the activity is finishing.
        kr.co.zenvenix.vguard2.ScanManager.realtimeEnabled = false;
    }

    /**
     * Called from onDestroy. It closes any shared progress dialog, then stops realtime scanning
     * through appContext only when an engine instance exists.
     */
    private void stopRealtimeScan() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }

        if (null != kr.co.zenvenix.vguard2.ScanManager.getInstance()) {
            ToastUtils.showToast(getApplicationContext(), "실시간 감시가 종료되었습니다.");
            kr.co.zenvenix.vguard2.ScanManager.getInstance().stopRealtimeScan(appContext);
        }
    }

    /**
     * Runs the same checks as the request-1111 branch of onActivityResult, but tests the running
     * state with appContext and queries getEngineStatus(1) before starting the service.
     */
    public void handleVaccineResult(int resultCode, Intent data) {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }

        // Monitoring starts only when the scan returned OK with no "list" extra or an empty one,
        // and realtime scanning is not already running.
        if (resultCode == RESULT_OK
                && (data.getStringExtra("list") == null || data.getStringExtra("list").equals(""))
                && !kr.co.zenvenix.vguard2.ScanManager.getInstance().isRealtimeScanRunning(appContext)) {
            // 서비스 시작
            kr.co.zenvenix.vguard2.ScanManager.getInstance().getEngineStatus(1);
            ToastUtils.showToast(getApplicationContext(), "실시간 감시가 시작되었습니다.");
            Logger.error("서비스 시작","NONUI모드  서비스 시작");
            kr.co.zenvenix.vguard2.ScanManager.getInstance().startRealtimeScan(getApplicationContext(), RealtimeScanningService.class);
        }
    }

    /**
     * Safe to call off the main thread because the work is posted to uiHandler. Example:
     * sessionExpired false with an order message ends in doLogoutForOrder(errorMessage).
     */
    public void postLogoutAction(boolean sessionExpired, String errorMessage) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                logoutPending = sessionExpired;

                // 로그아웃 (Logout)
                logoutOrFinish(sessionExpired, errorMessage);
            }
        });
    }

    /**
     * Holds the login form's widgets. It is filled only when setAspContentView builds the form,
     * and the button handlers that read it exist only on that path.
     */
    private class LoginViews {
        public CSecurityEditText idEdit;
        public CSecurityEditText pwEdit;
        public Button okButton;
        public Button cancelButton;
        public Button makeAccountButton;
    }

    @Override
    protected void afterIntroView() {

    }

    /**
     * Debug builds skip the certificate exchange and send code 2 directly. Otherwise code 2
     * follows a successful IN05 then IN06 exchange, and code 210 carries the task's message.
     */
    @Override
    protected void checkSRK() {
        if (Logger.isDebug) {
            mMasterHandler.sendEmptyMessage(2);
        } else {
            BackgroundTask.Task task = new BackgroundTask.Task() {
                @Override
                public Object run() {
                    ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();

                    CTR_IN05 pktBody = null;
                    try {
                        // The IN05 reply supplies srk, from which CertGenerator builds the
                        // certificate sent in IN06. The connection is closed in the finally block
                        // whether the exchange succeeds or fails.
                        connectionContext.open();

                        pktBody = (CTR_IN05) connectionContext.sendRequest("IN05", null).getPacketBody();

                        CertGenerator generator = new CertGenerator(CMaster.this);
                        String cert = generator.createCert(pktBody.srk);

                        // 4-digit length prefix followed by the certificate
                        String msgLen = String.format("%04d", cert.length());
                        // For a 57-character certificate the prefix is "0057", and the certificate
                        // bytes follow it from index 4 of realMsg.
                        byte[] lenBytes = msgLen.getBytes();
                        byte[] certBytes = cert.getBytes();
                        byte[] realMsg = new byte[msgLen.length() + cert.length()];
                        System.arraycopy(lenBytes, 0, realMsg, 0, lenBytes.length);
                        System.arraycopy(certBytes, 0, realMsg, lenBytes.length, certBytes.length);

                        connectionContext.sendRequestBytes("IN06", realMsg);
                    } catch (Exception err) {
                        throw err;
                    } finally {
                        connectionContext.close();
                    }

                    // Returned as result.data, so view below treats a null reply body as a failure
                    // even when code is 0.
                    return pktBody;
                }

                @Override
                public void view(BackgroundTask.TaskResult result) {
                    if (result.code == 0 && result.data != null) {
                        mMasterHandler.sendEmptyMessage(2);
                        return;
                    }

                    mMasterHandler.sendMessage(mMasterHandler.obtainMessage(210, result.message));
                }
            };

            new BackgroundTask().execute(task);
        }
    }

    @Override
    public void doLogout() {
        super.doLogout();
    }

    /**
     * Ignores orderData. On a successful logout it clears the stored session and selects the menu
     * with one-depth id 3000000; a failed logout does nothing.
     */
    @Override
    public void doLogoutForOrder(String orderData) {
        LoginHelper.logout(this, new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                DeviceInfoManager.getInstance().getUserInfo().clearSession();

                Bundle bundle = new Bundle();
                bundle.putInt("_intent_one_depth_id", 3000000);
                doSelectMenu(bundle, true);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * On Android 10 and later the scan needs overlay permission. Accepting requests it under code
     * 1800, which onActivityResult checks again; declining shows a notice and finishes once it is
     * dismissed. Otherwise the scanner starts at once.
     */
    @Override
    protected void initVaccine(boolean isShowProgress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionUtil.hasOverlayPermission(appContext)) {
            DialogHelper.showAlert(appContext, appContext.getString(R.string.overlay_permission_vaccine_guide), 1, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionUtil.requestOverlayPermission(appContext, 1800);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogHelper.showAlert(appContext, appContext.getString(R.string.overlay_permission_vaccine_denied), 0, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }, null);
        } else {
            startScanner(isShowProgress);
        }
    }

    @Override
    protected void introView() {
        // Marks the activity uninitialised while the intro plays. onIntroAnimEnd hands control to
        // the inherited onIntroFinished.
        mIsInitialized = false;

        introView = new CIntroView(this);
        introView.setIntroAnimListener(new CIntroView.IntroAnimListener() {
            @Override
            public void onIntroAnimEnd() {
                onIntroFinished();
            }
        });
        setContentView(introView);
    }

    /**
     * Broadcasts the launcher's install-shortcut intent, which points back at this activity class
     * and uses the app name and icon resources.
     */
    @Override
    protected void makeShortcut() {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(this, getClass().getName());

        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this,
                R.drawable.icon));

        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The keypad helper sees every result first, because its secure input screens report back
        // through this activity.
        if (securityEditHelper != null) {
            securityEditHelper.onActivityResult(requestCode, resultCode, data);
        }

        // Request 1111 is the scan started by startScanner. Realtime monitoring starts only on
        // RESULT_OK, with an empty or absent "list" extra, and when monitoring is not already
        // running.
        if (resultCode == RESULT_OK && requestCode == 1111
                && (data.getStringExtra("list") == null || data.getStringExtra("list").equals(""))
                && !kr.co.zenvenix.vguard2.ScanManager.getInstance().isRealtimeScanRunning(getApplicationContext())) {
            // 서비스 시작
            ToastUtils.showToast(getApplicationContext(), "실시간 감시가 시작되었습니다.");
            kr.co.zenvenix.vguard2.ScanManager.getInstance().startRealtimeScan(appContext, RealtimeScanningService
                    .class);
        }

        // Code 1800 is the overlay request from initVaccine. Granted starts the scanner without
        // progress; denied shows the notice and finishes the activity on dismiss.
        if (requestCode == 1800) {
            if (PermissionUtil.hasOverlayPermission(appContext)) {
                startScanner(false);
            } else {
                DialogHelper.showAlert(appContext, appContext.getString(R.string.overlay_permission_vaccine_denied), 0, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before the vaccine and permission paths run, since they use appContext
        // as their context.
        CMaster.appContext = this;
        mIsInitialized = true;

        if (Logger.isDebug) {
            Logger.error(logTag, "onCreate");
        }

        NetworkFacade networkFacade = NetworkFacade.getInstance();
        // Real-time packets are delivered to packetHandler only once it is registered here.
        networkFacade.setActivity(this);
        networkFacade.setHandler(packetHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops realtime monitoring and closes the shared progress dialog whenever the activity is
        // destroyed.
        stopRealtimeScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void redirectView() {
        super.redirectView();

        // Builds the title banner text. Port 7103 or 7102 adds the first line, and
        // isProductionServer adds the second. Example: port 7102 with isProductionServer false
        // shows only the first line; empty text hides the view.
        String testInfo = "";

        ServerInfo info = ConnectionManager.getInstance().getServerInfo();
        if (info != null) {
            if (info.getPort() == 7103 || info.getPort() == 7102) {
                testInfo += "시세테스트\n";
            }
        }

        if (ServerConfig.getInstance().isProductionServer()) {
            testInfo += "주문테스트";
        }

        TextView titleTestInfoText = (TextView) findViewById(R.id.title_testinfo_txt);

        if (testInfo.length() > 0) {
            titleTestInfoText.setVisibility(View.VISIBLE);
            titleTestInfoText.setText(testInfo);
        } else {
            titleTestInfoText.setVisibility(View.GONE);
        }
    }

    /**
     * The view of one ad type: the web ad (IN10 custAdUrl) in a CAdWebView. The other types are the
     * views of ad networks' SDKs, which the app does not hold: none.
     */
    @Override
    public View getAdView(int adType, int arg) {
        if (adType == CAdInfo.WEB_AD) {
            return AdWebViewFactory.createAdWebView(this, DeviceInfoManager.getInstance().getAdInfo().custAdUrl);
        }
        return null;
    }

    @Override
    public void preDestroyAdView(View adView) {
    }

    /** A CAdWebView frees itself once it is taken off the window. */
    @Override
    public void destroyAdView(View adView) {
    }

    @Override
    public void pauseAdView(View adView) {
        // Only CAdWebView instances are paused or resumed; any other view passed in is left
        // untouched.
        if (adView instanceof CAdWebView) ((CAdWebView) adView).pause();
    }

    @Override
    public void resumeAdView(View adView) {
        if (adView instanceof CAdWebView) ((CAdWebView) adView).resume();
    }

    /**
     * With "_login_first" saved, it sends code 70 and builds no form, which leaves loginViews and
     * securityEditHelper null. Either way requestInitialData runs afterward.
     */
    @Override
    protected void setAspContentView() {
        PreferenceStore store = PreferenceStore.getInstance(CMaster.this);
        if (store.getPreferences().getBoolean("_login_first", false)) {
            mMasterHandler.sendEmptyMessage(70);
        } else {
            View parent = null;
            LayoutInflater inflater = LayoutInflater.from(this);

            parent = inflater.inflate(R.layout.ui_master_login_view, null, false);
            // The form sits above the intro view as its top view; saveLoginAndProceed removes it
            // through clearTopView.
            introView.setTopView(parent);

            loginViews = new LoginViews();

            loginViews.idEdit = (CSecurityEditText) parent.findViewById(R.id.id_edit);
            loginViews.pwEdit = (CSecurityEditText) parent.findViewById(R.id.pw_edit);
            loginViews.okButton = (Button) parent.findViewById(R.id.ok_btn);
            loginViews.cancelButton = (Button) parent.findViewById(R.id.cancel_btn);
            loginViews.makeAccountButton = (Button) parent.findViewById(R.id.make_account_info_btn);

            // Exposes the form's progress layout to the inherited progress handling until
            // saveLoginAndProceed clears it.
            mProgressView = parent.findViewById(R.id.progress_bar_layout);

            loginViews.okButton.setOnClickListener(buttonClickListener);
            loginViews.cancelButton.setOnClickListener(buttonClickListener);
            loginViews.makeAccountButton.setOnClickListener(buttonClickListener);

            // Each field is registered with its own request code and title, so results forwarded
            // from onActivityResult reach the matching field.
            securityEditHelper = new TransKeyInputManager(this);
            // 증권사 ID 입력
            securityEditHelper.register(loginViews.idEdit, 1, 8, "증권사 아이디 입력",
                    10001, 5);
            // 증권사 패스워드 입력
            securityEditHelper.register(loginViews.pwEdit, 1, 16, "증권사 비밀번호 입력",
                    10002, 5);
        }

        requestInitialData();
    }

    @Override
    protected void showPermissionView() {
        // Opens the permission screen under request code 2000, whose result goes through
        // onActivityResult.
        startActivityForResult(new Intent(CMaster.this, CPermissionActivity.class), 2000);
    }
}
