/*
 * Index detail page that loads two things in one background job: the index summary (IX02) for the
 * top layer and the constituent list (IX08) for the content layer. The market mode comes from the
 * Bundle, where 2 puts the top layer in KOSDAQ and any other value in KOSPI. initConn, the KOSPI
 * and KOSDAQ requests and setOnRankType all start a load through CIndexSiseConnListener.preRun,
 * and all but initConn clear the list first. Leaving the page disconnects the connection manager.
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import common.Data.Network.CPacketBody;
import common.Data.Network.Res.CTR_IX02;
import common.Data.Network.Res.CTR_IX08;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Trend.CTrendTopIndexDisplayAbstractView;
import common.UI.Trend.ITrendLayerPullToRefreshControll;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;

/**
 * 지수현황 지수상세 페이지
 */
public class CTrendIndexSiseView extends CTrendTopIndexDisplayAbstractView implements IContentPageEventListener, CTrendIndexSiseLayer.CTrendIndexSiseLayerListener {

	// 진입 Bundle Key KOSPI
	public static final String KEY_MODE = "keymode";
	
	// 전달 Bundle Key Rank
	public static final String KEY_RANK_TYPE = "keyranktype";
	
	// Content View
	private CTrendIndexSiseLayer mContentLayer;
	
	// KOSPI는 1, KOSDAQ은 2
	private int baseMode = 1;
	
	/**
	 * Rank type read from the Bundle and handed to the content layer, which later supplies the
	 * rank type for queries.
	 */
	private String baseRankType = null;
	
	// pulltorefresh
	private ITrendLayerPullToRefreshControll mRefreshControll;
	
	public CTrendIndexSiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CTrendIndexSiseView(Context context) {
		super(context);
	}

	public CTrendIndexSiseView(Context context, Bundle bundle) {
		super(context, bundle);
		
		// A missing KEY_MODE falls back to 1, the KOSPI mode.
		baseMode = bundle.getInt(KEY_MODE, 1);
		baseRankType = bundle.getString(KEY_RANK_TYPE);
	}

	@Override
	public void preContentPageOut() {
		ConnectionManager.getInstance().disconnect();
	}

	/**
	 * 현재 선택된 순위 구분으로 Top의 지수와 ContentView의 지수 구성종목을 쿼리한다.
	 */
	@Override
	protected void initConn() {
		// mContentLayer is assigned only in getContentView, so that method must have run before
		// this call.
		new CIndexSiseConnListener().preRun(mContentLayer.getRankType());
	}
	
	@Override
	protected View getContentView() {
		
		if(this.baseMode == 2) {
			mTopLayer.setKosdaq();
		}
		else {
			mTopLayer.setKospi();
		}
		
		mContentLayer = new CTrendIndexSiseLayer(getContext(), this, this.baseRankType);
		return mContentLayer;
	}

	@Override
	public void requestKospiRequest() {
		requestInit();
	}

	@Override
	protected void requestInit() {
		mContentLayer.listClear();
		new CIndexSiseConnListener().preRun(mContentLayer.getRankType());
	}

	@Override
	public void requestKosdaqRequest() {
		requestInit();
	}

	@Override
	public void setOnRankType(String rankType) {
		mContentLayer.listClear();
		
		// Uses the rank type passed in rather than reading it back from the layer.
		new CIndexSiseConnListener().preRun(rankType);
	}
	
	@Override
	public void setPullToRefreshControll(ITrendLayerPullToRefreshControll controll) {
		mRefreshControll = controll;
	}
	
	protected class CIndexSiseConnListener {
		
		private String mRankType;
		
		public CIndexSiseConnListener() { }
		
		public void preRun(String rankType) {
			
			// Drops a request while the progress indicator from an earlier one is still showing,
			// so only one query runs per progress cycle.
			if(isShowProgress()) {
				return;
			}
		
			if(mRefreshControll != null) {
				mRefreshControll.setEmptyViewTitleDataQuery();
			}
			
			// Stored in the field so that the background run() reads the rank type of this call.
			mRankType = rankType;
			
			showProgress();
			
			new BackgroundTask().execute(new BackgroundTask.Task() {

				@Override
				public Object run() {
					
					CPacketBody[] packetBody = new CPacketBody[2];
					
					ConnectionContext conn = ConnectionManager.getInstance().getConnection();
					
					try {
						
						conn.open();
						
						// Both requests share one opened connection, which is closed in finally
						// whether they succeed or throw. IX02 takes the top layer's mode string,
						// and IX08 takes the rank type and a mode of "1" or "2".
						packetBody[0] = conn.sendRequest("IX02", new String[] {"01", mTopLayer.getModeString()}).getPacketBody();
						
						packetBody[1] = conn.sendRequest("IX08", new String[] {mRankType, getCurrentModeStringForS323()}).getPacketBody();
						
						return packetBody;
					}
					finally {
						if(conn != null) {
							conn.close();
						}
					}
				}
				
				@Override
				public void view(BackgroundTask.TaskResult result) {
				
					// The empty-view title switches to "no data" before the outcome is handled, so
					// it shows whenever the result leaves the list empty.
					if(mRefreshControll != null) {
						mRefreshControll.setEmptyViewTitleNoData();
					}
					
					super.view(result);
					
					hideProgress();
					
					// Codes other than 0, -1 and -2 only hide the progress indicator.
					switch(result.code) {
					
					case 0:
						
						CPacketBody[] packetBody = (CPacketBody[])result.data;
						
						// Index 0 holds the IX02 body and index 1 the IX08 body, matching the
						// order of the requests in run().
						mTopLayer.setTr((CTR_IX02)packetBody[0]);
						
						mContentLayer.setTr((CTR_IX08)packetBody[1]);
						
						break;
					
					case -2:
						
						Logger.error(TAG, "취소함");
						
						break;
						
					case -1:
						
						DialogHelper.showAlert(getContext(), result.message, 0);
						
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Maps the top layer's mode to the IX08 parameter: 1 gives "1", 2 gives "2", and any other
	 * value is logged and falls back to "1".
	 */
	private String getCurrentModeStringForS323() {
		
		if(mTopLayer.getMode() == 1) { 
			return "1";
		}
		else if(mTopLayer.getMode() == 2) {
			return "2";
		}
		else {
			Logger.debug(TAG, "getCurrentModeStringForS323 : 현재 지수구분 정보가 잘못되어 기본(코스피)으로 동작합니다.");
			return "1";
		}
	}
}
