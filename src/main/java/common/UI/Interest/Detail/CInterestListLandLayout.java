/*
 * Shows a group's watch-list prices in a landscape pull-to-refresh list. A pull or a view-flag
 * update runs a background request. For group 11 the request uses the locally stored recently
 * searched events, and for any other group it uses the group ID. The reply is turned into event
 * entries, stored for the group, and given to a newly built adapter. Real-time packets are passed
 * on to that adapter once one exists.
 */
package common.UI.Interest.Detail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import common.Data.CEventInfo;
import common.Data.InterestGroupManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_PF07;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 관심종목 리스트 레이아웃
 * 
 */
public class CInterestListLandLayout extends CInterestListLayout{
	private static final String TAG = "CInterestListLandLayout";

	// components
	private CPullToRefreshListView mInterestListView;
	/**
	 * The inner ListView taken from the pull-to-refresh wrapper; each new adapter is set here.
	 */
	private ListView mInterestRealListView;

	// adapter
	private CInterestListLandAdapter mInterestListAdapter;

	public CInterestListLandLayout(Context context, int interestGroupID) {
		super(context, interestGroupID);
	}
	
	public CInterestListLandLayout(Context context, int interestIndex, int interestSelectedPos) {
		super(context, interestIndex, interestSelectedPos);
	}
	
	@Override
	protected void initView() {
		
		// Inflated with no root and attachToRoot false, so the explicit MATCH_PARENT params passed
		// to addView decide the size.
		addView(LayoutInflater.from(mContext).inflate(R.layout.ui_interest_detail_land_list_layout, null, false), 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mInterestListView = (CPullToRefreshListView) findViewById(R.id.interest_list_view);
		
		// Each pull stamps the last-updated label with the current time before reloading.
		mInterestListView.setOnRefreshListener( new CPullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
				mInterestListView.setLastUpdatedLabel( DateUtil.formatDate( System.currentTimeMillis() ) );
				getData();
			}
		} );
		
		// Valid only after findViewById above has resolved the wrapper.
		mInterestRealListView = mInterestListView.getRefreshableView();
	}
	
	@Override
	public void updateViewFlag(int viewFlag){
		// The flag value is ignored; any update triggers a full reload.
		getData();
	}
	
	/**
	 * 데이터 요청
	 */
	private void getData(){
		
		if (Logger.enabled)
			Logger.log(TAG, "initGetData:mInterestIndex="+mInterestGroupID);

		// While the request is pending, the empty view shows the querying title; the result
		// handler switches it to the no-data title.
		mInterestListView.setEmptyViewTitleDataQuery();
		
		showProgress();
		
		// Cleared before the request so entries from an earlier load are not kept while waiting.
		mEventInfoList.clear();
		
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				// 연결 확인
				ConnectionManager.getInstance().getConnection().open();
				
				// PF07: 관심가격정보(추)
				if (mInterestGroupID == 11) {	// 최근검색
					List<CEventInfo> searchedEvent = CEventDataManager.getLatelyEvent(mContext);
					
					// Codes keep the order of the recent-search list, which is the order sent to
					// the price query.
					List<String> recentCodes = new ArrayList<String>(searchedEvent.size());
					int count = searchedEvent.size();
					for(int i=0; i<count; i++){
						recentCodes.add( searchedEvent.get(i).code );
					}
					return CInterestDataManager.getRecentPrice(recentCodes);
				} else {
					return CInterestDataManager.getInterestPrice(mInterestGroupID);
				}
			}
			
			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				
				hideProgress();
				// These run before the error check, so the progress and refresh indicators stop on
				// failure too.
				mInterestListView.setEmptyViewTitleNoData();
				mInterestListView.onRefreshComplete();
				
				// 오류 검사
				if(result.code != 0 || result.data == null) {	//Error
					// On error the method returns early, so the previous adapter, if any, stays
					// attached.
					DialogHelper.showAlert(mContext, result.message, 0);
					return;
				}
				
				// 데이터 획득
				CTR_PF07 out_PF07 = (CTR_PF07) result.data;
				mEventInfoList.clear();
				// The loop is bounded by listCnt, not rowList.size(), so it relies on rowList
				// holding at least listCnt rows.
				int count = out_PF07.listCnt;
				for(int i = 0; i < count; i++) {
					CTR_PF07.RowData rowData = out_PF07.rowList.get(i);
					
					CEventInfo eventInfo = new CEventInfo(rowData.text0, rowData.text1, mInterestGroupID);	// 관심그룹을 설정
					mEventInfoList.add(eventInfo);
				}
				
				// 관심그룹별 종목 저장
				InterestGroupManager.getInstance().setEventsByGroup(mInterestGroupID, mEventInfoList);
				
				// 어답터 설정
				mInterestListAdapter = new CInterestListLandAdapter(mContext, out_PF07, mInterestGroupID);
				// A fresh adapter is built on every load, so later packets go only to the latest
				// data.
				mInterestRealListView.setAdapter(mInterestListAdapter);
				
				if (Logger.enabled)
					Logger.log(TAG, out_PF07.toRecvString());
			}
		};
		// 백그라운드 작업 실행
		new BackgroundTask().execute(task);
	}
	
	@Override
	public boolean onLayoutBackPressed() {
		// Returns false, so this layout never consumes the back press.
		return false;
	}
	
	@Override
	public void closeDirectOrder() { }
	
	@Override
	public void pushPacketData(CPacketData packet) {
		super.pushPacketData(packet);
		
		// Until the first successful load the adapter is null, and packets reach only the base
		// class.
		if (mInterestListAdapter != null) {
			mInterestListAdapter.pushPacketData(packet);
		}
	}
	
	public CInterestListLandAdapter getInterestAdapter() {
		return mInterestListAdapter;
	}
	
	@Override
	public void onUpdateEventChanged(CEventInfo changeModel) {
		
	}
	

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}	
}
