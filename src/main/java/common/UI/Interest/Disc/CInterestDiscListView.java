/*
 * Shows a list of disclosures for one stock code, with a price summary bar above it. A change of
 * event from the bar, or from the host through onUpdateEventChanged, clears the list and calls
 * requestDatus. requestDatus sends two async requests from a background task: QT11 for the stock's
 * name, flags and price, and ND03 for the next page of rows after the last key. Both answers go to
 * mAsyncCallback and are handled on the UI thread. The progress indicator serves as a busy flag,
 * and mRequestCode against mCode decides whether an answer is shown or a fresh load is started.
 */
package common.UI.Interest.Disc;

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
import common.Data.Network.Res.CTR_ND03;
import common.Data.Network.Res.CTR_QT11;
import common.UI.Component.Disc.CDiscContentActivity;
import common.UI.Component.Disc.CDiscListView;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.Menu.IContentPageEventListener;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DialogHelper;
import common.util.Logger;

public class CInterestDiscListView extends CDiscListView implements IContentPageEventListener
{
    public static final String INTENT_DIRECT_DETAIL_DISC_SEQ = "direct_detail_disc_seq";
    public static final String INTENT_DIRECT_DETAIL_STOCK_CODE = "direct_detail_stock_code";
	private CEventInfo mEventInfo;
	private CInterestTopSummaryView mTopSummaryView;
	private CTopSummaryInfo mTopSummaryInfo;
	// The code that the running request asked for.
	private String mRequestCode;
	private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener()
	{
		@Override
		public void onEventChanged(CEventInfo event)
		{
		    onUpdateEventChanged(event);
		}
	};
    /**
     * Taken from the constructor bundle. initView clears it after opening the detail screen once,
     * so a later initView call builds the list normally instead.
     */
    private String directDiscSeq;
    private String directStockCode;


	public CInterestDiscListView(Context context)
	{
		super(context);
	}
	public CInterestDiscListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	/**
	 * Reads the direct-detail sequence and stock code from the bundle under the two INTENT_ keys.
	 * A null sequence means no detail screen is opened.
	 */
	public CInterestDiscListView(Context context, Bundle data)
	{
		super(context, data);
		
        directDiscSeq = data.getString(INTENT_DIRECT_DETAIL_DISC_SEQ);
        directStockCode = data.getString(INTENT_DIRECT_DETAIL_STOCK_CODE);
	}


	/***************************************************************************************************************
	 * 메소드
	 ***************************************************************************************************************/
	private void initForTopSummaryView()
	{
		// Builds the summary bar with fixed height and bottom margin from resources and hooks its
		// listener. It also seeds mEventInfo from DeviceInfoManager, so requestDatus has event
		// data before any event change arrives.
		mTopSummaryView = new CInterestTopSummaryView(getContext());

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.interest_top_stockbar_height));
		lp.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.interest_top_stockbar_margin_bottom);
		addView(mTopSummaryView, lp);
		mTopSummaryView.setOnTopSummaryListener(mTopSummaryListener);

		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
	}


	/**
	 * Left empty so no list header is built for this view.
	 */
	@Override
	protected void initListHeaderView()
    {
    }

    @Override
	protected void initView(boolean useSearch)
	{
		// Called before super.initView, so the summary bar is added to this view ahead of what the
		// base view adds.
		initForTopSummaryView();
        if(directDiscSeq == null)
        {
            super.initView(useSearch);
        }
        else
        {
            // Search is turned off when the view was opened to go straight to one disclosure.
            super.initView(false);

            Intent intent = new Intent(getContext(), CDiscContentActivity.class);
            intent.putExtra("disc_type", getDiscType());
            intent.putExtra( "disc_seq", directDiscSeq );
            intent.putExtra("stockcode", directStockCode);
            intent.putExtra("request_require", true);

            // Cleared before the activity starts, so the detail screen is opened only once per
            // bundle.
            directDiscSeq = null;

            ((Activity)getContext()).startActivityForResult(intent, 1002);
        }

        mDiscListFrameView.setEmptyViewTitleDataQuery();
	}

    @Override
    protected String getDiscType()
    {
        // With this value, requestDatus takes its second branch: the market field stays empty and
        // the stock code is sent.
        return "2";
    }

    @Override
	public void onUpdateEventChanged(CEventInfo event)
	{
		// Sets both the event and mCode before requestInit. If a request is still running,
		// requestDatus drops the call, and the new code is loaded by reloadIfCodeChanged when that
		// request ends.
		this.mEventInfo = event;

		this.mCode = mEventInfo.code;

		if( mTopSummaryView != null ) {
			mTopSummaryView.onUpdateEventChanged(event);
		}

		requestInit();
	}

	@Override
	public void preContentPageOut()
	{
	    // Drops the shared connection when the page is left.
	    ConnectionManager.getInstance().disconnect();
	}

	/**
	 * 실시간으로 넘어오는 전일종가, 현재가, 전일대비 , 전일대비 등을 표현한다.
	 */
	protected void pushInternalCurrPrice(CTR_4097 packet)
	{
		// Real-time prices are applied only for the current code. For example, if the event code
		// is "A", a packet for "B" is ignored. Packets are also ignored until a QT11 answer has
		// created mTopSummaryInfo. After that, each packet replaces it with a new object holding
		// the four price fields.
		if(mEventInfo == null )
		{
			return;
		}
		if(mEventInfo != null && !mEventInfo.code.equals(packet.code))
		{
			return;
		}

		if( mTopSummaryInfo == null )
		{
			return;
		}

		mTopSummaryInfo = new CTopSummaryInfo();

		mTopSummaryInfo.currPrice = packet.currPrice;
		mTopSummaryInfo.change = packet.change;
		mTopSummaryInfo.changeRatio = packet.changeRatio;
		mTopSummaryInfo.changeType = packet.changeType;

		Logger.info(TAG, "CTR_4097 전문을 통해 전일종가(기준가)를 확인할 수 없음.");

		if( mTopSummaryView != null ) {
			mTopSummaryView.updateView(mTopSummaryInfo);
		}
	}

	@Override
	public void pushPacketData(CPacketData data)
	{
		// Null packets are ignored. Only CTR_4097 bodies are acted on.
		if( data == null ) {
			return;
		}

		if(Logger.enabled) Logger.debug(TAG, "pushPacketData:actionID="+data.getActionID());

		/**
		 * 실시간으로 넘어오는 전일종가, 현재가, 전일대비 , 전일대비 등을 표현한다.
		 */
		if( data.getPacketBody() instanceof CTR_4097 )
		{
			pushInternalCurrPrice((CTR_4097)data.getPacketBody());
		}
	}

	/**
	 * Shared by the QT11 and ND03 requests. The base tracker is called first, then the work is
	 * posted to the UI thread, because views and adapters are touched.
	 */
	RequestTracker mAsyncCallback = new RequestTracker()
	{
		@Override
		public void onError(String code, String actionAndKey, String msg)
		{
			super.onError(code, actionAndKey, msg);

			// On failure, progress and pull-to-refresh are ended and an alert is shown. A code
			// changed during the request is then loaded.
			post(new Runnable()
			{
				@Override public void run()
				{
					hideProgress();
					DialogHelper.showAlert(getContext(), msg, 0);
					mDiscListFrameView.onRefreshComplete();
					reloadIfCodeChanged();
				}
			});
		}

		@Override
		public void onReceived(final CPacketData packetData)
		{
			super.onReceived(packetData);

            if(Logger.enabled) Logger.verbose(TAG, "onReceived():" + packetData.toSimpleString());

            post(new Runnable()
    		{
    			@Override
    			public void run()
    			{
    				final String actionId = packetData.getActionID();

    				// For example, a request sent for "A" after the user switched to "B" has
    				// mRequestCode "A" and mCode "B", so its body is skipped. The remaining-count
    				// check below still runs, so progress ends and "B" is requested.
    				if (!mCode.equals(mRequestCode))
    				{
    					// An answer for a code the user has left is not shown.
    				}
    				else if("QT11".equals(actionId))
    				{
    					// Copies the stock's name and status flags into the shared event info. It
    					// also starts a new summary object, which pushInternalCurrPrice then needs
    					// before it applies live prices.
    					CTR_QT11 packet = (CTR_QT11)packetData.getPacketBody();

    					mEventInfo.name = packet.name;
    					mEventInfo.tradeSuspendFlag = packet.tradeSuspendFlag;
    					mEventInfo.mkAlertType = packet.mkAlertType;
    					mEventInfo.manageFlag = packet.manageFlag;
    					mEventInfo.codeType = packet.codeType;

    					mTopSummaryInfo = new CTopSummaryInfo();

    					mTopSummaryInfo.currPrice = packet.currPrice;
    					mTopSummaryInfo.change = packet.change;
    					mTopSummaryInfo.changeRatio = packet.changeRatio;
    					mTopSummaryInfo.changeType = packet.changeType;

    					Logger.info(TAG, "S046 전문을 통해 전일종가(기준가)를 확인할 수 없음.");

    					if( mTopSummaryView != null ) {
    						mTopSummaryView.updateView(mEventInfo, mTopSummaryInfo);
    					}
    				}
    				else if ("ND03".equals(actionId))
                    {
                        CTR_ND03 packet = (CTR_ND03)packetData.getPacketBody();

                        // The last row received becomes the key for the next page request. An
                        // empty page leaves the key as it was, and the refresh still completes.
                        if(packet.rowList != null && packet.rowList.size() > 0)
                        {
                            setLastKey(packet.rowList.get(packet.rowList.size()-1));
                            mDiscDataSource.addAll(packet.rowList);
                        }

                        mDiscListAdapter.notifyDataSetChanged();
                        mDiscListFrameView.onRefreshComplete();

                        postDiscUpdate(packet);
                    }

                    // 내부 큐에서 진행 중인 작업이 아직 남아 있다면 Progress를 계속 표시
                    if (getRemainCount() == 0)
                    {
                        // Runs only after every queued answer, QT11 and ND03, has arrived, so
                        // progress stays visible until both are handled.
                        hideProgress();
                        reloadIfCodeChanged();
                    }
    			}
    		});
        }
    };

	public void requestDatus()
	{
		// While progress is showing, a request is already in flight, so a second call is dropped.
		// A code changed meanwhile is asked for once the running request has ended.
		if (isShowProgress())
        {
            return;
        }

		showProgress();
		// The code is fixed here, before the background task reads mCode, so stale answers can be
		// recognised later.
		mRequestCode = mCode;

		// 기본메시지 : 데이터를 조회하는 중입니다.
        mDiscListFrameView.setEmptyViewTitleDataQuery();

		if (mTopSummaryView != null) {
			mTopSummaryView.updateView(mEventInfo);
        }

        // Network work runs off the UI thread. The answers come back later through mAsyncCallback,
        // not from this task's result.
        new BackgroundTask().execute(new BackgroundTask.Task()
        {
            @Override
            public Object run()
            {
                ConnectionContext con = ConnectionManager.getInstance().getConnection();
                try
                {
                    con.open();

                    {
                        String[] keys = new String[1];
                        keys[0] = mCode;
                        // QT11 takes the stock code as its only key.
                        con.sendAsyncRequest(mAsyncCallback, "QT11", keys);
                    }
                    {
                        String[] datas = null;

                        // With getDiscType as defined here, the second branch runs: the market is
                        // blank and mCode is sent as the stock code.
                        if(getDiscType().equals("1"))
                        {
                            datas = new String[5];
                            datas[0] = "1"; // 시세구분
                            datas[1] = String.valueOf(mKospiKosdaq); // 시장구분
                            datas[2] = getLastKey(); // 이력구분
                            datas[3] = ""; // 종목코드

                            // 조회구분(1:다음조회요청)
                            datas[4] = "1";
                            con.sendAsyncRequest(mAsyncCallback, "ND03", datas);
                        }
                        else
                        {
                            datas = new String[5];
                            datas[0] = "2"; // 시세구분
                            datas[1] = ""; // 시장구분
                            datas[2] = getLastKey(); // 이력구분
                            datas[3] = mCode; // 종목코드

                            // 조회구분(1:다음조회요청)
                            datas[4] = "1";
                            con.sendAsyncRequest(mAsyncCallback, "ND03", datas);
                        }
                    }
                }
                catch (Exception e)
                {
                    if(Logger.enabled) Logger.error(TAG, "requestDatus", e);
                    throw e;
                }
                finally
                {
                    // The connection is closed after both requests are sent, whether or not
                    // sending threw.
                    if (con != null)
                    {
                        con.close();
                    }
                }
                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result)
            {
                super.view(result);

                // A code of -1 means run failed. Progress is ended here because no callback will
                // do it, then any changed code is reloaded.
                if (result.code == -1)
                {
                    hideProgress();
                    DialogHelper.showAlert(getContext(), result.message, 0);
                    reloadIfCodeChanged();
                }
            }
        });
	}

	private void reloadIfCodeChanged()
	{
		// Reloads only when the code moved on during a request. Otherwise the shown data is
		// current.
		if (!mCode.equals(mRequestCode))
		{
			requestInit();
		}
	}

    @Override
    protected void requestInit()
    {
        // Clears the shown rows before requesting, so the new page is not added to the old code's
        // rows.
        setMoreButton();
        if(mDiscDataSource != null)
        {
            mDiscDataSource.clear();
            mDiscListAdapter.notifyDataSetChanged();
        }

        requestDatus();
    }

    @Override
    public void updateViewFlag(int flag)
    {
        // The event is re-read from DeviceInfoManager before the base view reacts to the flag.
        mEventInfo = DeviceInfoManager.getInstance().getEventInfo();

        super.updateViewFlag(flag);
    }
}
