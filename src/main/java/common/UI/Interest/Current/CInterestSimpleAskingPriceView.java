/*
 * Shows one event's price ladder in a ListView, with upper and lower limit prices above it, and
 * reports the price the user taps. getData fetches a full snapshot with a "QT04" request on a
 * BackgroundTask, then fills mTopSummaryInfo and mRowList and builds a new adapter. pushPacketData
 * then applies live pushes for the same event code: CTR_4097 replaces the current price and
 * CTR_4198 rebuilds the rows. Both push handlers do nothing until a snapshot has set
 * mTopSummaryInfo. Taps on the limit layouts or on list rows reach the registered
 * IAskingPriceCallback as a CAskingPriceInfo.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.StockQuote;
import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_4198;
import common.Data.Network.Res.CTR_QT04;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.Menu.IContentPageEventListener;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CInterestSimpleAskingPriceView extends CBaseView implements ISimpleAskingBaseLayout, IContentPageEventListener
{
    protected static final String TAG = "CInterestSimpleAskingPriceView";

    protected Context mContext;
    protected CEventInfo mEventInfo;
    protected ListView mListView;
    protected CSimpleAskingPriceListAdapter mAdapter;
    /**
     * Ask rows in reverse packet order, followed by bid rows in packet order. This same list
     * instance is passed to each new adapter and is cleared and refilled in place.
     */
    protected List<CAskingPriceInfo> mRowList = new ArrayList<>();
    /**
     * Stays null until the first successful snapshot, so live pushes that arrive before it are
     * dropped. Its basePrice comes only from the snapshot.
     */
    protected CTopSummaryInfo mTopSummaryInfo;
    protected LinearLayout mUpperPriceLayout;
    protected LinearLayout mLowerPriceLayout;
    protected TextView mUpperPriceText;
    protected TextView mLowerPriceText;
    protected IAskingPriceCallback mAskingPriceCallback;
    /**
     * Stays false in this class. The overtime subclass sets it true after super() returns, so
     * initView and initAfterView always run while it is still false.
     */
    protected boolean mIsOvertime;

    public static final int MAX_ROLLING_COUNT = 10;

    /**
     * Reset to null at the start of every getData, so getAskEventInfo returns null while a request
     * is pending and after a failed one.
     */
    protected StockQuote mAskEventInfo;

    public StockQuote getAskEventInfo() {
        return mAskEventInfo;
    }

    public CInterestSimpleAskingPriceView(Context context)
    {
        super(context);
        mContext = context;

        // initView must run first because it inflates the layout and sets the fields that subclass
        // hooks in initAfterView may read.
        initView();
        initAfterView();
    }

    public CInterestSimpleAskingPriceView(Context context, Bundle data)
    {
        super(context, data);
        mContext = context;

        initView();
        initAfterView();
    }

    public CInterestSimpleAskingPriceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;

        initView();
        initAfterView();
    }

    protected void initView()
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent and then added with MATCH_PARENT params, so the content fills
        // this view.
        View contentView = inflater.inflate(R.layout.ui_interest_current_simple_asking_price_main, null, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(contentView, params);

        mUpperPriceLayout = (LinearLayout)findViewById(R.id.upper_price_layout);
        mLowerPriceLayout = (LinearLayout)findViewById(R.id.lower_price_layout);
        mUpperPriceText = (TextView)findViewById(R.id.upper_price_text);
        mLowerPriceText = (TextView)findViewById(R.id.lower_price_text);
        mListView = (ListView)findViewById(R.id.asking_price_listview);

        mUpperPriceLayout.setOnClickListener(mClickListener);
        mLowerPriceLayout.setOnClickListener(mClickListener);

        // The starting event comes from the DeviceInfoManager singleton. getData reads
        // mEventInfo.code, so this must be non-null before any reload.
        mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
    }

    protected void initAfterView() {}

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data)
    {
        // For this request code the event is re-read but not reloaded. Returning false leaves the
        // result unhandled for the caller.
        if (requestCode == 1032)
            this.mEventInfo = DeviceInfoManager.getInstance().getEventInfo();

        return false;
    }

    @Override
    public boolean onLayoutBackPressed()
    {
        return false;
    }

    @Override
    public void updateViewFlag(int flag)
    {
        // The flag is ignored. The current event is re-read and reloaded with the progress
        // indicator shown.
        mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
        getData(null);
    }

    @Override
    public void updateViewFlag(int flag, final IAskingRequestEventInfoTrCallBack callBack) {
        // Unlike the one-argument form, this keeps the current mEventInfo. A non-null callback
        // suppresses the progress indicator.
        getData(callBack);
    }

    @Override
    public void onUpdateEventChanged(CEventInfo eventInfo){
        mEventInfo = eventInfo;
        getData(null);
    }

    @Override
    public void onUpdateEventChanged(CEventInfo eventInfo, IAskingRequestEventInfoTrCallBack back) {
        mEventInfo = eventInfo;
        getData(back);
    }

    @Override
    public void preContentPageOut()
    {
        // Drops the shared connection when the page is left, which interrupts any request still in
        // flight.
        ConnectionManager.getInstance().disconnect();
    }

    protected View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            TextView priceText = null;
            int id = view.getId();
            if (id == R.id.upper_price_layout)
            {
                priceText = mUpperPriceText;
            }
            else if (id == R.id.lower_price_layout)
            {
                priceText = mLowerPriceText;
            }

            if (priceText != null && mAskingPriceCallback != null)
            {
                // The displayed text was written with ViewUtil.formatWholeNumber, so it is
                // normalized back before use. Volume is "0" because a limit price has no quantity.
                CAskingPriceInfo askingPriceInfo = new CAskingPriceInfo(DataUtils.normalizeNumber(priceText.getText().toString()), "0");
                mAskingPriceCallback.onSelected(askingPriceInfo);
            }
        }
    };

    /**
     * A null callBack means a user-visible load: the progress indicator is shown and a
     * context-bound BackgroundTask is used. With a callBack the load is silent, and the callBack
     * learns whether it completed or failed.
     */
    protected void getData(final IAskingRequestEventInfoTrCallBack callBack)
    {
        if (callBack == null) {
            showProgress();
        }
        mAskEventInfo = null;
        BackgroundTask.Task task = new BackgroundTask.Task()
        {
            @Override
            public Object run()
            {
                CPacketBody packetBody = null;
                ConnectionContext conn = ConnectionManager.getInstance().getConnection();
                try
                {
                    conn.open();
                    // Requests the snapshot for the current event code. mEventInfo must be
                    // non-null here.
                    packetBody = conn.sendRequest("QT04", new String[]{ mEventInfo.code }).getPacketBody();
                    // The recent-event update has its own try, so a failure there is only logged
                    // and the fetched packet is still returned.
                    try {
                        CEventDataManager.addLatelyEvent(mContext, mEventInfo);
                    } catch (Exception e) {
                        Logger.error(TAG, "lately event add", e);
                    }
                }
                catch (Exception e)
                {
                    throw e;
                }
                finally
                {
                    // The connection is closed whether or not the request threw.
                    if (conn != null)
                        conn.close();
                }
                return packetBody;
            }

            @Override
            public void view(BackgroundTask.TaskResult result)
            {
                super.view(result);
                if (callBack == null)
                    hideProgress();
                // A zero code with data counts as success. Anything else shows result.message
                // instead.
                if (result.code == 0 && result.data != null)
                {
                    CTR_QT04 ctr = (CTR_QT04)result.data;
                    mAskEventInfo = new StockQuote(ctr);
                    mTopSummaryInfo = new CTopSummaryInfo();
                    mTopSummaryInfo.currPrice = ctr.currPrice;
                    mTopSummaryInfo.change = ctr.change;
                    mTopSummaryInfo.changeRatio = ctr.changeRatio;
                    mTopSummaryInfo.changeType = ctr.changeType;
                    mTopSummaryInfo.basePrice = ctr.basePrice;

                    // Only the upper text is checked, because initView sets both texts together.
                    if (mUpperPriceText != null)
                    {
                        mUpperPriceText.setText(ViewUtil.formatWholeNumber(ctr.upperPrice));
                        mLowerPriceText.setText(ViewUtil.formatWholeNumber(ctr.lowerPrice));
                    }

                    mRowList.clear();
                    int askRowListSize = ctr.askRowList.size();
                    for (int i = 0; i < askRowListSize; i++) {
                        CTR_QT04.RowData rowData = ctr.askRowList.get(i);
                        CAskingPriceInfo askingInfo = new CAskingPriceInfo(rowData.price, rowData.volume);
                        mRowList.add(askingInfo);
                    }

                    // Example: asks [a1,a2,a3] and bids [b1,b2] give [a3,a2,a1,b1,b2]. The first
                    // ask and first bid in the packet end up adjacent in the middle of the list.
                    Collections.reverse(mRowList);

                    int bidRowListSize = ctr.bidRowList.size();
                    for (int i = 0; i < bidRowListSize; i++) {
                        CTR_QT04.RowData rowData = ctr.bidRowList.get(i);
                        CAskingPriceInfo askingInfo = new CAskingPriceInfo(rowData.price, rowData.volume);
                        mRowList.add(askingInfo);
                    }

                    // Passes true so a fresh adapter is built with the new base and current
                    // prices.
                    updateAskingPrice(ctr.currPrice, ctr.basePrice, ctr.totAskSize, ctr.totBidSize, true);
                    updateViewAfterLoading();
                    if (callBack != null)
                        callBack.onRequestProcessComplete();
                }
                else
                {
                    // On failure the callBack is told only after the alert is dismissed.
                    DialogHelper.showAlert(mContext, result.message, 0, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (callBack != null) {
                                callBack.onRequestProcessFailed();
                            }
                        }
                    });
                }
            }
        };

        if (callBack == null)
            new BackgroundTask(mContext).execute(task);
        else
            new BackgroundTask().execute(task);
    }

    /**
     * Ignores pushes for other codes and pushes that arrive before a snapshot. The new price
     * reaches the list only on the next ladder update.
     */
    protected void pushInternalCurrPrice(CTR_4097 ctr)
    {
        if (mEventInfo == null || mEventInfo.code.equals(ctr.code) == false)
            return;

        if (mTopSummaryInfo == null)
            return;

        // basePrice is carried over from the snapshot, because the fresh summary is filled only
        // from the push fields.
        String basePrice = mTopSummaryInfo.basePrice;
        mTopSummaryInfo = new CTopSummaryInfo();
        mTopSummaryInfo.currPrice = ctr.currPrice;
        mTopSummaryInfo.change = ctr.change;
        mTopSummaryInfo.changeRatio = ctr.changeRatio;
        mTopSummaryInfo.changeType = ctr.changeType;
        mTopSummaryInfo.basePrice = basePrice;
    }

    /**
     * Rebuilds the rows in the same order as getData, then passes false so the existing adapter is
     * kept and only its compare price changes.
     */
    protected void pushInternalAskingPrice(CTR_4198 ctr)
    {
        if (mEventInfo == null || mEventInfo.code.equals(ctr.code) == false)
            return;
        if (mTopSummaryInfo == null)
            return;

        mRowList.clear();

        int askRowListSize = ctr.askRowList.size();
        for (int i = 0; i < askRowListSize; i++) {
            CTR_4198.RowData rowData = ctr.askRowList.get(i);
            CAskingPriceInfo askingInfo = new CAskingPriceInfo(rowData.price, rowData.size);
            mRowList.add(askingInfo);
        }

        Collections.reverse(mRowList);

        int bidRowListSize = ctr.bidRowList.size();
        for (int i = 0; i < bidRowListSize; i++) {
            CTR_4198.RowData rowData = ctr.bidRowList.get(i);
            CAskingPriceInfo askingInfo = new CAskingPriceInfo(rowData.price, rowData.size);
            mRowList.add(askingInfo);
        }

        updateAskingPrice(mTopSummaryInfo.currPrice, mTopSummaryInfo.basePrice, ctr.totAskSize, ctr.totBidSize, false);
    }

    /**
     * Dispatches by packet body type. Any other body type is ignored.
     */
    @Override
    public void pushPacketData(CPacketData data)
    {
        if (data == null)
            return;

        if (Logger.debugEnabled)
            Logger.debug(TAG, "pushPacketData:actionID=" + data.getActionID());

        if (data.getPacketBody() instanceof CTR_4097)
            pushInternalCurrPrice((CTR_4097)data.getPacketBody());
        else if (data.getPacketBody() instanceof CTR_4198)
            pushInternalAskingPrice((CTR_4198)data.getPacketBody());
    }

    protected CSimpleAskingPriceListAdapter.OnPopupClickListener mPopupClickListener = new CSimpleAskingPriceListAdapter.OnPopupClickListener() {
        @Override
        public void onClick(View v, MotionEvent event) {
            // The clicked view's tag must hold a CAskingPriceInfo for this cast to succeed.
            CAskingPriceInfo info = (CAskingPriceInfo)v.getTag();
            if (mAskingPriceCallback != null) {
                mAskingPriceCallback.onSelected(info);
            }
        }
    };

    public void setAskingPriceCallback(IAskingPriceCallback callback)
    {
        mAskingPriceCallback = callback;
    }

    /**
     * Example: currPrice "12300" and basePrice "12000" parse to 12300 and 12000. With
     * isFullUpdate, or with no adapter yet, a new adapter is bound with both values. Otherwise
     * only updateCompareValue(12300) is called.
     */
    protected void updateAskingPrice(String currPrice, String basePrice, String totAskSize, String totBidSize, boolean isFullUpdate)
    {
        if (mListView == null)
            return;

        int currentPrice = DataUtils.parseInt(currPrice);
        int prevClosing = DataUtils.parseInt(basePrice);

        if (mAdapter == null || isFullUpdate) {
            mAdapter = new CSimpleAskingPriceListAdapter(mContext, mRowList, currentPrice, prevClosing);
            mAdapter.setOnPopupClickListener(mPopupClickListener);
            mListView.setAdapter(mAdapter);
        }
        else {
            mAdapter.updateCompareValue(currentPrice);
        }
    }

    protected void updateViewAfterLoading()
    {
        // Delayed by 100 ms so the list has laid out its rows before visible positions are read.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListView != null && mListView.getAdapter() != null) {
                    int count = mListView.getAdapter().getCount();
                    int visible = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
                    // Example: 20 rows with rows 0 to 9 showing gives visible 9 and y 11, so the
                    // selection moves to 11/2 = 5. Rows 5 to 14 then show, with the ask/bid
                    // boundary near the middle.
                    int y = count - visible;
                    mListView.setSelection(y / 2);
                }
            }
        }, 100);
    }
}
