/*
 * Runs an SMS phone-verification form: it splits a stored phone id into three fields, sends
 * request MY30 to have a code texted, counts the code's validity down in the code field's hint,
 * and sends MY31 with the entered code to confirm it. A daily quota of code requests lives in a
 * process-wide singleton saved to shared preferences. The flow state is held in mTimeStamp and
 * mIsVerified: 0 means no code is pending, a positive value is the millisecond time a code was
 * issued, and -1 means it expired. The host must forward onPause and onResume, pass SMS bodies
 * from the listener of makeSmsBroadCastReceiver to onSmsReceived, and call checkVerfied before
 * going on.
 */
package common.UI.My.Regist;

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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import common.Data.Network.Res.CTR_MY30;
import common.Data.PreferenceStore;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.Encryptor;
import common.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CSmsAuthViewHolderController {
	private static final String TAG = "CSmsAuthViewHolderController";

	/**
	 * Hints for the code field when idle, after expiry and after success; while a code is pending
	 * the countdown text replaces them.
	 */
	private static final String DEFAULT_HINT    = "인증번호";
	private static final String OVERTIME_HINT   = "시간 초과";
	private static final String AUTHCOMPLETE_HINT   = "인증 완료";
	
	private Context mContext;
	private CLimitSmsRequest mLimitSmsRequest;
	private String mGoogleId;
	private CBaseView mRootView;
	private ISmsAuthViewHolderControllerCallBack mCallBack;
	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * Replaced by the server's validTime after each successful MY30 response.
	 */
	private long mValidTime = 3*60; // 유효시간 초 단위. default 3분
	private long mTimeStamp; // -1이면 OVERTIME
	/**
	 * Set only by a successful MY31 response and cleared whenever a new code is requested.
	 */
	private boolean mIsVerified;
	/**
	 * Attached to the success dialog in sendAuthCode; it stays null until
	 * setOnAuthSuccessDialogClickListener is called.
	 */
	private DialogInterface.OnClickListener mAuthSuccessDialogClickListener;
	
	// view component
	private Button mBtnReqAuthNo;
	private Button mBtnOkAuthNo;
	private EditText mPhoneNoEditText1;
	private EditText mPhoneNoEditText2;
	private EditText mPhoneNoEditText3;
	private EditText mEtMyAuthNo;	
	
	/**
	 * Looks up all form views inside viewHolder before initViewController wires them; phoneId may
	 * be null or blank, which leaves the phone fields empty.
	 */
	public CSmsAuthViewHolderController(Context context, String googleId, CBaseView view, View viewHolder, ISmsAuthViewHolderControllerCallBack callBack, String phoneId) {
		mContext = context;
		mLimitSmsRequest = CLimitSmsRequest.getInstance(mContext);
		
		mGoogleId = googleId;
		mRootView = view;
		mCallBack = callBack;
		mBtnReqAuthNo = (Button) viewHolder.findViewById(R.id.btn_req_authno);
		mBtnOkAuthNo = (Button) viewHolder.findViewById(R.id.btn_ok_authno);
		mPhoneNoEditText1 = (EditText) viewHolder.findViewById(R.id.my_phone_no_textview1);
		mPhoneNoEditText2 = (EditText) viewHolder.findViewById(R.id.my_phone_no_textview2);
		mPhoneNoEditText3 = (EditText) viewHolder.findViewById(R.id.my_phone_no_textview3);
		mEtMyAuthNo = (EditText) viewHolder.findViewById(R.id.et_my_auth_no);		
		
		initViewController(phoneId);
	}
	
	/**
	 * Allows DEFAULT_LIMIT code requests per calendar day; the count drops only through used,
	 * after a successful request, and is saved with its yyyyMMdd date under two preference keys.
	 * The static instance is built once, from the first context passed in.
	 */
	private static class CLimitSmsRequest {
		private static int DEFAULT_LIMIT = 5;
		private static int DEFAULT_NOTILIMIT = 3;
		private static CLimitSmsRequest mLimitSmsRequest;
		private int mCount;
		private String mDate;
		
		/**
		 * Restores the saved count only when the saved date is today, so a count of 2 saved on an
		 * earlier day starts over at 5.
		 */
		private CLimitSmsRequest(Context context) {
			SharedPreferences preferences = PreferenceStore.getInstance(context).getPreferences();
			String loadDate = preferences.getString("CLimitSmsRequest_date", "");
			
			int loadCount = preferences.getInt("CLimitSmsRequest_count", DEFAULT_LIMIT);
			
			Logger.log(TAG, "CLimitSmsRequest load date : " + loadDate);
			Logger.log(TAG, "CLimitSmsRequest load count : " + loadCount);
			
			String curDate = getCurYYYYMMDD();
			mDate = curDate;
			if(curDate.equals(loadDate)) {
				mCount = loadCount;
				return;
			}
			else {
				mCount = DEFAULT_LIMIT;
			}
		}
		
		/**
		 * Formats the device's current local date, so the quota day rolls over at local midnight.
		 */
		private String getCurYYYYMMDD() {
			Date date = new Date();
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd");
			return simpleDate.format(date);
		}
		
		/**
		 * Lets the long-lived singleton notice a day change without reading preferences again.
		 */
		private void resetIfNewDay() {
			String curDate = getCurYYYYMMDD();
			if(!curDate.equals(mDate)) {
				mDate = curDate;
				mCount = DEFAULT_LIMIT;
			}
		}
		
		public static CLimitSmsRequest getInstance(Context context) {
			if(mLimitSmsRequest == null) {
				mLimitSmsRequest = new CLimitSmsRequest(context);
			}
			return mLimitSmsRequest;
		}
		
		/**
		 * Shows 0 instead of a negative count.
		 */
		public String getLimitMessage() {
			return mCount > 0 ? "1일 요청가능 잔여 : " + mCount : "1일 요청가능 잔여 : 0"; 
		}
		
		public boolean isAvailable() {
			resetIfNewDay();
			return mCount > 0 ? true : false;
		}
		
		/**
		 * True once 3 or fewer requests remain; after the second of five requests the count is 3,
		 * so the request dialog adds the remaining count.
		 */
		public boolean isNotiLimit() {
			return mCount <= DEFAULT_NOTILIMIT ? true : false;
		}
		
		/**
		 * Resets before decrementing, so the first request of a new day stores DEFAULT_LIMIT-1
		 * with today's date; commit writes the values synchronously.
		 */
		public void used(Context context) {
			resetIfNewDay();
			String curDate = mDate;
			mCount--;
			SharedPreferences preferences = PreferenceStore.getInstance(context).getPreferences();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("CLimitSmsRequest_date", curDate);
			editor.putInt("CLimitSmsRequest_count", mCount);			
			editor.commit();
			
			Logger.log(TAG, "CLimitSmsRequest update date : " + curDate);
			Logger.log(TAG, "CLimitSmsRequest update count : " + mCount);
		}
	}
	
	/**
	 * Each timer tick recomputes the remaining time from the wall clock instead of counting ticks,
	 * so time spent paused is still counted. Example: mValidTime 180 and 65,400 ms elapsed give 65
	 * s used and 115 s left, shown as "1:55"; under a minute only seconds show, such as "42".
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if(mEtMyAuthNo != null) {
				if(mTimeStamp == 0) {
					mEtMyAuthNo.setHint(DEFAULT_HINT);
				}
				else {
					long elapsedTime = new Date().getTime() - mTimeStamp;
					long remainTime = mValidTime - ((elapsedTime) / 1000);
	
					if (remainTime > 0) {
						long rMinuteTime = remainTime / 60;
						long rSecondTime = remainTime % 60;
						mEtMyAuthNo.setHint(rMinuteTime > 0 ? rMinuteTime+":"+String.format("%02d", rSecondTime) : rSecondTime+"");
						return;
					} else {
						// -1 makes the confirm button and checkVerfied report expiry, and keeps
						// onResume from restarting the timer.
						mTimeStamp = -1;
						mEtMyAuthNo.setHint(OVERTIME_HINT);
					}
				}
			}
			
			// Reached when there is no countdown to show, including mTimeStamp reset to 0 by a new
			// request; the early return above keeps the timer running while time remains.
			timerStop();
		};
	};

	/**
	 * The IME "next" action on the first two fields moves focus forward; returning false keeps the
	 * default handling as well.
	 */
	private void initKeyboard() {
		TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (v.getId() == mPhoneNoEditText1.getId()) {
						mPhoneNoEditText2.requestFocus();
					} else if (v.getId() == mPhoneNoEditText2.getId()) {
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

	/**
	 * Besides the buttons, typing 3 characters in field 1 or 4 in field 2 jumps to the next field,
	 * and every edit asks the callback to re-check for errors.
	 */
	private void initViewController(String phoneId) {
		setPhoneNum(phoneId);

		mBtnReqAuthNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once to block repeated taps; an alert's dismissal or the response
				// handler in sendAuthCodeSmsRequest enables it again.
				mBtnReqAuthNo.setEnabled(false);
				if(mLimitSmsRequest.isAvailable()) {
					// A new request drops any earlier verification, and resetting mTimeStamp to 0
					// makes the next handler tick stop a running countdown.
					mIsVerified = false;
					mTimeStamp = 0;
					mEtMyAuthNo.setText("");
					mEtMyAuthNo.setHint(DEFAULT_HINT);
					if (isPhoneNoValid()) {
						sendAuthCodeSmsRequest();				
					} else {
						DialogHelper.showAlert(mContext, "인증하실 휴대폰 번호를 입력하세요.", 0, new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface dialog) {
								mBtnReqAuthNo.setEnabled(true);					
							}
						});
					}
				}
				else {
					DialogHelper.showAlert(mContext, "일일 인증 요청 가능 횟수가 초과되었습니다.", 0, new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							mBtnReqAuthNo.setEnabled(true);					
						}
					});					
				}
			}
		});
		
		mBtnOkAuthNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: expired, empty input, not yet verified (sends the code),
				// already verified (only reports it).
				mBtnOkAuthNo.setEnabled(false);
				if(mTimeStamp < 0) {
					DialogHelper.showAlert(mContext, "인증 시간이 초과되었습니다. 인증 번호를 다시 요청하여 휴대폰 인증 후 이용하세요.", 0, new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							mBtnOkAuthNo.setEnabled(true);							
						}
					});
					// Clears the stale code so the user has to request a new one.
					mEtMyAuthNo.setText("");
				}
				else if(mEtMyAuthNo.getText() == null || mEtMyAuthNo.getText().toString().length() == 0) {
					DialogHelper.showAlert(mContext, "인증번호를 입력하세요.", 0, new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							mBtnOkAuthNo.setEnabled(true);							
						}
					});
				}
				else if(mIsVerified == false){						
					sendAuthCode();
				}
				else {
					DialogHelper.showAlert(mContext, "휴대폰 인증이 완료되었습니다.", 0, new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							mBtnOkAuthNo.setEnabled(true);							
						}
					});
				}
			}
		});

		mPhoneNoEditText1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() >= 3) {
					mPhoneNoEditText2.requestFocus();
				}

				if (mCallBack != null) {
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
				if (mCallBack != null) {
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
				if (mCallBack != null) {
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
		mEtMyAuthNo.setHint(DEFAULT_HINT);
		mIsVerified = false;		
	}

	/**
	 * An empty field also matches the pattern, so isPhoneNoValid relies on its length checks to
	 * reject empty fields.
	 */
	private boolean isNumber(EditText ed) {
		if (ed.getText() == null)
			return false;

		return ed.getText().toString().matches("^[0-9]*$");

	}
	
	/**
	 * Static so that it can be registered without a controller; the "pdus" extra of an SMS
	 * broadcast is read, and each PDU's body goes to the listener separately, so a message spread
	 * over several PDUs arrives in pieces.
	 */
	static public BroadcastReceiver makeSmsBroadCastReceiver(final ISmsAuthBroadcastReceiverListener listener) {
		return  new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			final Bundle bundle = intent.getExtras();
    			Logger.log(TAG, "SMS 메시지 수신!!");    			
    			if (bundle != null) {

    				final Object[] pdusObj = (Object[]) bundle.get("pdus");

    				String smsMessageStr = "";
					for (int i = 0; i < pdusObj.length; i++) {
						SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
																						
						String senderNum = smsMessage.getOriginatingAddress();

						// the message body holds the auth code, so it is not logged
						smsMessageStr += "from " + senderNum + "\n";
						
						listener.onSmsReceived(smsMessage.getMessageBody());
					}
					
					Logger.log(TAG, "SMS 메시지 수신 : " + smsMessageStr);						
    			}
    		}
    	};
	}
	
	/**
	 * Sends MY31 with the encrypted id and phone number and the plain entered code; exceptions are
	 * rethrown after finally closes the connection.
	 */
	private void sendAuthCode() {
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext con = ConnectionManager.getInstance().getConnection();
				try {
					con.open();
					Encryptor encryptor = new Encryptor();
					String[] params = { new String(encryptor.encrypt4(mGoogleId)),
							new String(encryptor.encrypt4(getPhoneNo())), 
							mEtMyAuthNo.getText().toString()
							};

					return con.sendRequest("MY31", params).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (con != null) {
						con.close();
					}
				}
			};

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				mBtnOkAuthNo.setEnabled(true);
				// A nonzero code or missing data counts as failure: the server's message is shown
				// and the form stays editable.
				if (result.code != 0 || result.data == null) {
					DialogHelper.showAlert(mContext, result.message, 0);
				}
				else {
					// Success stops the countdown and locks every input and both buttons, so after
					// this checkVerfied returns true.
					mTimeStamp = 0;
					mIsVerified = true;
					timerStop();
					mEtMyAuthNo.setHint(AUTHCOMPLETE_HINT);
					mEtMyAuthNo.setText("");						 		
					mPhoneNoEditText1.setEnabled(false);
					mPhoneNoEditText2.setEnabled(false);
					mPhoneNoEditText3.setEnabled(false);
					mEtMyAuthNo.setEnabled(false);

					mBtnReqAuthNo.setEnabled(false);
					mBtnOkAuthNo.setEnabled(false);
					
					DialogHelper.showAlert(mContext,"휴대폰 인증이 완료되었습니다.", 0, mAuthSuccessDialogClickListener, null, null);
				}
			}

		};

		new BackgroundTask().execute(task);
	}
	
	/**
	 * Sends MY30 with the encrypted id and phone number; only a successful response uses up quota,
	 * adopts the server's validity time and starts the countdown.
	 */
	private void sendAuthCodeSmsRequest() {
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext con = ConnectionManager.getInstance().getConnection();
				try {
					con.open();
					Encryptor encryptor = new Encryptor();
					String[] params = { new String(encryptor.encrypt4(mGoogleId)),
							new String(encryptor.encrypt4(getPhoneNo())) };

					return con.sendRequest("MY30", params).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (con != null) {
						con.close();
					}
				}
			};

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				// Enabled again on both outcomes.
				mBtnReqAuthNo.setEnabled(true);
				if (result.code != 0 || result.data == null) {
					DialogHelper.showAlert(mContext, result.message, 0);
				}
				else {
					mLimitSmsRequest.used(mContext);
					CTR_MY30 body = (CTR_MY30)result.data;
					mValidTime = body.validTime;
					// A positive timestamp marks a pending code for the handler, onResume and
					// onSmsReceived.
					mTimeStamp = new Date().getTime();
					timerStart();
					
					String msg = mLimitSmsRequest.isNotiLimit() == true ? "인증번호를 요청하였습니다. (" + mLimitSmsRequest.getLimitMessage() + ")" : "인증번호를 요청하였습니다.";
					DialogHelper.showAlert(mContext, msg, 0);
				}
			}

		};

		new BackgroundTask().execute(task);
	}	
	
	/**
	 * Leaves the fields empty for null, blank or a value DataUtils.parseLong turns into 0. It then
	 * strips one leading non-digit and turns a leading 82 into 0: "+821012345678" becomes
	 * "01012345678", 11 digits split 3-4-4 as "010", "1234", "5678", and 10 digits split 3-3-4.
	 * Other lengths fill nothing.
	 */
	private void setPhoneNum(String phoneId) {
		if(Logger.enabled) Logger.log(TAG, "setPhoneNum():" + phoneId);
		
		if (phoneId == null || phoneId.trim().equals("") || DataUtils.parseLong(phoneId) == 0 ) {
			initKeyboard();
			return;
		}

		if (! Character.isDigit(phoneId.charAt(0))) {
			phoneId = phoneId.substring(1);
		}

		if (phoneId.startsWith("82")) {
			phoneId = "0" + phoneId.substring(2);
		}

		if (phoneId.trim().length() == 11) {
			
			mPhoneNoEditText1.setText(phoneId.substring(0, 3));
			mPhoneNoEditText2.setText(phoneId.substring(3, 7));
			mPhoneNoEditText3.setText(phoneId.substring(7, 11));

			
		} else if (phoneId.trim().length() == 10) {
			mPhoneNoEditText1.setText(phoneId.substring(0, 3));
			mPhoneNoEditText2.setText(phoneId.substring(3, 6));
			mPhoneNoEditText3.setText(phoneId.substring(6, 10));
		}
		
		initKeyboard();
	}

	/**
	 * Fires every 100 ms after a 100 ms delay on the Timer's own thread, and only posts an empty
	 * message, so the hint updates run on mHandler's thread.
	 */
	private void timerStart() {
		Logger.log(TAG,"timerStart");
		mTimer	= new Timer();

		mTask = new TimerTask() {
			@Override
			public void run() {

				if(mHandler  != null) {
					android.os.Message msg = mHandler.obtainMessage();
					msg.sendToTarget();
				}
			}
		};

		mTimer.schedule(mTask, 100, 100);

	}

	/**
	 * Does nothing when no timer exists, so the handler, onPause and sendAuthCode can all call it.
	 */
	private void timerStop() {
		Logger.log(TAG,"timerStop");
		if (mTimer != null) {
			mTimer.cancel();
			mTask = null;
			mTimer = null;
		}
	}

	/**
	 * Returns true only after a successful MY31; otherwise it shows the alert for the state:
	 * expired, never requested (mTimeStamp 0), or pending.
	 */
	public boolean checkVerfied() {
		if(mTimeStamp < 0) {
			DialogHelper.showAlert(mContext, "인증 시간이 초과되었습니다. 인증 번호를 다시 요청하여 휴대폰 인증 후 이용하세요.", 0);
			return false;
		}
		if(mIsVerified == false) {
			if(mTimeStamp == 0) {
				DialogHelper.showAlert(mContext, "휴대폰 인증 후 이용하세요.\r\n 1. 인증번호 요청\r\n 2. 수신된 SMS의 인증번호 입력\r\n 3. 확인 버튼을 눌러 휴대폰 인증", 0);
			}
			else {
				DialogHelper.showAlert(mContext, "SMS 수신 후 인증번호를 입력하여 [확인] 버튼을 눌러 휴대폰 인증 후 이용하세요.", 0);
			}
			return false;
		}
			
		return true;
	}

	/**
	 * Returns "" only when the first field is empty; otherwise it joins the three fields with no
	 * separators.
	 */
	public String getPhoneNo() {
		if(mPhoneNoEditText1.getText() == null || mPhoneNoEditText1.getText().length() == 0) {
			return "";
		}
		
		return mPhoneNoEditText1.getText().toString() + mPhoneNoEditText2.getText().toString() + mPhoneNoEditText3.getText().toString();
	}
	
	/**
	 * Requires digits only, with at least 3, 3 and 4 characters in the three fields.
	 */
	public boolean isPhoneNoValid() {
		return isNumber(mPhoneNoEditText1) && mPhoneNoEditText1.length() >= 3 && isNumber(mPhoneNoEditText2) 
				&& mPhoneNoEditText2.length() >= 3 && isNumber(mPhoneNoEditText3) && mPhoneNoEditText3.length() >= 4;
	}

	public void onPause() {
		timerStop();
	}

	/**
	 * Restarts only while a code is pending; the first tick then recomputes the remaining time and
	 * may expire the code at once.
	 */
	public void onResume() {
		if(mTimeStamp > 0) {
			timerStart();
		}
	}
	
	/**
	 * Ignored unless a code is pending, and the body must contain the fixed marker text.
	 */
	public void onSmsReceived(String smsStr) {
		Logger.log(TAG, "onSmsReceived");
		if(mTimeStamp <= 0) {
			return;
		}
		
		try {
			// the auth code is the six characters after the last '['
			if(smsStr != null && smsStr.contains("[aT stock]")) {
				smsStr = smsStr.trim();
				int pos = smsStr.lastIndexOf("[")+1;
				mEtMyAuthNo.setText(smsStr.substring(pos, pos+6));
			}
		}
		catch(Exception ex) {
			// A body too short after the '[' throws here; it is only logged, and the field keeps
			// its text.
			Logger.error(TAG, "sms parse error : " + ex);
		}
	}
	
	/**
	 * Takes effect only if set before a successful MY31 response shows the success dialog.
	 */
	public void setOnAuthSuccessDialogClickListener(DialogInterface.OnClickListener listener) {
		mAuthSuccessDialogClickListener = listener;
	}
	
}
