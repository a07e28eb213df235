/*
 * Shows a chart for one of two indices, selected by mMode (1 or 2), under a top bar with toggle
 * buttons and the current price, change and change ratio. getData runs a background task that
 * sends an IX02 current-price request and an IX04 chart request. Their replies reach
 * mAsyncCallback and are handled on the view's thread, updating the top bar and the accumulated
 * mRecvTR, and the progress indicator is hidden once no requests remain. Live "4099" pushes for
 * the selected index update the top bar and go to the chart view. mTopSummaryInfo carries the
 * latest price and change type from the top bar into the chart data.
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
import android.widget.ToggleButton;

import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4099;
import common.Data.Network.Res.CTR_IX02;
import common.Data.Network.Res.CTR_IX04;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;

public class CLandChartJisuMain extends CLandChartMainAbstract
{
	private static final String TAG = CLandChartMain.class.getSimpleName();
	
	private CTopViewHolder mTopViewHolder;
	private CTopSummaryInfo mTopSummaryInfo;
	
	/**
	 * 1 or 2; getModeString maps it to the code sent in requests and matched in replies and
	 * pushes.
	 */
	private int mMode = 1;
	
	public CLandChartJisuMain(Context context)
	{
		super(context);
	}

	public CLandChartJisuMain(Context context, Bundle extras)
	{
		super(context, extras);
	}

	public CLandChartJisuMain(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void changeOrientation(int changeOrientation)
	{
		super.changeOrientation(changeOrientation);

		// Portrait stacks the top info vertically, and any other orientation lays it out
		// horizontally, matching initViewSub.
		if(mTopViewHolder != null)
		{
			if(mTopViewHolder.topInfoLayout != null)
			{
				int orientation = LinearLayout.HORIZONTAL;
				if(changeOrientation == Configuration.ORIENTATION_PORTRAIT)
				{
					orientation = LinearLayout.VERTICAL;
				}
				mTopViewHolder.topInfoLayout.setOrientation(orientation);
			}
		}
	}
	
	@Override
	protected void getData(final int chartDataType, int loadType, final String reqDate)
	{
		if(Logger.enabled == true){Logger.log(TAG, "getData():chartDataType=" + chartDataType + ", loadType=" + loadType + ", dateStr=" + reqDate);}
		// While a request is in progress this call does nothing, so overlapping loads cannot
		// start.
		boolean isProgress = isShowProgress();
		if(isProgress == true)
		{
			return;
		}
		showProgress();
		// Stored so the IX04 reply knows whether to replace the chart data (0) or append to it.
		mLoadType = loadType;
		
		BackgroundTask.Task task = new BackgroundTask.Task()
		{
			@Override
			public Object run()
			{
				ConnectionContext context = ConnectionManager.getInstance().getConnection();
				try
				{
					context.open();
					// index current price, then the chart data for the selected index
					context.sendAsyncRequest(mAsyncCallback, "IX02", new String[]{"01", getModeString()});
					// chartDataType is sent one-based, e.g. 0 becomes "1"; both requests use the
					// code for the current mode.
					context.sendAsyncRequest(mAsyncCallback, "IX04", new String[]{getModeString(), String.valueOf(chartDataType + 1), reqDate});
				}
				catch(Exception e)
				{
					throw e;
				}
				finally
				{
					// The connection is closed in every case; the replies are handled in
					// mAsyncCallback.
					if(context != null)
					{
						context.close();
					}
				}
				return null;
			}

			@Override
			public void view(BackgroundTask.TaskResult result)
			{
				super.view(result);
				// A code of -1 marks a failed task: the progress indicator is hidden and
				// result.message is shown.
				if(result.code == -1)
				{
					hideProgress();
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};
		new BackgroundTask().execute(new BackgroundTask.Task[]{task});
	}

	@Override
	protected View getMainLayout()
	{
		return LayoutInflater.from(mContext).inflate(R.layout.ui_land_chart_mainjisu, null, false);
	}

	public int getMode()
	{
		return mMode;
	}

	public String getModeString()
	{
		// Mode 2 gives "301" and every other mode gives "101", e.g. the default mode 1 gives
		// "101".
		return mMode != 2 ? "101" : "301";
	}
	
	@Override
	protected void initViewSub()
	{
		int orientation = mContext.getResources().getConfiguration().orientation;
		
		mTopViewHolder = new CTopViewHolder();
		mTopViewHolder.topInfoLayout = (LinearLayout)findViewById(R.id.top_info_layout);
		mTopViewHolder.kospiBtn = (ToggleButton)findViewById(R.id.kospi_btn);
		mTopViewHolder.kosdaqBtn = (ToggleButton)findViewById(R.id.kosdaq_btn);
		mTopViewHolder.settingBtn = (Button)findViewById(R.id.setting_btn);
		mTopViewHolder.priceText = (TextView)findViewById(R.id.price_text);
		mTopViewHolder.changeText = (TextView)findViewById(R.id.change_text);
		mTopViewHolder.changeRatioText = (TextView)findViewById(R.id.change_ratio_text);
		
		mTopViewHolder.kospiBtn.setOnClickListener(mTopViewClickListener);
		mTopViewHolder.kosdaqBtn.setOnClickListener(mTopViewClickListener);
		mTopViewHolder.settingBtn.setOnClickListener(mTopViewClickListener);
		
		// Applies a mode stored before the views existed to the toggle buttons; a mode other than
		// 1 or 2 leaves them as inflated.
		if(mMode == 1)
		{
			setKospi();
		}
		else if(mMode == 2)
		{
			setKosdaq();
		}
		
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mTopViewHolder.topInfoLayout.setOrientation(LinearLayout.VERTICAL);
		}
		else
		{
			mTopViewHolder.topInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		// Created after the views; updateTopView writes into it and the IX04 handler reads
		// currPrice and changeType from it.
		mTopSummaryInfo = new CTopSummaryInfo();
	}
	
	@Override
	public boolean onLayoutBackPressed()
	{
		// Returns the main chart type and the index mode to the caller with RESULT_OK and
		// finishes; returning true stops the activity from running its own back handling.
		Intent intent = new Intent();
		intent.putExtra(CLandChartActivity.INTENT_MAIN_CHART_TYPE, mMainChartType);
		intent.putExtra(CLandChartActivity.INTENT_JISUCHART_MODE_KEY, mMode);

		Activity activity = (Activity)mContext;
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();

		return true;
	}
	
	protected void pushInternalCurrPrice(CTR_4099 recvTr)
	{
		if(recvTr != null)
		{
			// currIndex is turned into a String by concatenation before formatting.
			updateTopView(recvTr.changeType, "" + recvTr.currIndex, recvTr.change, recvTr.changeRatio);
		}
	}
	
	@Override
	public void pushPacketData(CPacketData data)
	{
		if(data == null){return;}
		if(Logger.enabled == true){Logger.log(TAG, "pushPacketData:actionID=" + data.getActionID());}
		
		String actionID = data.getActionID();
		if("4099".equals(actionID) == true)
		{
			CTR_4099 body = (CTR_4099)data.getPacketBody();
			// Pushes for the index not shown are dropped, e.g. in mode 2 only code "301" passes.
			if(body.indexCode.equals(getModeString()) == false)
			{
				return;
			}

			pushInternalCurrPrice(body);
			if(mChartView != null)
			{
				mChartView.pushPacketData(data);
			}
		}
	}
	
	/**
	 * Checks this toggle and makes it unclickable so pressing it again cannot reload; the other
	 * toggle becomes clickable. Without views it still records mMode.
	 */
	public void setKosdaq()
	{
		mMode = 2;
		if(mTopViewHolder != null)
		{
			if(mTopViewHolder.kospiBtn != null && mTopViewHolder.kosdaqBtn != null)
			{
				mTopViewHolder.kospiBtn.setClickable(true);
				mTopViewHolder.kosdaqBtn.setClickable(false);
				mTopViewHolder.kospiBtn.setChecked(false);
				mTopViewHolder.kosdaqBtn.setChecked(true);
			}
		}
	}
	
	/**
	 * Same as setKosdaq, for mode 1.
	 */
	public void setKospi()
	{
		mMode = 1;
		if(mTopViewHolder != null)
		{
			if(mTopViewHolder.kospiBtn != null && mTopViewHolder.kosdaqBtn != null)
			{
				mTopViewHolder.kospiBtn.setClickable(false);
				mTopViewHolder.kosdaqBtn.setClickable(true);
				mTopViewHolder.kospiBtn.setChecked(true);
				mTopViewHolder.kosdaqBtn.setChecked(false);
			}
		}
	}
	
	/**
	 * Sets formatted text and change-type colours on the three fields, plus an icon on the change
	 * text, then records the raw values in mTopSummaryInfo for later IX04 replies.
	 */
	private void updateTopView(int changeType, String currPrice, String changePrice, String changeRatio)
	{
		if(mTopViewHolder == null)
		{
			return;
		}

		mTopViewHolder.priceText.setText(ViewUtil.formatPriceString(currPrice));
		mTopViewHolder.changeText.setText(ViewUtil.formatPriceString(changePrice));
		mTopViewHolder.changeRatioText.setText(ViewUtil.formatPercent(changeRatio));
		
		ViewUtil.setTitleTextColor(mContext, mTopViewHolder.priceText, changeType);
		ViewUtil.setTitleTextColor(mContext, mTopViewHolder.changeText, changeType);
		ViewUtil.setLeftIcon(mContext, mTopViewHolder.changeText, changeType);
		ViewUtil.setTitleTextColor(mContext, mTopViewHolder.changeRatioText, changeType);
		
		mTopSummaryInfo.currPrice 	= currPrice;
		mTopSummaryInfo.change 		= changePrice;
		mTopSummaryInfo.changeRatio = changeRatio;
		mTopSummaryInfo.changeType 	= changeType;
	}
	
	private static class CTopViewHolder
	{
		public LinearLayout topInfoLayout;
		public ToggleButton kospiBtn;
		public ToggleButton kosdaqBtn;
		public Button settingBtn;
		
		public TextView priceText;
		public TextView changeText;
		public TextView changeRatioText;
	}

	private OnClickListener mTopViewClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Disables the pressed view at once to block repeat taps. The two index toggles stay
			// unclickable because the setter has just made the chosen one so, while the setting
			// button is re-enabled at the end.
			v.setClickable(false);
			final int viewId = v.getId();
			if(viewId == R.id.kospi_btn)
			{
				setKospi();
				getDataInit();
			}
			else if(viewId == R.id.kosdaq_btn)
			{
				setKosdaq();
				getDataInit();
			}
			else if(viewId == R.id.setting_btn)
			{
				mChartSettingHolder.showDep1();
			}
			if(viewId != R.id.kospi_btn && viewId != R.id.kosdaq_btn)
			{
				v.setClickable(true);
			}
		}
	};

	/**
	 * Chart data kept across loads; rows from non-initial IX04 replies are merged into it.
	 */
	private CTR_IX04 mRecvTR;
	
	RequestTracker mAsyncCallback = new RequestTracker()
	{
		@Override
		public void onError(String actionID, final String statCode, final String statMsg)
		{
			super.onError(actionID, statCode, statMsg);
			// Posted to the view's thread before touching the UI: the progress indicator is hidden
			// and statMsg is shown.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					hideProgress();
					DialogHelper.showAlert(getContext(), statMsg, 0);
				}
			});
		}

		@Override
		public void onReceived(final CPacketData packetData)
		{
			super.onReceived(packetData);

			if(Logger.enabled == true){Logger.debug(TAG, "onReceived():" + packetData.toSimpleString());}

			// Reply handling is posted to the view's thread so it can update widgets.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					String actionID = packetData.getActionID();
					if("IX02".equals(actionID) == true)
					{
						CTR_IX02 recvTR = (CTR_IX02)packetData.getPacketBody();
						if(recvTR == null)
						{
							Logger.error(TAG, "S326 지수 현재가 정보가 올바르지 않아 동작이 무시됨");
							return;
						}

						CTR_IX02.RowData rowData = null;
						// The first row whose stockCode matches the current mode's code ("101" for
						// mode 1, "301" for mode 2) is used.
						for(CTR_IX02.RowData row: recvTR.rowList)
						{
							if(mMode == 1 && row.stockCode.equals("101") == true)
							{
								rowData = row;
								break;
							}
							else if(mMode == 2 && row.stockCode.equals("301") == true)
							{
								rowData = row;
								break;
							}
						}

						// Returning here, as after the null check above, skips the progress check
						// at the end of run.
						if(rowData == null)
						{
							Logger.error(TAG, "S326 지수 현재가 정보를 찾을 수 없어 동작이 무시됨");
							return;
						}
						
						// changeType arrives as text and is parsed to the int used for colours and
						// icons; a non-numeric value throws NumberFormatException.
						int changeType0 	= Integer.parseInt(rowData.changeType);
						String currPrice0 	= rowData.currentPrice;
						String change0 		= rowData.changeAmount;
						String changeRatio0	= rowData.changeRatio;
						
						updateTopView(changeType0, currPrice0, change0, changeRatio0);
					}
					else if("IX04".equals(actionID) == true)
					{
						CTR_IX04 recvTR = (CTR_IX04)packetData.getPacketBody();
						// a non-initial load appends the received rows to the existing data
						if(mRecvTR != null && mLoadType != 0)
						{
							if(recvTR.rowList != null)
							{
								// E.g. 100 held rows plus a reply of 50 gives listCnt 150. A reply
								// with no rowList leaves the data as it was, but the data is still
								// passed to the chart below.
								mRecvTR.listCnt += recvTR.listCnt;
								mRecvTR.rowList.addAll(recvTR.rowList);
								mRecvTR.isUpdate = true;
							}
						}
						else
						{
							mRecvTR = recvTR;
						}
						
						// The price and change type come from the top bar's latest values, set by
						// an IX02 reply or a 4099 push.
						mRecvTR.currPrice = CChartUtil.convertCurrIndexRevisionValue(mTopSummaryInfo.currPrice);
						mRecvTR.changeType = mTopSummaryInfo.changeType;
						mChartView.setChartData(mRecvTR, mMainChartType);
					}
					
					// The progress indicator is hidden only when getRemainCount reports zero.
					if(getRemainCount() == 0)
					{
						hideProgress();
					}
				}
			});
		}
	};
}
