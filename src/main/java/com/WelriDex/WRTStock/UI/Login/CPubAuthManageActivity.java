/*
 * Shows the device's user certificates in a list and lets the user delete one or start a password
 * change for it. The list starts empty in initViews. Each time the activity resumes, a background
 * task asks the certificate service for the certificates and hands them to PubAuthListAdapter. The
 * adapter calls back onRemove and onChangePwd: removal opens a password dialog whose OK button
 * checks the password, deletes the certificate and reloads the list, while a password change opens
 * CPubAuthManagePwdModifyActivity with the certificate's index.
 */
package com.WelriDex.WRTStock.UI.Login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.WelriDex.WRTStock.ExterenalLib.Certificate.CUserCertInfo;
import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertService;
import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertificateManager;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyInputManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.R;

import common.UI.CBaseActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CSecurityEditText;
import common.network.BackgroundTask.Task;
import common.network.BackgroundTask.TaskResult;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.ArrayList;

public class CPubAuthManageActivity extends CBaseActivity implements PubAuthListAdapter.CertActionListener {

    private PubAuthListAdapter        adapter        = null;
    private ListView                  listView       = null;
    private CCustomDialog             dialog         = null;
    private CSecurityEditText         pwdEditText    = null;
    private CertService               certService    = null;
    /**
     * Replaced on each onRemove call, so onActivityResult forwards keypad results to the instance
     * belonging to the latest dialog.
     */
    private TransKeyInputManager securityHelper = null;

    private void initViews() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.master_layout);
        mProgressView = findViewById(R.id.progress_bar_layout);
        // The inflated content fills the master layout in both directions.
        layout.addView(getLayoutInflater().inflate(R.layout.ui_activity_pubauthmanage, null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView titleView = (TextView) findViewById(R.id.ui_activity_top_title);
        titleView.setText("인증서 관리");

        findViewById(R.id.ui_activity_top_button)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // The adapter starts with an empty list so the screen can draw before loadCertList
        // replaces it.
        ArrayList<CUserCertInfo> certList = new ArrayList<>();
        adapter = new PubAuthListAdapter(this, certList, this);
        listView = (ListView) findViewById(R.id.ui_activity_pubauthmanage_lv_list);
        listView.setAdapter(adapter);
    }

    private void loadCertList() {
        // A call made while the progress indicator is showing returns at once, so overlapping
        // loads are not started; this also applies to the reload triggered by removeCert.
        if (isShowProgress())
            return;

        showProgress();

        Task task = new Task() {

            @Override
            public Object run() {
                return CertificateManager.getInstance().getCertService().getUserCertList2();
            }

            @Override
            public void view(TaskResult result) {
                super.view(result);
                // Progress is hidden before the result code is checked, so it also disappears when
                // the load fails.
                hideProgress();

                // Only code 0 replaces the adapter's list; any other code leaves the previous rows
                // on screen.
                if (result.code == 0) {
                    ArrayList<CUserCertInfo> certList = (ArrayList<CUserCertInfo>) result.data;
                    adapter.setCerts(certList);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        CWRNetworkBase wrNetwork = new CWRNetworkBase(this);
        wrNetwork.execute(task);
    }

    public void removeCert(int certIndex, final String pwd) {
        CertService svc = CertificateManager.getInstance().getCertService();

        Logger.debug(TAG, "index=" + certIndex);

        String msg = null;
        // The certificate is deleted only after its password checks out; either way the user then
        // sees a short alert with the outcome.
        if (svc.checkPassword(certIndex, pwd)) {
            certService.deleteCert(certIndex);
            // Reloads the list so the deleted certificate's row disappears.
            loadCertList();
            msg = "인증서가 삭제 되었습니다.";
        } else
            msg = "인증서 비밀번호가 틀렸습니다.";

        DialogHelper.showAlert(this, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Each call builds a new dialog and a new TransKeyInputManager and replaces the fields. The OK
     * handler reads the password field only when pressed.
     */
    @Override
    public void onRemove(final CUserCertInfo cert) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.ui_dialog_cert_remove_view, null, false);

        pwdEditText = (CSecurityEditText) layout.findViewById(R.id.ui_dialog_cert_remove_pw_edittext);

        securityHelper = new TransKeyInputManager(this);
        securityHelper.register(pwdEditText, 1, 56,
                "인증서 비밀번호 입력", 10005, 5);

        dialog = new CCustomDialog(this);
        dialog.setTitle("인증서 삭제");
        dialog.setView(layout);
        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The secure text is read only when OK is pressed, after the user has entered it
                // through the registered keypad.
                String pwd = pwdEditText.getSecurityText();
                removeCert(cert.getIndex(), pwd);
            }
        });

        dialog.setNegativeButton("취소", null);
        dialog.show();
    }

    @Override
    public void onChangePwd(CUserCertInfo cert) {
        Intent intent = new Intent(this,
                CPubAuthManagePwdModifyActivity.class);
        // The modify activity reads this same extra key and treats a missing value, -1, as an
        // invalid entry.
        intent.putExtra("PAMPM_IK_CERTINDEX", cert.getIndex());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Results are forwarded only when they report RESULT_OK and a removal dialog has been
        // opened at least once, since pwdEditText and securityHelper are set together in onRemove.
        if (resultCode == RESULT_OK && pwdEditText != null)
            securityHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
        setContentView(R.layout.ui_common_activity_main_layout);
        certService = CertificateManager.getInstance().getCertService();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the password change screen, so the list
        // reflects the current certificates.
        loadCertList();
    }
}
