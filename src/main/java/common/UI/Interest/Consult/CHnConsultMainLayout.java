/*
 * Shows a stock discussion board in a web view beneath a quote summary bar for the current stock.
 * On construction the layout inflates its views, registers the JavaScript bridge and requests the
 * QT04 quote. It then has the summary view check the nickname, and when that check finishes,
 * beforeLoadWebView fetches the board address through HN01 if none is cached and loads it with
 * user, stock and phone parameters. A stock change, from the summary bar or the host, goes through
 * onUpdateEventChanged, which reloads the board or passes the stock to the page script, then
 * refetches the quote. Pushed 4097 packets refresh the price fields in place, and getData does
 * nothing while the shared progress indicator is up.
 */
package common.UI.Interest.Consult;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import common.Data.CEventInfo;
import common.Data.CUserInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_HN01;
import common.Data.Network.Res.CTR_QT04;
import common.Data.DeviceInfoManager;
import common.UI.CBaseActivity;
import common.UI.Component.CWebView;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CHnConsultMainLayout extends CBaseView {
    public final String TAG = CHnConsultMainLayout.class.getSimpleName();
    private Context mContext;
    private String mUrl;
    /**
     * Stock whose quote and board are shown, first read from DeviceInfoManager; getData
     * dereferences its code, so it must be set before initView runs.
     */
    private CEventInfo mEventInfo;
    /**
     * Last quote shown in the summary bar; it stays null until a QT04 request succeeds, and
     * pushInternalCurrPrice ignores pushes until then.
     */
    private CTopSummaryInfo mTopSummaryInfo;

    private CConsultTopSummaryView mTopSummaryView;
    private Button mBackButton;
    protected CWebView mWebView;

    public CHnConsultMainLayout(Context context) {
        super(context);
        this.mContext = context;
        if (this.mEventInfo == null)
            this.mEventInfo = DeviceInfoManager.getInstance().getEventInfo();

        initView();
    }

    public CHnConsultMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        if (this.mEventInfo == null)
            this.mEventInfo = DeviceInfoManager.getInstance().getEventInfo();

        initView();
    }

    public CHnConsultMainLayout(Context context, Bundle savedInstanceState) {
        super(context, savedInstanceState);
        this.mContext = context;
        if (this.mEventInfo == null)
            this.mEventInfo = DeviceInfoManager.getInstance().getEventInfo();

        initView();
    }

    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.ui_consult_hn_main_layout, null, false);

        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mTopSummaryView = (CConsultTopSummaryView) findViewById(R.id.top_summary_view);
        mWebView = (CWebView) findViewById(R.id.hn_consel_webview);

        mBackButton = (Button) findViewById(R.id.hn_consel_close_button);
        mBackButton.setOnClickListener(mClickListener);

        mTopSummaryView.setOnTopSummaryListener(mTopSummaryListener);

        CHnJavaScriptInterection jsObj = new CHnJavaScriptInterection(mContext);
        // The page script reaches the bridge under the name held in EVENT_NAME.
        mWebView.addJavascriptInterface(jsObj, jsObj.EVENT_NAME);

        // The quote request starts before the nickname check, so the stock bar (and the nickname
        // label in it) exists when the nickname answer arrives.
        this.getData();

        // The board is loaded only from this callback, so no page appears until the summary view
        // reports the nickname check as finished.
        mTopSummaryView.checkRegistNickname(new ICheckFinish() {
            private CHnConsultMainLayout view = CHnConsultMainLayout.this;

            @Override
            public void onLoad() {
                view.beforeLoadWebView();
            }
        });
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back button is the only view wired to this listener.
            if (v == mBackButton) {
                ((CBaseActivity) mContext).finish();
            }
        }
    };

    @Override
    public void onUpdateEventChanged(CEventInfo eventInfo) {
        this.mEventInfo = eventInfo;

        if (Logger.debugEnabled)
            Logger.log(TAG, "AddStock=" + mEventInfo.code + "," + mEventInfo.name);

        // WebView.getUrl is null before any page has loaded, which sends the first stock change
        // into a full load.
        String currUrl = mWebView.getUrl();
        // With no page yet, and on list and view pages, the board is loaded in full with the new
        // stock; any other page gets the stock through its own AddStock function instead.
        if (currUrl == null || currUrl.contains("/t_stockConsult/list/list.cmd?") || currUrl.contains("t_stockConsult/view/view.cmd?"))
            beforeLoadWebView();
        else
            mWebView.loadUrl("javascript:AddStock('" + escapeScriptArg(mEventInfo.code) + "','"
                    + escapeScriptArg(mEventInfo.name) + "')");

        if (mTopSummaryView != null)
            mTopSummaryView.onUpdateEventChanged(eventInfo);

        // If a request is already in progress, this call returns at once; that request's callback
        // then sees the code mismatch and fetches the new stock.
        getData();
    }

    // 자바스크립트 문자열 인자로 넣을 값의 역슬래시와 작은따옴표를 이스케이프
    private static String escapeScriptArg(String value) {
        // A null value passes through unchanged and is concatenated into the script as the text
        // null.
        if (value == null)
            return null;
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before a quote would itself be doubled. For example, a'b becomes a\'b, while the
        // reversed order would give a\\'b and end the string early.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void updateViewFlag(int nFlag) {
        if (mTopSummaryView != null) {
            // nFlag is not used. The event is re-read, the quote refetched and the board loaded
            // for that stock (a kept page shown again for another stock) once the summary view
            // exists.
            mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
            this.getData();
            beforeLoadWebView();
        }
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1032 only re-reads the current event; the quote and board are not refreshed here,
        // and the result is never reported as consumed.
        if (requestCode == 1032) {
            mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
        }
        return false;
    }

    @Override
    public boolean onLayoutBackPressed() {
        if (Logger.debugEnabled)
            Logger.log(TAG, "onLayoutBackPressed=" + mWebView.canGoBack());

        if (mWebView != null && mWebView.canGoBack()) {
            String navigationUrl = mWebView.getUrl();
            // On the list page, back offers to exit even when history exists, so the user is not
            // walked back through earlier board pages.
            if (navigationUrl.contains("/t_stockConsult/list/list.cmd?"))
                exitDialog();
            else
                mWebView.goBack();
            return true;
        }

        exitDialog();
        return true;
    }

    private void exitDialog() {
        // The message asks whether to leave the stock board; confirming it finishes the host
        // activity.
        DialogHelper.showAlert(mContext, "종목게시판을 종료하시겠습니까?",
                1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CBaseActivity) mContext).finish();
                    }
                }, null);
    }

    /**
     * Stock changes picked in the summary bar take the same path as changes from the host.
     */
    private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {
        @Override
        public void onEventChanged(CEventInfo eventInfo) {
            onUpdateEventChanged(eventInfo);
        }
    };


    protected void getData() {
        // Progress shown by either this method or getUrlAddress blocks a new quote request, so at
        // most one request started here is in flight.
        if (isShowProgress())
            return;

        showProgress();

        // The summary bar shows the new stock before its quote arrives.
        if (mTopSummaryView != null)
            mTopSummaryView.updateView(mEventInfo);

        // Captured at request time so the callback can tell whether the stock changed while the
        // request ran.
        final String reqCode = mEventInfo.code;

        BackgroundTask.Task bgTask = new BackgroundTask.Task() {
            @Override
            public Object run() {
                CPacketBody packetBody = new CPacketBody();
                ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
                try {
                    connectionContext.open();

                    CPacketData packetRes = connectionContext.sendRequest("QT04", new String[]{mEventInfo.code});
                    packetBody = packetRes.getPacketBody();

                    try {
                        // A failure to record the stock as recently viewed is only logged, so the
                        // quote is still returned.
                        CEventDataManager.addLatelyEvent(mContext, mEventInfo);
                    } catch (Exception e) {
                        Logger.error(TAG, "lately event add", e);
                    }
                } catch (Exception e) {
                    throw e;
                } finally {
                    // The connection is closed whether the request succeeds or throws.
                    if (connectionContext != null)
                        connectionContext.close();
                }

                return packetBody;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                // Progress is hidden before the refetch below, because getData returns early while
                // it is shown.
                hideProgress();

                // The stock changed while this request ran: drop the response and load the current stock.
                if (!reqCode.equals(mEventInfo.code)) {
                    getData();
                    return;
                }

                // A zero code with data means success; any other result shows the server message
                // instead of updating the bar.
                if (result.code == 0 && result.data != null) {
                    CTR_QT04 trPacket = (CTR_QT04) (CPacketBody) result.data;
                    mTopSummaryInfo = new CTopSummaryInfo();

                    mTopSummaryInfo.name = trPacket.name;
                    mTopSummaryInfo.currPrice = trPacket.currPrice;
                    mTopSummaryInfo.change = trPacket.change;
                    mTopSummaryInfo.changeRatio = trPacket.changeRatio;
                    mTopSummaryInfo.changeType = trPacket.changeType;
                    mTopSummaryInfo.basePrice = trPacket.basePrice;

                    if (mTopSummaryView != null)
                        mTopSummaryView.updateView(mEventInfo, mTopSummaryInfo);
                } else {
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };

        BackgroundTask bgWorker = new BackgroundTask();
        bgWorker.execute(bgTask);
    }

    /**
     * Applies a pushed price update to the bar, but only for the stock on screen and only after a
     * first quote exists.
     */
    protected void pushInternalCurrPrice(CTR_4097 trPacket) {
        if (mEventInfo == null || !mEventInfo.code.equals(trPacket.code))
            return;

        if (mTopSummaryInfo == null)
            return;

        // The base price is carried over from the last quote, and the rebuilt object has no name,
        // so the one-argument updateView is used.
        String basePrice = mTopSummaryInfo.basePrice;
        mTopSummaryInfo = new CTopSummaryInfo();

        mTopSummaryInfo.currPrice = trPacket.currPrice;
        mTopSummaryInfo.change = trPacket.change;
        mTopSummaryInfo.changeRatio = trPacket.changeRatio;
        mTopSummaryInfo.changeType = trPacket.changeType;
        mTopSummaryInfo.basePrice = basePrice;

        if (mTopSummaryView != null)
            mTopSummaryView.updateView(mTopSummaryInfo);
    }

    @Override
    public void pushPacketData(CPacketData packetData) {
        if (packetData == null)
            return;

        if (Logger.debugEnabled)
            Logger.log(TAG, "pushPacketData:actionID=" + packetData.getActionID());

        CPacketBody packetBody = packetData.getPacketBody();
        // Only 4097 bodies are handled; any other pushed packet is ignored.
        if (packetBody instanceof CTR_4097)
            pushInternalCurrPrice((CTR_4097) packetBody);
    }

    /**
     * Fetches the board address with an HN01 request that takes no arguments. On success it caches
     * stockAdviceUrl and runs the callback; on failure it shows the message and the callback never
     * runs, so the board stays unloaded until beforeLoadWebView is called again.
     */
    protected void getUrlAddress(final ICheckFinish checkFinish) {
        if (!isShowProgress())
            showProgress();

        BackgroundTask.Task bgTask = new BackgroundTask.Task() {
            private CBaseView view = CHnConsultMainLayout.this;

            @Override
            public Object run() {
                CPacketBody trPacketBody = new CPacketBody();
                ConnectionContext connection = ConnectionManager.getInstance().getConnection();
                try {
                    connection.open();

                    CPacketData res = connection.sendRequest("HN01", null);
                    trPacketBody = res.getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }

                return trPacketBody;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                this.view.hideProgress();
                if (result.code == 0 && result.data != null) {
                    CTR_HN01 trPacket = (CTR_HN01) result.data;
                    setUrl(trPacket.stockAdviceUrl);

                    checkFinish.onLoad();
                } else {
                    DialogHelper.showAlert(CHnConsultMainLayout.this.mContext, result.message, 0);
                }
            }
        };

        BackgroundTask bgWorker = new BackgroundTask();
        bgWorker.execute(bgTask);
    }

    interface ICheckFinish {
        void onLoad();
    }

    /**
     * Cached board address, null until an HN01 request has succeeded.
     */
    public String getUrl() {
        if (Logger.debugEnabled)
            return this.mUrl;
        else
            return this.mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * The address is requested only while none is cached; later loads reuse it and skip the
     * network round trip.
     */
    private void beforeLoadWebView() {
        if (getUrl() == null) {
            getUrlAddress(new ICheckFinish() {
                @Override
                public void onLoad() {
                    loadWebView();
                }
            });
        } else {
            loadWebView();
        }
    }

    private void loadWebView() {
        CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
        String user_nick = "";
        // A logged-in user is sent as ts_ plus the login code, and otherwise the nickname is
        // empty.
        if (userInfo.loginCode == null) {
            user_nick = "";
        } else {
            user_nick = "ts_" + userInfo.loginCode;
        }

        String phone = DeviceInfoManager.getInstance().getDeviceInfo().phoneNumber;
        if (phone == null)
            phone = "";
        else
            phone = phone.replaceAll("[^0-9]", "");

        // Keeps digits only and turns the country prefix 82 into a leading zero; for example, +82
        // 10-1234-5678 becomes 821012345678 and then 01012345678.
        if (phone.startsWith("82"))
            phone = "0" + phone.substring(2);

        // url에 사용자 정보 및 기기정보 추가
        String url = getUrl() + "?";
        // Each appendParam call adds key=value&, so the finished address ends with a trailing
        // ampersand.
        url += appendParam("user_id", "");
        url += appendParam("user_nick", user_nick);
        url += appendParam("user_name", "");
        url += appendParam("memeber_type", "N");
        url += appendParam("searchType", "STOCKNM"); // 고정
        url += appendParam("srchWord", mEventInfo.name);
        url += appendParam("stock_code", mEventInfo.code);
        url += appendParam("user_telnum", phone);

        mWebView.loadUrl(url);
    }

    // 파라메터 조합(값 인코딩 포함)
    private String appendParam(String uKey, String value) {
        // If encoding fails, the empty string is returned and that parameter is left out of the
        // address.
        String url = "";
        try {
            url += uKey + "=" + URLEncoder.encode(value, "utf-8") + "&";
        } catch (UnsupportedEncodingException e) {
            Logger.error("", "appendParam()", e);
        }
        return url;
    }
}
