/*
 * Shows one event's same-day trade list under a top summary header, loaded with request QT09 and
 * extended one page at a time from a list footer. getData runs the request on a BackgroundTask,
 * and its view callback fills the header, replaces or extends mRecvTR and feeds the adapter. The
 * progress indicator doubles as a guard, so only one request is in flight at a time. Event changes
 * from the header, from onUpdateEventChanged or from updateViewFlag all reset mEventInfo and
 * reload the first page. CTR_4097 price pushes refresh only the header, and only once a QT09
 * response has produced a summary snapshot.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_QT09;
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
 * 체결당일 Main
 */
public class CInterestConclutionDayMain extends CBaseView implements IContentPageEventListener {
	private static final String TAG = "CInterestConclutionDayMain";

	private Context mContext;

	/**
	 * Accumulated response backing the adapter: a first-page load replaces it, and an append adds
	 * the new page's rows to its rowList.
	 */
	private CTR_QT09 mRecvTR;

	private CInterestTopSummaryView mTopSummaryView;
	private CPullToRefreshListView mListView;
	private ListView mRealListView;
	private CConclutionDayListAdapter mListAdapter;

	private CEventInfo mEventInfo;
	private CTopSummaryInfo mTopSummaryInfo;

	/**
	 * Set from the continuation flag of the last response header; the footer loads another page
	 * only while it is true.
	 */
	private boolean mContinue;

	public CInterestConclutionDayMain(Context as_context) {
		super(as_context);
		mContext = as_context;
	}

	public CInterestConclutionDayMain(Context as_context, Bundle as_initParam) {
		super(as_context, as_initParam);
		mContext = as_context;
	}

	public CInterestConclutionDayMain(Context as_context, AttributeSet attrs) {
		super(as_context, attrs);
		mContext = as_context;
	}

	/**
	 * Forwards an event picked in the header to onUpdateEventChanged, which reloads the list.
	 */
	private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {
		@Override
		public void onEventChanged(CEventInfo aEventInfo) {
			onUpdateEventChanged(aEventInfo);
		}
	};

	/**
	 * Loads the current event's rows; with aIsAppend it asks for the page after the last loaded
	 * row. Returns at once while a request is showing progress, so a call made mid-request is
	 * dropped and only the stale-code check in view re-issues it.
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

		// Captured before the request so view can tell whether mEventInfo was swapped while it
		// ran.
		final String reqCode = mEventInfo.code;

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {

				ConnectionContext conContext = ConnectionManager.getInstance().getConnection();

				try {
					conContext.open();

					// Key sent for a first page; an append sends the date of the last loaded row
					// instead.
					String packetCont = "00000000";
					if (aIsAppend) {
						if (mRecvTR != null && mRecvTR.rowList != null) {
							packetCont = mRecvTR.rowList.get(mRecvTR.rowList.size() - 1).date;
						}
					}

					CPacketData recvData = conContext.sendRequest("QT09", new String[] { reqCode, packetCont });

					// A header continuation value of "1" means more rows remain beyond this page.
					mContinue = "1".equals(recvData.getPacketHeader().cont);

					return recvData.getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					// The connection is closed whether the request returned or threw.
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
				if (!TextUtils.equals(reqCode, mEventInfo.code)) {
					// This reload works only because hideProgress above has already cleared the
					// busy guard; called before it, getData would return immediately.
					getData(false);
					return;
				}

				if ((tr.code == 0) && (tr.data != null)) {
					final CTR_QT09 qt09 = (CTR_QT09) tr.data;

					// top summary 갱신
					mEventInfo.name = qt09.name;
					mEventInfo.codeType = qt09.codeType;

					// A fresh snapshot is built on each load; pushInternalCurrPrice later carries
					// its basePrice forward.
					mTopSummaryInfo = new CTopSummaryInfo();
					mTopSummaryInfo.currPrice = qt09.currPrice;
					mTopSummaryInfo.change = qt09.change;
					mTopSummaryInfo.changeRatio = qt09.changeRatio;
					mTopSummaryInfo.changeType = qt09.changeType;

					if (mTopSummaryView != null) {
						mTopSummaryView.updateView(mEventInfo, mTopSummaryInfo);
					}

					// Index of the first row added by this append. Example: 30 rows held, 20
					// appended, so startRow is 30 and the list scrolls to the first new row.
					int startRow = 0;
					if ((mRecvTR != null) && aIsAppend) {
						startRow = mRecvTR.rowList.size();
						mRecvTR.rowList.addAll(qt09.rowList);
					} else {
						mRecvTR = qt09;
					}

					if (mListAdapter == null) {
						mListAdapter = new CConclutionDayListAdapter(mContext, mRecvTR);
						mRealListView.setAdapter(mListAdapter);
					} else {
						mListAdapter.updatePacketData(mRecvTR);

						// Scrolls only when the adapter's count exceeds startRow plus one, e.g. 30
						// is less than 50 minus 1, so it jumps to row 30.
						if (startRow < mListAdapter.getCount() - 1) {
							mRealListView.setSelection(startRow);
						}
					}

					if (Logger.enabled) {
						Logger.log(TAG, qt09.toRecvString());
					}
				} else { // request fail
					// Failed or empty responses leave mRecvTR and the list as they were.
					DialogHelper.showAlert(mContext, tr.message, 0);
				}
			}

		};

		// QT09 request.
		BackgroundTask bt = new BackgroundTask();
		bt.execute(task);
	}

	/**
	 * Inflates the layout, wires pull-to-refresh, the paging footer and the header listener, then
	 * issues the first request for the event held by DeviceInfoManager.
	 */
	private void initView() {
		// root - child view inflate.
		LayoutInflater flater = LayoutInflater.from(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View root = flater.inflate(R.layout.ui_interest_current_conclution_day_main, null, false);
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
		
		// The footer row acts as a load-more button.
		View v = flater.inflate(R.layout.ui_interest_current_list_footer, null, false);
		mRealListView.addFooterView(v);
		
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContinue) {
					getData(true);
				}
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
		// Views are built on first attach rather than in the constructors, so getData must not run
		// before this.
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
	 * 현재가 push 데이타를 top summary 에 반영.
	 */
	protected void pushInternalCurrPrice(CTR_4097 aData) {

		// Applies a price push to the header only when it matches the shown event and a QT09
		// snapshot exists.
		if (mEventInfo != null) {

			// 종목이 맞는지 point...
			if (mEventInfo.code.equals(aData.code)) {

				if(mTopSummaryInfo == null)
					return;

				// CTR_4097 carries no basePrice, so the previous snapshot's value is kept and
				// copied into the new one.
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
		// Push bodies of any other type are ignored.
		if (objInfo instanceof CTR_4097) {
			pushInternalCurrPrice((CTR_4097) objInfo);
		}
	}

	@Override
	public void updateViewFlag(int aFlag) {
		// aFlag is not read; any flag re-reads the device's current event and reloads from the
		// first page.
		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
		getData(false);
	}
}
