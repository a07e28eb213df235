/*
 * Shows nineteen labelled deposit figures in a pull-to-refresh list and fills their values from an
 * "E3710" query. Each constructor seeds the same label rows with empty values, and initView binds
 * them to an adapter before the first query. getData runs the request as a task through
 * CWRNetworkBase. Its view callback writes formatted response fields into the rows by index, or on
 * failure clears them and shows an alert. The row list is shared, mutated in place and handed to
 * the adapter. Account-change and password-change hooks both re-query, and the password path also
 * reports the outcome.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3710;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;

import common.Data.UserCredentials;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.network.BackgroundTask;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 예탁자산 현황 화면 
 */
public class CAccountDepositView extends CAccountBaseFrameView {

    private CPullToRefreshListView mRefreshListView;
    private ListView mRealListView;
    
    /**
     * Capacity 19 matches the rows each constructor adds; getData writes values by index 0 to 18,
     * so the add order here must match that index mapping.
     */
    private List<CAccountDepositInfo> mDepositList
        = new ArrayList<CAccountDepositInfo>(19);
    /**
     * Created in initView; getData's success path also creates and binds one if it is still null
     * when a response arrives.
     */
    private CAccountDepositListAdapter mAdapter;                // 예탁자산 현황 목록 Adapter
    
    public CAccountDepositView(Context context) {
        super(context);
        
        // Row order fixes which response field each label receives, e.g. index 15 (담보비율) is filled
        // from response.value7 in getData.
        mDepositList.add(new CAccountDepositInfo("순자산", ""));
        mDepositList.add(new CAccountDepositInfo("예수금", ""));
        mDepositList.add(new CAccountDepositInfo("D+1 예수금", ""));
        mDepositList.add(new CAccountDepositInfo("D+2 예수금", ""));
        mDepositList.add(new CAccountDepositInfo("출금가능금액", ""));
        mDepositList.add(new CAccountDepositInfo("대용금액", ""));
        mDepositList.add(new CAccountDepositInfo("현금미수금", ""));
        mDepositList.add(new CAccountDepositInfo("매도증거금", ""));
        mDepositList.add(new CAccountDepositInfo("현금증거금", ""));
        mDepositList.add(new CAccountDepositInfo("대용증거금", ""));
        mDepositList.add(new CAccountDepositInfo("대출금", ""));
        mDepositList.add(new CAccountDepositInfo("신용융자금", ""));
        mDepositList.add(new CAccountDepositInfo("미상환금", ""));
        mDepositList.add(new CAccountDepositInfo("이자미납", ""));
        mDepositList.add(new CAccountDepositInfo("기타대여금", ""));
        mDepositList.add(new CAccountDepositInfo("담보비율", ""));
        mDepositList.add(new CAccountDepositInfo("30%주문가능", ""));
        mDepositList.add(new CAccountDepositInfo("40%주문가능", ""));
        mDepositList.add(new CAccountDepositInfo("100%주문가능", ""));
    }

    public CAccountDepositView(Context context, Bundle data) {
        super(context, data);
        
        // Same nineteen rows in the same order as the other constructors; all three lists must
        // stay identical because getData addresses rows by position.
        mDepositList.add(new CAccountDepositInfo("순자산", ""));
        mDepositList.add(new CAccountDepositInfo("예수금", ""));
        mDepositList.add(new CAccountDepositInfo("D+1 예수금", ""));
        mDepositList.add(new CAccountDepositInfo("D+2 예수금", ""));
        mDepositList.add(new CAccountDepositInfo("출금가능금액", ""));
        mDepositList.add(new CAccountDepositInfo("대용금액", ""));
        mDepositList.add(new CAccountDepositInfo("현금미수금", ""));
        mDepositList.add(new CAccountDepositInfo("매도증거금", ""));
        mDepositList.add(new CAccountDepositInfo("현금증거금", ""));
        mDepositList.add(new CAccountDepositInfo("대용증거금", ""));
        mDepositList.add(new CAccountDepositInfo("대출금", ""));
        mDepositList.add(new CAccountDepositInfo("신용융자금", ""));
        mDepositList.add(new CAccountDepositInfo("미상환금", ""));
        mDepositList.add(new CAccountDepositInfo("이자미납", ""));
        mDepositList.add(new CAccountDepositInfo("기타대여금", ""));
        mDepositList.add(new CAccountDepositInfo("담보비율", ""));
        mDepositList.add(new CAccountDepositInfo("30%주문가능", ""));
        mDepositList.add(new CAccountDepositInfo("40%주문가능", ""));
        mDepositList.add(new CAccountDepositInfo("100%주문가능", ""));
    }

    // 화면 XML로 생성할 경우 초기화 작업 
    public CAccountDepositView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Layout-inflated views get the same rows, in the same order, as the programmatic
        // constructors.
        mDepositList.add(new CAccountDepositInfo("순자산", ""));
        mDepositList.add(new CAccountDepositInfo("예수금", ""));
        mDepositList.add(new CAccountDepositInfo("D+1 예수금", ""));
        mDepositList.add(new CAccountDepositInfo("D+2 예수금", ""));
        mDepositList.add(new CAccountDepositInfo("출금가능금액", ""));
        mDepositList.add(new CAccountDepositInfo("대용금액", ""));
        mDepositList.add(new CAccountDepositInfo("현금미수금", ""));
        mDepositList.add(new CAccountDepositInfo("매도증거금", ""));
        mDepositList.add(new CAccountDepositInfo("현금증거금", ""));
        mDepositList.add(new CAccountDepositInfo("대용증거금", ""));
        mDepositList.add(new CAccountDepositInfo("대출금", ""));
        mDepositList.add(new CAccountDepositInfo("신용융자금", ""));
        mDepositList.add(new CAccountDepositInfo("미상환금", ""));
        mDepositList.add(new CAccountDepositInfo("이자미납", ""));
        mDepositList.add(new CAccountDepositInfo("기타대여금", ""));
        mDepositList.add(new CAccountDepositInfo("담보비율", ""));
        mDepositList.add(new CAccountDepositInfo("30%주문가능", ""));
        mDepositList.add(new CAccountDepositInfo("40%주문가능", ""));
        mDepositList.add(new CAccountDepositInfo("100%주문가능", ""));
    }
    
    /**
     * 예탁자산 정보 조회 기능 
     * @param isAppend          : 추가 조회 여부
     * @param isPWChanged       : 비밀번호 변경 여부
     */
    private void getData(
            final boolean isAppend, final boolean isPWChanged) {
        
        // 화면 요청 처리 과정에서 중복 요청을 징행하는 경우를 방어하기 위한 코드 (화면 보기 상태)
        if (isShowProgress()) return;
        
        // Progress is shown before the account check so the isShowProgress guard above rejects a
        // second call while this one is pending, and the failure branch below can hide it again.
        showProgress();
        
        // 현재 계좌 상태 체크 
        if (!accountCheck(true)) {
            // Both the progress and the pull-to-refresh spinner are reset here, otherwise a failed
            // check would leave the list stuck in its refreshing state.
            hideProgress();
            mRefreshListView.onRefreshComplete();
            return;
        }
        
        // Empty-view title switches to its query state; view() sets the no-data title once the
        // task finishes, whatever the outcome.
        mRefreshListView.setEmptyViewTitleDataQuery();
       
        // 자산 정보 조회 기능 
        BackgroundTask.Task task = new BackgroundTask.Task() {

            // Executed by CWRNetworkBase: connects, sends the request, and returns the parsed body
            // or rethrows the captured failure after disconnecting.
            @Override
            public Object run() {
                NetworkFacade facade = null;
                Object result = null;
                Exception ex = null;

                // Failures are caught into ex instead of propagating at once so the finally block
                // can disconnect before anything is thrown.
                try {
                    facade = NetworkFacade.getInstance();
                    facade.connect();

                    // 요청 전송 
                    UserCredentials credentials = getCurrentAccountInfo();
                    // The same "E3710" code names the request built here and the one sent next.
                    // The string array is positional: account number, a single space, then the
                    // extra value.
                    byte[] reqData = facade.request("E3710",
                            new String[] { credentials.getAccountNo(), " ",
                            credentials.getExtra().toString() });
                    facade.send("E3710", reqData);

                    // 응답 수신 
                    CWRDataManager dataManager = facade.getDataManager();
                    // A server-reported error becomes an Exception carrying errMsg, so it takes
                    // the same rethrow path as a transport exception.
                    if (dataManager.isError) {
                        ex = new Exception(dataManager.errMsg);
                    }
                    else {
                        result = dataManager.getBodyInfo();
                    }
                }
                catch (Exception e) {
                    ex = e;
                }
                finally {
                    // facade stays null only if getInstance itself threw, in which case there is
                    // nothing to disconnect.
                    if (facade != null) facade.disconnect();
                }

                // sneakyThrow rethrows the exception unchanged, checked or not, although run()
                // declares none; writing throw in front satisfies the compiler even though the
                // call never returns.
                if (ex != null) throw sneakyThrow(ex);   // Exception 처리 

                return result;
            }
            
            @Override
            public void view(BackgroundTask.TaskResult result) {
                // Progress and refresh indicators are reset before branching so they clear on both
                // success and failure.
                super.view(result);
                
                hideProgress();
                mRefreshListView.setEmptyViewTitleNoData();     // 자료 조회 작업 완료 
                mRefreshListView.onRefreshComplete();
                
                // Success needs code 0 and a non-null body; code 0 with null data falls into the
                // failure branch and shows result.message.
                if (result.code == 0 &&
                        result.data != null) {
                    
                    // 비밀번호 변경 처리 결과 저장 
                    if (isPWChanged) setAccountPasswordSuccess();
                    
                    CResWRTrE3710 response = (CResWRTrE3710)result.data;

                    // Each response field is formatted as a whole number and stored into the
                    // existing row object, so the labels stay put and only values change.
                    mDepositList.get(0).value = ViewUtil.formatWholeNumber(
                            response.value2);
                    mDepositList.get(1).value = ViewUtil.formatWholeNumber(
                            response.value3);
                    mDepositList.get(2).value = ViewUtil.formatWholeNumber(
                            response.value4);
                    mDepositList.get(3).value = ViewUtil.formatWholeNumber(
                            response.value5);
                    mDepositList.get(4).value = ViewUtil.formatWholeNumber(
                            response.value6);
                    mDepositList.get(5).value = ViewUtil.formatWholeNumber(
                            response.value8);
                    mDepositList.get(6).value = ViewUtil.formatWholeNumber(
                            response.value9);
                    mDepositList.get(7).value = ViewUtil.formatWholeNumber(
                            response.value10);
                    mDepositList.get(8).value = ViewUtil.formatWholeNumber(
                            response.value11);
                    mDepositList.get(9).value = ViewUtil.formatWholeNumber(
                            response.value12);
                    mDepositList.get(10).value = ViewUtil.formatWholeNumber(
                            response.value13);
                    mDepositList.get(11).value = ViewUtil.formatWholeNumber(
                            response.value14);
                    mDepositList.get(12).value = ViewUtil.formatWholeNumber(
                            response.value15);
                    mDepositList.get(13).value = ViewUtil.formatWholeNumber(
                            response.value17);
                    mDepositList.get(14).value = ViewUtil.formatWholeNumber(
                            response.value19);
                    // Row 15 takes value7, out of sequence with its neighbours, so any change to
                    // the row order in the constructors must be mirrored in this mapping.
                    mDepositList.get(15).value = ViewUtil.formatWholeNumber(
                            response.value7);
                    mDepositList.get(16).value = ViewUtil.formatWholeNumber(
                            response.value21);
                    mDepositList.get(17).value = ViewUtil.formatWholeNumber(
                            response.value22);
                    mDepositList.get(18).value = ViewUtil.formatWholeNumber(
                            response.value23);
                    
                    // initView normally binds an adapter first; this branch only runs if a
                    // response arrives before one exists.
                    if (mAdapter == null) {
                        mAdapter = new CAccountDepositListAdapter(
                                mContext, mDepositList);
                        mRealListView.setAdapter(mAdapter);
                    }
                    else {
                        // The rows were updated in place, so the same list instance is passed back
                        // to refresh the display.
                        mAdapter.updateDataList(mDepositList);
                    }

                }
                else {
                    // 비밀번호 변경 실패 처리 
                    if (isPWChanged) setAccountPasswordFail(result.message);
                    
                    // 실패 처리 과정에서 기존 조회된 정보 삭제 
                    if (!isAppend && mAdapter != null) {
                        // With isAppend false the old values are blanked and the labels kept;
                        // every caller in this file passes false, so a failed query clears
                        // previously shown figures.
                        int size = mDepositList.size();
                        for (int i = 0; i < size; i++)
                            mDepositList.get(i).value = "";
                        
                        mAdapter.updateDataList(mDepositList);
                    }
                    
                    // 메시지 처리 과정 
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }

            // 검사 예외를 선언 없이 그대로 전달
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The unchecked cast to T is erased at runtime, so the Throwable is thrown as is;
                // the RuntimeException return type only lets callers write throw.
                throw (T) thrown;
            }
        };
        
        // A new CWRNetworkBase is built for each query and given this single task.
        CWRNetworkBase network = new CWRNetworkBase(mContext);
        network.execute(new BackgroundTask.Task[] { task });
    }
    
    @Override
    protected void initView() {
        // Inflated with no parent, so explicit MATCH_PARENT layout params are supplied when adding
        // it.
        addView(LayoutInflater.from(mContext)
                .inflate(R.layout.ui_account_deposit_view,
                        null, false),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mRefreshListView = (CPullToRefreshListView) this.findViewById(
                R.id.ui_account_deposit_list);
        // The inner ListView, not the pull-to-refresh wrapper, is the one that receives the
        // adapter.
        mRealListView = mRefreshListView.getRefreshableView();
        mRefreshListView.setOnRefreshListener(
                new CPullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(
                    CPullToRefreshBase<ListView> refreshView) {
                // The last-updated label is set to the current time before querying, so it changes
                // even if the query fails or is rejected.
                mRefreshListView.setLastUpdatedLabel(
                        DateUtil.formatDate(System.currentTimeMillis()));
                getData(false, false);
            }
            
        });
        // Empty-view title stays blank until the first query sets it.
        mRefreshListView.setEmptyViewTitle("");
        
        // Bound immediately so the nineteen labels appear with empty values before any data
        // arrives.
        mAdapter = new CAccountDepositListAdapter(mContext, mDepositList);
        mRealListView.setAdapter(mAdapter);
        
        // 계좌 상태가 정상인 경우에만 조회 작업 진행 
        if (accountCheck(false)) getData(false, false);
    }

    @Override
    protected void onRequireProcessAccountChanged() {
        // 계좌가 선택되었을 때 그 계좌 정보에 맞도록 전문 요청 처리 
        getData(false, false);
    }

    /**
     * isPWChanged true makes getData call setAccountPasswordSuccess or setAccountPasswordFail
     * depending on the response.
     */
    @Override
    protected void onRequireProcessAccountPwdChanged() {
        // 계좌 비밀번호가 변경되었을 때의 계좌 정보에 맞도록 전문 요청 처리
        getData(false, true);
    }
    
    @Override
    public void onScreenOff() {
        // Screen on/off events are only logged; no query is paused or resumed.
        if (Logger.enabled) Logger.print(TAG, "onScreenOff()");
    }

    @Override
    public void onScreenOn() {
        if (Logger.enabled) Logger.print(TAG, "onScreenOn()");
    }
}
