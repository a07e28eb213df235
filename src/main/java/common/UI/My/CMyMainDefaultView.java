/*
 * Shows the signed-in account (masked email and phone number) and at most two coupon rows, and
 * lets a guest start account registration or a member change the phone number through an
 * SMS-verified dialog. Attaching to the window inflates the layout, loads data and registers an
 * SMS broadcast receiver whose message bodies are forwarded to the current auth controller;
 * detaching unregisters it. Member data arrives through one shared async request callback that
 * posts to the UI thread and fills fields by action ID. The phone update instead sends MY29 and
 * then MY02 synchronously inside a background task, and a shared progress indicator keeps loads
 * from overlapping.
 */
package common.UI.My;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.PacketHelper;
import common.Data.Network.Res.CTR_MY02;
import common.Data.Network.Res.CTR_PM03;
import common.UI.Component.CCustomDialog;
import common.UI.Component.Content.CBaseView;
import common.UI.My.Regist.CSmsAuthViewHolderController;
import common.UI.My.Regist.ISmsAuthBroadcastReceiverListener;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Encryptor;
import common.util.Logger;
import common.util.PermissionUtil;
import common.util.ViewUtil;

public class CMyMainDefaultView extends CBaseView implements ISmsAuthBroadcastReceiverListener{
	private final String TAG = CMyMainDefaultView.class.getSimpleName();

	private Context mContext;
	private TextView mEtAccount;
	private TextView mEtPhoneNo;
	private Button mBtnRegistAccount;
	private Button mBtnModifyPhoneNo;
	
	/**
	 * Built with this view as its listener, so received SMS bodies come back through
	 * onSmsReceived.
	 */
	private BroadcastReceiver mReceverSMS = CSmsAuthViewHolderController.makeSmsBroadCastReceiver(this);
	/**
	 * Keeps registration and unregistration paired across repeated attach and detach calls.
	 */
	private boolean isRegistBRreceiver = false;
	private Dialog mDialog;
	/**
	 * Created only when the phone-change dialog opens, so pause, resume and SMS forwarding do
	 * nothing before that.
	 */
	private CSmsAuthViewHolderController mAuthViewController;
	private LinearLayout mCouponLayout;

	public CMyMainDefaultView(Context context) {
		super(context);
		mContext = context;
	}

	public CMyMainDefaultView(Context context, Bundle param) {
		super(context, param);
		mContext = context;
	}

	@Override
	public void updateViewFlag(int flag) {
		// Every flag value triggers the same reload.
		getData();
	}
 
	@Override
	public void pauseView() {
		Logger.v(TAG, "pauseView()");
		if(mAuthViewController != null)
			mAuthViewController.onPause();
	}
 
	@Override
	public void resumeView() {
		Logger.v(TAG, "resumeView()");
		if(mAuthViewController != null)
			mAuthViewController.onResume();
	}

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		// initView must run before getData, because getSubData reads mCouponLayout and the text
		// views that initView assigns.
		initView();
		getData();
		registReceiver();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregistReceiver();
	}

	/**
	 * 서버로부터 데이터 읽어오기
	 */
	private void getData() {
		// A visible progress indicator means a load is already running, so this returns without
		// reloading; the guest path, the error callback or the last received reply hides it again.
		if (isShowProgress())
			return;

		showProgress();
		
		getSubData();
	}
	
	private void getSubData()
	{
		// Clears coupon rows from a previous load so a reload does not stack duplicates.
		if(mCouponLayout.getChildCount() > 0)
			mCouponLayout.removeAllViews();
		
		if(isMember())
			getSubDataMember();
		else
			getSubDataGuest();
	}
	
	/**
	 * 계정 등록 안한 사람
	 */
	private void getSubDataGuest()
	{
		mEtAccount.setText("계정을 등록하세요.");
		mEtPhoneNo.setText("");
		mBtnRegistAccount.setVisibility(View.VISIBLE);
		mBtnModifyPhoneNo.setVisibility(View.INVISIBLE);
		// The guest path needs no network call, so progress is hidden at once.
		hideProgress();
	}
	
	/**
	 * 계정 등록 한 사람
	 */
	private void getSubDataMember()
	{
		mEtAccount.setText("");
		mEtPhoneNo.setText("");
		mBtnRegistAccount.setVisibility(View.INVISIBLE);
		mBtnModifyPhoneNo.setVisibility(View.INVISIBLE);
		
		// run only sends MY02 and, when coupons are enabled, PM03 asynchronously; their replies
		// reach mAsyncCallback, so view handles only the failure code -1.
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				
				try {
					conn.open();
					
					//기본 정보
					conn.sendAsyncRequest(mAsyncCallback, "MY02", null);
					if(DisplayUtil.isCouponEnabled())
					{
						//쿠폰
						conn.sendAsyncRequest(mAsyncCallback, "PM03", null);
					}
				} catch (Exception e) {
					// Rethrown so the task reports failure, while finally still closes the
					// connection.
					throw e;
				} finally {
					if (conn != null)
						conn.close();
				}
				return null;
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				if (result.code == -1) {
					hideProgress();
					DialogHelper.showAlert(mContext, result.message, Toast.LENGTH_SHORT);
				}
			}
		};
		new BackgroundTask().execute(task);
	}

	
	/**
	 * 요청 콜백
	 */
	RequestTracker mAsyncCallback = new RequestTracker() {

		@Override
		public void onError(String tr_id, String code, final String msg) {
			super.onError(tr_id, code, msg);

			// Posted so that the hide and the alert run on the view's UI thread.
			CMyMainDefaultView.this.post(new Runnable() {
				@Override
				public void run() {
					hideProgress();
					DialogHelper.showAlert(getContext(), msg, Toast.LENGTH_SHORT);
				}
			});
		}
		
		@Override
		public void onReceived(final CPacketData data) {
			super.onReceived(data);

			if (Logger.enabled)
				Logger.d(TAG, "onReceived():" + data.toSimpleString());

			CMyMainDefaultView.this.post(new Runnable() {
				@Override
				public void run() {
					// The account line uses the locally stored email, masked, while the phone
					// number comes from the MY02 body.
					if ("MY02".equals(data.getActionID())) {	//회원정보
						CTR_MY02 res = (CTR_MY02)data.getPacketBody();
						
						String userId = DeviceInfoManager.getInstance().getUserInfo().email;
						mEtAccount.setText(ViewUtil.maskEmail(userId));
						setPhoneNoText(res.phoneNo);
						mBtnModifyPhoneNo.setVisibility(View.VISIBLE);
					}
					else if ("PM03".equals(data.getActionID())) {	//쿠폰정보
						CTR_PM03 res = (CTR_PM03)data.getPacketBody();
						if(res != null && res.rowList != null && res.rowList.size() > 0)
						{
							int itemCnt = res.rowList.size();
							for (int i = 0; i < itemCnt; i++)
							{
								// Breaks once i reaches 2, so only rows 0 and 1 are considered;
								// with five rows only the first two are checked, and each is added
								// only if its e is at least 0.
								if(i > 1)
									break;
								
								CTR_PM03.RowData data = res.rowList.get(i);
								if(data.e >= 0)
									mCouponLayout.addView(new CouponItem(mContext, data));
							}
						}
						else
						{
							TextView item = new TextView(mContext);
							item.setText("이용중인 상품이 없습니다.");
							mCouponLayout.addView(item);
						}
					}
					else
					{
						// Any action ID other than MY02 or PM03 also adds the empty-products
						// message.
						TextView item = new TextView(mContext);
						item.setText("이용중인 상품이 없습니다.");
						mCouponLayout.addView(item);
					}
					
					// With both MY02 and PM03 sent, progress stays up until getRemainCount reports
					// zero, which is after the second reply.
					if (getRemainCount() == 0) hideProgress();
				}
			});
		}
	};
	
	private void initView() {
		addView(LayoutInflater.from(mContext).inflate(R.layout.ui_my_main_info, null, false),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// Only the outer coupon section is hidden, and mCouponLayout is still looked up, because
		// getSubData calls getChildCount on it.
		if(DisplayUtil.isCouponEnabled() == false)
			findViewById(R.id.my_coupon_item_root_layout).setVisibility(View.GONE);
		mCouponLayout = (LinearLayout)findViewById(R.id.my_coupon_item_layout);
		
		mEtAccount = (TextView)findViewById(R.id.my_et_account);
		mEtPhoneNo = (TextView)findViewById(R.id.my_et_phoneno);
		
		mBtnRegistAccount = (Button)findViewById(R.id.my_btn_regist_account);
		mBtnModifyPhoneNo = (Button)findViewById(R.id.my_btn_modify_phoneno);
		
		mBtnRegistAccount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When requestPermissions returns true the dialog opens now; otherwise
				// onLayoutRequestPermissionsResult opens it after the grant.
				if(PermissionUtil.requestPermissions((Activity)mContext, 0, new String[]{"android.permission.GET_ACCOUNTS"}))
					showAccountAlert();
			}
		});
		mBtnModifyPhoneNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops a second dialog from opening; the dismiss listener resets mDialog to null.
				if(mDialog != null && mDialog.isShowing())
					return;
				if(isMember() == false)
					return;
				
				final CMyPhonoNoModifyDialogView dialogView = new CMyPhonoNoModifyDialogView(mContext);
				// The positive click starts the update task; its button stays disabled until SMS
				// auth succeeds.
				mDialog = DialogHelper.showCustomDialog(mContext, "전화번호 변경", dialogView, 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//전화번호 업데이트 요청
						showProgress();
						
						BackgroundTask.Task task = new BackgroundTask.Task() {
							@Override
							public Object run() {
								ConnectionContext conn = ConnectionManager.getInstance().getConnection();
								CPacketData[] pcks = new CPacketData[2];
								
								try {
									conn.open();
									
									Encryptor enc = new Encryptor();
									// The email, device key and new phone number are each passed
									// through encrypt4 before sending, while the account type goes
									// as a plain string.
									String newUserId = new String(enc.encrypt4(DeviceInfoManager.getInstance().getUserInfo().email));
									String newDeviceKey = new String(enc.encrypt4(PacketHelper.getDeviceKey()));
									String newPhoneNo = new String(enc.encrypt4(mAuthViewController.getPhoneNo()));
									
									// sendRequest blocks, so MY02 is sent only after MY29 returns
									// and reads back the updated number.
									pcks[0] = conn.sendRequest("MY29", new String[]{newUserId, newDeviceKey, DeviceInfoManager.getInstance().getUserInfo().accountType + "", newPhoneNo});
									pcks[1] = conn.sendRequest("MY02", null);
								} catch (Exception e) {
									throw e;
								} finally {
									if (conn != null)
										conn.close();
								}
								return pcks;
							}

							@Override
							public void view(BackgroundTask.TaskResult result) {
								super.view(result);
								hideProgress();
								// On success, element 1 holds the MY02 reply, whose phoneNo
								// refreshes the masked display.
								if(result.code == 0 && result.data != null)
								{
									CPacketData[] pcks = (CPacketData[])result.data;
									CTR_MY02 res = (CTR_MY02)(pcks[1].getPacketBody());
									setPhoneNoText(res.phoneNo);
								}
								else
								{
									DialogHelper.showAlert(mContext, result.message, Toast.LENGTH_SHORT);
								}
							}
						};
						new BackgroundTask().execute(task);
						
					}
				}, null, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mDialog = null;
					}
				});
				
				// Pre-fills the dialog with the unmasked number stored in the tag. The tag is
				// parsed as a number and "0" is prepended, so a value parsing to 1012345678
				// becomes "01012345678".
				String phoneNo = null;
				if(mEtPhoneNo.getTag() != null)
				{
					phoneNo = "0" + DataUtils.parseLong(mEtPhoneNo.getTag().toString());
				}
				// A new controller replaces any earlier one each time the dialog opens, so SMS
				// bodies and pause or resume go to the latest dialog.
				mAuthViewController = new CSmsAuthViewHolderController(mContext, DeviceInfoManager.getInstance().getUserInfo().email, CMyMainDefaultView.this, dialogView, null, phoneNo);
				CCustomDialog cd = (CCustomDialog)mDialog;
				final Button button = DialogHelper.getPositiveButton(cd);
				button.setText("저장");
				// Save stays disabled until the controller's auth-success listener enables it.
				button.setEnabled(false);
				mAuthViewController.setOnAuthSuccessDialogClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						button.setEnabled(true);
					}
				});
			}
		});
	}
	
	
	/**
	 * 계정가져오기
	 */
	private void showAccountAlert()
	{
		// Uses the same in-flight guard as getData, so repeated taps do not start parallel auth
		// flows.
		if (isShowProgress())
			return;
		showProgress();
		
		requestAuthDialogForCallBack(new IAccountAuthDialogCallBack() {
			@Override
			public void onAuthSuccessed() {
				// Calls getSubData directly rather than getData, because progress is already
				// showing and getData would return early; the guest or member path hides it.
				getSubData();
			}
			
			@Override
			public void onAuthFailed() {
				hideProgress();
			}
			
			@Override
			public void callShowProgress() {
				showProgress();
			}
			
			@Override
			public void callHideProgresss() {
				hideProgress();
			}
		});
	}
	
	
	/**
	 * 전화번호 Masking - 가운데 값을 별표처리
	 * @param strPhoneNo
	 */
	private void setPhoneNoText(String strPhoneNo)
	{
		// For example, "01012345678" (11 characters) becomes "010-****-5678" and "0111234567" (10
		// characters) becomes "011-***-4567"; any other length is shown unmasked.
		if(strPhoneNo.length() == 11)
		{
			mEtPhoneNo.setText(strPhoneNo.substring(0, 3) + "-****-" + strPhoneNo.substring(7));
		}
		else if(strPhoneNo.length() == 10)
		{
			mEtPhoneNo.setText(strPhoneNo.substring(0, 3) + "-***-" + strPhoneNo.substring(6));
		}
		else
		{
			mEtPhoneNo.setText(strPhoneNo);
		}
		// The tag keeps the unmasked value for the phone-change dialog to pre-fill.
		mEtPhoneNo.setTag(strPhoneNo);
	}
	
	@Override
	public void onSmsReceived(String body) {
		
		// Bodies are dropped while no phone-change dialog has been opened.
		if(this.mAuthViewController != null)
			this.mAuthViewController.onSmsReceived(body);
	}
	
	
	private void registReceiver()
	{
		Logger.v(TAG, "registReceiver...");
		if(isRegistBRreceiver == false)
		{
			try {
				IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
				// Priority 1000 puts this receiver ahead of lower-priority receivers for the
				// ordered SMS broadcast.
				filter.setPriority(1000);
				Logger.v(TAG, "registerReceiver...");
				mContext.registerReceiver (this.mReceverSMS, filter);
				
			}
			catch (Exception e) {
				Logger.e(TAG, "registReceiver error : " + e.getMessage());
			}
			// The flag is set after the try even if registration threw, so the next detach still
			// attempts to unregister once.
			isRegistBRreceiver = true;
		}
	}
	
	
	private void unregistReceiver()
	{
		
		Logger.v(TAG, "unregistReceiver...");
		if(isRegistBRreceiver)
		{
			try
			{
				mContext.unregisterReceiver (this.mReceverSMS);
			}
			catch (Exception e) {
				Logger.e(TAG, "unregisterReceiver error : " + e.getMessage());
			}
			// Cleared even if unregistering threw, so a later attach registers again.
			isRegistBRreceiver = false;
		}
	}
	
	
	/**
	 * Only inflates the phone-change layout; the auth controller takes it and works with its
	 * contents.
	 */
	private static class CMyPhonoNoModifyDialogView extends LinearLayout
	{
		private Context mContext;
		public CMyPhonoNoModifyDialogView(Context context) {
			super(context);
			this.mContext = context;
			initView();
		}
		
		public CMyPhonoNoModifyDialogView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.mContext = context;
			initView();
		}
		
		private void initView()
		{
			addView(LayoutInflater.from(mContext).inflate(R.layout.ui_my_main_dialog_phoneno_modify, null, false),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	
	/**
	 * One coupon row, showing the row's d field as the day text and its b field as the service
	 * type.
	 */
	public static class CouponItem extends CBaseView
	{

		private Context mContext;
		private CTR_PM03.RowData mData;

		public CouponItem(Context context, CTR_PM03.RowData data) {
			super(context);
			this.mContext = context;
			this.mData = data;
			initView();
		}
		
		public CouponItem(Context context) {
			super(context);
			this.mContext = context;
			initView();
		}
		
		private void initView()
		{
			addView(LayoutInflater.from(mContext).inflate(R.layout.ui_my_main_coupon_item, null, false),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			TextView tvDaySubject = (TextView)findViewById(R.id.my_info_coupon_dday_textview); 
			TextView tvServiceType = (TextView)findViewById(R.id.my_info_coupon_expert_type_textview);
			
			tvDaySubject.setText(mData.d);
			tvServiceType.setText(mData.b);
		}
	}

	@Override
	public void onLayoutRequestPermissionsResult(int requestCode, String[] permissions,
												 int[] grantResults) {
		// Only a full grant reopens the account flow that the register button started; a denial
		// leaves the screen unchanged.
		boolean isAllGrant = PermissionUtil.checkPermissionResults(mContext, grantResults);
		Logger.d(TAG, "onLayoutRequestPermissionsResult.CMyMainDefaultView");
		if(isAllGrant)
		{
			showAccountAlert();
		}
	}

}
