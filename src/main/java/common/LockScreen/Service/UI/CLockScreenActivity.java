/*
 * Shows a lock screen over the keyguard with a ticking clock, a content layout, a drag navigation
 * strip, and sliding sub-panels for settings or search. onCreate sets the window flags and starts
 * a self-rescheduling clock runnable on the handler. It then builds the views and registers a
 * local exit receiver and a push/screen-on receiver. onDestroy saves layout state, unregisters
 * both receivers, clears the handler and may drop the network connection. Hiding a sub-panel
 * slides it out, empties it, and then either rebuilds the views (possibly relaunching itself) or
 * finishes, depending on stored preferences.
 */
package common.LockScreen.Service.UI;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.PreferenceStore;
import common.LockScreen.Service.MarketTimeChecker;
import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Config.CMenuConfigLockScreenLayout;
import common.UI.R;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.PermissionUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CLockScreenActivity extends CBaseActivity {
	private static final String TAG = CLockScreenActivity.class.getSimpleName();
	/**
	 * Set to the newest instance in onCreate. startMaster and both permission checks read it, so
	 * they rely on an instance having been created first.
	 */
	private static Context appContext;
	private TextView timeText;
	private TextView dateText;
	private LinearLayout contentLayout;
	private LinearLayout subLayout;
	private CLockScreenNavigation navigationView;
	private CLockScreenLayout lockScreenLayout;
	private CBaseView currentSubView;
	/**
	 * True only while the slide-out started by hideSettings runs, so onBackPressed can ignore
	 * presses that would start a second slide-out.
	 */
	private boolean animating = false;
	/**
	 * A final int with a constant initializer is a compile-time constant, which lets
	 * onRequestPermissionsResult use it as a switch case label.
	 */
	private final int permissionRequestCode = 100;

	/**
	 * Built once when the class loads: a package "a.b" gives
	 * "a.b.Service.CLockScreenActivity.Broadcast". It is both the action that exitReceiver filters
	 * on and the key of the int extra it reads.
	 */
	public static final String broadcastAction = buildBroadcastAction();

	public CLockScreenActivity() {

	}

	/**
	 * Loads "<package>.UI.CMaster" by name and opens it in a new task, clearing activities above
	 * it and reusing the top instance. It then finishes the given context, so that context must be
	 * a CBaseActivity. Any failure, such as a missing class or a bad cast, is only logged.
	 */
	public static void startMaster(Context context, Bundle bundle) {
		try {
			@SuppressWarnings("rawtypes")
			Class masterClass = Class.forName(appContext.getPackageName() + ".UI.CMaster");
			Intent masterIntent = new Intent(appContext, masterClass);
			if (bundle != null) {
				masterIntent.putExtra("menu_bundle", bundle);
			}
			masterIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(masterIntent);

			((CBaseActivity) context).finish();
		} catch (Exception e) {
			Logger.error("", e.getMessage(), e);
		}
	}

	private void updateTime(TextView timeText) {
		Calendar calendar = Calendar.getInstance();
		// %tl is the hour on a 12-hour clock without padding and %tM is the two-digit minute, so
		// 14:05 shows as "2:05".
		timeText.setText(String.format("%tl:%tM", calendar, calendar));
	}

	private void updateDate(TextView dateText) {
		Calendar calendar = Calendar.getInstance();
		// Month and weekday names come from the Korean locale whatever the device locale is; %te
		// gives the day of month without a leading zero.
		dateText.setText(String.format(Locale.KOREA, "%tB%te일 %tA", calendar, calendar, calendar));
	}

	private static String buildBroadcastAction() {
		String action = DeviceInfoManager.getInstance().getAppInfo().packageName
				+ ".Service.CLockScreenActivity.Broadcast";
		return action;
	}

	/**
	 * Drives clockTicker; removeCallbacksAndMessages(null) on it is what stops the clock.
	 */
	private Handler handler = new Handler();

	/**
	 * Called from onCreate and again from restartOrFinish. Each call replaces the content view and
	 * creates a new lock screen layout and navigation view.
	 */
	private void initViews() {
		setContentView(R.layout.ui_lockscreen_main_layout);

		mProgressView = findViewById(R.id.progress_bar_layout);

		timeText = (TextView) findViewById(R.id.time_text);
		dateText = (TextView) findViewById(R.id.date_text);

		Button settingButton = (Button) findViewById(R.id.setting_button);
		settingButton.setOnClickListener(new  View.OnClickListener() { @Override public void onClick(View v) {
			showSettings();
		} });

		contentLayout = (LinearLayout) findViewById(R.id.content_layout);

		// Defaults to true when the launching intent lacks the extra.
		boolean isLauncherMode = getIntent().getBooleanExtra("lockscreen_screen_off", true);
		lockScreenLayout = new CLockScreenLayout(this, isLauncherMode);
		LinearLayout.LayoutParams lockScreenLayoutLayoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(lockScreenLayout, lockScreenLayoutLayoutParams);

		LinearLayout dimLayout = (LinearLayout) findViewById(R.id.dim_layout);
		// The dim layer starts fully transparent; the navigation view raises it to 0.3 while a
		// drag is in progress.
		DisplayUtil.setViewAlpha(dimLayout, 0);
		navigationView = new CLockScreenNavigation(this, dimLayout);
		LinearLayout navigationBaseLayout = (LinearLayout) findViewById(R.id.lockscreen_navigation_layout);
		navigationBaseLayout.addView(navigationView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		showGuideIfNeeded();
		// READ_PHONE_STATE is what CLockScreenReceiver's call-state check needs.
		// onRequestPermissionsResult repeats this choice, so keep the two in step.
		String[] permissions = new String[] { Manifest.permission.READ_PHONE_STATE };
		boolean haveReadPhoneStatePermission = PermissionUtil.hasPermissions(appContext, permissions);
		if (Logger.DEBUG) Logger.debug(TAG, "doStart().permission=" + haveReadPhoneStatePermission);
		if (!haveReadPhoneStatePermission) {
			ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
		}
	}

	/**
	 * Each call adds a new config view to the sub layout. Children are removed only when the
	 * slide-out in hideSettings finishes.
	 */
	private void showSettings() {
		CMenuConfigLockScreenLayout config = new CMenuConfigLockScreenLayout(this);
		subLayout = (LinearLayout) findViewById(R.id.lockscreen_sub_layout);
		subLayout.addView(config, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// onActivityResult forwards results to whichever sub-panel is stored here.
		currentSubView = config;

		TextView barText = (TextView) findViewById(R.id.ui_activity_top_title_textview);
		barText.setText("잠금화면 설정");

		Button backButton = (Button) findViewById(R.id.ui_activity_top_title_button);
		backButton.setOnClickListener(new  View.OnClickListener() { @Override public void onClick(View v) {
			hideSettings();
		} });
		startSlideInAnimation();
	}

	/**
	 * Saves the lock screen layout state and makes the sub layout visible when the animation
	 * starts. hideSettings acts only on a visible sub layout, so this visibility change is what
	 * lets the panel be closed again.
	 */
	private void startSlideInAnimation() {
		Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		slideIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				lockScreenLayout.saveState();
				subLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		subLayout.startAnimation(slideIn); 
	}

	/**
	 * Writes the shown flag with a synchronous commit before showing the guide. The guide
	 * therefore appears once per set of stored preferences, even if the user never taps close.
	 */
	private void showGuideIfNeeded() {
		SharedPreferences preferences = PreferenceStore.getInstance(this).getPreferences();

		if (!preferences.getBoolean("lock_screen_setting_guide_show", false)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("lock_screen_setting_guide_show", true);
			editor.commit();
			final RelativeLayout guideLayout = (RelativeLayout) findViewById(R.id.lockscreen_guide_image);
			guideLayout.setVisibility(View.VISIBLE);
			TextView guideText = (TextView) findViewById(R.id.lockscreen_guide_textview1);
			String strHtmlData = "<font color=#bb2420>" + getResources().getString(R.string.app_name)
					+ " 잠금화면</font> <font color=#313131>"
					+ "사용을 중단하려면 아래와 같이 설정을 변경 하시면 됩니다.</font>";
			guideText.setText(Html.fromHtml(strHtmlData));
			Button button = (Button) findViewById(R.id.lockscreen_guide_close);
			button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				guideLayout.setVisibility(View.GONE);
			} });
		}
	}

	private void initDefaults() {
	}

	/**
	 * Order matters: state is saved first, both receivers are removed, and the handler is cleared
	 * so clockTicker stops rescheduling itself. Only then is the connection checked.
	 */
	private void cleanupOnDestroy() {
		Logger.info(TAG, "finishOnDestroy()");
		lockScreenLayout.saveState();
		unregisterReceiver();
		unregisterPushReceiver();
		handler.removeCallbacksAndMessages(null);
		stopServiceIfAppClosed();
	}

	/**
	 * Treats the app as running only if a process at foreground importance has exactly the package
	 * name. Otherwise it disconnects the shared connection and closes it, ignoring any exception.
	 */
	private void stopServiceIfAppClosed() {
		boolean appIsRunning = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = 
				activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfo) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				String appProcessName = appProcess.processName;
				if (appProcessName.equals(appContext.getPackageName())) {
					appIsRunning = true;
				}
				Logger.info("RunningAppProcessInfo=", appProcessName);
			}
		}
		Logger.debug(TAG, "appIsRunning=" + appIsRunning);
		boolean keepService = appIsRunning;
		if (!keepService) {
			try {
				ConnectionManager connectionManager = ConnectionManager.getInstance();
				ConnectionContext connectionContext = connectionManager.getConnection();
				connectionManager.disconnect();
				connectionContext.close();
			} catch (Exception e) {
			}
		}
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(broadcastAction);
		LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, intentFilter);
	}

	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
	}

	/**
	 * Acts only when the int extra keyed by broadcastAction is -100: it stops the clock and runs
	 * the connection check, but leaves the activity open. A missing extra reads as 0 and is
	 * ignored.
	 */
	BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int what = intent.getIntExtra(broadcastAction, 0);
			if (what == -100) {
				handler.removeCallbacksAndMessages(null);
				stopServiceIfAppClosed();
			}
		}
	};

	/**
	 * If "env_off_lockscreen" is false, the activity finishes. Otherwise it relaunches itself when
	 * market-time mode is off or the market is open, and always rebuilds its views. Example: both
	 * flags true outside market time gives no relaunch, but the views are still rebuilt.
	 */
	private void restartOrFinish() {
		SharedPreferences preferences = PreferenceStore.getInstance(this).getPreferences();
		boolean isOffLockScreen = preferences.getBoolean("env_off_lockscreen", false);
		boolean isMarketOnly = preferences.getBoolean("env_only_in_market_time", false);
		if (isOffLockScreen) {
			boolean shouldRestart = (!isMarketOnly ||
					(isMarketOnly && MarketTimeChecker.isMarketTime()));
			if (shouldRestart) {
				Intent lockScreenIntent = new Intent(this, CLockScreenActivity.class);
				lockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(lockScreenIntent);
			}
			initViews();
		} else {
			finish();
		}
	}

	/**
	 * One receiver is registered twice. LocalBroadcastManager delivers the in-app push action, and
	 * a context registration is used for SCREEN_ON, which the system sends only to receivers
	 * registered at runtime. Exceptions are swallowed.
	 */
	private void registerPushReceiver() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("common.UI.Service.Action.PUSH_DATA");
			LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, intentFilter);

			IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			registerReceiver(mLocalBroadcastReceiver, screenFilter);
		} catch (Exception e) {
		}
	}

	private void unregisterPushReceiver() {
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
			unregisterReceiver(mLocalBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Push packets are dropped while the progress view is shown. On screen-on, the layout is
	 * refreshed with flag 4 only once app info is initialized and the layout exists.
	 */
	private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug(TAG, "mLocalBroadcastReceiver.getAction=" + action);
			if ("common.UI.Service.Action.PUSH_DATA".equals(action)) {
				if (!isShowProgress()) {
					Parcelable data = intent.getParcelableExtra("_intent_push_data");
					if (data != null) {
						CPacketData packetData = (CPacketData) data;
						if (lockScreenLayout != null) {
							lockScreenLayout.pushPacketData(packetData);
						}
					}
				}
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (!isShowProgress()) {
					if (DeviceInfoManager.getInstance()
							.getAppInfo()
							.initialized
							&& lockScreenLayout != null) {
						lockScreenLayout.updateViewFlag(4);
					}
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			}
		}
	};

	/**
	 * Does nothing unless a sub-panel is visible, so back presses on the bare lock screen are
	 * ignored. When the slide-out ends, the panel is emptied and hidden, the sub view reference is
	 * cleared, and restartOrFinish runs before animating is reset.
	 */
	public void hideSettings() {
		if (subLayout != null && subLayout.getVisibility() == View.VISIBLE) {
			Animation slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top_bottom);
			slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					subLayout.removeAllViews();
					subLayout.setVisibility(View.GONE);
					currentSubView = null;
					restartOrFinish();
					animating = false;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
			subLayout.startAnimation(slideOutAnim); 
		}
	}

	/**
	 * A type of 0 gives search type 1 with the search title; any other type gives search type 2
	 * with the interest-registration title. The max count comes from the launching intent and
	 * defaults to 0.
	 */
	public void showSearch(int type) {
		int maxCount = getIntent().getIntExtra("_intent_interest_max", 0);
		int search_type = 2;
		if (type == 0) {
			search_type = 1;
			TextView barText = (TextView) findViewById(R.id.ui_activity_top_title_textview);
			barText.setText("종목검색");
		} else {
			TextView barText = (TextView) findViewById(R.id.ui_activity_top_title_textview);
			barText.setText("관심종목 등록");
		}

		subLayout = (LinearLayout) findViewById(R.id.lockscreen_sub_layout);

		Bundle bundle = new Bundle();
		bundle.putInt("_intent_event_search_type", search_type);
		bundle.putInt("_intent_interest_max", maxCount);

		CLockScreenSearchLayout config = new CLockScreenSearchLayout(this, bundle, type);
		subLayout.addView(config, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		currentSubView = config;

		Button backButton = (Button) findViewById(R.id.ui_activity_top_title_button);
		backButton.setOnClickListener(new  View.OnClickListener() { @Override public void onClick(View v) {
			hideSettings();
		} });
		startSlideInAnimation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
		// Only RESULT_OK reaches the current sub-panel; cancelled or custom results are dropped.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (currentSubView != null) {
				currentSubView.onLayoutActivityResult(requestCode, resultCode, data);
			}
			break;
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		if (animating) return;
		hideSettings();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = this;
		// Disables the enter transition so the lock screen appears at once.
		overridePendingTransition(0, 0);

		// Lets the window show over the keyguard and dismiss it when it is not secure.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// The posted runnable runs after onCreate returns, so initViews has already set timeText
		// and dateText by the time it first ticks.
		handler.post(clockTicker);

		initViews();
		registerReceiver();
		registerPushReceiver();
		startTStockService();
		initDefaults();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanupOnDestroy();
	}

	/**
	 * Measures how long the update took and schedules the next run 1000 ms minus that. For
	 * example, a 15 ms update gives a 985 ms delay. It keeps rescheduling itself until the handler
	 * is cleared.
	 */
	private Runnable clockTicker = new Runnable() {
		@Override
		public void run() {
			long start = System.currentTimeMillis();

			updateTime(timeText);
			updateDate(dateText);

			long end = System.currentTimeMillis();
			long delay = 1000 - (end - start);
			handler.postDelayed(clockTicker, delay);
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Clearing before posting keeps a single ticker chain; otherwise each new intent would add
		// another one-second loop.
		handler.removeCallbacksAndMessages(null);
		handler.post(clockTicker);

		if (lockScreenLayout != null) {
			// Refreshes the layout with flag 0 whenever the existing instance is brought back by
			// an intent.
			lockScreenLayout.updateViewFlag(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * If any permission is denied, shows an alert. When the alert is dismissed, the permission is
	 * checked again and the activity finishes if it is still missing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (Logger.DEBUG) Logger.debug(TAG, "onRequestPermissionsResult.requestCode=" + requestCode);
		switch (requestCode) {
			case permissionRequestCode: {
				boolean permissionAllGranted = PermissionUtil.allGranted(grantResults);
				if (!permissionAllGranted) {
					DialogHelper.showAlert(CLockScreenActivity.this, "권한설정 후 이용 가능합니다.", Toast.LENGTH_SHORT, new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialog) {
						String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
						if (!PermissionUtil.hasPermissions(appContext, permissions)) {
							CLockScreenActivity.this.finish();
						}
					} });
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setKeepScreenOn(false); 
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs the same foreground check on every stop, not only on destroy.
		stopServiceIfAppClosed();
	}
}
