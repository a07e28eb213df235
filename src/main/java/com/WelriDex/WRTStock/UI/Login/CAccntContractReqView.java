/*
 * Runs the screen that applies for smartphone trading on the user's accounts, in two pages held by
 * a ViewSwitcher. When attached, page one fetches notice URLs (WR01) and then the account list
 * (E3281), which fills the list on page two. The bulk-request button checks the trading password
 * (E0999), then applies for an account (E3883), refreshes the list and flips to page two. Closing
 * either reloads every account (E9245) and finishes, or, when the user held no accounts at
 * construction, finishes the activity directly. Each server call runs as a BackgroundTask behind a
 * progress indicator, and a call is skipped while one is already showing.
 */
package com.WelriDex.WRTStock.UI.Login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.WelriDex.WRTStock.Data.CAccountInfo;
import com.WelriDex.WRTStock.Data.GlobalConfig;
import com.WelriDex.WRTStock.Data.Network.PacketBuilder;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE0999;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3281;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3883;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE9245;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyListener;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyInputManager;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.UI.CMaster;
import com.WelriDex.WRTStock.util.DisplayFormat;
import com.WelriDex.WRTStock.util.OrderDialogs;

import common.Data.CDeviceInfo;
import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.Data.Network.Res.CTR_WR01;
import common.UI.CBaseActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CSecurityEditText;
import common.UI.Component.CWebView;
import common.UI.Component.Content.CBaseView;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.ServerInfo;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CAccntContractReqView extends CBaseView {

    /**
     * Log tag used by every Logger call in this view.
     */
    private final String tag = CAccntContractReqView.class.getSimpleName();

    /**
     * Child 0 is subView1 (agreement and password page) and child 1 is subView2 (account list
     * page), so several methods branch on which one is current.
     */
    private ViewSwitcher viewSwitcher;
    /**
     * Rows of the WR01 response; null until getDataUrl succeeds, which lets resumeView tell
     * whether it still needs fetching. Index 1 feeds the page-one notice and index 2 the notice
     * dialog.
     */
    private List<CTR_WR01.RowData> rowList;
    private LinearLayout subView1;
    private LinearLayout subView2;

    private Button noticeButton;
    private CheckBox agreeCheck;
    private Button allRequestButton;
    private Button cancelButton;
    private CSecurityEditText pwdEditText;
    private TransKeyListener securityHelper;


    private ListView accountList;

    private Button noticeButton2;
    private Button cancelButton2;
    private CSecurityEditText pwdEditText2;

    private Context context;
    /**
     * Serves both as the number shown in the "don't show" checkbox label and as the days added
     * when saveNoticeAndClose computes the hide-until key.
     */
    private final int showDays = 7;
    private CheckBox dontShowCheck;
    /**
     * The notice dialog currently open, or null; showNoticeDialog uses it to refuse a second
     * dialog and its dismiss listener clears it.
     */
    private Dialog dialog;
    private LinearLayout closeLayout;
    private boolean accountRequested = false; // 계좌 신청 단계로 넘어갔는지 저장한다.
    /**
     * Set once in the constructor and never recomputed, so onCloseRequested and the close layout
     * use the holdings as they were when the view was built.
     */
    private boolean hasNoAccounts = false;

    /**
     * The context must be a CBaseActivity, because the network callbacks and close paths cast it
     * to one to show progress, set the result and finish.
     */
    public CAccntContractReqView(Context context) {
        super(context);
        this.context = context;
        // 계좌에 대한 데이터
        CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
        // Read before initView because initView hides the close layout based on this flag.
        hasNoAccounts = userInfo.holdings.isEmpty();
        initView();
    }

    /**
     * Groups accounts whose numbers share the first three characters and everything from index 5
     * on, giving one list item per group. An empty target gives an empty list. Every accountNo must
     * be at least five characters long, or substring throws.
     */
    private  List<AccountListItem> buildAccountList(List<CAccountInfo> target) {
        // Sorts target in place by the part of each number from index 5 onward, so numbers with
        // the same suffix end up next to each other; the grouping loop below only compares
        // neighbours and relies on this order.
        Collections.sort(target, new Comparator() {
            public int compareAccounts(CAccountInfo first, CAccountInfo second) {
                String firstSuffix = first.accountNo.substring(5);
                String secondSuffix = second.accountNo.substring(5);
                return firstSuffix.compareTo(secondSuffix);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareAccounts((CAccountInfo) o1, (CAccountInfo) o2);
            }
        });

        // Reads the shared user info, which getDataAllAccount refills; items get their
        // CAccountInfo from here rather than from the E3281 rows in target.
        CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
        // Items take their info from this map of userInfo.orderList, not from the rows in target.
        // In the multi-row path, a number missing from userInfo.orderList yields no item.
        Map<String, CAccountInfo> cAccountInfoMap = new HashMap<>();
        for (int i = 0; i < userInfo.orderList.size(); i++) {
            CAccountInfo accntInfo = (CAccountInfo) userInfo.orderList.get(i);
            cAccountInfoMap.put(accntInfo.accountNo, accntInfo);

            if (Logger.isDebug) Logger.debug(tag, "cAccountInfoMapKey=" + accntInfo.accountNo + ", accntInfo=" + accntInfo.accountName + "|" + accntInfo.getExtra().toString());
        }

        List<AccountListItem> result = new ArrayList<AccountListItem>();
        // Example after sorting: 12301AAA, 12302AAA, 45601BBB. At i=0 the first two share "123"
        // and "AAA", so key 12301AAA is marked in putMap and gets one item carrying the info for
        // 12302AAA. At i=1, 45601BBB differs, no item is added for the marked key, and key moves
        // on; the tail step then adds 45601BBB, giving two items.
        if (target.size() >= 2) {
            Map putMap = new HashMap<String, CAccountInfo>();
            String key = target.get(0).accountNo;
            // key stays on the first number of the current group while i walks the neighbours, so
            // a third matching number finds the key already marked in putMap and adds nothing.
            for (int i = 0; i < target.size()-1; i++) {
                int next = i + 1;
                String key2 = target.get(next).accountNo;
                // A match needs both the first three characters and the suffix from index 5 to
                // agree; characters 3 and 4 are ignored, so that is the only part that may differ
                // within a group.
                if (key.substring(0, 3).equals(key2.substring(0, 3)) && key.substring(5).equals(key2.substring(5))) {
                    // Only the first match for a key is recorded and listed; the item is labelled
                    // with the group's first number but carries the info looked up for the second.
                    if (putMap.get(key) == null) {
                        putMap.put(key, target.get(next));
                        if (Logger.isDebug) Logger.debug(tag, "putMap[" + i + "] key=" + key + ",key2=" + key2);
                        CAccountInfo cAccountInfo2 = cAccountInfoMap.get(key2);
                        if (cAccountInfo2 != null){
                            result.add(new AccountListItem(key, cAccountInfo2));
                        }
                    }
                } else {
                    // A key that ends its run without ever matching gets its own item, provided
                    // orderList knows it; a key already marked in putMap was listed when it
                    // matched.
                    CAccountInfo cAccountInfo1 = cAccountInfoMap.get(key);
                    if (cAccountInfo1 != null && putMap.get(key) == null) {
                        result.add(new AccountListItem(key, cAccountInfo1));
                    }
                    // Starts a new group at the neighbour that broke the match.
                    key = target.get(next).accountNo;
                    if (Logger.isDebug) Logger.debug(tag, "키변경=" + i);
                }
            }
            // The loop never closes the last group, so this adds the final key when it was never
            // matched; a final key that did match was already listed inside the loop.
            if (putMap.get(key) == null) {
                CAccountInfo cAccountInfoLast = cAccountInfoMap.get(key);
                if (cAccountInfoLast != null) {
                    result.add(new AccountListItem(key, cAccountInfoLast));
                }
            }
        } else if (target.size() == 1) {
            // With exactly one account no grouping happens, and the item is added even if
            // orderList has no entry for the number, in which case its info is null.
            String key = target.get(0).accountNo;
            CAccountInfo cAccountInfo2 = cAccountInfoMap.get(key);
            result.add(new AccountListItem(key, cAccountInfo2));
        }
        return result;
    }

    /**
     * Inflates the outer layout and both pages, wires the buttons and registers both password
     * fields with the secure keypad; every field used by the other methods is assigned here.
     */
    private void initView() {
        addView(LayoutInflater.from(context).inflate(R.layout.ui_activity_account_contract_request_view, null, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The top bar button and the hardware back key both lead to onCloseRequested, so they
        // always close the same way.
        findViewById(R.id.ui_activity_top_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseRequested();
            }
        });
        ((Button) findViewById(R.id.ui_activity_top_button)).setText("닫기");
        ((TextView) findViewById(R.id.ui_activity_top_title)).setText("스마트폰 이용 일괄 신청");

        // Pages are inflated separately and added at fixed indexes, so subView1 is shown first and
        // showNext moves to subView2.
        viewSwitcher = (ViewSwitcher)findViewById(R.id.ui_activity_account_contract_viewswitcher);
        subView1 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ui_activity_account_contract_request_sub_view1, null);
        subView2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ui_activity_account_contract_request_sub_view2, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewSwitcher.addView(subView1, 0, layoutParams);
        viewSwitcher.addView(subView2, 1, layoutParams);


        pwdEditText = (CSecurityEditText)subView1.findViewById(R.id.account_contract_id_pwd_edittext);
        agreeCheck = (CheckBox)subView1.findViewById(R.id.account_contract_agree_check);
        dontShowCheck = (CheckBox)subView1.findViewById(R.id.account_contract_dont_show_checkbox);
        dontShowCheck.setText(showDays + "일간 보이지 않기");
        noticeButton = (Button) subView1.findViewById(R.id.account_contract_notice_button);
        allRequestButton = (Button)subView1.findViewById(R.id.account_contract_all_request_button);
        cancelButton = (Button)subView1.findViewById(R.id.account_contract_cancel_button);
        closeLayout = (LinearLayout) subView1.findViewById(R.id.account_contract_close_layout);

        noticeButton.setOnClickListener(clickListener);
        allRequestButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        // Both password fields share one TransKeyInputManager, and the request code 10004 given
        // here is the one onLayoutActivityResult forwards back to it.
        securityHelper = new TransKeyInputManager(context);
        securityHelper.register(pwdEditText, 1, 16, "거래비밀번호", 10004, 5);

        // Page-two widgets; the account list is filled only by setAccountResultList after E3281
        // returns.
        accountList = (ListView)subView2.findViewById(R.id.contract_account_list);
        pwdEditText2 = (CSecurityEditText)subView2.findViewById(R.id.account_contract_id_pwd_edittext2);
        noticeButton2 = (Button) subView2.findViewById(R.id.account_contract_notice_button2);
        cancelButton2 = (Button)subView2.findViewById(R.id.account_contract_cancel_button2);
        noticeButton2.setOnClickListener(clickListener);
        cancelButton2.setOnClickListener(clickListener);
        securityHelper.register(pwdEditText2, 1, 16, "거래비밀번호", 10004, 5);

        // With no tradable accounts at construction, the close option on page one is hidden.
        if (hasNoAccounts)
            closeLayout.setVisibility(View.GONE);

    }

    // 안내 버튼에 대항하여 다이얼 로그를 보여준다.
    private void showNoticeDialog(View noticeView) {
        // Guards against stacking dialogs when the notice button is tapped again while one is
        // still open.
        if (dialog != null && dialog.isShowing())
            return;

        CWebView wv = new CWebView(context);
        String urlStr = "";

        // If rowList is still null or has fewer than three rows, the exception is only logged and
        // the dialog still opens with an empty web view.
        try {
            urlStr = rowList.get(2).url;
            wv.loadUrl(urlStr);
        } catch (Exception e) {
            Logger.error(tag, e.getMessage(), e);
        }

        LinearLayout mainView = new LinearLayout(context);
        mainView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainView.addView(wv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        CCustomDialog customDialog = new CCustomDialog(context);
        customDialog.setTitle("안내");
        customDialog.setView(mainView);
        customDialog.setPositiveButton("확인", null);
        customDialog.show();
        // Stored only after show(), and cleared by the dismiss listener below, which keeps the
        // isShowing guard accurate.
        this.dialog = customDialog;

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CAccntContractReqView.this.dialog = null;
            }
        });
    }

    /**
     * Applies for smartphone trading on one account with E3883; on success it reloads the account
     * list and moves to page two.
     */
    private void requestContract(final String accntNum) {
        final CBaseActivity activity = (CBaseActivity) context;
        // Uses the activity's progress state as a lock so a second tap while a request is running
        // does nothing.
        if (activity.isShowProgress()) return;

        activity.showProgress();
        // run() executes off the UI thread: connect, send, and turn a data-manager error into an
        // exception so that no body is returned.
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() throws Exception {
                NetworkFacade facade = NetworkFacade.getInstance();
                try {
                    facade.connect();
                    // 스마트폰 거래계좌 신청
                    facade.send("E3883", facade.request("E3883", new String[]{"2", accntNum, "0"}));

                    // The response is read from the shared data manager after send; its isError
                    // flag decides between returning the body and failing.
                    CWRDataManager dm = facade.getDataManager();
                    if (Logger.isDebug) Logger.debug(tag, "dm.isError : " + dm.isError);
                    if (dm.isError) {
                        throw new Exception(dm.errMsg);
                    }

                    return dm.getBodyInfo();
                } catch (Exception e) {
                    throw e;

                } finally{
                    // Disconnects in finally so the shared facade is released on both success and
                    // error.
                    if (facade != null) {
                        facade.disconnect();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);

                Handler handler = new Handler();
                handler.sendEmptyMessageAtTime(-1, 3000);
                // Progress is hidden before getDataAccount runs; otherwise getDataAccount would
                // find the activity still busy and return without loading the list.
                activity.hideProgress();

                if (taskResult.code == 0 && taskResult.data != null) {
                    final CResWRTrE3883 resData = (CResWRTrE3883) taskResult.data;

                    // getDataAccount only starts another background task, so the list on page two
                    // fills in after showNext and the alert have already run.
                    getDataAccount();

                    // Moves from page one to page two, which changes the later branches in
                    // onCloseRequested, onFirstAttachedToWindow and resumeView.
                    viewSwitcher.showNext();
                    DialogHelper.showAlert(context, "스마트폰 이용 일괄 신청 완료 하였습니다.\n반영에 다소 시간이 걸릴수 있으니 거래 계좌가 않보이시는 경우 재접속 후 이용 바랍니다.", 0);

                } else {
                    DialogHelper.showAlert(context, taskResult.message, 0);
                }
            }
        };

        new CWRNetworkBase(context).execute(task);
    }

    /**
     * Handles the page-one cancel button: it may record a hide-until key and then finishes the
     * activity without any server call.
     */
    private void saveNoticeAndClose() {
        if (dontShowCheck.isChecked()) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, showDays);
            // The key is year times 1000 plus day of year, counted seven days ahead, so later days
            // always give larger numbers even across a year boundary; day 5 of year N gives
            // N*1000+5, which exceeds (N-1)*1000+360.
            int hideUntilKey = (calendar.get(Calendar.YEAR) * 1000) + calendar.get(Calendar.DAY_OF_YEAR);
            if (Logger.isDebug) Logger.debug(tag, "currDateInt : " + hideUntilKey + ", date : " + calendar.getTime().toString());

            // Stored under "_account_contract_view_show" so code that reads that preference can
            // compare its own date key against this value.
            SharedPreferences.Editor edit = PreferenceStore.getInstance(context).getPreferences().edit();
            edit.putInt("_account_contract_view_show", hideUntilKey);
            // commit writes synchronously, so the value is saved before finish runs.
            edit.commit();
        }

        ((CBaseActivity)context).finish();
    }

    /**
     * Checks only the page-one password field and the agreement box, and shows an alert for the
     * first one missing.
     */
    private boolean checkInput() {
        if (pwdEditText.getText().length() == 0) {
            DialogHelper.showAlert(context, "거래비밀번호를 입력해 주십시오.", 0);
            return false;
        }

        if (!agreeCheck.isChecked()) {
            DialogHelper.showAlert(context, "유의사항에 동의해 주십시오.", 0);
            return false;
        }

        return true;
    }

    /**
     * Verifies the trading password with E0999 and, depending on the error count it returns,
     * applies for an account or reports the failure.
     */
    private void requestAllContracts() {
        if (!checkInput())
            return;

        // Checks the view's own progress state, unlike requestContract and getDataAccount, which
        // check the activity's.
        if (isShowProgress())
            return;

        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() throws Exception {

                // Fields go to E0999 by position, with the password taken from the secure field
                // and the device key and MAC address from the device.
                NetworkFacade facade = NetworkFacade.getInstance();
                try {
                    facade.connect();

                    String hashedRqstPswd = "E";
                    String macAddress = DisplayFormat.getMacAddress(context);
                    // 전체고객 거래비번 요청
                    facade.send("E0999", facade.request("E0999", new String[]{"MM", PacketBuilder.getDeviceKey(false), " ",
                            GlobalConfig.secondaryValue, hashedRqstPswd, pwdEditText.getSecurityText(), macAddress}));

                    // As in the other tasks, an error flag on the data manager becomes an
                    // exception, so view sees a failed result rather than a body.
                    CWRDataManager dm = facade.getDataManager();
                    if (Logger.isDebug) Logger.debug(tag, " dm.isError" + dm.isError);
                    if (dm.isError) {
                        throw new Exception(dm.errMsg);
                    }

                    return dm.getBodyInfo();
                } catch (Exception e) {
                    throw e;

                } finally{
                    if (facade != null) {
                        facade.disconnect();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);
                hideProgress();

                // A transport or server failure shows taskResult.message and stops before the
                // E0999 body is read.
                if (taskResult.code != 0 || taskResult.data == null) {
                    hideProgress();
                    DialogHelper.showAlert(context, taskResult.message, 0);
                    return;
                }

                final CResWRTrE0999 resData = (CResWRTrE0999) taskResult.data;
                // entry1 is read as the count of wrong password entries and entry0 as a message
                // code; the branches below depend on both.
                int errCount = resData.entry1;
                String msg = resData.entry0;

                // Zero errors continues to the application unless the message code is "92550".
                if (errCount < 1) {
                    // Example: errCount 0 with msg "92550" shows the restart message and stops;
                    // the password field is cleared only when errorCode is also "ACCOUNT_PW_FAIL".
                    if ("92550".equals(msg)) {
                        if ("ACCOUNT_PW_FAIL".equals(taskResult.errorCode))
                            pwdEditText.setText("");
                        OrderDialogs.showServerMessageDialog(context, "거래비밀번호가 변경되어 이용이 불가능합니다. 프로그램 종료 후 재실행/로그인하여 이용해주시기 바랍니다.");
                        return;
                    }

                    // Marks that the flow moved on to the account application.
                    accountRequested = true;
                    try {
                        CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
                        // Applies for the first entry of userInfo.orderList only.
                        String accountNo = ((CAccountInfo) userInfo.orderList.get(0)).accountNo;
                        // 거래계좌 신청을 요청한다.
                        requestContract(accountNo);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        OrderDialogs.showServerMessageDialog(context, "거래가능한 계좌가 없습니다.");
                    }

                } else if (errCount < 5) {
                    // Counts from 1 to 4 clear the field and show the count in the message, e.g.
                    // errCount 3 produces "거래비밀번호 3회 오류" followed by the five-attempt warning.
                    pwdEditText.setText("");
                    OrderDialogs.showServerMessageDialog(context, "거래비밀번호 " + errCount + "회 오류\n5회이상 잘못 입력시 모든 거래가 제한 됩니다.\n한영자 또는 대소 문자를 확인하세요.");

                } else {
                    if (Logger.isDebug) Logger.debug(tag, "messagez5=" + msg + ", bsLockGbz1" + resData.entry2 + ", tradPswdChkz1=" + resData.entry3);

                    // From 5 errors on, "92550" gets the same restart message as above, and any
                    // other code is passed to showMugSmartDialog as it stands.
                    if ("92550".equals(msg)) {
                        OrderDialogs.showServerMessageDialog(context, "거래비밀번호가 변경되어 이용이 불가능합니다. 프로그램 종료 후 재실행/로그인하여 이용해주시기 바랍니다.");
                    }

                    else {
                        OrderDialogs.showMugSmartDialog(context, msg);
                    }
                }
            }
        };

        new CWRNetworkBase(context).execute(task);
    }

    /**
     * Accounts existed at construction: reload them all and let getDataAllAccount finish.
     * Otherwise the close depends on the current page.
     */
    private void onCloseRequested() {
        if (!hasNoAccounts) {
            getDataAllAccount();
            return;
        }

        Logger.debug(tag, "");

        // On page one the user confirms first, and the activity finishes with a result that asks
        // the master screen to end the app.
        if (viewSwitcher.getCurrentView() == subView1) {
            CCustomDialog customDialog = new CCustomDialog(context);
            customDialog.setTitle("알림");
            customDialog.setMessage("종료하시겠습니까?");
            customDialog.setPositiveButton("종료", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clears the user id before finishing, the same as the page-two path below.
                    DeviceInfoManager.getInstance().getUserInfo().userId = "";

                    Intent intent = new Intent();
                    // Carried in an OK result so the caller of this activity can end the app.
                    intent.putExtra(CMaster.finishAppExtraKey, true);

                    ((CBaseActivity) context).setResult(Activity.RESULT_OK, intent);
                    ((CBaseActivity) context).finish();
                }
            });

            customDialog.setNegativeButton("취소", null);
            customDialog.show();

        } else {
            // On page two, reached after an application, the view finishes directly with no
            // confirmation and no finish-app extra.
            DeviceInfoManager.getInstance().getUserInfo().userId = "";
            ((CBaseActivity)context).finish();
        }
    }

    /**
     * Fetches the account list with E3281, converts the rows to CAccountInfo, groups them with
     * buildAccountList and shows them on page two.
     */
    private void getDataAccount() {
        final CBaseActivity activity = (CBaseActivity) context;
        // Returns at once if the activity is still showing progress, which is why callers hide
        // progress before calling this.
        if (activity.isShowProgress()) return;

        activity.showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() throws Exception {
                NetworkFacade facade = NetworkFacade.getInstance();
                try {
                    facade.connect();
                    // Sends the user's third secret and an empty account password in fixed
                    // positions of the E3281 request.
                    String secretThree = DeviceInfoManager.getInstance().getUserInfo().getSecretThree();
                    String accntPswd = "";

                    // 계좌 리스트 조회
                    facade.send("E3281", facade.request("E3281", new String[]{"3", secretThree, accntPswd, "0", " ", "Y"}));

                    CWRDataManager dm = facade.getDataManager();
                    if (Logger.isDebug) Logger.debug(tag, "dm.isError : " + dm.isError);
                    if (dm.isError) {
                        throw new Exception(dm.errMsg);
                    }

                    return dm.getBodyInfo();
                } catch (Exception e) {
                    throw e;

                } finally{
                    if (facade != null) {
                        facade.disconnect();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);

                activity.hideProgress();

                // A null rows list ends the method with no alert, and the page-two list keeps
                // whatever adapter it already had.
                if (taskResult.code == 0 && taskResult.data != null) {
                    CResWRTrE3281 resData = (CResWRTrE3281) taskResult.data;
                    if (resData.rows == null) {
                        return;
                    }

                    // Only number, name and tradable flag are copied here; buildAccountList uses
                    // these numbers for grouping and orderList for the info it displays.
                    List<CAccountInfo> arrayList = new ArrayList<CAccountInfo>();
                    for (int i = 0; i < resData.rows.size(); i++) {
                        CResWRTrE3281.RowData rowData = resData.rows.get(i);
                        CAccountInfo aInfo = new CAccountInfo();
                        aInfo.accountNo = rowData.accountNo;
                        aInfo.accountName = rowData.accountName;
                        // A row counts as tradable only when tradeYn is exactly "Y".
                        aInfo.selected = "Y".equals(rowData.tradeYn);
                        arrayList.add(aInfo);
                    }

                    // buildAccountList sorts arrayList in place, which is safe because the list is
                    // local to this callback.
                    List<AccountListItem> result = buildAccountList(arrayList);

                    setAccountResultList(result);
                } else {
                    DialogHelper.showAlert(context, taskResult.message, 0);
                }
            }
        };
        new CWRNetworkBase(context).execute(task);
    }


    /**
     * Reloads all accounts with E9245, rebuilds userInfo.holdings and finishes the activity
     * on success. On failure only an alert is shown and the view stays open.
     */
    private void getDataAllAccount() {

        // Reloads every account with E9245 and replaces the shared holdings and orderList before
        // finishing.
        final  CBaseActivity activity = (CBaseActivity) context;
        if (activity.isShowProgress())
            return;

        activity.showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() throws Exception {
                NetworkFacade facade = NetworkFacade.getInstance();
                try {
                    facade.connect();

                    CDeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
                    CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();

                    // IP and device type fall back to empty strings when null so the request array
                    // has no null fields.
                    String clientIPAddress = ViewUtil.defaultIfNull(DisplayFormat.formatIpAddress(), "");
                    String rsaMacAddress = DisplayFormat.getMacAddress(activity);
                    String pdaSe = ViewUtil.defaultIfNull(deviceInfo.deviceType, "");

                    // Request fields are positional; the literal and blank entries sit between
                    // user data in the fixed order the E9245 request uses.
                    String rsaDeviceKey = PacketBuilder.getDeviceKey(false);
                    String secretType  = "E";

                    // 전체계좌 가져오기
                    facade.send("E9245", facade.request("E9245", new String[]
                            {
                                    "1",
                                    " ",
                                    userInfo.userId,
                                    secretType,
                                    userInfo.getSecretOne(),
                                    "MM",
                                    rsaDeviceKey,
                                    clientIPAddress,
                                    rsaMacAddress,
                                    " ",
                                    pdaSe,
                                    "4.1",
                                    "0.1",
                                    "Y",
                                    " ",
                                    " ",
                                    " ",
                                    "",
                                    "                        ",
                            }));

                    // Same pattern as the other tasks: a data-manager error becomes an exception,
                    // and the finally disconnects.
                    CWRDataManager dm = facade.getDataManager();
                    if (Logger.isDebug) Logger.debug(tag, "dm.isError : " + dm.isError);
                    if (dm.isError) {
                        throw new Exception(dm.errMsg);
                    }

                    return  dm.getBodyInfo();

                } catch (Exception e) {
                    throw e;
                } finally{
                    if (facade != null) {
                        facade.disconnect();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);

                activity.hideProgress();
                // Only a successful result with data clears and rebuilds the lists; on failure the
                // existing lists stay as they were.
                if (taskResult.code == 0 && taskResult.data != null) {
                    CResWRTrE9245 resData = (CResWRTrE9245) taskResult.data;

                    // Both lists are cleared before any row is read, so a response whose rows are
                    // null leaves them empty.
                    CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
                    // holdings and orderList are both cleared and refilled.
                    userInfo.holdings.clear();         // 계좌 리스트 초기화
                    userInfo.orderList.clear();

                    if (resData.rows != null) {
                        for (int i = 0; i < resData.rows.size(); i++) {

                            CResWRTrE9245.RowData rowData = resData.rows.get(i);

                            CAccountInfo aInfo = new CAccountInfo();
                            aInfo.accountNo         = rowData.cell0;
                            aInfo.accountAlias      = rowData.cell1;
                            aInfo.accountName       = rowData.cell4;
                            // accountCode is the number passed through
                            // DisplayFormat.formatAccountNumber, next to the raw accountNo.
                            aInfo.accountCode       = DisplayFormat.formatAccountNumber(rowData.cell0);
                            aInfo.setExtra(rowData.cell3);
                            aInfo.selected = "1".equals(rowData.cell16);

                            // Only account types "1" and "3" are kept. All of them go into
                            // orderList, and only the tradable ones into holdings.
                            if (rowData.cell20.equals("1") || rowData.cell20.equals("3")) {
                                if (aInfo.selected) {
                                    userInfo.holdings.add(aInfo);
                                }
                                userInfo.orderList.add(aInfo);

                            }
                        }
                    }

                    ((CBaseActivity) context).finish();

                } else {
                    DialogHelper.showAlert(context, taskResult.message, 0);
                }
            }
        };
        new CWRNetworkBase(context).execute(task);
    }

    /**
     * Loads the notice URLs with WR01, shows row 1 in the page-one web view and then always moves
     * on to getDataAccount.
     */
    private void getDataUrl() {
        if (isShowProgress())
            return;

        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() throws Exception {

                // Reuses the host and port of the last server when one is known, otherwise takes
                // the default connection.
                ConnectionManager connectionManager = ConnectionManager.getInstance();
                ServerInfo prevLoginServerInfo = connectionManager.getServerInfo();
                ConnectionContext connectedContext = null;
                if (prevLoginServerInfo == null)
                    connectedContext = connectionManager.getConnection();
                else
                    connectedContext = connectionManager.getConnection(new ServerInfo(prevLoginServerInfo.getHost(), prevLoginServerInfo.getPort(), 1));

                try {
                    // The connection is opened here and closed in finally, so it is released
                    // whether or not sendRequest succeeds.
                    connectedContext.open();

                    // WR01 is sent with no fields and its packet body is cast to CTR_WR01 for
                    // view.
                    return (CTR_WR01) connectedContext.sendRequest("WR01", new String[0]).getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (connectedContext != null) {
                        connectedContext.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);
                hideProgress();
                // On failure nothing is stored or shown, and rowList stays null so resumeView can
                // try again.
                if (taskResult.code == 0 && taskResult.data != null) {
                    CTR_WR01 resData = (CTR_WR01) taskResult.data;
                    // Saved for later use; showNoticeDialog reads index 2 from this list.
                    rowList = resData.rowList;

                    // The web view is added only while page one is showing, because the notice
                    // layout is on that page.
                    if (viewSwitcher.getCurrentView() == subView1) {
                        LinearLayout layout = (LinearLayout) subView1.findViewById(R.id.account_contract_notice_layout);

                        CWebView wv = new CWebView(context);
                        String urlStr = "";

                        try {
                            // A missing row 1 is only logged, and the empty web view is still
                            // added.
                            urlStr = rowList.get(1).url;
                            wv.loadUrl(urlStr);
                        } catch (Exception e) {
                            Logger.error(tag, e.getMessage(), e);
                        }

                        // Each successful run adds another web view to the layout rather than
                        // replacing an earlier one.
                        layout.addView(wv);
                    }
                }

                // 계좌 가져오기
                getDataAccount();
            }
        };

        // Uses a plain BackgroundTask, while the other calls go through CWRNetworkBase.
        BackgroundTask bgTask = new BackgroundTask();
        bgTask.execute(task);
    }

    /**
     * Builds a new adapter for each call, replacing whatever the page-two list showed before.
     */
    private void setAccountResultList(List<AccountListItem> accountList) {

        // 데이터 -> ViewItem으로 변환
        AccountListAdapter adapter = new AccountListAdapter(this.context, accountList, null);
        this.accountList.setAdapter(adapter);
    }

    // ===============================================================================================================================
    //
    // Event
    //
    // ===============================================================================================================================

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches by view id; the two cancel buttons differ: page one may save the
            // hide-until key, and page two goes through onCloseRequested.
            switch (view.getId()) {
                case R.id.account_contract_cancel_button:
                    saveNoticeAndClose();
                    break;
                case R.id.account_contract_cancel_button2:
                    onCloseRequested();
                    break;
                case R.id.account_contract_all_request_button:
                    requestAllContracts();

                    break;
                // Both notice buttons inflate their own layout, but both end in showNoticeDialog,
                // which shows the content of rowList index 2.
                case R.id.account_contract_notice_button:
                    View noticeView = LayoutInflater.from(context).inflate(R.layout.ui_activity_account_contract_request_sub_view1_notice, null, false);
                    showNoticeDialog(noticeView);
                    break;

                case R.id.account_contract_notice_button2:
                    View noticeView2 = LayoutInflater.from(context).inflate(R.layout.ui_activity_account_contract_request_sub_view2_notice, null, false);
                    showNoticeDialog(noticeView2);

                    break;
            }
        }
    };

    @Override
    public void onFirstAttachedToWindow() {
        // The first attachment fetches the notice only on page one; the account list follows from
        // getDataUrl.
        if(viewSwitcher.getCurrentView() == subView1) {
            // url 가져와서 webview로 보여준다.
            getDataUrl();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back-key release closes through the same path as the top button.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onCloseRequested();
                break;
        }
        // Returns false for every key, including back.
        return false;
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the secure keypad's request code is forwarded to it, and every result still goes to
        // the base class as well.
        if (requestCode == 10004)
            securityHelper.onActivityResult(requestCode, resultCode, data);

        return super.onLayoutActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onLayoutBackPressed() {
        // Same close path as the top button and the back key; it returns false in every case.
        onCloseRequested();
        return false;
    }

    @Override
    public void resumeView() {
        super.resumeView();
        // Refetches on resume only while still on page one and before any WR01 success, so a
        // loaded notice is not added again.
        if(viewSwitcher.getCurrentView() == subView1 && rowList == null) {
            // url 가져와서 webview로 보여준다.
            getDataUrl();
        }
    }
}
