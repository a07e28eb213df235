/*
 * Builds the basic settings screen. On first attach it inflates the settings layout, copies saved
 * preference flags into the check boxes, alarm lamp and portal logo, and only then attaches
 * listeners, so the initial fill does not save anything or show toasts. Tapping a row flips its
 * check box, and the check box's change listener writes the matching preference key and app info
 * flag, and can also show a toast, post a search notification, keep the screen on or register for
 * push. Other rows open activities or dialogs: alarm settings return through request code 1090,
 * the portal dialog calls back into selectPortal, and the stock update alert runs updateBatch. Two
 * background tasks fetch the latest version (CO01) and refill the local stock table (QT13), and
 * their results update text views when they complete. The context must be a CBaseActivity, since
 * it is cast to one for starting activities, showing progress and keeping the screen on.
 */
package common.UI.Config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CAppInfo;
import common.Data.Network.Res.CTR_CO01;
import common.Data.Network.Res.CTR_QT13;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.Data.db.StockDatabase;
import common.UI.CBaseActivity;
import common.UI.CInitManager;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.CErrorView;
import common.UI.Component.News.CSelectPortalDialog;
import common.UI.Menu.CMenuContentsFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Notification.CNotification;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.AppUtils;
import common.util.ToastUtils;
import common.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <pre>
 * 화면 > 정보 > 기본설정 프레그먼트
 * </pre>
 */
public class CMenuConfigBasicLayout extends CBaseView implements CSelectPortalDialog.CSelectPortalDialogListener {
	private static final String TAG = CMenuConfigBasicLayout.class.getSimpleName();

	/**
	 * Tag values that setConfigListStatus compares with buttonView.getTag().toString() to choose
	 * the preference key, app info flag and side effect for a check box change; a tag matching
	 * none of them writes no preference.
	 */
	private static final String DISPLAY_CHECK = "3";
	private static final String PUSH_CHECK = "2";
	private static final String FOLDER_CHECK = "1";
	private static final String BRIEFING_CHECK = "4";
	private static final String FAST_SEARCH_CHECK = "6";
	private static final String PUSH_NOTICE_CHECK = "7";

	/**
	 * Portal names used to build the confirmation toast in selectPortal.
	 */
	private static final String PORTAL_NAME_DAUM = "다음";
	private static final String PORTAL_NAME_NAVER = "네이버";

	/** 최신버전 */
	private String mRecentVersion;
	/**
	 * Download address from the last successful CO01 reply; it is passed with mRecentVersion to
	 * the version check activity and stays null until that reply arrives.
	 */
	private String mDownUrl;

	/**
	 * Used for inflation, preferences, database access and toasts; several methods cast it to
	 * CBaseActivity, so it must be one.
	 */
	private final Context mContext;

	private View mMenuConfigAlramLayout;

	/** 빠른검색기능 로우 */
	private View mFastSearchRowLayout;
	/** 빠른검색기능 On/Off */
	private CheckBox mFastSearchOnCheckBox;

	/** 관심종목 항상 펼정 로우 */
	private View mFolderRowLayout;
	/** 관심종목 항상 펼정 On/Off */
	private CheckBox mFolderOnCheckBox;

	/** Push On/Off Row */
	private View mPushRowLayout;
	/** Push On/Off */
	private CheckBox mPushOnCheckBox;

	/** 항상화면 켜짐 Row */
	private View mDisplayRowLayout;
	/** 항상화면 켜짐 On/Off */
	private CheckBox mDisplayOnCheckBox;

	/** 실시간장 알림 설정 화면 이동 row */
	private View mAlarmOnOffRowLayout;
	/** 실시간장 알림 설정 On/Off */
	private ImageView mAlarmOnOffImageView;

	/** 포털뉴스 선택 Row */
	private View mPortalNewsRowLayout;
	/** 포탈 타입 이미지 */
	private ImageView mPortalNewsImageView;

	/** 종목 이벤트 업데이트 정보 */
	private View mEventUpdateRowLayout;
	/**
	 * Shows the last stock update date from getUpdateDate; loadConfigStatus and a successful
	 * updateBatch refresh it.
	 */
	private TextView mEventUpdateInfoText;

	/** 버전확인*/
	private View mVersionStatusRowLayout;
	/** 버전확인 On/Off */
	private TextView mVersionStatusTextView;

	/**
	 * Row that opens the log activity; it is visible only when debug logging is on.
	 */
	private View mSendLogRowLayout;

	/**
	 * Each constructor only keeps the context; the views are built on first attach, not here.
	 */
	public CMenuConfigBasicLayout(Context context) {
		super(context);
		mContext = context;
	}

	public CMenuConfigBasicLayout(Context context, Bundle data) {
		super(context, data);
		mContext = context;
	}

	public CMenuConfigBasicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Shared by the portal picker and the stock update alert, so a tap while either one is showing
	 * opens nothing new.
	 */
	private Dialog mDialog;

	/**
	 * Check box rows only flip their box and return, leaving the saving to
	 * mOnCheckedChangeListener. Rows that open screens fall through to the single startActivity
	 * call at the end, except alarm settings, which needs a result.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			Intent intent = null;

			if (viewID == R.id.menu_config_alram_layout) {
				intent = new Intent(mContext, CMenuConfigAlarmActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			} else if (viewID == R.id.menu_config_fast_search_setting_layout) {
				// Flipping the box fires mOnCheckedChangeListener, which does the actual saving.
				if (mFastSearchOnCheckBox.isChecked()) mFastSearchOnCheckBox.setChecked(false);
				else mFastSearchOnCheckBox.setChecked(true);
				return;

			} else if (viewID == R.id.menu_config_folder_setting_layout) {
				if (mFolderOnCheckBox.isChecked()) mFolderOnCheckBox.setChecked(false);
				else mFolderOnCheckBox.setChecked(true);
				return;

			} else if (viewID == R.id.menu_config_push_setting_layout) {
				if (mPushOnCheckBox.isChecked()) mPushOnCheckBox.setChecked(false);
				else mPushOnCheckBox.setChecked(true);
				return;

			} else if (viewID == R.id.menu_config_display_setting_layout) {
				if (mDisplayOnCheckBox.isChecked()) mDisplayOnCheckBox.setChecked(false);
				else mDisplayOnCheckBox.setChecked(true);
				return;

			} else if (viewID == R.id.menu_config_alarm_setting_layout) {
				// Started for a result with request code 1090, so onLayoutActivityResult can
				// refresh the alarm lamp when the screen returns.
				intent = new Intent(mContext, CMenuConfigAlarmSettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((CBaseActivity)mContext).startActivityForResult(intent, 1090);
				return;

			} else if (viewID == R.id.menu_config_portal_news_setting_layout) {
				// A new dialog opens only when none is held or the held one has closed.
				if(mDialog==null || !mDialog.isShowing()) {
					mDialog = new CSelectPortalDialog(getContext(), CMenuConfigBasicLayout.this);
					mDialog.show();
				}

				return;

			} else if (viewID == R.id.menu_config_event_update_layout) {
				if(mDialog==null || !mDialog.isShowing()) {
					// The confirm button shows a toast and starts updateBatch; the message
					// includes the date read through getUpdateDate.
					mDialog = DialogHelper.showAlert(mContext, "종목정보를 업데이트 하시겠습니까?\n\n마지막 업데이트 : " + getUpdateDate(mContext), 1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ToastUtils.showToastWithDuration(mContext, "종목 업데이트 중입니다.", Toast.LENGTH_LONG);
							updateBatch(mContext);
						}
					}, null, null);
				}
				return;
			} else if(viewID == R.id.menu_config_version_info_layout){
				intent = new Intent(mContext, CMenuConfigVersionCheckActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Both extras are null if showVersionCompare has not yet succeeded.
				intent.putExtra("_intent_config_recent_version", mRecentVersion);
				intent.putExtra("_intent_config_down_url", mDownUrl);
			} else if(viewID == R.id.menu_config_send_log_layout){
				intent = new Intent(mContext, CMenuConfigLogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				// Unknown ids start nothing; returning here keeps the null intent away from
				// startActivity.
				return;
			}

			((CBaseActivity)mContext).startActivity(intent);
		}
	};

	/**
	 * 버전 상태 변경
	 * @param otherVersion 서버의 최신버전
	 */
	private void changeDisplayedVersion(String otherVersion){

		String status = "";
		// The installed versionName is compared with the server's version string.
		boolean isNeedUpdate = AppUtils.isNeedUpdate(DeviceInfoManager.getInstance().getAppInfo().versionName, otherVersion);
		// When AppUtils.isNeedUpdate reports that no update is needed, the up-to-date label is
		// shown; otherwise the update-available label is shown.
		if(!isNeedUpdate){
			status = "최신버전 이용중";
		}else {
			status = "업데이트 있음";
		}
		mVersionStatusTextView.setText(status);
	}


	/**
	 * Routes every check box change to setConfigListStatus with isAct true, so a toast normally
	 * follows; a true return means the change was refused.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// 셋팅 클릭시 시간이 너무 짧음 연속으로 클릭한경우
			if(setConfigListStatus(buttonView, isChecked, true)){
				// The listener is removed while reverting, so setChecked(!isChecked) does not call
				// back into setConfigListStatus; it is reattached right after.
				buttonView.setOnCheckedChangeListener(null);
				buttonView.setChecked(!isChecked);
				buttonView.setOnCheckedChangeListener(this);
			}

		}
	};

	/**
	 * Every row gets the same click listener, which branches on the view id; only the four check
	 * boxes get the change listener.
	 */
	private void initSetListener() {
		mMenuConfigAlramLayout.setOnClickListener(mOnClickListener);

		mFastSearchRowLayout.setOnClickListener(mOnClickListener);
		mFastSearchOnCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);

		mFolderRowLayout.setOnClickListener(mOnClickListener);
		mFolderOnCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);

		mPushRowLayout.setOnClickListener(mOnClickListener);
		mPushOnCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);

		mDisplayRowLayout.setOnClickListener(mOnClickListener);
		mDisplayOnCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);

		mAlarmOnOffRowLayout.setOnClickListener(mOnClickListener);

		mPortalNewsRowLayout.setOnClickListener(mOnClickListener);

		mEventUpdateRowLayout.setOnClickListener(mOnClickListener);

		mVersionStatusRowLayout.setOnClickListener(mOnClickListener);

		mSendLogRowLayout.setOnClickListener(mOnClickListener);
	}

	/**
	 * Inflates the settings layout into this view and caches the rows; loadConfigStatus and
	 * initSetListener use these fields, so this must run first.
	 */
	private void initView() {
		LayoutInflater in = LayoutInflater.from(mContext);
		addView(in.inflate(R.layout.ui_menu_config_main_layout1, null, false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mMenuConfigAlramLayout = findViewById(R.id.menu_config_alram_layout);

		mFastSearchRowLayout = findViewById(R.id.menu_config_fast_search_setting_layout);
		mFastSearchOnCheckBox = (CheckBox)findViewById(R.id.menu_config_fast_search_on_setting);

		mFolderRowLayout = findViewById(R.id.menu_config_folder_setting_layout);
		mFolderOnCheckBox = (CheckBox)findViewById(R.id.menu_config_folder_on_setting);

		mPushRowLayout = findViewById(R.id.menu_config_push_setting_layout);
		mPushOnCheckBox = (CheckBox)findViewById(R.id.menu_config_push_on_setting);

		mDisplayRowLayout = findViewById(R.id.menu_config_display_setting_layout);
		mDisplayOnCheckBox = (CheckBox)findViewById(R.id.menu_config_display_on_setting);

		mAlarmOnOffRowLayout = findViewById(R.id.menu_config_alarm_setting_layout);
		mAlarmOnOffImageView = (ImageView)findViewById(R.id.menu_config_alarm_img);

		mPortalNewsRowLayout = findViewById(R.id.menu_config_portal_news_setting_layout);
		mPortalNewsImageView = (ImageView)findViewById(R.id.menu_config_portal_img);

		mEventUpdateRowLayout = findViewById(R.id.menu_config_event_update_layout);
		mEventUpdateInfoText = (TextView)findViewById(R.id.event_update_info_text);

		mVersionStatusRowLayout = findViewById(R.id.menu_config_version_info_layout);
		mVersionStatusTextView = (TextView)findViewById(R.id.menu_config_version_status_textview);

		mSendLogRowLayout = findViewById(R.id.menu_config_send_log_layout);
		if (Logger.debugEnabled){
			mSendLogRowLayout.setVisibility(View.VISIBLE);
		}else{
			mSendLogRowLayout.setVisibility(View.GONE);
		}

		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.menu_config_root_setting_layout);

		CMenuItemInfo menuItemInfo = new CMenuItemInfo();
		// The extra config view is located by a class path built from the package name.
		menuItemInfo.loadPath = mContext.getPackageName() + ".UI.Menu.Config.CMenuConfigView";

		CBaseView menuConfigViseView = CMenuContentsFactory.loadContentView(mContext, menuItemInfo);
		// A CErrorView from the factory is dropped; any other view is inserted at index 0, above
		// the rows already in the root layout.
		if (!(menuConfigViseView instanceof CErrorView)) {
			viewGroup.addView(menuConfigViseView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Defaults when nothing is saved: fast search off, folder open on, realtime on, screen wake
	 * off, alarm lamp off. It also refreshes the update date and starts a version check.
	 */
	private void loadConfigStatus() {
		SharedPreferences pref = PreferenceStore.getInstance(mContext).getPreferences();

		// Once listeners are attached, as when updateViewFlag calls this, a saved value that
		// differs from the box's current state fires the change listener, which writes the value
		// back and shows its toast.
		mFastSearchOnCheckBox.setChecked(pref.getBoolean("_use_fast_search", false));
		mFolderOnCheckBox.setChecked(pref.getBoolean("_folder_open", true));
		mPushOnCheckBox.setChecked(pref.getBoolean("_push_data", true));
		mDisplayOnCheckBox.setChecked(pref.getBoolean("_use_wake_on", false));
		if (pref.getBoolean("_sise_notice_use", false)) mAlarmOnOffImageView.setImageResource(R.drawable.set_icon_lampon);
		else mAlarmOnOffImageView.setImageResource(R.drawable.set_icon_lampoff);

		// The portal type defaults to 2, and 1 is shown as 2, so both display the same logo; any
		// value other than 2 or 3 leaves the resource id at 0.
		int portalType = pref.getInt("_portal_type", 2);
		if (portalType == 1) portalType = 2;

		int portalImgResId = 0;
		switch (portalType) {
		case 2:
			portalImgResId = R.drawable.set_logo_daum;
			break;
		case 3:
			portalImgResId = R.drawable.set_logo_naver;
			break;
		}
		mPortalNewsImageView.setImageResource(portalImgResId);


		mEventUpdateInfoText.setText("마지막 업데이트 : " + getUpdateDate(mContext));
		mEventUpdateInfoText.setVisibility(View.VISIBLE);

		//버전 체크
		showVersionCompare();
	}

	/**
	 * 리스트의 체크박스를 변경함
	 *
	 * @param buttonView
	 * @param isChecked
	 * @param isAct      액션 일때와 유틸로 쓸때가 다름
	 * @return 변경을 되돌려야 하면 true
	 */
	private boolean setConfigListStatus(CompoundButton buttonView, boolean isChecked, boolean isAct) {
		// The tag chooses the branch. The key stays null for the push notice branch and for
		// unknown tags, so only the other branches write a preference.
		String tag = buttonView.getTag().toString();
		CAppInfo appInfo = DeviceInfoManager.getInstance().getAppInfo();
		String toastMsg = null;

		String key = null;
		if (FAST_SEARCH_CHECK.equals(tag)) {
			key = "_use_fast_search";
			appInfo.useFastSearch = isChecked;

			// The same id is used to post and to cancel, so turning the feature off removes the
			// notification this branch posted.
			int searchNotiId = 11223344;
			if (isChecked) {
				toastMsg = "빠른검색 기능을 사용합니다.";
				CNotification.addSearchNotification(mContext, searchNotiId);
			} else {
				toastMsg = "빠른검색 기능을 사용하지 않습니다.";
				CNotification.cancelNotification(mContext, searchNotiId);
			}

		} else if (FOLDER_CHECK.equals(tag)) {
			key = "_folder_open";
			appInfo.folderOpen = isChecked;
			if (isChecked) toastMsg = "관심종목의 종목선택 시, 상세정보를 확인하실 수 있습니다.";
			else toastMsg = "관심종목의 종목선택 시, 호가화면으로 이동합니다.";

		} else if (PUSH_CHECK.equals(tag)) {
			key = "_push_data";
			appInfo.realtimeEnabled = isChecked;
			if (isChecked) toastMsg = "실시간으로 시세를 조회합니다.";
			else toastMsg = "고객 설정에 따라 시세가 수동으로 조회됩니다.";

		} else if (PUSH_NOTICE_CHECK.equals(tag)) {
			// 버튼 클릭 Busy 체크
			CBaseActivity activity = (CBaseActivity) mContext;
			// A repeated tap, or a progress indicator already showing, refuses the change:
			// returning true makes the listener revert the box, and nothing is registered.
			if(ViewUtils.tryClickGroup(buttonView, buttonView) || activity.isShowProgress()){
				return true;
			}

			activity.showProgress();

			appInfo.fcmPushEnabled = isChecked;
			if (isChecked) toastMsg = "푸시 알림이 전송됩니다.";
			else {
				toastMsg = "푸시 알림이 전송되지 않습니다.";
				// Turning push off clears isAct, so no toast appears for this case.
				isAct = false;
			}

			// Registration runs in the background whether push is turned on or off; the progress
			// shown above is hidden in the task's view callback.
			BackgroundTask.Task task = new BackgroundTask.Task() {
				@Override
				public Object run() {
					return CInitManager.registFcmRegistrationId(mContext);
				}

				@Override
				public void view(BackgroundTask.TaskResult result) {
					super.view(result);
					activity.hideProgress();
				}
			};

			new BackgroundTask().execute(task);


		} else if (DISPLAY_CHECK.equals(tag)) {
			key = "_use_wake_on";
			appInfo.keepScreenOn = isChecked;
			if (isChecked) {
				toastMsg = "화면이 항상 켜진 상태로 유지됩니다. 충전기를 연결한 상태에서 이용해주세요.";
			} else {
				toastMsg = "단말 설정에 따라 화면이 꺼집니다.";
			}
			((CBaseActivity)mContext).setKeepScreenOn(isChecked);

		} else if (BRIEFING_CHECK.equals(tag)) {
			key = "_briefing_on";
			appInfo.briefingAlarmEnabled = isChecked;
			toastMsg = isChecked ? "브리핑 알림이 설정되었습니다." : "브리핑 알림이 해제되었습니다.";
		}

		// commit() writes synchronously, so a reload right after sees the new value. The briefing
		// flag also removes its stored present date.
		if (key != null) {
			SharedPreferences.Editor editor = PreferenceStore.getInstance(mContext).getPreferences().edit();
			editor.putBoolean(key, isChecked);

			if (BRIEFING_CHECK.equals(tag)) editor.remove("_briefing_present_date");

			editor.commit();
		}

		if (isAct) ToastUtils.showToastWithDuration(mContext, toastMsg, Toast.LENGTH_SHORT);

		// Every branch except the refused push notice case returns false, which keeps the new
		// state.
		return false;
	}

	/**
	 * 버전업 체크 : 최신버전 콜
	 */
	private void showVersionCompare() {
		// Fetches the latest version in the background. On failure the exception is logged and
		// rethrown for BackgroundTask to report, and the connection is closed either way.
		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run() {
				ConnectionContext connCtx = ConnectionManager.getInstance().getConnection();
				try {
					connCtx.open();

					return connCtx.sendRequest("CO01", null).getPacketBody();
				} catch (Exception e) {
					Logger.error(TAG, "checkedVersionCheck()", e);
					throw e;
				} finally {
					connCtx.close();
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				// Only a zero code with a body updates the cached version, the download address
				// and the label; otherwise they keep their earlier values.
				if (result.code == 0 && result.data != null) {
					CTR_CO01 versionBody = (CTR_CO01)result.data;
					mRecentVersion = versionBody.version;
					mDownUrl = versionBody.downUrl;
					changeDisplayedVersion(mRecentVersion);
				}
			}
		};
		BackgroundTask backgroundTask = new BackgroundTask(mContext);
		backgroundTask.execute(task);
	}

	@Override
	public void resumeView() {
		super.resumeView();
	}

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 1090 comes from the alarm settings row. When it returns with any result other
		// than RESULT_OK, the lamp is re-read from preferences and the result is consumed; all
		// other cases go to the base class.
		if (resultCode != Activity.RESULT_OK && requestCode == 1090) {
			SharedPreferences pref = PreferenceStore.getInstance(mContext).getPreferences();
			if (pref.getBoolean("_sise_notice_use", false))
				mAlarmOnOffImageView.setImageResource(R.drawable.set_icon_lampon);
			else
				mAlarmOnOffImageView.setImageResource(R.drawable.set_icon_lampoff);

			return true;
		}
		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 종목정보 업데이트
	 */
	private void updateBatch(final Context context) {
		// The progress indicator doubles as a busy flag, so a second run cannot start while any
		// progress is showing.
		if(isShowProgress()){
			return;
		}
		showProgress();

		BackgroundTask.Task task = new BackgroundTask.Task() {
			private long trTime;
			private long dbTime;

			@Override
			public Object run() {
				StockDatabase stockDB = new StockDatabase(context);
				try {
					stockDB.open();
					stockDB.isBatchStale();

					// trTime and dbTime only feed the debug log; this first span measures the QT13
					// round trip.
					long lStartTime = System.currentTimeMillis();
					ConnectionContext connection = ConnectionManager.getInstance().getConnection();
					connection.open();
					// QT13 uses the connection's long timeout rather than the default.
					CTR_QT13 packetBody = (CTR_QT13)connection.sendRequestWithTimeout("QT13", null, connection.getLongTimeoutSeconds()).getPacketBody();
					connection.close();
					trTime = System.currentTimeMillis() - lStartTime;
					if(Logger.debugEnabled){
						Logger.debug(TAG, "updateBatch()recv time=" + trTime);
					}

					lStartTime = System.currentTimeMillis();
					// Existing rows are cleared inside the transaction.
					stockDB.beginTx();
					stockDB.clearBatch();

					// listCnt decides how many entries of rowList are inserted; for example,
					// listCnt 3 inserts rows 0, 1 and 2.
					int base_date_cnt = packetBody.listCnt;
					for (int i = 0; i < base_date_cnt; i++) {
						stockDB.insertBatch(packetBody.rowList.get(i));
					}
					stockDB.commitTx();
					// The batch date is written only after the commit, so getUpdateDate changes
					// only once the insert has finished.
					stockDB.updateBatchDate();

					dbTime = System.currentTimeMillis() - lStartTime;
					if(Logger.debugEnabled){
						Logger.debug(TAG, "updateBatch()db time=" + dbTime);
					}

				} catch (Exception e) {
					Logger.logError(TAG, "updateBatch", e);
					throw e;
				} finally {
					// close2 runs on both success and failure.
					stockDB.close2();
				}
				return null;
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				hideProgress();
				// On success the date label is re-read. On failure the alert's confirm button
				// calls updateBatch again, which repeats the whole fetch and reload.
				if (result.code == 0) {
					mEventUpdateInfoText.setText("마지막 업데이트 : " + getUpdateDate(mContext));
					mEventUpdateInfoText.setVisibility(View.VISIBLE);

					DialogHelper.showAlert(context
							, "종목 데이터를 업데이트 하였습니다."
							, 0);
				} else {
					DialogHelper.showAlert(context
							, "종목 데이터를 업데이트하는 중 장애가 발생하였습니다.\n다시 시도하시겠습니까?"
							, 1
							, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateBatch(context);
						}
					}
							, null
							, null);
				}
			}
		};
		new BackgroundTask().execute(task);
	}

	/**
	 * Decodes the stored batch date as day of year times 1000 plus hour. For example, 45014 gives
	 * day 45 and hour 14, set on a calendar for the current date, and formats as yyyy.MM.dd, which
	 * is February 14 of the current year; the hour does not appear in the output. A zero or
	 * negative value, or any exception, leaves the default text.
	 */
	public String getUpdateDate(Context context) {
		String strUpdateDate = "업데이트 필요";

		StockDatabase stockDB = new StockDatabase(context);
		try {
			stockDB.open();

			int update_date = stockDB.getBatchDate();
			if (update_date > 0) {
				int hour = update_date % 1000;
				int day = update_date / 1000;

				final Calendar cal = Calendar.getInstance();
				cal.set(Calendar.DAY_OF_YEAR, day);
				cal.set(Calendar.HOUR_OF_DAY, hour);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
				strUpdateDate = sdf.format(cal.getTime());
			}

		}catch (Exception e) {

		}finally{
			stockDB.close2();
		}
		return strUpdateDate;
	}


	/**
	 * 최초 화면 보일 때만 호출됨.
	 */
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		initView();
		loadConfigStatus();
		initSetListener();
	}


	/**
	 * 포탈뉴스선택
	 * @param portalType
	 */
	@Override
	public void selectPortal(int portalType) {
		// Saves the picked type, then updates the logo and shows a toast; 2 and 3 are the only
		// mapped types. The suffix after the first portal name forms the right Korean particle
		// before the toast's "로".
		SharedPreferences pref = PreferenceStore.getInstance(mContext).getPreferences();
		SharedPreferences.Editor editor = pref.edit();
		String portalName = null;
		int portalImgResId = 0;
		switch (portalType) {
			case 2:
				portalName = PORTAL_NAME_DAUM + "으";
				portalImgResId = R.drawable.set_logo_daum;
				break;
			case 3:
				portalName = PORTAL_NAME_NAVER;
				portalImgResId = R.drawable.set_logo_naver;
				break;
		}

		editor.putInt("_portal_type", portalType);
		editor.commit();
		mPortalNewsImageView.setImageResource(portalImgResId);
		ToastUtils.showToastWithDuration(mContext, portalName + "로 포털뉴스가 설정되었습니다.", Toast.LENGTH_SHORT);
	}


	/**
	 * 버전업체크, 설정 상태 다시 읽기
	 */
	@Override
	public void updateViewFlag(int flag) {
		// The version request starts here and again inside loadConfigStatus, so each call sends
		// two CO01 requests.
		showVersionCompare();
		loadConfigStatus();
	}
}
