/*
 * Shows the index trend page. Each request first clears the investor table, then uses one
 * background connection to send IX02 for the top index layer and IX07 for investor figures, and
 * applies both only on success. The request runs at init and again when either market request
 * method is called, and the current top-layer mode picks which IX07 row is shown. A failed main
 * stock firm check sends the activity back instead of updating, and leaving the page disconnects
 * the shared connection.
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import common.Data.Network.CPacketBody;
import common.Data.Network.Res.CTR_IX02;
import common.Data.Network.Res.CTR_IX07;
import common.UI.CCommonActivity;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Order.CMainStockFirmManager;
import common.UI.Trend.CTrendTopIndexDisplayAbstractView;
import common.network.ConnectionContext;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.util.DialogHelper;
import common.util.Logger;

public class CTrendIndexTrendView extends CTrendTopIndexDisplayAbstractView
        implements IContentPageEventListener {

    private CTrendIndexTrendLayer mContentLayer;

    public CTrendIndexTrendView(Context context) {
        super(context);
    }

    public CTrendIndexTrendView(Context context, Bundle bundle) {
        super(context, bundle);
    }

    public CTrendIndexTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getContentView() {
        // mContentLayer is assigned only here, so the request and update methods rely on this
        // having been called first.
        mContentLayer = new CTrendIndexTrendLayer(getContext());
        return mContentLayer;
    }

    /**
     * 주 거래 증권사 확인에 실패하면 이전 화면으로 돌아간다.
     */
    @Override
    public void updateViewFlag(int backgroundFlag) {
        // When the check fails, the page backs out and the superclass update is not run.
        if (!CMainStockFirmManager.getInstance().checkMainStockFirm(getContext())) {
            ((CCommonActivity) getContext()).onBackPressed(true, true);
        } else {
            super.updateViewFlag(backgroundFlag);
        }
    }

    protected class CIndexTrendConnListener {

        public CIndexTrendConnListener() {
        }

        public void preRun() {
            // While a progress indicator is already showing, no second request is started.
            if (isShowProgress()) {
                return;
            }

            showProgress();
            new BackgroundTask().execute(new BackgroundTask.Task[]{new BackgroundTask.Task() {
                @Override
                public Object run() {
                    // Slot 0 holds the IX02 response and slot 1 the IX07 response; view() casts
                    // them in that order.
                    CPacketBody[] vo = new CPacketBody[2];
                    ConnectionContext con = ConnectionManager.getInstance().getConnection();

                    try {
                        // Both requests share one opened connection, and finally closes it whether
                        // or not a request throws.
                        con.open();

                        // 요청에 대한 응답
                        vo[0] = con.sendRequest("IX02", new String[]{"01",
                                CTrendIndexTrendView.this.mTopLayer.getModeString()}).getPacketBody();

                        vo[1] = con.sendRequest("IX07", new String[0]).getPacketBody();
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        if (con != null) {
                            con.close();
                        }
                    }

                    return vo;
                }

                @Override
                public void view(BackgroundTask.TaskResult result) {
                    super.view(result);

                    // Progress is hidden before branching, so it closes for each result code,
                    // including cancel and error.
                    CTrendIndexTrendView.this.hideProgress();
                    switch (result.code) {
                        // -2 is only logged, -1 shows the result message in an alert, and 0
                        // applies the two responses.
                        case -2: // 취소
                            Logger.d(CTrendIndexTrendView.TAG, "취소함");
                            return;
                        case -1: // 오류
                            DialogHelper.showAlert(CTrendIndexTrendView.this.getContext(), result.message, 0);
                            return;
                        case 0: // 성공
                            CPacketBody[] vo = (CPacketBody[]) result.data;
                            // The top layer is updated first, then setS322Tr filters IX07 rows by
                            // that layer's current mode.
                            CTrendIndexTrendView.this.mTopLayer.setTr((CTR_IX02) vo[0]);
                            CTrendIndexTrendView.this.setS322Tr((CTR_IX07) vo[1]);
                            return;
                        default:
                            break;
                    }
                }
            }});
        }
    }

    private void setS322Tr(CTR_IX07 tr) {

        // Cleared first, so when no row matches, or the response or its rows are null, the table
        // stays at dashes.
        mContentLayer.setInvestorData(null);
        if (tr == null || tr.rowList == null) {
            return;
        }

        for (CTR_IX07.RowData data : tr.rowList) {

            // Mode 1 takes the first row with code "01" and mode 2 the first with "02". With rows
            // "01" then "02" and mode 2, the second row is shown, and any other mode shows none.
            if ((mTopLayer.getMode() == 1 && data.stockCode.equals("01"))
                    || (mTopLayer.getMode() == 2 && data.stockCode.equals("02"))) {
                mContentLayer.setInvestorData(data);
                break;
            }
        }
    }

    @Override
    protected void initConn() {
        // Init and both market request methods all go through requestInit, so each performs the
        // same clear-and-fetch.
        requestInit();
    }

    @Override
    public void preContentPageOut() {
        ConnectionManager.getInstance().disconnect();
    }

    @Override
    public void requestKosdaqRequest() {
        requestInit();
    }

    @Override
    public void requestKospiRequest() {
        requestInit();
    }

    @Override
    protected void requestInit() {

        // Cleared at once so figures from the previous mode are not shown while the new request
        // runs.
        mContentLayer.setInvestorData(null);

        CIndexTrendConnListener connListener = new CIndexTrendConnListener();
        // A new listener is made for each call; preRun's progress check stops overlapping fetches.
        connListener.preRun();
    }

};
