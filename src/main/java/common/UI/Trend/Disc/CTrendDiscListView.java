/*
 * Shows the trend screen's disc list with a stock summary bar and a market index layer stacked
 * above it. On init it adds both top views, then either shows the full list or, when the
 * constructor bundle carries a disc sequence, opens that disc's detail screen once. requestInit
 * clears the list and re-reads the mode from the index layer. It then asks for the selected
 * stock's current price (QT11) in the background and reloads the discs. QT11 replies and pushed
 * 4097 ticks update the summary bar, pushed packets also go to the index layer, and an IX02 index
 * body is fetched synchronously in getTotalIndex and applied in setTotalIndex.
 */
package common.UI.Trend.Disc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_IX02;
import common.Data.Network.Res.CTR_QT11;
import common.UI.Component.Disc.CDiscContentActivity;
import common.UI.Component.Disc.CDiscListView;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.R;
import common.UI.Trend.CTrendTopIndexDisplayLayer;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DialogHelper;
import common.util.Logger;

/**
 * Disc 리스트 뷰.
 * */
public class CTrendDiscListView extends CDiscListView implements CTrendTopIndexDisplayLayer.CTrendIndexTopLayerEventListener{

	/**
	 * Bundle key read by the bundle constructor; when it is present, initView skips the list and
	 * opens the detail screen for that sequence.
	 */
	public static final String INTENT_DIRECT_DETAIL_DISC_SEQ = "direct_detail_disc_seq";//상세로 바로 이동
	/**
	 * Null means the normal list path; it is reset to null once the detail screen has been
	 * launched.
	 */
	private String directDiscSeq;

	private CInterestTopSummaryView mTopSummaryView;

	/**
	 * Event changes from the summary bar go to onUpdateEventChanged, which refreshes through
	 * updateViewFlag(2).
	 */
	private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {
		@Override
		public void onEventChanged(CEventInfo event) {
			onUpdateEventChanged(event);
		}
	};

	private CTrendTopIndexDisplayLayer mTopLayer;

	public CTrendDiscListView(Context context) {
		super(context);
	}
	public CTrendDiscListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * The bundle must be non-null here, since getString is called on it directly.
	 */
	public CTrendDiscListView(Context context,Bundle bundle) {
		super(context,bundle);
		/*셋팅*/
		directDiscSeq=bundle.getString(INTENT_DIRECT_DETAIL_DISC_SEQ);
	}

	@Override
	protected void initListHeaderView(){
	}
	@Override
	protected void initView(boolean isShowLoadMoreButton) {
		// Both top views are appended before super.initView runs, so they sit ahead of any
		// children it appends, and mKospiKosdaq is set before the list starts.
		initTopSummary();
		initForTopIndexView();
		if(directDiscSeq==null)
		{
			super.initView(true);
            // Total-disc mode is set only on the normal list path, not when jumping straight to a
            // detail screen.
            mDiscListAdapter.setTotalDisc(true);
		}
		else
		{
			/* 상세 disc 화면으로 바로 이동 */
			super.initView(false);
			Intent intent = new Intent(getContext(), CDiscContentActivity.class);
			intent.putExtra("disc_type", getDiscType());
			intent.putExtra("disc_seq", directDiscSeq);
			intent.putExtra("stockcode", "-1");
			intent.putExtra("request_require", true);

			// Cleared before launching so that a later initView call takes the normal list path
			// instead of reopening the detail screen.
			this.directDiscSeq=null;
			((Activity) getContext()).startActivityForResult(intent, 1002);
		}
		mDiscListFrameView.setEmptyViewTitleDataQuery();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public CPacketBody getTotalIndex() {
		// Blocks the calling thread until the IX02 reply arrives, using the index layer's mode
		// string, so mTopLayer must already exist. The connection is closed in finally whether the
		// request succeeds or throws.
		ConnectionContext connection = ConnectionManager.getInstance().getConnection();
		try {
			connection.open();
			return connection.sendRequest("IX02", new String[]{"01",mTopLayer.getModeString()}).getPacketBody();
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}
 
	/**
	 * Height and bottom margin come from dimension resources, and the bar first shows the event
	 * info stored in DeviceInfoManager without a price.
	 */
	private void initTopSummary(){
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int)getContext().getResources().getDimension(R.dimen.dip53_33));

		param.bottomMargin=(int)getContext().getResources().getDimension(R.dimen.dip40);
		mTopSummaryView = new CInterestTopSummaryView(getContext());
		addView(mTopSummaryView, param);

		mTopSummaryView.updateView(DeviceInfoManager.getInstance().getEventInfo());
		mTopSummaryView.setOnTopSummaryListener(mTopSummaryListener);

	}
	/**
	 * Both callbacks post their view work with View.post so that it runs on the UI thread. An
	 * error hides the progress indicator and shows the server message.
	 */
	private RequestTracker mAsyncCallback = new RequestTracker(){
		@Override
		public void onError(String inquiry, String code, final String message) {
			super.onError(inquiry, code, message);

			post(new Runnable() {
				@Override
				public void run() {
					hideProgress();

					DialogHelper.showAlert(getContext(), message,
							Toast.LENGTH_SHORT);
				}
			});
		}

		@Override
		public void onReceived(final CPacketData packetData) {
			super.onReceived(packetData);
			if (Logger.enabled)
				Logger.debug(TAG, "onReceived():" + packetData.toSimpleString());

			post(new Runnable() {
				@Override
				public void run() {
					// Only QT11 replies are handled; its price fields are copied into a
					// CTopSummaryInfo for the bar.
					if("QT11".equals(packetData.getActionID())){
						CTR_QT11 body = (CTR_QT11)packetData.getPacketBody();
						CTopSummaryInfo info = new CTopSummaryInfo();
						info.currPrice = body.currPrice;
						info.change = body.change;
						info.changeRatio = body.changeRatio;
						info.changeType = body.changeType;

						if(mTopSummaryView!=null){
							mTopSummaryView.updateView(
									DeviceInfoManager.getInstance().getEventInfo(), info);
						}
					}
				}
			});
		}
	};
	@Override
	public void onUpdateEventChanged(CEventInfo event){
		super.updateViewFlag(2);
	}
	/**
	 * Ticks are ignored unless the bar has event info whose code equals the tick's code; for
	 * example, with stock A shown, a tick for B returns early.
	 */
	protected void pushInternalCurrPrice(CTR_4097  body) {
		// 주가 정보
		if (mTopSummaryView == null || mTopSummaryView.getEventInfo() == null
				|| !mTopSummaryView.getEventInfo().code.equals(body.code)) {
			return;
		}
		CTopSummaryInfo summary = new CTopSummaryInfo();
		summary.currPrice = body.currPrice;
		summary.change = body.change;
		summary.changeRatio = body.changeRatio;
		summary.changeType = body.changeType;
		mTopSummaryView.updateView(summary);
	}

	@Override
	protected String getDiscType() {
		return "1";
	}

	private void initForTopIndexView() {
		mTopLayer = new CTrendTopIndexDisplayLayer(getContext());
		mTopLayer.setEventListener(this);
		// Copies the index layer's starting mode so that list requests match what the layer shows.
		mKospiKosdaq = mTopLayer.getMode();

		addView(mTopLayer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setTotalIndex(CPacketBody data) {
		// Bodies of any other type are ignored.
		if (data instanceof CTR_IX02) {
			CTR_IX02 body = (CTR_IX02) data;
			mTopLayer.setTr(body);
		}
	}
	@Override
	public void requestKospiRequest(){
		requestInit();
	}
	@Override
	public void requestKosdaqRequest(){
		requestInit();
	}
	@Override
	protected void requestInit(){
		// Order matters: the list is emptied and redrawn, the mode is re-read, and only then are
		// the price and disc requests sent.
		setMoreButton();

		if(mDiscDataSource!=null){
			mDiscDataSource.clear();
			mDiscListAdapter.notifyDataSetChanged();
		}

		if (mTopLayer != null) {
			mKospiKosdaq = mTopLayer.getMode();
		}
		requestDatus();
		requestDiscUpdate();//disc
	}

	/**
	 * Redraws the bar with the stored event info, then sends QT11 from a background task; the
	 * reply comes back through mAsyncCallback, not as this task's return value.
	 */
	public void requestDatus() {
		if (mTopSummaryView != null) {
			mTopSummaryView.updateView(DeviceInfoManager.getInstance().getEventInfo());
		}

		new BackgroundTask().execute(new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext connection = ConnectionManager
						.getInstance().getConnection();
				try {
					connection.open();
					// 선택된 종목의 현재가 요청
					String[] sb = new String[] { DeviceInfoManager.getInstance().getEventInfo().code };
					connection.sendAsyncRequest(mAsyncCallback, "QT11", sb);

				} catch (Exception e) {
					if(Logger.enabled) Logger.error(TAG, "requestDatus", e);
					throw e;
				} finally {
					if (connection != null) {
						connection.close();
					}
				}

				return null;
			}
		});
	}
	@Override
	public void pushPacketData(CPacketData pkt) {
		// Every packet goes to the index layer, and 4097 bodies also update the summary bar's
		// price.
		if (mTopLayer != null) {
			mTopLayer.pushPacketData(pkt);
		}
		if (pkt.getPacketBody() instanceof CTR_4097) {
			pushInternalCurrPrice((CTR_4097) pkt.getPacketBody());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateViewFlag(int flag) {
		super.updateViewFlag(flag);
	}
}
