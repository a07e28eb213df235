/*
 * Shows a news list under a summary header for the stock held as the current event in
 * DeviceInfoManager, and can open one article's detail screen directly when a news id arrives in
 * the construction bundle. The header is filled first from the stored event info. Its price fields
 * are then refreshed from an asynchronous QT11 reply and from pushed CTR_4097 packets whose code
 * matches the shown event. Picking another event in the header calls updateViewFlag(2) on the base
 * list. Network replies reach the widgets only through the view's post(), so header and dialog
 * updates run on the view's thread.
 */
package common.UI.Trend.News;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_QT11;
import common.UI.Component.News.CNewsContentActivity;
import common.UI.Component.News.CNewsListView;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DialogHelper;
import common.util.Logger;

/**
 * 뉴스 리스트 목록을 보인다.
 * 전달받은 newsId가 있으면 해당 뉴스의 상세화면을 바로 연다.
  */
public class CTrendNewsListView extends CNewsListView {		

	/**
	 * 상세보기를 위해 전달받는 뉴스 ID 파라미터
	 */
	public static final String INTENT_DIRECT_DETAIL_NEWS_ID = "direct_detail_news_id";
	/** 종목코드 정보를 출력하기 위한 내역*/
	private CInterestTopSummaryView mTopSummaryView;
	/** 관심종목을 선택한 EventInfo 변경을 핸들링하기 위한 이벤트 리스너*/
    private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {
		
		// Forwards header event changes to onUpdateEventChanged, which this class overrides below.
		@Override
		public void onEventChanged(CEventInfo repDialogInfo) {
			onUpdateEventChanged(repDialogInfo);
		}
	};

	public CTrendNewsListView(Context context) {
		super(context);
	}
	
	public CTrendNewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CTrendNewsListView(Context context, Bundle bundle) {
		super(context,bundle);
		// Bundle.getString yields null when the key is absent, which initView treats as "no direct
		// detail request".
		directNewsId = bundle.getString(INTENT_DIRECT_DETAIL_NEWS_ID);
	}
	
	/**
	 * Pending article id for the direct detail screen; initView clears it once the activity is
	 * started, so a later initView only shows the list.
	 */
	private String directNewsId;

	@Override
	protected String NewsType() {
		// The same "1" goes to the base list and, as news_type, to the detail intent, so both use
		// the same news category.
		return "1";
	}
	
	@Override
	protected void initNewsListHeaderView() {
	}
	
	
	@Override
	protected void initView(boolean notDelayed){
		// The header is added before the base list setup runs; each call of initView adds one more
		// header view.
		initTopSummary();
		// Without a pending id the base list gets notDelayed=true; with one it gets false and the
		// detail activity is launched at once.
		if(directNewsId==null){
			super.initView(true);
		}else{
			super.initView(false);
			Intent intent = new Intent(getContext(), CNewsContentActivity.class);
			intent.putExtra("news_type", NewsType());
			intent.putExtra("news_id", directNewsId);
			intent.putExtra("news_stockcode", "-1");
			intent.putExtra("request_require", true);
			// Cleared before the launch so a repeated initView cannot open the same article twice.
			directNewsId = null;
			((Activity)getContext()).startActivityForResult(intent, 1001);
		}
		// Runs on both branches, after the base list has been set up.
		mNewsListFrameView.setEmptyViewTitleDataQuery();
	}
	
	@Override
	public void onUpdateEventChanged(CEventInfo repDialogInfo) {
		super.updateViewFlag(2);
	}
	
	/**
	 * Header height comes from dip53_33 and its bottom margin from dip40; the listener is attached
	 * after the first fill, so that fill raises no event change.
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
	 * Only a packet whose code equals the header's event code is applied; for example, header code
	 * "A" with packet code "B" is ignored.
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
        // Packets with any other body type are dropped here.
        if (packetData.getPacketBody() instanceof CTR_4097){
            CTR_4097 tr = (CTR_4097) packetData.getPacketBody();
            pushInternalCurrPrice(tr);
        }
    }
	
	@Override
	protected void requestInit() {
		setMoreButton();
		if(mNewsDataSource!=null){
			mNewsDataSource.clear();
			mNewsListAdapter.notifyDataSetChanged();
		}
		
		requestDatus();
		requestNewsUpdate();
	}
	
	/**
	 * The header is refreshed synchronously from stored data; the QT11 reply comes later through
	 * mAsyncCallback. The connection is closed in finally whether or not sending fails.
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
	 * Shared by every QT11 request from this view; both callbacks hop to the view's thread via
	 * post().
	 */
	private RequestTracker mAsyncCallback = new RequestTracker(){
        @Override
        public void onError(String strTrCode,String strErrorCode,String strMsg)
        {
            super.onError(strTrCode, strErrorCode, strMsg);
            
            // Hides any progress indicator and shows the server's message, since the error ends
            // the request.
            post( new Runnable() {
                
                @Override
                public void run() {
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
					// Other action ids reaching this tracker are ignored; only the four price
					// fields are copied before the header is updated with the current event.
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
	
}
