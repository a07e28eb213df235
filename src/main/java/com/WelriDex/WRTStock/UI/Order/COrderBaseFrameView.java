/*
 * Builds the shared top section of the stock order screens: the selected stock's name, price and
 * change, the cash and credit tabs, the account balance labels, an asking-price panel and an
 * optional ad strip, with screen-specific parts left to subclasses through abstract hooks. On
 * first attach it inflates the top layer, wires its buttons and then calls initView and
 * onUpdateBatchFinished, so subclasses can rely on mTopLayer existing when those hooks run.
 * Choosing a stock runs a chain: the search dialog or an item tap calls onUpdateEventChanged,
 * which sets mEventInfo and calls requestUpdateEventInfo. That method fetches a QT03 quote plus
 * any subclass packets in the background, refreshes the header and then the asking-price view.
 * Account changes trigger an E0999 password check, and the checkAndFillTopInfo methods check the
 * account, password, stock and inputs before an order is built.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.WelriDex.WRTStock.Data.CCreditType;
import com.WelriDex.WRTStock.Data.COrderInfo;
import com.WelriDex.WRTStock.Data.COrderType;
import com.WelriDex.WRTStock.Data.GlobalConfig;
import com.WelriDex.WRTStock.Data.Network.PacketBuilder;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE0999;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.UI.Login.AdWebViewFactory;
import com.WelriDex.WRTStock.util.DisplayFormat;
import com.WelriDex.WRTStock.util.OrderDialogs;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.Data.CAdInfo;
import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_IN07;
import common.Data.Network.Res.CTR_QT03;
import common.Data.Network.Res.CTR_QT13;
import common.Data.db.StockDatabase;
import common.UI.Ad.CAdWebView;
import common.UI.CCommonActivity;
import common.UI.Component.CArrowTextView;
import common.UI.Component.CCustomDialog;
import common.UI.Component.COrderEditText;
import common.UI.Component.CSecurityEditText;
import common.UI.Component.CTextView;
import common.UI.Interest.Current.COrderAskingPriceView;
import common.UI.Interest.Current.IAskingPriceCallback;
import common.UI.Interest.Current.IAskingRequestEventInfoTrCallBack;
import common.UI.Order.COrderNumber;
import common.UI.Search.CEventDataManager;
import common.UI.Search.CSearchCursorAdapter;
import common.UI.Search.CSearchQuery;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ToastUtils;
import common.util.ViewUtil;
import common.util.ViewUtils;

/**
 * 주식 주문 화면들 중 공통화면의 상위 Frame 화면
 */
@SuppressWarnings("rawtypes")
public abstract class COrderBaseFrameView extends CSharedTopBaseFrameView implements IAskingPriceCallback {
    protected static final String TAG = "COrderBaseFrameView";

    /**
     * Tab identifiers passed to onOrderTopLayerTabSelected and returned by getTopEventMode; any
     * value other than CREDIT is treated as CASH by setOrderTopLayerTabSelection.
     */
    public final static int ORDER_TOP_LAYER_TAB_CASH = 1;
    public final static int ORDER_TOP_LAYER_TAB_CREDIT = 2;

    /**
     * Alert texts shown by the checkAndFillTopInfo methods when no account is chosen or no trading
     * password has been entered.
     */
    public static final String AccountNoErrorMessage = "계좌 정보를 먼저 선택해 주세요.";
    public static final String AccountPwdErrorMessage = "거래 비밀번호를 입력하세요.";


    /**
     * Static, so it holds the context of the most recently constructed instance; the static ad
     * helpers setAdView and getAdInfo depend on it.
     */
    protected static Context mContext;

    /**
     * Shared by every instance: once an IN07 request has stored a URL, later ad button taps reuse
     * it instead of asking the server again.
     */
    public static String mAdUrl;
    public static int mAdHeight;
    protected CEventInfo mEventInfo;
    /**
     * Last known current price of the selected stock; the constructors seed it with -1 before any
     * quote arrives.
     */
    protected COrderNumber mCurrPrice = new COrderNumber();
    /**
     * Change type of the last quote, read back through getTopEventInfoChangeType; the constructors
     * start it at 0.
     */
    private int mCurrentChangeType;

    /**
     * Gates disableSubInfoLayer; it starts true and disableProcessAccountInfo sets it true again
     * on first attach.
     */
    private boolean disableReqAi = true;

    protected  COrderBaseTopLayerHolder mTopLayer;

    /**
     * Single click handler for the top layer's controls, dispatched by comparing the clicked view
     * with the holder's fields.
     */
    private View.OnClickListener mBaseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the stock selector first makes sure the local stock master table is current,
            // and only then opens the search dialog from the task's view callback.
            if (v == mTopLayer.mSelBoxBtnEventName) {

                showProgress();
                // run executes off the UI thread and does the database and network work; view runs
                // afterwards to hide the progress indicator and open the dialog or offer a retry.
                BackgroundTask.Task task = new BackgroundTask.Task() {

                    private long trTime;
                    private long dbTime;

                    @Override
                    public Object run() throws Exception {

                        // Stays false when the table is already fresh, so the task still succeeds
                        // and the dialog still opens without any download.
                        boolean isNeedBatchUpdate = false;
                        // A fresh database handle is used for this task and closed in the finally
                        // block, separate from the handle the search dialog opens later.
                        StockDatabase sdb = new StockDatabase(mContext);

                        try {
                            sdb.open();

                            isNeedBatchUpdate = sdb.isBatchStale();

                            Logger.debug(TAG, "updateBatch():isNeedBatchUpdate=" + isNeedBatchUpdate);

                            // batch업데이트가 필요할경우에만 요청함.
                            if (isNeedBatchUpdate) {

                                // The toast is posted to the view's thread because run is
                                // executing in the background.
                                COrderBaseFrameView.this.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        ToastUtils.showToastWithDuration(mContext, "종목 업데이트 중입니다.", Toast.LENGTH_LONG);
                                    }
                                });

                                // Start time for measuring how long the QT13 download takes; the
                                // result is logged only when debug logging is on.
                                Long requestStartTime = System.currentTimeMillis();
                                // The connection is opened and closed around this single request
                                // so it is released even if the request throws.
                                ConnectionContext cc = ConnectionManager.getInstance().getConnection();
                                CPacketBody ctr;
                                try {
                                    cc.open();

                                    // Uses the connection's long timeout, since this request
                                    // returns the whole stock list rather than a single record.
                                    ctr = cc.sendRequestWithTimeout("QT13",
                                        null, cc.getLongTimeoutSeconds()).getPacketBody();
                                } finally {
                                    cc.close();
                                }
                                trTime = System.currentTimeMillis() - requestStartTime;

                                if (Logger.DEBUG) {
                                    Logger.info(TAG, "updateBatch()recv time=" + trTime);
                                }
                                // The body is assumed to be a QT13 response; any other type would
                                // throw ClassCastException here and reach the catch below.
                                CTR_QT13 qt13 = (CTR_QT13) ctr;

                                Long dbStartTime = System.currentTimeMillis();
                                // The old rows are cleared inside the transaction. The insert loop
                                // runs in the same transaction, which keeps per-row commits out of
                                // the timing.
                                sdb.beginTx();
                                sdb.clearBatch();
                                // Inserts exactly listCnt rows, so listCnt must not exceed the
                                // size of rowList.
                                for (int i = 0; i < qt13.listCnt; i++) {
                                    sdb.insertBatch(qt13.rowList.get(i));
                                }
                                sdb.commitTx();

                                // The batch date is recorded only after the commit, so a failed
                                // download leaves the table still marked stale and the next tap
                                // tries again.
                                sdb.updateBatchDate();

                                dbTime = System.currentTimeMillis() - dbStartTime;
                                if (Logger.DEBUG) {
                                    Logger.info(TAG, "updateBatch()db time=" + dbTime);
                                }
                            }
                        } catch (Exception e) {
                            // The error is logged and rethrown so the task result carries a
                            // failure code, which makes view offer a retry instead of opening the
                            // dialog.
                            Logger.error(TAG, "updateBatch", e);
                            throw e;
                        } finally {
                            // Closing in finally releases the database whether the check, the
                            // download or the insert failed.
                            sdb.close2();
                        }

                        // The Boolean is never null whether or not a download ran, so in view
                        // success depends only on the result code.
                        return isNeedBatchUpdate;
                    }

                    @Override
                    public void view(BackgroundTask.TaskResult taskResult) {
                        super.view(taskResult);

                        hideProgress();

                        // On success the search dialog opens straight away; any failure, including
                        // a failed download, shows a retry prompt instead.
                        if ((taskResult.code == 0) && (taskResult.data != null)) {
                            showSearchRecent();
                        } else {

                            // The positive button re-runs the whole download by simulating a tap
                            // on the selector, and the negative button only closes the prompt.
                            DialogHelper.showAlert(mContext,
                                "종목 데이터를 업데이트하는 중 장애가 발생하였습니다.\n다시 시도하시겠습니까?", Toast.LENGTH_LONG,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Repeats the event-name tap, which starts this download
                                        // task again.
                                        mTopLayer.mSelBoxBtnEventName.performClick();

                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }, null);
                        }
                    }
                };

                // The task is handed to the network runner, which calls run in the background and
                // then view with its result.
                CWRNetworkBase nc = new CWRNetworkBase(mContext);
                nc.execute(task);
            } else if (v == mTopLayer.mTabBtnCash) {
                onOrderTopLayerTabSelected(ORDER_TOP_LAYER_TAB_CASH);
            } else if (v == mTopLayer.mTabBtnCredit) {
                onOrderTopLayerTabSelected(ORDER_TOP_LAYER_TAB_CREDIT);
            } else if (v == mTopLayer.mBtnUtil) {
                onOrderTopLayerButtonUtilClicked();
            }
        }
    };

    /**
     * Each constructor stores the context in the static field and seeds the price with -1 and the
     * change type with 0.
     */
    public COrderBaseFrameView(Context context) {
        super(context);
        mContext = context;

        setCurrentValue(-1, 0);
    }

    public COrderBaseFrameView(Context context, Bundle bundle) {
        super(context, bundle);
        mContext = context;

        setCurrentValue(-1, 0);
    }

    public COrderBaseFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setCurrentValue(-1, 0);
    }

    /**
     * Guards onFirstAttachedToWindow so the top layer is built and added only once even if the
     * method is called again.
     */
    private boolean isattatched = false;

    @Override
    protected void onFirstAttachedToWindow() {
        if (isattatched) {
            return;
        }
        isattatched = true;
        super.onFirstAttachedToWindow();

        // The holder must exist before setGuideColorString and initView, since both reach into its
        // views.
        mTopLayer = new COrderBaseTopLayerHolder(mContext, R.layout.ui_order_top_layer);

        // Subclasses implement the no-argument form, usually by calling
        // setGuideColorString(String) with their own colour.
        setGuideColorString();

        // The whole top layer fills this frame; the subclass content is expected to live inside
        // the holder's content layer.
        addView(mTopLayer.mBaseView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        mTopLayer.mSelBoxBtnEventName.setOnClickListener(mBaseListener);

        mTopLayer.mTabBtnCash.setOnClickListener(mBaseListener);
        mTopLayer.mTabBtnCredit.setOnClickListener(mBaseListener);
        mTopLayer.mBtnUtil.setOnClickListener(mBaseListener);

        // The asking-price panel reports back through the IAskingPriceCallback methods this class
        // implements.
        mTopLayer.mAskingPriceView.setAskingPriceCallback(this);

        initView();

        // Runs after initView so that onUpdateBatchFinished sees a fully initialised subclass
        // view.
        updateBatch();

        // Hides the account info layer by default; it also leaves disableReqAi set for
        // disableSubInfoLayer.
        disableProcessAccountInfo();
    }

    protected abstract void initView();

    protected abstract void setGuideColorString();

    /**
     * The string must be a colour Color.parseColor accepts, such as "#RRGGBB", or it throws
     * IllegalArgumentException.
     */
    protected void setGuideColorString(String colorString) {
        mTopLayer.mGuide.setBackgroundColor(Color.parseColor(colorString));
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        // When a child activity returns this fixed result code, the hosting activity is logged out
        // and the result counts as handled; any other code goes to the parent class.
        if (resultCode == -123212321) {
            ((CCommonActivity) mContext).doLogout();
            return true;
        } else {
            return super.onLayoutActivityResult(requestCode, resultCode, data);
        }
    }

    protected abstract void onOrderTopLayerTabSelected(int orderType);

    protected abstract void onOrderTopLayerButtonUtilClicked();

    @Override
    protected void setAccountPasswordFail(String msg) {
        super.setAccountPasswordFail(msg);
        Logger.debug(TAG, "setAccountPasswordFail() 동작함 - " + (msg == null ? "no errorcode" : msg));

        // Balance labels are reset to the bare currency unit so no stale amounts stay visible
        // after a failed password check.
        mTopLayer.mTvPriceReservation.setText("원");
        mTopLayer.mTvPriceOrderable.setText("원");
    }

    @Override
    protected void onRequireProcessAccountPwdChanged() {
        // Both account and password changes re-run the server password check with the progress
        // indicator shown.
        requestUpdateAccountInfo(false);
    }

    @Override
    protected void onRequireProcessAccountChanged() {
        requestUpdateAccountInfo(false);
    }

    /**
     * Checks the current account's trading password with an E0999 request. isBack true runs it
     * without showing the progress indicator.
     */
    private void requestUpdateAccountInfo(final boolean isBack) {
        Logger.info(TAG, "aa.requestUpdateAccountInfo=" + isBack);

        // Nothing is sent unless an account number is set and a password is present; in that case
        // only the background caller hides the progress.
        if (getCurrentAccountNo().length() > 0 && DisplayFormat.isPasswordPresent(getCurrentAccountPwd())) {

            // A foreground check is skipped if a progress indicator is already up, which keeps two
            // checks from overlapping.
            if (!isBack) {
                if (isShowProgress()) {
                    return;
                }
                showProgress();
            }

            BackgroundTask.Task task = new BackgroundTask.Task() {

                @Override
                public Object run() throws Exception {
                    NetworkFacade facade = NetworkFacade.getInstance();
                    try {
                        facade.connect();
                        final String mac = DisplayFormat.getMacAddress(mContext);

                        // The request carries the device key, the encrypted account password and
                        // the device's MAC address in the order the E0999 layout expects.
                        facade.send("E0999", facade.request("E0999", new String[]{"MM",
                            PacketBuilder.getDeviceKey(false), " ", GlobalConfig.secondaryValue, "E",
                            COrderBaseFrameView.this.getCurrentAccountEncPwd(), mac}));

                        CWRDataManager dm = facade.getDataManager();
                        if (Logger.DEBUG) {
                            Logger.debug(TAG, " dm.isError" + dm.isError);
                        }
                        // A server-side error is turned into an exception so view receives a
                        // failure result with the server's message.
                        if (dm.isError) {
                            throw new Exception(dm.errMsg);
                        }

                        // The parsed body is returned as the task data and read in view as a
                        // CResWRTrE0999.
                        return dm.getBodyInfo();
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        // The facade is disconnected in finally so the connection is released on
                        // success or error.
                        if (facade != null) {
                            facade.disconnect();
                        }
                    }
                }

                @Override
                public void view(BackgroundTask.TaskResult taskResult) {
                    super.view(taskResult);

                    // entry1 is the count of failed password checks and entry0 is the server
                    // message code used below.
                    if ((taskResult.code == 0) && (taskResult.data != null)) {
                        CResWRTrE0999 rs = (CResWRTrE0999) taskResult.data;
                        int inqCnt = rs.entry1;
                        String msgz5 = rs.entry0;

                        // Any count of one or more fails the password. For example, a count of 3
                        // shows the 3-failures warning, while a count of 5 shows the server's
                        // message dialog instead.
                        if (inqCnt >= 1) {
                            setAccountPasswordFail("ACCOUNT_PW_FAIL");
                            if (inqCnt < 5) {
                                OrderDialogs.showServerMessageDialog(mContext, "거래비밀번호 " + inqCnt + "회 오류"
                                    + "\n5회이상 잘못 입력시 모든 거래가 제한 됩니다." + "\n한영자 또는 대소 문자를 확인하세요.");
                            } else {
                                if (Logger.DEBUG) {
                                    Logger.debug(TAG, "messagez5=" + msgz5 + ", bsLockGbz1" + rs.entry2
                                        + ", tradPswdChkz1=" + rs.entry3);
                                }
                                // The message code "92550" gets its own dialog text asking the
                                // user to restart and log in again; any other code goes to the
                                // server message dialog.
                                if (!"92550".equals(msgz5)) {
                                    OrderDialogs.showMugSmartDialog(mContext, msgz5);
                                } else {
                                    OrderDialogs.showServerMessageDialog(mContext,
                                        "거래비밀번호가 변경되어 이용이 불가능합니다. 프로그램 종료 후 재실행/로그인하여 이용해주시기 바랍니다.");
                                }
                            }
                        } else {
                            // inqCnt가 0인 경우에도 거래비밀번호가 변경되었다는
                            // 오류메시지(92550)가 있다면 처리해줌
                            if ("92550".equals(msgz5)) {
                                setAccountPasswordFail("ACCOUNT_PW_FAIL");
                                OrderDialogs.showServerMessageDialog(mContext,
                                    "거래비밀번호가 변경되어 이용이 불가능합니다. 프로그램 종료 후 재실행/로그인하여 이용해주시기 바랍니다.");
                                hideProgress();
                                return;
                            }
                            // A count of 0 without code "92550" is the only path that marks the
                            // password as verified.
                            setAccountPasswordSuccess();
                        }
                        hideProgress();

                    } else {
                        // Network or server failures also mark the password as failed, passing the
                        // task's error code, and then show the task's message.
                        setAccountPasswordFail(taskResult.errorCode);
                        hideProgress();

                        DialogHelper.showAlert(COrderBaseFrameView.this.getContext(), taskResult.message,
                            Toast.LENGTH_SHORT);
                    }
                }
            };

            CWRNetworkBase networkCommon = new CWRNetworkBase(mContext);
            networkCommon.execute(task);

        } else {
            // With no account or password there is nothing to check, so only a background caller,
            // which may have left progress shown, hides it here.
            if (isBack) {
                hideProgress();
            }
        }

    }

    /**
     * Returns a COrderInfo filled with the user, account, encrypted password, PIN and order type,
     * or null after showing an alert when no account is chosen or no password is entered.
     * eventMessage is not read here.
     */
    protected final COrderInfo checkAndFillTopInfo(COrderType orderType, String eventMessage) {
        COrderInfo result = new COrderInfo();

        common.Data.UserCredentials info = getCurrentAccountInfo();

        // Each failure path shows an alert only if no dialog is already open, so repeated taps do
        // not stack alerts, but it still returns null.
        if (info == null) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, AccountNoErrorMessage, Toast.LENGTH_SHORT);
            }
            return null;
        } else if (!DisplayFormat.isPasswordPresent(getCurrentAccountPwd())) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, AccountPwdErrorMessage, Toast.LENGTH_SHORT);
            }
            return null;
        }

        // Credentials are filled only after both checks pass, so a null return never carries a
        // partial order.
        result.user = getCurrentUserInfo();

        result.account = info;
        result.setEncryptedPassword(getCurrentAccountPwd());
        result.setPin(getCurrentAccountEncPwd());

        result.orderType = orderType;

        return result;
    }

    /**
     * Checks the account, password, selected stock, price and amount in that order and returns the
     * filled order, or null after the first failed check's alert.
     */
    protected final COrderInfo checkAndFillTopInfoPriceAmount(COrderEditText price, COrderEditText amount,
                                                              COrderType orderType, CCreditType creditType, String eventMessage) {
        COrderInfo result = new COrderInfo();

        common.Data.UserCredentials info = getCurrentAccountInfo();

        if (info == null) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, AccountNoErrorMessage, Toast.LENGTH_SHORT);
            }
            return null;
        } else if (!DisplayFormat.isPasswordPresent(getCurrentAccountPwd())) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, AccountPwdErrorMessage, Toast.LENGTH_SHORT);
            }
            return null;
        }

        if (mEventInfo == null) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, eventMessage, Toast.LENGTH_SHORT);
            }
            return null;
        }
        result.setEvent(mEventInfo);

        result.user = getCurrentUserInfo();

        result.account = info;
        result.setEncryptedPassword(getCurrentAccountPwd());
        result.setPin(getCurrentAccountEncPwd());

        // The price is required only for order types whose enabled flag is set; for others an
        // empty price is stored as it is.
        if (orderType != null && orderType.enabled) {
            if (price.getText().length() == 0) {
                if (!isShowDialog()) {
                    mDialog = DialogHelper.showAlert(mContext, "주문단가를 입력하세요.", Toast.LENGTH_SHORT);
                }
                return null;
            }
        }
        // The price text is stored as the order number and the amount text as the original order
        // number, as COrderInfo names them.
        result.setOrderNumber(price.getText().toString());

        if (amount.getText().length() == 0) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, "주문수량을 입력하세요.", Toast.LENGTH_SHORT);
            }
            return null;
        }
        result.setOriginalOrderNumber(amount.getText().toString());

        // An amount that parses to 0 is rejected like an empty one; for example "0" or "000" both
        // raise the amount alert.
        if (PacketUtil.parseLongSafe(result.getOriginalOrderNumber()) == 0) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, "주문수량을 입력하세요.", Toast.LENGTH_SHORT);
            }
            return null;
        }

        result.orderType = orderType;
        result.creditType = creditType;

        return result;
    }

    /**
     * Variant used when only a price field is involved. isAccValidChcek false lets it pass without
     * a password, while the account and stock are still required.
     */
    protected final COrderInfo checkAndFillTopInfoPrice(COrderEditText price, COrderType orderType,
                                                        String eventMessage, boolean isAccValidChcek) {
        COrderInfo result = new COrderInfo();

        common.Data.UserCredentials info = getCurrentAccountInfo();

        if (info == null) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, AccountNoErrorMessage, Toast.LENGTH_SHORT);
            }
            return null;
        } else if (!DisplayFormat.isPasswordPresent(getCurrentAccountPwd()) && isAccValidChcek) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, "거래 비밀번호를 입력하세요.", Toast.LENGTH_SHORT);
            }
            return null;
        }

        if (mEventInfo == null) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, eventMessage, Toast.LENGTH_SHORT);
            }
            return null;
        }
        result.setEvent(mEventInfo);

        // Unlike the price-and-amount variant, this one does not set user or creditType on the
        // result.
        result.account = info;
        result.setEncryptedPassword(getCurrentAccountPwd());
        result.setPin(getCurrentAccountEncPwd());

        if (orderType != null && orderType.enabled) {
            if (price.getText().length() == 0) {
                if (!isShowDialog()) {
                    mDialog = DialogHelper.showAlert(mContext, "주문단가를 입력하세요.", Toast.LENGTH_SHORT);
                }
                return null;
            }
        }
        result.setOrderNumber(price.getText().toString());
        result.orderType = orderType;

        return result;
    }

    /**
     * Variant for amount-only screens. isVaild false accepts an amount that parses to 0, while an
     * empty field is always rejected.
     */
    protected final COrderInfo checkAndFillTopInfoAmount(COrderEditText amount, COrderType orderType,
                                                         String eventMessage, boolean isVaild) {
        COrderInfo result = new COrderInfo();

        common.Data.UserCredentials info = getCurrentAccountInfo();

        if (info == null) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, AccountNoErrorMessage, Toast.LENGTH_SHORT);
            }
            return null;
        } else if (!DisplayFormat.isPasswordPresent(getCurrentAccountPwd())) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, AccountPwdErrorMessage, Toast.LENGTH_SHORT);
            }
            return null;
        }

        if (mEventInfo == null) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, eventMessage, Toast.LENGTH_SHORT);
            }
            return null;
        }
        result.setEvent(mEventInfo);

        result.account = info;
        result.setEncryptedPassword(getCurrentAccountPwd());
        result.setPin(getCurrentAccountEncPwd());

        if (amount.getText().length() == 0) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, "주문수량을 입력하세요.", Toast.LENGTH_SHORT);
            }
            return null;
        }
        result.setOriginalOrderNumber(amount.getText().toString());

        // With isVaild true, "0" is rejected; with it false, "0" passes and is stored as the
        // original order number.
        if (isVaild && PacketUtil.parseLongSafe(result.getOriginalOrderNumber()) == 0) {
            if (!isShowDialog()) {
                mDialog = DialogHelper.showAlert(mContext, "주문수량을 입력하세요.", Toast.LENGTH_SHORT);
            }
            return null;
        }

        result.orderType = orderType;

        return result;
    }

    /**
     * Called once on first attach; it hands straight to the subclass hook, and the actual table
     * refresh happens when the selector is tapped.
     */
    private void updateBatch() {
        onUpdateBatchFinished();
    }

    protected abstract void onUpdateBatchFinished();

    @Override
    public void onUpdateEventChanged(CEventInfo info) {
        // The code comparison must run before setEventInfo replaces mEventInfo; it is true for the
        // first selection or when the code differs from the current one.
        boolean isCodeChanged = (mEventInfo == null || !mEventInfo.code.equals(info.code));
        setEventInfo(info);
        requestUpdateEventInfo(isCodeChanged);
    }

    /**
     * Shows progress, then in the background fetches a QT03 quote for the current stock and any
     * extra packets the subclass requests on the same connection. On the UI thread it updates the
     * header and then the asking-price view, which hides the progress when it finishes.
     */
    protected final void requestUpdateEventInfo(boolean isCodeChanged) {
        showProgress();

        BackgroundTask.Task task = new BackgroundTask.Task() {

            @Override
            public Object run() throws Exception {
                // Slot 0 always holds the QT03 response and slot 1 holds the subclass packets when
                // there are any; view relies on this layout.
                SparseArray<CPacketBody[]> ret = new SparseArray<CPacketBody[]>();

                CPacketBody[] resultQT03 = new CPacketBody[1];
                ConnectionContext cc = ConnectionManager.getInstance().getConnection();

                try {
                    if (!(mContext instanceof CCommonActivity)) {
                        cc.open();
                    }
                    cc.open();

                    // mEventInfo must be non-null here, since its code is read on the background
                    // thread.
                    resultQT03[0] = cc.sendRequest("QT03",
                        new String[]{mEventInfo.code}).getPacketBody();
                    ret.put(0, resultQT03);

                    // 자식매매 갱신
                    CPacketBody[] ctrSubmit = onRunAsyncTaskReqeustUpdateEventInfo(cc);

                    // A null return from the subclass hook leaves slot 1 empty, so view skips the
                    // subclass update.
                    if (ctrSubmit != null) {
                        ret.put(1, ctrSubmit);
                    }
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (cc != null) {
                        cc.close();
                    }
                }

                return ret;
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);

                if ((taskResult.code == 0) && (taskResult.data != null)) {

                    @SuppressWarnings("unchecked")
                    SparseArray<CPacketBody[]> ret = (SparseArray<CPacketBody[]>) taskResult.data;
                    // The header is refreshed from the quote before subclass callbacks run, so
                    // they see the new current price and change type.
                    CTR_QT03 ctr = (CTR_QT03) ret.get(0)[0];

                    processTrS308(ctr);

                    // For a new stock the shared device info is updated again and subclasses reset
                    // their stock-specific state.
                    if (isCodeChanged) {
                        DeviceInfoManager.getInstance().setEventInfo(mEventInfo);
                        onNewEventValueChanged(ctr);
                    }

                    // 자식매매 갱신
                    if (ret.size() > 1) {
                        CPacketBody[] ctrSubmit = ret.get(1);
                        onViewAsyncTaskReqeustUpdateEventInfo(ctrSubmit);
                    }

                    // On this path progress is hidden only by these callbacks, so the indicator
                    // stays up until the asking-price update completes or fails.
                    IAskingRequestEventInfoTrCallBack callback = new IAskingRequestEventInfoTrCallBack() {
                        @Override
                        public void onRequestProcessComplete() {
                            hideProgress();
                        }

                        @Override
                        public void onRequestProcessFailed() {
                            hideProgress();
                        }
                    };
                    updateAskingPrice(callback);
                } else {
                    hideProgress();

                    DialogHelper.showAlert(COrderBaseFrameView.this.getContext(),
                        "주문시 필요한 정보를 가져올 수 없습니다.\n 다시 시도하시겠습니까?", Toast.LENGTH_LONG,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The retry repeats the request with the same isCodeChanged value,
                                // so a new-stock reset still happens if the retry succeeds.
                                requestUpdateEventInfo(isCodeChanged);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        });
                }
            }
        };

        CWRNetworkBase rn = new CWRNetworkBase();
        rn.execute(task);
    }

    /**
     * Runs on the background thread with the open connection; returns extra responses to pass to
     * the view hook, or null when there are none.
     */
    protected abstract CPacketBody[] onRunAsyncTaskReqeustUpdateEventInfo(ConnectionContext cc);

    /**
     * Runs on the UI thread with the array returned by the background hook, and only when that
     * array was non-null.
     */
    protected abstract void onViewAsyncTaskReqeustUpdateEventInfo(CPacketBody[] ctrSubmit);

    /**
     * Runs on the UI thread after a stock change, receiving the fresh quote for the new stock.
     */
    protected abstract void onNewEventValueChanged(CTR_QT03 ctr);

    /**
     * An empty code clears the selection and blanks the header; a non-empty code is wrapped in a
     * CEventInfo with only its code and resolved by the overload below.
     */
    protected final void setEventInfo(String eventCode) {
        if (eventCode.length() == 0) {
            mEventInfo = null;

            if (mTopLayer != null && mTopLayer.mTvEventPrice != null) {
                if (mTopLayer.mTvEventName != null) {
                    setEventName("");
                }

                // Clearing also zeroes the stored price, so getTopEventInfoCurrentPrice no longer
                // reports the previous stock's value.
                mCurrPrice.setValue(0L);
                mTopLayer.mTvEventPrice.setText("");

                ViewUtil.setArrowIconAndColor(getContext(), mTopLayer.mTvEventChange.getTextView(), -999);
                mTopLayer.mTvEventChange.setText("");
            }

            return;
        }

        CEventInfo info = new CEventInfo();

        info.code = eventCode;

        setEventInfo(info);
    }

    /**
     * Looks up the full stock record through CEventDataManager; if that throws, the given info is
     * used as it is, without the looked-up details.
     */
    protected final void setEventInfo(CEventInfo info) {
        try {
            mEventInfo = CEventDataManager.getEventInfo(mContext, info);
            DeviceInfoManager.getInstance().setEventInfo(mEventInfo);
        } catch (Exception e) {
            Logger.error(TAG, "mEventInfo - 종목정보 설정 오류 : DB 정보 업데이트 제외");
            mEventInfo = info;
        }
    }

    /**
     * Updates the stock name label with text colour and market icons. With no current stock or a
     * null name, the label is cleared.
     */
    private void setEventName(String eventName) {
        if (mTopLayer == null || mTopLayer.mSelBoxBtnEventName == null) {
            Logger.debug(TAG, "setEventName() 호출 - 초기화 전에 호출됨");
        }

        // A name from a quote fills in mEventInfo only when it has no name yet; an existing name
        // is kept.
        if (mEventInfo != null && (mEventInfo.name == null || mEventInfo.name.length() == 0)) {
            mEventInfo.name = eventName;
        }

        if (eventName != null && mEventInfo != null) {
            // codeType 1 is drawn in black and every other type in the font_green colour.
            if (1 == mEventInfo.codeType) {
                mTopLayer.mTvEventName.setTextColor(Color.parseColor("#000000"));
            } else {
                mTopLayer.mTvEventName.setTextColor(mContext.getResources().getColor(R.color.font_green));
            }

            Bitmap marketIconBitmap = null;
            int iconId;

            iconId = ViewUtil.getMarketIcon(mEventInfo.getEventStatusType());
            marketIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), iconId);

            // The record is loaded again by code to read its lowActive flag; info is dereferenced
            // right away, so this lookup must return a record.
            CEventInfo info = ViewUtil.loadEventInfoById(mContext, mEventInfo.code);

            Logger.info(TAG,"eventInfo.lowActive="+info.lowActive + ", name="+info.name );
            // A "Y" flag adds the liquidity icon, joined with the market icon when one exists or
            // used on its own otherwise.
            if ("Y".equals(info.lowActive)) {
                Bitmap lowActiveIcon = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.int_now_liquidity);                                                   // 유동성 공급 아이콘
                if (marketIconBitmap == null) {
                    marketIconBitmap = lowActiveIcon;
                } else {
                    marketIconBitmap = ViewUtils.joinBitmaps(lowActiveIcon, marketIconBitmap);
                }
            }

            // A drawable is set on the label only when a bitmap exists; with none, any earlier
            // icon is removed.
            BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), marketIconBitmap);
            if (marketIconBitmap != null) {
                bd.setBounds(0, 0, marketIconBitmap.getWidth(), marketIconBitmap.getHeight());
                mTopLayer.mTvEventName.setCompoundDrawables(bd, null, null, null);
            } else {
                mTopLayer.mTvEventName.setCompoundDrawables(null, null, null, null);
            }

            mTopLayer.mTvEventName.setText(eventName);
        } else {
            mTopLayer.mTvEventName.setText("");
        }
    }

    /**
     * Writes price and change into the header. Formatting errors are logged and swallowed, so a
     * malformed quote leaves some fields unchanged instead of crashing.
     */
    private void setEventInfo(int changeType, String price, String change, String changeRatio) {
        try {
            ViewUtil.setFontColor(getContext(), mTopLayer.mTvEventPrice, changeType);
            mTopLayer.mTvEventPrice.setText(ViewUtil.formatWholeNumber(price));

            // The pattern gives "change(ratio%)"; for example, if the formatters return 500 and
            // 1.2, the label reads "500(1.2%)".
            mTopLayer.mTvEventChange.setText(String.format("%s(%s%%)", ViewUtil.formatWholeNumber(change),
                ViewUtil.formatPriceString(changeRatio)));
            ViewUtil.setArrowIconAndColor(getContext(), mTopLayer.mTvEventChange.getTextView(), changeType);
        } catch (Exception e) {
            Logger.error(TAG, "데이터 오류 : " + e.getMessage());
        }
    }

    /**
     * Stores the numbers behind the header so getTopEventInfoCurrentPrice and
     * getTopEventInfoChangeType can read them back.
     */
    private void setCurrentValue(long price, int changeType) {
        mCurrentChangeType = changeType;
        mCurrPrice.setValue(price);
    }

    /**
     * 상단 현재가 갱신
     */
    protected final void processTrS308(CTR_QT03 ctr) {
        // QT03 replies and 4097 pushes update the header through the same three steps, so both
        // leave the same state.
        setEventName(ctr.name);
        setEventInfo(ctr.changeType, ctr.currPrice, ctr.change, ctr.changeRatio);
        setCurrentValue(PacketUtil.parseLongSafe(ctr.currPrice), ctr.changeType);
    }

    /**
     * 상단 현재가 갱신
     */
    protected final void processTr4097(CTR_4097 ctr) {
        setEventName(ctr.name);
        setEventInfo(ctr.changeType, ctr.currPrice, ctr.change, ctr.changeRatio);
        setCurrentValue(PacketUtil.parseLongSafe(ctr.currPrice), ctr.changeType);
    }

    /**
     * Real-time packets arrive here. A 4097 packet for the current stock updates the header, and
     * every other packet goes on to the asking-price panel.
     */
    @Override
    public void pushPacketData(final CPacketData pd) {
        if (pd == null) {
            return;
        }
        if (Logger.DEBUG) {
            Logger.debug(TAG, "pushPacketData:actionID=" + pd.getActionID());
        }
        if (pd.getPacketBody() instanceof CTR_4097) {
            CTR_4097 ctr = (CTR_4097) pd.getPacketBody();
            // A 4097 packet for another stock, or arriving with no stock selected, returns early
            // and is not passed to the asking-price panel either.
            if (mEventInfo == null || !mEventInfo.code.equals(ctr.code)) {
                return;
            }

            processTr4097(ctr);

        }
        // The null check covers packets that arrive before the first attach has built the holder.
        if (mTopLayer != null)
            mTopLayer.mAskingPriceView.pushPacketData(pd);
    }

    /**
     * Hidden with INVISIBLE rather than GONE, so the tab row keeps its space in the layout.
     */
    protected void setOrderTopLayerTabButtonDisable() {
        mTopLayer.mTabBtnCash.setVisibility(View.INVISIBLE);
        mTopLayer.mTabBtnCredit.setVisibility(View.INVISIBLE);
    }

    protected final void disableSelBoxBtnEventName() {
        mTopLayer.mSelBoxBtnEventName.setVisibility(View.GONE);
    }

    /**
     * Checks a tab and notifies the subclass only when the tab is not already checked, which
     * avoids a repeat callback; unknown values select cash.
     */
    protected void setOrderTopLayerTabSelection(int value) {
        switch (value) {
            case ORDER_TOP_LAYER_TAB_CREDIT:
                if (mTopLayer.mTabBtnCredit.isChecked()) {
                    return;
                }

                mTopLayer.mTabBtnCredit.setChecked(true);
                onOrderTopLayerTabSelected(ORDER_TOP_LAYER_TAB_CREDIT);
                break;

            case ORDER_TOP_LAYER_TAB_CASH:
            default:
                if (mTopLayer.mTabBtnCash.isChecked()) {
                    return;
                }

                mTopLayer.mTabBtnCash.setChecked(true);
                onOrderTopLayerTabSelected(ORDER_TOP_LAYER_TAB_CASH);
                break;
        }
    }

    /**
     * Credit is tested first. If neither radio button is checked, an error is logged and -1 is
     * returned.
     */
    protected final int getTopEventMode() {
        if (mTopLayer.mTabBtnCredit.isChecked()) {
            return ORDER_TOP_LAYER_TAB_CREDIT;
        }

        if (mTopLayer.mTabBtnCash.isChecked()) {
            return ORDER_TOP_LAYER_TAB_CASH;
        }

        Logger.error(TAG, "getTopEventMode() - 오류");

        return -1;
    }

    /**
     * Throws only if a negative change type has been stored, since the constructors start it at 0.
     */
    protected final int getTopEventInfoChangeType() throws Exception {
        if (mCurrentChangeType < 0) {
            throw new Exception(TAG + "-getTopEventInfoChangeType() - 현재가 changeType 정보가 설정되지 아니함");
        }

        return mCurrentChangeType;
    }

    /**
     * Parses the stored price through PacketUtil.parseLongSafe.
     */
    protected final long getTopEventInfoCurrentPrice() {
        return PacketUtil.parseLongSafe(mCurrPrice.getValue());
    }

    protected void setOrderTopLayerBindNFilterKeyPad(CSecurityEditText et, int bindKey, int otherBindKey,
                                                     String label, int bindOption, int filterOption) {
        // Registers a secure edit field with the shared keypad controller using the given bind
        // keys, label and options.
        mKeyPadController.register(et, bindKey, otherBindKey, label, bindOption, filterOption);
    }

    protected void setOrderTopLayerUtilButtonTextTitle(String text) {
        mTopLayer.mTvUtil.setText(text);
    }

    /**
     * Makes the next updateViewFlag call a no-op; the flag clears itself after skipping one call.
     */
    protected final void setPassUpdateViewFlag() {
        mPassUpdateViewFlag = true;
    }

    private boolean mPassUpdateViewFlag;

    @Override
    public void updateViewFlag(int code) {

        // Skips exactly one refresh after setPassUpdateViewFlag, then clears the flag so later
        // calls refresh again.
        if (mPassUpdateViewFlag) {
            mPassUpdateViewFlag = false;
            return;
        }

        // A refresh is requested only when a stock with a non-empty code is selected, and it
        // passes false so subclasses do not reset stock state.
        if (mEventInfo != null && mEventInfo.code != null && mEventInfo.code.length() != 0) {
            requestUpdateEventInfo(false);
        }
    }

    /**
     * Receives messages from the search adapter. A message with what 999, a view in obj and the
     * row position in arg1 is turned into an item click.
     */
    private Handler mEventHandler = new Handler() {
        private boolean isProcessed = false;

        @Override
        public void handleMessage(Message msg) {

            // isProcessed is only ever set to true, so this handler forwards at most one such
            // click during its lifetime.
            if (msg.what == 999 && !isProcessed && mOnItemClickListViewListener != null
                && msg.obj != null) {
                isProcessed = true;
                View view = (View) msg.obj;
                mOnItemClickListViewListener.onItemClick(mSearchListView, view, msg.arg1, view.getId());
            }
        }
    };

    private View mSearchBar;
    private EditText mSearchEditText;
    private ImageButton mSearchEditRemoveBtn;
    private RadioButton mRecentSearchButton;
    private RadioButton mFastSearchButton;
    private ListView mSearchListView;

    /**
     * Handles a tap on a search result: it reads the row's code and name, closes the dialog, saves
     * the stock to the recent list and selects it.
     */
    private AdapterView.OnItemClickListener mOnItemClickListViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);

            // Columns 1 and 2 of the search cursor are assumed to hold the stock code and name.
            String code = cursor.getString(1);
            String name = cursor.getString(2);

            if (mDialog != null) {
                mDialog.dismiss();
            }

            // A failure to save the recent entry is ignored, so the stock is selected either way.
            try {
                CEventDataManager.addLatelyEvent(mContext, new CEventInfo(code, name));
            } catch (Exception e) {
            }

            onUpdateEventChanged(new CEventInfo(code, name));
        }
    };

    /**
     * Opens the stock search dialog, or returns the open dialog if one is already showing. It
     * starts on the recent-stocks list and can switch to searching the full stock table.
     */
    protected Dialog showSearchRecent() {
        if (isShowDialog()) {
            return mDialog;
        }

        // This database handle stays open while the dialog is up, because the tab and text
        // listeners query through it; it is closed on dismiss or on setup failure.
        final StockDatabase sdb = new StockDatabase(mContext);

        try {
            sdb.open();
            // The flag picks which table the text watcher queries: the recent list when true, the
            // full stock table when false.
            mIsRecentSearch = true; // 최근검색종목에서 클릭 판단하기위한 flag

            Cursor searchCursor;
            String sql = CSearchQuery.makeQuery("");
            searchCursor = sdb.queryLatelyEvent(sql);
            final CSearchCursorAdapter mSimpleCursorAdapter = new CSearchCursorAdapter(mContext,
                R.layout.ui_search_main_popup_list_row, searchCursor, new String[]{"code",
                "name"}, new int[]{R.id.search_code_text, R.id.search_name_text}, 0);

            mSimpleCursorAdapter.setEventHandler(mEventHandler);
            // Only the name column (column 2) is customised while a query is typed, and only when
            // the name starts with the query, ignoring case; other cells use the default binding.
            mSimpleCursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor c, int col) {
                    String q = mSearchEditText.getText().toString();
                    if (q.length() > 0 && col == 2 && view instanceof TextView) {
                        String value = c.getString(col);

                        TextView tv = (TextView) view;
                        // For example, query "al" and name "Alpha" give the matched part "Al" in
                        // the highlight colour followed by "pha" in the normal colour.
                        if (value.regionMatches(true, 0, q, 0, q.length())) {
                            value = "<font color=#e64c22>" + value.substring(0, q.length() + 0)
                                + "</font><font color=#4e473e>" + value.substring(q.length() + 0) + "</font>";
                        }
                        try {
                            tv.setText(Html.fromHtml(value));
                        } catch (Exception e) {
                        }
                        return true;
                    }
                    return false;
                }
            });

            LayoutInflater inflater = LayoutInflater.from(mContext);
            View popupView = inflater.inflate(R.layout.ui_search_dialog_main, null, false);

            // Init Display
            mRecentSearchButton = (RadioButton) popupView.findViewById(R.id.recent_search_btn);
            mFastSearchButton = (RadioButton) popupView.findViewById(R.id.fast_search_btn);
            mSearchBar = popupView.findViewById(R.id.search_bar);
            mSearchEditText = (EditText) popupView.findViewById(R.id.search_input_edit);
            mSearchEditRemoveBtn = (ImageButton) popupView.findViewById(R.id.search_input_remove_btn);
            mSearchListView = (ListView) popupView.findViewById(R.id.search_result_list);

            // 검색결과 없을때
            final TextView emptyView = new TextView(mContext);
            // The empty-state text is added to the list's parent, and the code toggles visibility
            // between it and the list.
            ViewGroup pView = (ViewGroup) mSearchListView.getParent();
            pView.addView(emptyView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            emptyView.setText("최근 검색 데이터가 존재하지 않습니다.");
            emptyView.setTextColor(Color.parseColor("#ff592e1b"));
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.66F);
            emptyView.setGravity(Gravity.CENTER);
            int pad = DisplayUtil.dipToPx(mContext, 20);
            emptyView.setPadding(pad, pad, pad, pad);

            // Switching to the recent tab hides the search bar, clears the text and reloads all
            // recent entries, showing the empty text when there are none.
            mRecentSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsRecentSearch = true;
                    mSearchBar.setVisibility(View.GONE);
                    mSearchEditText.setText("");

                    Cursor searchCursor;
                    String sql = CSearchQuery.makeQuery("");
                    searchCursor = sdb.queryLatelyEvent(sql);
                    // A null cursor leaves the current list unchanged; the warning is logged and
                    // the tap is otherwise ignored.
                    if (searchCursor == null) {
                        Logger.warn(TAG, "searchCursor is null!");
                        return;
                    }
                    mSimpleCursorAdapter.changeCursor(searchCursor);
                    mSimpleCursorAdapter.setSearchStr("");
                    if (searchCursor.getCount() > 0) {
                        mSearchListView.setSelection(0);
                    }
                    mSimpleCursorAdapter.checkClear();

                    if (mSimpleCursorAdapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        mSearchListView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        mSearchListView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Switching to fast search shows the search bar and loads the full stock table with an
            // empty query.
            mFastSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsRecentSearch = false;
                    mSearchBar.setVisibility(View.VISIBLE);
                    mSearchEditText.setText("");

                    Cursor searchCursor;
                    String sql = CSearchQuery.makeQuery("");
                    searchCursor = sdb.queryBatch(sql);
                    if (searchCursor == null) {
                        Logger.warn(TAG, "searchCursor is null!");
                        return;
                    }
                    mSimpleCursorAdapter.changeCursor(searchCursor);
                    mSimpleCursorAdapter.setSearchStr("");
                    if (searchCursor.getCount() > 0) {
                        mSearchListView.setSelection(0);
                    }
                    mSimpleCursorAdapter.checkClear();

                    // 빠른검색에서는 검색결과 없는 경우 X
                    emptyView.setVisibility(View.GONE);
                    mSearchListView.setVisibility(View.VISIBLE);
                }
            });

            // Each text change re-runs the query against the table chosen by mIsRecentSearch and
            // swaps the adapter's cursor.
            mSearchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                    if (s.length() == 0) {
                        mSearchEditRemoveBtn.setImageResource(R.drawable.int_search);
                    } else {
                        mSearchEditRemoveBtn.setImageResource(R.drawable.int_search_del);
                    }

                    String q = mSearchEditText.getText().toString();
                    // Skips the query when the text matches the adapter's current search string,
                    // such as when clearing text that is already empty.
                    if (mSimpleCursorAdapter != null && q.equals(mSimpleCursorAdapter.getSearchStr()))
                    {
                        return;
                    }

                    Cursor searchCursor;
                    String sql = CSearchQuery.makeQuery(q);
                    if (mIsRecentSearch) {
                        searchCursor = sdb.queryLatelyEvent(sql);
                    } else {
                        searchCursor = sdb.queryBatch(sql);
                    }
                    if (searchCursor == null) {
                        Logger.warn(TAG, "mSearchCursor is null!");
                        return;
                    }
                    mSimpleCursorAdapter.changeCursor(searchCursor);
                    mSimpleCursorAdapter.setSearchStr(q);
                    if (searchCursor.getCount() > 0) {
                        mSearchListView.setSelection(0);
                    }
                    mSimpleCursorAdapter.checkClear();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            // Clearing the text runs the watcher once, which also sets the remove button to its
            // search icon.
            mSearchEditText.setText("");

            // The remove button shares mOnClickListener, which clears the query text.
            mSearchEditRemoveBtn.setOnClickListener(mOnClickListener);

            mSearchListView.setAdapter(mSimpleCursorAdapter);
            mSearchListView.setOnItemClickListener(mOnItemClickListViewListener);

            // Initial empty-state choice for the recent list loaded above.
            if (mSimpleCursorAdapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                mSearchListView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                mSearchListView.setVisibility(View.VISIBLE);
            }

            final CCustomDialog dialog = new CCustomDialog(mContext);

            dialog.setTitle("검색");
            dialog.setView(popupView, DisplayUtil.dipToPx(mContext, 280), DisplayUtil.dipToPx(mContext, 320));
            dialog.setNegativeButton("취소", null);

            dialog.show();
            // The dismiss listener is attached after show and closes the shared database handle
            // and the soft keyboard whenever the dialog goes away.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (sdb != null) {
                        sdb.close2();
                    }

                    if (Logger.DEBUG) {
                        Toast.makeText(mContext, "onDismiss.keyboard", Toast.LENGTH_SHORT).show();
                    }

                    InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                }
            });

            // Stored as mDialog so isShowDialog blocks a second dialog and the item handler can
            // dismiss this one.
            mDialog = dialog;
        } catch (Exception e) {
            if (Logger.DEBUG)
                Logger.error(TAG, "showSearchRecent()", e);
            // Any setup error closes the handle here, since the dismiss listener may not have been
            // attached yet.
            sdb.close2();
            DialogHelper.showAlert(mContext, "최근검색 종목이 없습니다.", Toast.LENGTH_SHORT);
        }

        return mDialog;
    }

    /**
     * Click handler for the search clear button; the view is made unclickable while it runs so a
     * quick second tap is not handled, and any error is swallowed.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setClickable(false);

            try {
                if (v.getId() == R.id.search_input_remove_btn) {
                    mSearchEditText.setText("");
                }
            } catch (Exception e) {
            }

            v.setClickable(true);
        }
    };

    /**
     * Shared between the recent and fast-search listeners and the text watcher of the dialog that
     * is currently open.
     */
    private boolean mIsRecentSearch = false;

    /**
     * Shows an ad web view sized by CAdInfo in the layout when the URL is non-empty; with a null
     * or empty URL it empties and hides the layout.
     */
    private static void setAdView(LinearLayout adLayout, String mAdUrl) {
        if (mAdUrl != null && mAdUrl.length() > 0) {
            CAdWebView mAdWebView = AdWebViewFactory.createAdWebView((CCommonActivity) mContext, mAdUrl);
            adLayout.removeAllViews();
            adLayout.setVisibility(View.VISIBLE);
            adLayout.addView(mAdWebView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CAdInfo
                .getAdHeight(mContext)));
        } else {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the account info layer and sets disableReqAi, which lets disableSubInfoLayer hide the
     * sub info row.
     */
    protected final void disableProcessAccountInfo() {
        disableReqAi = true;
        mTopLayer.mLayerAI.setVisibility(View.GONE);
    }

    /**
     * When disableReqAi is set, hides the sub info row and adds a 5dp top padding to the content
     * layer.
     */
    protected final void disableSubInfoLayer() {
        if (disableReqAi) {
            mTopLayer.mLayerSubInfo.setVisibility(View.GONE);
            mTopLayer.mLayerContent.setPadding(0, DisplayUtil.dipToPx(mContext, 5), 0, 0);
        }
    }

    /**
     * Inflates the top layer layout once and keeps references to its views; the outer class
     * reaches them directly through these fields.
     */
    protected static class COrderBaseTopLayerHolder {
        public ViewGroup mBaseView;

        public TextView mTvPriceReservation;
        public TextView mTvPriceOrderable;
        public RadioButton mTabBtnCash;
        public RadioButton mTabBtnCredit;
        public CTextView mTvEventName;
        public ImageButton mSelBoxBtnEventName;
        public CTextView mTvEventPrice;
        public CArrowTextView mTvEventChange;
        public Button mBtnUtil;
        public TextView mTvUtil;

        public LinearLayout mLayerContent;
        public ViewGroup mLayerSubInfo;
        public ViewGroup mLayerAI;
        private View mGuide;

        public COrderAskingPriceView mAskingPriceView;

        public LinearLayout mAdLayout;
        public Button mAdShowBtn;

        /**
         * Every view is looked up by id in the inflated layout, so a layout without one of these
         * ids gives a null field or a ClassCastException here.
         */
        public COrderBaseTopLayerHolder(Context mContext, int topLayerResId) {
            mBaseView = (ViewGroup) LayoutInflater.from(mContext).inflate(topLayerResId, null, false);

            mTvPriceReservation = (TextView) mBaseView.findViewById(R.id.ui_order_top_tv_price_reservation);
            mTvPriceOrderable = (TextView) mBaseView.findViewById(R.id.ui_order_top_tv_price_orderable);
            mTabBtnCash = (RadioButton) mBaseView.findViewById(R.id.ui_order_top_tabbtn_cash);
            mTabBtnCredit = (RadioButton) mBaseView.findViewById(R.id.ui_order_top_tabbtn_credit);
            mTvEventName = (CTextView) mBaseView.findViewById(R.id.ui_order_top_label_event_name);
            mSelBoxBtnEventName = (ImageButton) mBaseView.findViewById(R.id.ui_order_top_selboxbtn_event_name);
            mTvEventPrice = (CTextView) mBaseView.findViewById(R.id.ui_order_top_tv_event_price);
            mTvEventChange = (CArrowTextView) mBaseView.findViewById(R.id.ui_order_top_tv_event_change);
            mBtnUtil = (Button) mBaseView.findViewById(R.id.ui_order_top_btn_util);
            mTvUtil = (TextView) mBaseView.findViewById(R.id.ui_order_top_tv_util);
            mLayerContent = (LinearLayout) mBaseView.findViewById(R.id.ui_order_top_layer_content);
            mLayerSubInfo = (ViewGroup) mBaseView.findViewById(R.id.ui_order_top_layer_sub_info);
            mLayerAI = (ViewGroup) mBaseView.findViewById(R.id.ui_order_top_accountinfolayer);
            mGuide = mBaseView.findViewById(R.id.ui_order_guide);
            mAskingPriceView = (COrderAskingPriceView) mBaseView
                .findViewById(R.id.ui_order_top_layer_asking_price);

            mAdLayout = (LinearLayout) mBaseView.findViewById(R.id.order_ad_layout);
            mAdShowBtn = (Button) mBaseView.findViewById(R.id.order_ad_show_btn);
            mAdShowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The ad button toggles the ad strip: a hidden strip is shown and filled, and
                    // a visible one is hidden.
                    if(mAdLayout.getVisibility() == View.GONE){                                        //표시 옵션
                        mAdLayout.setVisibility(View.VISIBLE);
                        // Without a cached URL the IN07 request runs first and its view callback
                        // fills the layout; if the request fails, setAdView hides the strip again.
                        if(mAdUrl == null) getAdInfo(mAdLayout);
                        else setAdView(mAdLayout, mAdUrl);
                    }else{                                                                             //비표시 옵션
                        mAdLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Fetches the IN07 ad info in the background, stores its URL in the shared static field and
     * then fills or hides the given layout.
     */
    private static void getAdInfo(final LinearLayout adLayout) {                                                              //광고정보조회

        BackgroundTask.Task task = new BackgroundTask.Task() {

            @Override
            public Object run() throws Exception {

                ConnectionContext cc = ConnectionManager.getInstance().getConnection();
                try {
                    cc.open();
                    CPacketBody response = cc.sendRequest("IN07", null).getPacketBody();
                    return response;
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (cc != null) {
                        cc.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);

                // On failure the cached URL is left as it was, so a null URL means the strip is
                // hidden and the next tap tries again.
                if ((taskResult.code == 0) && (taskResult.data != null)) {

                    CTR_IN07 ctr = (CTR_IN07) taskResult.data;
                    mAdUrl = ctr.custAdUrl;
                }
                // Runs on success and on failure, so the layout is always either filled or hidden
                // after the request.
                setAdView(adLayout, mAdUrl);
            }
        };

        // This task uses a plain BackgroundTask rather than the network runner used elsewhere in
        // this class.
        BackgroundTask bt = new BackgroundTask();
        bt.execute(task);
    }

    /**
     * Refreshes the asking-price panel and reports completion through the callback;
     * requestUpdateEventInfo relies on that callback to hide its progress.
     */
    protected void updateAskingPrice(IAskingRequestEventInfoTrCallBack callback) {
        if (Logger.DEBUG) {
            ToastUtils.showToastWithDuration(mContext, "호가정보 업데이트...", Toast.LENGTH_SHORT);
        }

        if (mTopLayer != null) {
            // With no stock selected the panel gets a flag update, otherwise it is pointed at the
            // current stock; before the first attach nothing happens and the callback is never
            // called.
            if(mEventInfo == null){
                mTopLayer.mAskingPriceView.updateViewFlag(2, callback);
            } else {
                mTopLayer.mAskingPriceView.onUpdateEventChanged(mEventInfo, callback);
            }

        }
    }

}
