/*
 * Shows a news list for one stock code under a summary bar of that stock's price, and keeps both
 * tied to the code currently chosen. initView adds the bar, then either builds the list as the
 * parent does or, when the Bundle carried a news id, opens CNewsContentActivity straight to that
 * item. Choosing a stock in the bar reaches onUpdateEventChanged, which sets mCode and goes
 * through requestInit to requestDatus; that sends QT11 for the summary and ND01 for the list on
 * one connection, and mAsyncCallback applies the answers on the UI thread. mRequestCode records
 * the code in flight, so answers for a stale code are dropped and the current code is loaded once
 * the request ends.
 */
package common.UI.Interest.News;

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
import common.Data.Network.Res.CTR_ND01;
import common.Data.Network.Res.CTR_QT11;
import common.UI.Component.News.CNewsContentActivity;
import common.UI.Component.News.CNewsListView;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.Menu.IContentPageEventListener;
import common.UI.R;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.network.BackgroundTask;
import common.network.BackgroundTask.Task;
import common.network.BackgroundTask.TaskResult;
import common.network.ConnectionManager;
import common.util.DialogHelper;
import common.util.Logger;

public class CInterestNewsListView extends CNewsListView implements IContentPageEventListener {
	/**
	 * Bundle keys read by the Bundle constructor; a non-null news id makes initView open that news
	 * detail at once instead of only showing the list.
	 */
	public static final String INTENT_DIRECT_DETAIL_NEWS_ID = "direct_detail_news_id";
	public static final String INTENT_DIRECT_DETAIL_STOCK_CODE = "direct_detail_stock_code";

	private CEventInfo mEventInfo;
	private CTopSummaryInfo mTopSummaryInfo;

	private CInterestTopSummaryView mTopSummaryView;
	// The code that the running request asked for.
	private String mRequestCode;

	/**
	 * Passes a stock picked in the summary bar to onUpdateEventChanged, which reloads both the
	 * summary and the list for it.
	 */
	private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {
		@Override
		public void onEventChanged(CEventInfo eventInfo) {
			onUpdateEventChanged(eventInfo);
		}
	};

	public CInterestNewsListView(Context context) {
		super(context);
	}

	public CInterestNewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CInterestNewsListView(Context context, Bundle param) {
		super(context, param);

		// Kept for initView; getString gives null when the key is absent, which selects the normal
		// list path.
		directNewsId = param.getString(CInterestNewsListView.INTENT_DIRECT_DETAIL_NEWS_ID);
		directStockCode = param.getString(CInterestNewsListView.INTENT_DIRECT_DETAIL_STOCK_CODE);
	}

	/**
	 * Builds the summary bar at full width, with height and bottom margin from dimension
	 * resources, adds it to this layout and takes the current stock from DeviceInfoManager.
	 * initView runs it before super.initView, so the bar is added before anything the parent adds.
	 */
	private void initForTopSummaryView() {
		mTopSummaryView = new CInterestTopSummaryView(getContext());
		LinearLayout.LayoutParams layoutParams;
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getContext().getResources()
				.getDimensionPixelSize(R.dimen.interest_top_stockbar_height));
		layoutParams.bottomMargin = getContext().getResources().getDimensionPixelSize(
				R.dimen.interest_top_stockbar_margin_bottom);

		addView(mTopSummaryView, layoutParams);
		mTopSummaryView.setOnTopSummaryListener(mTopSummaryListener);

		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
	}

	private String directNewsId;
	private String directStockCode;

	@Override
	protected void initView(boolean bInit) {
		initForTopSummaryView();

		// With no direct id the list starts as the parent does; otherwise the parent gets false
		// and the detail activity starts with request code 1001 and the news type, id and stock
		// code as extras.
		if (directNewsId == null) {
			super.initView(bInit);
		} else {
			super.initView(false);
			Intent intent = new Intent(getContext(), CNewsContentActivity.class);
			intent.putExtra("news_type", NewsType());
			intent.putExtra("news_id", directNewsId);
			intent.putExtra("news_stockcode", directStockCode);
			intent.putExtra("request_require", true);
			// Cleared before the activity starts so a later initView builds the plain list instead
			// of opening the same detail again.
			directNewsId = null;
			((Activity) getContext()).startActivityForResult(intent, 1001);
		}
		mNewsListFrameView.setEmptyViewTitleDataQuery();
	}

	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {
		mEventInfo = eventInfo;
		// requestDatus sends mCode and reloadIfCodeChanged compares it with mRequestCode, so it
		// must change before requestInit runs.
		mCode = mEventInfo.code;


		if (mTopSummaryView != null) {
			mTopSummaryView.onUpdateEventChanged(mEventInfo);
		}
		requestInit();
	}

	@Override
	public void preContentPageOut() {
		ConnectionManager.getInstance().disconnect();
	}

	/**
	 * Applies a pushed price only for the stock shown and only after QT11 has filled
	 * mTopSummaryInfo. The summary is then replaced by a new object with the pushed price, change,
	 * ratio and change type, while the name and flags from QT11 stay in mEventInfo.
	 */
	protected void pushInternalCurrPrice(CTR_4097 packetBody) {
		if (mEventInfo == null || !mEventInfo.code.equals(packetBody.code)) {
			return;
		}

		if (mTopSummaryInfo == null)
			return;

		mTopSummaryInfo = new CTopSummaryInfo();
		mTopSummaryInfo.currPrice = packetBody.currPrice;
		mTopSummaryInfo.change = packetBody.change;
		mTopSummaryInfo.changeRatio = packetBody.changeRatio;
		mTopSummaryInfo.changeType = packetBody.changeType;
		Logger.error(TAG,"CTR_4097 전문을 통해 전일종가(기준가)를 확인할 수 없음.");

		if (mTopSummaryView != null) {
			mTopSummaryView.updateView(mTopSummaryInfo);
		}
	}

	@Override
	public void pushPacketData(CPacketData packetData) {
		if (packetData == null)
			return;

		if (Logger.debugEnabled) {
			Logger.debug(TAG, "pushPacketData:actionID=" + packetData.getActionID());
		}

		// Only CTR_4097 bodies are acted on; every other packet body is ignored here.
		Object obj = packetData.getPacketBody();
		if (obj instanceof CTR_4097)
			pushInternalCurrPrice((CTR_4097) obj);
	}

	/**
	 * Sends both requests asynchronously from one background task. Progress stays up until
	 * mAsyncCallback has handled the answers and getRemainCount reaches zero, or until a send
	 * fails.
	 */
	public void requestDatus() {
		// Returns while progress is shown, so a second tap cannot start overlapping requests. A
		// code changed meanwhile is asked for once the running request has ended.
		if (isShowProgress()) {
			return;
		}
		showProgress();
		// The callback compares this with mCode to recognize answers for a stock the user has
		// already left.
		mRequestCode = mCode;
		mNewsListFrameView.setEmptyViewTitleDataQuery();
		if (mTopSummaryView != null) {
			mTopSummaryView.updateView(mEventInfo);
		}
		new BackgroundTask().execute(new Task[] { new Task() {

			@Override
			public Object run() {
				String[] data = null;
				RequestTracker packetReceiver = null;
				ConnectionContext con = ConnectionManager.getInstance().getConnection();
				try {
					con.open();

					// ND01 is sent with the value the ND01 handler last stored through
					// setLastNewsCode from the final row of an answer.
					String newsCode = getLastNewsCode();
					data = new String[] { mCode };
					packetReceiver = mAsyncCallback;

					con.sendAsyncRequest(packetReceiver, "QT11", data);
					// Type "1" sends an empty code as the third field; this class returns "2", so
					// for stock X the fields are {"2", lastNewsCode, X}.
					if (NewsType().equals("1")) {
						data = new String[] { "1", newsCode, "" };
					} else {
						data = new String[] { "2", newsCode, mCode };
					}
					packetReceiver = mAsyncCallback;
					con.sendAsyncRequest(packetReceiver, "ND01", data);
				} catch (Exception e) {
					if (Logger.debugEnabled)
						Logger.error(TAG, "requestDatus", e);
					// Rethrown after logging so the failure reaches BackgroundTask rather than
					// being swallowed; finally still closes the connection.
					throw e;
				} finally {
					if (con != null) {
						con.close();
					}
				}
				return null;
			}

			@Override
			public void view(TaskResult result) {
				super.view(result);
				// A failed send ends the request here: progress goes, the message is shown and a
				// code chosen meanwhile is loaded. On success nothing is done, since the answers
				// arrive through mAsyncCallback.
				if (result.code == -1) {
					hideProgress();
					DialogHelper.showAlert(getContext(), result.message, 0);
					reloadIfCodeChanged();
					return;
				}
			}
		} });
	}

	@Override
	protected void requestInit() {
		// Rows are cleared before requesting so the new stock's news is not appended to the old
		// stock's list.
		setMoreButton();
		if (mNewsDataSource != null) {
			mNewsDataSource.clear();
			mNewsListAdapter.notifyDataSetChanged();
		}
		requestDatus();
	}

	private void reloadIfCodeChanged() {
		// The two differ when another stock was picked while a request ran. Callers hide progress
		// first, because requestDatus returns at once while progress is shown.
		if (!mCode.equals(mRequestCode)) {
			requestInit();
		}
	}
	
	/**
	 * Receives the QT11 and ND01 answers and hands their handling to post, so views and shared
	 * fields change on the UI thread.
	 */
	RequestTracker mAsyncCallback = new RequestTracker() {
		@Override
		public void onError(String actionId, String errCode, final String errMsg) {
			super.onError(actionId, errCode, errMsg);
			
			post(new Runnable() {
				public void run() {
					hideProgress();
					DialogHelper.showAlert(getContext(), errMsg, 0);
					// Ends the list's refresh state on error too, as the ND01 path does on
					// success.
					mNewsListFrameView.onRefreshComplete();
					reloadIfCodeChanged();
				}
			});
		}
		
		public void onReceived(final CPacketData packetData) {
			super.onReceived(packetData);
			
			if(Logger.debugEnabled){
				Logger.info(TAG, "onReceived():" + packetData.toSimpleString());
			}
			
			post(new Runnable() {
				public void run() {
					String actionId = packetData.getActionID();
					if (!mCode.equals(mRequestCode)) {
						// An answer for a code the user has left is not shown.
					} else if ("QT11".equals(actionId)) {
						CTR_QT11 packetBody = (CTR_QT11) packetData.getPacketBody();
						// QT11 fills the name and status flags into mEventInfo and creates
						// mTopSummaryInfo, which also lets pushInternalCurrPrice accept pushed
						// prices from then on.
						mEventInfo.name = packetBody.name;
						mEventInfo.tradeSuspendFlag = packetBody.tradeSuspendFlag;
						mEventInfo.mkAlertType = packetBody.mkAlertType;
						mEventInfo.manageFlag = packetBody.manageFlag;
						mEventInfo.codeType = packetBody.codeType;
						mTopSummaryInfo = new CTopSummaryInfo();
						mTopSummaryInfo.currPrice = packetBody.currPrice;
						mTopSummaryInfo.change = packetBody.change;
						mTopSummaryInfo.changeRatio = packetBody.changeRatio;
						mTopSummaryInfo.changeType = packetBody.changeType;
						Logger.error(TAG,"S046 전문을 통해 전일종가(기준가)를 확인할 수 없음.");

						if (mTopSummaryView != null) {
							mTopSummaryView.updateView(mEventInfo, mTopSummaryInfo);
						}

					} else if ("ND01".equals(actionId)) {
						// Swaps the querying title for the no-data one, so an answer with no rows
						// leaves the empty view saying there is no data.
						mNewsListFrameView.setEmptyViewTitleNoData();
						CTR_ND01 packetBody = (CTR_ND01) packetData.getPacketBody();
						if (packetBody.rowList != null && packetBody.rowList.size() > 0) {
							// The last row is stored before the rows are added, and
							// getLastNewsCode hands it to the next ND01 request.
							setLastNewsCode(packetBody.rowList.get(packetBody.rowList.size() - 1));
							mNewsDataSource.addAll(packetBody.rowList);
						}
						mNewsListAdapter.notifyDataSetChanged();
						mNewsListFrameView.onRefreshComplete();
						postNewsUpdate(packetBody);
					}
					// With QT11 and ND01 both sent, the first answer normally leaves progress up;
					// a dropped stale answer also reaches this check.
					if (getRemainCount() == 0) {
						hideProgress();
						reloadIfCodeChanged();
					}
				}
			});
			
		}

	};

	@Override
	public void updateViewFlag(int flag) {
		if (Logger.debugEnabled)
			Logger.debug(TAG, "CInterestNewsListView.updateViewFlag=" + flag);

		// Takes the current stock from DeviceInfoManager before the parent handles the flag.
		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
		super.updateViewFlag(flag);
	}

	@Override
	protected void initNewsListHeaderView() {

	}

	@Override
	protected String NewsType() {
		return "2";
	}
}
