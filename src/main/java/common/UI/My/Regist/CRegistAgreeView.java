/*
 * Runs a sign-up consent screen: it inflates the layout, loads the user's current opt-in state
 * with an MY18 request, and keeps three checkbox groups (required terms 1–3, advertising 4–5, and
 * RA 1–3) in sync with their "all" boxes. The submit button is enabled only when boxes 1 and 2 are
 * checked and the SMS auth controller reports a valid phone number. Submitting runs a chain:
 * checkVerfied, then MY28 with encrypted id, device key and phone, then an optional RelayApi
 * freeJoin, then MY20 to save opt-ins, and finally the profile screen is started for a result.
 * Each network step uses the progress indicator as a busy flag, so a call made while another is
 * running is dropped. The SMS receiver is registered on first attach and unregistered on detach,
 * and it forwards incoming messages to the auth controller.
 */
package common.UI.My.Regist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import common.Data.CAppInfo;
import common.Data.CDeviceInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.PacketHelper;
import common.Data.Network.Res.CTR_MY18;
import common.Data.Network.Res.CTR_MY36;
import common.Fcm.FcmPushManager;
import common.RA.Data.CRAUserInfo;
import common.RA.api.ApiCallback;
import common.RA.api.RelayApi;
import common.UI.Component.CTextView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Encryptor;
import common.util.Logger;
import common.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 회원가입 동의뷰.
 */
public class CRegistAgreeView
        extends CBaseView
        implements ISmsAuthBroadcastReceiverListener {
    /**
     * Agreement types passed to showAgreeInfo, which uses them to pick a URL from the MY36 result;
     * AGREE_TYPE_COLLECTION_OF_PER is also sent as the screen type by mClickListener2.
     */
    public final static int AGREE_TYPE_TERMS_OF_TSTOCK = 1;
    public final static int AGREE_TYPE_COLLECTION_OF_PER = 2;
    public final static int AGREE_TYPE_DISCLOSURE_OF_PER = 3;
    public final static int AGREE_TYPE_REFUND_AND_CANCEL = 4;

    /**
     * RA agreement types, dispatched from the three RA rows and mapped to the ravasTerms URLs of
     * MY36.
     */
    public final static int AGREE_TYPE_RA_PERSON = 5;
    public final static int AGREE_TYPE_RA_SERVICE = 6;
    public final static int AGREE_TYPE_RA_MARKETING = 7;

    // 계정
    private CTextView mAccountTextView = null;

    // 전체동의 버튼1
    private CheckBox mAllCheckCheckBox = null;
    // 전송,앱운영 전체동의
    private CheckBox mAllCheckCheckBox2 = null;

    // RA 전체동의
    private CheckBox mRAAllCheckBox = null;

    // 동의 1 row
    private View mRow1Layout = null;
    // 동의 2 row
    private View mRow2Layout = null;
    // 동의 3 row
    private View mRow3Layout = null;
    // row 4 광고성 정보 전송
    private View mRow4Layout = null;
    /**
     * Row for the email/app-operation notice; its tag receives the email_url from MY18 and
     * mClickListener2 opens it.
     */
    private View mRow5Layout = null;

    /**
     * RA rows open their terms pages through showAgreeInfo; the whole RA section may be hidden in
     * initView.
     */
    private View mRARow1Layout = null;
    private View mRARow2Layout = null;
    private View mRARow3Layout = null;

    // 동의 1
    private CheckBox mAgreeCheckBox1 = null;
    // 동의 2
    private CheckBox mAgreeCheckBox2 = null;
    // 동의 3
    private CheckBox mAgreeCheckBox3 = null;

    /**
     * When RA boxes 1 and 2 are both checked, a successful MY28 is followed by freeJoin, and box 3
     * is passed as its flag. None of these boxes affects isNoError.
     */
    private CheckBox mRAAgreeCheckBox1 = null;
    private CheckBox mRAAgreeCheckBox2 = null;
    private CheckBox mRAAgreeCheckBox3 = null;
    // 전체동의
    private Button mAllCheckButton = null;

    // 등록 버튼
    private Button mSubmitButton = null;
    // 취소 버튼
    private Button mCancelButton = null;

    /**
     * Cast to Activity for finish, setResult and startActivityForResult, so the view must be built
     * with an Activity context.
     */
    private Context mContext = null;
    /**
     * Read from the "_intent_google_id" bundle key; stays null if no bundle is given, and is then
     * passed to maskEmail and MY28 as is.
     */
    private String mGoogleId = null;
    /**
     * Source of the request code and depth ids read after MY28 succeeds; it is dereferenced there
     * without a check.
     */
    private Intent mIntent = null;
    // 광고 푸시
    private CheckBox mAgreeCheckBox4 = null;
    // 전송/ 앱운영
    private CheckBox mAgreeCheckBox5 = null;

    /**
     * isNoError reads this controller, so it must exist before any checkbox changes. initView
     * creates it last, and getData, which checks boxes, only runs after initView.
     */
    private CSmsAuthViewHolderController mAuthViewController = null;

    /**
     * initView must come before getData because getData's result writes to checkboxes and row tags
     * that initView looks up.
     */
    public CRegistAgreeView(Context ctx, Bundle data, Intent intent) {
        super(ctx);
        mContext = ctx;
        mIntent = intent;
        if (null != data) {
            mGoogleId = data.getString("_intent_google_id");
        }
        initView();
        getData();
    }

    /** 회원 전용 동의 데이타 */
    private CTR_MY36 mAgreeInfoTr;

    private final static String TAG = CRegistAgreeView.class.getSimpleName();

    /**
     * Created by the controller's factory with this view as listener, so received messages arrive
     * in onSmsReceived.
     */
    private BroadcastReceiver mReceverSMS =
            CSmsAuthViewHolderController.makeSmsBroadCastReceiver(this);

    /**
     * Guards against double registration and double unregistration; Context.unregisterReceiver
     * throws for a receiver that is not registered.
     */
    private boolean isRegistBRreceiver = false;

    private void registReceiver() {
        Logger.debug(TAG, "registReceiver...");
        if (!this.isRegistBRreceiver) {
            try {
                // SMS BR등록
                IntentFilter intentFilter = new IntentFilter(
                        "android.provider.Telephony.SMS_RECEIVED");
                // Places this receiver early in the ordered SMS_RECEIVED broadcast.
                intentFilter.setPriority(1000);
                Logger.debug(TAG, "registerReceiver...");
                mContext.registerReceiver(this.mReceverSMS, intentFilter);
            } catch (Exception e) {
                Logger.error(TAG, "registReceiver error : " + e.getMessage());
            }
            // The flag is set even when registerReceiver threw, so no retry happens, and the later
            // unregister only logs the resulting error.
            this.isRegistBRreceiver = true;
        }
    }


    private void unregistReceiver() {
        Logger.debug(TAG, "unregistReceiver...");
        if (this.isRegistBRreceiver) {
            try {
                // SMS BR해제
                mContext.unregisterReceiver(this.mReceverSMS);
            } catch (Exception e) {
                Logger.error(TAG, "unregisterReceiver error : "
                        + e.getMessage());
            }
            this.isRegistBRreceiver = false;
        }
    }

    @Override
    public void pauseView() {
        Logger.debug(TAG, "pauseView()");
        super.pauseView();
        if (mAuthViewController != null) {
            mAuthViewController.onPause();
        }
    }

    @Override
    public void resumeView() {
        Logger.debug(TAG, "resumeView()");
        super.resumeView();
        if (mAuthViewController != null) {
            mAuthViewController.onResume();
        }
    }


    /**
     * 데이타 받아오는 함수
     */
    private void getData() {
        // 이미 로딩 중이면 리턴.
        if (isShowProgress()) {
            // The progress indicator doubles as a busy flag: while any request of this view is
            // running, this call is dropped, not queued.
            return;
        }

        // 로딩 프로그래스 띄우기...
        showProgress();

        // run() does the MY18 request on a pooled connection and returns its packet body; view()
        // then applies that body to the checkboxes.
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // 커넥션 풀에서 커넥션 꺼내 오기.
                ConnectionContext ctx = ConnectionManager.getInstance()
                        .getConnection();
                try {
                    // 커넥션 접속 확인 함수 호출.
                    ctx.open();

                    // 회원정보 요청
                    /** 리턴 데이타가 바디에 담겨 있어서 바디를 VO에 넣어줌 */
                    Object res = ctx.sendRequest("MY18", new String[0]).getPacketBody();
                    // The connection is closed in finally on both success and failure; the
                    // exception is rethrown so the task reports a failure instead of data.
                    return res;
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (null != ctx) {
                        ctx.close();
                    }
                }
            }

            // TaskResult에는 백그라운드 작업동안의 결과값이 담겨있는 클래스입니다.
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                // Hidden before branching, so the busy flag clears on both success and error.
                hideProgress();
                // Exception이 발생하지 않았을 시 !!
                if (result.code == 0 && null != result.data) {
                    CTR_MY18 data = (CTR_MY18) result.data;
                    try {
                        // Only "1" checks box 3; any other value leaves it as it is and does not
                        // uncheck it.
                        if ("1".equals(data.infoYn)) {
                            mAgreeCheckBox3.setChecked(true);
                        }
                        // getString throws JSONException when a key is missing. For example, with
                        // no email_yn the row tags are never set, so rows 4 and 5 stay inert
                        // because mClickListener2 returns on a null tag.
                        JSONObject myJsObj = new JSONObject(data.optInData);
                        String SMS = myJsObj.getString("sms_yn");
                        String PUSH = myJsObj.getString("push_yn");
                        String EMAIL = myJsObj.getString("email_yn");

                        JSONObject urlObj = new JSONObject(data.optInUrlInfo);
                        String SMSPUSHURL = urlObj.getString("sms_url");
                        String EMAILURL = urlObj.getString("email_url");
                        // The notice URLs are kept on the rows themselves so that mClickListener2
                        // can open them without a request.
                        mRow4Layout.setTag(SMSPUSHURL);
                        mRow5Layout.setTag(EMAILURL);

                        // SMS and push share one box: sms_yn "0" with push_yn "1" still checks box
                        // 4, and saveData later writes the box's value to both keys.
                        boolean isSmsPush = false;
                        if ("1".equals(SMS)) {
                            isSmsPush = true;
                        }
                        if ("1".equals(PUSH)) {
                            isSmsPush = true;
                        }
                        // setChecked triggers mAgreeCheckListener2, which re-runs isNoError and
                        // may tick all-box 2.
                        mAgreeCheckBox4.setChecked(isSmsPush);

                        boolean isEmail = false;
                        if ("1".equals(EMAIL)) {
                            isEmail = true;
                        }
                        mAgreeCheckBox5.setChecked(isEmail);

                    } catch (JSONException e) {
                        // Checkboxes set before the failing key keep their new state; no alert is
                        // shown.
                        e.printStackTrace();
                    }
                } else {
                    // 에러발생시 에러메세지를 alert로 보여줍니다.
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };

        // 백그라운드 작업을 실행해 주는 BackgroundTask 클래스 객체생성.
        BackgroundTask mTask = new BackgroundTask();
        // task 객체를 인자로 넣어줌.
        mTask.execute(task);
    }

    /**
     * Opt-in JSON keys; they must match those read in getData, and saveData uses them to build the
     * MY20 body.
     */
    private final String SMS_YN = "sms_yn";
    private final String PUSH_YN = "push_yn";
    private final String EMAIL_YN = "email_yn";
    private final String SMS_PUSH_URL = "sms_url";
    private final String EMAIL_URL = "email_url";

    /**
     * 뷰를 세팅하는 함수
     */
    private void initView() {

        // Inflated without a parent, then added with match-parent params so that the layout fills
        // this view.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.ui_promotion_main_renewal, null, false);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        // 디바이스 정보 가져오기.
        DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
        CDeviceInfo deviceInfo = deviceInfoManager.getDeviceInfo();
        CRAUserInfo raUserInfo = deviceInfoManager.getRaUserInfo();

        // 계정 텍스트뷰
        mAccountTextView = (CTextView) findViewById(R.id.my_account_textview);
        // 전체동의 체크박스1
        mAllCheckCheckBox = (CheckBox) findViewById(R.id.my_allcheck_checkbox);
        // 전체동의 체크박스
        mRAAllCheckBox = findViewById(R.id.ra_allcheck_checkbox);
        // row 1 layout
        mRow1Layout = findViewById(R.id.row1_layout);
        // row 2 layout
        mRow2Layout = findViewById(R.id.row2_layout);
        // row 3 layout
        mRow3Layout = findViewById(R.id.row3_layout);

        mRARow1Layout = findViewById(R.id.ra_row1_layout);
        mRARow2Layout = findViewById(R.id.ra_row2_layout);
        mRARow3Layout = findViewById(R.id.ra_row3_layout);

        // The RA section stays visible only when the app check passes, raServiceEnabled is set,
        // and there is either no RA user info or its level is "00". For example, level "01" hides
        // it.
        if (!DisplayUtil.isTStockApp() || !deviceInfo.raServiceEnabled
                || (raUserInfo != null && !"00".equals(raUserInfo.userLevel))) {
            View raLayout = findViewById(R.id.ra_service_layout);
            raLayout.setVisibility(View.GONE);
        }

        // row 1 클릭리스너 설정.
        mRow1Layout.setOnClickListener(mClickListener);
        // row 2 클릭리스너 설정.
        mRow2Layout.setOnClickListener(mClickListener);
        // row 3 클릭리스너 설정.
        mRow3Layout.setOnClickListener(mClickListener);

        mRARow1Layout.setOnClickListener(mClickListener);
        mRARow2Layout.setOnClickListener(mClickListener);
        mRARow3Layout.setOnClickListener(mClickListener);

        // 동의체크박스 1
        mAgreeCheckBox1 = (CheckBox) findViewById(R.id.my_agree_checkbox1);
        // 동의체크박스 2
        mAgreeCheckBox2 = (CheckBox) findViewById(R.id.my_agree_checkbox2);
        // 동의체크박스 3
        mAgreeCheckBox3 = (CheckBox) findViewById(R.id.my_agree_checkbox3);

        // 동의체크박스
        mRAAgreeCheckBox1 = findViewById(R.id.ra_agree_checkbox1);
        mRAAgreeCheckBox2 = findViewById(R.id.ra_agree_checkbox2);
        mRAAgreeCheckBox3 = findViewById(R.id.ra_agree_checkbox3);

        // 전송/ 앱운영
        mAllCheckCheckBox2 = (CheckBox) findViewById(R.id.my_allcheck_checkbox2);
        // 회원가입 동의 row4
        mRow4Layout = findViewById(R.id.row4_layout);
        // 회원가입 동의 row5
        mRow5Layout = findViewById(R.id.row5_layout);
        // Rows 4 and 5 open URLs taken from their tags, while rows 1–3 and the RA rows fetch URLs
        // through MY36.
        mRow4Layout.setOnClickListener(mClickListener2);
        mRow5Layout.setOnClickListener(mClickListener2);

        // 광고성 문자 수신 동의
        mAgreeCheckBox4 = (CheckBox) findViewById(R.id.my_agree_checkbox4);
        // 전송/앱운영 동의
        mAgreeCheckBox5 = (CheckBox) findViewById(R.id.my_agree_checkbox5);

        // 계정 텍스트뷰에 마스킹한 구글 아이디 입력.
        mAccountTextView.setText(ViewUtil.maskEmail(mGoogleId));

        // 회원가입 버튼 가져와서 클릭리스너 적용.
        mSubmitButton = (Button) findViewById(R.id.my_submit_button);
        mCancelButton = (Button) findViewById(R.id.my_cancel_button);
        mAllCheckButton = (Button) findViewById(R.id.all_check_btn);

        // 버튼 클릭 리스너를 설정함.
        mSubmitButton.setOnClickListener(mClickListener);
        mCancelButton.setOnClickListener(mClickListener);
        mAllCheckButton.setOnClickListener(mAllCheckButtonListener);

        // 전체체크박스 클릭리스너를 적용 시킨다.
        mAllCheckCheckBox.setOnCheckedChangeListener(mAllCheckListener);
        // Each group's all-box has its own listener; together with the per-box listeners below,
        // changes cascade in both directions.
        mRAAllCheckBox.setOnCheckedChangeListener(mAllCheckListener3);
        // 각각의 체크박스 클릭시 이벤트 함수를 적용 시킨다.
        mAgreeCheckBox1.setOnCheckedChangeListener(mAgreeCheckListener);
        mAgreeCheckBox2.setOnCheckedChangeListener(mAgreeCheckListener);
        mAgreeCheckBox3.setOnCheckedChangeListener(mAgreeCheckListener);

        mRAAgreeCheckBox1.setOnCheckedChangeListener(mRAAgreeCheckListener);
        mRAAgreeCheckBox2.setOnCheckedChangeListener(mRAAgreeCheckListener);
        mRAAgreeCheckBox3.setOnCheckedChangeListener(mRAAgreeCheckListener);

        // 전송, 앱운영
        mAllCheckCheckBox2.setOnCheckedChangeListener(mAllCheckListener2);
        mAgreeCheckBox4.setOnCheckedChangeListener(mAgreeCheckListener2);
        mAgreeCheckBox5.setOnCheckedChangeListener(mAgreeCheckListener2);

        // /////////////////////////////전화번호인증/////////////////////////////////////////////
        // SMS Auth Controller
        String phoneNo = "";
        // The phone number defaults to an empty string when no device info is available.
        if (deviceInfo != null) {
            phoneNo = deviceInfo.phoneNumber;
        }

        // The controller receives the inflated view and a callback into isNoError, so submit state
        // is also recomputed from the phone-auth side.
        mAuthViewController =
                new CSmsAuthViewHolderController(mContext, mGoogleId, this, view,
                        new ISmsAuthViewHolderControllerCallBack() {

                            @Override
                            public void checkIsNoError() {
                                isNoError();
                            }
                        }, phoneNo);
    }

    /**
     * 약관 전체 동의 버튼 리스너
     */
    View.OnClickListener mAllCheckButtonListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // 동의가 하나라도 안되어 있을 시
            boolean ischecked = !mRAAllCheckBox.isChecked() ||
                    !mAllCheckCheckBox.isChecked() ||
                    !mAllCheckCheckBox2.isChecked();

            mRAAllCheckBox.setChecked(ischecked);
            mAllCheckCheckBox.setChecked(ischecked);
            mAllCheckCheckBox2.setChecked(ischecked);
        }
    };

    CompoundButton.OnCheckedChangeListener mAllCheckListener =
            new CompoundButton.OnCheckedChangeListener() {

                // Unchecking clears boxes 1–3 only if all three are still checked. When the user
                // unticks box 2, mAgreeCheckListener clears this box, box 2 is already false, and
                // boxes 1 and 3 stay ticked.
                public void onCheckedChanged(CompoundButton bt, boolean isChecked) {
                    // 전체 동의 버튼이 눌려졌을 경우
                    if (isChecked) {
                        // 각각의 체크 박스 다 눌려준다.
                        mAgreeCheckBox1.setChecked(true);
                        mAgreeCheckBox2.setChecked(true);
                        mAgreeCheckBox3.setChecked(true);
                    } else {
                        // 모두 체크되어 있을 때만 전부 해제하고,
                        // 그렇지 않으면 그대로 둔다.
                        if (mAgreeCheckBox1.isChecked()
                                && mAgreeCheckBox2.isChecked()
                                && mAgreeCheckBox3.isChecked()) {
                            mAgreeCheckBox1.setChecked(false);
                            mAgreeCheckBox2.setChecked(false);
                            mAgreeCheckBox3.setChecked(false);

                        }
                    }

                }
            };


    /**
     * 전송/앱운영 광고성 전체 체크
     */
    CompoundButton.OnCheckedChangeListener mAllCheckListener2 =
            new CompoundButton.OnCheckedChangeListener() {
                // Same rule as mAllCheckListener, applied to boxes 4 and 5.
                public void onCheckedChanged(CompoundButton bt, boolean isChecked) {
                    if (isChecked) {
                        mAgreeCheckBox4.setChecked(true);
                        mAgreeCheckBox5.setChecked(true);
                    } else {
                        if (mAgreeCheckBox4.isChecked()
                                && mAgreeCheckBox5.isChecked()) {

                            mAgreeCheckBox4.setChecked(false);
                            mAgreeCheckBox5.setChecked(false);

                        }
                    }
                }
            };

    /**
     * RA 전체선택
     */
    CompoundButton.OnCheckedChangeListener mAllCheckListener3 =
            new CompoundButton.OnCheckedChangeListener() {
                // Same rule, applied to the three RA boxes.
                public void onCheckedChanged(CompoundButton bt, boolean isChecked) {
                    if (isChecked) {
                        mRAAgreeCheckBox1.setChecked(true);
                        mRAAgreeCheckBox2.setChecked(true);
                        mRAAgreeCheckBox3.setChecked(true);
                    } else {
                        if (mRAAgreeCheckBox1.isChecked()
                                && mRAAgreeCheckBox2.isChecked()
                                && mRAAgreeCheckBox3.isChecked()) {

                            mRAAgreeCheckBox1.setChecked(false);
                            mRAAgreeCheckBox2.setChecked(false);
                            mRAAgreeCheckBox3.setChecked(false);

                        }
                    }
                }
            };

    /**
     * 개별 체크박스에 대한 동작을 설정한다.
     */
    CompoundButton.OnCheckedChangeListener mAgreeCheckListener =
            new CompoundButton.OnCheckedChangeListener() {
                // Does not loop: CompoundButton.setChecked only notifies listeners when the state
                // actually changes, so re-checking an already checked all-box does nothing.
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // 회원가입 버튼의 활성여부를 설정한다.
                    isNoError();

                    // 개별 버튼이 해제되면 전체버튼도 해제한다.
                    if (!isChecked) {
                        // Keeps the all-box unchecked whenever any single box is unchecked;
                        // mAllCheckListener then leaves the other boxes alone.
                        if (true == mAllCheckCheckBox.isChecked()) {
                            mAllCheckCheckBox.setChecked(false);
                        }
                    }

                    // 개별 버튼이 모두 체크되었을 경우에는 전체버튼을 체크한다.
                    if (mAgreeCheckBox1.isChecked() && mAgreeCheckBox2.isChecked()
                            && mAgreeCheckBox3.isChecked()) {
                        // When the third box is ticked by hand, the all-box is ticked too.
                        mAllCheckCheckBox.setChecked(true);
                    }
                }
            };

    /**
     * 전송/앱운영 광고서 체크박스 체크 리스너
     */
    CompoundButton.OnCheckedChangeListener mAgreeCheckListener2 =
            new CompoundButton.OnCheckedChangeListener() {
                // Mirrors mAgreeCheckListener for boxes 4 and 5 and all-box 2; these boxes do not
                // change the isNoError outcome.
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // 회원가입 버튼의 활성여부를 설정한다.
                    isNoError();
                    // 개별 버튼이 해제되면 전체버튼도 해제한다.
                    if (!isChecked) {
                        if (true == mAllCheckCheckBox2.isChecked()) {
                            mAllCheckCheckBox2.setChecked(false);
                        }
                    }

                    // 개별 버튼이 모두 체크되었을 경우에는 전체버튼을 체크한다.
                    if (mAgreeCheckBox4.isChecked()
                            && mAgreeCheckBox5.isChecked()) {
                        mAllCheckCheckBox2.setChecked(true);
                    }
                }
            };

    CompoundButton.OnCheckedChangeListener mRAAgreeCheckListener =
            new CompoundButton.OnCheckedChangeListener() {
                // Mirrors mAgreeCheckListener for the RA boxes and mRAAllCheckBox.
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // 회원가입 버튼의 활성여부를 설정한다.
                    isNoError();
                    // 개별 버튼이 해제되면 전체버튼도 해제한다.
                    if (!isChecked) {
                        if (true == mRAAllCheckBox.isChecked()) {
                            mRAAllCheckBox.setChecked(false);
                        }
                    }

                    // 개별 버튼이 모두 체크되었을 경우에는 전체버튼을 체크한다.
                    if (mRAAgreeCheckBox1.isChecked()
                            && mRAAgreeCheckBox2.isChecked()
                            && mRAAgreeCheckBox3.isChecked()) {
                        mRAAllCheckBox.setChecked(true);
                    }
                }
            };

    /**
     * 회원가입 버튼의 활성 여부를 설정하는 함수
     */
    private boolean isNoError() {
        // Box 3, boxes 4–5 and the RA boxes are not part of this condition, so submit can be
        // enabled without them.
        boolean isTrue = false;
        // 필수 동의 1, 2가 눌렸고 핸드폰 번호가 유효할 때 만 Enable
        if (mAgreeCheckBox1.isChecked()
                && mAgreeCheckBox2.isChecked()
                && mAuthViewController.isPhoneNoValid()) {
            isTrue = true;
        }

        // Both enabled and clickable are set, so a disabled button ignores taps.
        mSubmitButton.setEnabled(isTrue);
        mSubmitButton.setClickable(isTrue);
        return isTrue;
    }


    /**
     * 회원가입 클릭 이벤트 리스너.
     */
    private View.OnClickListener mClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves the submit and cancel buttons and the six terms rows,
                    // and branches on the view id.
                    int vid = v.getId();
                    // 회원 등록.
                    if (vid == R.id.my_submit_button) {
                        // Registration starts only if the controller's checkVerfied returns true;
                        // the controller's phone number is used, not the device's.
                        boolean isNext = mAuthViewController.checkVerfied();
                        if (isNext) {
                            registUserInfo(mGoogleId, mAuthViewController.getPhoneNo());
                        }
                    } else if (vid == R.id.my_cancel_button) {
                        Activity activity = (Activity) mContext;
                        // Cancel closes the host activity with no result set.
                        activity.finish();
                    } else if (vid == R.id.row1_layout) {
                        showAgreeInfo(AGREE_TYPE_TERMS_OF_TSTOCK, "aT stock 이용약관");
                    } else if (vid == R.id.row2_layout) {
                        showAgreeInfo(AGREE_TYPE_COLLECTION_OF_PER,
                                "개인정보 수집 및 이용 안내");
                    } else if (vid == R.id.row3_layout) {
                        showAgreeInfo(AGREE_TYPE_DISCLOSURE_OF_PER,
                                "개인정보수집이용 동의 안내");
                    } else if (vid == R.id.ra_row1_layout) {
                        showAgreeInfo(AGREE_TYPE_RA_PERSON, "개인정보 이용 안내");
                    } else if (vid == R.id.ra_row2_layout) {
                        showAgreeInfo(AGREE_TYPE_RA_SERVICE, "RA 이용약관");
                    } else if (vid == R.id.ra_row3_layout) {
                        showAgreeInfo(AGREE_TYPE_RA_MARKETING, "마케팅 이용 약관");
                    }
                }
            };

    /**
     * 광고성 정보 / 전송·앱운영 안내 row 클릭 리스너 (row의 tag에 안내 url이 담겨 있음)
     */
    private View.OnClickListener mClickListener2 =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int vid = v.getId();
                    // With no tag yet (MY18 still pending or its parsing failed), a tap does
                    // nothing.
                    if (null == v.getTag()) {
                        return;
                    }
                    String url = v.getTag().toString();
                    Intent intent = new Intent(mContext, CRegistAgreeActivity.class);
                    // Opens the same agreement activity as showAgreeInfo, with the URL taken from
                    // the tag and the title chosen by row.
                    intent.putExtra("_intent_type_regist", CRegistAgreeView.AGREE_TYPE_COLLECTION_OF_PER);

                    if (vid == R.id.row4_layout) {
                        String title = "광고성 정보 전송 안내";
                        intent.putExtra("_intent_agree_title", title);
                        intent.putExtra("_intent_agree_url", url);
                    } else if (vid == R.id.row5_layout) {
                        String title = "전송/앱운영 및 자산운영 현황보고 안내";
                        intent.putExtra("_intent_agree_title", title);
                        intent.putExtra("_intent_agree_url", url);
                    }
                    mContext.startActivity(intent);
                }
            };


    /**
     * Used both when starting the profile screen and as the incoming request code that decides
     * whether the depth ids are forwarded.
     */
    private int REQUEST_CODE_COMPLETED = 1053;


    /**
     * 회원 정보를 서버에 등록한다.
     */
    private void registUserInfo(final String googleId, final String phoneNo) {
        // 이미 로딩 중이면 리턴.
        if (isShowProgress()) {
            // Also dropped when a request is running, so repeated submit taps during MY28 have no
            // effect.
            return;
        }

        // 로딩 프로그래스 띄우기...
        showProgress();

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // 커넥션 풀에서 커넥션 꺼내 오기.
                ConnectionContext ctx = ConnectionManager.getInstance()
                        .getConnection();
                try {
                    // 커넥션 접속 확인 함수 호출.
                    ctx.open();

                    // MY28 fields are the encrypted google id, the encrypted device key, the
                    // literal "2" and the encrypted phone number, in that order.
                    Encryptor encryptor = new Encryptor();
                    // 구글 아이디, 단말키, 핸드폰 번호를 암호화해서 서버로 전송.
                    /** 리턴 데이타가 바디에 담겨 있어서 바디를 VO에 넣어줌 */
                    Object res = ctx.sendRequest("MY28", new String[]{
                            new String(encryptor.encrypt4(mGoogleId)),
                            new String(encryptor.encrypt4(PacketHelper.getDeviceKey())),
                            "2",
                            new String(encryptor.encrypt4(phoneNo))}).getPacketBody();
                    return res;
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (null != ctx) {
                        ctx.close();
                    }
                }
            }

            // TaskResult에는 백그라운드 작업동안의 결과값이 담겨있는 클래스입니다.
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                hideProgress();
                // Exception이 발생하지 않았을 시 !!
                if (result.code == 0 && null != result.data) {
                    // When the extra is absent the default 1054 is used, which is not 1053, so the
                    // depth ids are not copied.
                    int requestCode =
                            mIntent.getIntExtra("_intent_request_code", 1054);

                    // 프로필 등록 화면으로 이동.
                    Intent intent = new Intent(mContext, CRegistProfileActivity.class);
                    intent.putExtra("_intent_google_id", googleId);
                    intent.putExtra("_intent_phone_no", phoneNo);
                    if (requestCode == REQUEST_CODE_COMPLETED) {
                        // Each missing depth id is forwarded as -1.
                        int onedepthid = mIntent.getIntExtra("_intent_one_depth_id", -1);
                        int twodepthid = mIntent.getIntExtra("_intent_two_depth_id", -1);
                        int threedepthid = mIntent.getIntExtra("_intent_three_depth_id", -1);
                        intent.putExtra("_intent_one_depth_id", onedepthid);
                        intent.putExtra("_intent_two_depth_id", twodepthid);
                        intent.putExtra("_intent_three_depth_id", threedepthid);
                    }

                    // freeJoin uses the device's normalized phone number, not the number verified
                    // on this screen.
                    if (mRAAgreeCheckBox1.isChecked() && mRAAgreeCheckBox2.isChecked()) {
                        DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
                        CDeviceInfo deviceInfo = deviceInfoManager.getDeviceInfo();
                        RelayApi.init().freeJoin(deviceInfo.accountNo,
                                deviceInfoManager.normalizePhoneNumber(deviceInfo.phoneNumber),
                                mRAAgreeCheckBox3.isChecked(),
                                new ApiCallback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        // saveData is called on both success and failure, so the
                                        // RA outcome never blocks registration. Progress is
                                        // already hidden at this point, so saveData's busy check
                                        // passes.
                                        saveData(intent);
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        saveData(intent);
                                    }
                                });
                    } else {
                        // Without RA consents 1 and 2, the flow goes straight to saving the
                        // opt-ins.
                        saveData(intent);
                    }
                } else {
                    // 에러발생시 에러메세지를 alert로 보여줍니다.
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };
        // 백그라운드 작업을 실행해 주는 BackgroundTask 클래스 객체생성.
        BackgroundTask mTask = new BackgroundTask();
        // task 객체를 인자로 넣어줌.
        mTask.execute(task);
    }

    /**
     * MY20 수신 동의 저장
     *
     * @param intent 다음 화면을 보여줄 intent
     */
    private void saveData(final Intent intent) {
        // 이미 로딩 중이면 리턴.
        if (isShowProgress()) {
            // Reached with progress hidden, because registUserInfo clears it before any freeJoin
            // or saveData call.
            return;
        }
        // 로딩 프로그래스 띄우기...
        showProgress();

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // The outer catch passes any Throwable, including checked JSONException, through
                // rethrow so run() does not have to declare it.
                try {
                    // 커넥션 풀에서 커넥션 꺼내 오기.
                    ConnectionContext ctx = ConnectionManager.getInstance()
                            .getConnection();

                    try {
                        // 커넥션 접속 확인 함수 호출.
                        ctx.open();

                        // Box 4 drives both sms_yn and push_yn. For example, box 4 checked and box
                        // 5 not gives {"sms_yn":1,"push_yn":1,"email_yn":0}.
                        int isSmsPushYn = mAgreeCheckBox4.isChecked() ? 1 : 0;
                        int isEmailYn = mAgreeCheckBox5.isChecked() ? 1 : 0;
                        JSONObject myJsObj = new JSONObject();
                        myJsObj.put(SMS_YN, isSmsPushYn);
                        myJsObj.put(PUSH_YN, isSmsPushYn);
                        myJsObj.put(EMAIL_YN, isEmailYn);
                        // The JSON holds only ASCII keys and digits, so its character length
                        // equals the byte length of getBytes(). That length, zero-padded to width
                        // 3, goes first, followed by the JSON as both a field and the body.
                        String optInJson = myJsObj.toString();

                        /** 리턴 데이타가 바디에 담겨 있어서 바디를 VO에 넣어줌 */
                        Object res = ctx.sendRequestWithBody("MY20",
                                new String[]{ViewUtil.padLeftZeros(String.valueOf(optInJson.length()), 3),
                                        optInJson}, optInJson.getBytes()).getPacketBody();
                        return res;
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        if (null != ctx) {
                            ctx.close();
                        }
                    }
                } catch (Throwable t) {
                    // JSONException 등 체크 예외를 그대로 다시 던진다.
                    throw rethrow(t);
                }
            }

            // TaskResult에는 백그라운드 작업동안의 결과값이 담겨있는 클래스입니다.
            public void view(BackgroundTask.TaskResult result) {
                // The code below does not depend on the result, so a failed MY20 still leads to
                // the profile screen.
                super.view(result);
                hideProgress();
                // Exception이 발생하지 않았을 시 !!
                if (result.code == 0) {
                    Object data = result.data;
                }

                // Push is enabled only when box 4 is checked; an unchecked box does not disable
                // it. The profile screen is then started for REQUEST_CODE_COMPLETED.
                if (mAgreeCheckBox4.isChecked()) {
                    setConfigPush();
                }

                // sms, email 설정하고
                ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_COMPLETED);
            }

            // The unchecked cast to T, which is inferred as unchecked at the call site, lets any
            // Throwable leave run() unchanged; the returned RuntimeException is never produced.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        };

        // 백그라운드 작업을 실행해 주는 BackgroundTask 클래스 객체생성.
        BackgroundTask mTask = new BackgroundTask();
        // task 객체를 인자로 넣어줌.
        mTask.execute(task);
    }

    /**
     * Sets the shared app-info flag first so that FcmPushManager gets the same value; returns
     * false unconditionally.
     */
    private boolean setConfigPush() {
        DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
        CAppInfo appInfo = deviceInfoManager.getAppInfo();
        appInfo.fcmPushEnabled = true;
        FcmPushManager.getInstance().setPushEnabled(mContext, appInfo.fcmPushEnabled);
        return false;
    }

    /**
     * 약관 정보를 가져와 약관 화면을 보여주는 함수
     *
     * @param type 약관 타입
     * @param titleStr 타이틀 문자열
     */
    @SuppressWarnings("Duplicates")
    private void showAgreeInfo(final int type, final String titleStr) {
        // 이미 로딩 중이면 리턴.
        if (isShowProgress()) {
            // A second row tap while the terms are loading is ignored.
            return;
        }

        // 로딩 프로그래스 띄우기...
        showProgress();

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // After the first successful MY36, the cached result is returned and later row
                // taps skip the network.
                if (null != mAgreeInfoTr) {
                    return mAgreeInfoTr;
                }
                // 커넥션 풀에서 커넥션 꺼내 오기.
                ConnectionContext ctx = ConnectionManager.getInstance()
                        .getConnection();
                try {
                    // 커넥션 접속 확인 함수 호출.
                    ctx.open();

                    /** 리턴 데이타가 바디에 담겨 있어서 바디를 VO에 넣어줌 */
                    Object res = ctx.sendRequest("MY36", null).getPacketBody();
                    return res;
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (null != ctx) {
                        ctx.close();
                    }
                }
            }

            // TaskResult에는 백그라운드 작업동안의 결과값이 담겨있는 클래스입니다.
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                hideProgress();
                // Exception이 발생하지 않았을 시 !!
                if (result.code == 0 && null != result.data) {
                    CTR_MY36 data = (CTR_MY36) result.data;

                    // Cached here so later calls are answered from run() without a request.
                    mAgreeInfoTr = data;

                    // Screen type 2 and the title are always set; the URL extra depends on type,
                    // and a type matched by no branch adds none.
                    Intent intent =
                            new Intent(mContext, CRegistAgreeActivity.class);
                    // 화면 종류 설정
                    intent.putExtra("_intent_type_regist", 2);
                    intent.putExtra("_intent_agree_title",
                            titleStr);

                    if (type == AGREE_TYPE_TERMS_OF_TSTOCK) {
                        // 이용약관
                        intent.putExtra("_intent_agree_url",
                                data.termsOfTstockUrl);
                    } else if (type == AGREE_TYPE_COLLECTION_OF_PER) {
                        // 수집 및 이용 동의
                        intent.putExtra("_intent_agree_url",
                                data.collectionOfPersonalInfoUrl);
                    } else if (type == AGREE_TYPE_DISCLOSURE_OF_PER) {
                        // 수집 및 이용동의
                        intent.putExtra("_intent_agree_url",
                                data.disclosureOfPersonalUrl);
                    } else if (type == AGREE_TYPE_RA_PERSON) {
                        intent.putExtra("_intent_agree_url",
                                data.ravasTermsPersonUrl);
                    } else if (type == AGREE_TYPE_RA_SERVICE) {
                        intent.putExtra("_intent_agree_url",
                                data.ravasTermsServiceUrl);
                    } else if (type == AGREE_TYPE_RA_MARKETING) {
                        intent.putExtra("_intent_agree_url",
                                data.ravasTermsMarketingUrl);
                    }
                    // Any failed MY36 shows an alert and leaves mAgreeInfoTr null, so the next tap
                    // tries again.
                    mContext.startActivity(intent);
                } else {
                    // 에러발생시 에러메세지를 alert로 보여줍니다.
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };

        // 백그라운드 작업을 실행해 주는 BackgroundTask 클래스 객체생성.
        BackgroundTask mTask = new BackgroundTask();
        // task 객체를 인자로 넣어줌.
        mTask.execute(task);

    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        // The receiver is registered only on the first attach, while every detach unregisters it,
        // so after a detach and reattach it stays off.
        registReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering is guarded by isRegistBRreceiver, so repeated detaches are harmless.
        unregistReceiver();
    }

    @Override
    public boolean onLayoutBackPressed() {
        // Never claims the back press.
        return false;
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        super.onLayoutActivityResult(requestCode, resultCode, data);
        Logger.debug("onLayoutActivityResult CRegistAgreeView", "onLayoutActivityResult" + resultCode + "," + requestCode);
        // Only an OK result from the profile screen ends this screen, passing that result and its
        // data on to the caller; other results leave the screen open.
        if (requestCode == REQUEST_CODE_COMPLETED && resultCode == Activity.RESULT_OK) {
            ((Activity) mContext).setResult(Activity.RESULT_OK, data);
            ((Activity) mContext).finish();
        }
        return super.onLayoutActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSmsReceived(String messageBody) {
        // Forwards the message body unchanged to the auth controller, if it exists.
        if (null != mAuthViewController) {
            mAuthViewController.onSmsReceived(messageBody);
        }
    }
}
