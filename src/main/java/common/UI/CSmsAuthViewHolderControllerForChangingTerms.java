/*
 * Drives a phone-number SMS verification step. It fills three phone-number fields from device
 * info, asks the server for a code, and counts down the code's validity in a hint view. It takes
 * the code, typed or pulled from an incoming SMS, and sends it back for checking. Requests run
 * through BackgroundTask and are skipped while the root view shows progress; a successful check
 * locks all inputs. mTimeStamp is the state shared by the handler, buttons and lifecycle methods,
 * and a daily request quota kept in shared preferences limits how many codes can be requested.
 */
package common.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import common.Data.CDeviceInfo;
import common.Data.Network.Res.CTR_MY30;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.UI.Component.Content.CBaseView;
import common.UI.My.Regist.ISmsAuthBroadcastReceiverListener;
import common.UI.My.Regist.ISmsAuthViewHolderControllerCallBack;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.DataUtils;
import common.util.Encryptor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CSmsAuthViewHolderControllerForChangingTerms {
	// 테그명
	private static final String TAG = CSmsAuthViewHolderControllerForChangingTerms.class.getSimpleName();

	// Object 영역
	private Context mContext;
	private CBaseView mRootView;
	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * Process-wide singleton, so every controller instance shares one daily count.
	 */
	private CLimitSmsRequest mLimitSmsRequest;

	// component 영역
	private EditText mEtMyAuthNo;
	private Button mBtnReqAuthNo;
	private Button mBtnOkAuthNo;
	private TextView mHintTextView;

	private EditText mPhoneNoEditText1;
	private EditText mPhoneNoEditText2;
	private EditText mPhoneNoEditText3;
	private LinearLayout mPhoneNumLayout;

	// data 영역
	private boolean mIsVerified;
	/**
	 * Encrypted and sent along with the phone number in both server requests.
	 */
	private String mGoogleId;
	/**
	 * Code validity in seconds; replaced by the server's value after each successful code request.
	 */
	private long mValidTime = 180; // 3분
	/**
	 * 0 means no pending code (initial state, after a new request press, or after success), a
	 * positive value is the request time in epoch milliseconds, and -1 means the code expired; the
	 * OK button, checkVerfied, onResume and onSmsReceived all branch on this.
	 */
	private long mTimeStamp;

	// Callback 영역
	private ISmsAuthViewHolderControllerCallBack mCallBack;
	private DialogInterface.OnClickListener mAuthSuccessDialogClickListener;

	// 상수 영역
	private static final String AUTHCOMPLETE_HINT = "인증 완료";
	private static final String OVERTIME_HINT = "시간 초과";
	private static final String DEFAULT_HINT = "";
	
	/**
	 * Receives a message from the timer task about every 100 ms and redraws the countdown; any
	 * tick that does not find time remaining stops the timer.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(mEtMyAuthNo != null) {
				if(mTimeStamp == 0) {
					mHintTextView.setText(DEFAULT_HINT);
				} else {
					long currentTime = new Date().getTime();
					long elapsedSec = (currentTime - mTimeStamp) / 1000;
					// Example: validTime 180 and 65 seconds elapsed gives 115 remaining, shown as
					// 1 minute and "55" seconds; under 60 only the zero-padded seconds are shown.
					long remainingSec = mValidTime - elapsedSec;
					if (remainingSec > 0){
						long minute = remainingSec / 60;
						long second = remainingSec % 60;
						
						if(minute > 0){
							mHintTextView.setText("유효시간 : "+minute+"분"+String.format("%02d", second)+"초");
						}else{
							mHintTextView.setText("유효시간 : "+String.format("%02d", second)+"초");
						}
						// 유효시간이 남아 있으면 타이머를 계속 유지
						return;
					} else {
						// Marks the code as expired so the OK button and checkVerfied refuse it
						// until a new code is requested.
						mTimeStamp = -1;
						mHintTextView.setText(OVERTIME_HINT);
					}
				}
			}
			timerStop();
		}
	};

	public CSmsAuthViewHolderControllerForChangingTerms(Context context, String googleId, CBaseView rootView, View view, ISmsAuthViewHolderControllerCallBack callBack, TextView tvMobileAuthState) {
		this.mContext = context;
		this.mLimitSmsRequest = CLimitSmsRequest.getInstance(mContext);
		this.mGoogleId = googleId;
		this.mRootView = rootView;
		this.mHintTextView = tvMobileAuthState;

		this.mCallBack = callBack;

		this.mBtnReqAuthNo = (Button) view.findViewById(R.id.btn_req_authno);
		this.mBtnOkAuthNo = (Button) view.findViewById(R.id.btn_ok_authno);
		this.mPhoneNumLayout = (LinearLayout) view.findViewById(R.id.my_phone_num_layout);
		this.mPhoneNoEditText1 = (EditText) view.findViewById(R.id.my_phone_no_textview1);
		this.mPhoneNoEditText2 = (EditText) view.findViewById(R.id.my_phone_no_textview2);
		this.mPhoneNoEditText3 = (EditText) view.findViewById(R.id.my_phone_no_textview3);
		this.mEtMyAuthNo = (EditText) view.findViewById(R.id.et_my_auth_no);

		// Runs after all views are looked up, since it prefills the phone fields and attaches
		// listeners to them.
		initViewController();
	}

	private void initKeyboard() {
		// Pressing the keyboard's next action moves focus from the first field to the second and
		// from the second to the third; returning false also lets the default action run.
		OnEditorActionListener listener = new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (view.getId() == mPhoneNoEditText1.getId()) {
						mPhoneNoEditText2.requestFocus();
					} else if (view.getId() == mPhoneNoEditText2.getId()) {
						mPhoneNoEditText3.requestFocus();
					} else {
						return false;
					}
				}
				return false;
			}
		};

		mPhoneNoEditText1.setOnEditorActionListener(listener);
		mPhoneNoEditText2.setOnEditorActionListener(listener);
	}

	private void initViewController() {
		setPhoneNum();

		mBtnReqAuthNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quota is checked before anything is reset, so a refused press leaves the
				// current countdown untouched.
				if(mLimitSmsRequest.isAvailable()) {
					mIsVerified = false;
					// With the timestamp at 0, the next handler tick clears the hint and stops any
					// running countdown.
					mTimeStamp = 0;
					mEtMyAuthNo.setText("");
					mHintTextView.setText(DEFAULT_HINT);
					if (isPhoneNoValid()) {
						sendAuthCodeSmsRequest();
					} else {
						DialogHelper.showAlert(mContext, "인증하실 휴대폰 번호를 입력하세요.", Toast.LENGTH_SHORT);
					}
				} else {
					DialogHelper.showAlert(mContext, "일일 인증 요청 가능 횟수가 초과되었습니다.", Toast.LENGTH_SHORT);
				}
			}
		});

		mBtnOkAuthNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An expired code is rejected and cleared before the empty-input check.
				if (mTimeStamp < 0){
					DialogHelper.showAlert(mContext, "인증 시간이 초과되었습니다. 인증 번호를 다시 요청하여 휴대폰 인증 후 이용하세요.", Toast.LENGTH_SHORT);
					mEtMyAuthNo.setText(DEFAULT_HINT);
				} else if (mEtMyAuthNo.getText() == null || mEtMyAuthNo.getText().toString().length() == 0) {
					DialogHelper.showAlert(mContext, "인증번호를 입력하세요.", Toast.LENGTH_SHORT);
				} else {
					// Once verified, the server is not asked again.
					if (!mIsVerified) {
						sendAuthCode();
					} else {
						DialogHelper.showAlert(mContext, "휴대폰 인증이 완료되었습니다.", Toast.LENGTH_SHORT);
					}
				}
			}
		});

		// Focus jumps forward after 3 digits in the first field and after 4 in the second; each
		// field reports every change to the callback.
		mPhoneNoEditText1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() >= 3) {
					mPhoneNoEditText2.requestFocus();
				}
				if(mCallBack != null) {
					mCallBack.checkIsNoError();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mPhoneNoEditText2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() >= 4) {
					mPhoneNoEditText3.requestFocus();
				}
				if(mCallBack != null) {
					mCallBack.checkIsNoError();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mPhoneNoEditText3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(mCallBack != null) {
					mCallBack.checkIsNoError();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mTimeStamp = 0;
		mHintTextView.setText(DEFAULT_HINT);

		mIsVerified = false;
	}

	/**
	 * An empty field matches the pattern, so length has to be checked separately, as
	 * isPhoneNoValid does.
	 */
	private boolean isNumber(EditText et) {
		if (et.getText() == null) return false;

		return et.getText().toString().matches("^[0-9]*$");
	}

	// START - Sms Auth BroadcastReceiver Factory
	public static BroadcastReceiver makeSmsBroadCastReceiver(final ISmsAuthBroadcastReceiverListener listener) {
		// Static factory, so the receiver holds no reference to a controller; it only forwards
		// message bodies to the listener.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				String senders = "";
				Logger.info(TAG, "SMS 메시지 수신!!");

				if (bundle != null) {
					Object[] messages = (Object[]) bundle.get("pdus");
					SmsMessage[] smsMessages = new SmsMessage[messages.length];
					
					// Each PDU's body goes to the listener on its own, so a message split across
					// several PDUs arrives in pieces.
					for (int i = 0; i < messages.length; i++) {
						smsMessages[i] = SmsMessage.createFromPdu((byte[]) messages[i]);
						senders += "from " + smsMessages[i].getOriginatingAddress() + "\n";
						
						listener.onSmsReceived(smsMessages[i].getMessageBody());
					}
					
					Logger.info(TAG, "SMS 메시지 수신 : " + senders);
				}
			}
		};
		
		return (receiver);
	}
	// END - Sms Auth BroadcastReceiver Factory

	// START - Authorizing Method
	private void sendAuthCode() {
		// Returns early while a request is in flight, so repeated taps cannot send a second check.
		if(mRootView.isShowProgress()) {
			return;
		}
		
		mRootView.showProgress();

		// run() executes off the UI thread and view() handles its result; the connection is closed
		// in finally even when sendRequest throws.
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext con = null;

				try {
					con = ConnectionManager.getInstance().getConnection();
					con.open();

					Encryptor encrytor = new Encryptor();
					byte[] encryptedId = encrytor.encrypt4(mGoogleId);
					byte[] encryptedPhone = encrytor.encrypt4(getPhoneNo());

					// 요청 데이터
					String[] request = new String[3];
					request[0] = new String(encryptedId);
					request[1] = new String(encryptedPhone);
					request[2] = mEtMyAuthNo.getText().toString();

					return con.sendRequest("MY31", request).getPacketBody();
				} finally {
					if (con != null) {
						con.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				
				mRootView.hideProgress();

				// Success needs both a zero result code and a body; anything else shows the
				// server's message and leaves state unchanged.
				if(result.code == 0 && result.data != null) {
					mTimeStamp = 0;

					mIsVerified = true;

					timerStop();
					// 버튼 disenable
					mHintTextView.setText(AUTHCOMPLETE_HINT);
					mEtMyAuthNo.setText(DEFAULT_HINT);
					mBtnReqAuthNo.setEnabled(false);
					mBtnOkAuthNo.setEnabled(false);
					mPhoneNoEditText1.setEnabled(false);
					mPhoneNoEditText2.setEnabled(false);
					mPhoneNoEditText3.setEnabled(false);
					mEtMyAuthNo.setEnabled(false);
					// Uses the listener set through setOnAuthSuccessDialogClickListener, so set it
					// before a check can succeed.
					DialogHelper.showAlert(mContext, "휴대폰 인증이 완료되었습니다.", 0, mAuthSuccessDialogClickListener, null, null);
				} else {
					DialogHelper.showAlert(mContext, result.message, Toast.LENGTH_SHORT);
				}
			}
		};

		(new BackgroundTask()).execute(task);
	}

	/**
	 * Asks the server to send a code to the entered number, using the same progress guard and
	 * background pattern as sendAuthCode.
	 */
	private void sendAuthCodeSmsRequest() {
		if(mRootView.isShowProgress()) {
			return;
		}
		
		mRootView.showProgress();
		
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext con = null;

				try {
					con = ConnectionManager.getInstance().getConnection();
					con.open();

					Encryptor encrytor = new Encryptor();
					byte[] encryptedId = encrytor.encrypt4(mGoogleId);
					byte[] encryptedPhone = encrytor.encrypt4(getPhoneNo());

					// 요청 데이터
					String[] request = new String[2];
					request[0] = new String(encryptedId);
					request[1] = new String(encryptedPhone);

					return con.sendRequest("MY30", request).getPacketBody();
				} finally {
					if (con != null) {
						con.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				
				mRootView.hideProgress();
				
				if(result.code == 0 && result.data != null) {
					// The quota is used only after the server accepts the request, so failed
					// requests do not count.
					mLimitSmsRequest.used(mContext);
					CTR_MY30 res = (CTR_MY30) result.data;

					mValidTime = res.validTime;
					mTimeStamp = new Date().getTime();
					timerStart();
					// The remaining count is added to the message once 3 or fewer requests are
					// left today.
					if(mLimitSmsRequest.isNotiLimit()) {
						DialogHelper.showAlert(mContext, "인증번호를 요청하였습니다. (" + mLimitSmsRequest.getLimitMessage() + ")", 0);
					} else {
						DialogHelper.showAlert(mContext, "인증번호를 요청하였습니다.", 0);
					}
				} else {
					DialogHelper.showAlert(mContext, result.message, Toast.LENGTH_SHORT);
				}
			}
		};

		(new BackgroundTask()).execute(task);
	}

	// END - Authorizing Method

	// START - Getter, Setter Method
	private void setPhoneNum() {
		CDeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
		if( deviceInfo != null ) {
			String phoneNum = deviceInfo.phoneNumber;
			if (Logger.DEBUG)
				Logger.info(TAG, "setPhoneNum():" + phoneNum);

			// Fills the fields only when the device reports a number that DataUtils.parseLong
			// turns into a nonzero value.
			if (phoneNum != null && !phoneNum.trim().equals("") && DataUtils.parseLong(phoneNum) != 0) {
				if (Character.isDigit(phoneNum.charAt(0)) == false) {
					phoneNum = phoneNum.substring(1);
				}

				// Example: "+821012345678" loses its leading "+", then "82" becomes "0", giving
				// "01012345678", which the 11-digit branch splits into 3, 4 and 4 digits.
				if (phoneNum.startsWith("82")) {
					phoneNum = "0" + phoneNum.substring(2);
				}

				if (phoneNum.trim().length() == 11) {
					mPhoneNoEditText1.setText(phoneNum.substring(0, 3));
					mPhoneNoEditText2.setText(phoneNum.substring(3, 7));
					mPhoneNoEditText3.setText(phoneNum.substring(7, 11));
				} else if (phoneNum.trim().length() == 10) {
					mPhoneNoEditText1.setText(phoneNum.substring(0, 3));
					mPhoneNoEditText2.setText(phoneNum.substring(3, 6));
					mPhoneNoEditText3.setText(phoneNum.substring(6, 10));
				}
			}
		}

		// Keyboard listeners are attached here whether or not a number was found.
		initKeyboard();
	}

	private void timerStart() {
		Logger.info(TAG, "timerStart");
		
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.sendToTarget();
				}
			}
		};

		// First tick after 100 ms, then every 100 ms; the task runs on the Timer thread and only
		// posts to mHandler, which updates the views.
		mTimer.schedule(mTask, 100, 100);
	}

	private void timerStop() {
		Logger.info(TAG, "timerStop");
		if (mTimer != null) {
			mTimer.cancel();
			mTask = null;
			mTimer = null;
		}
	}

	public boolean checkVerfied() {
		// Public gate for callers: true only after a successful server check, with a different
		// message for expired, never requested, and requested but unconfirmed.
		if (mTimeStamp < 0) {
			DialogHelper.showAlert(mContext, "인증 시간이 초과되었습니다. 인증 번호를 다시 요청하여 휴대폰 인증 후 이용하세요.", Toast.LENGTH_SHORT);
			return false;
		}

		if (!mIsVerified) {
			if(mTimeStamp == 0) {
				DialogHelper.showAlert(mContext, "휴대폰 인증 후 이용하세요.\r\n 1. 인증번호 요청\r\n 2. 수신된 SMS의 인증번호 입력\r\n 3. 확인 버튼을 눌러 휴대폰 인증", Toast.LENGTH_SHORT);
			} else {
				DialogHelper.showAlert(mContext, "SMS 수신 후 인증번호를 입력하여 [확인] 버튼을 눌러 휴대폰 인증 후 이용하세요.", Toast.LENGTH_SHORT);
			}
			return false;
		}

		return true;
	}

	/**
	 * Returns "" when the first field is empty; otherwise the three fields joined without
	 * separators.
	 */
	public String getPhoneNo() {
		if (mPhoneNoEditText1.getText() == null || mPhoneNoEditText1.getText().length() == 0) {
			return "";
		}

		return mPhoneNoEditText1.getText().toString() + mPhoneNoEditText2.getText().toString() + mPhoneNoEditText3.getText().toString();
	}

	public boolean isPhoneNoValid() {
		// When the phone layout is hidden, the fields are not validated and the check always
		// passes.
		if(mPhoneNumLayout.getVisibility() == View.GONE) {
			return true; 
		}
		
		return isNumber(mPhoneNoEditText1) && mPhoneNoEditText1.length() >= 3 && isNumber(mPhoneNoEditText2) && mPhoneNoEditText2.length() >= 3
				&& isNumber(mPhoneNoEditText3) && mPhoneNoEditText3.length() >= 4;
	}
	
	public void onLayoutRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	}

	// END - Getter, Setter Method

	// START - Lifecycle Method
	public void onPause() {
		timerStop();
	}

	/**
	 * Restarts the countdown only while a code is pending; expired and verified states stay still.
	 */
	public void onResume() {
		if (mTimeStamp > 0) {
			timerStart();
		}
	}

	public void onSmsReceived(String msg) {
		Logger.info(TAG, "onSmsReceived");
		
		// SMS content is ignored unless a code request is pending.
		if(mTimeStamp <= 0) {
			return;
		}
		
		try {
			// Only messages containing the marker tag are parsed; the code is taken as the 6
			// characters after the last "[", so "...[123456]" fills in 123456. A shorter tail
			// throws, which is logged and leaves the field as it was.
			if(msg != null && msg.contains("[aT stock]")) {
				msg = msg.trim();
				int end = msg.lastIndexOf("[") + 1;
				msg = msg.substring(end, end + 6);
				mEtMyAuthNo.setText(msg);
			}
		} catch (Exception e) {
			Logger.error(TAG, "sms parse error : " + e);
		}
	}
	// END - Lifecycle Method
	
	private static class CLimitSmsRequest {
		private static CLimitSmsRequest mLimitSmsRequest = null;
		private static int DEFAULT_LIMIT = 5;
		private static int DEFAULT_NOTILIMIT = 3;
		
		private int mCount;
		private String mDate;
		
		private CLimitSmsRequest(Context context) {
			SharedPreferences prefs = PreferenceStore.getInstance(context).getPreferences();
			String date = prefs.getString(this.getClass().getSimpleName() + "_date",  "");
			int count = prefs.getInt(this.getClass().getSimpleName() + "_count", DEFAULT_LIMIT);
			
			Logger.info(TAG, this.getClass().getSimpleName() + " load date : " + date);
			Logger.info(TAG, this.getClass().getSimpleName() + " load count : " + count);
			
			mDate = getCurYYYYMMDD();
			// A stored count is kept only if it was saved today; otherwise the full limit is
			// restored.
			mCount = mDate.equals(date) ? count : DEFAULT_LIMIT;
		}
		
		/**
		 * Called before each read or use, so a new day resets the count even within one process.
		 */
		private void checkDate() {
			String today = getCurYYYYMMDD();
			if (!today.equals(mDate)) {
				mDate = today;
				mCount = DEFAULT_LIMIT;
			}
		}
		
		private String getCurYYYYMMDD() {
			Date date = new Date();
			SimpleDateFormat transFormatter = new SimpleDateFormat("yyyyMMdd");
			return transFormatter.format(date);
		}
		
		public static CLimitSmsRequest getInstance(Context context) {
			if(mLimitSmsRequest == null) {
				mLimitSmsRequest = new CLimitSmsRequest(context);
			}
			
			return mLimitSmsRequest;
		}
		
		public String getLimitMessage() {
			if(mCount > 0) {
				return "1일 요청가능 잔여 : " + mCount;
			}
			
			return "1일 요청가능 잔여 : 0";
		}
		
		public boolean isAvailable() {
			checkDate();
			return mCount > 0;
		}
		
		public boolean isNotiLimit() {
			return mCount <= DEFAULT_NOTILIMIT;
		}
		
		/**
		 * Decrements and stores the count with today's date under keys built from the class name,
		 * the same keys the constructor reads.
		 */
		public void used(Context context) {
			checkDate();
			--mCount;
			
			SharedPreferences.Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
			
			// (1) 현재 날짜 업데이트
			String curDate = getCurYYYYMMDD();
			editor.putString(this.getClass().getSimpleName() + "_date", curDate);
			
			// (2) 남은 카운트 업데이트
			editor.putInt(this.getClass().getSimpleName() + "_count", mCount);
			editor.commit();
			
			Logger.info(TAG, this.getClass().getSimpleName() + " update date : " + curDate);
			Logger.info(TAG, this.getClass().getSimpleName() + " update count : " + mCount);
		}
	}

	public void setOnAuthSuccessDialogClickListener(DialogInterface.OnClickListener listener) {
		mAuthSuccessDialogClickListener = listener;
	}
}
