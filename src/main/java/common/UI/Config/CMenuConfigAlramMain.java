/*
 * Builds the notification settings screen once it is first attached to a window. It inflates the
 * layout, restores the briefing checkbox and the lamp icon from preferences, wires the listeners,
 * then loads the push, SMS and email consent flags and the consent URLs from the server with MY18.
 * Checkbox changes act at once on local state (the briefing preference, FcmPushManager flags,
 * confirmation alerts), but only after MY18 has been parsed, which mIsFirstLoading tracks. Leaving
 * by the on-screen back button or the back key calls saveData, which sends MY20 only if push, SMS
 * or email differ from the MY18 values, then finishes the activity.
 */
package common.UI.Config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import common.Data.CAppInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_MY18;
import common.Data.PreferenceStore;
import common.Fcm.FcmPushManager;
import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.My.Regist.CRegistAgreeActivity;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;
import common.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CMenuConfigAlramMain extends CBaseView {
    private static final String TAG = "CMenuConfigAlramMain";
    private static final String BRIEFING_CHECK = "1"; // 브리핑 설정
    private static final String PUSH_NOTICE_CHECK = "4";
    private Context mContext;
    /**
     * Consent rows for SMS, push and email, in that order; each row's tag holds the matching URL
     * from MY18.
     */
    private LinearLayout mTermOfLayout1;
    private LinearLayout mTermOfLayout2;
    private LinearLayout mTermOfLayout3;
    /**
     * Stays true until a MY18 response has been parsed, so the checkbox listener ignores the
     * server values being applied; if MY18 fails or its JSON can't be parsed, it never clears and
     * toggles only change the boxes.
     */
    private boolean mIsFirstLoading = true;
    /**
     * Server values from MY18 for push, SMS and email. saveData compares the checkboxes against
     * them to decide whether MY20 is needed.
     */
    boolean isPushChecked;
    boolean isSmsChecked;
    boolean isEmailChecked;

    private View mBriefingRowLayout;
    private CheckBox mBriefingOnCheckBox;
    private View mAlarmOnOffRowLayout;
    private ImageView mAlarmOnOffImageView;
    private View mPushNoticeRowLayout;
    private CheckBox mPushNoticeOnCheckBox;
    private View mSmsRowLayout;
    private CheckBox mSmsCheckBox;
    private View mEmailRowLayout;
    private CheckBox mEmailCheckBox;

    private Dialog mDialog;


    /**
     * Opens CRegistAgreeActivity with regist type 2 and the title and URL for the tapped consent
     * row; only the three consent rows use this listener, so one branch always matches.
     */
    View.OnClickListener mAlramTermsOfClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int iRes = v.getId();
            // The tag holds the consent URL and is only set after a successful MY18 response.
            // Until then getTag() is null and the tap is ignored.
            Object tag = v.getTag();
            if (tag == null) return;
            String pUrl = tag.toString();

            Intent intent = new Intent(mContext, CRegistAgreeActivity.class);
            intent.putExtra("_intent_type_regist", 2);
            String title = "";
            if (iRes == R.id.menu_config_termof_layout1) {
                title = "문자 수신동의 안내";
                intent.putExtra("_intent_agree_title", title);
                intent.putExtra("_intent_agree_url", pUrl);
            } else if (iRes == R.id.menu_config_termof_layout2) {
                title = "푸시알림 수신동의 안내";
                intent.putExtra("_intent_agree_title", title);
                intent.putExtra("_intent_agree_url", pUrl);
            } else if (iRes == R.id.menu_config_termof_layout3) {
                title = "이메일 수신동의 안내";
                intent.putExtra("_intent_agree_title", title);
                intent.putExtra("_intent_agree_url", pUrl);
            }
            mContext.startActivity(intent);
        }
    };
    /**
     * A tap on a whole row flips its checkbox, and setChecked fires mOnCheckedChangeListener, so
     * preference, push and alert side effects all happen there rather than here.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int iRes = v.getId();

            if (iRes == R.id.menu_config_briefing_setting_layout) {
                if (mBriefingOnCheckBox.isChecked()) {
                    mBriefingOnCheckBox.setChecked(false);
                    return;
                }
                mBriefingOnCheckBox.setChecked(true);
            } else if (iRes == R.id.menu_config_alarm_setting_layout) {
                // Request code 1090 is what onLayoutActivityResult checks before refreshing the
                // lamp icon.
                Intent intent = new Intent(mContext, CMenuConfigAlarmSettingActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses a settings activity already in the task instead
                // of stacking a second instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((CBaseActivity) mContext).startActivityForResult(intent, 1090);
                return;
            } else if (iRes == R.id.menu_config_push_notice_setting_layout) {
                if (mPushNoticeOnCheckBox.isChecked()) {
                    mPushNoticeOnCheckBox.setChecked(false);
                    return;
                }
                mPushNoticeOnCheckBox.setChecked(true);
            } else if (iRes == R.id.menu_config_sms_setting_layout) {
                if (mSmsCheckBox.isChecked()) {
                    mSmsCheckBox.setChecked(false);
                    return;
                }
                mSmsCheckBox.setChecked(true);
            } else if (iRes == R.id.menu_config_email_setting_layout) {
                if (mEmailCheckBox.isChecked()) {
                    mEmailCheckBox.setChecked(false);
                    return;
                }
                mEmailCheckBox.setChecked(true);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Skips the server values applied in getData, so loading the screen shows no alerts
            // and leaves FcmPushManager alone.
            if (mIsFirstLoading) return;
            String appName = DeviceInfoManager.getInstance().getAppInfo().appName;
            if (buttonView == mBriefingOnCheckBox) {
                // The briefing flag is kept only in local preferences; commit writes it
                // synchronously and also clears _briefing_present_date.
                PreferenceStore pref = PreferenceStore.getInstance(mContext);
                SharedPreferences.Editor pe = pref.getPreferences().edit();
                pe.putBoolean("_briefing_on", mBriefingOnCheckBox.isChecked());
                pe.remove("_briefing_present_date");
                pe.commit();
            } else if (buttonView == mSmsCheckBox) {
                // SMS and email changes only show a dated confirmation here; the server hears
                // about them when saveData sends MY20.
                if (mSmsCheckBox.isChecked()) {
                    DialogHelper.showAlert(mContext, appName + "\n" + ViewUtil.getTodayDate() + "\n문자수신 설정완료", Toast.LENGTH_SHORT);
                } else {
                    DialogHelper.showAlert(mContext, appName + "\n" + "문자수신설정.\n" + ViewUtil.getTodayDate() + "\n수신거부 처리완료", Toast.LENGTH_SHORT);
                }
            } else if (buttonView == mPushNoticeOnCheckBox) {
                if (mPushNoticeOnCheckBox.isChecked()) {
                    // Turning push on enables both push and popup in FcmPushManager, while turning
                    // it off disables only push and leaves the popup setting as it was.
                    FcmPushManager.getInstance().setPushEnabled(mContext, true);
                    FcmPushManager.getInstance().setPopupEnabled(mContext, true);
                    DialogHelper.showAlert(mContext, appName + "\n" + ViewUtil.getTodayDate() + "\n푸시알림 설정완료", Toast.LENGTH_SHORT);

                } else {
                    DialogHelper.showAlert(mContext, appName + "\n푸시알림설정.\n" + ViewUtil.getTodayDate() + "\n수신거부 처리완료", Toast.LENGTH_SHORT);
                    FcmPushManager.getInstance().setPushEnabled(mContext, isChecked);
                }
            } else if (buttonView == mEmailCheckBox) {
                if (mEmailCheckBox.isChecked()) {
                    DialogHelper.showAlert(mContext, appName + "\n" + ViewUtil.getTodayDate() + "\n이메일수신 설정완료", Toast.LENGTH_SHORT);
                } else {
                    DialogHelper.showAlert(mContext, appName + "\n" + "이메일수신설정.\n" + ViewUtil.getTodayDate() + "\n수신거부 처리완료", Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Views are not built here; onFirstAttachedToWindow builds them, so only the context is kept.
     */
    public CMenuConfigAlramMain(Context context) {
        super(context);
        mContext = context;
    }

    private void initView() {
        // Inflates with no parent and then adds the result itself with MATCH_PARENT in both
        // directions.
        addView(LayoutInflater.from(mContext).inflate(R.layout.ui_menu_config_alram, null, false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.menu_config_alram_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button goes through saveData, which finishes the activity either
                // directly or after a successful MY20.
                saveData();
            }
        });

        mBriefingRowLayout = findViewById(R.id.menu_config_briefing_setting_layout);
        mBriefingOnCheckBox = (CheckBox) findViewById(R.id.menu_config_briefing_on_setting);

        mAlarmOnOffRowLayout = findViewById(R.id.menu_config_alarm_setting_layout);
        mAlarmOnOffImageView = (ImageView) findViewById(R.id.menu_config_alarm_img);

        mPushNoticeRowLayout = findViewById(R.id.menu_config_push_notice_setting_layout);
        mPushNoticeOnCheckBox = (CheckBox) findViewById(R.id.menu_config_notice_push_on_setting);

        mSmsRowLayout = findViewById(R.id.menu_config_sms_setting_layout);
        mSmsCheckBox = (CheckBox) findViewById(R.id.menu_config_sms_setting);

        mEmailRowLayout = findViewById(R.id.menu_config_email_setting_layout);
        mEmailCheckBox = (CheckBox) findViewById(R.id.menu_config_email_setting);
    }

    /**
     * Rows get the click listener and checkboxes the change listener; the alarm row has no
     * checkbox and reacts only to clicks.
     */
    private void initSetListener() {
        mBriefingRowLayout.setOnClickListener(mOnClickListener);
        mBriefingOnCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mAlarmOnOffRowLayout.setOnClickListener(mOnClickListener);
        mPushNoticeRowLayout.setOnClickListener(mOnClickListener);
        mSmsCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mEmailCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mPushNoticeOnCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mSmsRowLayout.setOnClickListener(mOnClickListener);
        mEmailRowLayout.setOnClickListener(mOnClickListener);

        mTermOfLayout1 = (LinearLayout) findViewById(R.id.menu_config_termof_layout1);
        mTermOfLayout2 = (LinearLayout) findViewById(R.id.menu_config_termof_layout2);
        mTermOfLayout3 = (LinearLayout) findViewById(R.id.menu_config_termof_layout3);

        mTermOfLayout1.setOnClickListener(mAlramTermsOfClickListener);
        mTermOfLayout2.setOnClickListener(mAlramTermsOfClickListener);
        mTermOfLayout3.setOnClickListener(mAlramTermsOfClickListener);

    }

    /**
     * Runs before listeners are attached, so restoring the briefing box writes nothing back. The
     * briefing flag defaults to on when no preference is stored, and the lamp defaults to off.
     */
    private void loadConfigStatus() {
        PreferenceStore pref = PreferenceStore.getInstance(mContext);

        mBriefingOnCheckBox.setChecked(pref.getPreferences().getBoolean("_briefing_on", true));

        if (pref.getPreferences().getBoolean("_sise_notice_use", false)) {
            mAlarmOnOffImageView.setImageResource(R.drawable.set_icon_lampon);
        } else {
            mAlarmOnOffImageView.setImageResource(R.drawable.set_icon_lampoff);
        }
    }

    /**
     * The order matters: initView finds the views the other steps use, the stored state is
     * restored before the listeners exist, and the MY18 request goes last.
     */
    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        initView();
        loadConfigStatus();
        initSetListener();
        getData();
    }

    private void getData() {
        // A request already in progress blocks a second one.
        if (isShowProgress()) return;

        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {

                ConnectionContext connCtx = ConnectionManager.getInstance().getConnection();

                try {
                    connCtx.open();
                    // MY18 is sent with no parameters, and its packet body becomes result.data for
                    // view.
                    return connCtx.sendRequest("MY18", new String[0]).getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (connCtx != null) {
                        connCtx.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                hideProgress();

                // On failure the alert shows the message, the isXxxChecked fields keep their false
                // defaults, and the consent rows keep null tags.
                if (result.code != 0 || result.data == null) {
                    DialogHelper.showAlert(mContext, result.message, Toast.LENGTH_SHORT);
                    return;
                }

                CTR_MY18 data = (CTR_MY18) result.data;

                try {
                    // getString throws JSONException when a key is missing, which skips everything
                    // below, including clearing mIsFirstLoading.
                    JSONObject inObj = new JSONObject(data.optInData);
                    String sms = inObj.getString("sms_yn");
                    String push = inObj.getString("push_yn");
                    String email = inObj.getString("email_yn");

                    JSONObject inOtherObj = new JSONObject(data.optInUrlInfo);

                    String smsUrl = inOtherObj.getString("sms_url");
                    String pushUrl = inOtherObj.getString("push_url");
                    String emailUrl = inOtherObj.getString("email_url");

                    // Setting the tags is what enables the consent-row taps in
                    // mAlramTermsOfClickListener.
                    mTermOfLayout1.setTag(smsUrl);
                    mTermOfLayout2.setTag(pushUrl);
                    mTermOfLayout3.setTag(emailUrl);

                    // Only the exact string "1" reads as on; any other value reads as off.
                    boolean smsFlag = "1".equals(sms);
                    mSmsCheckBox.setChecked(smsFlag);
                    isSmsChecked = smsFlag;

                    // The box shows on only if the server and FcmPushManager both say on, and
                    // FcmPushManager is then set to match. isPushChecked keeps the server value,
                    // so if the server says on and the device says off, the box is off, the fields
                    // differ, and leaving sends MY20 with push_yn 0.
                    boolean serverPushFlag = "1".equals(push);
                    boolean fcmPushFlag = FcmPushManager.getInstance().isPushEnabled(mContext);
                    if (serverPushFlag && fcmPushFlag) {
                        mPushNoticeOnCheckBox.setChecked(true);
                        FcmPushManager.getInstance().setPushEnabled(mContext, true);
                    } else {
                        mPushNoticeOnCheckBox.setChecked(false);
                        FcmPushManager.getInstance().setPushEnabled(mContext, false);
                    }
                    isPushChecked = serverPushFlag;

                    boolean emailFlag = "1".equals(email);
                    mEmailCheckBox.setChecked(emailFlag);
                    isEmailChecked = emailFlag;

                    // Cleared only after every box is set, so none of the setChecked calls above
                    // triggers alerts or push changes.
                    mIsFirstLoading = false;
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        };
        new BackgroundTask().execute(task);
    }


    /**
     * Called from the on-screen back button and from onLayoutBackPressed. Either way the screen
     * closes here, directly when nothing changed or in view after MY20 succeeds.
     */
    private void saveData() {
        // Compares against the MY18 values, not the values shown on entry; briefing is not checked
        // because it is already saved locally.
        if (mPushNoticeOnCheckBox.isChecked() == isPushChecked &&
                mSmsCheckBox.isChecked() == isSmsChecked &&
                mEmailCheckBox.isChecked() == isEmailChecked) {
            ((CBaseActivity) mContext).finish();
            return;
        }

        // While a request is running, further back presses are ignored rather than queued.
        if (isShowProgress()) return;

        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() throws Exception {

                ConnectionContext connCtx = ConnectionManager.getInstance().getConnection();
                try {
                    connCtx.open();

                    JSONObject obj = new JSONObject();
                    // Each box becomes an integer 1 or 0 in the JSON body, whereas MY18 is read as
                    // strings.
                    int smsFlag = 0;
                    int pushFlag = 0;
                    int emailFlag = 0;

                    if (mSmsCheckBox.isChecked()) {
                        smsFlag = 1;
                    } else {
                        smsFlag = 0;
                    }

                    if (mEmailCheckBox.isChecked()) {
                        emailFlag = 1;
                    } else {
                        emailFlag = 0;
                    }

                    if (mPushNoticeOnCheckBox.isChecked()) {
                        pushFlag = 1;
                    } else {
                        pushFlag = 0;
                    }

                    obj.put("sms_yn", smsFlag);
                    obj.put("email_yn", emailFlag);
                    obj.put("push_yn", pushFlag);

                    String data = obj.toString();
                    // The first parameter is the body length passed through padLeftZeros with 3.
                    // For {"sms_yn":1,"email_yn":0,"push_yn":1} that length is 37 characters,
                    // whatever the key order. The body is all ASCII, so this also equals the byte
                    // count sent.
                    return connCtx.sendRequestWithBody("MY20", new String[]{ViewUtil.padLeftZeros(String.valueOf(data.length()), 3), data}, data.getBytes()).getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (connCtx != null) {
                        connCtx.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                hideProgress();
                // On failure the alert is shown and the screen stays open, so pressing back again
                // retries MY20.
                if (result.code != 0) {
                    DialogHelper.showAlert(mContext, result.message, Toast.LENGTH_SHORT);
                    return;
                }
                ((CBaseActivity) mContext).finish();
            }
        };
        new BackgroundTask().execute(task);
    }

    private boolean setConfigListStatus(CompoundButton v, boolean isChecked, boolean isShowMsg) {
        String tag = v.getTag().toString();

        CAppInfo appInfo = DeviceInfoManager.getInstance().getAppInfo();
        String configName = null;
        String prefName = null;
        if ("1".equals(tag)) {
            prefName = "_briefing_on";
            appInfo.briefingAlarmEnabled = isChecked;
            configName = isChecked ? "브리핑 알림이 설정되었습니다." : "브리핑 알림이 해제되었습니다.";
        }

        if (prefName != null) {
            PreferenceStore pref = PreferenceStore.getInstance(mContext);
            SharedPreferences.Editor pe = pref.getPreferences().edit();
            pe.putBoolean(prefName, isChecked);
            if ("1".equals(tag)) {
                pe.remove("_briefing_present_date");
            }
            pe.commit();
        }

        if (isShowMsg)
            ToastUtils.showToastWithDuration(mContext, configName, Toast.LENGTH_SHORT);
        return false;
    }


    /**
     * Hands any result other than a non-OK return from request 1090 to the superclass. A non-OK
     * return from the alarm settings screen refreshes the lamp from _sise_notice_use and reports
     * it as handled.
     */
    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        PreferenceStore pref = PreferenceStore.getInstance(mContext);
        Logger.log(TAG, "requestCode=" + requestCode + ", resultCode=" + resultCode + "," + pref.getPreferences().getBoolean("_sise_notice_use", false));
        if (resultCode == Activity.RESULT_OK || requestCode != 1090) {
            return super.onLayoutActivityResult(requestCode, resultCode, data);

        }
        if (pref.getPreferences().getBoolean("_sise_notice_use", false)) {
            mAlarmOnOffImageView.setImageResource(R.drawable.set_icon_lampon);
        } else {
            mAlarmOnOffImageView.setImageResource(R.drawable.set_icon_lampoff);
        }
        return true;
    }

    /**
     * The back key follows the same save path as the on-screen back button; the activity is
     * finished inside saveData, not here.
     */
    @Override
    public boolean onLayoutBackPressed() {
        saveData();
        return true;
    }

    /**
     * Refreshes the lamp icon from _sise_notice_use before the superclass handles the flag.
     */
    @Override
    public void updateViewFlag(int option) {
        PreferenceStore pref = PreferenceStore.getInstance(mContext);
        if (pref.getPreferences().getBoolean("_sise_notice_use", false)) {
            mAlarmOnOffImageView.setImageResource(R.drawable.set_icon_lampon);
        } else {
            mAlarmOnOffImageView.setImageResource(R.drawable.set_icon_lampoff);
        }
        super.updateViewFlag(option);
    }
}
