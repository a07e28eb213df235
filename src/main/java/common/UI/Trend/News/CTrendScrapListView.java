/*
 * Shows saved article scraps for the current account under a stock summary header for the current
 * event in DeviceInfoManager. Scraps are read from the local StockDatabase each time getDataSource
 * is called; a read failure shows a toast and yields an empty list. The header is filled from the
 * stored event, then from an asynchronous QT11 reply and from pushed CTR_4097 packets with a
 * matching code. updateViewFlag reloads the scraps behind a progress guard and then requests
 * header prices again; picking another event in the header calls it with flag 2. Results from
 * portal news screens decide whether the hosting activity skips its next resume handling.
 */
package common.UI.Trend.News;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_QT11;
import common.Data.db.StockDatabase;
import common.UI.CCommonActivity;
import common.UI.Component.News.CNewsUtil;
import common.UI.Component.News.CScrapListView;
import common.UI.Component.News.CStockScrapInfo;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.ArrayList;

/**
 * 기사 스크랩 영역 ListView
 *
  */
public class CTrendScrapListView extends CScrapListView {

    /**
     * Stays null until initTopSummary runs, which is why the price paths check it before use.
     */
    private CInterestTopSummaryView mTopSummaryView;
    
    /** 상단 요약 뷰의 종목 변경을 핸들링하기 위한 이벤트 리스너 */
    private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {

        @Override
        public void onEventChanged(CEventInfo repDialogInfo) {
            onUpdateEventChanged(repDialogInfo);
        }
    };

    public CTrendScrapListView(Context context) {
        super(context);
    }

    public CTrendScrapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTrendScrapListView(Context context, Bundle bundle) {
        super(context,bundle);
    }


    
    /**
     * The header is added before the base list is built, and the QT11 request is sent only after
     * both exist.
     */
    @Override
    protected void initView() {
        
        initTopSummary();
        super.initView();
        
        requestDatus();
    }
    

    
    /**
     * Opens the database, reads every scrap for the current account and closes it in finally on
     * both paths. On any exception the user sees a short toast and an empty list is returned, so
     * the view shows no rows instead of failing. Each returned scrap is logged with its title and
     * stock code.
     */
    @Override
    public ArrayList<CStockScrapInfo> getDataSource() {
        
        ArrayList<CStockScrapInfo> scrapList = null;
        
        String account = CNewsUtil.getCurrentAccount();
        
        StockDatabase db = new StockDatabase(getContext());
        
        try {
            db.open();
            scrapList = db.getAllScrap2(account);
        } catch (Exception e) {
            Logger.error(TAG, "스크랩 실패", e);
            
            Context appContext = getContext().getApplicationContext();
            ToastUtils.showToastWithDuration(appContext, "스크랩 정보 가져오기에 실패하였습니다.", Toast.LENGTH_SHORT).show();
            
            scrapList = new ArrayList<CStockScrapInfo>();
        } finally {
            db.close2();
        }
        for(CStockScrapInfo info : scrapList) {
            Logger.debug(TAG, info.title + " / " + info.stockcode);
        }
        
        return scrapList;
    }
    
    /**
     * Every branch returns the base result with the same arguments; the only difference is whether
     * mIgnoreResume is set on the hosting CCommonActivity first, so getContext() must be that type
     * when the result is RESULT_OK.
     */
    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode,
            Intent data) {
        // 다른 화면으로 이동후에 다시 onResume 로 들어오지 않도록 한다.

        if( resultCode == Activity.RESULT_OK )
        {
            // A result without the extra reads as 0 and so takes the branch that sets
            // mIgnoreResume.
            int mode = data.getIntExtra("portal_news_result_mode", 0);
                      
            // Mode 1 is what setPortalNewsViewMode puts on launched intents, so those screens
            // return without suppressing the resume; any other OK result sets mIgnoreResume before
            // delegating.
            if(mode == 1) 
            {
                return super.onLayoutActivityResult(requestCode, resultCode, data);
            }
            else
            {
                ((CCommonActivity)getContext()).mIgnoreResume = true;
                return super.onLayoutActivityResult(requestCode, resultCode, data);
            }
        }
        
        return super.onLayoutActivityResult(requestCode, resultCode, data);
    }


    
    
    
    @Override
    public void onUpdateEventChanged(CEventInfo repDialogInfo) {
        // Goes through this class's updateViewFlag, so the scrap reload and QT11 request both run.
        updateViewFlag(2);
    }
    
    /**
     * Same layout as the news list header: height dip53_33, bottom margin dip40; the listener is
     * attached only after the first fill.
     */
    private void initTopSummary(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)getContext().getResources().getDimension(R.dimen.dip53_33));
        params.bottomMargin = (int)getContext().getResources().getDimension(R.dimen.dip40);
        
        mTopSummaryView = new CInterestTopSummaryView(getContext());
        addView(mTopSummaryView, params);
        mTopSummaryView.updateView(DeviceInfoManager.getInstance().getEventInfo());
        mTopSummaryView.setOnTopSummaryListener(mTopSummaryListener);

    }
    
    /**
     * Applies pushed prices only when the packet code equals the header's event code; mismatched
     * codes leave the header unchanged.
     */
    protected void pushInternalCurrPrice(CTR_4097 tr){
        if(mTopSummaryView!=null &&
                mTopSummaryView.getEventInfo()!=null &&
                mTopSummaryView.getEventInfo().code.equals(tr.code)){
            CTopSummaryInfo dialogInfo = new CTopSummaryInfo();
            dialogInfo.currPrice = tr.currPrice;
            dialogInfo.change = tr.change;
            dialogInfo.changeRatio = tr.changeRatio;
            dialogInfo.changeType = tr.changeType;
            mTopSummaryView.updateView(dialogInfo);
        }
    }
    
    @Override
    public void pushPacketData(CPacketData packetData) {
        // Any other body type is ignored.
        if (packetData.getPacketBody() instanceof CTR_4097){
            CTR_4097 tr = (CTR_4097) packetData.getPacketBody();
            pushInternalCurrPrice(tr);
        }
    }
    
    /**
     * Refreshes the header from stored event info right away, then sends QT11 on a background task
     * with the current event code; the reply is handled by mAsyncCallback. The connection closes
     * in finally even if sending throws, and the error is logged and rethrown.
     */
    public void requestDatus(){

        if(mTopSummaryView != null){
            mTopSummaryView.updateView(DeviceInfoManager.getInstance().getEventInfo());
        }
        
        new BackgroundTask().execute(new BackgroundTask.Task[]{ new BackgroundTask.Task() {
            
            @Override
            public Object run() {
                ConnectionContext context = ConnectionManager.getInstance().getConnection();

                try{

                    context.open();

                    String argCode = DeviceInfoManager.getInstance().getEventInfo().code;
                    final String[] arguments = {argCode};
                    context.sendAsyncRequest(mAsyncCallback, "QT11", arguments);
                    
                }catch(Exception e){
                    if(Logger.enabled) Logger.error(TAG, "requestDatus", e);
                    throw e;
                }finally{
                    if(context != null) context.close();
                }
                return null;
            }
        }});
    }

    /**
     * Handles replies for requests from this view; both callbacks move widget work onto the view's
     * thread with post().
     */
    private RequestTracker mAsyncCallback = new RequestTracker(){
        @Override
        public void onError(String strTrCode,String strErrorCode,String strMsg)
        {
            super.onError(strTrCode, strErrorCode, strMsg);
            
            post( new Runnable() {
                
                @Override
                public void run() {
                    // Hides any progress indicator before showing the server's error message in an
                    // alert.
                    hideProgress();
                    DialogHelper.showAlert(getContext(), strMsg, 0);
                }
            } );
        }
        @Override
        public void onReceived(final CPacketData packetData) {
            super.onReceived(packetData);

            if(Logger.enabled) Logger.info(TAG, "onReceived():" + packetData.toSimpleString());
            post( new Runnable() {
                public void run()
                {
                    // Only QT11 replies update the header; their four price fields are copied into
                    // a fresh summary object.
                    if ("QT11".equals(packetData.getActionID())) {
                        CTR_QT11 tr = (CTR_QT11)packetData.getPacketBody();
                        CTopSummaryInfo topSummaryInfo = new CTopSummaryInfo();
                        topSummaryInfo.currPrice = tr.currPrice;
                        topSummaryInfo.change = tr.change;
                        topSummaryInfo.changeRatio = tr.changeRatio;
                        topSummaryInfo.changeType = tr.changeType;
                        
                        if(mTopSummaryView!=null){
                            mTopSummaryView.updateView(DeviceInfoManager.getInstance().getEventInfo(), topSummaryInfo);
                        }
                    }
                }
            });
        }
    };
    
    /**
     * Tags launched portal news intents with result mode 1, which onLayoutActivityResult checks to
     * leave resume handling alone.
     */
    @Override
    protected void setPortalNewsViewMode(Intent intent) {
        intent.putExtra("portal_news_result_mode", 1);
        intent.putExtra("portalnews_mode", 2);
    }
    
    @Override
    public void updateViewFlag(int updateFlag) {
        // While progress is showing, the call returns at once, so an overlapping refresh is
        // skipped rather than queued.
        if(isShowProgress() == true) 
            return;
        showProgress();
        
        // The scrap refresh runs between showing and hiding progress; the QT11 request is started
        // only after progress is hidden.
        refreshScrapInfo();
        hideProgress();
        requestDatus();
    };
    
}
