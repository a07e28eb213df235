/*
 * Shows a terms-agreement screen with three checkbox groups (required terms, an optional RA
 * service group, and alarm consent) and keeps each group in sync with its own all box. The confirm
 * button is enabled only while the first two required boxes are checked and the phone number
 * controller accepts the number. Confirm runs a fixed chain: MY12 when the join box is checked,
 * then an RA free join when the first two RA boxes are checked, then MY19 with the consent flags,
 * whose success finishes with RESULT_OK. Term documents come from one cached MY36 response, and
 * back must be pressed twice to leave.
 */
package common.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CAppInfo;
import common.Data.CDeviceInfo;
import common.Data.Network.PacketHelper;
import common.Data.Network.Res.CTR_MY36;
import common.Data.DeviceInfoManager;
import common.Fcm.FcmPushManager;
import common.RA.Data.CRAUserInfo;
import common.RA.api.ApiCallback;
import common.RA.api.RelayApi;
import common.UI.Component.CCustomDialog3;
import common.UI.Component.Content.CBaseView;
import common.UI.My.Regist.CRegistAgreeActivity;
import common.UI.My.Regist.ISmsAuthBroadcastReceiverListener;
import common.UI.My.Regist.ISmsAuthViewHolderControllerCallBack;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ToastUtils;
import common.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one CChangingTermsAndConditionsView in the master layout and handles only the back key and
 * its expiry message; all agreement logic lives in the inner view.
 */
public class CChangingTermsAndConditionsActivity extends CBaseActivity {
	private static final String TAG = "CChangingTermsAndConditionsActivity";

	/**
	 * Intent extra key for a boolean; when absent it reads as false, which hides both the phone
	 * number section and the optional service section.
	 */
	public static final String IS_SKT = "is_skt";

	/**
	 * Intent extra key for a JSON string whose sms_url and email_url entries become the links of
	 * the two alarm rows.
	 */
	public static final String OPT_IN_URL = "opt_in_url";

	/**
	 * Created in onCreate after initView; only receives the delayed HANDLE_FINISHING_EXPIRE
	 * message posted by onKeyUp.
	 */
	protected Handler mMasterHandler;

	/**
	 * True between the first back press and either the second press or the expiry message.
	 */
	private boolean mIsFinishing = false;

	private LinearLayout mMasterLayout;

	/**
	 * Holds every widget and all agreement state; the activity creates it once in initView and
	 * passes it the two intent extras.
	 */
	private class CChangingTermsAndConditionsView extends CBaseView implements ISmsAuthBroadcastReceiverListener {
		/**
		 * Made in the constructor before initView assigns mAuthViewController; it is registered
		 * only through registReceiver.
		 */
		private BroadcastReceiver mReceverSMS;

		private CSmsAuthViewHolderControllerForChangingTerms mAuthViewController;
		
		/**
		 * Cache of the MY36 response; once set, showAgreeInfo opens documents without another
		 * request.
		 */
		private CTR_MY36 mAgreeInfoTr;
		
		/**
		 * Tracks registration so registReceiver and unregistReceiver each act only when the state
		 * actually changes.
		 */
		private boolean isRegistBRreceiver = false;

		/**
		 * Cleared by the first checkbox interaction, so the auto-scroll in firstScrollAction
		 * happens only once per view.
		 */
		private boolean isFirestScroll = true;

		private Button mAllBtn;

		private View mScrollBaseLayout;

		private ScrollView mScrollView;

		private CheckBox mAllCheckCheckBox;

		private CheckBox mRAAllCheckCheckBox;

		private CheckBox mAlramAllCheckCheckBox;

		private CheckBox mAgreeCheckBox1;

		private CheckBox mAgreeCheckBox2;

		private CheckBox mAgreeCheckBox3;

		/**
		 * When checked at confirm, processOk sends MY12 before the rest of the chain.
		 */
		private CheckBox mJoinCheckBox;

		private CheckBox mRAAgreeCheckBox1;

		private CheckBox mRAAgreeCheckBox2;

		private CheckBox mRAAgreeCheckBox3;

		private CheckBox mAlramCheckBox1;

		private CheckBox mAlramCheckBox2;

		private LinearLayout mRowAlramLayout1;

		private LinearLayout mRowAlramLayout2;

		/**
		 * Visible only in the skt case; when visible, confirm also requires the SMS controller to
		 * report verification.
		 */
		private LinearLayout mPhoneNumLayout;

		private Button mChangingAgreeButton;
		private CCustomDialog3 mDialog;

		private Context mContext;

		private OnClickListener mAllBtnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked;
				// isShown is false when the RA section or any ancestor is hidden, so the RA group
				// is then ignored both in the test and when applying the new state.
				boolean raShown = findViewById(R.id.ra_service_layout).isShown();
				// Tapping the all button clears every box only when all shown groups are already
				// fully checked; any partly checked state checks everything instead.
				if (mAllCheckCheckBox.isChecked() && (!raShown || mRAAllCheckCheckBox.isChecked()) && mAlramAllCheckCheckBox.isChecked()) {
					checked = false;
				} else {
					checked = true;
				}
				mAllCheckCheckBox.setChecked(checked);
				if (raShown) {
					mRAAllCheckCheckBox.setChecked(checked);
				}
				mAlramAllCheckCheckBox.setChecked(checked);
			}
		};

		/**
		 * Syncs the all box down to the required boxes. Checking sets all three; unchecking clears
		 * them only if all three are still checked, meaning the user unchecked the all box itself.
		 * Example: with 1, 2 and 3 checked, unchecking 2 makes mAgreeCheckListener clear the all
		 * box, this listener then sees box 2 off and returns, so 1 and 3 stay checked.
		 */
		CompoundButton.OnCheckedChangeListener mAllCheckListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				boolean result;
				if (isChecked) {
					firstScrollAction();
					result = true;
				} else {
					if (!mAgreeCheckBox1.isChecked() || !mAgreeCheckBox2.isChecked() || !mAgreeCheckBox3.isChecked()) {
						return;
					}
					result = false;
				}

				mAgreeCheckBox1.setChecked(result);
				mAgreeCheckBox2.setChecked(result);
				mAgreeCheckBox3.setChecked(result);
			}
		};

		/**
		 * Same rule as mAllCheckListener, applied to the three RA boxes.
		 */
		CompoundButton.OnCheckedChangeListener mRAAllCheckListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				boolean result;
				if (isChecked) {
					firstScrollAction();
					result = true;
				} else {
					if (!mRAAgreeCheckBox1.isChecked() || !mRAAgreeCheckBox2.isChecked() || !mRAAgreeCheckBox3.isChecked()) {
						return;
					}
					result = false;
				}

				mRAAgreeCheckBox1.setChecked(result);
				mRAAgreeCheckBox2.setChecked(result);
				mRAAgreeCheckBox3.setChecked(result);
			}
		};

		/**
		 * Same rule for the alarm group; here both of the two children must be checked before an
		 * uncheck propagates.
		 */
		CompoundButton.OnCheckedChangeListener mAlramAllCheckListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				boolean result;
				if (isChecked) {
					firstScrollAction();
					result = true;
				} else {
					if (!mAlramCheckBox1.isChecked() || !mAlramCheckBox2.isChecked()) {
						return;
					}
					result = false;
				}

				mAlramCheckBox1.setChecked(result);
				mAlramCheckBox2.setChecked(result);
			}
		};

		/**
		 * Shared by the three required boxes. Each change re-evaluates the confirm button through
		 * isNoError, clears the all box on any uncheck, and sets it again once all three are
		 * checked; setChecked with an unchanged value does not call listeners, so this listener
		 * and mAllCheckListener do not loop.
		 */
		CompoundButton.OnCheckedChangeListener mAgreeCheckListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				firstScrollAction();
				isNoError();

				if (!isChecked) {
					if (mAllCheckCheckBox.isChecked()) {
						mAllCheckCheckBox.setChecked(false);
					}
				}
				if (mAgreeCheckBox1.isChecked() && mAgreeCheckBox2.isChecked() && mAgreeCheckBox3.isChecked()) {
					mAllCheckCheckBox.setChecked(true);
				}
			}
		};

		/**
		 * Same pattern for the RA boxes; isNoError is still called although RA boxes do not affect
		 * its result.
		 */
		CompoundButton.OnCheckedChangeListener mRAAgreeCheckListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				firstScrollAction();
				isNoError();

				if (!isChecked) {
					if (mRAAllCheckCheckBox.isChecked()) {
						mRAAllCheckCheckBox.setChecked(false);
					}
				}
				if (mRAAgreeCheckBox1.isChecked() && mRAAgreeCheckBox2.isChecked() && mRAAgreeCheckBox3.isChecked()) {
					mRAAllCheckCheckBox.setChecked(true);
				}
			}
		};

		/**
		 * Same pattern for the two alarm boxes.
		 */
		CompoundButton.OnCheckedChangeListener mAlramCheckListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				firstScrollAction();
				isNoError();

				if (!isChecked) {
					if (mAlramAllCheckCheckBox.isChecked()) {
						mAlramAllCheckCheckBox.setChecked(false);
					}
				}
				if (mAlramCheckBox1.isChecked() && mAlramCheckBox2.isChecked()) {
					mAlramAllCheckCheckBox.setChecked(true);
				}
			}
		};

		/**
		 * Handles the confirm button and the six document rows; each row passes its MY36 document
		 * type and a title to showAgreeInfo.
		 */
		OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				final int id = v.getId();
				if (id == R.id.ui_changing_agree_btn) {
					// An unverified number scrolls the view to the top and stops the confirm
					// before any request is sent.
					if (mPhoneNumLayout.getVisibility() == View.VISIBLE) {
						if (!mAuthViewController.checkVerfied()) {
							mScrollView.smoothScrollTo(0, 0);
							return;
						}
					}

					// Push is turned on locally before any request, so it stays on even if the
					// later requests fail.
					if (mAlramCheckBox1.isChecked()) {
						setConfigPush();
					}

					processOk();
				} else if (id == R.id.row1_layout) {
					showAgreeInfo(1, "aT stock 이용약관");
				} else if (id == R.id.row2_layout) {
					showAgreeInfo(2, "개인정보 수집 및 이용 안내");
				} else if (id == R.id.row3_layout) {
					showAgreeInfo(3, "개인정보수집이용 동의 안내");
				} else if (id == R.id.ra_row1_layout) {
					showAgreeInfo(5, "개인정보 이용 안내");
				}  else if (id == R.id.ra_row2_layout) {
					showAgreeInfo(6, "RA 이용약관");
				} else if (id == R.id.ra_row3_layout) {
					showAgreeInfo(7, "마케팅 이용 약관");
				}
			}
		};

		/**
		 * Opens the alarm consent documents from the URLs stored as view tags, not from MY36.
		 */
		OnClickListener mAlramTermsOfClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int id = v.getId();
				
				Intent intent = new Intent(mContext, CRegistAgreeActivity.class);
				intent.putExtra("_intent_type_regist", 2);
				// The tag holds the URL set from the opt-in JSON in initView; a row without one
				// opens nothing.
				Object tag = v.getTag();
				if (tag == null) {
					return;
				}
				String url = tag.toString();
				if(id == R.id.row1_alram_layout) {// 광고성동의
					intent.putExtra("_intent_agree_title", "광고성 정보 전송 안내");
					intent.putExtra("_intent_agree_url", url);
				} else if(id == R.id.row2_alram_layout) {
					intent.putExtra("_intent_agree_title", "전송/앱운영 및 자산운영 현황보고 안내");
					intent.putExtra("_intent_agree_url", url);
				}
				mContext.startActivity(intent);
				
			}
		};
		
		// joinListener
		private IJoinListener joinListener = new IJoinListener() {

			// Last step of the confirm chain: sends MY19 with the consent flags and finishes with
			// RESULT_OK on success. It is reached from processOk or from both outcomes of the RA
			// free join, and its result handler hides the progress shown by processOk.
			@Override
			public void onProcessJoinFinished() {
				BackgroundTask.Task task = new BackgroundTask.Task() {
					@Override
					public Object run() {
						try {
							ConnectionContext conn = ConnectionManager.getInstance().getConnection();
							try {
								conn.open();

								JSONObject json = new JSONObject();
								// The first alarm box drives both sms_yn and push_yn; the second
								// drives email_yn.
								int check = mAlramCheckBox1.isChecked() ? 1 : 0;
								int emailCheck = mAlramCheckBox2.isChecked() ? 1 : 0;

								json.put("sms_yn", check);
								json.put("push_yn", check);
								json.put("email_yn", emailCheck);
								String body = json.toString();
								// The length field is the character count of the JSON body as
								// text, padded by ViewUtil.padLeftZeros to width 3. Example: with
								// sms checked and email unchecked the body is
								// {"sms_yn":1,"push_yn":1,"email_yn":0}, 37 characters, so the
								// count starts as "37". The body is ASCII, so this count matches
								// the byte length sent.
								String length = ViewUtil.padLeftZeros(String.valueOf(body.length()), 3);

								// Header fields are the third required box as "1" or "0", the
								// length and the body; the body also goes as raw bytes.
								return conn.sendRequestWithBody("MY19",
										new String[] { mAgreeCheckBox3.isChecked() ? "1" : "0", length, body },
										body.getBytes()).getPacketBody();
							} catch (Exception e) {
								throw e;
							} finally {
								if (conn != null) {
									conn.close();
								}
							}
						} catch (Throwable thrown) {
							// rethrow lets checked exceptions escape run(), which declares none,
							// without wrapping them.
							throw rethrow(thrown);
						}
					}

					@Override
					public void view(BackgroundTask.TaskResult result) {
						super.view(result);

						hideProgress();
						// A non-zero code or missing data shows the server message and leaves the
						// screen open.
						if (result.code == 0 && null != result.data) {

							((CBaseActivity) mContext).setResult(RESULT_OK);
							((CBaseActivity) mContext).finish();
						} else {
							DialogHelper.showAlert(mContext, result.message, 0);
						}
					}

					// Rethrows checked exceptions from run() without declaring them
					@SuppressWarnings("unchecked")
					private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
						throw (T) thrown;
					}
				};

				new BackgroundTask().execute(task);
			}

			// Registers the RA free join with the user id, the normalized phone number and the
			// third RA box; success and failure both continue to onProcessJoinFinished, so an RA
			// error never blocks the consent request.
			@Override
			public void onProcessRAServiceFreeJoin() {
				DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
				CDeviceInfo deviceInfo = deviceInfoManager.getDeviceInfo();
				String phoneNumberNormalized = deviceInfoManager.normalizePhoneNumber(deviceInfo.phoneNumber);
				RelayApi.init().freeJoin(deviceInfo.userId, phoneNumberNormalized, mRAAgreeCheckBox3.isChecked(), new ApiCallback() {
					@Override
					public void onFail(String errorMsg) {
						joinListener.onProcessJoinFinished();
					}

					@Override
					public void onSuccess(Object data) {
						joinListener.onProcessJoinFinished();
					}
				});
			}

		};
		
		

		/**
		 * The activity passes null for savedInstanceState; the whole layout is built here through
		 * initView.
		 */
		public CChangingTermsAndConditionsView(Context context, Bundle savedInstanceState, boolean skt, String optUrl) {
			super(context, savedInstanceState);
			this.mContext = context;
			this.mReceverSMS = CSmsAuthViewHolderControllerForChangingTerms.makeSmsBroadCastReceiver(this);
			initView(skt, optUrl);
		}

		/**
		 * Order matters: checkbox fields are found before their listeners are set, and
		 * mAuthViewController and mChangingAgreeButton are created before any box can change,
		 * since the check listeners call isNoError, which uses both.
		 */
		private void initView(boolean skt, String optUrl) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.ui_changing_termsandconditions, null, false);
			addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			mScrollView = (ScrollView) findViewById(R.id.sv_changing);
			mScrollBaseLayout = findViewById(R.id.ll_base);
			mAllCheckCheckBox = (CheckBox) findViewById(R.id.my_allcheck_checkbox);
			mRAAllCheckCheckBox = (CheckBox) findViewById(R.id.ra_allcheck_checkbox);

			mAllBtn = (Button) findViewById(R.id.all_check_btn);
			mAllBtn.setOnClickListener(mAllBtnClickListener);

			mPhoneNumLayout = (LinearLayout) findViewById(R.id.my_phone_num_layout);
			LinearLayout serviceLayout = (LinearLayout) findViewById(R.id.terms_optional_service_layout);
			// Without skt, both the phone section and the optional service section are hidden.
			if (skt) {
				mPhoneNumLayout.setVisibility(View.VISIBLE);
			} else {
				mPhoneNumLayout.setVisibility(View.GONE);
				serviceLayout.setVisibility(View.GONE);
			}

			findViewById(R.id.row1_layout).setOnClickListener(mClickListener);
			findViewById(R.id.row2_layout).setOnClickListener(mClickListener);
			findViewById(R.id.row3_layout).setOnClickListener(mClickListener);
			findViewById(R.id.ra_row1_layout).setOnClickListener(mClickListener);
			findViewById(R.id.ra_row2_layout).setOnClickListener(mClickListener);
			findViewById(R.id.ra_row3_layout).setOnClickListener(mClickListener);

			DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
			CDeviceInfo deviceInfo = deviceInfoManager.getDeviceInfo();
			CRAUserInfo raUserInfo = deviceInfoManager.getRaUserInfo();
			// The RA section stays only in the TStock app, when the device reports RA available
			// and the RA user is absent or has level "00"; otherwise it is hidden and
			// mAllBtnClickListener skips it.
			if (!DisplayUtil.isTStockApp() || !deviceInfo.raServiceAvailable || (raUserInfo != null && !"00".equals(raUserInfo.userLevel))) {
				findViewById(R.id.ra_service_layout).setVisibility(View.GONE);
			}

			mAgreeCheckBox1 = (CheckBox) findViewById(R.id.my_agree_checkbox1);
			mAgreeCheckBox2 = (CheckBox) findViewById(R.id.my_agree_checkbox2);
			mAgreeCheckBox3 = (CheckBox) findViewById(R.id.my_agree_checkbox3);
			mJoinCheckBox = (CheckBox) findViewById(R.id.my_join_checkbox);
			mRAAgreeCheckBox1 = (CheckBox) findViewById(R.id.ra_agree_checkbox1);
			mRAAgreeCheckBox2 = (CheckBox) findViewById(R.id.ra_agree_checkbox2);
			mRAAgreeCheckBox3 = (CheckBox) findViewById(R.id.ra_agree_checkbox3);
			mRowAlramLayout1 = (LinearLayout) findViewById(R.id.row1_alram_layout);
			mRowAlramLayout2 = (LinearLayout) findViewById(R.id.row2_alram_layout);
			mRowAlramLayout1.setOnClickListener(mAlramTermsOfClickListener);
			mRowAlramLayout2.setOnClickListener(mAlramTermsOfClickListener);

			mAllCheckCheckBox.setOnCheckedChangeListener(mAllCheckListener);
			mRAAllCheckCheckBox.setOnCheckedChangeListener(mRAAllCheckListener);
			mAgreeCheckBox1.setOnCheckedChangeListener(mAgreeCheckListener);
			mAgreeCheckBox2.setOnCheckedChangeListener(mAgreeCheckListener);
			mAgreeCheckBox3.setOnCheckedChangeListener(mAgreeCheckListener);

			mRAAgreeCheckBox1.setOnCheckedChangeListener(mRAAgreeCheckListener);
			mRAAgreeCheckBox2.setOnCheckedChangeListener(mRAAgreeCheckListener);
			mRAAgreeCheckBox3.setOnCheckedChangeListener(mRAAgreeCheckListener);

			TextView textview = (TextView) findViewById(R.id.hint_textview);

			mAlramAllCheckCheckBox = (CheckBox) findViewById(R.id.my_alram_allcheck_checkbox);
			mAlramCheckBox1 = (CheckBox) findViewById(R.id.my_alram_checkbox1);
			mAlramCheckBox2 = (CheckBox) findViewById(R.id.my_alram_checkbox2);

			mAlramAllCheckCheckBox.setOnCheckedChangeListener(mAlramAllCheckListener);
			mAlramCheckBox1.setOnCheckedChangeListener(mAlramCheckListener);
			mAlramCheckBox2.setOnCheckedChangeListener(mAlramCheckListener);

			// The callback lets the controller re-run isNoError so the confirm button follows the
			// controller's state.
			mAuthViewController = new CSmsAuthViewHolderControllerForChangingTerms(mContext, PacketHelper.getDeviceKey(), this,
					view, new ISmsAuthViewHolderControllerCallBack() {
						
						@Override
						public void checkIsNoError() {
							isNoError();
						}
					}, textview);

			EditText phoneNumber1 = (EditText) findViewById(R.id.my_phone_no_textview1);
			EditText phoneNumber2 = (EditText) findViewById(R.id.my_phone_no_textview2);
			EditText phoneNumber3 = (EditText) findViewById(R.id.my_phone_no_textview3);

			mChangingAgreeButton = (Button) findViewById(R.id.ui_changing_agree_btn);
			mChangingAgreeButton.setOnClickListener(mClickListener);
			// The dialog is kept in mDialog so a second tap while it is showing does nothing.
			findViewById(R.id.btn_view_sample).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDialog != null && mDialog.isShowing()) {
						return;
					}

					mDialog = new CCustomDialog3(mContext);

					// The image and the caption are both placed at the top-left of a FrameLayout,
					// so the text overlays the image.
					FrameLayout ll = new FrameLayout(mContext);
                    ImageView iv = new ImageView(mContext);
                    iv.setImageResource(R.drawable.message);
                    ll.addView(iv, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
								Gravity.TOP | Gravity.LEFT));

					TextView tv = new TextView(mContext);
					tv.setText("1588-0000(문자알림)");
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dip16_66));
					tv.setTextColor(Color.parseColor("#242324"));
					tv.setGravity(Gravity.CENTER);
					ll.addView(tv, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
								Gravity.TOP | Gravity.LEFT));


					mDialog.setTitle("서비스 예시 화면");
					mDialog.setView(ll);
					mDialog.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					});

					mDialog.show();

				}
			});

			// When all three parts already hold text, the first part is forced to "010" and all
			// three are locked; otherwise they stay editable.
			if (0 < phoneNumber1.length() && 0 < phoneNumber2.length() && 0 < phoneNumber3.length()) {
				phoneNumber1.setText("010");
				phoneNumber1.setEnabled(false);
				phoneNumber2.setEnabled(false);
				phoneNumber3.setEnabled(false);
			} else {

				phoneNumber1.setEnabled(true);
				phoneNumber2.setEnabled(true);
				phoneNumber3.setEnabled(true);
			}

			// Both URLs are read before either tag is set, so a missing key or an optUrl that is
			// not valid JSON leaves both alarm rows without a tag, and their taps open nothing.
			try {
				JSONObject json = new JSONObject(optUrl);
				String sms = json.getString(SMS_PUSH_URL);

				
				String email = json.getString(EMAIL_URL);
				mRowAlramLayout1.setTag(sms);
				mRowAlramLayout2.setTag(email);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
		}

		@Override
		protected void onFirstAttachedToWindow() {
			super.onFirstAttachedToWindow();
		}

		/**
		 * Scrolls the agreement block to the top on the first checkbox change only; later calls
		 * return at once.
		 */
		private void firstScrollAction() {
			if (!isFirestScroll) {
				return;
			}
			isFirestScroll = false;
			mScrollView.smoothScrollTo(0, mScrollBaseLayout.getTop());
		}

		/**
		 * Enables confirm only when the first two required boxes are checked and the controller
		 * accepts the phone number; the third required box and the other groups do not count.
		 * Returns the same value it applied to the button.
		 */
		private boolean isNoError() {
			boolean result = false;
			if (mAgreeCheckBox1.isChecked() && mAgreeCheckBox2.isChecked()) {
				if (mAuthViewController.isPhoneNoValid()) {
					result = true;
				}
			}
			mChangingAgreeButton.setEnabled(result);
			mChangingAgreeButton.setClickable(result);

			return result;
		}

		/**
		 * Forwards the pause to the SMS controller.
		 */
		@Override
		public void pauseView() {
			Logger.info(TAG, "pauseView()");
			super.pauseView();
			if (mAuthViewController != null) {
				mAuthViewController.onPause();
			}

		}

		/**
		 * Forwards the resume to the SMS controller.
		 */
		@Override
		public void resumeView() {
			Logger.info(TAG, "resumeView()");
			super.resumeView();
			if (mAuthViewController != null) {
				mAuthViewController.onResume();
			}
		}
		
		/**
		 * Opens one terms document in CRegistAgreeActivity. The progress check blocks overlapping
		 * requests; MY36 is fetched only when no cached response exists, and a successful response
		 * is cached. Types 1, 2 and 3 map to the required terms, and 5, 6 and 7 to the RA terms;
		 * any other type opens the activity without a URL extra.
		 */
		private void showAgreeInfo(final int type, final String titleStr) {
			if (isShowProgress()) {
				return;
			}
			showProgress();
			BackgroundTask.Task task = new BackgroundTask.Task() {
				@Override
				public Object run() {
					if(mAgreeInfoTr != null){
						return mAgreeInfoTr;
					}else{
						ConnectionContext conn = ConnectionManager.getInstance().getConnection();
						try {
							conn.open();
							
							return conn.sendRequest("MY36", null).getPacketBody();
						} catch (Exception e) {
							throw e;
						} finally {
							if (conn != null) {
								conn.close();
							}
						}
					}
				}

				@Override
				public void view(BackgroundTask.TaskResult result) {
					super.view(result);

					hideProgress();

					if (result.code == 0 && null != result.data) {
						CTR_MY36 info = (CTR_MY36) result.data;
						
						mAgreeInfoTr = info;

						Intent intent = new Intent(mContext, CRegistAgreeActivity.class);
						intent.putExtra("_intent_type_regist", 2);
						intent.putExtra("_intent_agree_title", titleStr);

						if (type == 1) {
							intent.putExtra("_intent_agree_url", info.termsOfTstockUrl);
						} else if (type == 2) {
							intent.putExtra("_intent_agree_url", info.collectionOfPersonalInfoUrl);
						} else if (type == 3) {
							intent.putExtra("_intent_agree_url", info.disclosureOfPersonalUrl);
						} else if (type == 5) {
							intent.putExtra("_intent_agree_url", info.ravasTermsPersonUrl);
						}  else if (type == 6) {
							intent.putExtra("_intent_agree_url", info.ravasTermsServiceUrl);
						} else if (type == 7) {
							intent.putExtra("_intent_agree_url", info.ravasTermsMarketingUrl);
						}

						mContext.startActivity(intent);
					} else {
						DialogHelper.showAlert(mContext, result.message, 0);
					}
				}
			};

			new BackgroundTask().execute(task);

		}

		/**
		 * Turns push on in the shared app info and in FcmPushManager; it returns false in every
		 * case, and the caller ignores the value.
		 */
		private boolean setConfigPush() {
			boolean bRet = false;
			
			DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
			CAppInfo appInfo = deviceInfoManager.getAppInfo();
			
			appInfo.fcmPushEnabled = true;
			FcmPushManager.getInstance().setPushEnabled(mContext, appInfo.fcmPushEnabled);
			return bRet;
		}

		/**
		 * Starts the confirm chain under the progress guard: optional MY12, then the RA free join
		 * if the first two RA boxes are checked, then MY19. The progress shown here is hidden in
		 * the MY19 result handler.
		 */
		private void processOk() {
			if (isShowProgress()) {
				return;
			}
			showProgress();

			if (mJoinCheckBox.isChecked()) {
				BackgroundTask.Task task = new BackgroundTask.Task() {
					@Override
					public Object run() {

						ConnectionContext conn = ConnectionManager.getInstance().getConnection();
						try {
							conn.open();
							
							return conn.sendRequest("MY12", new String[] {}).getPacketBody();
						} catch (Exception e) {
							throw e;
						} finally {
							if (conn != null) {
								conn.close();
							}
						}
					}

					@Override
					public void view(BackgroundTask.TaskResult result) {
						super.view(result);

						// An MY12 failure is only logged; the chain continues with the same next
						// step as on success.
						if (result.code != 0 || null == result.data) {
							Logger.error(TAG, result.message);
						}

						if (mRAAgreeCheckBox1.isChecked() && mRAAgreeCheckBox2.isChecked()) {
							joinListener.onProcessRAServiceFreeJoin();
						} else {
							joinListener.onProcessJoinFinished();
						}

					}

				};

				new BackgroundTask().execute(task);
			} else {
				if (mRAAgreeCheckBox1.isChecked() && mRAAgreeCheckBox2.isChecked()) {
					joinListener.onProcessRAServiceFreeJoin();
				} else {
					joinListener.onProcessJoinFinished();
				}
			}
		}

		/**
		 * Registers for incoming SMS with priority 1000; the flag is set even when registration
		 * throws, so a later unregistReceiver still attempts removal and logs its own error.
		 */
		private void registReceiver() {

			Logger.info(TAG, "registReceiver...");
			if (isRegistBRreceiver == false) {
				try {
					IntentFilter smsReceivedFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
					smsReceivedFilter.setPriority(1000);
					
					Logger.info(TAG, "registerReceiver...");
					mContext.registerReceiver(mReceverSMS, smsReceivedFilter);
				} catch (Exception e) {
					Logger.error(TAG, "registReceiver error : " + e.getMessage());
				}
				isRegistBRreceiver = true;
			}
		}

		private void unregistReceiver() {

			Logger.info(TAG, "unregistReceiver...");

			if (isRegistBRreceiver == true) {
				try {
					mContext.unregisterReceiver(mReceverSMS);
				} catch (Exception e) {
					Logger.error(TAG, "unregisterReceiver error : " + e.getMessage());
				}
				isRegistBRreceiver = false;
			}

		}

		/**
		 * Permission results go straight to the controller, which is set by initView during
		 * construction.
		 */
		@Override
		public void onLayoutRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			mAuthViewController.onLayoutRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		/**
		 * mAuthViewController is assigned in initView after mReceverSMS is made; the null check
		 * drops a message that arrives before then.
		 */
		@Override
		public void onSmsReceived(String message) {
			if (null != mAuthViewController) {
				mAuthViewController.onSmsReceived(message);
			}
		}
	}

	/**
	 * The layout and inner view are built first, then the handler that onKeyUp depends on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_common_activity_main_layout);
		initView();

		// Only HANDLE_FINISHING_EXPIRE is handled; other message codes are ignored.
		mMasterHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CInitManager.HANDLE_FINISHING_EXPIRE:
					mIsFinishing = false;
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * mProgressView, inherited from CBaseActivity, is assigned from this layout before the inner
	 * view is created.
	 */
	private void initView() {
		mProgressView = findViewById(R.id.progress_bar_layout);
		mMasterLayout = (LinearLayout) findViewById(R.id.master_layout);

		Intent intent = getIntent();
		boolean skt = intent.getBooleanExtra(IS_SKT, false);
		String optUrl = intent.getStringExtra(OPT_IN_URL);
		mMasterLayout.addView(new CChangingTermsAndConditionsView(this, null, skt, optUrl),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Back is always consumed. The first press shows a toast and arms the flag; a second press
	 * within 3000 ms finishes the activity. HANDLE_FINISHING_EXPIRE disarms the flag after the delay.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mIsFinishing) {
				mIsFinishing = false;
				finish();
			} else {
				ToastUtils.showToastWithDuration(CChangingTermsAndConditionsActivity.this, "취소키를 한번 더 누르면 프로그램을 종료합니다.!!", Toast.LENGTH_SHORT);
				mIsFinishing = true;
				mMasterHandler.sendEmptyMessageDelayed(CInitManager.HANDLE_FINISHING_EXPIRE, 3000);
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Two steps of the confirm chain, implemented by joinListener in the inner view.
	 */
	private interface IJoinListener {
		void onProcessJoinFinished();
		void onProcessRAServiceFreeJoin();
	}

	private final String SMS_YN = "sms_yn";
	private final String EMAIL_YN = "email_yn";
	/**
	 * Keys read from the opt-in JSON in initView to set the alarm row tags.
	 */
	private final String SMS_PUSH_URL = "sms_url";
	private final String EMAIL_URL = "email_url";
}
