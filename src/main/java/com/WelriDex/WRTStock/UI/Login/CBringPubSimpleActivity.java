/*
 * Runs a screen that imports a certificate from a PC in two network steps. First it fetches a
 * 12-digit auth number for the user to type on the PC. Then, when the user presses the button, it
 * fetches the certificate and stores it. Both steps run on background threads through one
 * handshake session held in selvetraClient, and they report back to the UI thread only by sending
 * what codes to messageHandler: 0 shows the number, 1 confirms success, 2 shows an alert, and 6
 * repeats the number request. onCreate must build the handler and hand it to certService before
 * setupView, because setupView already starts the first number request.
 */
package com.WelriDex.WRTStock.UI.Login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertService;
import com.WelriDex.WRTStock.ExterenalLib.Certificate.RemoteCertService;
import com.selvetra.handshake.HandshakeSession;

import common.UI.CBaseActivity;
import common.util.DialogHelper;
import common.util.Logger;

import java.io.IOException;
import java.util.Hashtable;

public class CBringPubSimpleActivity extends CBaseActivity {
    /**
     * Holds the inflated auth page as child 0; goBack steps back through it with showPrevious.
     */
    private ViewSwitcher viewSwitcher;

    /**
     * 0 means the auth page and 1 a following page; goBack finishes the activity for any value
     * other than 1.
     */
    private int currentPage;
    /**
     * Set on the UI thread by message 0; it holds the raw digits without the spaces that are added
     * for display.
     */
    private String authNumber;
    private ScrollView scrollView;
    private CertService certService;

    private TextView authNumberText;
    private TextView page1Text1;
    private TextView page1Text2;
    private TextView page1Text3;

    private TextView step05Text;
    private TextView step06Text;
    private TextView step07Text;

    /**
     * The what code on which messageHandler asks for a new auth number.
     */
    private final int retryMessageWhat = 6;
    /**
     * Created in onCreate on the main thread, so dispatchMessage runs there and may touch views
     * even though the senders are worker threads.
     */
    private Handler messageHandler;

    /**
     * Written by every requestAuthNumber thread and read by the requestCertificate thread, so the
     * certificate is requested on the session that produced the number last shown.
     */
    private HandshakeSession selvetraClient;

    /**
     * The relay host can be overridden with the cert.relay.host system property; otherwise the
     * built-in default is used, always with the fixed port below.
     */
    private final String serverAddress = System.getProperty("cert.relay.host", "203.0.113.10");
    private final int serverPort = 10500;

    /**
     * Builds the screen inside master_layout, puts the auth page into viewSwitcher, and wires the
     * top button to goBack and the bottom button to requestCertificate. requestAuthNumber starts
     * before authNumberText is looked up. This works because its result arrives as a message that
     * is handled only after onCreate has returned.
     */
    private void setupView() {
        LinearLayout masterLayout = findViewById(R.id.master_layout);
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.ui_activity_bringpubauth, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        masterLayout.addView(contentView, layoutParams);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        };

        findViewById(R.id.ui_activity_top_button).setOnClickListener(onClickListener);
        TextView titleView = findViewById(R.id.ui_activity_top_title);
        titleView.setText("인증서 가져오기");

        viewSwitcher = findViewById(R.id.ui_activity_bringpubauth_viewswitcher);
        scrollView = (ScrollView) inflater.inflate(R.layout.ui_activity_bringpubauth_view_auth, null);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Index 0 makes the auth page the first child, the one the switcher shows.
        viewSwitcher.addView(scrollView, 0, layoutParams1);

        currentPage = 0;
        requestAuthNumber();

        authNumberText = scrollView.findViewById(R.id.ui_activity_bringpubauth_tv_auth);

        Button closeButton = scrollView.findViewById(R.id.ui_activity_bringpubauth_btn_close);
        closeButton.setText("가져오기");
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requestCertificate();
            }
        });

        page1Text1 = scrollView.findViewById(R.id.ui_activity_bringpubauth_page1_tv1);
        page1Text2 = scrollView.findViewById(R.id.ui_activity_bringpubauth_page1_tv2);
        page1Text3 = scrollView.findViewById(R.id.ui_activity_bringpubauth_page1_tv3);

        step05Text = scrollView.findViewById(R.id.ui_activity_bringpubauth_tv_step05);
        step06Text = scrollView.findViewById(R.id.ui_activity_bringpubauth_tv_step06);
        step07Text = scrollView.findViewById(R.id.ui_activity_bringpubauth_tv_step07);
        // These two views are forced visible here, whatever the layout declares, so all three
        // guide steps appear.
        page1Text3.setVisibility(View.VISIBLE);
        step07Text.setVisibility(View.VISIBLE);
        showGuideText();
    }

    /**
     * Also called from onRestoreInstanceState, so the guide texts are written again after the
     * activity is restored.
     */
    private void showGuideText() {
        step05Text.setText("STEP 01");
        step06Text.setText("STEP 02");
        step07Text.setText("STEP 03");
        page1Text1.setText("공동인증서가 저장된 PC에서 예시금융 홈페이지( www.broker.example ) 접속하여 [공동인증서 복사하기] 를 선택합니다.\n\n경로 : 예시금융 홈페이지 > 인증센터 > 스마트폰 인증서 관리");
        page1Text2.setText("상기 화면에 표시된 인증번호 12자리를 PC화면에 입력합니다.");
        page1Text3.setText("하단 [인증서 가져오기] 버튼을 누르면 인증서 복사가 완료됩니다.");
    }

    /**
     * Shared by the top button and the system back key. On page 1 it returns to the auth page and
     * resets currentPage; on any other page it closes the screen.
     */
    private void goBack() {
        if (this.currentPage == 1) {
            this.currentPage = 0;
            this.viewSwitcher.showPrevious();
        } else {
            this.finish();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        goBack();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the slide-in-from-bottom entry animation.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
        setContentView(R.layout.ui_common_activity_main_layout);
        getIntent();
        // The service receives messageHandler below, before setupView runs.
        this.certService = new RemoteCertService(this);
        this.messageHandler = new Handler() {
            public void dispatchMessage(Message msg) {
                // Every code except 6 returns inside the switch, and unknown codes do nothing.
                switch (msg.what) {
                    default:
                        return;
                    case 0:
                        CBringPubSimpleActivity activity = CBringPubSimpleActivity.this;
                        // Expects at least 12 characters. For example, "123456789012" is shown as
                        // "1234 5678 9012".
                        activity.authNumber = ((String) msg.obj);
                        String firstPart = activity.authNumber.substring(0, 4);
                        String secondPart = activity.authNumber.substring(4, 8);
                        String thirdPart = activity.authNumber.substring(8, 12);
                        CBringPubSimpleActivity.this.authNumberText.setText(firstPart + " " + secondPart + " " + thirdPart);
                        return;
                    case 1:
                        // Only message 1 closes the screen, and it does so only after the user
                        // dismisses the success alert.
                        DialogHelper.showAlert(CBringPubSimpleActivity.this, "인증서 가져오기가 성공하였습니다.", 0, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("cpaca_ik_bringauth", true);
                                // The caller learns of the import through the
                                // "cpaca_ik_bringauth" extra.
                                CBringPubSimpleActivity.this.setResult(RESULT_OK, intent);
                                CBringPubSimpleActivity.this.finish();
                            }
                        }, null);
                        return;
                    case 2:
                        String alertMessage = (String) msg.obj;
                        DialogHelper.showAlert(CBringPubSimpleActivity.this, alertMessage, 0);
                        return;
                    // Case 6 has no body, so control leaves the switch and reaches the request
                    // below.
                    case retryMessageWhat:
                }
                // 6: the auth number has to be requested again
                CBringPubSimpleActivity.this.requestAuthNumber();
            }
        };
        this.certService.setHandler(this.messageHandler);
        setupView();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        showGuideText();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Network work stays off the main thread. Each call builds a new client and replaces
     * selvetraClient, and requestCertificate uses whichever client was stored last.
     */
    public void requestAuthNumber() {
        new Thread(new Runnable() {
            public void run() {
                String message = "";
                Hashtable<String, Object> resultHash = new Hashtable();
                try {
                    selvetraClient = new HandshakeSession(serverAddress, serverPort);
                    resultHash = selvetraClient.requestKeys();
                    // The reply table is read for CODE, MESSAGE and RANDOMNUMBER; only
                    // RANDOMNUMBER is needed on success.
                    String code = (String) resultHash.get("CODE");
                    message = (String) resultHash.get("MESSAGE");
                    String randomNumber = (String) resultHash.get("RANDOMNUMBER");
                    // SC200 sends the number for display. PT118 sends code 6, which calls
                    // requestAuthNumber again with a new session. Any other code shows the
                    // server's MESSAGE.
                    if (code.equals("SC200")) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(0,
                                randomNumber));
                    } else if (code.equals("PT118")) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(retryMessageWhat));
                    } else if (!code.equals("PT118")) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(2,
                                message));
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage(), e);
                    messageHandler.sendMessage(messageHandler.obtainMessage(2,
                            message));
                }
            }
        }).start();
    }

    /**
     * Triggered by the bottom button. It asks for the certificate on the session stored by
     * requestAuthNumber. SC201 saves the returned certificate and key, PT115 shows a fixed prompt
     * to run the export on the other device first, and any other code shows the server's MESSAGE.
     */
    public void requestCertificate() {
        new Thread(new Runnable() {
            public void run() {
                String errorMessage = "";
                Hashtable<String, Object> resultHash = new Hashtable();
                try {
                resultHash = selvetraClient.requestKeysV2();
                String code = (String) resultHash.get("CODE");
                String message = (String) resultHash.get("MESSAGE");
                if (code.equals("SC201")) {
                    byte[] certBytes = (byte[]) resultHash.get("CERT");
                    byte[] keyByte = (byte[]) resultHash.get("KEY");
                    try {
                        // A successful save sends message 1 and returns, so the shared error alert
                        // below is skipped.
                        selvetraClient.saveCertificate(certBytes, keyByte, CBringPubSimpleActivity.this);
                        messageHandler.sendMessage(messageHandler.obtainMessage(1));
                        return;
                    }
                    catch (IOException e) {
                        Logger.error(TAG, e.getMessage(), e);
                        // A save failure sets its own text and falls through to the shared alert
                        // after the if chain.
                        errorMessage = "인증서 저장에 문제가 생겼습니다.";
                    }
                } else if (code.equals("PT115")) {
                    errorMessage = "인증서 내보내기를 하는 기기의 인증서 내보내기 과정을 먼저 수행하세요.";
                } else {
                    messageHandler.sendMessage(messageHandler.obtainMessage(2,
                            message));
                    return;
                }
                // Reached only after a save failure or PT115, each of which has set errorMessage.
                messageHandler.sendMessage(messageHandler.obtainMessage(2,
                        errorMessage));
                } catch (Exception e) {
                    // A missing client or CODE also ends up here.
                    Logger.error(TAG, e.getMessage(), e);
                    // errorMessage is empty here unless the exception came after it was set.
                    messageHandler.sendMessage(messageHandler.obtainMessage(2,
                            errorMessage));
                }
            }
        }).start();
    }
}
