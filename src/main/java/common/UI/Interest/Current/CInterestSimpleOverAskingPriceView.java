/*
 * The overtime variant of the price ladder view. It reuses the parent's layout, click handling and
 * adapter updates, but loads its snapshot with a "QT05" request parsed as CTR_QT05. Live ladder
 * pushes arrive as CTR_4098 instead of CTR_4198. CTR_4097 price pushes are handled exactly as in
 * the parent. Each constructor sets mIsOvertime to true only after the parent constructor has run
 * initView and initAfterView.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;

import common.Data.StockQuote;
import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_4098;
import common.Data.Network.Res.CTR_QT05;
import common.UI.Interest.CTopSummaryInfo;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.Collections;

public class CInterestSimpleOverAskingPriceView extends CInterestSimpleAskingPriceView
{
     private static final String TAG = "CInterestSimpleOverAskingPriceView";
    
    public CInterestSimpleOverAskingPriceView(Context context) 
    { 
        super(context); 
        mIsOvertime = true;
    }

    public CInterestSimpleOverAskingPriceView(Context context, Bundle data) 
    { 
        super(context, data); 
        mIsOvertime = true;
    }

    public CInterestSimpleOverAskingPriceView(Context context, AttributeSet attrs) 
    { 
        super(context, attrs); 
        mIsOvertime = true;
    }

    /**
     * Differs from the parent only in the "QT05" request and the CTR_QT05 result type, and it does
     * not add the event to the recent list. The null-callBack rules for progress and task type are
     * the same as in the parent.
     */
    @Override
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
                    // mEventInfo must be non-null here, as in the parent.
                    packetBody = conn.sendRequest("QT05", new String[]{ mEventInfo.code }).getPacketBody();
                }
                catch (Exception e)
                {
                    throw e;
                }
                finally
                {
                    // The connection is closed even when the request throws, and the exception is
                    // rethrown.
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

                // A zero code with data means success. Otherwise an alert is shown, and any
                // callBack fails only once the alert is dismissed.
                if (result.code == 0 && result.data != null)
                {
                    CTR_QT05 ctr = (CTR_QT05)result.data;
                    mAskEventInfo = new StockQuote(ctr);
                    mTopSummaryInfo = new CTopSummaryInfo();
                    mTopSummaryInfo.currPrice = ctr.currPrice;
                    mTopSummaryInfo.change = ctr.change;
                    mTopSummaryInfo.changeRatio = ctr.changeRatio;
                    mTopSummaryInfo.changeType = ctr.changeType;
                    mTopSummaryInfo.basePrice = ctr.basePrice;

                    if (mUpperPriceText != null)
                    {
                        mUpperPriceText.setText(ViewUtil.formatWholeNumber(ctr.upperPrice));
                        mLowerPriceText.setText(ViewUtil.formatWholeNumber(ctr.lowerPrice));
                    }

                    mRowList.clear();
                    int askRowListSize = ctr.askRowList.size();
                    for (int i = 0; i < askRowListSize; i++) {
                        CTR_QT05.RowData rowData = ctr.askRowList.get(i);
                        CAskingPriceInfo askingInfo = new CAskingPriceInfo(rowData.price, rowData.volume);
                        mRowList.add(askingInfo);
                    }

                    // Example: asks [a1,a2] and bids [b1] give [a2,a1,b1], matching the parent's
                    // row order.
                    Collections.reverse(mRowList);

                    int bidRowListSize = ctr.bidRowList.size();
                    for (int i = 0; i < bidRowListSize; i++) {
                        CTR_QT05.RowData rowData = ctr.bidRowList.get(i);
                        CAskingPriceInfo askingInfo = new CAskingPriceInfo(rowData.price, rowData.volume);
                        mRowList.add(askingInfo);
                    }

                    // Passes true so a new adapter is built with the snapshot's base and current
                    // prices.
                    updateAskingPrice(ctr.currPrice, ctr.basePrice, ctr.totAskSize, ctr.totBidSize, true);
                    updateViewAfterLoading();
                    if (callBack != null)
                        callBack.onRequestProcessComplete();
                }
                else
                {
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
     * This overloads rather than overrides the parent's CTR_4198 handler, because the parameter
     * type differs. Only this class's pushPacketData calls it.
     */
    protected void pushInternalAskingPrice(CTR_4098 ctr)
    {
        if (mEventInfo == null || mEventInfo.code.equals(ctr.code) == false)
            return;
        if (mTopSummaryInfo == null)
            return;

        mRowList.clear();

        int askRowListSize = ctr.askRowList.size();
        for (int i = 0; i < askRowListSize; i++) {
            CTR_4098.RowData rowData = ctr.askRowList.get(i);
            CAskingPriceInfo askingInfo = new CAskingPriceInfo(rowData.price, rowData.size);
            mRowList.add(askingInfo);
        }

        Collections.reverse(mRowList);

        int bidRowListSize = ctr.bidRowList.size();
        for (int i = 0; i < bidRowListSize; i++) {
            CTR_4098.RowData rowData = ctr.bidRowList.get(i);
            CAskingPriceInfo askingInfo = new CAskingPriceInfo(rowData.price, rowData.size);
            mRowList.add(askingInfo);
        }

        // Passes false so the adapter is kept and only receives the summary's current price.
        updateAskingPrice(mTopSummaryInfo.currPrice, mTopSummaryInfo.basePrice, ctr.totAskSize, ctr.totBidSize, false);
    }

    @Override
    protected void pushInternalCurrPrice(CTR_4097 ctr)
    {
        if (mEventInfo == null || mEventInfo.code.equals(ctr.code) == false)
            return;

        if (mTopSummaryInfo == null)
            return;

        // The snapshot's basePrice is kept, because the push fields replace the other summary
        // values.
        String basePrice = mTopSummaryInfo.basePrice;
        mTopSummaryInfo = new CTopSummaryInfo();
        mTopSummaryInfo.currPrice = ctr.currPrice;
        mTopSummaryInfo.change = ctr.change;
        mTopSummaryInfo.changeRatio = ctr.changeRatio;
        mTopSummaryInfo.changeType = ctr.changeType;
        mTopSummaryInfo.basePrice = basePrice;
    }

    @Override
    public void pushPacketData(CPacketData data)
    {
        if (data == null)
            return;

        if (Logger.debugEnabled)
            Logger.debug(TAG, "pushPacketData:actionID=" + data.getActionID());

        // Only CTR_4097 and CTR_4098 bodies are applied. A CTR_4198 body is ignored in this view.
        if (data.getPacketBody() instanceof CTR_4097)
            pushInternalCurrPrice((CTR_4097)data.getPacketBody());
        else if (data.getPacketBody() instanceof CTR_4098)
            pushInternalAskingPrice((CTR_4098)data.getPacketBody());
    }

}
