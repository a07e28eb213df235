/*
 * Shows a quote panel for one instrument: a top summary plus seven price columns for open, upper
 * limit, high, lower limit, low, base price and accumulated volume. The first attach inflates the
 * layout, reads the current event from DeviceInfoManager and loads a QT04 snapshot in the
 * background. Pushed 4097 packets for the same code then refresh the summary, high, low and
 * volume. Changing the event, through the summary view, onUpdateEventChanged or updateViewFlag,
 * reloads the snapshot.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_4098;
import common.Data.Network.Res.CTR_QT04;
import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;

public class CInterestAskingPriceMainNew extends CBaseView {
	private static final String TAG = CInterestAskingPriceMainNew.class
			.getSimpleName();

	/**
	 * Event whose code is requested. It comes from DeviceInfoManager in initView, and its name and
	 * code type are filled in and written back to DeviceInfoManager after each successful load.
	 */
	protected CEventInfo mEventInfo;
	protected CInterestTopSummaryView mTopSummaryView;
	/**
	 * Stays null until the first successful QT04 load, so pushed prices are ignored until then.
	 */
	protected CTopSummaryInfo mTopSummaryInfo;

	protected Context mContext;

	/**
	 * Set when getData is called while the progress indicator is showing, so the view callback
	 * reloads once instead of showing stale data.
	 */
	private boolean mReloadPending;

	public CInterestAskingPriceMainNew(Context context) {
		super(context);
		mContext = context;
	}

	public CInterestAskingPriceMainNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CInterestAskingPriceMainNew(Context context, Bundle savedInstanceState) {
		super(context, savedInstanceState);
		mContext = context;
	}

	private TextView mColumn1;
	private TextView mColumn2;
	private TextView mColumn3;
	private TextView mColumn4;
	private TextView mColumn5;
	private TextView mColumn6;
	private TextView mColumn7;

	/**
	 * Fetches the QT04 quote for mEventInfo and fills the summary and price columns. A call made
	 * while a request is in progress is run again once that request ends, so calls never overlap.
	 */
	protected void getData() {
		// While a request is in progress the newer call is only recorded, not started.
		if (isShowProgress()) {
			mReloadPending = true;
			return;
		}

		mReloadPending = false;
		showProgress();

		// Refreshes the summary with the event alone first, so the header follows a new selection
		// before prices arrive.
		if (mTopSummaryView != null)
			mTopSummaryView.updateView(mEventInfo);

		
		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run() {
				// The array is returned as the task result, and view() reads the QT04 body from
				// index 0.
				CPacketBody[] res = new CPacketBody[2];
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					res[0] = conn.sendRequest("QT04",
							new String[] { mEventInfo.code }).getPacketBody();
				} finally {
					if (conn != null)
						conn.close();
				}

				return res;
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				// The progress indicator is hidden before the pending check, so the repeated
				// getData call is not deferred again by its own isShowProgress guard.
				hideProgress();

				// A reload requested during this fetch wins, and this result is dropped without
				// being drawn.
				if (mReloadPending) {
					getData();
					return;
				}

				// A failed request (non-zero code or no data) leaves the columns unchanged and
				// shows the result message in an alert.
				if (result.code == 0 && result.data != null) {
					CPacketBody[] res = (CPacketBody[]) result.data;

					CTR_QT04 qt04 = (CTR_QT04) res[0];
					mEventInfo.name = qt04.name;
					mEventInfo.codeType = qt04.codeType;

					mTopSummaryInfo = new CTopSummaryInfo();
					mTopSummaryInfo.currPrice = qt04.currPrice;
					mTopSummaryInfo.change = qt04.change;
					mTopSummaryInfo.changeRatio = qt04.changeRatio;
					mTopSummaryInfo.changeType = qt04.changeType;
					mTopSummaryInfo.basePrice = qt04.basePrice;

					if (mTopSummaryView != null)
						mTopSummaryView.updateView(mEventInfo,
								mTopSummaryInfo);

					DeviceInfoManager.getInstance().setEventInfo(mEventInfo);

					// Every column color comes from comparing a price with the base price through
					// compareState. For example, base 1000 and open 1050 give compareState(1000,
					// 1050), which getFontColor maps to the color for column 1.
					int basePrice = DataUtils.parseInt(qt04.basePrice);
					int openPrice = DataUtils.parseInt(qt04.openPrice);
					int highPrice = DataUtils.parseInt(qt04.highPrice);
					int lowPrice = DataUtils.parseInt(qt04.lowPrice);

					int openColor = ViewUtil.getFontColor(mContext,
							ViewUtil.compareState(basePrice, openPrice));
					int highColor = ViewUtil.getFontColor(mContext,
							ViewUtil.compareState(basePrice, highPrice));
					int lowColor = ViewUtil.getFontColor(mContext,
							ViewUtil.compareState(basePrice, lowPrice));

					int upperPrice = DataUtils.parseInt(qt04.upperPrice);
					int lowerPrice = DataUtils.parseInt(qt04.lowerPrice);

					int upperColor = ViewUtil.getFontColor(mContext,
							ViewUtil.compareState(basePrice, upperPrice));
					int lowerColor = ViewUtil.getFontColor(mContext,
							ViewUtil.compareState(basePrice, lowerPrice));

					mColumn1.setText(ViewUtil
							.formatWholeNumber(qt04.openPrice));
					mColumn1.setTextColor(openColor);
					
					mColumn2.setText(ViewUtil
							.formatWholeNumber(qt04.upperPrice));
					mColumn2.setTextColor(upperColor);
					
					mColumn3.setText(ViewUtil
							.formatWholeNumber(qt04.highPrice));
					mColumn3.setTextColor(highColor);
					
					mColumn4.setText(ViewUtil
							.formatWholeNumber(qt04.lowerPrice));
					mColumn4.setTextColor(lowerColor);
					
					mColumn5.setText(ViewUtil
							.formatWholeNumber(qt04.lowPrice));
					mColumn5.setTextColor(lowColor);
					
					// The base price and volume columns get no color here, so they keep whatever
					// color the layout gives them.
					mColumn6.setText(ViewUtil
							.formatWholeNumber(mTopSummaryInfo.basePrice));

					mColumn7.setText(ViewUtil
							.formatWholeNumber(qt04.accVolume));

				} else {
					DialogHelper.showAlert(mContext, result.message, 0);
				}

			}
		};
		new BackgroundTask().execute(task);
	}

	/**
	 * Must run before getData, which writes into the column views and reads mEventInfo that this
	 * method sets.
	 */
	protected void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.ui_interest_new_current_price, null, false);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		mTopSummaryView = (CInterestTopSummaryView) view
				.findViewById(R.id.top_summary_view);

		mColumn1 = (TextView) view.findViewById(R.id.ui_interest_currprice_column1);
		mColumn2 = (TextView) view.findViewById(R.id.ui_interest_currprice_column2);
		mColumn3 = (TextView) view.findViewById(R.id.ui_interest_currprice_column3);
		mColumn4 = (TextView) view.findViewById(R.id.ui_interest_currprice_column4);
		mColumn5 = (TextView) view.findViewById(R.id.ui_interest_currprice_column5);
		mColumn6 = (TextView) view.findViewById(R.id.ui_interest_currprice_column6);
		mColumn7 = (TextView) view.findViewById(R.id.ui_interest_currprice_column7);
		
		
		// The three buttons each pass a bundle of one-, two- and three-depth menu ids to the
		// hosting activity's doSelectMenu. This assumes the context is a CBaseActivity, otherwise
		// the cast fails on click.
		Button news = (Button) view.findViewById(R.id.ui_interest_currprice_news);
		news.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("_intent_one_depth_id", 2000000);
				bundle.putInt("_intent_two_depth_id", 2020000);
				bundle.putInt("_intent_three_depth_id", 2020010);
				((CBaseActivity) mContext).doSelectMenu(bundle);
			}
		});
		
		Button potal = (Button) view.findViewById(R.id.ui_interest_currprice_potal_news);
		potal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("_intent_one_depth_id", 2000000);
				bundle.putInt("_intent_two_depth_id", 2020000);
				bundle.putInt("_intent_three_depth_id", 2020030);
				((CBaseActivity) mContext).doSelectMenu(bundle);
			}
		});
		
		Button comp = (Button) view.findViewById(R.id.ui_interest_currprice_comp_info);
		comp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("_intent_one_depth_id", 2000000);
				bundle.putInt("_intent_two_depth_id", 2030000);
				bundle.putInt("_intent_three_depth_id", 2030030);
				((CBaseActivity) mContext).doSelectMenu(bundle);
			}
		});

		mTopSummaryView.setOnTopSummaryListener(mTopSummaryListener);

		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
	}

	/**
	 * Forwards an event picked in the summary view to onUpdateEventChanged, which reloads the
	 * panel.
	 */
	private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {

		@Override
		public void onEventChanged(CEventInfo eventInfo) {
			onUpdateEventChanged(eventInfo);
		}
	};

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();

		// Layout setup must come before the first fetch, because getData touches mColumn1 through
		// mColumn7 and mEventInfo.
		initView();
		getData();
	}

	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {
		mEventInfo = eventInfo;

		if (mTopSummaryView != null)
			mTopSummaryView.onUpdateEventChanged(eventInfo);

		getData(); // 로딩
	}

	protected void pushInternalAskingPrice(CTR_4098 fxOrderFind) {
		if (mEventInfo != null && mEventInfo.code.equals(fxOrderFind.code)) {
			
			if (mTopSummaryInfo == null)
				return;
			
		}
	}

	/**
	 * Applies a pushed trade update only when its code matches the shown event and a QT04 snapshot
	 * has already loaded.
	 */
	protected void pushInternalCurrPrice(CTR_4097 stConclusionFind) {
		if (mEventInfo != null && mEventInfo.code.equals(stConclusionFind.code)) {
			
			if (mTopSummaryInfo == null)
				return;
			
			// The base price is carried over from the previous summary because the new summary is
			// built from the pushed packet, and both the header and the colors need it.
			String base = mTopSummaryInfo.basePrice;

			mTopSummaryInfo = new CTopSummaryInfo();
			mTopSummaryInfo.currPrice = stConclusionFind.currPrice;
			mTopSummaryInfo.change = stConclusionFind.change;
			mTopSummaryInfo.changeRatio = stConclusionFind.changeRatio;
			mTopSummaryInfo.changeType = stConclusionFind.changeType;
			mTopSummaryInfo.basePrice = base;

			if (mTopSummaryView != null)
				mTopSummaryView.updateView(mTopSummaryInfo);

			// High and low colors use the same base comparison as getData, so pushed values color
			// the same way as loaded ones.
			int basePrice = DataUtils.parseInt(mTopSummaryInfo.basePrice);
			int highPrice = DataUtils.parseInt(stConclusionFind.highPrice);
			int lowPrice = DataUtils.parseInt(stConclusionFind.lowPrice);

			int highColor = ViewUtil.getFontColor(mContext,
					ViewUtil.compareState(basePrice, highPrice));
			int lowColor = ViewUtil.getFontColor(mContext,
					ViewUtil.compareState(basePrice, lowPrice));
			
			// Only high, low and volume are refreshed. Open, upper, lower and base keep the values
			// from the last QT04 load.
			mColumn3.setText(ViewUtil.formatWholeNumber(stConclusionFind.highPrice));
			mColumn3.setTextColor(highColor);
			
			mColumn5.setText(ViewUtil.formatWholeNumber(stConclusionFind.lowPrice));
			mColumn5.setTextColor(lowColor);
			
			mColumn7.setText(ViewUtil.formatWholeNumber(stConclusionFind.accVolume));
		}
	}

	@Override
	public void pushPacketData(CPacketData packetData) {
		// A null packet is skipped. Bodies other than 4097 and 4098 fall through both branches and
		// are ignored.
		if (packetData == null)
			return;
		
		if (Logger.DEBUG) Logger.debug(TAG, "pushPacketData:actionID=" + packetData.getActionID());

		if (packetData.getPacketBody() instanceof CTR_4097) {
			pushInternalCurrPrice((CTR_4097) packetData.getPacketBody());
		} else if (packetData.getPacketBody() instanceof CTR_4098) {
			pushInternalAskingPrice((CTR_4098) packetData.getPacketBody());
		}
	}

	@Override
	public void updateViewFlag(int viewFlag) {
		// Compares the event now stored in DeviceInfoManager with the shown one.
		final CEventInfo newEventInfo = DeviceInfoManager.getInstance().getEventInfo();
		Logger.info(TAG, "mrsohn.updateViewFlag+"
				+ mEventInfo.code.equals(newEventInfo.code));

		// Reloads when the stored event has a different code, or when viewFlag is 1, which forces
		// a reload even for the same code.
		if (mEventInfo.code.equals(newEventInfo.code) == false
				|| viewFlag == 1) {
			mEventInfo = newEventInfo;

			getData(); // 로딩
		}
	}
}
