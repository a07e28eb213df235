/*
 * Base layout for content screens. It tracks window attachment, supplies default IBaseLayout
 * hooks, sends a selected CEventInfo to a fixed menu path, and runs a Google-account sign-in flow.
 * Sign-in starts in requestAuthDialogForCallBack or requestAuthDialogForMenuMove. On API 26 and up
 * the first one uses the system account chooser, whose result comes back through
 * onLayoutActivityResult; otherwise showGoogleAuthDialog lists the accounts in a custom dialog.
 * Each path ends in requestAuthInfo, which sends an MY01 request on a BackgroundTask and then
 * saves the login, selects a menu or starts registration. Outcomes go to an
 * IAccountAuthDialogCallBack, and the dialog listeners share the mDialog and mSelectedIdx fields.
 */
package common.UI.Component.Content;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.CUserInfo;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_MY01;
import common.Data.Network.PacketHelper;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.Component.CCustomDialog;
import common.UI.My.Regist.CRegistAgreeActivity;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;
import common.util.ToastUtils;

/**
 * Most IBaseLayout hooks are empty, return false or only log, so subclasses override just what
 * they need; onAttachedToWindow is final, and subclasses get onFirstAttachedToWindow instead.
 */
public class CBaseView extends LinearLayout implements IBaseLayout {
    private static final String TAG = CBaseView.class.getSimpleName();

    /**
     * Position of the checked row in the account list. It is reset to 0 each time the list dialog
     * is built, so the first row starts checked, and the dismiss listener reads it to pick the
     * account.
     */
    private int mSelectedIdx = 0;

    /**
     * The dialog currently in use by the sign-in flow. Its listeners read the positive button's
     * tag on dismiss ("Y" or "Y2") to tell which action closed it. Both the account list and the
     * already-registered confirmation are stored here.
     */
    private CCustomDialog mDialog;

    /**
     * True between attach and detach. Because onDetachedFromWindow clears it,
     * onFirstAttachedToWindow runs again on every attach that follows a detach.
     */
    private boolean mIsAttached;

    /**
     * Arguments given through the two-argument constructor or setBundle; null when the view is
     * built any other way.
     */
    private Bundle mBundle;

    /**
     * Static, so one callback is shared by every CBaseView. onLayoutActivityResult reports chooser
     * and registration results only to this field, and does nothing while it is null.
     */
    private static IAccountAuthDialogCallBack mAuthCallBack;

    /**
     * Request code for the system account chooser used on API 26 and later; onLayoutActivityResult
     * matches results against it.
     */
    static final int REQUEST_CODE_GOOGLE_ACCOUNT = 12345;

    /**
     * Receives sign-in progress and outcome. Most outcome paths call callShowProgress just before
     * onAuthFailed or onAuthSuccessed, and callHideProgresss runs before a dialog or another
     * screen takes over.
     */
    public interface IAccountAuthDialogCallBack {
        public void callShowProgress();
        public void callHideProgresss();

        public void onAuthSuccessed();

        public void onAuthFailed();
    }

    /**
     * 생성자
     *
     * @param context
     */
    public CBaseView(Context context) {
        super(context);
    }

    /**
     * 생성자
     *
     * @param context
     * @param bundle
     */
    public CBaseView(Context context, Bundle bundle) {
        super(context);

        this.mBundle = bundle;
    }

    /**
     * 생성자
     *
     * @param context
     * @param attrs
     */
    public CBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBundle(Bundle bundle) {
        this.mBundle = bundle;
    }

    public Bundle getBundle() {
        return this.mBundle;
    }

    /**
     * Attached 관련 메쏘드
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 최초 부착 시에만 onFirstAttachedToWindow 호출
        if (!mIsAttached) {
            mIsAttached = true;
            // The flag is set before the hook runs, so a nested attach during the hook does not
            // call it twice.
            onFirstAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mIsAttached = false;
    }

    protected void onFirstAttachedToWindow() {

    }

    /**
     * Both accessors read the same flag, so exactly one of them is true at any time.
     */
    public final boolean isAttached() {
        return mIsAttached;
    }

    public final boolean isDetached() {
        return !mIsAttached;
    }

    /**
     * 생명주기 관련 메쏘드
     */
    @Override
    public void resumeView() {
        // Every resume reports view flag 2 through updateViewFlag, which only logs here;
        // subclasses that override updateViewFlag receive it.
        updateViewFlag(2);
    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd() {

    }

    @Override
    public void changeOrientation(int orientation) {

    }

    @Override
    public void onHistoryBack() {
        // Coming back to this view from history is handled like a resume.
        resumeView();
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        // True is returned for the two request codes handled here so the caller can stop looking;
        // any other code gives false.
        if (REQUEST_CODE_GOOGLE_ACCOUNT == requestCode) {
            // A null result intent means the chooser was cancelled or no account was added, so the
            // flow ends as failed.
            if (null == data) {
                // 계정추가 취소 했거나 추가 실패
                if (null != mAuthCallBack) {
                    mAuthCallBack.callShowProgress();
                    mAuthCallBack.onAuthFailed();
                }
            } else {
                Bundle extras = data.getExtras();
                // The chosen account name becomes the Google ID sent with MY01.
                String id = extras.getString(AccountManager.KEY_ACCOUNT_NAME);
                String type = extras.getString(AccountManager.KEY_ACCOUNT_TYPE);

                if (null != mAuthCallBack) {
                    mAuthCallBack.callShowProgress();
                    // No menu intent is passed, so a successful check ends in onAuthSuccessed or
                    // in registration under request code 1054.
                    requestAuthInfo(id, null, mAuthCallBack);
                }
            }

            return true;
        } else if (1054 == requestCode) {
            if (null != mAuthCallBack) {
                if (Activity.RESULT_OK == resultCode) {
                    mAuthCallBack.callShowProgress();
                    mAuthCallBack.onAuthSuccessed();
                } else {
                    mAuthCallBack.callShowProgress();
                    mAuthCallBack.onAuthFailed();
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean onLayoutPrepareOptionsMenu(Menu menu) {
        // False here, and in the two overrides below, tells the host that this view did not
        // consume the menu or back event.
        return false;
    }

    @Override
    public boolean onLayoutOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onLayoutBackPressed() {
        return false;
    }

    @Override
    public void onLayoutRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.info(TAG, "onLayoutRequestPermissionsResult.CBaseView");
    }

    @Override
    public void onScreenOff() {

    }

    @Override
    public void pauseView() {
        // Pausing any view disconnects the connection held by the ConnectionManager singleton.
        ConnectionManager.getInstance().disconnect();
    }

    @Override
    public void onUpdateEventChanged(final CEventInfo event) {
        if (Logger.enabled) Logger.debug(TAG, "onUpdateEventChanged():code=" + event.code);

        Context context = getContext();
        // Only a CCommonActivity host can switch menus; in any other context the event is ignored.
        if (context instanceof CCommonActivity) {
            final CCommonActivity activity = (CCommonActivity) context;

            // The toast appears only when debug logging is enabled.
            if (Logger.enabled) {
                ToastUtils.showToastWithDuration(getContext(), "종목(" + event.code + ", " + event.name + ")이 선택되었습니다.\n호가 화면으로 이동합니다.", Toast.LENGTH_SHORT);
            }

            // The event is stored in DeviceInfoManager, then one fixed three-level menu path is
            // selected, using the same depth-id keys that moveRegistActivity and requestAuthInfo
            // copy.
            DeviceInfoManager.getInstance().setEventInfo(event);

            Bundle bundle = new Bundle();
            bundle.putInt("_intent_one_depth_id", 2000000);
            bundle.putInt("_intent_two_depth_id", 2010000);
            bundle.putInt("_intent_three_depth_id", 2010010);
            activity.doSelectMenu(bundle);
        }
    }

    @Override
    public void onUpdateEventChanged(CEventInfo[] events) {

    }

    @Override
    public void pushPacketData(CPacketData packetData) {

    }

    @Override
    public void updateViewFlag(int viewFlag) {
        if (Logger.enabled) Logger.debug(TAG, "updateViewFlag():flag=" + viewFlag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void setTargetView(View view) {

    }

    protected final boolean isMember() {
        // Membership comes from the current user info's special-account flag, not from any state
        // held by this view.
        return DeviceInfoManager.getInstance().getUserInfo().isSpecialAccount();
    }

    /*
     * 회원가입 화면 호출
     * 메뉴 이동 정보가 있으면 메뉴 이동용, 없으면 인증용 요청 코드로 실행한다.
     */
    private void moveRegistActivity(String googleID, Intent menuIntent) {
        Intent intent = new Intent(getContext(), CRegistAgreeActivity.class);
        // The Google ID and, below, the request code both travel as extras to the registration
        // screen.
        intent.putExtra("_intent_google_id", googleID);

        // 회원가입 결과 처리
        int requestCode = 0;
        // With a menu intent, its three depth ids are copied (each -1 when absent) and 1053 is
        // used. Without one, 1054 is used, and onLayoutActivityResult turns that result into a
        // success or failure callback.
        if (null != menuIntent ) {      // 메뉴 이동 요청인 경우
            int nFirstID = menuIntent.getIntExtra("_intent_one_depth_id", -1);
            int nSecondID = menuIntent.getIntExtra("_intent_two_depth_id", -1);
            int nThirdID = menuIntent.getIntExtra("_intent_three_depth_id", -1);

            intent.putExtra("_intent_one_depth_id", nFirstID);
            intent.putExtra("_intent_two_depth_id", nSecondID);
            intent.putExtra("_intent_three_depth_id", nThirdID);

            requestCode = 1053;
        } else {
            // 인증 요구 정보가 없으므로 진행바 처리
            mAuthCallBack.callHideProgresss();

            requestCode = 1054;
        }

        intent.putExtra("_intent_request_code", requestCode);

        ((Activity)getContext()).startActivityForResult(intent, requestCode);
    }

    /**
     * API 호출을 통해 인증을 받는다.
     *
     * @param googleID 선택된 구글 계정
     */
    private final void requestAuthInfo(final String googleID, final Intent intent, final IAccountAuthDialogCallBack authCallBack) {
        // run sends the request and view handles its result. keyType and authKey are task fields
        // so that the confirm dialog's dismiss listener can save the same values that run sent.
        BackgroundTask.Task task = new BackgroundTask.Task() {
            private String keyType = "";
            private String authKey = "";

            @Override
            public Object run() {

                ConnectionContext connection = ConnectionManager.getInstance().getConnection();

                try {
                    // The connection is opened for this one request and closed in finally, whether
                    // the send returns or throws.
                    connection.open();

                    // 구글 계정이 없으면 단말 키로 인증
                    if (null == googleID || 0 == googleID.trim().length()) {
                        keyType = "1";
                        authKey = PacketHelper.getDeviceKey();
                    } else {
                        keyType = "2";
                        authKey = googleID;
                    }
                    // Only the packet body is returned; view casts it to CTR_MY01.
                    return connection.sendRequest("MY01", new String[]{keyType, authKey}).getPacketBody();

                } catch (Exception e) {
                    throw e;
                } finally {
                    if (null != connection) connection.close();
                }

            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                // Progress is hidden before any dialog shows, and each dialog's dismiss shows it
                // again before reporting.
                authCallBack.callHideProgresss();
                // Only code 0 is treated as a reply; any other code shows result.message and ends
                // as failed.
                switch (result.code) {
                    case 0:
                        // Code 0 without data still counts as a failure, after result.message is
                        // shown.
                        if (null == result.data) {
                            DialogHelper.showAlert(getContext(), result.message, Toast.LENGTH_SHORT, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    authCallBack.callShowProgress();
                                    authCallBack.onAuthFailed();
                                }
                            });
                            return;
                        }

                        final CTR_MY01 tr = (CTR_MY01) result.data;

                        // Grades 2 and 3 lead to the already-registered confirmation; any other
                        // grade goes to registration.
                        if (2 == tr.userGrade
                                || 3 == tr.userGrade) {

                            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Tagging the positive button is how the dismiss listener
                                    // tells a confirmation apart from any other way of closing.
                                    mDialog.getPositiveButton().setTag("Y");
                                }
                            };

                            // The ID is masked only for display; the full ID is what gets saved.
                            final String maskEmail = ViewUtil.maskEmail(googleID);
                            String message = "이미 등록된 사용자입니다.\n[" + maskEmail + "]을 사용하시겠습니까?";
                            mDialog = DialogHelper.showAlert(getContext(), message, Toast.LENGTH_LONG, positiveListener, null, new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                    // Only a "Y" tag counts as confirmation; any other tag,
                                    // including none, ends in failure.
                                    if ("Y".equals(mDialog.getPositiveButton().getTag())) {

                                        // The in-memory user info takes the ID and grade. The same
                                        // values plus key type and key go to preferences, with the
                                        // ID and key encrypted by PreferenceStore and the grade
                                        // and key type stored as they are.
                                        CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
                                        userInfo.email      	        = googleID;
                                        userInfo.accountType    		= tr.userGrade;

                                        PreferenceStore store = PreferenceStore.getInstance(getContext());
                                        SharedPreferences.Editor editor = store.getPreferences().edit();
                                        //편집을 통해 값을 설정
                                        editor.putString("_login_google_id", store.encrypt(googleID));
                                        editor.putInt("_login_user_grade", userInfo.accountType);
                                        editor.putString("_login_auth_type", keyType);
                                        editor.putString("_login_auth_key", store.encrypt(authKey));

                                        // commit writes synchronously, so the values are stored
                                        // before the menu switch or success callback below.
                                        editor.commit();		// 저장

                                        // With a menu intent the flow ends by selecting its menu
                                        // path. Without one it reports success through the static
                                        // mAuthCallBack, not the authCallBack argument, so nothing
                                        // is reported while that field is null.
                                        if (null != intent) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("_intent_one_depth_id", 		intent.getIntExtra("_intent_one_depth_id", 		-1));
                                            bundle.putInt("_intent_two_depth_id", 		intent.getIntExtra("_intent_two_depth_id", 		-1));
                                            bundle.putInt("_intent_three_depth_id", 	intent.getIntExtra("_intent_three_depth_id", 	-1));

                                            ((CBaseActivity) getContext()).doSelectMenu(bundle);

                                        } else {
                                            if (null != mAuthCallBack) {
                                                mAuthCallBack.callShowProgress();
                                                mAuthCallBack.onAuthSuccessed();
                                            }
                                        }
                                    } else {
                                        authCallBack.callShowProgress();
                                        authCallBack.onAuthFailed();
                                    }
                                }
                            });
                        } else {
                            // Other grades start registration; which request code it uses depends
                            // on whether a menu intent exists.
                            moveRegistActivity(googleID, intent);
                        }

                        break;

                    default:
                        DialogHelper.showAlert(getContext(), result.message, Toast.LENGTH_SHORT, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                authCallBack.callShowProgress();
                                authCallBack.onAuthFailed();
                            }
                        });
                        break;
                }
            }
        };

        new BackgroundTask().execute(task);
    }

    /**
     * 구글 계정으로 로그인 하기 위한 다이얼로그
     *
     * @param authCallBack
     */
    private final void showGoogleAuthDialog(final Intent intent, final IAccountAuthDialogCallBack authCallBack) {

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {

                // Only "com.google" accounts are listed. An empty array is returned as null, which
                // view turns into an empty list.
                Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.google");
                if (null != accounts && 0 != accounts.length) return accounts;

                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                // On code 0 the dialog is built even with no accounts, leaving only the
                // create-account row.
                if (0 == result.code) {
                    // 계정인증 초기화
                    mSelectedIdx = 0;
                    mDialog = new CCustomDialog(getContext());
                    // Auto-dismiss is turned off, and the listeners below call dismiss themselves
                    // when a choice should close the dialog.
                    mDialog.setAutoDismiss(false);

                    Account[] accounts = new Account[]{};
                    if (null != result.data) {
                        accounts = (Account[]) result.data;
                    }

                    if (Logger.enabled) Logger.info(TAG, "account count=" + accounts.length);

                    // Each row shows a masked form of the account name and keeps the raw name as
                    // the name view's tag. The last row is the create-account entry and shows only
                    // the icon.
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.ui_common_list_row_google, R.id.name_text) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);

                            TextView nameText = (TextView) view.findViewById(R.id.name_text);
                            View imgText = view.findViewById(R.id.icon_img);
                            CheckBox cbGoogleAccount = (CheckBox) view.findViewById(R.id.radio_button);

                            //데이터 설정후 이름으로 이메일마스킹
                            String id = nameText.getText().toString();
                            nameText.setTag(id);
                            nameText.setText(ViewUtil.maskEmail(id));

                            // getCount() - 1 is the create-account row added last; for example,
                            // with two accounts it is position 2.
                            if (position == getCount() - 1) {
                                imgText.setVisibility(View.VISIBLE);
                                nameText.setVisibility(View.GONE);
                                cbGoogleAccount.setVisibility(View.GONE);

                            } else {
                                imgText.setVisibility(View.GONE);
                                nameText.setVisibility(View.VISIBLE);
                                cbGoogleAccount.setVisibility(View.VISIBLE);
                            }

                            // Both branches set the checkbox, so a recycled row never keeps a
                            // stale check; only the row at mSelectedIdx is checked.
                            if (mSelectedIdx == position) cbGoogleAccount.setChecked(true);
                            else cbGoogleAccount.setChecked(false);

                            return (view);
                        }
                    };

                    for (Account account : accounts) {
                        adapter.add(account.name);
                    }

                    // Added after all accounts so it is always the last item, which the listeners
                    // find as getCount() - 1.
                    adapter.add("+ 구글계정 만들기");

                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping the create row tags "Y2" and closes the dialog; tapping an
                            // account only moves the check and redraws.
                            mSelectedIdx = which;

                            if (which == adapter.getCount() - 1) {
                                mDialog.getPositiveButton().setTag("Y2");
                                dialog.dismiss();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    };

                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Y" marks an explicit confirmation for the dismiss listener.
                            mDialog.getPositiveButton().setTag("Y");
                            dialog.dismiss();
                        }
                    };

                    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            // The tag decides the path on dismiss. "Y" on an account row sends
                            // that account to requestAuthInfo, and "Y2" opens account creation.
                            // Everything else, including "Y" while the create row is selected,
                            // ends in failure.
                            if ("Y".equals(mDialog.getPositiveButton().getTag())) {
                                if (mSelectedIdx != adapter.getCount() - 1) {
                                    authCallBack.callShowProgress();
                                    // getItem returns the unmasked name, since masking is applied
                                    // only to the row view.
                                    String googleID = adapter.getItem(mSelectedIdx);

                                    requestAuthInfo(googleID, intent, authCallBack);
                                    return;
                                } else {
                                    Logger.debug(TAG, "구글 계정 선택 : selected index error");
                                }
                            } else if ("Y2".equals(mDialog.getPositiveButton().getTag())) {
                                // Account creation continues the flow with the same intent and
                                // callback.
                                addGoogleAccount(intent, authCallBack);
                                return;
                            }

                            authCallBack.callShowProgress();
                            authCallBack.onAuthFailed();
                        }
                    };

                    mDialog.setTitle("구글계정 선택");
                    mDialog.setComment("Price Board에 등록할 구글계정을 선택해 주세요.");
                    mDialog.setAdapter(adapter, onClickListener);
                    mDialog.setPositiveButton("확인", positiveListener);
                    mDialog.setOnDismissListener(dismissListener);

                    Button btnConfirm = mDialog.getPositiveButton();
                    btnConfirm.setBackgroundResource(R.drawable.int_serv_btn);
                    btnConfirm.setTextColor(Color.parseColor("#423d39"));

                    // Progress is hidden just before the list appears, so the user can choose.
                    authCallBack.callHideProgresss();
                    mDialog.show();

                } else {
                    // A nonzero code from the account lookup ends the flow as failed after the
                    // alert is dismissed.
                    DialogHelper.showAlert(getContext(), "구글계정을 가져오는데 실패 하였습니다.", Toast.LENGTH_SHORT, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            authCallBack.callShowProgress();
                            authCallBack.onAuthFailed();
                        }
                    });
                }
            }
        };

        new BackgroundTask().execute(task);
    }

    private final void addGoogleAccount(final Intent intent, final IAccountAuthDialogCallBack authCallBack) {
        // The account manager calls back with the new account's name. Any exception from
        // getResult, such as a cancelled add, leaves id null.
        AccountManagerCallback<Bundle> accountCallbak = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {

                String id = null;

                try {
                    if (Logger.enabled) Logger.debug(TAG, "mAccountCallbak:future=" + future.getResult().toString());
                    Bundle bnd = future.getResult();
                    id = bnd.getString(AccountManager.KEY_ACCOUNT_NAME);

                } catch (Exception e) {
                    // 실패 시 id가 null로 남아 아래에서 처리된다
                }

                if (null == id) {
                    Logger.warn(TAG, "addGoogleAccount - selectedId is null");

                    // Without an account name the flow ends as failed.
                    authCallBack.onAuthFailed();
                    return;
                }

                try {
                    // The new account goes straight to the MY01 check without showing the account
                    // list again.
                    requestAuthInfo(id, intent, authCallBack);

                    if (Logger.enabled) Logger.debug(TAG, "addGoogleAccount():id=" + id);

                } catch (Exception e) {
                    Logger.error(TAG, "addGoogleAccount", e);
                    authCallBack.onAuthFailed();
                }
            }
        };

        // The context must be a CBaseActivity, because it is passed as the activity that launches
        // the add-account screen.
        CBaseActivity cBaseActivity = (CBaseActivity) this.getContext();
        AccountManager.get(cBaseActivity).addAccount("com.google" ,
                null,
                null,
                null,
                cBaseActivity,
                accountCallbak,
                null);
    }

    /**
     * Stores authCallBack as the shared callback because chooser and registration results return
     * through onLayoutActivityResult. From API 26 (O) it uses the system chooser limited to
     * "com.google"; below that it uses the custom list dialog.
     */
    protected final void requestAuthDialogForCallBack(IAccountAuthDialogCallBack authCallBack) {
        mAuthCallBack = authCallBack;

        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            Intent accountIntent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
            ((Activity) this.getContext()).startActivityForResult(accountIntent, REQUEST_CODE_GOOGLE_ACCOUNT);
        } else {
            showGoogleAuthDialog(null, authCallBack);
        }
    }

    /**
     * Clears the shared callback, so chooser or registration results reaching
     * onLayoutActivityResult report nothing; the flow reports through authCallBack and, on
     * success, selects the menu in intent.
     */
    protected final void requestAuthDialogForMenuMove(final Intent intent, IAccountAuthDialogCallBack authCallBack) {
        mAuthCallBack = null;

        showGoogleAuthDialog(intent, authCallBack);
    }

    /**
     * The progress helpers require a CBaseActivity context; in any other context the cast throws
     * ClassCastException.
     */
    public void showProgress() {
        if (Logger.enabled) Logger.debug(TAG, "showProgress()");

        CBaseActivity activity = (CBaseActivity) getContext();
        activity.showProgress();
    }

    public void hideProgress() {
        if (Logger.enabled) Logger.debug(TAG, "hideProcess()");

        CBaseActivity activity = (CBaseActivity) getContext();
        activity.hideProgress();
    }

    public boolean isShowProgress() {
        CBaseActivity activity = (CBaseActivity) getContext();
        return activity.isShowProgress();
    }
}
