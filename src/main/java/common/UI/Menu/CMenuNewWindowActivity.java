/*
 * Shows one menu content view in its own activity, built from the CMenuItemInfo passed under
 * "_intent_menu_info". onCreate sets the layout, registers the receiver and then builds the view.
 * The receiver forwards pushed CPacketData to the view. On screen-on it calls updateViewFlag(4),
 * but only when real-time data is enabled. Both receiver actions are skipped while progress is
 * shown. Back presses, activity results and resumes are handed to the content view first, and
 * onDestroy unregisters the receiver.
 */
package common.UI.Menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.R;

/**
 * 새로운창(Activity)형태로 띄워야하는 경우에 사용됨.
 */
public class CMenuNewWindowActivity extends CBaseActivity {

	private static final String TAG = CMenuNewWindowActivity.class.getSimpleName();

	private CBaseView mContentView;

	/**
	 * One receiver object is registered twice: with LocalBroadcastManager for the push action, and
	 * with the system for ACTION_SCREEN_ON. onReceive therefore sees both kinds of intent.
	 */
	private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if ("common.UI.Service.Action.PUSH_DATA".equals(action)) {

				if (isShowProgress()) {
					// 로딩중이면 처리하지 않는다.
					return;
				}

				final Parcelable parcelable = intent.getParcelableExtra("_intent_push_data");
				if (parcelable != null) {
					// The extra must be a CPacketData; any other Parcelable type throws
					// ClassCastException on this cast.
					final CPacketData packetData = (CPacketData) parcelable;
					if (mContentView != null) {
						mContentView.pushPacketData(packetData);
					}
				}

			} else if (Intent.ACTION_SCREEN_ON.equals(action)) { // 화면
																	// 켜진경우에만,..

				if (isShowProgress()) {
					// 로딩중이면 처리하지 않는다.
					return;
				}

				// The screen-on refresh runs only when the app info's realtimeEnabled (real-time data) is set.
				if (DeviceInfoManager.getInstance().getAppInfo().realtimeEnabled) {
					if (mContentView != null) {
						mContentView.updateViewFlag(4);
					}
				}

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

			}
		}
	};

	/**
	 * view초기화
	 *
	 * @param menuInfo
	 */
	private void initView(CMenuItemInfo menuInfo) {
		// Must run after setContentView, because master_layout and progress_bar_layout are looked
		// up in that layout.
		mContentView = CMenuContentsFactory.loadContentView(this, menuInfo);

		LinearLayout layout = (LinearLayout) findViewById(R.id.master_layout);

		mProgressView = findViewById(R.id.progress_bar_layout);

		layout.addView(mContentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * broadcast receiver 등록
	 *
	 */
	private void registBroadcastReceiver() {
		// Any exception from either registration is caught and ignored.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("common.UI.Service.Action.PUSH_DATA");

			LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, filter);

			IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			registerReceiver(mLocalBroadcastReceiver, screenFilter);
		} catch (Exception e) {
		}
	}

	/**
	 * broadcast receiver 등록 해제
	 *
	 */
	private void unregistBroadcastReceiver() {
		// Both calls share one try block, so an exception from the first skips the second.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
			unregisterReceiver(mLocalBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// 하위 layout의 back키 이벤트가 있을 경우는 처리하지 않도록 한다.
		if (mContentView != null) {
			// True means the content view handled back itself; otherwise the activity's default
			// back handling runs.
			if (null != mContentView && true == mContentView.onLayoutBackPressed()) {
				return;
			}
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resume 로직 pass.
		mIgnoreResume = true;

		// 화면 view
		setContentView(R.layout.ui_common_activity_main_layout);

		// broadcast 등록
		registBroadcastReceiver();

		Intent extra = getIntent();
		// CSubContentFrameView puts the item under this key when it starts this activity for
		// result.
		CMenuItemInfo menuItem = extra.getParcelableExtra("_intent_menu_info");
		initView(menuItem);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (mContentView != null) {
			// Every result is forwarded whatever its requestCode, and the content view decides
			// what to do with it.
			mContentView.onLayoutActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregistBroadcastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate sets the flag, so the first onResume after creation skips resumeView on the
		// freshly built view. Later resumes call it.
		if (mIgnoreResume) {
			// 여러가지 사유로 Resume 호출을 무시한다
			mIgnoreResume = false;
			return;
		}

		if (mContentView != null) {
			mContentView.resumeView();
		}

	}
}
