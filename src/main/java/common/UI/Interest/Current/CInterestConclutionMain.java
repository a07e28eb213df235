/*
 * Shows one event's trade ticks under a top summary header, loaded with request QT08 and then
 * extended live by current-price pushes. getData runs the request on a BackgroundTask, and its
 * view callback fills the header, stores the response in mRecvTR and binds it to the adapter. The
 * progress indicator guards against overlapping requests. Each matching CTR_4097 push updates the
 * header and prepends a tick row to the list, trimming its tail once it exceeds MAX_ROLLING_COUNT.
 * Nothing is built or requested until the view is first attached.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_QT08;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.Menu.IContentPageEventListener;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.Logger;

/**
 * 체결 Main
 */
public class CInterestConclutionMain extends CBaseView implements IContentPageEventListener {
	private static final String TAG = "CInterestConclutionMain";

	/**
	 * Row count at which a live push starts trimming the oldest row from the list's end.
	 */
	public static final int MAX_ROLLING_COUNT = 20;

	private Context mContext;

	/**
	 * Response whose rowList backs the adapter and also receives pushed rows at index 0.
	 */
	private CTR_QT08 mRecvTR;

	private CInterestTopSummaryView mTopSummaryView;
	private CPullToRefreshListView mListView;
	private ListView mRealListView;
	private CConclutionListAdapter mListAdapter;

	private CEventInfo mEventInfo;
	private CTopSummaryInfo mTopSummaryInfo;

	public CInterestConclutionMain(Context as_context) {
		super(as_context);
		mContext = as_context;
	}

	public CInterestConclutionMain(Context as_context, Bundle as_initParam) {
		super(as_context, as_initParam);
		mContext = as_context;
	}

	public CInterestConclutionMain(Context as_context, AttributeSet attrs) {
		super(as_context, attrs);
		mContext = as_context;
	}
	
	private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {
		@Override
		public void onEventChanged(CEventInfo aEventInfo) {
			onUpdateEventChanged(aEventInfo);
		}
	};

	/**
	 * Loads the current event's ticks; returns without action while an earlier request is still
	 * showing progress, leaving the stale-code check in view to catch up.
	 */
	private void getData(boolean aIsAppend) {
		if (isShowProgress()) {
			return;
		}

		mListView.setEmptyViewTitleDataQuery();

		showProgress();

		if (mTopSummaryView != null) {
			mTopSummaryView.updateView(mEventInfo);
		}

		final String reqCode = mEventInfo.code;

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {

				ConnectionContext conContext = ConnectionManager.getInstance().getConnection();

				try {
					conContext.open();

					// Only the event code is sent; QT08 has no continuation key.
					CPacketData recvData = conContext.sendRequest("QT08", new String[] { reqCode });

					return recvData.getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (conContext != null) {
						conContext.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult tr) {
				super.view(tr);

				// 진행시간 hide
				hideProgress();
				mListView.setEmptyViewTitleNoData();

				// pull-to-refresh 사용 dragstate 복귀
				mListView.onRefreshComplete();

				// The event changed while this request ran: drop the response and load the current event.
				if (!reqCode.equals(mEventInfo.code)) {
					// The busy guard was cleared by hideProgress above, so this reload is
					// accepted.
					getData(false);
					return;
				}

				if ((tr.code == 0) && (tr.data != null)) {
					final CTR_QT08 qt08 = (CTR_QT08) tr.data;

					// top summary 갱신
					mEventInfo.name = qt08.name;
					mEventInfo.codeType = qt08.codeType;

					mTopSummaryInfo = new CTopSummaryInfo();
					mTopSummaryInfo.currPrice = qt08.currPrice;
					mTopSummaryInfo.change = qt08.change;
					mTopSummaryInfo.changeRatio = qt08.changeRatio;
					mTopSummaryInfo.changeType = qt08.changeType;

					if (mTopSummaryView != null) {
						mTopSummaryView.updateView(mEventInfo, mTopSummaryInfo);
					}

					// Every call shown passes false, so a successful response always replaces
					// mRecvTR, discarding rows added by pushes.
					if ((mRecvTR != null) && aIsAppend) {
						mRecvTR.rowList.addAll(qt08.rowList);
					} else {
						mRecvTR = qt08;
					}

					// The adapter is created once; later loads hand it the new response.
					if (mListAdapter == null) {
						mListAdapter = new CConclutionListAdapter(mContext, mRecvTR);
						mRealListView.setAdapter(mListAdapter);
					} else {
						mListAdapter.updatePacketData(mRecvTR);
					}

					if (Logger.enabled) {
						Logger.log(TAG, qt08.toRecvString());
					}
				} else { // request fail
					// On failure the previous list and header stay on screen.
					DialogHelper.showAlert(mContext, tr.message, 0);
				}
			}

		};

		// QT08 request.
		BackgroundTask bt = new BackgroundTask();
		bt.execute(task);
	}

	/**
	 * Inflates the layout, wires pull-to-refresh and the header listener, then requests data for
	 * the event held by DeviceInfoManager.
	 */
	private void initView() {
		// root - child view inflate.
		LayoutInflater flater = LayoutInflater.from(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View root = flater.inflate(R.layout.ui_interest_current_conclution_main, null, false);
		addView(root, lp);

		mTopSummaryView = (CInterestTopSummaryView) findViewById(R.id.top_summary_view);
		mListView = (CPullToRefreshListView) findViewById(R.id.list_view);
		mRealListView = mListView.getRefreshableView();

		mListView.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				mListView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));

				getData(false);
			}
		});
		
		mTopSummaryView.setOnTopSummaryListener(mTopSummaryListener);

		// request data
		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
		getData(false);
	}

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		// Views are created on first attach, so getData cannot run before this.
		initView();
	}

	@Override
	public void onUpdateEventChanged(CEventInfo aEventInfo) {
		mEventInfo = aEventInfo;

		if (mTopSummaryView != null) {
			mTopSummaryView.onUpdateEventChanged(aEventInfo);
		}

		getData(false);
	}

	@Override
	public void preContentPageOut() {
		// Leaving the page drops the shared connection.
		ConnectionManager.getInstance().disconnect();
	}

	/**
	 * 현재가 push 데이타를 top summary 와 체결 리스트에 반영.
	 */
	protected void pushInternalCurrPrice(CTR_4097 aData) {

		// A push is applied only when it matches the shown event and a QT08 snapshot exists.
		if (mEventInfo != null) {

			// 종목이 맞는지 point...
			if (mEventInfo.code.equals(aData.code)) {

				if(mTopSummaryInfo == null)
					return;

				// CTR_4097 has no basePrice, so it is carried over from the previous snapshot.
				String basePrice = mTopSummaryInfo.basePrice;

				// 새로 topSummary 정보 생성 필요함(4097 에는 basePrice 정보 없음)
				mTopSummaryInfo = new CTopSummaryInfo();

				// 현재 TSR 표시를 위해 values setup
				mTopSummaryInfo.currPrice = aData.currPrice;
				mTopSummaryInfo.change = aData.change;
				mTopSummaryInfo.changeRatio = aData.changeRatio;
				mTopSummaryInfo.changeType = aData.changeType;

				mTopSummaryInfo.basePrice = basePrice;

				if (mTopSummaryView != null) {
					mTopSummaryView.updateView(mTopSummaryInfo);
				}

				// 리스트에 현재 가격 표시...
				if ((mListAdapter != null) && (mRecvTR != null)) {
					
					// Builds a tick row from the push: siseTime becomes the row date and
					// bidAskType its jangId.
					CTR_QT08.RowData rowData = new CTR_QT08.RowData();
					
					rowData.changeType = aData.changeType;
					rowData.date = aData.siseTime;
					rowData.price = aData.currPrice;
					rowData.change = aData.change;
					rowData.changeRatio = aData.changeRatio;
					rowData.volume = aData.volume;
					rowData.jangId = aData.bidAskType;
					
					// Newest tick goes to the top of the list.
					mRecvTR.rowList.add(0, rowData);
					
					// At most one row is removed per push. Example: 20 rows plus one push is 21,
					// so the last row goes and 20 remain; a list already at 30 stays at 30.
					if(mRecvTR.rowList.size() > MAX_ROLLING_COUNT)
						mRecvTR.rowList.remove(mRecvTR.rowList.size() - 1);
					
					// The adapter holds mRecvTR, so notifying it is enough to show the in-place
					// change.
					mListAdapter.notifyDataSetChanged();
					
					// select top.
					mRealListView.setSelection(0);
				}
			}
		}
	}

	@Override
	public void pushPacketData(CPacketData aData) {
		if (aData == null)
			return;

		if (Logger.enabled)
			Logger.log(TAG, "pushPacketData:actionID=" + aData.getActionID());

		// 현재가 push 데이타만 처리
		Object objInfo = aData.getPacketBody();
		if (objInfo instanceof CTR_4097) {
			pushInternalCurrPrice((CTR_4097) objInfo);
		}
	}

	@Override
	public void updateViewFlag(int aFlag) {
		// aFlag is ignored; the current event is re-read and reloaded.
		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
		getData(false);
	}
}
