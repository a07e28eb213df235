/*
 * Shows scrapped news for one stock, read from the local StockDatabase, under a summary bar of
 * that stock's price and status. initView adds the bar, which starts a load through getData, then
 * runs the parent's init. getData sends a blocking QT11 request on a background task and fills
 * mEventInfo and mTopSummaryInfo; choosing another stock or updateViewFlag calls it again with a
 * scrap refresh. getDataSource reads the scraps for the current account and stock, and results
 * from CPortalNewsContentActivity decide whether the next resume is ignored.
 */
package common.UI.Interest.News;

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
import common.UI.Menu.IContentPageEventListener;
import common.UI.R;
import common.network.ConnectionContext;
import common.network.BackgroundTask;
import common.network.BackgroundTask.Task;
import common.network.BackgroundTask.TaskResult;
import common.network.ConnectionManager;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.ArrayList;

public class CInterestScrapListView extends CScrapListView implements IContentPageEventListener {
	private CEventInfo mEventInfo;
	private CTopSummaryInfo mTopSummaryInfo;

	private CInterestTopSummaryView mTopSummaryView;

	private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {
		@Override
		public void onEventChanged(CEventInfo eventInfo) {
			onUpdateEventChanged(eventInfo);
		}
	};

	public CInterestScrapListView(Context context) {
		super(context);
	}

	public CInterestScrapListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CInterestScrapListView(Context context, Bundle param) {
		super(context, param);
	}

	/**
	 * isScrap true also calls refreshScrapInfo before the request; the first load from
	 * initForTopSummaryView passes false.
	 */
	private void getData(boolean isScrap) {
		// Returns while progress is shown, so only one QT11 request runs at a time; the running one
		// loads the code again if it changed meanwhile.
		if (isShowProgress()) {
			return;
		}
		showProgress();
		if (mTopSummaryView != null) {
			mTopSummaryView.updateView(mEventInfo);
		}

		if (isScrap) {
			refreshScrapInfo();
		}

		// Captured so view can tell whether another stock was chosen while this request ran.
		final String reqCode = mEventInfo.code;

		Task task = new Task() {
			@Override
			public Object run() {
				String[] data = null;

				ConnectionContext con = ConnectionManager.getInstance().getConnection();
				try {
					con.open();

					// The code sent is read when the task runs, so view checks reqCode against the
					// current code before using the answer.
					data = new String[] { mEventInfo.code };
					// sendRequest waits for the answer; the returned body arrives in view as
					// result.data.
					CPacketData result = con.sendRequest("QT11", data);
					return result.getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (con != null) {
						con.close();
					}
				}
			}

			@Override
			public void view(TaskResult result) {
				super.view(result);
				// Hidden before the code check so the getData(true) call below is not stopped by
				// its own isShowProgress guard.
				hideProgress();

				// The code changed while this request ran: drop the response and load the current code.
				if (!reqCode.equals(mEventInfo.code)) {
					getData(true);
					return;
				}

				// The answer is used only with code 0 and a body; any other result shows
				// result.message.
				if ((result.code == 0) && (result.data != null)) {
					CTR_QT11 packetBody = (CTR_QT11) result.data;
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

					Logger.error(TAG,"S313 전문을 통해 전일종가(기준가)를 확인할 수 없음.");
					if (mTopSummaryView != null) {
						mTopSummaryView.updateView(mEventInfo, mTopSummaryInfo);
					}

				} else {
					DialogHelper.showAlert(getContext(), result.message, 0);
				}
			}
		};

		new BackgroundTask().execute(new Task[] { task });
	}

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
		getData(false);
	}

	@Override
	public ArrayList<CStockScrapInfo> getDataSource() {
		String account = CNewsUtil.getCurrentAccount();
		ArrayList<CStockScrapInfo> dataSource;

		StockDatabase db = new StockDatabase(getContext());
		try {
			db.open();
			dataSource = db.getStockScrap2(account, mEventInfo.code);
		} catch (Exception e) {
			Logger.error(TAG, "스크랩 실패", e);
			ToastUtils.showToastWithDuration(getContext().getApplicationContext(),
					"스크랩 정보 가져오기에 실패하였습니다.", Toast.LENGTH_SHORT).show();
			dataSource = new ArrayList<CStockScrapInfo>();
		} finally {
			db.close2();
		}

		return dataSource;
	}

	@Override
	protected void initView() {
		// The bar is added and its QT11 request started before the parent builds the list.
		initForTopSummaryView();
		super.initView();
	}

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK, any result mode other than need-to-refresh sets mIgnoreResume on the host
		// activity. CPortalNewsContentActivity.doFinish always sends need-to-refresh, so its
		// results leave the flag as it was here.
		if (resultCode == Activity.RESULT_OK) {
			if (data.getIntExtra(
					CPortalNewsContentActivity.PORTAL_NEWS_RESULT_STATE_MODE_KEY,
					CPortalNewsContentActivity.PORTAL_NEWS_RESULT_STATE_NOT_DEFINED) != CPortalNewsContentActivity.PORTAL_NEWS_RESULT_STATE_NEED_TO_REFRESH) {
				((CCommonActivity) getContext()).mIgnoreResume = true;
			}
		}

		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {
		// Stored before getData so the request, the bar and getDataSource all use the new stock.
		mEventInfo = eventInfo;

		if (mTopSummaryView != null) {
			mTopSummaryView.onUpdateEventChanged(mEventInfo);
		}

		getData(true);
	}

	@Override
	public void preContentPageOut() {
		ConnectionManager.getInstance().disconnect();
	}

	protected void pushInternalCurrPrice(CTR_4097 packetBody) {
		// Pushed prices for other codes, or before QT11 has filled mTopSummaryInfo, are ignored.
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

		Object obj = packetData.getPacketBody();
		// Only CTR_4097 bodies update the summary; other packet bodies are ignored.
		if (obj instanceof CTR_4097)
			pushInternalCurrPrice((CTR_4097) obj);
	}

	@Override
	protected void setPortalNewsViewMode(Intent intent) {
		// Interest-scrap mode makes CPortalNewsContentActivity load the passed info, and the
		// result mode is preset to need-to-refresh.
		intent.putExtra(CPortalNewsContentActivity.PORTAL_NEWS_EXTRA_KEY_MODE, CPortalNewsContentActivity.PORTAL_NEWS_CONTENT_MODE_INTEREST_SCRAP);
		intent.putExtra(CPortalNewsContentActivity.PORTAL_NEWS_RESULT_STATE_MODE_KEY, CPortalNewsContentActivity.PORTAL_NEWS_RESULT_STATE_NEED_TO_REFRESH);
	}

	@Override
	public void updateViewFlag(int flag) {
		// The flag is not used and the parent is not called; the stock is reloaded from
		// DeviceInfoManager and fetched again with a scrap refresh.
		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
		getData(true);
	}

}
