/*
 * Shows the order rows for one event as a four-column table under a price header. On first attach
 * it builds the layout and starts a background QT10 request for the current event. The response
 * fills the header and rebuilds the table. Event changes, from the header listener or the page
 * callbacks, replace mEventInfo and request again. A progress flag keeps only one request in
 * flight at a time. A response for a code that no longer matches mEventInfo is dropped and the
 * request is sent again. Pushed CTR_4097 packets update only the header price.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_QT10;
import common.UI.CCommonActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Order.CMainStockFirmManager;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ViewUtil;

public class CInterestMemberFirmMain extends CBaseView implements IContentPageEventListener
{   
	private static final String TAG = CInterestMemberFirmMain.class.getSimpleName();
	
	/**
	 * Kept for inflating views and showing alerts; updateViewFlag also casts it to
	 * CCommonActivity, so that path needs an activity context.
	 */
	private Context mContext;
	
	private CInterestTopSummaryView mTopSummaryView;
	private TableLayout mTableView;
	
	/**
	 * The event whose code getData requests and the response check compares against. It is
	 * replaced by updateViewFlag and onUpdateEventChanged, and its name and codeType are
	 * overwritten by each successful QT10 response.
	 */
	private CEventInfo mEventInfo;
	/**
	 * Stays null until the first successful QT10 response, so pushInternalCurrPrice ignores price
	 * pushes that arrive before then.
	 */
	private CTopSummaryInfo mTopSummaryInfo;

	public CInterestMemberFirmMain(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext = context;
	}
	
	public CInterestMemberFirmMain(Context context, Bundle extras)
	{
		super(context, extras);
				
		mContext = context;
	}

	public CInterestMemberFirmMain(Context context)
	{
		super(context);
		
		mContext = context;
	}

	/**
	 * Inflation and the first load happen here rather than in the constructors, so all three
	 * constructors share one setup path that runs once.
	 */
	@Override
	protected void onFirstAttachedToWindow()
	{
		super.onFirstAttachedToWindow();
		
		initView();
	}

	private void initView()
	{	
		// Inflated without a parent, then added with explicit MATCH_PARENT params so the content
		// fills this view.
		View view = LayoutInflater.from(mContext).inflate(R.layout.ui_interest_current_member_firms_main, null, false);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));		
		
		mTopSummaryView = (CInterestTopSummaryView)findViewById(R.id.top_summary_view);
		mTableView = (TableLayout)findViewById(R.id.member_firms_table);
		
		mTopSummaryView.setOnTopSummaryListener(mTopSummaryListener);
		
		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
		
		// 회원사별 주문 데이터 조회 
		getData(false);
	}	
	
	/**
	 * Returns at once while a progress indicator is showing, so calls made during a request are
	 * dropped. The stale-code check in view covers an event change during that window by
	 * requesting again.
	 */
	private void getData(boolean isPush)
	{
		if (isShowProgress())
			return;
		
		showProgress();
		
		// Shows the event in the header right away, before any price data arrives.
		if (mTopSummaryView!= null)
			mTopSummaryView.updateView(mEventInfo);
		
		// Captures the code at send time so view can tell whether mEventInfo moved to another
		// event while the task ran.
		final String reqCode = mEventInfo.code;
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run()
			{
				// Runs off the UI thread through BackgroundTask. The connection is closed in
				// finally whether sendRequest returns or throws, and the packet body becomes
				// result.data.
				ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
				try
				{
					connectionContext.open();
					return connectionContext.sendRequest("QT10", new String[] { mEventInfo.code }).getPacketBody();
				}
				catch (Exception e)
				{
					throw e;
				}
				finally
				{
					if (connectionContext != null)
					{
						connectionContext.close();
					}
				}
			}
			
			@Override
			public void view(BackgroundTask.TaskResult result)
			{
				super.view(result);
				// Hidden before the stale check so that the recursive getData call passes the
				// isShowProgress guard.
				hideProgress();
				// The event changed while this request ran: drop the response and load the current event.
				if (!reqCode.equals(mEventInfo.code))
				{
					getData(false);
					return;
				}
				// Success needs both a zero result code and a body; anything else shows the server
				// message in an alert.
				if (result.code == 0 && result.data != null)
				{
					CTR_QT10 resultObj = (CTR_QT10)result.data;
					
					mEventInfo.name = resultObj.name;
					mEventInfo.codeType = resultObj.codeType;
					
					// QT10 supplies no basePrice, so it keeps its default here, and
					// pushInternalCurrPrice carries that value forward.
					mTopSummaryInfo = new CTopSummaryInfo();
					mTopSummaryInfo.currPrice = resultObj.currPrice;
					mTopSummaryInfo.change = resultObj.change;
					mTopSummaryInfo.changeRatio = resultObj.changeRatio;
					mTopSummaryInfo.changeType = resultObj.changeType;
					
					if (mTopSummaryView != null)
						mTopSummaryView.updateView(mEventInfo, mTopSummaryInfo);
					
					// 회원사별 주문 데이터 설정
					setMemberFirms(resultObj);
					
					if (Logger.enabled)
						Logger.debug(TAG, resultObj.toRecvString());
				}
				else
				{
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};
		
		new BackgroundTask().execute(task);
	}	
	
	/**
	 * Clears and rebuilds the table on every response. The row count is the larger of the two
	 * lists, and a null list counts as zero. For example, 5 ask rows and 3 bid rows give 5 table
	 * rows, and rows 4 and 5 have empty bid cells.
	 */
	private void setMemberFirms(CTR_QT10 packet)
	{
		TableLayout table = mTableView;
		table.removeAllViews();
		
		int askSize = 0;
		if (packet.askRowList != null)
			askSize = packet.askRowList.size();
		int bidSize = 0;
		if (packet.bidRowList != null)
			bidSize = packet.bidRowList.size();
		
		int count = 0;
		if(askSize >= bidSize)
			count = askSize;
		else 
			count = bidSize;

		int textRgbBuy = Color.parseColor("#3c3c3c");
		int textRgbSell = Color.parseColor("#3c3c3c");
		int textRgbCommon = Color.parseColor("#3c3c3c");
		int cellRgbBuy = Color.parseColor("#cde2f0");
		int cellRgbSell = Color.parseColor("#f4d9d8");
		int cellRgbCommon = Color.parseColor("#f0f0f0");
		
		// Used as each row's bottom margin and each cell's right margin, which leaves thin gaps
		// between cells.
		int borderPixel = DisplayUtil.dipToPx(mContext, 0.66f);
		
		TableLayout.LayoutParams tableRowLayoutParams = new TableLayout.LayoutParams();
		tableRowLayoutParams.weight = TableLayout.LayoutParams.FILL_PARENT;
		tableRowLayoutParams.height = TableLayout.LayoutParams.WRAP_CONTENT;
		tableRowLayoutParams.bottomMargin = borderPixel;
        
        // Zero width with weight 0.25 on each of the four cells splits every row into equal
        // columns.
        TableRow.LayoutParams tableCellLayoutParams = new TableRow.LayoutParams();
        tableCellLayoutParams.width = 0;
        tableCellLayoutParams.height = TableRow.LayoutParams.MATCH_PARENT;
        tableCellLayoutParams.weight = 0.25f;
        tableCellLayoutParams.rightMargin = borderPixel;
		
		LayoutInflater inflater = LayoutInflater.from(mContext);	
		
		for (int i=0; i<count; i++)
		{
			TableRow row = new TableRow(mContext);

			// Each cell is inflated fresh because a view can have only one parent.
			TextView askBrokerNoText = (TextView)inflater.inflate(R.layout.ui_interest_current_member_firms_textview, null, false);
			askBrokerNoText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			
			TextView askQtyText = (TextView)inflater.inflate(R.layout.ui_interest_current_member_firms_textview, null, false);
			
			TextView bidBrokerNoText = (TextView)inflater.inflate(R.layout.ui_interest_current_member_firms_textview, null, false);
			bidBrokerNoText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			
			TextView bidQtyText = (TextView)inflater.inflate(R.layout.ui_interest_current_member_firms_textview, null, false);
			
			// When one side has fewer rows, its cells in the extra rows keep the inflated layout's
			// defaults and show no text.
			if (packet.askRowList != null && i < packet.askRowList.size())
			{
				CTR_QT10.RowData rowData = packet.askRowList.get(i);
				askBrokerNoText.setText(rowData.price);
				askBrokerNoText.setTextColor(textRgbSell);
				askBrokerNoText.setBackgroundColor(cellRgbBuy);
				
				askQtyText.setText(ViewUtil.formatWholeNumber(rowData.volume));
				askQtyText.setTextColor(textRgbCommon);
				askQtyText.setBackgroundColor(cellRgbCommon);
			}
			
			if (packet.bidRowList != null && i < packet.bidRowList.size())
			{
				CTR_QT10.RowData rowData = packet.bidRowList.get(i);
				bidBrokerNoText.setText(rowData.price);
				bidBrokerNoText.setTextColor(textRgbSell);
				bidBrokerNoText.setBackgroundColor(cellRgbSell);
				
				bidQtyText.setText(ViewUtil.formatWholeNumber(rowData.volume));
				bidQtyText.setTextColor(textRgbBuy);
				bidQtyText.setBackgroundColor(cellRgbCommon);
			}
			
			// Column order puts the two price cells in the middle: ask quantity, ask price, bid
			// price, bid quantity.
			row.addView(askQtyText, tableCellLayoutParams);
			row.addView(askBrokerNoText, tableCellLayoutParams);
			row.addView(bidBrokerNoText, tableCellLayoutParams);
			row.addView(bidQtyText, tableCellLayoutParams);
			 
			table.addView(row, tableRowLayoutParams);
		}
	}	
	
	/**
	 * If the main stock firm check fails, the page backs out and loads nothing. Otherwise it
	 * re-reads the event from DeviceInfoManager and reloads.
	 */
	@Override
	public void updateViewFlag(int updateFlag)
	{
		boolean isCheckStockFirm = CMainStockFirmManager.getInstance().checkMainStockFirm(mContext);
		if (!isCheckStockFirm)
		{
			((CCommonActivity) mContext).onBackPressed(true, true);
			return;
		}
		
		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
		getData(false);
	}

	@Override
	public void onUpdateEventChanged(CEventInfo evtInfo)
	{
		mEventInfo = evtInfo;
		
		if (mTopSummaryView != null)
			mTopSummaryView.onUpdateEventChanged(evtInfo);
		
		// 회원사별 주문 데이터 조회 
		getData(false);
	}
	
	/**
	 * Drops the ConnectionManager connection when the page is left.
	 */
	@Override
	public void preContentPageOut()
	{
		ConnectionManager.getInstance().disconnect();
	}
	
	/**
	 * Ignores null pushes. Only CTR_4097 bodies are handled; every other body type is dropped.
	 */
	@Override
	public void pushPacketData(CPacketData pushPacketData)
	{		
		if (pushPacketData == null)
			return;

		if (Logger.enabled) 
			Logger.debug(TAG, "pushPacketData:actionID=" + pushPacketData.getActionID());
		
		if (pushPacketData.getPacketBody() instanceof CTR_4097)
			pushInternalCurrPrice((CTR_4097)pushPacketData.getPacketBody());
	}
	
	/**
	 * Applies only to the displayed code and only after a first response. It replaces the summary
	 * object but keeps the previous basePrice.
	 */
	protected void pushInternalCurrPrice(CTR_4097 packet)
	{
		if (mEventInfo == null)
			return;
		
		if (!mEventInfo.code.equals(packet.code))
			return;
		
		if (mTopSummaryInfo == null)
			return;
		
		String basePrice = mTopSummaryInfo.basePrice;
		
		// 현재가 업데이트 
		mTopSummaryInfo = new CTopSummaryInfo();
		mTopSummaryInfo.currPrice = packet.currPrice;
		mTopSummaryInfo.change = packet.change;
		mTopSummaryInfo.changeRatio = packet.changeRatio;
		mTopSummaryInfo.changeType = packet.changeType;
		mTopSummaryInfo.basePrice = basePrice;
		
		if (mTopSummaryView != null)
			mTopSummaryView.updateView(mTopSummaryInfo);
	}	
	
	
	/**
	 * Sends header-driven event changes down the same path as page-driven ones, so both update the
	 * header and reload.
	 */
	private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {
		@Override
		public void onEventChanged(CEventInfo evtInfo)
		{
			onUpdateEventChanged(evtInfo);
		}
	};	
}
