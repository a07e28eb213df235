/*
 * Base view for order screens whose top bar holds an account selector button and a secure
 * transaction-password field. On first attach it reads the shared user info, inflates the bar,
 * registers the password field with the secure keypad and restores the account saved in
 * sessionState. Choosing an account in the dialog goes through setAccountInfo, which refills a
 * saved password when autoLogin is set and then calls the subclass hooks. Keypad results come back
 * through onLayoutActivityResult, and subclasses report server replies with setAccountPasswordFail
 * or setAccountPasswordSuccess so the password kept on the account object matches what the server
 * accepted.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.WelriDex.WRTStock.Data.CAccountInfo;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyInputManager;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyListener;
import com.WelriDex.WRTStock.Network.LoginHelper;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.DisplayFormat;
import com.WelriDex.WRTStock.util.OrderDialogs;

import common.Data.CUserInfo;
import common.Data.UserCredentials;
import common.Data.DeviceInfoManager;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.Component.CSecurityEditText;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ToastUtils;

public abstract class CSharedTopBaseFrameView extends COrderBaseView {

    protected static final String TAG = CSharedTopBaseFrameView.class.getSimpleName();

    protected Context mContext;

    /* 현재 계좌정보 */
    protected CUserInfo mCurrentUserInfo;
    /**
     * Stays null until setAccountInfo has run, for example when the user has no accounts, so
     * getters that read it must be used with that in mind.
     */
    protected UserCredentials mCurrentAccountInfo;

    /* 보안키패드 컨트롤러 */
    protected TransKeyListener mKeyPadController;

    /* UI 개체 */
    private CSecurityEditText mEtAccountPassword;
    private Button mSelBoxBtnAccount;
    /**
     * The account selection dialog; isShowDialog reads it to keep a second one from opening while
     * it is still visible.
     */
    protected Dialog mDialog;

    public CSharedTopBaseFrameView(Context context) {
        super(context);
        mContext = context;
    }

    public CSharedTopBaseFrameView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    public CSharedTopBaseFrameView(Context context, Bundle bundle) {
        super(context, bundle);
        mContext = context;
    }

    /**
     * Calling equals on the constant means a null response gives false instead of throwing.
     */
    public static boolean checkAccountPasswordFailedTrResponse(String trResponse) {
        return "ACCOUNT_PW_FAIL".equals(trResponse);
    }
    /**
     * 상단 계좌선택/거래비밀번호 영역 초기화. 거래가능한 계좌가 없으면 스마트폰이용신청 화면으로 안내한다.
     */
    private void internalViewInitialize() {

        // The user info comes from the shared DeviceInfoManager instance, so sessionState written
        // by setAccountInfo persists beyond this view.
        mCurrentUserInfo = DeviceInfoManager.getInstance().getUserInfo();

        // With no accounts, an alert is shown. On dismiss it navigates to the smartphone-use
        // request screen under the account group. Initialisation carries on meanwhile.
        if (mCurrentUserInfo.holdings == null || mCurrentUserInfo.holdings.size() == 0) {
            // Both casts assume this view's context is the hosting activity, a CCommonActivity for
            // the alert and a CBaseActivity for navigation.
            DialogHelper.showAlert((CCommonActivity)mContext, "거래가능한 계좌가 없습니다.", 0, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("_intent_one_depth_id", 3000000);
                    bundle.putInt("_intent_two_depth_id", COrderSubMenuFactory.ORDER_ACCOUNT);
                    bundle.putInt("_intent_three_depth_id", COrderSubMenuFactory.ORDER_ACCOUNT_SMARTPHONE_USE_REQUEST);
                    ((CBaseActivity) mContext).doSelectMenu(bundle);
                }
            });
        }

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.ordbuy_bg2);
        View topBarView = LayoutInflater.from(mContext).inflate(R.layout.ui_shared_top_account_view, null, false);

        // The top bar spans the full width at a fixed 46.67 dp, converted to pixels for the
        // current screen density.
        addView(topBarView, LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(mContext, 46.67f));

        mSelBoxBtnAccount = (Button) findViewById(R.id.ui_shared_top_account);
        mEtAccountPassword = (CSecurityEditText) findViewById(R.id.ui_shared_top_account_pwd);

        mSelBoxBtnAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onOrderTopLayerButtonAccountClicked();
            }
        });

        // 키패드 컨트롤러 생성
        mKeyPadController = new TransKeyInputManager(mContext);
        // The 11001 given here is the same value onLayoutActivityResult checks before handling a
        // keypad result.
        mKeyPadController.register(mEtAccountPassword, 1, 8, "거래비밀번호", 11001, 5);
        try {
            // If holdings is null or empty, or sessionState is -1 or out of range, this call
            // throws; the catch logs it and the view carries on with no current account.
            setAccountInfo(mCurrentUserInfo.holdings.get(mCurrentUserInfo.sessionState), false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "onAttachedToWindow() - setAccountInfo() 오류 : " + e.toString());
        }
    }

    /**
     * 계좌선택 Dialog 호출
     */
    private void onOrderTopLayerButtonAccountClicked() {

        // Returns early while a dialog is already showing, so repeated taps do not stack dialogs.
        if (isShowDialog()) {
            return;
        }

        // 거래팝업용 다이얼로그를 볼 수 있다.
        mDialog = OrderDialogs.showAccountTypeDialog(mContext, mCurrentUserInfo.holdings,
                new CAccountInfo.AccountTypeListener() {
                    @Override
                    public void selectedAccountType(UserCredentials selectedAccountType) {
                        // A selection made by the user passes true, so the subclass hooks run for
                        // the newly chosen account.
                        setAccountInfo(selectedAccountType, true);
                    }
                });
    }

    private void updateAccountPassword(String password, String encPwd, boolean callBack) {
        // An empty or null password clears both the visible and the encrypted text and never fires
        // the password-changed hook.
        if (password == null || password.length() == 0) {
            mEtAccountPassword.setSecurityText("");
            mEtAccountPassword.setEncryptText("");
        } else {
            mEtAccountPassword.setSecurityText(password);
            mEtAccountPassword.setEncryptText(encPwd);
            Logger.d(TAG, "tester.updateAccountPassword.callBack=" + callBack);
            // The hook fires only for a non-empty password when the caller asked for it.
            if (callBack == true) {
                onRequireProcessAccountPwdChanged();
            }
        }
    }

    protected final String getCurrentAccountEncPwd() {
        return mEtAccountPassword.getEncryptText();
    }

    protected final UserCredentials getCurrentAccountInfo() {
        return mCurrentAccountInfo;
    }

    /**
     * 현재의 계좌번호를 가져온다. <br>
     * 계좌가 없는경우 빈문자열을 반환한다.
     *
     * @return 계좌번호(있을경우)
     */
    protected final String getCurrentAccountNo() {
        // Returns "" when no account has been set, whereas getCurrentAccountProductNo requires an
        // account to be present.
        if (mCurrentAccountInfo != null)
            return mCurrentAccountInfo.getAccountNo();
        else
            return "";
    }

    /**
     * @return 상품코드
     */
    protected final String getCurrentAccountProductNo() {
        return mCurrentAccountInfo.getAccountCode();
    }

    protected final String getCurrentAccountPwd() {
        return mEtAccountPassword.getSecurityText();
    }

    protected final CUserInfo getCurrentUserInfo() {
        return mCurrentUserInfo;
    }

    protected boolean isShowDialog() {
        if (mDialog != null && mDialog.isShowing())
            return true;
        else
            return false;
    }

    protected final void logOut() {
        final CBaseActivity activity = (CBaseActivity) mContext;
        // On success the session is cleared and the menu goes back to top level 3000000, with no
        // two- or three-depth id; a failed logout does nothing.
        LoginHelper.logout(activity, new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                DeviceInfoManager.getInstance().getUserInfo().clearSession();
                Bundle bundle = new Bundle();
                bundle.putInt("_intent_one_depth_id", 3000000);
                activity.doSelectMenu(bundle, true);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Subclasses can override this to return false, so a new password is stored without calling
     * onRequireProcessAccountPwdChanged.
     */
    protected boolean notifyUpdateAccountPassword() {
        return true;
    }

    @Override
    protected void onFirstAttachedToWindow() {
        // The top bar and account are set up before the base class's first-attach handling runs.
        internalViewInitialize();
        super.onFirstAttachedToWindow();
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {

        boolean used = false;

        // Only the keypad's request code is handled here; for any other code the method returns
        // false.
        if (requestCode == 11001) {
            used = mKeyPadController.onActivityResult(requestCode, resultCode, data);

// 확인버튼 클릭.
            String secPwd;
            String encPwd;

            secPwd = mEtAccountPassword.getSecurityText();
            encPwd = mEtAccountPassword.getEncryptText();

            // These checks run on whatever the keypad left in the field, whatever resultCode it
            // returned; an invalid entry is cleared so it cannot be sent.
            if (secPwd.length() == 0) {
                ToastUtils.showToastWithDuration(mContext, "거래 비밀번호가 입력되지 않았습니다.", Toast.LENGTH_SHORT);
            } else if (!DisplayFormat.isPasswordPresent(secPwd)) {
                ToastUtils.showToastWithDuration(mContext, "거래 비밀번호가 올바르지 않습니다.", Toast.LENGTH_SHORT);
                mEtAccountPassword.setSecurityText("");
                mEtAccountPassword.setEncryptText("");
            }

            // Only a password that passes isPasswordPresent is committed, and
            // notifyUpdateAccountPassword decides whether the password hook fires.
            if (DisplayFormat.isPasswordPresent(secPwd)) {
                updateAccountPassword(secPwd, encPwd, notifyUpdateAccountPassword());
            }
        }

        return used;
    }

    protected abstract void onRequireProcessAccountChanged();

    protected abstract void onRequireProcessAccountPwdChanged();

    @Override
    public void resumeView() {
        super.resumeView();
    }

    /**
     * 계좌정보 설정
     *
     * @param accountInfo
     * @param callBack true:콜백호출. false:콜백미호출
     */
    protected final void setAccountInfo(UserCredentials accountInfo, boolean callBack) {
        // indexOf returns -1 when accountInfo is not in holdings. sessionState is what
        // internalViewInitialize uses to restore the selection.
        mCurrentUserInfo.sessionState = mCurrentUserInfo.holdings.indexOf(accountInfo);
        mCurrentAccountInfo = accountInfo;
        // The account button is used with no null check, so this method may run only after
        // internalViewInitialize has created the top bar.
        mSelBoxBtnAccount.setText(mCurrentAccountInfo.getAccountName());
        Logger.d(TAG, "setAccountInfo.mEtAccountPassword=" + mEtAccountPassword);

        if (mEtAccountPassword == null) return;

        mEtAccountPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        Logger.d(TAG, "setAccountInfo.isPasswordSave=" + mCurrentUserInfo.autoLogin);
        // With autoLogin set, the password saved on the account object is restored; for example, a
        // reselection with callBack true fires onRequireProcessAccountPwdChanged first and
        // onRequireProcessAccountChanged after.
        if (mCurrentUserInfo.autoLogin == true) {
            updateAccountPassword(mCurrentAccountInfo.getPassword(), mCurrentAccountInfo.getEncPwd(), callBack);
        } else {
            mEtAccountPassword.setSecurityText("");
            mEtAccountPassword.setEncryptText("");
        }
        // During initialisation callBack is false, so neither subclass hook runs for the restored
        // account.
        if (callBack) {
            onRequireProcessAccountChanged();
        }
    }

    protected void setAccountPasswordFail(String trResponse) {
        // Only the exact "ACCOUNT_PW_FAIL" response clears the password, both on the account
        // object and in the field, so autoLogin cannot refill a rejected password later.
        if (CSharedTopBaseFrameView.checkAccountPasswordFailedTrResponse(trResponse)) {
            if (mCurrentUserInfo.holdings == null) return;

            mCurrentAccountInfo.setPassword("");
            mCurrentAccountInfo.setEncPwd("");
            mEtAccountPassword.setSecurityText("");
            mEtAccountPassword.setEncryptText("");
        }
    }

    protected void setAccountPasswordSuccess() {
        Logger.d(TAG, "setAccountPasswordSuccess=" + mCurrentUserInfo.holdings);
        if (mCurrentUserInfo.holdings == null) return;
        Logger.d(TAG, "setAccountPasswordSuccess.isPasswordSave=" + mCurrentUserInfo.autoLogin);
        // After the server accepts the password, it is kept on the account object only when
        // autoLogin is set; otherwise any stored copy is wiped.
        if (mCurrentUserInfo.autoLogin == true) {
            mCurrentAccountInfo.setPassword(mEtAccountPassword.getSecurityText());
            mCurrentAccountInfo.setEncPwd(mEtAccountPassword.getEncryptText());
        } else {
            mCurrentAccountInfo.setPassword("");
            mCurrentAccountInfo.setEncPwd("");
        }
    }

    protected final void setPasswordInputVisible(boolean visibility) {
        if (visibility) {
            mEtAccountPassword.setVisibility(View.VISIBLE);
        } else {
            // Hiding returns quietly if the password field has not been created yet.
            if (mEtAccountPassword == null) return;
            mEtAccountPassword.setVisibility(View.INVISIBLE);
        }
    }
}
