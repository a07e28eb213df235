/*
 * Overtime order-book screen built on CInterestAskingPriceMain. Each constructor sets mIsOvertime
 * once super returns. getData sends QT05 in the background. Its response fills the header, the
 * sell and buy row lists, the asking-price block, the overtime totals, the stock summary and the
 * expected-price panel. CTR_4097 pushes update price and summary, and CTR_4098 pushes rebuild the
 * order book, both only for the displayed code after a first response.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_4098;
import common.Data.Network.Res.CTR_QT05;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.Interest.CTopSummaryInfo;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.DataUtils;
import common.util.Logger;

import java.util.Collections;

public class CInterestOverAskingPriceMain extends CInterestAskingPriceMain
{
	private static final String TAG = CInterestOverAskingPriceMain.class.getSimpleName();

	public CInterestOverAskingPriceMain(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Set after super returns, so any code run inside the superclass constructor sees the
		// flag's earlier value.
		mIsOvertime = true;
	}

	public CInterestOverAskingPriceMain(Context context, Bundle extras)
	{
		super(context, extras);

		mIsOvertime = true;
	}

	public CInterestOverAskingPriceMain(Context context)
	{
		super(context);

		mIsOvertime = true;
	}

	/**
	 * The detail button opens CInterestCurrentActivity with type 12 and request code 1032 when the
	 * context is a CCommonActivity; otherwise it finishes the activity. The conclusion panel
	 * starts hidden, and the overtime total layout is hidden whenever mIsOvertime is set.
	 */
	@Override
	protected void initAfterView()
	{
		mSummaryHolder.detailBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Click is disabled only while this synchronous handler runs and is re-enabled
				// before it returns.
				view.setClickable(false);
				
				// 상세 정보 팝업을 보여준다.
				CBaseActivity parent = (CBaseActivity)mContext;
				if (parent instanceof CCommonActivity)
				{
					Intent intent = new Intent(mContext, CInterestCurrentActivity.class);
					intent.putExtra("_intent_interest_current_type", 12);
					parent.startActivityForResult(intent, 1032);
				}
				else
				{
					parent.finish();
				}
				
				view.setClickable(true);
			}
		});
		
		mConclutionHolder.rootView.setVisibility(View.GONE);
		
		if (mIsOvertime)
		{
			mTotalOvertimeHolder.overtimeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same guard and stale-check pattern as the other getData, but the result is a two-slot array.
	 */
	@Override
	protected void getData()
	{
		if (isShowProgress())
			return;

		showProgress();

		if (mTopSummaryView != null)
			mTopSummaryView.updateView(mEventInfo);

		final String reqCode = mEventInfo.code;
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run()
			{
				// Only slot 0 is filled, with the QT05 body, and view reads only that slot.
				CPacketBody[] responseObject = new CPacketBody[2];
				ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
				try
				{
					connectionContext.open();
					responseObject[0] = connectionContext.sendRequest("QT05", new String[] { mEventInfo.code }).getPacketBody();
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

				return responseObject;
			}

			@Override
			public void view(BackgroundTask.TaskResult result)
			{
				super.view(result);
				// Hidden first so that the re-request for a changed event passes the
				// isShowProgress guard.
				hideProgress();
				// The event changed while this request ran: drop the response and load the current event.
				if (!reqCode.equals(mEventInfo.code))
				{
					getData();
					return;
				}
				if (result.code == 0 && result.data != null)
				{
					CPacketBody[] resObjects = (CPacketBody[]) result.data;

					CTR_QT05 resultObj = (CTR_QT05) resObjects[0];

					mEventInfo.name = resultObj.name;
					mEventInfo.codeType = resultObj.codeType;

					mTopSummaryInfo = new CTopSummaryInfo();
					mTopSummaryInfo.currPrice = resultObj.currPrice;
					mTopSummaryInfo.change = resultObj.change;
					mTopSummaryInfo.changeRatio = resultObj.changeRatio;
					mTopSummaryInfo.changeType = resultObj.changeType;
					// QT05 supplies basePrice, which later CTR_4097 pushes carry forward and
					// CTR_4098 pushes read.
					mTopSummaryInfo.basePrice = resultObj.basePrice;

					if (mTopSummaryView != null)
						mTopSummaryView.updateView(mEventInfo, mTopSummaryInfo);

					// Ask rows are copied and then reversed, so received prices [a1, a2, a3] are
					// stored as [a3, a2, a1]; bid rows keep their received order. Both lists are
					// dereferenced directly, so the response must carry them.
					mRowListSell.clear();
					int askSize = resultObj.askRowList.size();
					for (int i = 0; i < askSize; i++)
					{
						CTR_QT05.RowData rowData = resultObj.askRowList.get(i);
						CAskingPriceInfo priceInfo = new CAskingPriceInfo(rowData.price, rowData.volume);
						mRowListSell.add(priceInfo);
					}
					Collections.reverse(mRowListSell);

					mRowListBuy.clear();
					int bidSize = resultObj.bidRowList.size();
					for (int i = 0; i < bidSize; i++)
					{
						CTR_QT05.RowData rowData = resultObj.bidRowList.get(i);
						CAskingPriceInfo priceInfo = new CAskingPriceInfo(rowData.price, rowData.volume);
						mRowListBuy.add(priceInfo);
					}

					// 호가
					updateAskingPrice(resultObj.currPrice, resultObj.basePrice, resultObj.totAskSize, resultObj.totBidSize, true);

					// 시간외 총잔량
					updateTotalOvertime(resultObj.totAskSize, resultObj.totBidSize, resultObj.overTmAskSize, resultObj.overTmBidSize);

					// 주식정보
					updateSummary(resultObj.basePrice, null, resultObj.openPrice, resultObj.highPrice, resultObj.lowPrice, resultObj.upperPrice,
							resultObj.lowerPrice);

					// A predicted price above zero shows the expected-price panel. For example,
					// "1250" parses to 1250 and shows it, while "0" hides it. The conclusion panel
					// is hidden in both branches.
					if (DataUtils.parseInt(resultObj.predPrice) > 0)
					{
						mPreConcHolder.rootView.setVisibility(View.VISIBLE);
						mConclutionHolder.rootView.setVisibility(View.GONE);
						
						// 동시호가 예상
						updatePreConc(resultObj.predPrice, resultObj.predChangeType, resultObj.predChange, resultObj.predChangeRatio,
								resultObj.predVolume);
					}
					else
					{
						mPreConcHolder.rootView.setVisibility(View.GONE);
						mConclutionHolder.rootView.setVisibility(View.GONE);
					}

					// Runs only on the success path, after every block has been filled.
					updateViewAfterLoading();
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
	 * Rebuilds both row lists from the pushed packet using each row's size field. The ask list is
	 * reversed as in getData. Current and base price come from the last summary, which is why a
	 * null summary skips the push.
	 */
	protected void pushInternalAskingPrice(CTR_4098 packet)
	{
		if (mEventInfo == null)
			return;

		if (!mEventInfo.code.equals(packet.code))
			return;

		if (mTopSummaryInfo == null)
			return;

		// 호가 데이터 변경
		mRowListSell.clear();
		int askSize = packet.askRowList.size();
		for (int i = 0; i < askSize; i++)
		{
			CTR_4098.RowData rowData = packet.askRowList.get(i);
			CAskingPriceInfo priceInfo = new CAskingPriceInfo(rowData.price, rowData.size);
			mRowListSell.add(priceInfo);
		}
		Collections.reverse(mRowListSell);

		mRowListBuy.clear();
		int bidSize = packet.bidRowList.size();
		for (int i = 0; i < bidSize; i++)
		{
			CTR_4098.RowData rowData = packet.bidRowList.get(i);
			CAskingPriceInfo priceInfo = new CAskingPriceInfo(rowData.price, rowData.size);
			mRowListBuy.add(priceInfo);
		}

		// 호가
		updateAskingPrice(mTopSummaryInfo.currPrice, mTopSummaryInfo.basePrice, packet.totAskSize, packet.totBidSize, false);

		// 시간외 총잔량
		updateTotalOvertime(packet.totAskSize, packet.totBidSize, packet.overTotAskSize, packet.overTotBidSize);

		if (DataUtils.parseInt(packet.predPrice) > 0)
		{
			mPreConcHolder.rootView.setVisibility(View.VISIBLE);
			mConclutionHolder.rootView.setVisibility(View.GONE);
			
			// 동시호가 예상
			updatePreConc(packet.predPrice, packet.predChangeType, packet.predChange, "" + packet.predChangeRatio, packet.predVolume);
		}
		else
		{
			mPreConcHolder.rootView.setVisibility(View.GONE);
			mConclutionHolder.rootView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps basePrice and replaces the header price. It also refreshes open, high and low in the
	 * summary; the slots that getData fills with upper and lower limits get null here.
	 */
	@Override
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

		updateSummary(basePrice, null, packet.openPrice, packet.highPrice, packet.lowPrice, null, null);
	}

	/**
	 * Sends CTR_4097 bodies to the price update and CTR_4098 bodies to the order-book update;
	 * other bodies and null are ignored.
	 */
	@Override
	public void pushPacketData(CPacketData pushPacketData)
	{
		if (pushPacketData == null)
			return;

		if (Logger.enabled)
			Logger.debug(TAG, "pushPacketData:actionID=" + pushPacketData.getActionID());

		if (pushPacketData.getPacketBody() instanceof CTR_4097)
			pushInternalCurrPrice((CTR_4097) pushPacketData.getPacketBody());
		else if (pushPacketData.getPacketBody() instanceof CTR_4098)
			pushInternalAskingPrice((CTR_4098) pushPacketData.getPacketBody());
	}
}
