/*
 * Changes the password of one certificate, identified by the index passed in the
 * PAMPM_IK_CERTINDEX intent extra. The three password fields are registered with a
 * TransKeyInputManager, which also receives every activity result. The OK button validates the
 * entries in a fixed order, then asks the certificate service to change the password; on success,
 * an alert closes the screen when dismissed. The certificate index and the three field texts are
 * saved in the instance state bundle and written back on restore. onResume closes the screen when
 * no valid index arrived.
 */
package com.WelriDex.WRTStock.UI.Login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertService;
import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertificateManager;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyInputManager;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyListener;
import com.WelriDex.WRTStock.R;

import common.UI.CBaseActivity;
import common.UI.Component.CSecurityEditText;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;

public class CPubAuthManagePwdModifyActivity extends CBaseActivity {

    private CertService               certService    = null;
    private TransKeyListener securityHelper  = null;
    /**
     * -1 means no index was supplied; onResume finishes the activity in that case.
     */
    private int                       certIndex        = -1;
    private CSecurityEditText         curPwdEdit     = null;
    private CSecurityEditText         newPwdEdit     = null;
    private CSecurityEditText         confirmPwdEdit = null;

    private void initViews() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.master_layout);
        mProgressView = findViewById(R.id.progress_bar_layout);
        layout.addView(getLayoutInflater().inflate(R.layout.ui_activity_pubauthmanage_pwdmodify, null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The top bar's button is hidden but keeps its space; the screen is left through the
        // cancel button or after a successful change.
        findViewById(R.id.ui_activity_top_button).setVisibility(View.INVISIBLE);
        TextView titleView = (TextView) findViewById(R.id.ui_activity_top_title);
        titleView.setText("비밀번호 변경");

        curPwdEdit = (CSecurityEditText) findViewById(R.id.ui_activity_pubauthmanage_pwdmodify_et_curpwd);
        newPwdEdit = (CSecurityEditText) findViewById(R.id.ui_activity_pubauthmanage_pwdmodify_et_newpwd);
        confirmPwdEdit = (CSecurityEditText) findViewById(R.id.ui_activity_pubauthmanage_pwdmodify_et_confirmpwd);

        findViewById(R.id.ui_activity_pubauthmanage_pwdmodify_btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String curPwd = curPwdEdit.getSecurityText();
                    String newPwd = newPwdEdit.getSecurityText();
                    String confirmPwd = confirmPwdEdit.getSecurityText();

                    // Checks run in order and stop at the first failure: current password empty,
                    // new password empty, new password shorter than 8, confirmation different. For
                    // example, a 7-character new password passes the first two checks and stops at
                    // the length check, even if the confirmation matches.
                    if (curPwd.length() == 0) {
                        DialogHelper.showAlert(CPubAuthManagePwdModifyActivity.this,
                                "현재 비밀번호를 입력하세요.", Toast.LENGTH_SHORT);
                        return;
                    }

                    if (newPwd.length() == 0) {
                        DialogHelper.showAlert(CPubAuthManagePwdModifyActivity.this,
                                "새 비밀번호를 입력하세요.", Toast.LENGTH_SHORT);
                        return;
                    }

                    if (newPwd.length() < 8) {
                        DialogHelper.showAlert(CPubAuthManagePwdModifyActivity.this,
                                "새 비밀번호를 8자리 이상 입력하세요.", Toast.LENGTH_SHORT);
                        return;
                    }

                    // equals is case-sensitive, so the confirmation must match character for
                    // character.
                    if (!confirmPwd.equals(newPwd)) {
                        DialogHelper.showAlert(CPubAuthManagePwdModifyActivity.this,
                                "새 비밀번호가 일치하지 않습니다.", Toast.LENGTH_SHORT);
                        return;
                    }

                    // Reached only when all four checks pass; a false result is reported as a
                    // wrong current password.
                    if (certService.changePassword(certIndex, curPwd, newPwd)) {
                        DialogHelper.showAlert(CPubAuthManagePwdModifyActivity.this,
                                "비밀번호가 변경되었습니다.", Toast.LENGTH_SHORT,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Finishing waits for the alert to be dismissed, so the
                                        // user sees the success message first.
                                        finish();
                                    }
                                });
                    } else {
                        DialogHelper.showAlert(CPubAuthManagePwdModifyActivity.this,
                                "현재 비밀번호가 틀렸습니다.\n 다시 입력해주세요.", Toast.LENGTH_SHORT);
                    }

                } catch (Exception e) {
                    // Any exception from reading the fields or changing the password shows the
                    // same message as a rejected current password, and the exception text is
                    // logged.
                    DialogHelper.showAlert(CPubAuthManagePwdModifyActivity.this,
                            "현재 비밀번호가 틀렸습니다.\n 다시 입력해주세요.", Toast.LENGTH_SHORT);
                    Logger.error(TAG, "비밀번호 변경 오류 :" + e.toString());
                }

            }
        });

        findViewById(R.id.ui_activity_pubauthmanage_pwdmodify_btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registration must follow the findViewById calls above, since it takes the field objects;
        // the three calls differ only in the prompt and the fifth argument.
        securityHelper = new TransKeyInputManager(this);
        securityHelper.register(curPwdEdit, 1, 56,
                "현재 비밀번호 입력", 13001, 5);
        securityHelper.register(newPwdEdit, 1, 56,
                "새 비밀번호 입력", 13002, 5);
        securityHelper.register(confirmPwdEdit, 1, 56,
                "확인용 비밀번호 입력", 13003, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Every result goes to the keypad manager first, whatever its result code, and then to the
        // base class.
        securityHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
        setContentView(R.layout.ui_common_activity_main_layout);

        certService = CertificateManager.getInstance().getCertService();
        // Read before initViews; a launch without the extra leaves -1, which onResume rejects.
        certIndex = getIntent().getIntExtra("PAMPM_IK_CERTINDEX", -1);

        if (Logger.debugEnabled)
            Logger.debug(TAG, "mCertIndex=" + certIndex);

        initViews();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onCreate, so the fields already exist; the saved index
        // overrides the one read from the intent.
        certIndex = savedInstanceState.getInt("PAMPMA_mCertIndex");
        // Each field is set back to password masking before its saved text is restored.
        curPwdEdit.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        curPwdEdit.setSecurityText(savedInstanceState.getString("PAMPMA_mEtCurPwd"));
        newPwdEdit.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        newPwdEdit.setSecurityText(savedInstanceState.getString("PAMPMA_mEtNewPwd"));
        confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        confirmPwdEdit.setSecurityText(savedInstanceState.getString("PAMPMA_mEtConfirmPwd"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate on every start, so a missing index shows a long toast and
        // closes the screen before the user can submit.
        if (certIndex == -1) {
            ToastUtils.showToastWithDuration(this, "잘못된 접근입니다.", Toast.LENGTH_LONG);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onRestoreInstanceState; the three field texts are
        // stored alongside the index.
        outState.putInt("PAMPMA_mCertIndex", certIndex);
        outState.putString("PAMPMA_mEtCurPwd", curPwdEdit.getSecurityText());
        outState.putString("PAMPMA_mEtNewPwd", newPwdEdit.getSecurityText());
        outState.putString("PAMPMA_mEtConfirmPwd", confirmPwdEdit.getSecurityText());

        super.onSaveInstanceState(outState);
    }
}
