/*
 * Shows a pull-to-refresh list of rows from the "E2739" request for the current account, with a
 * footer tap that loads the following page. initView builds the layout and wires refresh and
 * footer, then loads once if the account check passes. The account and password change callbacks
 * reload from the start. getData sends the request in a BackgroundTask; its view callback either
 * replaces mRecvTR or appends the new page to it, then hands it to the adapter. mRecvTR carries
 * state between requests: its trailerCode is sent back as the continuation value when the next
 * page is asked for.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.WelriDex.WRTStock.Data.GlobalConfig;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2739;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.DisplayFormat;

import common.Data.UserCredentials;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.network.BackgroundTask;
import common.util.DateUtil;
import common.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CAccountRejectView extends CAccountBaseFrameView {

    private CPullToRefreshListView mRefreshListView;

    private ListView mRealListView;

    private CAccountRejectListAdapter mAdapter;

    /**
     * Accumulated response shown by the list; null until the first successful load, and reset to
     * null when a fresh load fails.
     */
    private CResWRTrE2739 mRecvTR;

    public CAccountRejectView(Context context) {
        super(context);
    }

    public CAccountRejectView(Context context, Bundle intentExtraInfo) {
        super(context, intentExtraInfo);
    }

    public CAccountRejectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * nextFlag true asks for the page after mRecvTR and appends it, false reloads from scratch;
     * isPWChanged makes the result also report password success or failure.
     */
    private void getData(boolean nextFlag, boolean isPWChanged) {

        // A call made while progress is showing is dropped, so a refresh and a footer tap cannot
        // start overlapping requests.
        if (isShowProgress()) {
            return;
        }

        showProgress();

        // On a failed check the progress and the pull-to-refresh indicator must both be closed
        // here, because view() never runs to close them.
        if (!accountCheck(true)) {
            hideProgress();
            mRefreshListView.onRefreshComplete();
            return;
        }

        mRefreshListView.setEmptyViewTitleDataQuery();

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                NetworkFacade facade = NetworkFacade.getInstance();

                try {
                    facade.connect();

                    UserCredentials userCredential = getCurrentAccountInfo();

                    // E2739 조회 요청 필드
                    facade.send("E2739", facade.request("E2739",
                            new String[]{
                                    "0",
                                    "0",
                                    "0",
                                    "",
                                    new SimpleDateFormat("yyyyMMdd").format(new Date()),
                                    userCredential.getAccountNo(),
                                    "CC",
                                    " ",
                                    GlobalConfig.secondaryValue,
                                    " ",
                                    GlobalConfig.secondaryValue,
                                    nextFlag ? "N" : "",
                                    !nextFlag || mRecvTR == null ? "" : mRecvTR.trailerCode,
                                    "7"
                            }));

                    // Errors are read from the data manager after send; isError becomes an
                    // exception, so the body is returned only when no error was flagged.
                    CWRDataManager mData = facade.getDataManager();

                    if (mData.isError) {
                        throw new Exception(mData.errMsg);
                    } else {
                        return mData.getBodyInfo();
                    }

                } catch (Exception e) {
                    throw rethrow(e);
                } finally {
                    // Disconnects whether the exchange returned a body or threw.
                    if (facade != null) {
                        facade.disconnect();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                // Progress, empty-view title and refresh indicator are reset on every result,
                // success or failure, before the result is examined.
                CAccountRejectView.this.hideProgress();
                CAccountRejectView.this.mRefreshListView.setEmptyViewTitleNoData();
                mRefreshListView.onRefreshComplete();

                if (result.code == 0 && result.data != null) {
                    // 성공
                    if (isPWChanged) {
                        setAccountPasswordSuccess();
                    }

                    CResWRTrE2739 tr = (CResWRTrE2739) result.data;
                    // repeatCount2 is overwritten with the row count only when rows exist; with
                    // null or empty rows the parsed value stays.
                    if (tr.rows != null ? tr.rows.size() > 0 : false) {
                        tr.repeatCount2 = tr.rows.size();
                    }

                    // Paging with no earlier response falls through to a plain replace. Example: a
                    // first page of 20 rows then a next page of 15 leaves repeatCount2 at 35 and
                    // one list of 35 rows.
                    if (nextFlag && mRecvTR != null) {
                        mRecvTR.trailerCode = tr.trailerCode;
                        mRecvTR.trailerName = tr.trailerName;
                        mRecvTR.repeatCount2 = mRecvTR.repeatCount2 + tr.repeatCount2;
                        if (mRecvTR.rows == null) {
                            mRecvTR.rows = tr.rows;
                        } else if (tr.rows != null) {
                            // Appends into the list already held by mRecvTR, so the merged object
                            // keeps growing across pages.
                            mRecvTR.rows.addAll(tr.rows);
                        }
                    } else {
                        mRecvTR = tr;
                    }

                    // The adapter is created once; later loads pass it the same or a new mRecvTR
                    // through updatePacketData.
                    if (mAdapter == null) {
                        mAdapter = new CAccountRejectListAdapter(mContext, mRecvTR);
                        mRealListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.updatePacketData(mRecvTR);
                    }

                } else {
                    // 실패
                    if (isPWChanged) {
                        setAccountPasswordFail(result.message);
                    }

                    // Only a failed fresh load clears the list; a failed next-page load keeps the
                    // rows already shown.
                    if (!nextFlag && mAdapter != null) {
                        mRecvTR = null;
                        mAdapter.updatePacketData(null);
                    }

                    DialogHelper.showAlert(mContext, result.message, Toast.LENGTH_SHORT);
                }
            }

            // run()에서 발생한 검사 예외를 그대로 다시 던진다.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // At the call site T is inferred as RuntimeException, so this unchecked cast lets
                // a checked exception leave run() unchanged; it never returns, and the throw in
                // front of the call only satisfies the compiler.
                throw (T) thrown;
            }
        };

        new CWRNetworkBase(mContext).execute(task);
    }

    /**
     * Inflates the layout, attaches refresh and footer handlers, and starts the first load.
     */
    @Override
    protected void initView() {
        View rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.ui_account_reject_view, null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(rootView, layoutParams);

        mRefreshListView = (CPullToRefreshListView) findViewById(R.id.ui_account_reject_list);
        mRealListView = mRefreshListView.getRefreshableView();

        mRefreshListView.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
                // A pull stamps the current time as the last-updated label and always reloads from
                // the first page.
                mRefreshListView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
                getData(false, false);
            }
        });

        View footer = LayoutInflater.from(mContext).inflate(
                R.layout.ui_interest_current_list_footer, null, false);
        mRealListView.addFooterView(footer);
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The next page is requested only when a response exists and its trailerName is
                // exactly "1"; any other value makes the tap do nothing.
                if (mRecvTR != null) {
                    if (!DisplayFormat.isBlank(mRecvTR.trailerName)) {
                        if ("1".equals(mRecvTR.trailerName)) {
                            getData(true, false);
                        }
                    }
                }
            }
        });

        mRefreshListView.setEmptyViewTitle("");

        // The first load runs only if accountCheck(false) passes; otherwise the list stays empty
        // until a refresh or an account change.
        if (accountCheck(false)) {
            getData(false, false);
        }
    }

    @Override
    protected void onRequireProcessAccountChanged() {
        getData(false, false);
    }

    @Override
    protected void onRequireProcessAccountPwdChanged() {
        // Same fresh reload as an account change, but the result also drives the password success
        // or failure callbacks.
        getData(false, true);
    }
}
