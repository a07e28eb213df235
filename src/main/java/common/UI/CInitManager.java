/*
 * Drives the app's startup sequence as a chain of steps, plus a few interest-list helpers. Most
 * steps send one server request through a BackgroundTask and read the reply in view, then send the
 * next HANDLE_ code to a caller-supplied Handler, which picks the step to run next. Some steps
 * open a dialog or activity first and send the next code only once the user closes it. State is
 * shared through singletons: AesCipher gets its key and IV from initEncrypt, DeviceInfoManager
 * holds user, ad and app info, and PreferenceStore keeps login and "do not show again" values. The
 * static is14backPress flag links the age-check dialogs.
 */
package common.UI;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CAdInfo;
import common.Data.CAppInfo;
import common.Data.CDeviceInfo;
import common.Data.CEventInfo;
import common.Data.CInterestGroupInfo;
import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.Data.Network.CPacketBody;
import common.Data.Network.PacketHelper;
import common.Data.Network.Res.CTR_A003;
import common.Data.Network.Res.CTR_EV02;
import common.Data.Network.Res.CTR_EV08;
import common.Data.Network.Res.CTR_IN01;
import common.Data.Network.Res.CTR_IN02;
import common.Data.Network.Res.CTR_IN04;
import common.Data.Network.Res.CTR_IN09;
import common.Data.Network.Res.CTR_IN10;
import common.Data.Network.Res.CTR_MY01;
import common.Data.Network.Res.CTR_MY10;
import common.Data.Network.Res.CTR_MY11;
import common.Data.Network.Res.CTR_MY18;
import common.Data.Network.Res.CTR_PF02;
import common.Data.PreferenceStore;
import common.RA.Data.CRAUserInfo;
import common.RA.api.ApiCallback;
import common.RA.api.RelayApi;
import common.UI.Component.CCustomDialog;
import common.UI.Interest.Detail.CInterestDataManager;
import common.UI.Menu.CMenuBadgeManager;
import common.UI.Promotion.CPromotionActivity;
import common.UI.Promotion.CPromotionManager;
import common.Fcm.FcmPushManager;
import common.network.BackgroundTask;
import common.network.BackgroundTask.Task;
import common.network.BackgroundTask.TaskResult;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.AesCipher;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ToastUtils;
import common.util.UrlUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers never create an instance. The only mutable field is
 * is14backPress, and it is shared by every age-check dialog on screen.
 */
public class CInitManager
{
	private static final String TAG = "CInitManager";

	public static final String TSTOCK_INITIALIZED_SUCCESS = "tstock_initialized_success";

	/**
	 * Shared string constants for actions and extra keys. None of them is read inside this class.
	 */
	public final static String TSTOCK_MAIN_ACTION_KEYWORD = "action";
	public final static String TSTOCK_MAIN_ACTION_KEYWORD_STOCKCODE = "stockcode";
	public final static String TSTOCK_MAIN_ACTION_KEYWORD_GROUPID = "groupid";
	public final static String TSTOCK_MAIN_ACTION_KEYWORD_NEWSID = "newsid";
	public final static String TSTOCK_MAIN_ACTION_MENU_LOAD_PATH = "menu_load_path";
	public final static String TSTOCK_MAIN_ACTION_EXIT = "exit";
	public final static String TSTOCK_MAIN_ACTION_INDEX = "index";
	public final static String TSTOCK_MAIN_ACTION_PRICE = "price";
	public final static String TSTOCK_MAIN_ACTION_INTERESTING = "interesting";
	public final static String TSTOCK_MAIN_ACTION_CHART = "chart";
	public final static String TSTOCK_MAIN_ACTION_ORDER = "order";
	public final static String TSTOCK_MAIN_ACTION_NEWSLIST = "newslist";
	public final static String TSTOCK_MAIN_ACTION_NEWSVIEW = "newsview";
	public final static String TSTOCK_MAIN_ACTION_SEARCH = "search";
	public final static String TSTOCK_MAIN_ACTION_MENU = "menu_bundle";

	public final static String TSTOCK_MAIN_ACTION_MENU_FCM = "menu_bundle_gcm";
	public final static String TSTOCK_BEGIN_POINTKEY_STOCKCODE = "tstock_begin_stockcode";
	
	/**
	 * Numeric codes for where a launch begins, with -1 meaning not defined. No code in this class
	 * reads them.
	 */
	public static final int TSTOCK_BEGIN_POINT_NOT_DEFINE = -1;
	public static final int TSTOCK_BEGIN_POINT_DEFAULT = 0;
	public static final int TSTOCK_BEGIN_POINT_TREND_INDEX = 21;
	public static final int TSTOCK_BEGIN_POINT_INTEREST_PRICES = 11;
	public static final int TSTOCK_BEGIN_POINT_INTEREST_CHART = 12;
	public static final int TSTOCK_BEGIN_POINT_INTEREST_NEWSLIST = 31;
	public static final int TSTOCK_BEGIN_POINT_INTEREST_NEWSVIEW = 32;
	public static final int TSTOCK_BEGIN_POINT_TREND_NEWSLIST = 33;
	public static final int TSTOCK_BEGIN_POINT_TREND_NEWSVIEW = 34;
	public static final int TSTOCK_BEGIN_POINT_SEARCH = 41;
	public static final int TSTOCK_BEGIN_POINT_ORDER = 51;
	public static final int TSTOCK_BEGIN_POINT_MENU_BUNDLE = 99;
	public static final int TSTOCK_BEGIN_POINT_MENU_BUNDLE_FCM = 999;
	
	/**
	 * Request codes for startActivityForResult. The result returns to the launching activity's
	 * onActivityResult under the same code. This class launches with
	 * REQUEST_CODE_CHANGINGTERMSANDCONDITIONS and REQUEST_CODE_PROMOTION.
	 */
	static public final int FIRST_PERMISSION_VIEW = 2000;
	static public final int REQUEST_CODE_PORTAL_NEWS = 1000;
	static public final int REQUEST_CODE_NEWS = 1001;
	static public final int REQUEST_CODE_DISC = 1002;
	static public final int REQUEST_CODE_EVENT_SEARCH = 1011;
	static public final int REQUEST_CODE_EVENT_SELECT = 1012;
	static public final int REQUEST_CODE_POWER_SEARCH = 1013;
	static public final int REQUEST_CODE_EXPERT_SEARCH = 1014;
	static public final int REQUEST_CODE_VOICE_SEARCH = 1021;
	static public final int REQUEST_CODE_INTEREST_DETAIL = 1031;
	static public final int REQUEST_CODE_INTEREST_CURRENT = 1032;
	static public final int REQUEST_CODE_INTEREST_GROUP = 1033;
	static public final int REQUEST_CODE_CHART = 1041;
	static public final int REQUEST_CODE_MY_PORTFOLIO_ADD = 1051;
	static public final int REQUEST_CODE_MY_PORTFOLIO_EDIT = 1052;
	static public final int REQUEST_CODE_MY_USER_REGIST = 1053;
	static public final int REQUEST_CODE_MY_USER_REGIST_CALLBACK = 1054;
	static public final int REQUEST_CODE_MY_NOTICE = 1055;
	static public final int REQUEST_CODE_SERVICE_INTRO = 1060;
	static public final int REQUEST_CODE_PROMOTION = 1070;
	static public final int REQUEST_CODE_PAYMENT = 1080;
	static public final int REQUEST_CODE_PAYMENT_INTRO = 1081;
	static public final int REQUEST_CODE_CONFIG_ALARM = 1090;
	static public final int REQUEST_CODE_AD = 1300;
	static public final int REQUEST_CODE_AD_REFRESH = 2100;
	static public final int REQUEST_CODE_CHANGINGTERMSANDCONDITIONS = 1400;
	static public final int REQUEST_CODE_DOWNLOAD = 1600;
	static public final int REQUEST_CODE_LOCKSCREEN_OVERLAYOUT_PERMISSION = 1700;
	static public final int REQUEST_CODE_VACCINE_OVERLAYOUT_PERMISSION = 1800;
	static public final int REQUEST_CODE_ALL_MENU = 1200;
	static public final int REQUEST_CODE_NEWWINDOW_MENU = 1500;

	/**
	 * Message what-codes that link the startup steps. All the values are distinct, so one code
	 * names one step. The numbers don't set the run order; each step sends the code of the step
	 * that follows it.
	 */
	static public final int HANDLE_START = 1;
	static public final int HANDLE_ENCRYTPT = 2;
	static public final int HANDLE_USER_DATA = 3;
	static public final int HANDLE_RA_USER = 21;
	static public final int HANDLE_ASP_LOGIN = 62;
	static public final int HANDLE_NOTICE_EVENT = 30;
	static public final int HANDLE_VACCINE = 40;
	static public final int HANDLE_PROMOTION = 50;
	static public final int HANDLE_EVENT_DISPLAY = 51;
	static public final int HANDLE_GOOGLE_LOGIN = 61;
	static public final int HANLDE_CHANGING_TERMS_AND_CONDITIONS = 59;
	static public final int HANDLE_UPGRADE = 20;
	static public final int HANDLE_SYSTEM_NOTICE = 10;
	static public final int HANDLE_FCM_ = 22;
	static public final int HANDLE_SERVICE_INTRO = 60;
	static public final int HANDLE_ADVERTISE = 80;
	static public final int HANDLE_UPDATE_BATCH = 70;
	static public final int HANDLE_BRIEFING = 90;
	static public final int HANDLE_PUSH = 75;
    static public final int HANDLE_REDIRECT = 100;
    static public final int HANDLE_SETTING_LOCKSCREEN = 102;
    static public final int HANDLE_PROMOTION_PARTICIPATION = 103;
    static public final int HANDLE_SHOW_PARTNERSHIP_NOTICE = 200;
    static public final int HANDLE_ERROR = 210;
    static public final int HANDLE_FINISHING_EXPIRE = 220;
    static public final int HANDLE_PROGRESS = 230;

	/**
	 * Does no work of its own and forwards straight to the push step.
	 */
	public static void updateBatch(Context context, final Handler masterHandler)
	{
		masterHandler.sendEmptyMessage(CInitManager.HANDLE_PUSH);
	}

	/**
	 * First network step. It fetches the session IV and key with request IN09 and stores them in
	 * the AesCipher singleton. registFcmRegistrationId sends nothing until both are set.
	 */
	public static void initEncrypt(final Handler masterHandler)
	{
		Task task = new Task() {
			@Override
			public Object run()
			{
				// Each task opens its own connection and closes it in finally, so a failed request
				// never leaves the connection open.
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					return conn.sendRequest("IN09", null).getPacketBody();
				}
				catch (Exception e) {
					if (Logger.enabled) Logger.logException(TAG, "initEncrypt", e);
					throw e;
				}
				finally {
					conn.close();
				}
			}

			@Override
			public void view(TaskResult result)
			{
				// The key and IV are set before HANDLE_USER_DATA is sent, so the next step can
				// already use the cipher.
				if (result.code == 0 && result.data != null) {
					CTR_IN09 res = (CTR_IN09) result.data;
					AesCipher ac = AesCipher.getInstance();
					ac.setIv(res.iv);
					ac.setKey(res.key);
					if (masterHandler != null) masterHandler.sendEmptyMessage(CInitManager.HANDLE_USER_DATA);
				}
				else {
					// On failure the error text goes out as the message's obj under HANDLE_ERROR,
					// and the chain stops there.
					if (masterHandler != null) masterHandler.sendMessage(masterHandler.obtainMessage(CInitManager.HANDLE_ERROR, result.message));
				}
			}

		};
		new BackgroundTask().execute(task);
	}

    /**
     * 유저 데이터 등록
     */
	public static void initUserData(final Context context, final Handler masterHandler)
    {
		// Registers the device with request IN12 and, on success, moves on to the system-notice
		// check. Any failure becomes HANDLE_ERROR with the result message.
		Task task = new Task() {
			@Override
			public Object run()
            {
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					// The parameters in order are the encrypted, trimmed device key, the platform
					// ANDROID_ID, the connection channel, and "Y" or "N" for whether a phone
					// number is present.
					return conn.sendRequest("IN12", new String[] {
							PacketHelper.encryptKey(PacketHelper.getDeviceKey().trim()),
							Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
									Settings.Secure.ANDROID_ID),
							ConnectionManager.getInstance().getChannel(),
							PacketHelper.hasPhoneNumber() ? "Y":"N"
					}).getPacketBody();
				}
				catch (Exception e) {
					if (Logger.enabled) Logger.logException(TAG, "initUserData", e);
					throw e;
				}
				finally {
					conn.close();
				}
			}

            @Override
			public void view(TaskResult result)
            {
				if (result.code == 0 && result.data != null) {
					if (masterHandler != null) masterHandler.sendEmptyMessage(CInitManager.HANDLE_SYSTEM_NOTICE);
				}
				else {
					if (masterHandler != null) masterHandler.sendMessage(masterHandler.obtainMessage(CInitManager.HANDLE_ERROR, result.message));
				}
			}
		};
		new BackgroundTask().execute(task);
	}

	/**
	 * Asks with request IN01 whether a system notice is active. An active notice replaces the rest
	 * of startup.
	 */
	public static void checkSystemNotice(final Context context, final Handler masterHandler)
	{
		Task task = new Task() {
			@Override
			public Object run()
			{
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					// 시스템 알림
					return conn.sendRequest("IN01", null).getPacketBody();
				}
				catch (Exception e) {
					if (Logger.enabled) Logger.logException(TAG, "checkSystemNotice()", e);
					throw e;
				}
				finally {
					conn.close();
				}
			}

			@Override
			public void view(TaskResult result)
			{
				if (result.code == 0 && result.data != null) {
					CTR_IN01 res = (CTR_IN01) result.data;
					// Only notiYn equal to "Y" shows the notice. A null or other value, or a
					// failed request, falls through to the upgrade check.
					if ("Y".equals(res.notiYn)) {
						CInitManager.showSystemNotice(context, masterHandler, res);
						return;
					}
				}
				// Unlike the earlier steps, this send has no null check, so masterHandler must not
				// be null here.
				masterHandler.sendEmptyMessage(CInitManager.HANDLE_UPGRADE);
			}
		};

		new BackgroundTask().execute(task);
	}

	/**
	 * Checks for an app upgrade with request IN02 and hands the upgrade message, download URL and
	 * hide-days count to showUpgrade.
	 */
	public static void checkUpgrade(final Context context, final Handler masterHandler)
	{
		Task task = new Task() {
			@Override
			public Object run()
			{
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					// 업그레이드 및 공지사항 알림
					return conn.sendRequest("IN02", null).getPacketBody();
				}
				catch (Exception e) {
					if (Logger.enabled) Logger.logException(TAG, "checkUpgrade()", e);
					throw e;
				}
				finally {
					conn.close();
				}
			}

			@Override
			public void view(TaskResult result)
			{
				if (result.code == 0 && result.data != null) {
					CTR_IN02 res = (CTR_IN02) result.data;
					// Type "F" is a forced upgrade and "C" an optional one. Any other type, or a
					// failed request, skips the dialog.
					if ("F".equals(res.upgradeType)) {
						CInitManager.showUpgrade(context, masterHandler, true, res.upgradeMsg, res.downUrl, res.upgradeDisp);
						return;
					}
					else if ("C".equals(res.upgradeType)) {
						CInitManager.showUpgrade(context, masterHandler, false, res.upgradeMsg, res.downUrl, res.upgradeDisp);
						return;
					}
				}
				// Reached when no upgrade dialog is shown, so the chain goes on to the user check.
				masterHandler.sendEmptyMessage(HANDLE_RA_USER);
			}
		};

		new BackgroundTask().execute(task);
	}

    /**
     * Shows the age-confirmation popup. The flag is reset to true first, so closing the popup any
     * way other than its OK button leads to the exit prompt.
     */
    public static void show14YearsCheckAlert(final Context context, final Handler masterHandler)
    {
        is14backPress = true;
        final CCustomDialog mDialog = new CCustomDialog(context);
        View content = LayoutInflater.from(context).inflate(R.layout.ui_common_14years_old_popup_layout, null, false);
        Button popupOkBtn = (Button) content.findViewById(R.id.popup_14years_ok_btn);
        Button popupNoBtn = (Button) content.findViewById(R.id.popup_14years_no_btn);
        popupOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check14YearsOld(context, mDialog, v, masterHandler);
            }
        });
        popupNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check14YearsOld(context, mDialog, v, masterHandler);
            }
        });
        // Closes by back press or outside touch leave is14backPress true, which opens the exit
        // confirmation. The OK button clears the flag before dismissing, so it skips that prompt.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(is14backPress) { m14YearsPopupBackPress(context, masterHandler); }
            }
        });
        mDialog.setTitle("알림");
        mDialog.setView(content, DisplayUtil.dipToPx(context, 280.0F), DisplayUtil.dipToPx(context, 220.0F));
        mDialog.show();
    }
    /**
     * Shared by every popup this class opens. It is true from when the popup opens until the OK
     * button is pressed.
     */
    private static boolean is14backPress = true;
    /**
     * Asks whether to quit. Confirming finishes the activity, so context must be a CBaseActivity.
     * Cancelling reopens the age popup, which sets the flag again.
     */
    private static void m14YearsPopupBackPress(final Context context, final Handler masterHandler)
    {
        final CCustomDialog mDialog = new CCustomDialog(context);
        mDialog.setTitle("알림");
        mDialog.setMessage("aT stock을 종료하시겠습니까?");
        mDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((CBaseActivity)context).finish();
            }
        });
        mDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                // Reopening goes back through show14YearsCheckAlert, so the loop can repeat as
                // often as the user cancels.
                show14YearsCheckAlert(context, masterHandler);
            }
        });
        mDialog.show();
    }
    /**
     * Dispatches on the id of the pressed button. An id other than the two handled does nothing.
     */
    private static void check14YearsOld(final Context context, final CCustomDialog mDialog, final View v, final Handler masterHandler)
    {
        switch (v.getId())
        {
            case R.id.popup_14years_ok_btn:
                // Clearing the flag before dismiss is needed because dismiss runs the dismiss
                // listener, which would otherwise open the exit prompt.
                is14backPress = false;
                mDialog.dismiss();
                // 부가서비스 가입가입자 처리 프로세스 실행
                changingTermsAndConditions_3_checkSktUser(context, masterHandler);
                break;
            // The "no" answer leaves the age popup open and stacks a restriction notice above it.
            case R.id.popup_14years_no_btn:
                final CCustomDialog alertDialog = new CCustomDialog(context);
                alertDialog.setTitle("알림");
                alertDialog.setMessage("14세 미만의 경우 이용이 제한됩니다. 이용에 불편을 드려 죄송합니다.");
                // Confirm only closes the notice, which returns the user to the age popup. The
                // other button finishes the activity.
                alertDialog.setPositiveButton("확인", null);
                alertDialog.setNegativeButton("종료", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CBaseActivity)context).finish();
                    }
                });
                alertDialog.show();
                break;
        }
    }


	/**
	 * Forwards straight to the HANDLE_ASP_LOGIN step.
	 */
	static public void checkGoogle(final Context context, final Handler mainHandler)
	{
		mainHandler.sendEmptyMessage(CInitManager.HANDLE_ASP_LOGIN);
	}

	/**
	 * Decides from the stored, decrypted login id whether a user grade lookup is needed before the
	 * terms step.
	 */
	static public void checkServiceInfo(final Context context, final Handler masterHandler)
	{
		PreferenceStore ps = PreferenceStore.getInstance(context);
		String googleID = ps.getDecryptedString("_login_google_id", "");
		if (Logger.enabled) Logger.log(TAG, "checkServiceInfo():googleID=" + googleID);

		// A stored id triggers the grade lookup, which itself sends the terms step when it is
		// done. An empty id clears any leftover login data and goes on at once.
		if (googleID.length() > 0) {
			checkUserGrade(context, masterHandler, googleID);
		}
		else {
			clearUserLoginInfo(context);
			masterHandler.sendEmptyMessage(CInitManager.HANLDE_CHANGING_TERMS_AND_CONDITIONS);

		}
	}

	/**
	 * Resets the in-memory user to an empty email and account type 1, and removes the four login
	 * keys that checkUserGrade writes.
	 */
	public static void clearUserLoginInfo(Context context)
	{
		CUserInfo ui = DeviceInfoManager.getInstance().getUserInfo();
		ui.email = "";
		ui.accountType = 1;
		// commit writes synchronously, so the keys are gone before the next step reads
		// preferences.
		SharedPreferences.Editor ped = PreferenceStore.getInstance(context).getPreferences().edit();
		ped.remove("_login_google_id");
		ped.remove("_login_user_grade");
		ped.remove("_login_auth_type");
		ped.remove("_login_auth_key");
		ped.commit();
	}

	// 관심종목 Key 수집
	public static void checkInterestKey(ConnectionContext conn, final Context context)
	{
		// Uses a connection that the caller has already opened and will close. Every exception is
		// caught here, so the caller's step always goes on.
		try {
			String simLine = PacketHelper.getDeviceKey();
			PreferenceStore ps = PreferenceStore.getInstance(context);
			String userWappsNo = ps.getDecryptedString("_user_phone_number", null);
			String googleID = ps.getDecryptedString("_login_google_id", "");
			// Returns early when there is no device key, no stored phone number, or a login id is
			// present. It also returns when the two numbers already match.
			if( simLine == null || userWappsNo == null || !TextUtils.isEmpty(googleID) ) return;
			if( simLine.equals(userWappsNo) ) return;
			
			// Only acts when the device number starts with "010" and the stored one starts with
			// 011, 016, 017, 018 or 019. For example, a stored "0161234567" with device
			// "01012345678" sends A311 with the old number first and the new one second, then
			// stores the new number encrypted.
			if (simLine.startsWith("010")) {
				if (userWappsNo.startsWith("011") || userWappsNo.startsWith("016") || userWappsNo.startsWith("017") || userWappsNo.startsWith("018") || userWappsNo.startsWith("019")) {
					conn.sendRequest("A311", new String[]{userWappsNo, simLine}).getPacketBody();
					// 폰번호 변경 -> 010 변경
					SharedPreferences.Editor editor = ps.getPreferences().edit();
					editor.putString("_user_phone_number", ps.encrypt(simLine));
					editor.commit();
					
					Logger.log(TAG, "mkey SIM_LINE1_NUMBER=" + simLine + ", USER_PHONE_NUMBER=" + userWappsNo);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the account grade with request MY01 and saves or clears the login. Either way it
	 * then sends the terms step, unless the request fails and the user chooses to retry.
	 */
	public static void checkUserGrade(final Context context, final Handler masterHandler, final String googleID)
	{
		Task task = new Task() {
			// These fields are filled in run and read in view, so view saves exactly the key type
			// and key that were sent.
			private String keyType = "", authKey = "";
			@Override
			public Object run()
			{
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					// Key type "1" sends the device key and type "2" sends the login id.
					// checkServiceInfo always passes a non-empty id, so calls from there use type
					// "2".
					if (googleID == null || googleID.trim().length() == 0) {
						keyType = "1";
						authKey = PacketHelper.getDeviceKey();
					}
					else {
						keyType = "2";
						authKey = googleID;
					}
					return conn.sendRequest("MY01", new String[] { keyType, authKey }).getPacketBody();
				}
				catch (Exception e) {
					if (Logger.enabled) Logger.logException(TAG, "setAspContentView", e);
					throw e;
				}
				finally {
					conn.close();
				}
			}

			@Override
			public void view(TaskResult result)
			{
				if (result.code == 0 && result.data != null) {
					CTR_MY01 res = (CTR_MY01) result.data;
					if (Logger.enabled) Logger.log(TAG, "checkUserGrade():googleID=" + googleID + ", userGrade="+  res.userGrade);
					// Only grades 2 and 3 are stored as a logged-in account, with the id and key
					// saved encrypted. Any other grade clears the login.
					if (2 == res.userGrade || 3 == res.userGrade) {
						CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
						userInfo.email = googleID;
						userInfo.accountType = res.userGrade;

						PreferenceStore ps = PreferenceStore.getInstance(context);
						SharedPreferences.Editor ped = ps.getPreferences().edit();
						{
							ped.putString("_login_google_id", ps.encrypt(googleID));
							ped.putInt("_login_user_grade", userInfo.accountType);
							ped.putString("_login_auth_type", keyType);
							ped.putString("_login_auth_key", ps.encrypt(authKey));
						}
						ped.commit();
					}
					else {
						clearUserLoginInfo(context);
					}
					// The return keeps a successful reply from also showing the retry dialog
					// below.
					masterHandler.sendEmptyMessage(CInitManager.HANLDE_CHANGING_TERMS_AND_CONDITIONS);
					return;
				}

				// The positive button only marks the dialog. The dismiss listener then acts on
				// that mark, because every way of closing the dialog passes through it.
				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((CCustomDialog)dialog).setIsOK(true);
					}
				};

				// Retry calls checkUserGrade again with the same id, so retries can repeat without
				// limit. Any other close clears the login and goes on to the terms step.
				DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (((CCustomDialog)dialog).isOK()) {
							checkUserGrade(context, masterHandler, googleID);
						}
						else {
							clearUserLoginInfo(context);
							masterHandler.sendEmptyMessage(CInitManager.HANLDE_CHANGING_TERMS_AND_CONDITIONS);
						}
					}
				};

				DialogHelper.showAlert(context, "사용자 등급을 조회하는데 실패하였습니다.\n다시 시도하시겠습니까?", 1, positiveListener, null, dismissListener);
			}
		};

		new BackgroundTask().execute(task);
	}

	/**
	 * Asks with request MY10 whether changed terms must be agreed to. It either starts the age
	 * check or goes straight to the HANDLE_GOOGLE_LOGIN step.
	 */
	public static void changingTermsAndConditions(final Context context, final Handler masterHandler)
	{
		if (Logger.enabled) Logger.log(TAG, "changingTermsAndConditions begin");
		Task task = new Task() {
			private final String[] EMPTY_PARAM = new String[0];

			@Override
			public Object run()
			{
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					//약관동의사용자 
					return conn.sendRequest("MY10", EMPTY_PARAM).getPacketBody();

				} catch (Exception e) {
					throw e;

				} finally {
					if (conn != null) {
						conn.close();
					}
				}
			}

			@Override
			public void view(TaskResult result)
			{
				super.view(result);

				// Cleared when the age popup is opened. That path sends no handler message here,
				// and the chain resumes from the popup's later steps.
				boolean bFinish = true;

				if (result.code == 0 && result.data != null) {
					CTR_MY10 res = (CTR_MY10) result.data;

					// The age popup is shown only when terms are being displayed and the user has
					// not agreed. An error or any other combination sends HANDLE_GOOGLE_LOGIN.
					if (res.isTermsDisplay() && !res.isAgreeUser()) {
						if (Logger.enabled) Logger.log(TAG, "changingTermsAndConditions result : 약관동의 사용상태 && 미동의 사용자");

						bFinish = false;
						if (res.isTermsDisplay() && !res.isAgreeUser()) {
							if (Logger.enabled) Logger.log(TAG, "changingTermsAndConditions_2_checkServiceJoin result : 부가서비스 미가입자");
							show14YearsCheckAlert(context, masterHandler);
						} else {
							if (Logger.enabled) Logger.log(TAG, "changingTermsAndConditions_2_checkServiceJoin result : 부가서비스 가입자");
							registAutoAgreeChangingTermsAndConditions(context, masterHandler);
						}
					} else if (Logger.enabled) {
						Logger.log(TAG, "changingTermsAndConditions result : 약관동의 미사용상태 || 이미 동의한 사용자");
					}
										
				} else if (Logger.enabled) {
					Logger.logWarning(TAG, "changingTermsAndConditions result : " + result.message);
				}

				if (bFinish) {
					masterHandler.sendEmptyMessage(CInitManager.HANDLE_GOOGLE_LOGIN);
				}
			}
		};

		new BackgroundTask().execute(task);
	}

	/**
	 * Sends request MY09 and goes on to HANDLE_GOOGLE_LOGIN whatever the outcome. A failure is
	 * only logged.
	 */
	private static void registAutoAgreeChangingTermsAndConditions(final Context context, final Handler masterHandler)
	{
		if (Logger.enabled) Logger.log(TAG, "registAutoAgreeChangingTermsAndConditions  begin");
		Task task = new Task() {
			private final String[] EMPTY_PARAM = new String[0];

			@Override
			public Object run()
			{
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					return conn.sendRequest("MY09", EMPTY_PARAM).getPacketBody();

				} catch (Exception e) {
					throw e;

				} finally {
					if (conn != null) {
						conn.close();
					}
				}
			}

			@Override
			public void view(TaskResult result)
			{
				super.view(result);

				if (result.code == 0 && result.data != null) {
					if(Logger.enabled)Logger.log(TAG, "registAutoAgreeChangingTermsAndConditions result : 자동 약관동의 처리");

				} else if (Logger.enabled) {
					Logger.logWarning(TAG, "registAutoAgreeChangingTermsAndConditions result : " + result.message);
				}
				masterHandler.sendEmptyMessage(CInitManager.HANDLE_GOOGLE_LOGIN);
			}
		};

		new BackgroundTask().execute(task);
	}
	
	
	/**
	 * Runs after the age popup's OK button. It sends request MY11 and passes the reply's isSktUser
	 * flag to the display check. A failure goes straight to HANDLE_GOOGLE_LOGIN.
	 */
	private static void changingTermsAndConditions_3_checkSktUser(final Context context,final Handler masterHandler)
	{
		if (Logger.enabled) Logger.log(TAG, "changingTermsAndConditions_3_checkSktUser  begin");
		Task task = new Task() {
			private final String[] EMPTY_PARAM = new String[0];

			@Override
			public Object run()
			{
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					return conn.sendRequest("MY11", EMPTY_PARAM).getPacketBody();
				} catch (Exception e) {
					throw e;

				} finally {
					if (conn != null) {
						conn.close();
					}
				}
			}

			@Override
			public void view(TaskResult result)
			{
				super.view(result);
				if (result.code == 0 && result.data != null) {
					CTR_MY11 res = (CTR_MY11) result.data;

					changingTermsAndConditionsDisplayCheck(context,masterHandler,res.isSktUser());
				}
				else {
					if (Logger.enabled) Logger.logWarning(TAG,	"changingTermsAndConditions_3_checkSktUser result : " + result.message);
					masterHandler.sendEmptyMessage(CInitManager.HANDLE_GOOGLE_LOGIN);
				}
			}
		};

		new BackgroundTask().execute(task);
	}
	
	/**
	 * Sends request MY18 and decides whether to open the terms screen. context must be an
	 * Activity, because the screen is opened with startActivityForResult.
	 */
	private static void changingTermsAndConditionsDisplayCheck(final Context context, final Handler masterHandler, final boolean isSkt)
	{
		if (Logger.enabled) Logger.log(TAG, "changingTermsAndConditions_3_checkSktUser  begin");
		Task task = new Task() {
			private final String[] EMPTY_PARAM = new String[0];

			@Override
			public Object run()
			{
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					return conn.sendRequest("MY18", EMPTY_PARAM).getPacketBody();

				} catch (Exception e) {
					throw e;

				} finally {
					if (conn != null) {
						conn.close();
					}
				}
			}

			@Override
			public void view(TaskResult result)
			{
				super.view(result);
				if (result.code == 0 && result.data != null) {
					CTR_MY18 res = (CTR_MY18) result.data;
					// Only infoYn equal to "0" opens the terms screen. That path returns without a
					// handler message, so the chain continues from the activity result.
					if ("0".equals(res.infoYn)) {
						if (Logger.enabled) {
							Logger.log(TAG, "changingTermsAndConditionsDisplayCheck result : 약관동의표시");
						}
						if (Logger.enabled) Logger.log(TAG, "changingTermsAndConditionsDisplayCheck result : 약관동의표시");

						// The screen receives the opt-in URL from the reply and the flag passed in
						// from the MY11 step.
						Intent intent = new Intent(context, CChangingTermsAndConditionsActivity.class);
						intent.putExtra("opt_in_url", res.optInUrlInfo);
						intent.putExtra("is_skt", isSkt);
						((Activity) context).startActivityForResult(intent, CInitManager.REQUEST_CODE_CHANGINGTERMSANDCONDITIONS);
						return;
					}
					else if (Logger.enabled) {
						Logger.logWarning(TAG, "changingTermsAndConditions_3_checkSktUser result : " + result.message);
					}
				}
				else if (Logger.enabled) {
					Logger.logWarning(TAG, "changingTermsAndConditionsDisplayCheck result : " + result.message);
				}

				// Reached for any other infoYn or a failed request, so startup goes on without the
				// terms screen.
				masterHandler.sendEmptyMessage(CInitManager.HANDLE_GOOGLE_LOGIN);
			}
		};

		new BackgroundTask().execute(task);
	}

	/**
	 * Fetches a partnership notice with request A003. A non-empty title is shown as an alert, and
	 * HANDLE_UPDATE_BATCH is sent after it closes. An empty title or a failed request sends
	 * HANDLE_UPDATE_BATCH at once.
	 */
	public static void showPartnerShipNotice(final Context context, final Handler masterHandler)
	{
		Task task = new Task() {
			@Override
			public Object run()
			{
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					// 접속
					conn.open();
					return conn.sendRequest("A003", null).getPacketBody();
				} catch (Exception e) {
					if (Logger.enabled) Logger.logException(TAG, "showPartnerShipNotice", e);
					throw e;
				} finally {
					conn.close();
				}
			}

			@Override
			public void view(TaskResult result) {
				if (result.code != 0 || result.data == null) {
					masterHandler.sendEmptyMessage(HANDLE_UPDATE_BATCH);
					return;
				}

				CTR_A003 res = (CTR_A003) result.data;
				String title = res.title;

				if (title != null && title.length() > 0) {
					DialogHelper.showAlert(context, title, 1, null, null,
							new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							masterHandler.sendEmptyMessage(HANDLE_UPDATE_BATCH);
						}
					});
				}
				else {
					masterHandler.sendEmptyMessage(HANDLE_UPDATE_BATCH);
				}
			}
		};
		new BackgroundTask().execute(task);
	}
	
	/**
	 * Loads the ad configuration with request IN10. It then runs the phone-number check on the
	 * same open connection before closing it.
	 */
	public static void checkAdvertise(final Context context, final Handler masterHandler)
	{
		Task task = new Task() {
			@Override
			public Object run()
			{
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					DeviceInfoManager dim = DeviceInfoManager.getInstance();
					CDeviceInfo di = dim.getDeviceInfo();
					CRAUserInfo rui = dim.getRaUserInfo();
					// Sends "Y" or "N" for the RA flag, then the RA user level, or "00" when no RA
					// user is loaded.
					CPacketBody res = conn.sendRequest("IN10", new String[]{
						di.raEnabled ? "Y":"N",
						rui != null ? rui.userLevel : "00"
					}).getPacketBody();
                    // Runs only after IN10 has succeeded. An IN10 failure throws first, and the
                    // number check is skipped.
                    checkInterestKey(conn, context);
					return res;
				} catch (Exception e) {
					Logger.logException(TAG, "checkAdvertise()", e);
					throw e;
				} finally {
					conn.close();
				}
			}

			@Override
			public void view(TaskResult result)
			{
				if (result.code == 0 && result.data != null)
				{
					CTR_IN10 res = (CTR_IN10) result.data;
					// The arrays are sized by listCnt and filled from the first listCnt rows, so
					// rowList must hold at least that many. A count of 0 gives empty arrays.
					int[] smallAdIds = new int[res.listCnt];
					int[] smallAdSeqs = new int[res.listCnt];
					for(int i =0; i < res.listCnt; i++)
					{
						CTR_IN10.RowData rd = res.rowList.get(i);
						smallAdIds[i] = rd.adType;
						smallAdSeqs[i] = rd.adSeq;
					}
					CAdInfo adInfo = new CAdInfo( res.listCnt, smallAdIds, smallAdSeqs, res.subAdType, res.custAdUrl );
					DeviceInfoManager.getInstance().setAdInfo(adInfo);
				}

				// Sent on success and failure alike. On failure the ad info that was set before
				// stays as it was.
				masterHandler.sendEmptyMessage(CInitManager.HANDLE_BRIEFING);
			}
		};

		new BackgroundTask().execute(task);
	}

	/**
	 * Resets the menu badges, then sets them again from requests EV02 and EV08. It always ends
	 * with HANDLE_SERVICE_INTRO.
	 */
	static public void checkEventDisplay(final Context context, final Handler parentHandler)
	{
		// 알림 이벤트 뱃지 초기화
		CMenuBadgeManager.getInstance().initBadgeState();

		Task task = new Task() {
			public Object run()
			{
				// Both replies travel back as one array: index 0 holds EV02 and index 1 holds
				// EV08, which is the order view casts them in.
				CPacketBody[] resList = new CPacketBody[2];
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					// Both requests share one connection. If the first throws, the second is never
					// sent and the badges stay reset.
					resList[0] = conn.sendRequest("EV02", null).getPacketBody();
					resList[1] = conn.sendRequest("EV08", null).getPacketBody();
					return resList;
				} catch (Exception e) {
					Logger.logException(TAG, "checkEventDisplay()", e);
					throw e;
				} finally {
					conn.close();
				}
			}

			public void view(TaskResult result) {
				// 알림이벤트 뱃지 셋팅
				if (result.code == 0 && result.data != null)
				{
					CPacketBody[] resList = (CPacketBody[])result.data;
					CTR_EV02 ev02Res = (CTR_EV02)resList[0];
					CTR_EV08 ev08Res = (CTR_EV08)resList[1];
					
					CMenuBadgeManager.getInstance().setBadgeState(context, ev02Res);
					CMenuBadgeManager.getInstance().setBadgeState(context, ev08Res);
				}
				parentHandler.sendEmptyMessage(HANDLE_SERVICE_INTRO);
			}
		};
		(new BackgroundTask()).execute(task);
	}

	public static void checkNoticeEvent(final Context context, final Handler masterHandler)
	{
		Task task = new Task() {
			@Override
			public Object run()
			{
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					// 알림 이벤트 표시
					return conn.sendRequest("IN04", null).getPacketBody();
				}
				catch (Exception e) {
					Logger.logException(TAG, "checkNoticeEvent()", e);
					throw e;
				}
				finally {
					conn.close();
				}
			}

			@Override
			public void view(TaskResult result)
			{
				if (result.code == 0 && result.data != null) {
					CTR_IN04 res = (CTR_IN04) result.data;
					// Only notiYn equal to "Y" opens the notice. showNoticeEvent then sends
					// HANDLE_VACCINE itself, either after the dialog or when the notice is hidden
					// for now.
					if ("Y".equals(res.notiYn)) {
						CInitManager.showNoticeEvent(context, masterHandler, res);
						return;
					}
				}
				masterHandler.sendEmptyMessage(CInitManager.HANDLE_VACCINE);
			}
		};

		new BackgroundTask().execute(task);
	}

	/**
	 * Asks CPromotionManager whether a promotion is running and records the answer on the
	 * activity, so context must be a CCommonActivity.
	 */
	public static void checkPromotion(final Context context, final Handler masterHandler)
	{
		Task task = new Task() {
			@Override
			public Object run() {
				return CPromotionManager.getInstance(context).checkPromotion(context, false);
			}

			@Override
			public void view(TaskResult result) {
				CCommonActivity activity = (CCommonActivity)context;

				if (result.code == 0  && result.data != null) {
					// The result is read through toString and parseBoolean. Only a value spelled
					// "true" in any letter case counts as in progress, and anything else is false.
					String zeroCheckData = result.data.toString();
					boolean isInProgress = Boolean.parseBoolean(zeroCheckData);

					activity.mIsPromotion = isInProgress;
					activity.mIsTitleEventDisplay = true;
				}
				else	// error: 이벤트가 없는 것으로 판단
				{
					activity.mIsPromotion = false;
				}

    			final String webUrl = PreferenceStore.getInstance(context).getPreferences().getString("_promotion_mob_web_url", "");
				if (Logger.enabled) Logger.log(TAG, "activity.mIsPromotion=" + activity.mIsPromotion + ", webUrl=" + webUrl);

    			// The promotion screen shows the web URL, so it opens only when there is one. This
    			// step then waits for that activity and sends HANDLE_EVENT_DISPLAY only on the other path.
    			if (activity.mIsPromotion && webUrl.length() > 0) {
    				// Cleared before launching, so later code that reads the field does not open
    				// the promotion a second time.
    				activity.mIsPromotion = false;
    				Intent intent = new Intent(context, CPromotionActivity.class);
    				intent.putExtra("_intent_promotion_type", 1);
    				activity.startActivityForResult(intent, CInitManager.REQUEST_CODE_PROMOTION);
    				return;
    			}

	    		masterHandler.sendEmptyMessage(HANDLE_EVENT_DISPLAY);
			}
		};

		(new BackgroundTask()).execute(task);
	}

	/**
	 * Forwards straight to the redirect step.
	 */
	public static void checkBriefing(final Context context, final Handler masterHandler)
	{
		masterHandler.sendEmptyMessage(HANDLE_REDIRECT);
	}

	/**
	 * Adds one stock to an interest group and refreshes the cached group contents and count.
	 * Progress stays visible until view runs.
	 */
	public static void saveInterest(final Context context, final int targetInterestGroupID, final CEventInfo eventInfo)
	{
		final CCommonActivity activity = (CCommonActivity)context;
		// A progress dialog already on screen means a save is running, so a second call returns at
		// once instead of sending a second request.
		if (activity.isShowProgress()) return;
		activity.showProgress();

		Task task = new Task() {
			@Override
			public Object run() throws Exception
			{
				// Both lists start from the group's current members, so the save sends the whole
				// list and not only the new code.
				List<String> codeList = new ArrayList<String>();
				List<CEventInfo> infoList = new ArrayList<CEventInfo>();
				
				// 해당 그룹에 등록된 관심종목을 가져온다.
				try {
					CTR_PF02 groupRes = CInterestDataManager.getInterest(targetInterestGroupID);
					if (groupRes.listCnt > 0) {
						int listCnt = groupRes.rowList.size();
						for(int i = 0; i < listCnt; i++) {
							CTR_PF02.RowData rd = groupRes.rowList.get(i);
							codeList.add(rd.text0);
							infoList.add(new CEventInfo(rd.text0, rd.text1, targetInterestGroupID));
						}
					}
				} catch(Exception e) {
					// Any error here is replaced by a fixed message that view shows in an alert,
					// so the underlying exception text is dropped.
					throw new Exception("관심종목을 등록하는데 실패 하였습니다.");
				}

				// 해당 그룹에 등록된 관심종목에 선택한 종목이 없다면 추가해서 관심종목의 내용을 다시 업데이트 한다.
				try {
					// A code already in the group is not saved again, but the cache and count are
					// still refreshed and the toast still shows. For example, a group holding 2
					// codes plus a new one saves 3 codes and stores a count of 3.
					if (!codeList.contains(eventInfo.code)) {
						codeList.add(eventInfo.code);
						String[] codeArray = new String[codeList.size()];
						codeList.toArray(codeArray);
						CInterestDataManager.saveInterest(targetInterestGroupID, codeArray);
						
						// The clone gets the new group id, so the caller's object keeps its old id
						// until view sets it after success.
						CEventInfo ei = (CEventInfo)eventInfo.clone();
						ei.groupID = targetInterestGroupID;
						infoList.add(ei);
					}

					InterestGroupManager igm = InterestGroupManager.getInstance();
					igm.setEventsByGroup(targetInterestGroupID, infoList);

					// The count stored for the group is the size of the refreshed list.
					SparseArray<Integer> groupCounts = igm.getGroupCounts();
					groupCounts.remove(targetInterestGroupID);
					groupCounts.put(targetInterestGroupID, infoList.size());
				}
				catch (Exception e) {
					throw new Exception("관심종목을 등록하는데 실패 하였습니다.");
				}
				return null;
			}

			@Override
			public void view(TaskResult result) {
				super.view(result);
				activity.hideProgress();

				// On success the stored event also takes the group id, which makes
				// addInterestFromCurrent refuse it next time. updateViewFlag(0) then refreshes the
				// activity.
				if (result.code == 0) {
					ToastUtils.showToastWithDuration(context, "관심종목을 등록하였습니다.", Toast.LENGTH_SHORT);
					eventInfo.groupID = targetInterestGroupID;
					activity.updateViewFlag(0);
				}
				else {
					DialogHelper.showAlert(context, result.message, 0);
				}
			}
		};

		(new BackgroundTask()).execute(task);
	}

	/**
	 * Lets the user pick a group for the current stock, then saves it there with saveInterest.
	 */
	public static void addInterestFromCurrent(final Context context)
	{
		final CEventInfo eventInfo = DeviceInfoManager.getInstance().getEventInfo();
		if(eventInfo == null)
		{
			return;
		}
		
		// A group id above 0 means the stock is already in a group, so no picker opens.
		if(eventInfo.groupID > 0)
		{
			DialogHelper.showAlert(context, "이미 관심그룹에 등록된 종목입니다.", 0);
			return;
		}
		
		List<CInterestGroupInfo> groups = InterestGroupManager.getInstance().getGroups(context);
		// Each row shows the group name with its sortIndex in brackets, in the order getGroups
		// returns.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.ui_common_list_row_text1, R.id.name_text);
		for(int i = 0, listSize = groups.size(); i < listSize; i++ ){
			CInterestGroupInfo ii = groups.get(i);
			adapter.add(ii.groupName+" ("+ii.sortIndex+ ")");
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Row position 0 maps to group id 1, so this relies on the groups being listed by
				// id starting from 1.
				saveInterest(context, which+1, eventInfo);
			}
		};
		
		final CCustomDialog seletedGroup = new CCustomDialog(context);
		seletedGroup.setTitle("그룹선택");
		seletedGroup.setAdapter(adapter, listener);
		seletedGroup.setPositiveButton("닫기", null);
		seletedGroup.show();
	}
	
    /**
     * Loads relay user data when the device has what it needs. Both outcomes go on to
     * HANDLE_NOTICE_EVENT, so a failure never stops startup.
     */
    public static void checkRAUser(final Context context, final Handler handler) {
        DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
        CDeviceInfo di = deviceInfoManager.getDeviceInfo();
        // In the TStock build, the fetch is skipped when RA is disabled or the phone number or
        // sha1Alt is empty. Other builds always fetch.
        if (DisplayUtil.isTStockApp() && (!di.raEnabled || TextUtils.isEmpty(di.phoneNumber) ||TextUtils.isEmpty(di.sha1Alt))) {
            handler.sendEmptyMessage(HANDLE_NOTICE_EVENT);
            return;
        }

        RelayApi api = RelayApi.init();
        String deviceKey = di.sha1Alt;
        // The phone number is normalized by DeviceInfoManager before it is sent. The device key
        // sent is sha1Alt.
        String userPhone = deviceInfoManager.normalizePhoneNumber(di.phoneNumber);
        api.fetchUserData(deviceKey, userPhone, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                handler.sendEmptyMessage(HANDLE_NOTICE_EVENT);
            }
            @Override
            public void onFail(String message) {
                handler.sendEmptyMessage(HANDLE_NOTICE_EVENT);
            }
        });
    }

    /**
     * Shows the upgrade dialog. An optional upgrade can be hidden for count days, with the end
     * date kept as year*1000 plus day-of-year. For example, year 1 day 365 gives 1365 and year 2
     * day 1 gives 2001, so later days always compare larger.
     */
    private static void showUpgrade(final Context context, final Handler masterHandler, final boolean isForce, final String message, final String downUrl, final int count) {
		if (!isForce) {
			PreferenceStore ps = PreferenceStore.getInstance(context);
			SharedPreferences sp = ps.getPreferences();

			// Stays -1 when nothing is stored or reading fails. Since every real date value is
			// larger, the dialog then shows.
			int prevDateInt = -1;
			try {
				// A count of 0 means hiding is not offered, so any stored date is dropped. A
				// stored value that is not an int throws, and the catch removes it.
				if (count == 0 && sp.contains("_upgrade_present_date")) {
					SharedPreferences.Editor editor = sp.edit();
					editor.remove("_upgrade_present_date");
					editor.commit();
				}
				else {
					prevDateInt = sp.getInt("_upgrade_present_date", -1);
				}
			}
			catch (Exception e) {
				SharedPreferences.Editor editor = sp.edit();
				editor.remove("_upgrade_present_date");
				editor.commit();
			}

			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int doy = cal.get(Calendar.DAY_OF_YEAR);
			int currDateInt = (year * 1000) + doy;

			// The dialog is skipped only while today is before the stored end date. If the user
			// hid it for 3 days on day 100, the stored end is day 103: days 100 to 102 skip the
			// dialog, and day 103 shows it again.
			if (count != 0 && currDateInt < prevDateInt) {
				masterHandler.sendEmptyMessage(HANDLE_RA_USER);
				return;
			}
		}

		View content = LayoutInflater.from(context).inflate(R.layout.ui_master_main_upgrade, null);
		((TextView) content.findViewById(R.id.content_text)).setText(message);
		final View checkView = content.findViewById(R.id.check_layout);
		final CheckBox checkBox = (CheckBox) content.findViewById(R.id.disp_checkbox);
		final TextView checkText = (TextView) content.findViewById(R.id.disp_check_text);
		checkBox.setTag(Boolean.valueOf(false));

		CCustomDialog mDialog = null;
		// A forced upgrade hides the checkbox. Any close other than confirm ends in an alert that
		// finishes the activity.
		if (isForce) {
			checkView.setVisibility(View.GONE);
			mDialog = new CCustomDialog(context);
			mDialog.setTitle("공지사항");
			mDialog.setView(content);
			mDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Buttons only record a choice in the tag. The dismiss listener acts on it,
					// since every way of closing the dialog reaches that listener.
					checkView.setTag(Boolean.valueOf(true));
				}
			});
			mDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					checkView.setTag(Boolean.valueOf(false));
				}
			});
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					boolean isOK = false;
					try {
						// If the dialog closes without a button, the tag is still null. toString
						// then throws, the exception is caught, and isOK stays false, which counts
						// as no.
						isOK = Boolean.parseBoolean(checkView.getTag().toString());
					}
					catch (Exception e) {
					}
					if (isOK) {
						downloadForUpgrade(context, masterHandler, downUrl, isForce);
					}
					else {
						DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								((CBaseActivity) context).finish();
							}
						};
						DialogHelper.showAlert(context, "업그레이드를 하셔야 서비스를 이용하실 수 있습니다.",
								0, listener);
					}
				}
			});
		}
		else {
			// With a count of 0 the checkbox row is hidden. Otherwise its label shows the day
			// count.
			if (count == 0) {
				checkView.setVisibility(View.GONE);
			}
			else {
				checkText.setText(count + "일간 보이지 않기");
			}

			mDialog = new CCustomDialog(context);
			mDialog.setTitle("공지사항");
			mDialog.setView(content);
			mDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					checkView.setTag(Boolean.valueOf(true));
				}
			});
			mDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					checkView.setTag(Boolean.valueOf(false));
				}
			});
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					boolean isOK = false;
					try {
						isOK = Boolean.parseBoolean(checkView.getTag().toString());
					}
					catch (Exception e) {
					}
					if (isOK) {
						downloadForUpgrade(context, masterHandler, downUrl, isForce);
					}
					else {
						masterHandler.sendEmptyMessage(HANDLE_RA_USER);
					}

					// The end date is saved only when the box is checked and count is above 0. It
					// is saved after the next step's message has already been sent.
					if (checkBox.isChecked() && count > 0) {
						Calendar cal = Calendar.getInstance();
						// Adding days through Calendar carries into the next year. Day 364 plus 3
						// days can become day 1 or 2 of the next year, which still compares
						// larger.
						cal.add(Calendar.DAY_OF_YEAR, count);
						int year = cal.get(Calendar.YEAR);
						int doy = cal.get(Calendar.DAY_OF_YEAR);
						int currDateInt = (year * 1000) + doy;
						if (Logger.enabled) Logger.log(TAG, "currDateInt : " + currDateInt + ", date : " + cal.getTime().toString());

						PreferenceStore ps = PreferenceStore.getInstance(context);
						SharedPreferences sp = ps.getPreferences();
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("_upgrade_present_date", currDateInt);
						editor.commit();
					}
				}
			});
		}

		mDialog.show();
	}

	/**
	 * Opens the download URL with a view intent and finishes the activity. If starting the
	 * activity throws, it shows a message instead.
	 */
	private static void downloadForUpgrade(final Context context, final Handler masterHandler, String url, final boolean isForce)
	{
		if (Logger.enabled) Logger.log(TAG, "downloadForUpgrade:url=" + url);

		try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
			((CBaseActivity) context).finish();
		}
		catch (Exception e) {
			if (Logger.enabled) Logger.logError(TAG, "downloadForUpgrade()", e);

			// The message is chosen by whether the URL contains "tstore".
			String msg = "";
			if (url.indexOf("tstore") != -1) {
				msg = "T store 어플리케이션이 설치되어 있지 않습니다.";
			}
			else {
				msg = "마켓 어플리케이션이 설치되어 있지 않습니다.";
			}
			DialogHelper.showAlert(context, msg, 1, null, null,
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							// After the message a forced upgrade finishes the activity, while an
							// optional one goes on to the user check.
							if (isForce) {
								((CBaseActivity) context).finish();
							}
							else {
								masterHandler.sendEmptyMessage(CInitManager.HANDLE_RA_USER);
							}
						}
					});
		}
	}
	
	/**
	 * Shows the system notice. Closing it finishes the activity, so the startup chain stops here
	 * and no handler message is sent.
	 */
	private static void showSystemNotice(final Context context, final Handler masterHandler, final CTR_IN01 item)
	{
		View content = LayoutInflater.from(context).inflate(R.layout.ui_master_main_system_notice, null);
		((TextView) content.findViewById(R.id.cooper_dialog_title_text)).setText(item.notiTitle);
		((TextView) content.findViewById(R.id.cooper_dialog_content_text)).setText(item.notiContent);
		((CheckBox) content.findViewById(R.id.cooper_dialog_check)).setVisibility(View.GONE);

		final CCustomDialog mDialog = new CCustomDialog(context);
		mDialog.setContentView(content);
		// The confirm button only dismisses, and the dismiss listener finishes the activity, so
		// confirming and backing out both close the app. context must be an Activity.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((Activity) context).finish();
			}
		});
		mDialog.show();

		((Button) content.findViewById(R.id.cooper_confirm_btn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Shows the notice event in a WebView with an optional "hide for N days" box. It uses the same
	 * year*1000 plus day-of-year end-date rule as showUpgrade, under its own preference key.
	 */
	private static void showNoticeEvent(final Context context, final Handler masterHandler, final CTR_IN04 item)
	{
		final int count = item.notiDisp;

		String dialogTitle = item.notiTitle;
		String dialogContent = item.notiContent;
		String mediaType = "text/plain";
		// Content that contains both "<" and ">" is loaded as HTML, with newlines turned into
		// breaks so line layout survives. Anything else is loaded as plain text.
		if (dialogContent.indexOf("<") != -1 && dialogContent.indexOf(">") != -1) {
			mediaType = "text/html";
			dialogContent = UrlUtil.convertNewlinesToBr(dialogContent);
		}

		int prevDateInt = -1;
		SharedPreferences sp = PreferenceStore.getInstance(context).getPreferences();
		SharedPreferences.Editor editor;
		try {
			// A notiDisp of 0 drops any stored end date and hides the checkbox. A stored value
			// that is not an int throws, and the catch removes it.
			if (count == 0 && sp.contains("_notice_present_date")) {
				editor = sp.edit();
				editor.remove("_notice_present_date");
				editor.commit();
			}
			else {
				prevDateInt = sp.getInt("_notice_present_date", -1);
			}
		}
		catch (Exception e) {
			editor = sp.edit();
			editor.remove("_notice_present_date");
			editor.commit();
		}

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int doy = cal.get(Calendar.DAY_OF_YEAR);
		int currDateInt = (year * 1000) + doy;

		// While today is before the stored end date the dialog is skipped and the chain goes on at
		// once. prevDateInt of -1 never skips.
		if (count != 0 && currDateInt < prevDateInt) {
			masterHandler.sendEmptyMessage(HANDLE_VACCINE);
			return;
		}

		View content = LayoutInflater.from(context).inflate(R.layout.ui_master_main_notice_event, null);
		((TextView) content.findViewById(R.id.cooper_dialog_title_text)).setText(dialogTitle);
		WebView contentText = (WebView) content.findViewById(R.id.cooper_dialog_content_text);
		contentText.setBackgroundColor(Color.TRANSPARENT);
		// Loads the string directly rather than from a URL, with the given base URL and UTF-8
		// encoding.
		contentText.loadDataWithBaseURL("tstock_notice_event", dialogContent, mediaType, "UTF-8", null);

		final CheckBox cbsel = (CheckBox) content.findViewById(R.id.cooper_dialog_check);
		if (count == 0) {
			cbsel.setVisibility(View.GONE);
		}
		else {
			cbsel.setText(count + "일간 보이지 않기");
		}

		final CCustomDialog mDialog = new CCustomDialog(context);
		mDialog.setContentView(content);
		// Every close passes through here. A checked box with a positive count stores today plus
		// count days, and then the next step is sent.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (cbsel.isChecked() && count > 0) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DAY_OF_YEAR, count);
					int year = cal.get(Calendar.YEAR);
					int doy = cal.get(Calendar.DAY_OF_YEAR);
					int currDateInt = (year * 1000) + doy;
					if (Logger.enabled) Logger.log(TAG, "currDateInt : " + currDateInt + ", date : " + cal.getTime().toString());

					SharedPreferences sp = PreferenceStore.getInstance(context).getPreferences();
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("_notice_present_date", currDateInt);
					editor.commit();
				}
				masterHandler.sendEmptyMessage(CInitManager.HANDLE_VACCINE);
			}
		});
		mDialog.show();

		((Button) content.findViewById(R.id.cooper_confirm_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Reports whether the active network exists, is available, and is connected or connecting. No
	 * active network gives false.
	 */
	static public boolean availableNetwork(Context context)
	{
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		boolean isActive = (info != null && info.isAvailable() && info.isConnectedOrConnecting());

		if (Logger.enabled) Logger.log(TAG, ", isActive=" + isActive);
		return isActive;
	}

	/**
	 * Reads the push opt-in from the MY18 reply and applies it to both the app info and the push
	 * manager. It always ends with HANDLE_ADVERTISE.
	 */
	public static void checkFcmUse(final Activity context, final Handler masterHandler)
	{
		Task task = new Task() {
			@Override
			public Object run()
			{
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					// 접속
					conn.open();
					return (CTR_MY18) conn.sendRequest("MY18", new String[0]).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (conn != null) {
						conn.close();
					}
				}
			}

			@Override
			public void view(TaskResult result) {
				super.view(result);
				if (result.code == 0 && result.data != null) {
					CTR_MY18 res = (CTR_MY18) result.data;
					try {
						// optInData is parsed as JSON. A missing "push_yn" or bad JSON is caught
						// and printed, which leaves the push setting unchanged.
						JSONObject obj = new JSONObject(res.optInData);
						String pushYn = obj.getString("push_yn");

						CAppInfo appInfo = DeviceInfoManager.getInstance().getAppInfo();
						// Only "1" turns push on. Any other value turns it off.
						appInfo.pushEnabled = "1".equals(pushYn);
						FcmPushManager.getInstance().setPushEnabled(context, appInfo.pushEnabled);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} 
				// Sent on success and failure alike, so a bad MY18 reply does not stop startup.
				masterHandler.sendEmptyMessage(HANDLE_ADVERTISE);
			}
		};
		new BackgroundTask().execute(task);
	}

	public static CPacketBody registFcmRegistrationId(Context context)
	{
		// Registers the stored push registration id on the caller's thread rather than through
		// BackgroundTask. It returns null without sending when the cipher IV or key, or the stored
		// id, is empty, so initEncrypt must have run first.
		String regId = PreferenceStore.getInstance(context).getPreferences().getString("_push_fcm_reg_id", "");
		// 키값이 없으면 요청하지 않음
		if (!TextUtils.isEmpty(AesCipher.getInstance().getIv()) && !TextUtils.isEmpty(AesCipher.getInstance().getKey()) && !TextUtils.isEmpty(regId)) {
			ConnectionContext conn = ConnectionManager.getInstance().getConnection();
			try {
				// 접속
				conn.open();
				CDeviceInfo di = DeviceInfoManager.getInstance().getDeviceInfo();
				CRAUserInfo ui = DeviceInfoManager.getInstance().getRaUserInfo();

				// Sends the RA user level or "X", then sha1Alt or "X", then the id's length as
				// text, then the id itself. For example, a 152-character id is sent after "152".
				// With RA disabled, both leading values are "X".
				String[] params = new String[] {
						"" + (di.raEnabled ? (ui != null ? ui.userLevel : "X") : "X"),
						"" + (di.raEnabled ? (di != null ? di.sha1Alt : "X") : "X"),
						"" + regId.length(),
						regId
				};

				return conn.sendRequest("IN11", params).getPacketBody();
			} catch (Exception e) {
				if (Logger.enabled) Logger.logException(TAG, "registFcmRegistrationId", e);
				throw e;
			} finally {
				conn.close();
			}
		}
		// Reached only when one of the required values is empty. Callers have to handle a null
		// reply.
		return null;
	}

}
