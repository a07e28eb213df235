/*
 * Displays the user's account panel, showing a masked email and phone number fetched from the
 * server for members, or a registration prompt for guests, with a product area below. On first
 * attach the view inflates its layout, loads data and registers an SMS receiver; detaching
 * unregisters it. Data loading is guarded by the shared progress indicator: each load path shows
 * it first and is expected to end in setCouponItem or an explicit hideProgress. The phone-change
 * dialog owns a CSmsAuthViewHolderController that receives forwarded SMS, pause and resume events
 * and unlocks the save button once authentication succeeds. Nested classes render a product item
 * and the dialog body.
 */
package common.UI.My;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_MY02;
import common.Data.Network.PacketHelper;
import common.Data.DeviceInfoManager;
import common.UI.Component.CCustomDialog;
import common.UI.Component.Content.CBaseView;
import common.UI.My.Regist.CSmsAuthViewHolderController;
import common.UI.My.Regist.ISmsAuthBroadcastReceiverListener;
import common.UI.Pay.CPayCommonHelper;
import common.UI.R;
import common.network.ConnectionContext;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.billing.flow.model.ProductProperties.ProductItem;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.ViewUtil;
import common.util.Logger;
import common.util.PermissionUtil;
import common.util.DataUtils;
import common.util.Encryptor;
import common.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CMyMainTStoreView extends CBaseView implements ISmsAuthBroadcastReceiverListener {

	private final String TAG = CMyMainTStoreView.class.getSimpleName();

	private LinearLayout mCouponLayout;
	private TextView mEtAccount;
	private TextView mEtPhoneNo;
	private Button mBtnModifyPhoneNo;
	private Button mBtnRegistAccount;

	private CSmsAuthViewHolderController mAuthViewController;
	/**
	 * Built once per view and passed to both registerReceiver and unregisterReceiver, so the same
	 * instance must be kept for unregistering to match.
	 */
	private BroadcastReceiver mReceverSMS = CSmsAuthViewHolderController
			.makeSmsBroadCastReceiver(this);
	private Context mContext;
	/**
	 * Tracks registration so repeated attach or detach calls neither register twice nor unregister
	 * a receiver that was never added.
	 */
	private boolean isRegistBRreceiver = false;
	/**
	 * Holds the open phone-change dialog so a second tap while it shows is ignored; the dismiss
	 * listener resets it to null.
	 */
	private Dialog mDialog;

	public CMyMainTStoreView(Context context, Bundle bundle) {
		super(context, bundle);
		mContext = context;
	}

	public CMyMainTStoreView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregistReceiver();
	}

	@Override
	protected void onFirstAttachedToWindow() {
		// Order matters: initView must run before getData, because the load paths write to the
		// views it looks up.
		super.onFirstAttachedToWindow();
		initView();
		getData();
		registReceiver();
	}

	/**
	 * Returns early while progress is already showing, so overlapping reloads are dropped rather
	 * than queued.
	 */
	private void getData() {
		if (isShowProgress()) {
			return;
		}

		showProgress();

		getSubData();
	}

	/**
	 * Clears old product rows, then picks a path by membership; both paths end by hiding the
	 * progress that getData showed.
	 */
	private void getSubData() {
		if (mCouponLayout.getChildCount() > 0) {
			mCouponLayout.removeAllViews();
		}

		if (isMember()) {
			getSubDataMember();
		} else {
			getSubDataGuest();
		}
	}

	/**
	 * Guests see a prompt and the register button; the phone-change button is hidden because it
	 * only works for members.
	 */
	private void getSubDataGuest() {
		mEtAccount.setText("계정을 등록하세요.");
		mEtPhoneNo.setText("");
		mBtnRegistAccount.setVisibility(View.VISIBLE);
		mBtnModifyPhoneNo.setVisibility(View.INVISIBLE);

		setCouponItem();
	}

	/**
	 * Fields are blanked and both buttons hidden until the MY02 reply arrives, so stale data is
	 * not shown during the request.
	 */
	private void getSubDataMember() {
		mEtAccount.setText("");
		mEtPhoneNo.setText("");
		mBtnRegistAccount.setVisibility(View.INVISIBLE);
		mBtnModifyPhoneNo.setVisibility(View.INVISIBLE);
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				// run executes off the UI thread, opens a connection, sends MY02 without
				// parameters and returns the response body; the finally block closes the
				// connection on success and failure alike.
				ConnectionContext connectionContext = ConnectionManager
						.getInstance().getConnection();

				try {
					// 연결하기.
					connectionContext.open();

					// 패킷 주고받기.
					CPacketData packet = connectionContext.sendRequest("MY02", null);
					return packet.getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (connectionContext != null) {
						// 연결 끊기.
						connectionContext.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult taskResult) {
				// view runs with the task result; a code of 0 with data means success and the data
				// is the CTR_MY02 body.
				super.view(taskResult);

				if (taskResult.code == 0
						&& taskResult.data != null) {
					CTR_MY02 ret = (CTR_MY02) taskResult.data;

					// 이메일 마스킹 처리
					String strEmail = DeviceInfoManager.getInstance().getUserInfo().email;
					mEtAccount.setText(ViewUtil.maskEmail(strEmail));
					setPhoneNoText(ret.phoneNo);
					mBtnModifyPhoneNo.setVisibility(View.VISIBLE);

					setCouponItem();
				} else {
					hideProgress();
					// On failure progress is hidden while the alert is up, then shown again on
					// dismiss so setCouponItem can close it the same way as the success path.
					DialogHelper.showAlert(mContext, taskResult.message, 0, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							showProgress();
							setCouponItem();
						}
					});
				}
			}
		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}

	private void initView() {
		addView(LayoutInflater.from(mContext).inflate(R.layout.ui_my_main_info, null, false), 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// The product area is hidden unless both the app check and the primary-user check pass,
		// matching the early returns in setCouponItem.
		if (!DisplayUtil.isTStockApp() || !AppUtils.isPrimaryUser(mContext)) {
			findViewById(R.id.my_coupon_item_root_layout).setVisibility(View.GONE);
		}

		mCouponLayout = (LinearLayout) findViewById(R.id.my_coupon_item_layout);

		mEtAccount = (TextView) findViewById(R.id.my_et_account);
		mEtPhoneNo = (TextView) findViewById(R.id.my_et_phoneno);
		mBtnRegistAccount = (Button) findViewById(R.id.my_btn_regist_account);
		mBtnModifyPhoneNo = (Button) findViewById(R.id.my_btn_modify_phoneno);

		mBtnRegistAccount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When this call returns true the account dialog opens at once; otherwise the
				// permission result arrives later in onLayoutRequestPermissionsResult, which opens
				// it then.
				if (PermissionUtil.requestPermissions((Activity) mContext,
						0,
						new String[] { Manifest.permission.GET_ACCOUNTS })) {
					showAccountAlert();
				}
			}
		});

		mBtnModifyPhoneNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDialog != null && mDialog.isShowing()) {
					return;
				}

				if (isMember()) {
					CMyPhonoNoModifyDialogView customView = new CMyPhonoNoModifyDialogView(mContext);
					// The positive-button listener runs only after the user confirms a number
					// already authenticated by SMS, since the button starts disabled.
					mDialog = DialogHelper.showCustomDialog(mContext, "전화번호 변경", customView, 1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showProgress();
							
							BackgroundTask.Task task = new BackgroundTask.Task() {
								@Override
								public Object run() {
									// MY29 and MY02 are sent over one connection in sequence, so
									// the refreshed MY02 reply reflects the change MY29 requested;
									// both replies are returned in a two-slot array.
									ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();

									CPacketData[] ret = new CPacketData[2];

									try {
										// 연결하기.
										connectionContext.open();

										// Email, device key and new phone number are each
										// encrypted with encrypt4 before sending; the account type
										// is sent as plain text.
										Encryptor enc = new Encryptor();
										// 패킷 주고받기.
										String aid = new String(enc.encrypt4(DeviceInfoManager.getInstance().getUserInfo().email));
										String did = new String(enc.encrypt4(PacketHelper.getDeviceKey()));
										String tmn = new String(enc.encrypt4(mAuthViewController.getPhoneNo()));
										
										// MY29 전송					
										ret[0] = connectionContext.sendRequest(
												"MY29", 
												new String[] {
														aid,
														did,
														DeviceInfoManager.getInstance().getUserInfo().accountType+"",
														tmn
														});

										// 패킷 주고받기.
										// MY02 재전송
										ret[1] = connectionContext.sendRequest("MY02", null);

									} catch (Exception e) {
										throw e;
									} finally {
										if (connectionContext != null) {
											// 연결 끊기.
											connectionContext.close();
										}
									}
									return ret;
								}

								@Override
								public void view(BackgroundTask.TaskResult taskResult) {
									super.view(taskResult);
									hideProgress();

									if (taskResult.code == 0 && taskResult.data != null) {
										// MY02 응답값
										CPacketData[] retData = (CPacketData[])taskResult.data;
										// Only slot 1, the MY02 reply, is read; the MY29 reply is
										// kept in slot 0 but not inspected here.
										CTR_MY02 ret = (CTR_MY02)retData[1].getPacketBody();
										setPhoneNoText(ret.phoneNo); // 전화번호정보 update
									} else {
										DialogHelper.showAlert(mContext, taskResult.message, 0);
									}
								}
							};

							BackgroundTask backgroundTask = new BackgroundTask();
							backgroundTask.execute(task);
						}
					}, null, new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							mDialog = null;
						}
					});
					// The tag holds the raw number stored by setPhoneNoText; parsing it as a long
					// drops the leading zero, so one is added back, e.g. "01012345678" becomes
					// 1012345678 and then "01012345678" again.
					String phoneNo = null;
					if (mEtPhoneNo.getTag() != null) {
						phoneNo = "0" + DataUtils.parseLong(mEtPhoneNo.getTag().toString());
					}
					// The controller is created after the dialog exists because it fills the
					// dialog's custom view and is prefilled with the current number.
					mAuthViewController = new CSmsAuthViewHolderController(
							mContext,
							DeviceInfoManager.getInstance().getUserInfo().email,
							CMyMainTStoreView.this, customView, null, phoneNo);
					
					// Save stays disabled until the controller reports SMS authentication success
					// through the listener below.
					final Button button = DialogHelper.getPositiveButton((CCustomDialog)mDialog);
					button.setText("저장");
					button.setEnabled(false);

					mAuthViewController.setOnAuthSuccessDialogClickListener(new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							button.setEnabled(true);
						}
					});
				}
			}
		});
	}

	/**
	 * Ends every load path by hiding progress; each early return hides it too so the indicator
	 * never stays visible.
	 */
	private void setCouponItem() {
		if (!DisplayUtil.isTStockApp()) {
			hideProgress();
			return;
		}

		if (!AppUtils.isPrimaryUser(mContext)) {
			hideProgress();
			return;
		}

		if (mCouponLayout.getChildCount() > 0) {
			mCouponLayout.removeAllViews();
		}

		// 이용중인 상품이 없을 때 안내 문구 표시
		TextView emptyView = new TextView(mContext);
		emptyView.setText("이용중인 상품이 없습니다.");
		mCouponLayout.addView(emptyView);

		hideProgress();
	}

	/**
	 * Progress stays shown through a successful authentication because getSubData ends by hiding
	 * it; failure hides it directly.
	 */
	private void showAccountAlert() {
		if (isShowProgress()) {
			return;
		}

		showProgress();

		requestAuthDialogForCallBack(new IAccountAuthDialogCallBack() {
			public void onAuthSuccessed() {
				getSubData();
			}

			public void onAuthFailed() {
				hideProgress();
			}

			public void callHideProgresss() {
				hideProgress();
			}

			public void callShowProgress() {
				showProgress();
			}
		});
	}

	/**
	 * Masks the middle digits by length: "01012345678" gives "010-****-5678", and a 10-digit
	 * "0161234567" gives "016-***-4567"; other lengths are shown unmasked. The unmasked value is
	 * kept in the tag for the phone-change dialog.
	 */
	private void setPhoneNoText(String phoneNo) {
		if (phoneNo.length() == 11) {
			mEtPhoneNo.setText(phoneNo.substring(0, 3) + "-****-"
					+ phoneNo.substring(7));
		} else if (phoneNo.length() == 10) {
			mEtPhoneNo.setText(phoneNo.substring(0, 3) + "-***-"
					+ phoneNo.substring(6));
		} else {

			mEtPhoneNo.setText(phoneNo);
		}
		mEtPhoneNo.setTag(phoneNo);
	}

	@Override
	public void onSmsReceived(String msg) {
		if (mAuthViewController != null) {
			mAuthViewController.onSmsReceived(msg);
		}
	}

	@Override
	public void onLayoutRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// Any permission result reaches this view; a success reopens the account flow that the
		// register button began.
		boolean isSuccess = PermissionUtil.checkPermissionResults(mContext,
				grantResults);
		Logger.info(TAG, "onLayoutRequestPermissionsResult.CMyMainTStoreView");
		if (isSuccess) {
			showAccountAlert();
		}
	}

	@Override
	public void pauseView() {
		Logger.debug(TAG, "pauseView()");
		if (mAuthViewController != null) {
			mAuthViewController.onPause();
		}
	}

	@Override
	public void resumeView() {
		Logger.debug(TAG, "resumeView()");
		if (mAuthViewController != null) {
			mAuthViewController.onResume();
		}
	}

	/**
	 * Listens for incoming SMS with priority 1000 so the message reaches this receiver early; the
	 * flag is set after the try block whether or not registration threw.
	 */
	private void registReceiver() {
		Logger.debug(TAG, "registReceiver...");
		if (!isRegistBRreceiver) {
			try {
				IntentFilter intentFilter = new IntentFilter(
						"android.provider.Telephony.SMS_RECEIVED");
				intentFilter.setPriority(1000);
				// Registers the receiver with a string containing the intent
				// that it will receive
				Logger.debug(TAG, "registerReceiver...");
				mContext.registerReceiver(mReceverSMS, intentFilter);
			} catch (Exception e) {
				Logger.error(TAG, "registReceiver error : " + e.getMessage());
			}
			isRegistBRreceiver = true;
		}
	}

	private void unregistReceiver() {
		Logger.debug(TAG, "unregistReceiver...");
		if (isRegistBRreceiver) {
			try {
				mContext.unregisterReceiver(mReceverSMS);
			} catch (Exception e) {
				Logger.error(TAG, "unregisterReceiver error : " + e.getMessage());
			}
			isRegistBRreceiver = false;
		}
	}

	@Override
	public void updateViewFlag(int type) {
		getData();
	}

	
	/**
	 * TStore small coupon item Listener interface
	 */
	private interface TStoreCouponItemListener {
		public void onDisable();
	};
	
	/**
	 * TStore small coupon item class
	 */
	public static class TStoreCouponItem extends CBaseView {
		private String TAG = TStoreCouponItem.class.getSimpleName();
		
		private Context mContext;
		private TStoreCouponItemListener mListener;
		private ProductItem mData;
		private CPayCommonHelper.IPayCommonHelper mCallBack;

		/**
		 * Builds its layout immediately in the constructor from the given product data.
		 */
		public TStoreCouponItem(Context context,
				ProductItem data,
				final CPayCommonHelper.IPayCommonHelper callBack,
				final TStoreCouponItemListener listener) {
			super(context);
			mContext = context;
			mCallBack = callBack;
			mListener = listener;
			mData = data;

			initView();
		}

		private void initView() {
			addView(LayoutInflater.from(mContext).inflate(R.layout.ui_my_main_coupon_item, null, false), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			TextView tvDday = (TextView) findViewById(R.id.my_info_coupon_dday_textview);
			TextView tvTypeExpirt = (TextView) findViewById(R.id.my_info_coupon_expert_type_textview);
			
			tvDday.setText(String.valueOf(mData.validity));

			// -1 marks a setting that could not be read; Settings.Global holds these values from
			// API 17, Settings.System before that.
			int autoTime = -1;
			try {
				if (17 <= Build.VERSION.SDK_INT) {
					autoTime = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME);
				} else {
					autoTime = Settings.System.getInt(mContext.getContentResolver(), Settings.System.AUTO_TIME);
				}
			} catch (SettingNotFoundException e) {}
			int autoTimeZone = -1;
			try {
				if (17 <= Build.VERSION.SDK_INT) {
					autoTimeZone = Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);
				} else {
					autoTimeZone = Settings.System.getInt(mContext.getContentResolver(), Settings.System.AUTO_TIME_ZONE);
				}
			} catch (SettingNotFoundException e) {}

			// Automatic time is assumed from whichever setting was readable: AUTO_TIME 1 with time
			// zone not 0 gives true, AUTO_TIME 0 gives false, and with AUTO_TIME unreadable the
			// time-zone value decides; both unreadable gives false.
			boolean isAutomatic = false;
			if (autoTime != -1) {
				if (autoTime != 1) {
					isAutomatic = false;
				} else if (autoTimeZone == 0) {
					isAutomatic = false;
				} else {
					isAutomatic = true;
				}
			} else if (autoTimeZone != -1) {
				if (autoTimeZone != 1) {
					isAutomatic = false;
				} else {
					isAutomatic = true;
				}
			}

			String subTitle = "사용가능";
			// The remaining days are computed only when the device clock is set automatically,
			// since a manual clock could skew the count; otherwise the default label stays.
			if(mData.endDate != null && isAutomatic){
				// The end date is parsed as yyyyMMddHHmmss in the device's default time zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				try {
					// 만료시간 단위별 적용
					long cur = System.currentTimeMillis() / 1000;
					long exp = dateFormat.parse(mData.endDate).getTime() / 1000;
					long dif = exp - cur;
					// Integer division truncates toward zero before adding 1: an end 36 hours away
					// gives 129600 / 86400 = 1, so dday is 2; an end 12 hours past also gives 0 +
					// 1 = 1.
					int dday = (int)((dif / (60 * 60 * 24)) + 1);
					
					// Monthly auto-renewal shows "monthly auto payment" beyond 31 days and a day
					// count from 1 to 31; subscriptions show a count only from 1 to 30, and other
					// cases keep the default label.
					if("auto-renewal-month".equals(mData.type)){
						if(dday > 31){
							subTitle = "월 자동결제";
						}else{
							if(dday > 0){
								subTitle = dday + "일 사용가능";
							}
						}
					}else if("subscription".equals(mData.type)){
						if(dday > 0 && dday < 31){
							subTitle = dday + "일 사용가능";
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
					Logger.error(TAG, e.toString());
				}
			}
			
			tvTypeExpirt.setText(subTitle);
		}
	};
	
	/**
	 * Supplies the content view for the phone-change dialog; CSmsAuthViewHolderController reads
	 * and drives its inflated fields.
	 */
	private static class CMyPhonoNoModifyDialogView extends LinearLayout {
		private Context mContext;

		public CMyPhonoNoModifyDialogView(Context context) {
			super(context);
			mContext = context;

			initView();
		}

		public CMyPhonoNoModifyDialogView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mContext = context;

			initView();
		}

		private void initView() {
			addView(LayoutInflater.from(mContext).inflate(R.layout.ui_my_main_dialog_phoneno_modify, null, false), new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}
}
