/*
 * Runs the index trend screen: the inherited top index selector (mTopLayer), the count row from
 * CTrendIndexChartTopAddonLayer, and a chart content layer. getData opens a connection on a
 * background task and sends two async requests, IX03 for the counts and IX04 for the chart series.
 * mAsyncCallback answers both and, on the UI thread, sends IX03 to the top and count layers and
 * IX04 to the chart layer. The progress indicator also works as a lock: while it is shown no new
 * request starts. It is hidden once no tracked request remains, or on error. Live CTR_4099 packets
 * reach the child layers only when their index code matches the selected index.
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4099;
import common.Data.Network.Res.CTR_IX03;
import common.Data.Network.Res.CTR_IX04;
import common.UI.CBaseActivity;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Trend.CTrendTopIndexDisplayAbstractView;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DialogHelper;
import common.util.Logger;

public class CTrendIndexChartView extends CTrendTopIndexDisplayAbstractView
        implements IContentPageEventListener,
        CTrendIndexChartLayer.ICTrendIndexChartLayerDelegate,
        CTrendIndexChartTopAddonLayer.ITrendIndexChartTopAddonLayerListener
{
    /** 초기 지수 구분 (2: 코스닥, 그 외: 코스피) */
    public static final String KEY_JISU = "keyjisu";

    private CTrendIndexChartLayer mContentLayer;
    private CTrendIndexChartTopAddonLayer mTopAddonLayer;
    /**
     * Load type of the request in flight, so the IX04 response can be handed to the chart together
     * with it.
     */
    private int mLoadType = 0;
    /**
     * Initial index from the Bundle; 2 selects KOSDAQ and anything else KOSPI (see
     * setCurrentMode).
     */
    private int baseMode = 1;

    RequestTracker mAsyncCallback = new RequestTracker() {
        @Override
        public void onError(String trName, String errCode, final String msg) {
            // Both handlers post to the view before touching views or dialogs, so that work always
            // runs on the UI thread.
            super.onError(trName, errCode, msg);
            CTrendIndexChartView.this.post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.showAlert(getContext(), msg, 0);
                }
            });
        }

        @Override
        public void onReceived(final CPacketData packetData) {
            super.onReceived(packetData);
            if (Logger.debugEnabled) {
                Logger.debug(TAG, "onReceived():" + packetData.toSimpleString());
            }
            post(new Runnable() {
                @Override
                public void run() {
                    String action = packetData.getActionID();

                    if ("IX03".equals(action)) {
                        CTR_IX03 ix03 = (CTR_IX03) packetData.getPacketBody();

                        // The top layer is updated first; its mode then tells the count layer
                        // whether to show the KOSPI or the KOSDAQ counts.
                        mTopLayer.setTr(ix03);
                        mTopAddonLayer.setTr(ix03, mTopLayer.getMode());
                        
                    } else if ("IX04".equals(action)) {
                        CTR_IX04 ix04 = (CTR_IX04) packetData.getPacketBody();

                        // getData refuses to start while progress is shown, so mLoadType still
                        // holds the load type of the request that produced this response.
                        mContentLayer.setTr(ix04, mLoadType, mTopLayer.mCurrIndex, mTopLayer.mChangeType);
                    }
                    // Progress stays until no tracked request remains, so it covers both IX03 and
                    // IX04 whichever arrives last.
                    if (getRemainCount() == 0)
                        hideProgress();
                }
            });
        }
    };

    public CTrendIndexChartView(Context context) {
        super(context);
    }

    public CTrendIndexChartView(Context context, Bundle initParam) {
        super(context, initParam);
        // getInt falls back to 1 when the key is missing, which selects KOSPI.
        baseMode = initParam.getInt(KEY_JISU, 1);
    }

    public CTrendIndexChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initConn() {
        // Requests data only when the content layer reports true from disabledTrRequestOnInit.
        if( mContentLayer.disabledTrRequestOnInit())
            requestInit();
    }

    @Override
    protected void initTopView() {
        super.initTopView();

        // Appended after whatever super.initTopView added, with wrap-content height, and
        // registered so taps on counts come back through moveIndexSise.
        mTopAddonLayer = new CTrendIndexChartTopAddonLayer(getContext());
        mTopAddonLayer.setListener(this);
        addView(mTopAddonLayer, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
        );
    }

    @Override
    public void setCurrentMode(int mode) {
        // Only 2 selects KOSDAQ; for example 0, 1 or 3 all select KOSPI.
        if(mode != 2)
            mTopLayer.setKospi();
        else
            mTopLayer.setKosdaq();
    }

    @Override
    protected View getContentView() {
        // Applies the initial index before the chart layer is created.
        setCurrentMode(baseMode);

        mContentLayer = new CTrendIndexChartLayer(getContext());
        mContentLayer.setDelegate(this);
        return mContentLayer;
    }

    @Override
    public void changeOrientation(int orientation) {
        super.changeOrientation(orientation);
        mContentLayer.changeOrientation(orientation);
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        // The chart layer gets the result first; the base class handles it only if the chart layer
        // declines.
        if (mContentLayer.onLayoutActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return super.onLayoutActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void preContentPageOut() {
        // Leaving the page drops the shared connection from ConnectionManager.
        ConnectionManager.getInstance().disconnect();
    }

    @Override
    public void pushPacketData(CPacketData packetData) {
        if (packetData != null){
            Object obj = packetData.getPacketBody();
            // Only CTR_4099 bodies are filtered. Every packet, matching or not, still reaches
            // super.pushPacketData below.
            if (obj instanceof CTR_4099) {
                CTR_4099 body = (CTR_4099) obj;

                // 다른 TYPE 필터처리
                if (body.indexCode.equals(mTopLayer.getModeString())) {
                    mContentLayer.pushPacketData(packetData);
                    mTopAddonLayer.pushPacketData(packetData);
                }
            }
        }
        super.pushPacketData(packetData);
    }

    @Override
    public int getCurrentMode() {
        return this.mTopLayer.getMode();
    }

    @Override
    protected void requestInit() {
        // Resets the chart layer, then fetches with its default data type, load type and date.
        mContentLayer.setTrInit();
        getData(mContentLayer.getDefaultChartDataType(), mContentLayer.getDefaultLoadType(), mContentLayer.getDefaultDateStr());
    }

    @Override
    public void requestChartDataUpdate(int chartDataType, int loadType, String dateStr) {
        if (Logger.debugEnabled) {
            Logger.info(TAG, "getData():chartDataType=" + chartDataType + ", loadType=" + loadType + ", dateStr=" + dateStr);
        }
        getData(chartDataType, loadType, dateStr);
    }

    /**
     * Both index switches reload the same way; which index is fetched comes from
     * mTopLayer.getModeString, read inside getData.
     */
    @Override
    public void requestKospiRequest() {
        requestInit();
    }

    @Override
    public void requestKosdaqRequest() {
        requestInit();
    }

    /**
     * Shows progress, then on a background task sends IX03 and IX04 for the current index. Results
     * arrive through mAsyncCallback; only a failure of the task itself is handled in view.
     */
    private void getData(final int chartDataType, final int loadType, final String dateStr) {
        if (Logger.debugEnabled) {
            Logger.info(TAG, "getData():chartDataType=" + chartDataType + ", loadType=" + loadType + ", dateStr=" + dateStr);
        }
        // A call made while a request is in flight is dropped, not queued.
        if (isShowProgress()) {
            return;
        }
        showProgress();
        mLoadType = loadType;

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // Runs off the UI thread on the BackgroundTask worker.
                ConnectionContext con = ConnectionManager.getInstance().getConnection();
                try {
                    con.open();

                    // IX03 is sent with a fixed first argument "01" and the current index's mode
                    // string.
                    String[] arg1 = {"01", mTopLayer.getModeString()};
                    con.sendAsyncRequest(mAsyncCallback, "IX03", arg1);

                    // The chart type is sent one-based: chartDataType 0 goes out as "1", and 2 as
                    // "3".
                    String[] arg2 = {mTopLayer.getModeString(), (chartDataType + 1) + "", dateStr};
                    con.sendAsyncRequest(mAsyncCallback, "IX04", arg2);

                } catch (Exception e) {
                    // Rethrown after finally has closed the connection, so failure handling is
                    // left to BackgroundTask.
                    throw e;
                } finally {
                    if (con != null)
                        con.close();
                }
                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                // A code of -1 is handled as failure: progress is hidden and the message shown.
                // Any other code leaves progress to mAsyncCallback.
                if (result.code == -1) {
                    hideProgress();
                    DialogHelper.showAlert(getContext(), result.message, 0);
                }
            }
        };

        new BackgroundTask().execute(task);
    }

    @Override
    public void moveIndexSise(String rankType) {
        // Opens the menu with ids 4000000/4020000 and passes the current index mode and the tapped
        // rank code under "keymode" and "keyranktype".
        Bundle param = new Bundle();
        param.putInt("_intent_one_depth_id", 4000000);
        param.putInt("_intent_two_depth_id", 4020000);
        param.putInt("keymode", mTopLayer.getMode());
        param.putString("keyranktype", rankType);

        ((CBaseActivity)getContext()).doSelectMenu(param);
    }
}
