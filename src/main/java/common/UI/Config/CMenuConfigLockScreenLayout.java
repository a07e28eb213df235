/*
 * Builds the lock-screen settings panel: it inflates a settings layout, fills its check boxes and
 * labels from shared preferences, and writes each user change back. Row clicks only flip the
 * matching check box, and the check boxes' change listener saves the new value, so those
 * preferences are written from one place. The background-colour and interest-group rows open list
 * dialogs whose item handlers store the choice and update the label. The view must first be
 * attached, which runs initView, then loadConfigStatus, then initSetListener, before any handler
 * can run, and updateViewFlag reloads the stored state later.
 */
package common.UI.Config;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.CAppInfo;
import common.Data.CInterestGroupInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.Data.PreferenceStore;
import common.Data.db.StockDatabase;
import common.UI.Component.CCustomDialog;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.DialogHelper;
import common.util.PermissionUtil;
import common.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CMenuConfigLockScreenLayout extends CBaseView{
	private final Context mContext;
	
	private View mLockScreenOnRowLayout;
	private CheckBox mLockScreenOnCheckBox;
	
	private View mSiseSettingLayout;
	private CheckBox mSiseSettingCheckBox;
	
	private View mMarketTimeOnRowLayout;
	private CheckBox mMarketTimeOnCheckBox;
	
	private View mSystemLockscreenOnLayout;
	private ImageView mSystemLockscreenOnImageView;
	
	private View mLockscreenBgRowLayout;
	private TextView mLockscreenBgText;
	
	private View mLockscreenGroupRowLayout;
	private TextView mLockscreenGroupText;
	
	/**
	 * Labels for the two background choices. The dialog position indexes this array, and the item
	 * handler treats position 0 as white, so the white label must stay first.
	 */
	private String[] mLockScreenBgColors = {"흰색", "검은색"};
	
	public CMenuConfigLockScreenLayout(Context context) {
		super(context);
		mContext = context; 
	}

	public CMenuConfigLockScreenLayout(Context context, Bundle bundle) {
		super(context, bundle);
		mContext = context;
	}

	public CMenuConfigLockScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Attached only after loadConfigStatus has set the initial states, so those setChecked calls
	 * do not reach the change listener and do not rewrite the preferences.
	 */
	private void initSetListener() {
		mLockScreenOnRowLayout.setOnClickListener(mOnClickListener);
		mLockScreenOnCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mSiseSettingLayout.setOnClickListener(mOnClickListener);
		mSiseSettingCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mMarketTimeOnRowLayout.setOnClickListener(mOnClickListener);
		mMarketTimeOnCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mSystemLockscreenOnLayout.setOnClickListener(mOnClickListener);
		
		mLockscreenBgRowLayout.setOnClickListener(mOnClickListener);
		
		mLockscreenGroupRowLayout.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * Must run before loadConfigStatus and initSetListener, which use every field found here. The
	 * views are looked up on this container after the inflated layout has been added to it.
	 */
	private void initView() {
		View mainView = LayoutInflater.from(mContext).inflate(R.layout.ui_menu_config_main_layout2, null, false);
		addView(mainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mLockScreenOnRowLayout = findViewById(R.id.menu_config_lockscreen_show_layout);
		mLockScreenOnCheckBox = (CheckBox)findViewById(R.id.menu_config_lockscreen_show_setting);
		mSiseSettingLayout = findViewById(R.id.menu_config_realtime_sise_setting_layout);
		mSiseSettingCheckBox = (CheckBox)findViewById(R.id.menu_config_realtime_sise_setting);
		mMarketTimeOnRowLayout = findViewById(R.id.menu_config_open_market_time_setting_layout);
		mMarketTimeOnCheckBox = (CheckBox)findViewById(R.id.menu_config_open_market_time_setting);
		mSystemLockscreenOnLayout = findViewById(R.id.menu_config_system_lockscreen_layout);
		mSystemLockscreenOnImageView = (ImageView)findViewById(R.id.menu_system_lockscreen_img);
		
		mLockscreenBgRowLayout = findViewById(R.id.menu_config_lockscreen_background_layout);
		mLockscreenBgText = (TextView)findViewById(R.id.menu_lockscreen_background_text);
		
		mLockscreenGroupRowLayout = findViewById(R.id.menu_config_lockscreen_group_layout);
		mLockscreenGroupText = (TextView)findViewById(R.id.menu_lockscreen_group_text);
	}

	/**
	 * Copies stored settings into the widgets and, for real-time quotes, into the shared CAppInfo.
	 * It runs on first attach and from updateViewFlag. On the later call the listeners are already
	 * attached, but CompoundButton only notifies when the state really changes, so a reload writes
	 * back only values that differ from what is shown.
	 */
	private void loadConfigStatus() {
		SharedPreferences spref = PreferenceStore.getInstance(mContext).getPreferences();
		
		//lockscreen showing
		boolean isScreenOff = spref.getBoolean("env_off_lockscreen", false);
		// On Android 10 (Q) and later the lock screen needs overlay permission. If that permission
		// is missing, the stored flag is cleared and saved asynchronously with apply, so the box
		// and the preference agree.
		if (isScreenOff && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionUtil.hasOverlayPermission(mContext)) {
			isScreenOff = false;
			spref.edit().putBoolean("env_off_lockscreen", false).apply();
		}
		mLockScreenOnCheckBox.setChecked(isScreenOff);
		
		//lockscren realtime quote
		CAppInfo appInfo = DeviceInfoManager.getInstance().getAppInfo();
		// Stored as an inverted code: 0 means real-time quotes on and is also the default, while 1
		// means off. Any other value leaves both the check box and appInfo as they were.
		int dataType = spref.getInt("env_use_lockscreen_realtime", 0);
		if (dataType == 0) {
			mSiseSettingCheckBox.setChecked(true);
			appInfo.lockScreenRealtimeEnabled = true;
		} else if (dataType == 1) {
			mSiseSettingCheckBox.setChecked(false);
			appInfo.lockScreenRealtimeEnabled = false;
		}
		
		//realtime in market time
		boolean onlyInMarketTime = spref.getBoolean("env_only_in_market_time", true);
		mMarketTimeOnCheckBox.setChecked(onlyInMarketTime);
		
		//background color
		if (spref.getBoolean("env_lockscreen_white_bg_color", true)) {
			mLockscreenBgText.setText(mLockScreenBgColors[0]);
		} else {
			mLockscreenBgText.setText(mLockScreenBgColors[1]);
		}
		
		// interest group
		List<CInterestGroupInfo> listAllGroups = InterestGroupManager.getInstance().listAllGroups(mContext);
		// The stored value is a position in the group list, as written by showGroupSelect, and
		// defaults to 1, the second group. A position past the end falls back to 0, the first
		// group.
		int groupIndex = spref.getInt("env_lockscreen_interest_group", 1);
		if (groupIndex >= listAllGroups.size()) {
			groupIndex = 0;
		}
		CInterestGroupInfo groupInfo = listAllGroups.get(groupIndex);
		mLockscreenGroupText.setText(groupInfo.groupName);
	}
	
	/**
	 * Shared by every row. The three toggle rows only flip their check box and leave the saving to
	 * mOnCheckedChangeListener.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int id = view.getId();
			
			if (id == R.id.menu_config_lockscreen_show_layout) {
				// Turning the lock screen off needs no permission, so it happens at once.
				if (mLockScreenOnCheckBox.isChecked()) {
					mLockScreenOnCheckBox.setChecked(false);
					return;
				}
				
				// From Android 10 onward, turning it on is blocked until overlay permission
				// exists. The positive button asks for it with request code 1700, and the negative
				// one shows the guide text again as a toast. In both cases the box stays
				// unchecked.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionUtil.hasOverlayPermission(mContext)) {
					DialogHelper.showAlert(mContext
					, mContext.getString(R.string.overlay_permission_lockscreen_guide)
					, 1
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PermissionUtil.requestOverlayPermission(mContext, 1700);
						}
					}
					, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ToastUtils.showCenteredToast(mContext, mContext.getString(R.string.overlay_permission_lockscreen_guide));
						}
					}
					, null);
					return;
				}
				mLockScreenOnCheckBox.setChecked(true);
			} else if (id == R.id.menu_config_realtime_sise_setting_layout) {
				if (mSiseSettingCheckBox.isChecked()) {
					mSiseSettingCheckBox.setChecked(false);
					return;
				}
				mSiseSettingCheckBox.setChecked(true);
			} else if (id == R.id.menu_config_open_market_time_setting_layout) {
				if (mMarketTimeOnCheckBox.isChecked()) {
					mMarketTimeOnCheckBox.setChecked(false);
					return;
				}
				mMarketTimeOnCheckBox.setChecked(true);
			} else if (id == R.id.menu_config_system_lockscreen_layout) {
				// Opens the system screen for setting a new device password or PIN.
				// FLAG_ACTIVITY_NEW_TASK lets the start work even when mContext is not an
				// Activity.
				Intent newPin = new Intent();
				newPin.setAction(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
				newPin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mContext.startActivity(newPin);
			} else if (id == R.id.menu_config_lockscreen_background_layout) {
				showSelectBgColorDlg();
			} else if (id == R.id.menu_config_lockscreen_group_layout) {
				showGroupSelect();
			}
		}
	};
	
	/**
	 * Maps the chosen position to the stored flag: position 0 is white and any other position is
	 * not. The label then shows the array entry at that same position, after commit has written
	 * the flag synchronously.
	 */
	private DialogInterface.OnClickListener mOnLockScreenBgItemClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			boolean isWhiteColor = false;
			if (which == 0) {
				isWhiteColor = true;
			}
			
			SharedPreferences spref = PreferenceStore.getInstance(mContext).getPreferences();
			SharedPreferences.Editor editor = spref.edit();
			editor.putBoolean("env_lockscreen_white_bg_color", isWhiteColor);
			editor.commit();
			mLockscreenBgText.setText(mLockScreenBgColors[which]);
		}
	};
	
	/**
	 * Holds only the group dialog, so showGroupSelect can refuse to open a second one while the
	 * first is showing. The colour dialog is not tracked.
	 */
	private Dialog mDialog = null;
	
	
	/**
	 * Rebuilds the group list each time it opens. Each entry shows the group name with its
	 * sortIndex in brackets, but the value stored is the list position, which loadConfigStatus
	 * reads back as an index into the same list. For example, picking the third row stores 2,
	 * whatever that group's sortIndex is.
	 */
	private void showGroupSelect() {
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		
		final List<CInterestGroupInfo> listAllGroups = InterestGroupManager.getInstance().listAllGroups(mContext);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, R.layout.ui_common_list_row_text1, R.id.name_text);
		for (int i = 0, nLen = listAllGroups.size(); i < nLen; i++) {
			CInterestGroupInfo groupInfo = listAllGroups.get(i);
			dataAdapter.add(groupInfo.groupName + " (" + groupInfo.sortIndex +")");
		}
	
		DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mLockscreenGroupText.setText(listAllGroups.get(which).groupName);
				
				SharedPreferences spref = PreferenceStore.getInstance(mContext).getPreferences();
				SharedPreferences.Editor editor = spref.edit();
				editor.putInt("env_lockscreen_interest_group", which);
				editor.commit();
			}
		};
		
		CCustomDialog dlg = new CCustomDialog(mContext);
		dlg.setTitle("그룹선택");
		dlg.setAdapter(dataAdapter, itemListener);
		dlg.setPositiveButton("닫기", null);
		dlg.show();
		mDialog = dlg;
	}
	
	/**
	 * Adds the colour labels in array order, so a dialog position matches the index used by
	 * mOnLockScreenBgItemClickListener.
	 */
	private void showSelectBgColorDlg() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, R.layout.ui_common_list_row_text1, R.id.name_text);
		for (int i = 0, nLen = mLockScreenBgColors.length; i < nLen; i++) {
			dataAdapter.add(mLockScreenBgColors[i]);
		}

		CCustomDialog dlg = new CCustomDialog(mContext);
		dlg.setTitle("배경 색");
		dlg.setAdapter(dataAdapter, mOnLockScreenBgItemClickListener);
		dlg.setPositiveButton("닫기", null);
		dlg.show();
	}
	
	/**
	 * The one place where check-box states are saved, whether the change came from a row click, a
	 * direct tap or loadConfigStatus. Each recognised box commits synchronously. An unrecognised
	 * id returns before commit, so its editor is dropped unsaved.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences spref = PreferenceStore.getInstance(mContext).getPreferences();
			SharedPreferences.Editor editor = spref.edit();
			
			int id = buttonView.getId();
			if (id == R.id.menu_config_lockscreen_show_setting) {
				editor.putBoolean("env_off_lockscreen", isChecked);
				// is_lockscreen_start_setting is set the first time the lock screen is switched on
				// and is never cleared here, so it records that it was enabled at least once.
				if (!spref.getBoolean("is_lockscreen_start_setting", false)) {
					if (isChecked) {
						editor.putBoolean("is_lockscreen_start_setting", true);
					}
				}
			} else if (id == R.id.menu_config_realtime_sise_setting) {
				// The in-memory CAppInfo flag changes together with the stored code, using the
				// same inverted 0/1 encoding that loadConfigStatus reads.
				CAppInfo appInfo = DeviceInfoManager.getInstance().getAppInfo();
				appInfo.lockScreenRealtimeEnabled = isChecked;
				
				if (isChecked) {
					editor.putInt("env_use_lockscreen_realtime", 0);
				} else {
					editor.putInt("env_use_lockscreen_realtime", 1);
				}
			} else if (id == R.id.menu_config_open_market_time_setting) {
				editor.putBoolean("env_only_in_market_time", isChecked);
			} else {
				return;
			}
			
			editor.commit();
		}
	};
	
	/**
	 * Reads the batch stamp from StockDatabase and formats it as yyyy.MM.dd. The stamp packs the
	 * day of the year times 1000 plus an hour: 45012 gives day 45 and hour 12, which formats as 14
	 * February. The year comes from the current date, because only the day of the year and the
	 * hour are set. A stamp of zero or less, or any exception, leaves the default text, and the
	 * database is closed on every path.
	 */
	public String getUpdateDate(Context context) {
		
		int nBatchDate = 0;
		int nDate      = 0;
		int nTime      = 0;
		String strUpdateData = "업데이트 필요";
		
		StockDatabase stockDB = new StockDatabase(context);
		
		try{
			stockDB.open();
			nBatchDate = stockDB.getBatchDate();
			
			if(nBatchDate > 0) {
				nDate = nBatchDate / 1000;
				nTime = nBatchDate % 1000;
				
		        Calendar calendar = Calendar.getInstance();
		        calendar.set(Calendar.DAY_OF_YEAR, nDate);
		        calendar.set(Calendar.HOUR_OF_DAY, nTime);
		        
		        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
				
		        strUpdateData = simpleDateFormat.format(calendar.getTime());
			}
			
		} catch(Exception e){
		} finally {
			stockDB.close2();
		}
		
		return strUpdateData;
	}
	
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		
		// Views are bound first because loadConfigStatus writes into them, and listeners are
		// attached last.
		initView();
		loadConfigStatus();
		initSetListener();
	}

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-OK result with request code 1090 is handled here. The lamp icon is redrawn
		// from _sise_notice_use and true is returned without calling the base class. Every other
		// result goes to CBaseView.
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == 1090) {
				SharedPreferences spref = PreferenceStore.getInstance(mContext).getPreferences();
				if (spref.getBoolean("_sise_notice_use", false)) {
					mSystemLockscreenOnImageView.setImageResource(R.drawable.set_icon_lampon);
				} else {
					mSystemLockscreenOnImageView.setImageResource(R.drawable.set_icon_lampoff);
				}
				return true;
			}
		}
		
		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void resumeView() {
		super.resumeView();
	}
	
	/**
	 * Reloads every setting from preferences, whatever value viewFlag holds.
	 */
	@Override
	public void updateViewFlag(int viewFlag) {
		// 잠금 화면 설정 업데이트
		loadConfigStatus();
	}
}
