/*
 * Shows the account's stock holdings as a pull-to-refresh list with four summary totals above it,
 * using transaction E3710. getData sends the request on a background task that connects, sends,
 * reads the body and always disconnects; its view() callback then refreshes the totals and either
 * replaces mRecvTR or appends a further page to it before handing it to the list adapter. The
 * footer asks for the next page only while mRecvTR carries non-blank tailCode1 and tailCode3, and
 * tailCode1 is sent back as the continuation key. Tapping a stock row opens the order-ask screen
 * pre-filled from that row.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.WelriDex.WRTStock.Data.CCreditType;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3710;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.DisplayFormat;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.UI.CBaseActivity;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Order.COrderAskInfo;
import common.network.BackgroundTask;
import common.Data.UserCredentials;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.ViewUtil;

public class CAccountHoldingView extends CAccountBaseFrameView {
	
	private CPullToRefreshListView mRefreshListView;
	private ListView mRealListView;
	/**
	 * Response the list shows. It is replaced on a first-page load and grown in place on a page
	 * append, and its tailCode1 is the key for the next page.
	 */
	private CResWRTrE3710 mRecvTR;
	private CAccountHoldingListAdapter mAdapter;
	private CHoldingTotalHolder mTotalHolder;
		
	/**
	 * Holds the four summary text views. initView looks them up once and setHoldingTotal writes
	 * them after each successful load.
	 */
	private static class CHoldingTotalHolder {
		public TextView mTotal1TextView;
		public TextView mTotal2TextView;
		public TextView mTotal3TextView;
		public TextView mTotal4TextView;
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A null item, such as a row with no data behind it, ends the handler without doing
			// anything.
			CResWRTrE3710.RowData data = (CResWRTrE3710.RowData)parent.getItemAtPosition(position);
			if(data == null)
				return;			
			// Codes that fail the stock-code check get a message dialog instead of opening the
			// order screen.
			if(DisplayFormat.isValidStockCode(data.itemCode)) {
				Bundle bundle = new Bundle();
				// These three depth ids pick the menu path that doSelectMenu opens: order, then
				// order ask.
				bundle.putInt("_intent_one_depth_id", 3000000);
				bundle.putInt("_intent_two_depth_id", COrderSubMenuFactory.ORDER_ORDER);
				bundle.putInt("_intent_three_depth_id", COrderSubMenuFactory.ORDER_ORDER_ASK);
				// The empty credit type is replaced on the row object itself. The credit-flag lookup
				// and mCreditTypeCode then see the same value, and later taps on this row see it too.
				if ("".equals(data.creditType))
					data.creditType = "현금";
				COrderAskInfo orderInfo = new COrderAskInfo(CCreditType.getCreditCodeFlag(data.creditType));
				orderInfo.mEventCode = data.itemCode;
				// The order form starts with the row's current price as the price and the whole
				// held quantity as the amount.
				orderInfo.setPrice(data.currentPrice);
				orderInfo.setAmount(data.quantity);
				orderInfo.mCreditTypeCode = data.creditType;
				orderInfo.mDateStr = data.loanDate;
				bundle.putParcelable("_intent_bk_askinfo", orderInfo);
				((CBaseActivity)mContext).doSelectMenu(bundle);				
			} else
				DialogHelper.showMessageDialog(mContext, "종목 선택 오류", "주식종목 외에는 주문 서비스를 이용 하실 수 없습니다.", 0);
		}		
	};
	
	public CAccountHoldingView(Context context) {
		super(context);
	}
	public CAccountHoldingView(Context context, Bundle param) {
		super(context, param);
	}
	public CAccountHoldingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Loads one page: isMore appends to mRecvTR instead of replacing it, and checkPW reports the
	 * password result to the base view. The early return while progress is showing stops a second
	 * request from starting while one is running. A failed account check still ends the
	 * pull-to-refresh spinner, so it does not stay spinning.
	 */
	private void getData(final boolean isMore, final boolean checkPW) {
		if(isShowProgress()) return;
		showProgress();
		if(accountCheck(true) == false) {
			hideProgress();
			mRefreshListView.onRefreshComplete();
			return;
		}
		
		// The empty list shows a querying title while the request runs, and view() switches it to
		// the no-data title.
		mRefreshListView.setEmptyViewTitleDataQuery();
		
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				try {
					Object result = null;
					{					
						NetworkFacade facade = NetworkFacade.getInstance();
						try {
							facade.connect();
							UserCredentials cInfo = getCurrentAccountInfo();
							// Fields are the account number, a blank, the account's extra value,
							// then "N" and the previous tailCode1 when paging, or two blanks for a
							// first page. isMore reads mRecvTR without a null check, so it must
							// only be true once a response is held; the footer checks this.
							facade.send("E3710", facade.request("E3710", new String[]{cInfo.getAccountNo()
									, " "
									, cInfo.getExtra().toString()
									, isMore ? "N" : " "
									, isMore ? mRecvTR.tailCode1 : " "}));
							CWRDataManager dm = facade.getDataManager();
							if(dm.isError)
								throw new Exception(dm.errMsg);
							else {					
								result = dm.getBodyInfo();
							}
						} catch (Exception e) {
							throw e;
						} finally {
							// Disconnecting in finally closes the connection after both success
							// and failure.
							if(facade!=null)
								facade.disconnect();
						}
					}				
					return result;
				} catch (Throwable t) {
					throw this.<RuntimeException>rethrowUnchecked(t);
				}
			}
			@Override
			public void view(BackgroundTask.TaskResult results) {
				super.view(results);				
				// Progress and the refresh spinner end whatever the outcome, before the result is
				// checked.
				hideProgress();
				mRefreshListView.setEmptyViewTitleNoData();
				mRefreshListView.onRefreshComplete();
				if(results.code==0 && results.data != null) {
					if(checkPW) setAccountPasswordSuccess();
					CResWRTrE3710 pd = (CResWRTrE3710)results.data;
					// The totals always come from the newest response, including an appended page.
					setHoldingTotal(pd);
					// Appending keeps the held object. The tail codes are replaced so the next
					// page follows on, and the counts are summed, e.g. 20 held plus 20 new gives
					// 40.
					if(isMore && mRecvTR != null) {
						mRecvTR.tailCode1 = pd.tailCode1;
						mRecvTR.tailCode3 = pd.tailCode3;
						mRecvTR.repeatCount3 += pd.repeatCount3;
						if (mRecvTR.rows == null) {
							mRecvTR.rows = pd.rows;
						} else if (pd.rows != null) {
							mRecvTR.rows.addAll(pd.rows);
						}
					} else {
						mRecvTR = pd;
					}
					
					// The first success creates the adapter and attaches it. Later ones pass the
					// same mRecvTR again so the list redraws.
					if(mAdapter == null) {
						mAdapter = new CAccountHoldingListAdapter(mContext, mRecvTR);
						mRealListView.setAdapter(mAdapter);
					} else
						mAdapter.updatePacketData(mRecvTR);
				} else {
					if(checkPW) setAccountPasswordFail(results.errorCode);
					// A failed first-page load empties the list, while a failed append leaves the
					// rows already shown.
					if(!isMore) {
						if(mAdapter != null) {
							mAdapter.updatePacketData(null);
						}
					}										
					DialogHelper.showAlert(mContext, results.message, 0);
				}
			}

			// Lets run() pass on checked exceptions it does not declare
			@SuppressWarnings("unchecked")
			private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
				throw (T) thrown;
			}
		};
		new CWRNetworkBase(mContext).execute(new BackgroundTask.Task[]{task});
	}
	
	/**
	 * Builds the four summary texts. A leading "+" or "-" is stripped before number formatting and
	 * the minus is put back in front afterwards, so the formatter only sees digits.
	 */
	private void setHoldingTotal(CResWRTrE3710 pd) {
		String val2 = pd.trailerName;
		int valColor2 = 2;
		String rVal2 = null;
		
		if(val2.startsWith("+")) {
			rVal2 = val2.substring(1);
			rVal2 = ViewUtil.formatWholeNumber(rVal2);
		} else if(val2.startsWith("-")) {
			rVal2 = val2.substring(1);
			rVal2 = "-" + ViewUtil.formatWholeNumber(rVal2);
		} else {
			rVal2 = ViewUtil.formatWholeNumber(val2);
		}			
		
		String val3 = pd.lastValue;
		// Only the part before the last seven characters is kept, e.g. a 12-character value keeps
		// its first 5.
		if(val3.length() > 7) {
			val3 = val3.substring(0, val3.length()-7);
		}
		String rVal3 = null;
		// The percentage's sign picks the shared color for totals 2 and 3. Negative gives 5, a
		// zero value gives 3, and positive or unsigned keeps 2, so the amount is colored by the
		// percentage's sign, not its own.
		if(val3.startsWith("+")) {
			val3 = val3.substring(1);
			rVal3 = ViewUtil.formatPercent(NumericText.insertDecimal(val3, 2));
		} else if(val3.startsWith("-")) {
			rVal3 = "-" + ViewUtil.formatPercent(NumericText.insertDecimal(val3.substring(1), 2));
			valColor2 = 5;
		} else if(PacketUtil.parseDoubleSafe(val3) == 0.0D) {
			rVal3 = ViewUtil.formatPercent(NumericText.insertDecimal(val3, 2));
			valColor2 = 3;
		} else 
			rVal3 = ViewUtil.formatPercent(NumericText.insertDecimal(val3, 2));
		// The percentage is always shown in parentheses, e.g. "(1.25%)"-style text after
		// formatting.
		rVal3 = "(" + rVal3 + ")";
				
		mTotalHolder.mTotal1TextView.setText(ViewUtil.formatWholeNumber(pd.value16Alias));
		mTotalHolder.mTotal2TextView.setText(rVal2);
		mTotalHolder.mTotal3TextView.setText(rVal3);
		mTotalHolder.mTotal4TextView.setText(ViewUtil.formatWholeNumber(pd.trailerCode));
		// Totals 1 and 4 always use color 3, whatever their sign.
		ViewUtil.setFontColor(mContext, mTotalHolder.mTotal1TextView, 3);
		ViewUtil.setFontColor(mContext, mTotalHolder.mTotal2TextView, valColor2);
		ViewUtil.setFontColor(mContext, mTotalHolder.mTotal3TextView, valColor2);
		ViewUtil.setFontColor(mContext, mTotalHolder.mTotal4TextView, 3);
	}
	
	@Override
	protected void initView() {
		View root = LayoutInflater.from(mContext).inflate(R.layout.ui_account_holding_view, null, false);
		addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mTotalHolder = new CHoldingTotalHolder();
		mTotalHolder.mTotal1TextView = (TextView)findViewById(R.id.top_row1_text);
		mTotalHolder.mTotal2TextView = (TextView)findViewById(R.id.top_row2_text);
		mTotalHolder.mTotal3TextView = (TextView)findViewById(R.id.top_row3_text);
		mTotalHolder.mTotal4TextView = (TextView)findViewById(R.id.top_row4_text);
		
		mRefreshListView = (CPullToRefreshListView)findViewById(R.id.ui_account_holding_list);
		// The adapter, footer and item clicks go on the inner ListView, while refresh events come
		// from the wrapper.
		mRealListView = mRefreshListView.getRefreshableView();
		mRefreshListView.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
				// A pull stamps the current time on the label, then reloads from the first page.
				mRefreshListView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
				getData(false, false);
			}			
		});
		View footer = LayoutInflater.from(mContext).inflate(R.layout.ui_interest_current_list_footer, null, false);
		// The footer is added here, before getData's callback sets any adapter. This keeps to the
		// older ListView rule that footers be added before setAdapter.
		mRealListView.addFooterView(footer);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A further page is asked for only when a response is held and both tail codes are
				// non-blank. Otherwise a toast says there is nothing more to load.
				if(!(mRecvTR==null ||
						DisplayFormat.isBlank(mRecvTR.tailCode3) || 
						DisplayFormat.isBlank(mRecvTR.tailCode1))) {
					getData(true, false);
				} else {
					Toast.makeText(mContext, "더 이상 조회할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mRealListView.setOnItemClickListener(mItemClickListener);
		mRefreshListView.setEmptyViewTitle("");
		
		// The first page loads at once only when the account check passes. Otherwise loading waits
		// for the account hooks below.
		if(accountCheck(false) == true) {
			getData(false, false);
		}
	}

	@Override
	protected void onRequireProcessAccountChanged() {
		getData(false, false);
	}
	@Override
	protected void onRequireProcessAccountPwdChanged() {
		getData(false, true);
	}
}
