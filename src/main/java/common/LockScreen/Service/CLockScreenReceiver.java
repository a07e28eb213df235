package common.LockScreen.Service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.TelephonyManager;
import android.util.Log;

import common.Data.PreferenceStore;
import common.LockScreen.Service.UI.CLockScreenActivity;
import common.util.Logger;

/**
 * 전원 상태를 감지, 잠금화면 액티비티 실행/종료 이벤트 전송
 */
public class CLockScreenReceiver extends WakefulBroadcastReceiver {

	private static final String logTag = CLockScreenReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info(logTag, "onReceive()");
		String action = intent.getAction();

		Logger.debug(logTag, "onReceive.intent.action: " + action);

		// Only screen on and screen off are handled; other actions are ignored. The match ignores
		// case.
		if (Intent.ACTION_SCREEN_ON.equalsIgnoreCase(action)) {
			Logger.info(logTag, "screen on");
			handleScreenOn(context);
		} else if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
			Logger.info(logTag, "screen off");
			handleScreenOff(context);
		}
	}

	/**
	 * 전원이 켜진 이벤트 처리
	 */
	private void handleScreenOn(Context context) {
		// During a ringing or active call, the lock screen is not shown and any open one is told
		// to close.
		if (isCallIdle(context)) {
			showLockScreenIfAllowed(context); // 잠금화면 실행하는 함수 호출
		} else {
			sendLockScreenBroadcast(context); // 잠금화면 종료 메시지 전송하는 함수 호출
		}
	}

	/**
	 * 전원이 꺼진 이벤트 처리
	 */
	private void handleScreenOff(Context context) {
		sendLockScreenBroadcast(context); // 잠금화면 종료 메시지 전송하는 함수 호출
	}

	/**
	 * 전화가 수신 여부 확인
	 * 
	 * @return 전화가 수신 중이 아닐 때는 true
	 */
	private boolean isCallIdle(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int callState = telephonyManager.getCallState();
		Log.d(logTag, "getCallState=" + callState);
		// Both ringing and off-hook count as not idle.
		return callState == TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * 잠금화면 실행 조건 검사 후, 잠금화면 액티비티 실행
	 */
	private void showLockScreenIfAllowed(Context context) {
		SharedPreferences prefs = PreferenceStore.getInstance(context).getPreferences();
		// A true value here lets the lock screen show. A missing key counts as false, so it is
		// never shown until the setting is stored.
		boolean lockScreenOn = prefs.getBoolean("env_off_lockscreen", false);
		boolean marketTimeOnly = prefs.getBoolean("env_only_in_market_time", false);

		if (lockScreenOn == false) {
			// 잠금 화면 ON/OFF 설정이 OFF인 경우는 처리 안함
			return;
		}

		// The market-time check only applies when the market-time-only option is set.
		if (marketTimeOnly && !MarketTimeChecker.isMarketTime()) {
			// 장중에만 표시 설정인 경우, 장중이 아닐 때는 처리 안함
			return;
		}

		Intent intent = new Intent(context, CLockScreenActivity.class);
		// NEW_TASK is required because a receiver context has no activity task to start into.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * 잠금화면 종료 메시지 전송
	 */
	private void sendLockScreenBroadcast(Context context) {
		Intent finishIntent = new Intent(CLockScreenActivity.broadcastAction);
		// The extra key is the same string as the action, so the receiving activity must read it
		// under that name.
		finishIntent.putExtra(CLockScreenActivity.broadcastAction, -100);
		LocalBroadcastManager.getInstance(context).sendBroadcast(finishIntent);
	}
}
