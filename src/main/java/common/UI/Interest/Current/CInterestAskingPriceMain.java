/*
 * Shows a live order-book screen for one event code: a header summary, sell and buy price ladders
 * with their volumes, remaining-size totals, a day summary, and either a rolling list of recent
 * trades or a predicted-trade panel. onFirstAttachedToWindow builds the views through initView and
 * initAfterView, then getData fetches QT11 and QT04 on a background task and fills the row lists,
 * adapters and holders when it completes. After that, pushPacketData sends CTR_4097 ticks to
 * pushInternalCurrPrice and CTR_4198 book updates to pushInternalAskingPrice. Both handlers act
 * only for the current event code, and only once a full load has set mTopSummaryInfo. mEventInfo,
 * mTopSummaryInfo and the three row lists are shared between the load path and the push path.
 * Tapping a price row either returns that price to the calling activity or opens a dropdown whose
 * buttons route to order or other menus, in this app or in an external one.
 */
package common.UI.Interest.Current;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_4198;
import common.Data.Network.Res.CTR_QT04;
import common.Data.Network.Res.CTR_QT11;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.Component.CDropdownMenuDialog;
import common.UI.Component.CVerticalViewGroup;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Order.CMainStockFirmInfo;
import common.UI.Order.CMainStockFirmManager;
import common.UI.Order.COrderAskInfo;
import common.UI.Order.COrderBidInfo;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementing IContentPageEventListener lets the hosting page push packets, event changes,
 * activity results, page-out notices and view flags into this view.
 */
public class CInterestAskingPriceMain extends CBaseView implements
		IContentPageEventListener {
	protected static final String TAG = CInterestAskingPriceMain.class
			.getSimpleName();

	/**
	 * Upper bound on rows kept in mRowListConc by pushInternalCurrPrice; each tick beyond it drops
	 * the oldest row from the end.
	 */
	public static final int MAX_ROLLING_COUNT = 10;

	/**
	 * The constructor's Context, which later code casts to CBaseActivity, Activity or
	 * CInterestCurrentActivity; each cast throws ClassCastException if the context is not of that
	 * type.
	 */
	protected Context mContext;

	protected CInterestTopSummaryView mTopSummaryView;
	protected ScrollView mAskingPriceScroller;
	protected LinearLayout mAskingPriceLayout;
	/**
	 * The volume and price columns of each side are separate view groups with separate adapters.
	 * Both sell columns read mRowListSell and both buy columns read mRowListBuy, so their rows
	 * line up.
	 */
	protected CVerticalViewGroup mSellVolumeList;
	protected CVerticalViewGroup mSellPriceList;
	protected CVerticalViewGroup mBuyVolumeList;
	protected CVerticalViewGroup mBuyPriceList;
	protected CConclutionHolder mConclutionHolder;
	protected CPreConcHolder mPreConcHolder;
	protected CTotalOvertimeHolder mTotalOvertimeHolder;
	protected CSummaryHolder mSummaryHolder;

	/**
	 * Created on the first load and on every full reload (forcefulUpdate). Push packets only feed
	 * new totals or a new current price into the existing instances.
	 */
	protected CAskingPriceListAdapter mSellVolumeAdapter;
	protected CAskingPriceListAdapter mSellPriceAdapter;
	protected CAskingPriceListAdapter mBuyVolumeAdapter;
	protected CAskingPriceListAdapter mBuyPriceAdapter;

	/**
	 * Both lists are cleared and refilled in place rather than reassigned, so they stay the same
	 * instances that were handed to the adapters.
	 */
	protected List<CAskingPriceInfo> mRowListSell = new ArrayList<CAskingPriceInfo>();
	protected List<CAskingPriceInfo> mRowListBuy = new ArrayList<CAskingPriceInfo>();

	protected CAskingPriceConcListAdapter mConcVolumeAdapter;
	protected CAskingPriceConcListAdapter mConcPriceAdapter;

	/**
	 * Recent trade rows shared by both conclusion adapters. A full load replaces them; each 4097
	 * tick inserts a row at the front.
	 */
	protected List<CAskingPriceInfo> mRowListConc = new ArrayList<CAskingPriceInfo>();

	/**
	 * Read from DeviceInfoManager in initView and replaced by onUpdateEventChanged,
	 * onLayoutActivityResult and updateViewFlag. Its name and status flags are overwritten from
	 * each QT11 response.
	 */
	protected CEventInfo mEventInfo;
	/**
	 * Null until the first successful load. The push handlers return early while it is null, so no
	 * tick is drawn before a base price is known.
	 */
	protected CTopSummaryInfo mTopSummaryInfo;
	/**
	 * When true, the accumulated-amount row and the overtime totals row are hidden, and the
	 * accumulated-amount text is not written.
	 */
	protected boolean mIsOvertime;

	/**
	 * Sends an event picked in the header to onUpdateEventChanged, which reloads for the new code.
	 */
	private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {

		@Override
		public void onEventChanged(CEventInfo e) {
			onUpdateEventChanged(e);
		}
	};
	/**
	 * Set by setFromOrderMode. When true, tapping a price row ends the hosting activity with that
	 * price as its result instead of opening the dropdown.
	 */
	protected boolean mFlagFromOrder;
	/**
	 * The dropdown currently open, if any. It is kept so the next row tap or menu button can
	 * dismiss it before anything else opens.
	 */
	protected CDropdownMenuDialog mMenuDialog;

	/**
	 * No constructor builds views or loads data; that happens only in onFirstAttachedToWindow.
	 */
	public CInterestAskingPriceMain(Context context, Bundle savedInstanceState) {
		super(context, savedInstanceState);
		mContext = context;
		mFlagFromOrder = false;
	}

	public CInterestAskingPriceMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mFlagFromOrder = false;
	}

	public CInterestAskingPriceMain(Context context) {
		super(context);
		mContext = context;
		mFlagFromOrder = false;
	}

	public void setFromOrderMode() {
		mFlagFromOrder = true;
	}

	/**
	 * Builds the full screen for mEventInfo. The background run() opens a connection, sends QT11
	 * and then QT04 with the event code, and returns both bodies; view() applies them on
	 * completion. While progress is showing, a call returns at once without starting a request.
	 */
	protected void getData() {
		if (isShowProgress()) {
			return;
		}

		showProgress();

		// The header is refreshed from the event before the request, so a newly chosen code shows
		// while data loads.
		if (mTopSummaryView != null) {
			mTopSummaryView.updateView(mEventInfo);
		}

		// Captured at request time. view() compares it with mEventInfo.code to detect an event
		// change that happened during the load.
		final String reqCode = mEventInfo.code;

		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run() {
				ConnectionContext cc = null;
				// Slot 0 holds the QT11 body and slot 1 the QT04 body. view() casts by these
				// positions, so the send order and the casts must stay in step.
				CPacketBody[] result = new CPacketBody[2];
				try {
					cc = ConnectionManager.getInstance().getConnection();
					cc.open();

					String[] code = new String[] { mEventInfo.code };
					CPacketBody body;
					CPacketData data;
					data = cc.sendRequest("QT11", code);
					body = data.getPacketBody();
					result[0] = body;

					data = cc.sendRequest("QT04", code);
					body = data.getPacketBody();
					result[1] = body;

					// 최근 종목정보 추가
					try {
						// A failure to record the recent event is only logged, so it never fails
						// the price load.
						CEventDataManager.addLatelyEvent(mContext, mEventInfo);
					} catch (Exception e) {
						Logger.error(TAG, "lately event add", e);
					}
				} finally {
					// The connection is closed whether or not a send threw.
					if (cc != null) {
						cc.close();
					}
				}
				return result;
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				// Progress is hidden before the event check so that the getData call below is not
				// stopped by its own isShowProgress guard.
				hideProgress();

				// The event changed while this request ran: drop the response and load the current event.
				if (!reqCode.equals(mEventInfo.code)) {
					getData();
					return;
				}

				// A nonzero code or null data shows result.message in an alert and leaves every
				// list and view unchanged.
				if (result.code == 0 && result.data != null) {
					CPacketBody[] packet = (CPacketBody[]) result.data;
					CTR_QT11 resBufo = (CTR_QT11) packet[0];
					CTR_QT04 resBuhd = (CTR_QT04) packet[1];

					// Only the name and status flags are taken from QT11; all prices come from
					// QT04.
					mEventInfo.name = resBufo.name;
					mEventInfo.tradeSuspendFlag = resBufo.tradeSuspendFlag;
					mEventInfo.mkAlertType = resBufo.mkAlertType;
					mEventInfo.manageFlag = resBufo.manageFlag;
					mEventInfo.codeType = resBufo.codeType;

					// A fresh summary built from QT04. Later 4097 ticks replace it but carry over
					// this basePrice.
					mTopSummaryInfo = new CTopSummaryInfo();
					mTopSummaryInfo.name = resBuhd.name;
					mTopSummaryInfo.currPrice = resBuhd.currPrice;
					mTopSummaryInfo.change = resBuhd.change;
					mTopSummaryInfo.changeRatio = resBuhd.changeRatio;
					mTopSummaryInfo.changeType = resBuhd.changeType;
					mTopSummaryInfo.basePrice = resBuhd.basePrice;

					if (mTopSummaryView != null) {
						mTopSummaryView.updateView(mEventInfo,
								mTopSummaryInfo);
					}

					// Clearing first means a reply with fewer rows leaves no stale rows behind.
					mRowListSell.clear();
					int askCount = resBuhd.askRowList.size();
					for (int i = 0; i < askCount; i++) {
						CTR_QT04.RowData row = resBuhd.askRowList.get(i);
						CAskingPriceInfo info = new CAskingPriceInfo(row.price,
								row.volume);
						mRowListSell.add(info);
					}
					// Ask rows are stored in the reverse of the order they arrive in, while bid
					// rows keep their order. The push path in pushInternalAskingPrice must
					// reverse the same way or the two sources would disagree.
					Collections.reverse(mRowListSell);

					mRowListBuy.clear();
					int bidCount = resBuhd.bidRowList.size();
					for (int i = 0; i < bidCount; i++) {
						CTR_QT04.RowData row = resBuhd.bidRowList.get(i);
						CAskingPriceInfo info = new CAskingPriceInfo(row.price,
								row.volume);
						mRowListBuy.add(info);
					}

					// A full reload passes true so all four adapters are rebuilt with the new
					// totals and prices. The summary gets the upper and lower limits here, which
					// ticks never supply.
					updateAskingPrice(resBuhd.currPrice, resBuhd.basePrice,
							resBuhd.totAskSize, resBuhd.totBidSize, true);
					updateTotalOvertime(resBuhd.totAskSize,
							resBuhd.totBidSize, resBuhd.overTmAskSize,
							resBuhd.overTmBidSize);
					updateSummary(resBuhd.basePrice, resBuhd.accVolume,
							resBuhd.openPrice, resBuhd.highPrice,
							resBuhd.lowPrice, resBuhd.upperPrice,
							resBuhd.lowerPrice);

					// jangId가 3이면 예상체결 정보를 표시한다.
					if (resBuhd.jangId == 3) {
						mPreConcHolder.rootView.setVisibility(View.VISIBLE);
						mConclutionHolder.rootView.setVisibility(View.GONE);
						updatePreConc(resBuhd.predPrice, resBuhd.predChangeType,
								resBuhd.predChange, resBuhd.predChangeRatio,
								resBuhd.predVolume);
					} else {
						// In the other case, the trade list is rebuilt from the first listCnt rows
						// of concRowList, replacing rows added by earlier ticks.
						mPreConcHolder.rootView.setVisibility(View.GONE);
						mConclutionHolder.rootView.setVisibility(View.VISIBLE);
						mRowListConc.clear();
						int count = resBuhd.listCnt;
						for (int i = 0; i < count; i++) {
							CTR_QT04.RowData2 row = resBuhd.concRowList.get(i);
							CAskingPriceInfo info = new CAskingPriceInfo(
									row.tradePrice, row.tradeAmount,
									row.tradeSign, row.changeType);
							mRowListConc.add(info);
						}

						updateConclution();
					}

					// Centering reads the current heights. If the new rows have not been laid out
					// yet, onLayout centers again once the size changes.
					updateViewAfterLoading();
				} else {
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};

		new BackgroundTask().execute(new BackgroundTask.Task[] { task });
	}

	protected void initAfterView() {
		// Inside CCommonActivity the button opens CInterestCurrentActivity for a result with
		// request code 1032, which onLayoutActivityResult checks. Elsewhere initView relabels it
		// as a close button and it finishes the activity.
		mSummaryHolder.detailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setClickable(false);
				CBaseActivity cba = (CBaseActivity) mContext;
				if (cba instanceof CCommonActivity) {
					cba.startActivityForResult(new Intent(mContext,
							CInterestCurrentActivity.class),
							1032);
				} else {
					cba.finish();
				}
				v.setClickable(true);
			}
		});
	}

	protected void initView() {
		// Inflates the layout and fills every holder and list field. The update methods and
		// getData dereference these fields, so this must run before any load; it also reads
		// mEventInfo, which getData needs non-null.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(
				R.layout.ui_interest_current_asking_price_main, null, false);
		addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		mTopSummaryView = (CInterestTopSummaryView) findViewById(R.id.top_summary_view);
		// Outside CCommonActivity the header's bottom margin is set to zero.
		if (!(mContext instanceof CCommonActivity)) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTopSummaryView
					.getLayoutParams();
			lp.bottomMargin = 0;
		}
		mAskingPriceScroller = (ScrollView) findViewById(R.id.asking_price_scroller);
		mAskingPriceLayout = (LinearLayout) findViewById(R.id.asking_price_layout);
		mSellVolumeList = (CVerticalViewGroup) findViewById(R.id.sell_volumn_list_view);
		mSellPriceList = (CVerticalViewGroup) findViewById(R.id.sell_price_list_view);
		mBuyVolumeList = (CVerticalViewGroup) findViewById(R.id.buy_volumn_list_view);
		mBuyPriceList = (CVerticalViewGroup) findViewById(R.id.buy_price_list_view);

		mTotalOvertimeHolder = new CTotalOvertimeHolder();
		mTotalOvertimeHolder.totalLayout = findViewById(R.id.total_layout);
		mTotalOvertimeHolder.totalSellRemainText = (TextView) findViewById(R.id.total_sell_remain_txt);
		mTotalOvertimeHolder.totalBuyRemainText = (TextView) findViewById(R.id.total_buy_remain_txt);
		mTotalOvertimeHolder.overtimeLayout = findViewById(R.id.overtime_layout);
		mTotalOvertimeHolder.overtimeSellRemainText = (TextView) findViewById(R.id.overtime_sell_remain_txt);
		mTotalOvertimeHolder.overtimeBuyRemainText = (TextView) findViewById(R.id.overtime_buy_remain_txt);

		LinearLayout summaryLayout = (LinearLayout) findViewById(R.id.asking_price_summary_layout);
		mSummaryHolder = new CSummaryHolder();
		mSummaryHolder.basePriceLabel = (TextView) summaryLayout
				.findViewById(R.id.row_label1);
		mSummaryHolder.accAmountLabel = (TextView) summaryLayout
				.findViewById(R.id.row_label2);
		mSummaryHolder.openPriceLabel = (TextView) summaryLayout
				.findViewById(R.id.row_label3);
		mSummaryHolder.highPriceLabel = (TextView) summaryLayout
				.findViewById(R.id.row_label4);
		mSummaryHolder.lowPriceLabel = (TextView) summaryLayout
				.findViewById(R.id.row_label5);
		mSummaryHolder.vHighPriceLabel = (TextView) summaryLayout
				.findViewById(R.id.row_label6);
		mSummaryHolder.vLowPriceLabel = (TextView) summaryLayout
				.findViewById(R.id.row_label7);
		mSummaryHolder.basePriceText = (TextView) summaryLayout
				.findViewById(R.id.row_txt1);
		mSummaryHolder.accAmountText = (TextView) summaryLayout
				.findViewById(R.id.row_txt2);
		mSummaryHolder.openPriceText = (TextView) summaryLayout
				.findViewById(R.id.row_txt3);
		mSummaryHolder.highPriceText = (TextView) summaryLayout
				.findViewById(R.id.row_txt4);
		mSummaryHolder.lowPriceText = (TextView) summaryLayout
				.findViewById(R.id.row_txt5);
		mSummaryHolder.vHighPriceText = (TextView) summaryLayout
				.findViewById(R.id.row_txt6);
		mSummaryHolder.vLowPriceText = (TextView) summaryLayout
				.findViewById(R.id.row_txt7);
		mSummaryHolder.detailBtn = (Button) summaryLayout
				.findViewById(R.id.detail_btn);

		// Outside CCommonActivity the detail button becomes a close button, matching
		// initAfterView, which finishes the activity in that case.
		if (!(mContext instanceof CCommonActivity)) {
			mSummaryHolder.detailBtn.setBackgroundResource(R.drawable.int_btn_close);
			mSummaryHolder.detailBtn.setText("닫기");
		}

		LinearLayout concLayout = (LinearLayout) findViewById(R.id.asking_price_conclution_layout);
		mConclutionHolder = new CConclutionHolder();
		mConclutionHolder.rootView = concLayout;
		mConclutionHolder.volumeListView = (CVerticalViewGroup) concLayout
				.findViewById(R.id.conclution_volume_list_view);
		mConclutionHolder.priceListView = (CVerticalViewGroup) concLayout
				.findViewById(R.id.conclution_price_list_view);

		LinearLayout preConcLayout = (LinearLayout) findViewById(R.id.asking_price_preconc_layout);
		mPreConcHolder = new CPreConcHolder();
		mPreConcHolder.rootView = preConcLayout;
		mPreConcHolder.priceLabel = (TextView) preConcLayout
				.findViewById(R.id.pre_price_label);
		mPreConcHolder.priceText = (TextView) preConcLayout
				.findViewById(R.id.pre_price_text);
		mPreConcHolder.changeLabel = (TextView) preConcLayout
				.findViewById(R.id.pre_change_label);
		mPreConcHolder.changeText = (TextView) preConcLayout
				.findViewById(R.id.pre_change_text);
		mPreConcHolder.changeRatioLabel = (TextView) preConcLayout
				.findViewById(R.id.pre_change_ratio_label);
		mPreConcHolder.changeRatioText = (TextView) preConcLayout
				.findViewById(R.id.pre_change_ratio_text);
		mPreConcHolder.concLabel = (TextView) preConcLayout
				.findViewById(R.id.pre_conc_label);
		mPreConcHolder.concText = (TextView) preConcLayout
				.findViewById(R.id.pre_conc_text);

		// One drawable instance serves as the divider for all four ladders, each with a 0.66
		// divider height.
		ColorDrawable divider = new ColorDrawable(Color.parseColor("#d7dade"));
		mSellVolumeList.setDivider(divider);
		mSellPriceList.setDivider(divider);
		mBuyVolumeList.setDivider(divider);
		mBuyPriceList.setDivider(divider);

		mSellVolumeList.setDividerHeight(0.66F);
		mSellPriceList.setDividerHeight(0.66F);
		mBuyVolumeList.setDividerHeight(0.66F);
		mBuyPriceList.setDividerHeight(0.66F);

		mTopSummaryView.setOnTopSummaryListener(mTopSummaryListener);

		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
	}

	@Override
	protected void onFirstAttachedToWindow() {
		// The order matters: initView builds the holders, initAfterView wires
		// mSummaryHolder.detailBtn, and getData uses both the holders and mEventInfo.
		super.onFirstAttachedToWindow();

		initView();
		initAfterView();
		getData();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (Logger.enabled) {
			Logger.info(TAG, "onLayout()changed=" + changed);
		}

		// Re-centering runs only when the size actually changed, so repeated layout passes do not
		// reset a scroll position the user has chosen.
		if (changed) {
			updateViewAfterLoading();
		}
	}

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Same request code as the detail button in initAfterView. Only the event is refreshed here
		// and no reload is started.
		if (requestCode == 1032) {
			mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
		}

		return false;
	}

	@Override
	public boolean onLayoutBackPressed() {
		return false;
	}

	/**
	 * Replaces the event, refreshes the header and reloads; if a load is still in progress, the
	 * reload runs when it ends.
	 */
	@Override
	public void onUpdateEventChanged(CEventInfo event) {
		// The event is stored before getData runs. An in-flight load sees the new code in view()
		// and reloads.
		mEventInfo = event;

		if (mTopSummaryView != null) {
			mTopSummaryView.onUpdateEventChanged(event);
		}

		getData();
	}

	@Override
	public void preContentPageOut() {
		// Disconnects the shared ConnectionManager when this page goes out.
		ConnectionManager.getInstance().disconnect();
	}

	/**
	 * Applies a CTR_4198 book update for the current code. Current and base price come from
	 * mTopSummaryInfo because the packet does not carry them. forcefulUpdate is false, so the
	 * existing adapters keep their lists and only receive new totals and the current price.
	 */
	protected void pushInternalAskingPrice(CTR_4198 packet) {
		if (mEventInfo != null && mEventInfo.code.equals(packet.code)) {
			if (mTopSummaryInfo == null) {
				return;
			}

			mRowListSell.clear();
			int askCount = packet.askRowList.size();
			for (int i = 0; i < askCount; i++) {
				CTR_4198.RowData row = packet.askRowList.get(i);
				CAskingPriceInfo info = new CAskingPriceInfo(row.price, row.size);
				mRowListSell.add(info);
			}
			Collections.reverse(mRowListSell); // 역순

			mRowListBuy.clear();
			int bidCount = packet.bidRowList.size();
			for (int i = 0; i < bidCount; i++) {
				CTR_4198.RowData row = packet.bidRowList.get(i);
				CAskingPriceInfo info = new CAskingPriceInfo(row.price, row.size);
				mRowListBuy.add(info);
			}

			updateAskingPrice(mTopSummaryInfo.currPrice,
					mTopSummaryInfo.basePrice, packet.totAskSize,
					packet.totBidSize, false);
			updateTotalOvertime(packet.totAskSize, packet.totBidSize,
					packet.overTotAskSize, packet.overTotBidSize);

			// On a book push, jangId 3 switches to the predicted panel. Otherwise the trade list
			// is shown again but its rows are not touched here; 4097 ticks extend them.
			// predChangeRatio is turned into a String by concatenation to fit updatePreConc.
			if (packet.jangId == 3) {
				mPreConcHolder.rootView.setVisibility(View.VISIBLE);
				mConclutionHolder.rootView.setVisibility(View.GONE);
				updatePreConc(packet.predPrice, packet.predChangeType,
						packet.predChange, packet.predChangeRatio + "",
						packet.predVolume);
			} else {
				mPreConcHolder.rootView.setVisibility(View.GONE);
				mConclutionHolder.rootView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Applies a CTR_4097 tick for the current code. It rebuilds mTopSummaryInfo from the packet,
	 * keeping the previous basePrice and leaving name unset, then updates the header, the summary
	 * and the trade list.
	 */
	protected void pushInternalCurrPrice(CTR_4097 packet) {
		if (mEventInfo != null && mEventInfo.code.equals(packet.code)) {
			if (mTopSummaryInfo == null) {
				return;
			}

			String basePrice = mTopSummaryInfo.basePrice;
			mTopSummaryInfo = new CTopSummaryInfo();
			mTopSummaryInfo.currPrice = packet.currPrice;
			mTopSummaryInfo.change = packet.change;
			mTopSummaryInfo.changeRatio = packet.changeRatio;
			mTopSummaryInfo.changeType = packet.changeType;
			mTopSummaryInfo.basePrice = basePrice;

			if (mTopSummaryView != null) {
				mTopSummaryView.updateView(mTopSummaryInfo);
			}

			// Null upper and lower limits make updateSummary leave those two rows as the last full
			// load set them.
			updateSummary(basePrice, packet.accVolume, packet.openPrice,
					packet.highPrice, packet.lowPrice, null, null);

			// Example: with 10 rows, the tick inserted at index 0 makes 11, then the last row is
			// removed, leaving 10 with the newest first.
			if (mRowListConc != null) {
				CAskingPriceInfo info = new CAskingPriceInfo(packet.currPrice,
						packet.volume, packet.bidAskType, packet.changeType);
				mRowListConc.add(0, info);
				if (mRowListConc.size() > MAX_ROLLING_COUNT) {
					mRowListConc.remove(mRowListConc.size()-1);
				}

				updateConclution();
			}
		}
	}

	@Override
	public void pushPacketData(CPacketData packet) {
		// A null packet is ignored, as is any body that is neither CTR_4097 nor CTR_4198.
		if (packet == null) {
			return;
		}
		if (Logger.enabled) {
			Logger.debug(TAG,
					"pushPacketData:actionID=" + packet.getActionID());
		}

		if (packet.getPacketBody() instanceof CTR_4097) {
			CTR_4097 packet4097 = (CTR_4097) packet.getPacketBody();
			pushInternalCurrPrice(packet4097);
		} else if (packet.getPacketBody() instanceof CTR_4198) {
			CTR_4198 packet4198 = (CTR_4198) packet.getPacketBody();
			pushInternalAskingPrice(packet4198);
		}
	}

	/**
	 * Parses the four strings once with DataUtils.parseInt. On the first call or with
	 * forcefulUpdate it builds four adapters: the volume adapters get their side's total, and the
	 * price adapters get the current and base price plus mPopupClickListener so their rows can be
	 * tapped. Otherwise it only passes the new total or current price to the existing adapters.
	 */
	protected void updateAskingPrice(String currPriceStr, String basePriceStr,
			String totalSellStr, String totalBuyStr, boolean forcefulUpdate) {
		int currPrice = DataUtils.parseInt(currPriceStr);
		int basePrice = DataUtils.parseInt(basePriceStr);
		int totalSell = DataUtils.parseInt(totalSellStr);
		int totalBuy = DataUtils.parseInt(totalBuyStr);

		if (mSellVolumeAdapter == null || forcefulUpdate) {
			mSellVolumeAdapter = new CAskingPriceListAdapter(mContext,
					mRowListSell, totalSell,
					R.layout.ui_interest_current_asking_price_sell_volumn_list_row,
					1,
					2,
					Color.parseColor("#b6d0df"));
			mSellVolumeList.setAdapter(mSellVolumeAdapter);
		} else {
			mSellVolumeAdapter.updateRemainVolumn(totalSell);
		}

		if (mSellPriceAdapter == null || forcefulUpdate) {
			mSellPriceAdapter = new CAskingPriceListAdapter(mContext,
					mRowListSell, currPrice, basePrice,
					R.layout.ui_interest_current_asking_price_sell_price_list_row,
					2,
					1,
					Color.parseColor("#e21d1d"));
			mSellPriceAdapter.setOnPopupClickListener(mPopupClickListener);
			mSellPriceList.setAdapter(mSellPriceAdapter);
		} else {
			mSellPriceAdapter.updateCurrPrice(currPrice);
		}

		if (mBuyVolumeAdapter == null || forcefulUpdate) {
			mBuyVolumeAdapter = new CAskingPriceListAdapter(mContext,
					mRowListBuy, totalBuy,
					R.layout.ui_interest_current_asking_price_buy_volumn_list_row,
					1,
					1,
					Color.parseColor("#efc8c4"));
			mBuyVolumeList.setAdapter(mBuyVolumeAdapter);
		} else {
			mBuyVolumeAdapter.updateRemainVolumn(totalBuy);
		}

		if (mBuyPriceAdapter == null || forcefulUpdate) {
			mBuyPriceAdapter = new CAskingPriceListAdapter(mContext,
					mRowListBuy, currPrice, basePrice,
					R.layout.ui_interest_current_asking_price_buy_price_list_row,
					2,
					2,
					Color.parseColor("#3b7fc5"));
			mBuyPriceAdapter.setOnPopupClickListener(mPopupClickListener);
			mBuyPriceList.setAdapter(mBuyPriceAdapter);
		} else {
			mBuyPriceAdapter.updateCurrPrice(currPrice);
		}
	}

	/**
	 * Returns while mConclutionHolder is null, which is the case before initView. Both adapters
	 * are created once over mRowListConc, and after that every change to the list is followed by
	 * notifyDataSetChanged.
	 */
	protected void updateConclution() {
		if (mConclutionHolder == null) {
			return;
		}

		if (mConcVolumeAdapter == null) {
			mConcVolumeAdapter = new CAskingPriceConcListAdapter(mContext,
					mRowListConc,
					R.layout.ui_interest_current_asking_price_conc_list_row,
					1);
			mConclutionHolder.volumeListView.setAdapter(mConcVolumeAdapter);
		} else {
			mConcVolumeAdapter.notifyDataSetChanged();
		}
		if (mConcPriceAdapter == null) {
			mConcPriceAdapter = new CAskingPriceConcListAdapter(mContext,
					mRowListConc,
					R.layout.ui_interest_current_asking_price_conc_list_row,
					2);
			mConclutionHolder.priceListView.setAdapter(mConcPriceAdapter);
		} else {
			mConcPriceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns while the holder is null. It sets four texts, then colours the price, change and
	 * change-ratio labels and texts by changeType; the volume text and its label keep their
	 * existing colour.
	 */
	protected void updatePreConc(String price, int changeType, String change,
			String changeRatio, String volume) {
		if (mPreConcHolder == null) {
			return;
		}

		mPreConcHolder.priceText.setText(ViewUtil.formatWholeNumber(price));
		mPreConcHolder.changeText.setText(ViewUtil.formatWholeNumber(change));
		mPreConcHolder.changeRatioText.setText(ViewUtil
				.formatPercent(changeRatio));
		mPreConcHolder.concText.setText(ViewUtil.formatWholeNumber(volume));

		ViewUtil.setFontColor(mContext, mPreConcHolder.priceText, changeType);
		ViewUtil.setFontColor(mContext, mPreConcHolder.priceLabel, changeType);
		
		ViewUtil.setFontColor(mContext, mPreConcHolder.changeText, changeType);
		ViewUtil.setFontColor(mContext, mPreConcHolder.changeLabel, changeType);

		ViewUtil.setFontColor(mContext, mPreConcHolder.changeRatioText, changeType);
		ViewUtil.setFontColor(mContext, mPreConcHolder.changeRatioLabel, changeType);

	}

	/**
	 * Returns without changes when basePriceStr is null, since no colour can be derived without a
	 * base. Unlike the seven-argument form, it never touches the limit rows or the visibility of
	 * the accumulated-amount row.
	 */
	protected void updateSummary(String basePriceStr, String accVolumeStr,
			String openPriceStr, String highPriceStr, String lowPriceStr) {
		if (mSummaryHolder == null) {
			return;
		}

		if (basePriceStr == null) {
			return; // 아직 기준가가 없는 경우 업데이트하지 않는다
		}

		mSummaryHolder.basePriceText.setText(ViewUtil
				.formatWholeNumber(basePriceStr));
		if (!mIsOvertime) {
			mSummaryHolder.accAmountText.setText(ViewUtil
					.formatWholeNumber(accVolumeStr));
		}
		mSummaryHolder.openPriceText.setText(ViewUtil
				.formatWholeNumber(openPriceStr));
		mSummaryHolder.highPriceText.setText(ViewUtil
				.formatWholeNumber(highPriceStr));
		mSummaryHolder.lowPriceText.setText(ViewUtil
				.formatWholeNumber(lowPriceStr));

		// 기준가와 비교하여 글자색 셋팅
		int basePrice = DataUtils.parseInt(basePriceStr);
		int openPrice = DataUtils.parseInt(openPriceStr);
		int highPrice = DataUtils.parseInt(highPriceStr);
		int lowPrice = DataUtils.parseInt(lowPriceStr);
		int openChangeType = ViewUtil.compareState(basePrice, openPrice);
		int highChangeType = ViewUtil.compareState(basePrice, highPrice);
		int lowChangeType = ViewUtil.compareState(basePrice, lowPrice);
		int openColor = ViewUtil.getFontColor(mContext, openChangeType);
		int highColor = ViewUtil.getFontColor(mContext, highChangeType);
		int lowColor = ViewUtil.getFontColor(mContext, lowChangeType);

		mSummaryHolder.openPriceLabel.setTextColor(openColor);
		mSummaryHolder.openPriceText.setTextColor(openColor);
		mSummaryHolder.highPriceLabel.setTextColor(highColor);
		mSummaryHolder.highPriceText.setTextColor(highColor);
		mSummaryHolder.lowPriceLabel.setTextColor(lowColor);
		mSummaryHolder.lowPriceText.setTextColor(lowColor);
	}

	/**
	 * Unlike the five-argument form, it does not check basePriceStr for null. When mIsOvertime is
	 * true it hides the accumulated-amount label and text, and nothing here shows them again.
	 */
	protected void updateSummary(String basePriceStr, String accVolumeStr,
			String openPriceStr, String highPriceStr, String lowPriceStr,
			String upperPriceStr, String lowerPriceStr) {
		if (mSummaryHolder == null) {
			return;
		}

		if (mIsOvertime) {
			mSummaryHolder.accAmountLabel.setVisibility(View.GONE);
			mSummaryHolder.accAmountText.setVisibility(View.GONE);
		}

		mSummaryHolder.basePriceText.setText(ViewUtil
				.formatWholeNumber(basePriceStr));
		if (!mIsOvertime) {
			mSummaryHolder.accAmountText.setText(ViewUtil
					.formatWholeNumber(accVolumeStr));
		}
		mSummaryHolder.openPriceText.setText(ViewUtil
				.formatWholeNumber(openPriceStr));
		mSummaryHolder.highPriceText.setText(ViewUtil
				.formatWholeNumber(highPriceStr));
		mSummaryHolder.lowPriceText.setText(ViewUtil
				.formatWholeNumber(lowPriceStr));

		// 기준가와 비교하여 글자색 셋팅
		int basePrice = DataUtils.parseInt(basePriceStr);
		int openPrice = DataUtils.parseInt(openPriceStr);
		int highPrice = DataUtils.parseInt(highPriceStr);
		int lowPrice = DataUtils.parseInt(lowPriceStr);
		int openChangeType = ViewUtil.compareState(basePrice, openPrice);
		int highChangeType = ViewUtil.compareState(basePrice, highPrice);
		int lowChangeType = ViewUtil.compareState(basePrice, lowPrice);
		int openColor = ViewUtil.getFontColor(mContext, openChangeType);
		int highColor = ViewUtil.getFontColor(mContext, highChangeType);
		int lowColor = ViewUtil.getFontColor(mContext, lowChangeType);

		mSummaryHolder.openPriceLabel.setTextColor(openColor);
		mSummaryHolder.openPriceText.setTextColor(openColor);
		mSummaryHolder.highPriceLabel.setTextColor(highColor);
		mSummaryHolder.highPriceText.setTextColor(highColor);
		mSummaryHolder.lowPriceLabel.setTextColor(lowColor);
		mSummaryHolder.lowPriceText.setTextColor(lowColor);

		// The limit rows are rewritten only when both limits are given, which lets tick updates
		// pass null to keep them.
		if (upperPriceStr != null && lowerPriceStr != null) {
			mSummaryHolder.vHighPriceText.setText(ViewUtil
					.formatWholeNumber(upperPriceStr));
			mSummaryHolder.vLowPriceText.setText(ViewUtil
					.formatWholeNumber(lowerPriceStr));

			int upperPrice = DataUtils.parseInt(upperPriceStr);
			int lowerPrice = DataUtils.parseInt(lowerPriceStr);
			int upperChangeType = ViewUtil
					.compareState(basePrice, upperPrice);
			int lowerChangeType = ViewUtil
					.compareState(basePrice, lowerPrice);
			int upperColor = ViewUtil.getFontColor(mContext, upperChangeType);
			int lowerColor = ViewUtil.getFontColor(mContext, lowerChangeType);
			mSummaryHolder.vHighPriceLabel.setTextColor(upperColor);
			mSummaryHolder.vHighPriceText.setTextColor(upperColor);
			mSummaryHolder.vLowPriceLabel.setTextColor(lowerColor);
			mSummaryHolder.vLowPriceText.setTextColor(lowerColor);
		}
	}

	/**
	 * Returns while the holder is null. When mIsOvertime is true the overtime layout is hidden,
	 * but all four texts are still written, and nothing here makes the layout visible again.
	 */
	protected void updateTotalOvertime(String totalSell, String totalBuy,
			String ovtSellRemain, String ovtBuyRemain) {
		if (mTotalOvertimeHolder == null) {
			return;
		}

		if (mIsOvertime) {
			mTotalOvertimeHolder.overtimeLayout.setVisibility(View.GONE);
		}

		mTotalOvertimeHolder.totalSellRemainText.setText(ViewUtil
				.formatWholeNumber(totalSell));
		mTotalOvertimeHolder.totalBuyRemainText.setText(ViewUtil
				.formatWholeNumber(totalBuy));
		mTotalOvertimeHolder.overtimeSellRemainText.setText(ViewUtil
				.formatWholeNumber(ovtSellRemain));
		mTotalOvertimeHolder.overtimeBuyRemainText.setText(ViewUtil
				.formatWholeNumber(ovtBuyRemain));
	}

	/**
	 * Scrolls so the content's midpoint sits at the scroller's midpoint. Example: layout 900 and
	 * scroller 500 give y = 200, so rows 200 to 700 are visible, centred on 450. When the content
	 * fits, nothing scrolls.
	 */
	protected void updateViewAfterLoading() {
		if (mAskingPriceLayout.getHeight() > mAskingPriceScroller.getHeight()) {
			int y = (mAskingPriceLayout.getHeight() - mAskingPriceScroller.getHeight()) / 2;
			mAskingPriceScroller.scrollTo(0, y);
		}
	}
	
	@Override
	public void updateViewFlag(int flag) {
		if (mTopSummaryView != null) {
			mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
			getData();
		}
	}

	/**
	 * Remaining-size totals and overtime totals, filled by initView. overtimeLayout is hidden when
	 * mIsOvertime is true.
	 */
	protected class CTotalOvertimeHolder {
		public View totalLayout;
		public TextView totalSellRemainText;
		public TextView totalBuyRemainText;
		public View overtimeLayout;
		public TextView overtimeSellRemainText;
		public TextView overtimeBuyRemainText;
	}

	/**
	 * Summary rows filled by initView. Each label and its text receive the same colour, computed
	 * against the base price.
	 */
	protected class CSummaryHolder {
		public TextView basePriceLabel;
		public TextView accAmountLabel;
		public TextView openPriceLabel;
		public TextView highPriceLabel;
		public TextView lowPriceLabel;
		public TextView vHighPriceLabel;
		public TextView vLowPriceLabel;
		public TextView basePriceText;
		public TextView accAmountText;
		public TextView openPriceText;
		public TextView highPriceText;
		public TextView lowPriceText;
		public TextView vHighPriceText;
		public TextView vLowPriceText;
		public Button detailBtn;
	}

	/**
	 * Trade-list panel. Its rootView is toggled opposite to CPreConcHolder.rootView, so only one
	 * of the two panels shows at a time.
	 */
	protected class CConclutionHolder {
		public View rootView;
		public CVerticalViewGroup volumeListView;
		public CVerticalViewGroup priceListView;
	}

	/**
	 * Predicted-trade panel, shown only when jangId is 3.
	 */
	protected class CPreConcHolder {
		public View rootView;
		public TextView priceLabel;
		public TextView priceText;
		public TextView changeLabel;
		public TextView changeText;
		public TextView changeRatioLabel;
		public TextView changeRatioText;
		public TextView concLabel;
		public TextView concText;
	}

	/**
	 * The tapped row's tag must be its CAskingPriceInfo. In order mode the price goes back as
	 * "rkco_price" and the activity finishes. Otherwise any open dropdown is dismissed and a new
	 * one opens at the row's global left and top. Its vertical offset is the window frame top plus
	 * the amount normalizeScrollView scrolls.
	 */
	protected CAskingPriceListAdapter.OnPopupClickListener mPopupClickListener = new CAskingPriceListAdapter.OnPopupClickListener() {

		@Override
		public void onClick(View v, MotionEvent event) {
			CAskingPriceInfo priceInfo = (CAskingPriceInfo) v.getTag();
			
			if (mFlagFromOrder) {
				CInterestCurrentActivity activity = (CInterestCurrentActivity) mContext;
				Intent intent = new Intent();
				intent.putExtra("rkco_price", priceInfo.price);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			
			} else {
				if(mMenuDialog!=null && mMenuDialog.isShowing())
					mMenuDialog.dismiss();
				
				CDropdownMenuDialog dialog = new CDropdownMenuDialog(mContext,
						priceInfo.price);
				dialog.setOnClickListener(mPopupOrderRouteEventListener);
				Rect globalVisibleRect = new Rect();
				Activity currentActivity = (Activity)mContext;
				currentActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(globalVisibleRect);
				Rect globalVisibleRect2 = new Rect();
				v.getGlobalVisibleRect(globalVisibleRect2);
				int y = normalizeScrollView(v);
				dialog.show(event, globalVisibleRect2.left, globalVisibleRect2.top,globalVisibleRect.top+y);
				mMenuDialog = dialog;
			}
		}
	};

	/**
	 * Scrolls a row that is cut off by the scroller into full view and returns how far down it
	 * moved. Example: a row 40 tall with 25 visible. Cut at the scroller top, it scrolls by -15
	 * and returns 0; cut at the bottom, it scrolls by +15 and returns 15. A fully visible row
	 * gives 0.
	 */
	private int normalizeScrollView(View v) {
		Rect globalVisibleRect = new Rect();
		mAskingPriceScroller.getGlobalVisibleRect(globalVisibleRect);
		Rect globalVisibleRect2 = new Rect();
		v.getGlobalVisibleRect(globalVisibleRect2);
		int visibleHeight = globalVisibleRect2.height();
		if(v.getHeight()>visibleHeight){
			if(globalVisibleRect2.top == globalVisibleRect.top){
				int y = visibleHeight-v.getHeight();
				mAskingPriceScroller.smoothScrollTo(0, mAskingPriceScroller.getScrollY()+y);
				return 0;
			}else{
				int y = v.getHeight() - visibleHeight;
				mAskingPriceScroller.smoothScrollTo(0, mAskingPriceScroller.getScrollY()+y);
				return y;
			}
		}
		return 0;
	}

	/**
	 * A tag on the button is parsed as the price, and the price is 0 when there is no tag. The
	 * open dropdown is dismissed before routing.
	 */
	protected View.OnClickListener mPopupOrderRouteEventListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int price = 0;
			if (v.getTag() != null) {
				price = DataUtils.parseInt(v.getTag().toString());
			}

			if(mMenuDialog!=null && mMenuDialog.isShowing())
				mMenuDialog.dismiss();
			
			CBaseActivity cba = (CBaseActivity) mContext;
			int id = v.getId();
			// Inside CCommonActivity the target menu is selected in place. Otherwise each branch
			// hands the target back to the caller as an activity result and finishes. The order,
			// buy, sell, modify and cancel buttons map to link types 0, 1, 2, 3 and 4.
			if (cba instanceof CCommonActivity) {
				if (id == R.id.order_link_btn) {
					orderLinkBundle(0, price);
				} else if (id == R.id.sell_link_btn) {
					orderLinkBundle(2, price);
				} else if (id == R.id.buy_link_btn) {
					orderLinkBundle(1, price);
				} else if (id == R.id.modify_link_btn) {
					orderLinkBundle(3, price);
				} else if (id == R.id.cancel_link_btn) {
					orderLinkBundle(4, price);
				} else if (id == R.id.event_news_link_btn) {
					Bundle bundle = new Bundle();
					bundle.putInt("_intent_one_depth_id", 2000000);
					bundle.putInt("_intent_two_depth_id", 2020000);
					bundle.putInt("_intent_three_depth_id", 2020010);
					cba.doSelectMenu(bundle);
				} else if (id == R.id.diagn_link_btn) {
					Bundle bundle = new Bundle();
					bundle.putInt("_intent_one_depth_id", 2000000);
					bundle.putInt("_intent_two_depth_id", 2050000);
					cba.doSelectMenu(bundle);
				}
			} else {
				if (id == R.id.order_link_btn) {
					orderLinkIntent(0, price);
				} else if (id == R.id.sell_link_btn) {
					orderLinkIntent(2, price);
				} else if (id == R.id.buy_link_btn) {
					orderLinkIntent(1, price);
				} else if (id == R.id.modify_link_btn) {
					orderLinkIntent(3, price);
				} else if (id == R.id.cancel_link_btn) {
					orderLinkIntent(4, price);
				} else if (id == R.id.diagn_link_btn) {
					Intent intent = new Intent();
					intent.putExtra("_intent_one_depth_id", 2000000);
					intent.putExtra("_intent_two_depth_id", 2050000);
					cba.setResult(Activity.RESULT_OK, intent);
					cba.finish();
				} else if (id == R.id.event_news_link_btn) {
					Intent intent = new Intent();
					intent.putExtra("_intent_one_depth_id", 2000000);
					intent.putExtra("_intent_two_depth_id", 2020000);
					intent.putExtra("_intent_three_depth_id", 2020010);
					cba.setResult(Activity.RESULT_OK, intent);
					cba.finish();
				}
			}
		}
	};

	/**
	 * Builds an order menu bundle with the link type. Types 0 and 1 attach bid info with the event
	 * code and price, type 2 attaches ask info, and types 3 and 4 add nothing; with a null
	 * mEventInfo no info is attached. The bundle then goes to the external app or to doSelectMenu.
	 */
	private void orderLinkBundle(int type, int price) {
		Bundle bundle = new Bundle();
		bundle.putInt("_intent_one_depth_id", 3000000);
		bundle.putInt("_intent_two_depth_id", 3010000);
		// 주문 관련 연계 데이터 추가
		bundle.putInt("_intent_order_link_info", type);
		COrderBidInfo bid;
		COrderAskInfo ask;

		switch (type) {
		case 0:
		case 1:// 매수
			if (mEventInfo != null) {
				bid = new COrderBidInfo();
				bid.mEventCode = mEventInfo.code;
				bid.setPrice(price);
				bundle.putParcelable("_intent_bk_bidinfo", bid);
			}
			break;
		case 2:// 매도
			if (mEventInfo != null) {
				ask = new COrderAskInfo();
				ask.mEventCode = mEventInfo.code;
				ask.setPrice(price);
				bundle.putParcelable("_intent_bk_askinfo", ask);
			}
			break;
		case 3:
			break;
		case 4:
			break;
		default:
			break;
		}
		
		// When both checks pass, the bundle goes to the external app's ".UI.CMaster" component
		// under that app's package. The current event is attached only when compatibilityMenu
		// returns true.
		if(CMainStockFirmManager.getInstance().checkMainStockFirm(mContext)&&DisplayUtil.isMainStockFirmApp()){
			CMainStockFirmInfo mainstockfirminfo = CMainStockFirmManager.getInstance().getMainStockFirmInfo(mContext);
			boolean isMenuCompatibility = CMainStockFirmManager.getInstance().compatibilityMenu(mContext,mainstockfirminfo,bundle);
			Intent intent = new Intent();
			if(isMenuCompatibility)
				intent.putExtra("_intent_event_info" , DeviceInfoManager.getInstance().getEventInfo());
			intent.putExtra("menu_bundle", bundle);
			intent.setComponent(new ComponentName(mainstockfirminfo.mainStockFirmPkg,mainstockfirminfo.mainStockFirmPkg+".UI.CMaster"));
			mContext.startActivity(intent);
		}else{
			CBaseActivity cba = (CBaseActivity) mContext;
			cba.doSelectMenu(bundle);
		}
		
	}

	/**
	 * 주문페이지로 이동하는 함수
	 * 
	 * @param type
	 * @param price
	 */
	private void orderLinkIntent(int type, int price) {
		Bundle bundle = new Bundle();
		bundle.putInt("_intent_one_depth_id", 3000000);
		bundle.putInt("_intent_two_depth_id", 3010000);
		// 주문 관련 연계 데이터 추가
		bundle.putInt("_intent_order_link_info", type);
		COrderBidInfo bid;
		COrderAskInfo ask;

		switch (type) {
		case 0:
		case 1:// 매수
			if (mEventInfo != null) {
				bid = new COrderBidInfo();
				bid.mEventCode = mEventInfo.code;
				bid.setPrice(price);
				bundle.putParcelable("_intent_bk_bidinfo", bid);
			}
			break;
		case 2:// 매도
			if (mEventInfo != null) {
				ask = new COrderAskInfo();
				ask.mEventCode = mEventInfo.code;
				ask.setPrice(price);
				bundle.putParcelable("_intent_bk_askinfo", ask);
			}
			break;
		case 3:
			break;
		case 4:
			break;
		default:
			break;
		}
		
		
		Intent intent = new Intent();
		if(CMainStockFirmManager.getInstance().checkMainStockFirm(mContext)&&DisplayUtil.isMainStockFirmApp()){
			CMainStockFirmInfo mainstockfirminfo = CMainStockFirmManager.getInstance().getMainStockFirmInfo(mContext);
			boolean isMenuCompatibility = CMainStockFirmManager.getInstance().compatibilityMenu(mContext,mainstockfirminfo,bundle);
			if(isMenuCompatibility)
				intent.putExtra("_intent_event_info" , DeviceInfoManager.getInstance().getEventInfo());
			intent.putExtra("menu_bundle", bundle);
			intent.setComponent(new ComponentName(mainstockfirminfo.mainStockFirmPkg,mainstockfirminfo.mainStockFirmPkg+".UI.CMaster"));
			mContext.startActivity(intent);
		}else{
			intent.putExtra("menu_bundle", bundle);
			CBaseActivity cba = (CBaseActivity) mContext;
			cba.setResult(Activity.RESULT_OK, intent);
			cba.finish();
		}
		
	}
}
