/*
 * Hosts one content view chosen by an intent type and relays activity events to it. initView maps
 * INTENT_INTEREST_EDIT_TYPE to an asking-price or after-hours asking-price view, putting it into
 * order mode for the two order types. A receiver forwards service push packets to that view and
 * asks it to refresh when the screen turns on with realtime enabled. Both are skipped while
 * progress is shown. The first onResume after creation is skipped; later ones call resumeView.
 */
package common.UI.Interest.Current;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;

/**
 * 호가 화면 Activity
 */
public class CInterestCurrentActivity extends CBaseActivity {

	/**
	 * Intent extra key holding one of the TYPE_ values; when it is absent, TYPE_AKING_PRICE is
	 * used.
	 */
	public static final String INTENT_INTEREST_EDIT_TYPE = "_intent_interest_current_type";

	// Type
	public static final int TYPE_CALLED_ORDER = 31; // 매도/매수 주문(호가창 에 주문)
	public static final int TYPE_CALLED_OVER_ORDER = 32; // 매도/매수 주문(시관외 호가창 에 주문)

	public static final int TYPE_AKING_PRICE = 11;
	public static final int TYPE_OVER_ASKING_PRICE = 12;
	public static final int TYPE_LAND_CHART = 21;
	
	/**
	 * Request code and result key for order-mode price selection; results reach the child through
	 * onActivityResult.
	 */
	public static final int REQ_CODE_CALLED_ORDER = 99;
	public static final String RESULT_KEY_CALLED_ORDER_PRICE = "rkco_price";

	private IBaseLayout mCurrentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mIgnoreResume is set right after this, so the onResume that follows creation does not
		// call resumeView on a view that has just loaded.
		super.onCreate(savedInstanceState);

		// Resume 로직 pass.
		mIgnoreResume = true;

		// Layout must be set before initView looks up master_layout and progress_bar_layout.
		this.setContentView(R.layout.ui_common_activity_main_layout);
		initView();

		registBroadcastReceiver();
	}

	/**
	 * get Create content view.
	 * 
	 * @param aType
	 * @return
	 */
	private CBaseView getEditTypeView(int aType) {
		CBaseView retView = null;

		// TYPE_LAND_CHART also yields the plain asking-price view; a type outside the five cases
		// leaves retView null.
		switch (aType) {
		// 호가창
		case TYPE_AKING_PRICE:
			retView = new CInterestAskingPriceMain(this);
			break;

		// 시간외 호가창
		case TYPE_OVER_ASKING_PRICE:
			retView = new CInterestOverAskingPriceMain(this);
			break;

		case TYPE_LAND_CHART:
			retView = new CInterestAskingPriceMain(this);
			break;

		// 주문 호가창으로 진입인경우
		case TYPE_CALLED_ORDER:
			retView = new CInterestAskingPriceMain(this);
			((CInterestAskingPriceMain) retView).setFromOrderMode();
			break;

		case TYPE_CALLED_OVER_ORDER:
			retView = new CInterestOverAskingPriceMain(this);
			((CInterestOverAskingPriceMain) retView).setFromOrderMode();
			break;
		}

		return retView;
	}

	/**
	 * init view.
	 */
	private void initView() {
		int editType = getIntent().getIntExtra(INTENT_INTEREST_EDIT_TYPE, TYPE_AKING_PRICE);

		CBaseView child = getEditTypeView(editType);
		mCurrentLayout = child;
		LinearLayout container = (LinearLayout) findViewById(R.id.master_layout);
		// Assigned to the base class's progress view, which isShowProgress checks.
		mProgressView = findViewById(R.id.progress_bar_layout);
		container.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(mCurrentLayout != null) {
			// Results go to the child, which owns any request it started.
			mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a request is showing progress.
		if (isShowProgress()) {
			return;
		}
		
		super.onBackPressed();
	}

	/**
	 * 해당 Activity push 수신 receiver.
	 */
	private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// update action.
			String action = intent.getAction();

			// Push packets arrive from the service by local broadcast.
			if ("common.UI.Service.Action.PUSH_DATA".equals(action)) {

				// service : push data received.
				if (isShowProgress()) {
					// Pushes that arrive during a query are dropped rather than queued.
					return;
				}

				Parcelable pushData = intent.getParcelableExtra("_intent_push_data");
				if (pushData != null) {
					CPacketData recvData = (CPacketData) pushData;
					if (mCurrentLayout != null)
						mCurrentLayout.pushPacketData(recvData);
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) { // Screen ON

				// data query 진행 중이면 pass~
				if (isShowProgress()) {
					return;
				}

				// 화면 ON 시 현재 갱신된 내용 재조회.
				if (DeviceInfoManager.getInstance().getAppInfo().realtimeEnabled) {
					// The child is told to reload only when the app's realtime setting is on.
					if (mCurrentLayout != null)
						mCurrentLayout.updateViewFlag(4);
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // Screen OFF
			}
		}

	};

	/**
	 * Regist BroadcastReceiver.
	 */
	private void registBroadcastReceiver() {
		try {
			// The same receiver handles local pushes and screen on/off; unregistering must undo
			// both registrations.
			IntentFilter filter = new IntentFilter();
			filter.addAction("common.UI.Service.Action.PUSH_DATA");
			LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, filter);

			// Screen on/off are system broadcasts, so they need a context registration.
			IntentFilter screenFilter = new IntentFilter();
			screenFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(mLocalBroadcastReceiver, screenFilter);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * UnRegist BroadcastReceiver.
	 */
	private void unregistBroadcastReceiver() {
		try {
			// Failures are swallowed so the second unregister still runs even if one registration
			// never happened.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
			unregisterReceiver(mLocalBroadcastReceiver);
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Receivers are removed when the activity is destroyed, matching onCreate.
		unregistBroadcastReceiver();
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Long-press on search is consumed.
		if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.onKeyLongPress(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears the flag so only the first resume after onCreate is skipped.
		if(mIgnoreResume) {
			mIgnoreResume = false;
			return;
		}
		
		if(mCurrentLayout != null) {
			mCurrentLayout.resumeView();
		}
	}
}
