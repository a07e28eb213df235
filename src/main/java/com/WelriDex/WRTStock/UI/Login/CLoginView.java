/*
 * Shows the brokerage login form with ID, password and certificate-password fields, checks the
 * input and runs the login through LoginHelper, then stores the entered values and asks the
 * hosting CMaster to open a menu. When first attached to a window it inflates its layout, requests
 * the advertisement URL in the background and starts a server handshake if no key is held yet; the
 * ad request is sent again on screen-on and on updateViewFlag. mDialog is shared by the input
 * alerts and the notice dialog, so only one of them is opened at a time. The ID-save and
 * password-save flags live in the PreferenceStore preferences; they are written when a check box
 * changes and again after a successful login. The context is cast to CCommonActivity,
 * CBaseActivity and CMaster on different paths, so it must be of each type a path uses.
 */
package com.WelriDex.WRTStock.UI.Login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyInputManager;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyListener;
import com.WelriDex.WRTStock.Network.LoginHelper;
import com.WelriDex.WRTStock.Network.LoginHelper.LoginCallback;
import com.WelriDex.WRTStock.Network.LoginHelper.ProgressCallback;
import com.WelriDex.WRTStock.UI.CMaster;
import com.WelriDex.WRTStock.UI.Order.COrderBaseFrameView;
import com.WelriDex.WRTStock.UI.Order.COrderBaseView;
import com.WelriDex.WRTStock.UI.Order.COrderSubMenuFactory;
import com.WelriDex.WRTStock.util.DisplayFormat;

import common.Data.CAdInfo;
import common.Data.CEventInfo;
import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_IN07;
import common.Data.PreferenceStore;
import common.UI.Ad.CAdWebView;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CSecurityEditText;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.Calendar;

public class CLoginView extends COrderBaseView {

	public static final String INTENT_IGNORE_DO_SELECT = "_iids_flag";
	public static final String ACCOUNT_CONTRACT_VIEW_SHOW = "_account_contract_view_show";
	private static final String TAG = CLoginView.class.getSimpleName();
	private Context mContext;
	/**
	 * Optional menu position given by the creator; only the two-argument constructor sets it, and
	 * onLoginSuccess copies it into the menu bundle.
	 */
	private Bundle mBundle;

	public CLoginView(Context context) {
		super(context);

		mContext = context;
	}

	public CLoginView(Context context, Bundle bundle) {
		super(context, bundle);

		mContext = context;
		mBundle = bundle;
	}

	public CLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	private CSecurityEditText mIdEdit;
	private CSecurityEditText mPwEdit;
	private CSecurityEditText mCertPwEdit;
	private Button mLoginBtn;
	private Button mCertCenterBtn;
	private Button mUseInfoBtn;
	private CheckBox mIDSaveCheck;
	private CheckBox mPWSaveCheck;
	private View mCertImportCompView;
	private LinearLayout mLoginAdView;
	private Dialog mDialog;
	private TransKeyListener mKeyPadController;
	/**
	 * Handles the three buttons. The clicked view is made unclickable while onClick runs and
	 * clickable again at its end, including when checkLogin rejects the input, because that path
	 * only breaks out of the switch.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			v.setClickable(false);
			switch (v.getId()) {
			case R.id.login_btn: {
				// Index 0 is the ID, 1 the encrypted password and 2 the certificate password; null
				// means an alert was shown or one was already open.
				final String[] credentials = checkLogin();
				if (credentials == null) {
					break;
				}

				final CCommonActivity activity = (CCommonActivity)mContext;

				// In debug builds the login is sent without connectWithProgress; otherwise the
				// connection is made first and the login starts only from onSuccess2.
				if (Logger.DEBUG) {
					LoginHelper.loginWithMultiCheck(activity, credentials[0], credentials[1], credentials[2], new LoginCallback() {
						@Override
						public void onSuccess() {
							onLoginSuccess();
							LoginHelper.sendLoginLog2();
						}

						@Override
						public void onFailed() {
						}
					});
				} else {
					LoginHelper.connectWithProgress(activity, new ProgressCallback() {
						@Override
						public void onSuccess2() {
							LoginHelper.loginWithMultiCheck(activity, credentials[0], credentials[1], credentials[2], new LoginCallback() {
								@Override
								public void onSuccess() {
									onLoginSuccess();
									LoginHelper.sendLoginLog2();
								}

								@Override
								public void onFailed() {
								}
							});

						}

						@Override
						public void onFailed2(String message) {
							// On connection failure the message is shown and the activity logs out
							// once the alert is dismissed.
							DialogHelper.showAlert(activity, message, 0, new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									activity.doLogout();
								}
							});
						}
					});
				}

			}
			break;
			case R.id.cert_center_btn: {
				((CBaseActivity)mContext).startActivityForResult(new Intent(mContext, CPubAuthCenterActivity.class), CPubAuthCenterActivity.ACTIVITY_REQ_CODE);
			}
			break;
			case R.id.use_info_btn: {
				showUseInfoDialog();
			}
			break;
			}
			v.setClickable(true);
		}
	};

	/** 입력값을 검사하여 [아이디, 암호화된 비밀번호, 인증서 비밀번호]를 리턴한다. 빈 값이 있으면 알림을 띄우고 null을 리턴한다. */
	private String[] checkLogin() {
		// Fields are checked in the order ID, password, certificate password; the first empty or
		// whitespace-only one raises an alert and ends the check. A new alert opens only when no
		// dialog in mDialog is showing, so repeated taps do not stack alerts.
		String inputID = mIdEdit.getSecurityText();
		if (inputID.trim().length() == 0) {
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = DialogHelper.showAlert(mContext, "증권사 아이디를 입력하세요.", 0);
			}
			return null;
		}
		// The password is read through getEncryptText while the other two use getSecurityText, so
		// index 1 of the result holds the encrypted form.
		String inputPW = mPwEdit.getEncryptText();
		if (inputPW.trim().length() == 0) {
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = DialogHelper.showAlert(mContext, "증권사 비밀번호를 입력하세요.", 0);
			}
			return null;
		}
		String inputCertPW = mCertPwEdit.getSecurityText();
		if (inputCertPW.trim().length() == 0) {
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = DialogHelper.showAlert(mContext, "인증서 비밀번호를 입력하세요.", 0);
			}
			return null;
		}
		return new String[] {
				inputID, inputPW, inputCertPW
		};
	}

	private void getAdData() {
		//수신중이면 패스
		if (isShowProgress()) return;

		showProgress();
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				// run opens a connection, sends request "IN07" with no body and returns the packet
				// body; the finally block closes the connection whether the send succeeds or
				// throws, and any exception is rethrown to BackgroundTask.
				ConnectionContext context = ConnectionManager.getInstance().getConnection();
				try {
					context.open();
					return context.sendRequest("IN07", null).getPacketBody();

				} catch (Exception exception) {
					throw exception;
				} finally {
					if (context != null) context.close();
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				hideProgress();
				// A zero code with data counts as success: the ad URL is kept in the static
				// COrderBaseFrameView.mAdUrl for other views and shown here; any other outcome
				// hides the ad area.
				if (result.code == 0 && result.data != null) {
					final CTR_IN07 resp = (CTR_IN07)result.data; // AD Data
					COrderBaseFrameView.mAdUrl = resp.custAdUrl;
					setAdView(resp.custAdUrl);
				} else {
					mLoginAdView.setVisibility(View.GONE);
				}
			}
		};
		new BackgroundTask().execute(new BackgroundTask.Task[]{
			task
		});
	}

	private void initHandShake() {
		CUserInfo ui = DeviceInfoManager.getInstance().getUserInfo();
		// The handshake runs only while the shared user info holds no key bytes; the progress
		// indicator is hidden on both success and failure.
		if (ui.keyBytes == null) {
			showProgress();

			LoginHelper.connectServer(((CBaseActivity)mContext), new LoginCallback() {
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

	private void initView() {
		LayoutInflater inflator = LayoutInflater.from(mContext);
		View layoutView = inflator.inflate(R.layout.ui_login_view, null, false);

		// The inflated layout fills this view, and the findViewById calls below look inside it.
		addView(layoutView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		mIdEdit = (CSecurityEditText)findViewById(R.id.id_edit);
		mPwEdit = (CSecurityEditText)findViewById(R.id.pw_edit);
		mCertPwEdit = (CSecurityEditText)findViewById(R.id.cert_pw_edit);
		mLoginBtn = (Button)findViewById(R.id.login_btn);
		mCertCenterBtn = (Button)findViewById(R.id.cert_center_btn);
		mUseInfoBtn = (Button)findViewById(R.id.use_info_btn);
		mIDSaveCheck = (CheckBox)findViewById(R.id.id_save_check);
		mPWSaveCheck = (CheckBox)findViewById(R.id.pw_save_check);
		mCertImportCompView = (View)findViewById(R.id.cert_import_complete_view);

		mLoginBtn.setOnClickListener(mClickListener);
		mCertCenterBtn.setOnClickListener(mClickListener);
		mUseInfoBtn.setOnClickListener(mClickListener);

		mKeyPadController = new TransKeyInputManager(mContext);

		// Each field gets its own keypad settings and title; registration needs the fields found
		// above.
		mKeyPadController.register(mIdEdit, 1, 8,
				"증권사 아이디 입력", 10003, 5
				);
		mKeyPadController.register(mPwEdit, 1, 16,
				"증권사 비밀번호 입력", 10004, 5
				);
		mKeyPadController.register(mCertPwEdit, 1, 56,
				"인증서 비밀번호 입력", 10005, 5
				);

		PreferenceStore preferenceMgr = PreferenceStore.getInstance(mContext);
		SharedPreferences preferences = preferenceMgr.getPreferences();
		// A saved ID is restored decrypted from its stored encrypted value, with an empty default,
		// and shown masked.
		boolean idIsSave = preferences.getBoolean("_login_pref_id_save", false);
		boolean pwIsSave = preferences.getBoolean("_login_pref_pw_save", false);
		if (idIsSave) {
			mIdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mIdEdit.setSecurityText(preferenceMgr.getDecryptedString("_login_pref_id", ""));
		}
		mIDSaveCheck.setChecked(idIsSave);
		mPWSaveCheck.setChecked(pwIsSave);

		// The listeners are attached after setChecked, so restoring the saved state does not write
		// the preferences again; each later toggle commits the new flag at once.
		mIDSaveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences preferences = PreferenceStore.getInstance(mContext).getPreferences();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("_login_pref_id_save", buttonView.isChecked());
				editor.commit();
			}
		});

		mPWSaveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences preferences = PreferenceStore.getInstance(mContext).getPreferences();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("_login_pref_pw_save", buttonView.isChecked());
				editor.commit();
			}
		});

		// mLoginAdView is assigned only here, so the result callback in getAdData depends on
		// initView having run first.
		mLoginAdView = (LinearLayout)findViewById(R.id.login_ad_view);
	}

	/**
	 * 로그인성공후 ..업데이트할정보 및 뷰이동설정..가져오기
	 */
	private void onLoginSuccess() {
		// The values are read back from the fields, not from the checkLogin array. The ID is
		// stored encrypted on every success even when the ID-save box is unchecked; only the flag
		// decides whether initView restores it.
		String inputID = mIdEdit.getSecurityText();
		String inputPW = mPwEdit.getSecurityText();
		String inputCertPW = mCertPwEdit.getSecurityText();
		boolean idSave = mIDSaveCheck.isChecked();
		boolean pwSave = mPWSaveCheck.isChecked();
		PreferenceStore preferenceMgr = PreferenceStore.getInstance(mContext);
		SharedPreferences preferences = preferenceMgr.getPreferences();
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("_login_pref_id", preferenceMgr.encrypt(inputID));
			editor.putBoolean("_login_pref_id_save", idSave);
			editor.putBoolean("_login_pref_pw_save", pwSave);
			editor.commit();
		}

		// The user info shared through DeviceInfoManager receives the account ID, auto-login taken
		// from the password-save box, and both secrets.
		CUserInfo ui = DeviceInfoManager.getInstance().getUserInfo();
		ui.accountId = inputID;
		ui.autoLogin = pwSave;
		ui.setSecretOne(inputPW);
		ui.setSecretTwo(inputCertPW);

		{
			// The menu bundle starts as a copy of mBundle, so the caller's values win; only
			// missing depth keys get default menu ids, and INTENT_IGNORE_DO_SELECT is set to true
			// on every call before doSelectMenu.
			Bundle bundle = new Bundle();
			if (mBundle != null) {
				bundle.putAll(mBundle);
			}

			// 번들에 메뉴 위치가 없으면 기본 메뉴로 설정한다.
			if ( !bundle.containsKey("_intent_one_depth_id") )
				bundle.putInt("_intent_one_depth_id", 3000000);
			if ( !bundle.containsKey("_intent_two_depth_id") )
				bundle.putInt("_intent_two_depth_id", COrderSubMenuFactory.ORDER_ORDER);
			if ( !bundle.containsKey("_intent_three_depth_id") )
				bundle.putInt("_intent_three_depth_id", COrderSubMenuFactory.ORDER_ORDER_BID);

			bundle.putBoolean(INTENT_IGNORE_DO_SELECT, true);
			((CMaster)mContext).doSelectMenu(bundle);
		}

		int month12KeyLastShow = preferences.getInt(ACCOUNT_CONTRACT_VIEW_SHOW, -1);
		Calendar calendar = Calendar.getInstance();
		// The key is the year times 1000 plus the day of year, so day 45 gives the scaled year
		// plus 45; the stored value is read with -1 when absent, and both are written to the debug
		// log.
		int month12Key = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
		if (Logger.DEBUG) Logger.debug(TAG, "currDateInt=" + month12Key + ", expireDateInt=" + month12KeyLastShow);

		if (Logger.DEBUG) {
			Toast.makeText(mContext, "전체계좌=" + ui.orderList.size() + "\n모바일신청계좌=" + DisplayFormat.countMobileAccounts(), Toast.LENGTH_LONG).show();
		}
	}

	private void setAdView(String adUrl) {
		// A null or empty URL hides the ad area; otherwise any previous ad is removed and a new ad
		// web view is added at full width with the height from CAdInfo.
		if (adUrl != null && adUrl.length() > 0) {
			// AD View 가져오기
			CAdWebView adWeb = AdWebViewFactory.createAdWebView((CMaster)mContext, adUrl);

			mLoginAdView.setVisibility(View.VISIBLE);
			mLoginAdView.removeAllViews();
			mLoginAdView.addView(adWeb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, CAdInfo.getAdHeight(mContext)));
		} else {
			// AD View 안보이게
			mLoginAdView.setVisibility(View.GONE);
		}
	}

	private void showUseInfoDialog() {
		// Nothing opens while a dialog in mDialog is showing; the new dialog is stored so the
		// checkLogin alerts also wait for it.
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}

		View tabContainer = LayoutInflater.from(mContext).inflate(R.layout.ui_login_use_info_view, null, false);

		CCustomDialog dialog = new CCustomDialog(mContext);
		dialog.setTitle("유의사항");
		dialog.setView(tabContainer);
		dialog.setPositiveButton("확인", null);
		dialog.show();

		mDialog = dialog;
	}

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		initView();
		getAdData();
		initHandShake();
	}

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {

		// A result from the certificate center with the bring-auth flag set shows the
		// import-complete view and is consumed; every other result, including that request code
		// without the flag, goes to the keypad controller, whose return value says whether it was
		// handled.
		if (requestCode == CPubAuthCenterActivity.ACTIVITY_REQ_CODE) {
			if (data != null && data.getBooleanExtra(CPubAuthCenterActivity.RESULT_IS_BRINGAUTH, false)) {
				mCertImportCompView.setVisibility(View.VISIBLE);
				return true;

			}

		}

		return mKeyPadController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onScreenOn() {
		super.onScreenOn();
		getAdData();
	}

	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {
		super.onUpdateEventChanged(eventInfo);
	}

	@Override
	public void updateViewFlag(int flag) {
		// mPWSaveCheck stays null until initView runs, so the saved flag is shown only once the
		// layout exists; the ad request is sent either way.
		if (mPWSaveCheck != null) {
			SharedPreferences preferences = PreferenceStore.getInstance(mContext).getPreferences();
			boolean pwIsSave = preferences.getBoolean("_login_pref_pw_save", false);
			mPWSaveCheck.setChecked(pwIsSave);
		}
		getAdData();
	}
}
