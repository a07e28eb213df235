/*
 * Shows the current-price screen for the selected stock. On first attach it inflates the layout,
 * takes the selected event from DeviceInfoManager and loads a QT05 snapshot on a background task.
 * The reply fills the top summary view and six price cells, and colors each cell by comparing it
 * with the base price. The summary listener, onUpdateEventChanged and updateViewFlag all replace
 * mEventInfo and call getData. Current-price pushes (CTR_4097) for the same code then refresh the
 * summary and the high and low cells.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_4098;
import common.Data.Network.Res.CTR_QT05;
import common.Data.DeviceInfoManager;
import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.R;
import common.network.ConnectionContext;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;

/**
 * <pre>
 * 관심종목 > 시세 > 현재가
 * </pre>
 */
public class CInterestOverAskingPriceMainNew extends CBaseView
{
	private static final String TAG = CInterestOverAskingPriceMainNew.class.getSimpleName();
	
	/**
	 * Used for inflation, font colors and alerts, and cast to CBaseActivity in the three button
	 * handlers, so those buttons need a CBaseActivity context.
	 */
	protected Context mContext;
	
	protected CInterestTopSummaryView   mTopSummaryView;
	/**
	 * Stays null until the first successful load, and both push handlers return early while it is
	 * null. It is where the base price is kept between the load and later pushes.
	 */
	protected CTopSummaryInfo           mTopSummaryInfo;
	/**
	 * The selected stock whose code getData requests. It is set at the end of initView, and
	 * getData reads its code directly, so it must be set before any load.
	 */
	protected CEventInfo                mEventInfo;

	/**
	 * Bound in initView. Columns 1 to 6 hold the open, upper limit, high, lower limit, low and
	 * base prices.
	 */
	private TextView mColumn1;
	private TextView mColumn2;
	private TextView mColumn3;
	private TextView mColumn4;
	private TextView mColumn5;
	private TextView mColumn6;
	
	/**
	 * Forwards an event chosen in the top summary view to onUpdateEventChanged, so this screen
	 * reloads for that stock.
	 */
	private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener()
    {
        @Override
        public void onEventChanged(CEventInfo eventInfo)
        {
        	onUpdateEventChanged(eventInfo);
        }
    };
	
	public CInterestOverAskingPriceMainNew(Context context) {
		super(context);
		mContext  = context;
	}

	public CInterestOverAskingPriceMainNew(Context context, Bundle savedInstanceState) {
		super(context, savedInstanceState);
		mContext  = context;
	}
	
	public CInterestOverAskingPriceMainNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext  = context;
	}	
	
	protected void getData() {
		// A call made while a request is in flight returns at once and is not queued. If the event
		// changed during loading, the reply is dropped and the current event is requested again.
		if (isShowProgress()) {
			return;
		}
		// The progress state is the only request guard: it stays set until view() hides it.
		showProgress();
		// Shows the event's own info in the summary before any price data arrives.
		if (mTopSummaryView != null)
            mTopSummaryView.updateView(mEventInfo);

		// The object and its code are captured so that view() can compare them with whatever
		// mEventInfo holds when the reply arrives.
		final CEventInfo requestEvent = mEventInfo;
		final String requestCode = mEventInfo.code;
		BackgroundTask.Task loadAnnouncementTask = new BackgroundTask.Task() {
			public Object run() {
				// Only slot 0 is filled, and view() reads only bodys[0], cast to CTR_QT05.
				CPacketBody[] bodys = new CPacketBody[2];
				ConnectionContext connection = ConnectionManager.getInstance().getConnection();
				try {
					 connection.open();
					 final String code[] = {
							 requestCode
					 };
					 bodys[0] = connection.sendRequest("QT05", code).getPacketBody();	
				}
				catch (Exception e) {
					throw e;
				} finally {
					// The connection is closed whether the request returns or throws.
					if (connection != null)
						connection.close();
				}
				return bodys;
			}

			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				// Hidden before the staleness check, so the getData call just below is not stopped
				// by its own progress guard.
				hideProgress();
				// Both identity and code are compared. For example, updateViewFlag with flag 1
				// assigns a new event object with the same code, so the identity check alone
				// triggers a reload.
				if (requestEvent != mEventInfo || !requestCode.equals(mEventInfo.code)) {
					getData();
					return;
				}
				// Only code 0 with non-null data is treated as a reply. Any other result,
				// including code 0 with null data, shows result.message in an alert.
				if (result.code == 0 && result.data != null) {
					CPacketBody[] bodys = (CPacketBody[]) result.data;

						CTR_QT05 response = (CTR_QT05) bodys[0];
						mEventInfo.name     = response.name;
						mEventInfo.codeType = response.codeType;
						// A fresh summary object is built each load, and its basePrice is the
						// value later pushes carry forward.
						mTopSummaryInfo = new CTopSummaryInfo();
				        mTopSummaryInfo.currPrice = response.currPrice;
				        mTopSummaryInfo.change = response.change;
				        mTopSummaryInfo.changeRatio = response.changeRatio;
				        mTopSummaryInfo.changeType = response.changeType;
				        mTopSummaryInfo.basePrice = response.basePrice;
				        if (mTopSummaryView != null )
				        	mTopSummaryView.updateView(mEventInfo, mTopSummaryInfo);
				        
						// Prices are parsed to int only to find their state against the base. The
						// cells show the response strings, formatted by formatWholeNumber.
						int basePrice = DataUtils.parseInt(response.basePrice);
						int openPrice = DataUtils.parseInt(response.openPrice);
						int highPrice = DataUtils.parseInt(response.highPrice);
						int lowPrice = DataUtils.parseInt(response.lowPrice);
						// Each price's state relative to basePrice picks its font color through
						// ViewUtil.getFontColor. The base price cell gets no color here.
						int openState = ViewUtil.compareState(basePrice, openPrice);
						int highState = ViewUtil.compareState(basePrice, highPrice);
						int lowState = ViewUtil.compareState(basePrice, lowPrice);
						int openColor = ViewUtil.getFontColor(mContext, openState);
						int highColor = ViewUtil.getFontColor(mContext, highState);
						int lowColor = ViewUtil.getFontColor(mContext, lowState);

						int upperPrice = DataUtils.parseInt(response.upperPrice);
						int lowerPrice = DataUtils.parseInt(response.lowerPrice);
						int upperState = ViewUtil.compareState(basePrice, upperPrice);
						int lowerState = ViewUtil.compareState(basePrice, lowerPrice);
						int upperColor = ViewUtil.getFontColor(mContext, upperState);
						int lowerColor = ViewUtil.getFontColor(mContext, lowerState);

						// 시가
						mColumn1.setText(ViewUtil.formatWholeNumber(response.openPrice));
						mColumn1.setTextColor(openColor);

						// 상한가
						mColumn2.setText(ViewUtil.formatWholeNumber(response.upperPrice));
						mColumn2.setTextColor(upperColor);

						// 고가
						mColumn3.setText(ViewUtil.formatWholeNumber(response.highPrice));
						mColumn3.setTextColor(highColor);

						// 하한가
						mColumn4.setText(ViewUtil.formatWholeNumber(response.lowerPrice));
						mColumn4.setTextColor(lowerColor);

						// 저가
						mColumn5.setText(ViewUtil.formatWholeNumber(response.lowPrice));
						mColumn5.setTextColor(lowColor);

						// 기준가
						mColumn6.setText(ViewUtil.formatWholeNumber(response.basePrice));
						
				} else {
					// Shown on the UI callback, so a failed load leaves the previous cell values
					// in place.
					DialogHelper.showAlert(mContext, result.message, 0);
					
				}
			}
		};
		// A new BackgroundTask is created for every request.
		BackgroundTask reqTask = new BackgroundTask();
		reqTask.execute(loadAnnouncementTask);		
	}
	
	protected void initView() {
		// Inflated without a root and then added with MATCH_PARENT params, so the content fills
		// this view.
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.ui_interest_new_current_price, null, false);
		addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mTopSummaryView = (CInterestTopSummaryView)contentView.findViewById(R.id.top_summary_view);
        
        
        TableRow buttonLayout = (TableRow)contentView.findViewById(R.id.ui_interest_currprice_last_row);
        // The last row of the price table is hidden on this screen.
        buttonLayout.setVisibility(View.GONE);
        mColumn1 = (TextView)contentView.findViewById(R.id.ui_interest_currprice_column1);
        mColumn2 = (TextView)contentView.findViewById(R.id.ui_interest_currprice_column2);
        mColumn3 = (TextView)contentView.findViewById(R.id.ui_interest_currprice_column3);
        mColumn4 = (TextView)contentView.findViewById(R.id.ui_interest_currprice_column4);
        mColumn5 = (TextView)contentView.findViewById(R.id.ui_interest_currprice_column5);
        mColumn6 = (TextView)contentView.findViewById(R.id.ui_interest_currprice_column6);
        // 종목뉴스
        Button yonhapNews = (Button)contentView.findViewById(R.id.ui_interest_currprice_news);
        yonhapNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The three depth ids are handed to the activity's doSelectMenu. The two news
                // buttons share the first two ids and differ only in the third.
                bundle.putInt("_intent_one_depth_id", 2000000);
                bundle.putInt("_intent_two_depth_id", 2020000);
                bundle.putInt("_intent_three_depth_id", 2020010);
                ((CBaseActivity) mContext).doSelectMenu(bundle);
            }
        });

        // 포털뉴스
        Button brokerNews = (Button)contentView.findViewById(R.id.ui_interest_currprice_potal_news);
        brokerNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("_intent_one_depth_id", 2000000);
                bundle.putInt("_intent_two_depth_id", 2020000);
                bundle.putInt("_intent_three_depth_id", 2020030);
                ((CBaseActivity) mContext).doSelectMenu(bundle);
            }
        });

        // 기업정보
        Button compInfo = (Button)contentView.findViewById(R.id.ui_interest_currprice_comp_info);
        compInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("_intent_one_depth_id", 2000000);
                bundle.putInt("_intent_two_depth_id", 2030000);
                bundle.putInt("_intent_three_depth_id", 2030010);
                ((CBaseActivity) mContext).doSelectMenu(bundle);
            }
        });
        // Registered only after the summary view is bound. Before this, event changes from the
        // summary are not forwarded.
        mTopSummaryView.setOnTopSummaryListener(mTopSummaryListener);
		// Read last in initView, before onFirstAttachedToWindow calls getData, which needs it.
		mEventInfo          = DeviceInfoManager.getInstance().getEventInfo();		
	}
	
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		// initView must run first, because getData uses mEventInfo, mTopSummaryView and the column
		// views that it sets.
		initView();
		getData();
	}

	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {

		// The event is replaced before getData. If a load is still running, getData returns early
		// and the reload for this event happens when that load completes.
		mEventInfo = eventInfo;
        // The summary view is updated for the new event before the load starts.
        if (mTopSummaryView != null)
            mTopSummaryView.onUpdateEventChanged(eventInfo);
		getData();
	}
	
	/**
	 * 호가 PUSH 수신 처리
	 * @param push
	 */
	protected void pushInternalAskingPrice(CTR_4098 push) {
		// Pushes are ignored when no event is set, when the push is for another code, or before
		// the first load has filled mTopSummaryInfo.
		if (mEventInfo == null || !mEventInfo.code.equals(push.code) || mTopSummaryInfo == null)
			return;
	}	
	
	/**
	 * 현재가 PUSH 수신 처리
	 * @param push
	 */
	protected void pushInternalCurrPrice(CTR_4097 push) {
		if (mEventInfo == null || !mEventInfo.code.equals(push.code) || mTopSummaryInfo == null)
			return;
        // The push's base price is not used. The value from the last load is copied into each new
        // summary object, so the high and low colors always compare against it.
        String basePrice = mTopSummaryInfo.basePrice;
        mTopSummaryInfo = new CTopSummaryInfo();
        mTopSummaryInfo.currPrice = push.currPrice;
        mTopSummaryInfo.change = push.change;
        mTopSummaryInfo.changeRatio = push.changeRatio;
        mTopSummaryInfo.changeType = push.changeType;
        mTopSummaryInfo.basePrice = basePrice;
        // This call passes only the summary info, without the event, unlike the call in getData.
        if (mTopSummaryView != null )
			mTopSummaryView.updateView(mTopSummaryInfo);

        // Only the high and low cells change on a push. The open, limit and base cells keep the
        // values from the last load.
        int openBasePrice = DataUtils.parseInt(mTopSummaryInfo.basePrice);
        int openHighPrice = DataUtils.parseInt(push.highPrice);
        int openLowPrice = DataUtils.parseInt(push.lowPrice);

        int highState = ViewUtil.compareState(openBasePrice, openHighPrice);
        int lowState = ViewUtil.compareState(openBasePrice, openLowPrice);

        int highColor = ViewUtil.getFontColor(mContext, highState);
        int lowColor = ViewUtil.getFontColor(mContext, lowState);

        // 고가
        mColumn3.setText(ViewUtil.formatWholeNumber(push.highPrice));
        mColumn3.setTextColor(highColor);

        // 저가
        mColumn5.setText(ViewUtil.formatWholeNumber(push.lowPrice));
        mColumn5.setTextColor(lowColor);
	}
	
	@Override
	public void pushPacketData(CPacketData packetData) {
		// A null packet is ignored. A body that is neither CTR_4097 nor CTR_4098 falls through
		// both checks and changes nothing.
		if (packetData == null)
			return;

		if (Logger.DEBUG)
			Logger.debug(TAG, "pushPacketData:actionID=" + packetData.getActionID());
			
		// 현재가 PUSH 수신 경우
		if (packetData.getPacketBody() instanceof CTR_4097)
			pushInternalCurrPrice((CTR_4097) packetData.getPacketBody());

		// 호가 PUSH 수신 경우
		else if (packetData.getPacketBody() instanceof CTR_4098)
			pushInternalAskingPrice((CTR_4098) packetData.getPacketBody());
	}
	
	@Override
	public void updateViewFlag(int flag) {
		CEventInfo newEvt = DeviceInfoManager.getInstance().getEventInfo();    // 새 종목
		Logger.info(TAG, "mrsohn.updateViewFlag+" + mEventInfo.code.equals(newEvt.code));
		// Reloads when the selected stock's code differs from the shown one, or always when flag
		// is 1. For example, flag 0 with the same code does nothing.
		if (mEventInfo.code.equals(newEvt.code) == false || flag == 1) {
			mEventInfo = newEvt;
			getData();
		}
		Logger.info(TAG, "updateViewFlag=" + flag);
	}	
}
