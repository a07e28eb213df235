/*
 * Shows a landscape stock chart for the current event, above it a summary strip with the name,
 * price, change and change ratio. getData runs on a background task, opens a connection and sends
 * a summary request (QT11) plus one chart request (QT06 or QT07), chosen by chart type.
 * mAsyncCallback receives the replies and posts them to the UI thread. There it fills
 * mTopSummaryInfo from the summary reply, then builds or extends mRecvTR from chart replies and
 * hands it to mChartView. Real-time packets arrive through pushPacketData, which refreshes the
 * summary and forwards each packet to the chart view.
 */
package common.UI.Chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_QT06;
import common.Data.Network.Res.CTR_QT11;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.R;
import common.UI.Search.CSearchActivity;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;

public class CLandChartMain extends CLandChartMainAbstract {
	private static final String TAG = "CLandChartMain";
	
	/**
	 * Event whose code keys every request and filters pushes; set from DeviceInfoManager by the
	 * Bundle and AttributeSet constructors, and replaced by onUpdateEventChanged.
	 */
	private CEventInfo mEventInfo;
	/**
	 * Latest summary values; null until the first QT11 reply is handled, after which real-time
	 * pushes rebuild it.
	 */
	private CTopSummaryInfo mTopSummaryInfo;
	
	private CTopViewHolder mTopViewHolder;
	
	/**
	 * Chart data handed to the chart view, kept across paged loads: a fresh load replaces it, a
	 * continuation load appends to it.
	 */
	private CTR_QT06 mRecvTR;
	
	public CLandChartMain(Context context) {
		super(context);
	}
	
	public CLandChartMain(Context context, Bundle args) {
		super(context, args);
		
		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
	}
	
	public CLandChartMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
	}
	
	/**
	 * Holds the summary strip views, found once in initViewSub so updates skip repeated lookups.
	 */
	private static class CTopViewHolder {
		public LinearLayout topInfoLayout;
		public Button searchBtn;
		public Button settingBtn;
		
		public TextView eventInfoText;
		public TextView priceText;
		public TextView changeText;
		public TextView changeRatioText;
	}
	
	/**
	 * Writes the name and the formatted price, change and ratio, then styles price, change and
	 * ratio from the same changeType so all three share one colour, with an icon on the change.
	 * Does nothing until initViewSub has built the holder.
	 */
	private void updateTopView(CEventInfo eventInfo, CTopSummaryInfo topSummaryInfo) {
		if (mTopViewHolder == null) return;
		
		mTopViewHolder.eventInfoText.setText(eventInfo.name); 
		mTopViewHolder.priceText.setText(ViewUtil.formatWholeNumber(mTopSummaryInfo.currPrice));
		mTopViewHolder.changeText.setText(ViewUtil.formatWholeNumber(mTopSummaryInfo.change));
		mTopViewHolder.changeRatioText.setText(ViewUtil.formatPercent(mTopSummaryInfo.changeRatio));
		ViewUtil.setTitleTextColor(mContext, mTopViewHolder.priceText, mTopSummaryInfo.changeType);
		ViewUtil.setTitleTextColor(mContext, mTopViewHolder.changeText, mTopSummaryInfo.changeType);
		ViewUtil.setLeftIcon(mContext, mTopViewHolder.changeText, mTopSummaryInfo.changeType);
		ViewUtil.setTitleTextColor(mContext, mTopViewHolder.changeRatioText, mTopSummaryInfo.changeType);
	}
	
	@Override
	public void changeOrientation(int currentOrientation) {
		super.changeOrientation(currentOrientation);
		
		if (mTopViewHolder != null) {
			if (mTopViewHolder.topInfoLayout != null) {
				// Portrait stacks the summary fields vertically and landscape puts them in a row;
				// initViewSub applies the same rule when the views are first built.
				mTopViewHolder.topInfoLayout.setOrientation((currentOrientation == Configuration.ORIENTATION_PORTRAIT) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			}
		}
	}

	@Override
	protected void getData(final int chartDataType, final int mLoadType, final String dateStr) {
		if (Logger.debugEnabled) Logger.debug(TAG, "getData():chartDataType=" + chartDataType + ", loadType=" + mLoadType + ", dateStr=" + dateStr);
		// A load already showing progress turns this call into a no-op, so type taps and
		// scroll-end requests during a load are dropped, not queued.
		if (isShowProgress()) return;
		showProgress();
		// Stored on the field because the reply handler later reads mLoadType to choose between
		// replacing and appending.
		this.mLoadType = mLoadType;
		
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext connection = ConnectionManager.getInstance().getConnection();
				try {
					connection.open();
					connection.sendAsyncRequest(mAsyncCallback, "QT11", new String[]{ mEventInfo.code });
					// Types 0 to 3 go to QT06 as type plus one, e.g. 0 is sent as "1"; minute
					// types go to QT07 as type minus 100, e.g. 105 is sent as "5". dateStr is sent
					// only on the QT06 path.
					if (chartDataType <= 3) {
						connection.sendAsyncRequest(mAsyncCallback, "QT06", new String[]{ mEventInfo.code, String.valueOf(chartDataType+1), dateStr });
					} else {
						connection.sendAsyncRequest(mAsyncCallback, "QT07", new String[]{ mEventInfo.code, String.valueOf(chartDataType-100) });
					}
				} catch (Exception e) {
					throw e;
				} finally {
					// Closed whether the sends succeed or throw.
					if(connection != null) {
						connection.close();
					}
				}
				return null;
			}
			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				// On code -1 the progress started by getData is hidden here, because otherwise
				// only the reply callbacks hide it.
				if (result.code == -1) {
					hideProgress();
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};
		new BackgroundTask().execute(new BackgroundTask.Task[]{ task });
	}
	
	//주식 차팅조회 데이터 수신
	RequestTracker mAsyncCallback = new RequestTracker() {
		// Any failed request hides the progress and shows its message, posted to the UI thread.
		@Override
		public void onError(String name, String errorCode, final String msg) {
			super.onError(name, errorCode, msg);
			post(new Runnable() {
				@Override
				public void run() {
					hideProgress();
					DialogHelper.showAlert(getContext(), msg, 0);
				}
			});
		}
		@Override
		public void onReceived(final CPacketData packetData) {
			super.onReceived(packetData);
			if (Logger.debugEnabled) Logger.verbose(TAG, "onReceived():" + packetData.toSimpleString());
			
			// Reply handling is posted so that fields and views change on the UI thread, not on
			// the thread that delivered the packet.
			post(new Runnable() {
				public void run() {
					String actionID = packetData.getActionID();
					if ("QT11".equals(actionID)) {
						CTR_QT11 qt11 = (CTR_QT11)packetData.getPacketBody();
						
						// 거래정지 표시 설정
						mEventInfo.tradeSuspendFlag = qt11.tradeSuspendFlag;
						mEventInfo.mkAlertType = qt11.mkAlertType;
						mEventInfo.manageFlag = qt11.manageFlag;
						mEventInfo.codeType = qt11.codeType;
						
						// A new summary object replaces the old one. currPrice is stored as text,
						// so the chart path parses it back with DataUtils.parseInt.
						mTopSummaryInfo = new CTopSummaryInfo();
						mTopSummaryInfo.currPrice = qt11.currPrice+"";
						mTopSummaryInfo.change = qt11.change;				// change
						mTopSummaryInfo.changeRatio = qt11.changeRatio;		// changeRatio
						mTopSummaryInfo.changeType = qt11.changeType;		// changeType
						updateTopView(mEventInfo, mTopSummaryInfo);
					} else if ("QT06".equals(actionID) || "QT07".equals(actionID)) {
						CTR_QT06 qt06 = (CTR_QT06)packetData.getPacketBody();
						// 실데이터 수신..
						if (mRecvTR == null || mLoadType == 0) {
							mRecvTR = qt06;
						} else {
							if (qt06.rowList != null) {
								mRecvTR.listCnt += qt06.listCnt;
								mRecvTR.rowList.addAll(qt06.rowList);
								mRecvTR.isUpdate = true;
							}
						}
						// Reads mTopSummaryInfo once a QT11 reply has been handled.
						// On the first load it comes from the QT11 request sent first.
						if (mTopSummaryInfo != null) {
							mRecvTR.currPrice = DataUtils.parseInt(mTopSummaryInfo.currPrice);
							mRecvTR.changeType = mTopSummaryInfo.changeType;
						}
						// The whole accumulated set is passed each time, together with the current
						// chart type.
						mChartView.setChartData(mRecvTR, mMainChartType);
					}
					// Progress is hidden only when getRemainCount() returns 0, and either kind of
					// reply can be the one that does it.
					if(getRemainCount() == 0) {
						hideProgress();
					}
				}
			});
		}
	};
	@Override
	protected View getMainLayout() {
		// Inflated without a parent; the base class adds it to this view with match-parent
		// parameters.
		return LayoutInflater.from(mContext).inflate(R.layout.ui_land_chart_main, null, false);
	}
	
	@Override
	protected void initViewSub() {
		mTopViewHolder = new CTopViewHolder();
		
		mTopViewHolder.topInfoLayout = (LinearLayout)findViewById(R.id.top_info_layout);
		mTopViewHolder.searchBtn = (Button)findViewById(R.id.search_btn);
		mTopViewHolder.settingBtn = (Button)findViewById(R.id.setting_btn);
		
		mTopViewHolder.eventInfoText = (TextView)findViewById(R.id.event_info_text);
		mTopViewHolder.priceText = (TextView)findViewById(R.id.price_text);
		mTopViewHolder.changeText = (TextView)findViewById(R.id.change_text);
		mTopViewHolder.changeRatioText = (TextView)findViewById(R.id.change_ratio_text);
		
		mTopViewHolder.searchBtn.setOnClickListener(mTopViewClickListener);
		mTopViewHolder.settingBtn.setOnClickListener(mTopViewClickListener);
		
		mTopViewHolder.topInfoLayout.setOrientation(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
	}
	
	private View.OnClickListener mTopViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clickability is switched off while the handler runs and switched back on at its end.
			v.setClickable(false);
			
			int id = v.getId();
			if (id == R.id.search_btn) {
				Activity activity = ((Activity)mContext);
				Intent intent = new Intent(activity, CSearchActivity.class);
				intent.putExtra("_intent_event_search_type", 4);
				activity.startActivityForResult(intent, 1011);
			} else if (id == R.id.setting_btn) {
				//setting
				mChartSettingHolder.showDep1();
			}
			v.setClickable(true);
		}
	};

	/**
	 * Group updates are ignored; only the single-event overload reloads.
	 */
	@Override
	public void onUpdateEventChanged(CEventInfo[] eventGroupInfos) {
	}

	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {
		// Switches the event and reloads with load type 0, so the held chart rows are replaced,
		// not appended to.
		mEventInfo = eventInfo;
		getData(mMainChartType, 0, "");
	}
	
	protected void pushInternalCurrPrice(CTR_4097 pushData) {
		// Pushes for another code, or those arriving before the first summary reply, are ignored.
		if (mEventInfo == null || !mEventInfo.code.equals(pushData.code)) return;
		if (mTopSummaryInfo == null) return;

		// basePrice is carried over because the rebuilt summary takes only four fields from the
		// push.
		String basePrice = mTopSummaryInfo.basePrice;
		mTopSummaryInfo = new CTopSummaryInfo();
		mTopSummaryInfo.currPrice = pushData.currPrice;
		mTopSummaryInfo.change = pushData.change;
		mTopSummaryInfo.changeRatio = pushData.changeRatio;
		mTopSummaryInfo.changeType = pushData.changeType;
		mTopSummaryInfo.basePrice = basePrice;
		updateTopView(mEventInfo, mTopSummaryInfo);
	}
	
	@Override
	public void pushPacketData(CPacketData packet) {
		if (packet == null) return;
		if (Logger.debugEnabled) Logger.debug(TAG, "pushPacketData:actionID="+packet.getActionID());
		
		// Only 4097 packets update the summary strip, but every non-null packet is forwarded to
		// the chart view.
		if ("4097".equals(packet.getActionID())) {
			CTR_4097 pushData = (CTR_4097) packet.getPacketBody();
			pushInternalCurrPrice(pushData);
		}
		
		if (mChartView != null) {
			mChartView.pushPacketData(packet);
		}
	}
}
