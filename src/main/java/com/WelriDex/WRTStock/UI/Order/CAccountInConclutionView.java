/*
 * Lists the account's orders for today through transaction E2739 in a pull-to-refresh list, using
 * the same load, merge and adapter flow as the holdings view. The continuation key is trailerCode,
 * and the footer asks for more only while trailerName equals "1". Tapping a stock row opens the
 * modify/cancel screen with that order's number, price, open quantity and order type code. A
 * failed first-page load drops both the held response and the list contents.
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

import com.WelriDex.WRTStock.Data.GlobalConfig;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2739;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.DisplayFormat;

import common.Data.UserCredentials;
import common.UI.CBaseActivity;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Order.COrderModifyCancelInfo;
import common.network.BackgroundTask;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CAccountInConclutionView extends CAccountBaseFrameView {
	
	private CPullToRefreshListView mRefreshListView;
	private ListView mRealListView;
	/**
	 * Held response. Its trailerCode is the next-page key and its trailerName the more-data flag
	 * the footer reads.
	 */
	private CResWRTrE2739 mRecvTR;
	private CAccountInConclutionListAdapter mAdapter;
		
	public CAccountInConclutionView(Context context) {
		super(context);
	}
	public CAccountInConclutionView(Context context, Bundle param) {
		super(context, param);
	}
	public CAccountInConclutionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Same guards as the holdings load: one request at a time, and a failed account check ends the
	 * spinner and returns.
	 */
	private void getData(final boolean isMore, final boolean checkPW) {
		if(isShowProgress()) return;
		showProgress();
		if(accountCheck(true) == false) {
			hideProgress();
			mRefreshListView.onRefreshComplete();
			return;
		}
		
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
							// The date is formatted as yyyyMMdd when the request is built, in the
							// device's default time zone. The paging pair is "N" and the held
							// trailerCode only when isMore is true and a response is held.
							// Otherwise both are empty strings, so a first page goes out without a
							// key.
							facade.send("E2739", facade.request("E2739", new String[]{"0"
									, "1"
									, "0"
									, ""
									, (new SimpleDateFormat("yyyyMMdd")).format(new Date())
									, cInfo.getAccountNo()
									, "CC"
									, " "
									, GlobalConfig.secondaryValue
									, " "
									, GlobalConfig.secondaryValue
									, isMore ? "N" : ""
									, (!isMore || mRecvTR == null) ? "" : mRecvTR.trailerCode
									, "7"}));
							CWRDataManager dm = facade.getDataManager();
							if(dm.isError)
								throw new Exception(dm.errMsg);
							else {					
								result = dm.getBodyInfo();
							}
						} catch (Exception e) {
							throw e;
						} finally {
							// Disconnect runs in finally so a failed request still closes the
							// connection.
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
				hideProgress();
				mRefreshListView.setEmptyViewTitleNoData();
				mRefreshListView.onRefreshComplete();
				if(results.code==0 && results.data != null) {
					if(checkPW) setAccountPasswordSuccess();
					CResWRTrE2739 pd = (CResWRTrE2739)results.data;
					// An append replaces the key and the more-data flag with the newest page's
					// values, so paging stops once a page no longer returns "1".
					if(isMore && mRecvTR != null) {
						mRecvTR.trailerCode = pd.trailerCode;
						mRecvTR.trailerName = pd.trailerName;
						// Counts are summed across pages, e.g. 15 held plus 10 new gives 25.
						mRecvTR.repeatCount2 += pd.repeatCount2;
						if (mRecvTR.rows == null) {
							mRecvTR.rows = pd.rows;
						} else if (pd.rows != null) {
							mRecvTR.rows.addAll(pd.rows);
						}
					} else {
						mRecvTR = pd;
					}
					
					if(mAdapter == null) {
						mAdapter = new CAccountInConclutionListAdapter(mContext, mRecvTR);
						mRealListView.setAdapter(mAdapter);
					} else
						mAdapter.updatePacketData(mRecvTR);
				} else {
					if(checkPW) setAccountPasswordFail(results.errorCode);
					// Clearing mRecvTR as well as the list means a footer tap after a failed
					// reload asks for nothing.
					if(!isMore) {
						if(mAdapter != null) {
							mRecvTR = null;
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
	
	@Override
	protected void initView() {
		View root = LayoutInflater.from(mContext).inflate(R.layout.ui_account_inconclution_view, null, false);
		addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mRefreshListView = (CPullToRefreshListView)findViewById(R.id.ui_account_inconclution_list);
		mRealListView = mRefreshListView.getRefreshableView();
		mRefreshListView.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
				mRefreshListView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
				getData(false, false);
			}			
		});
		View footer = LayoutInflater.from(mContext).inflate(R.layout.ui_interest_current_list_footer, null, false);
		mRealListView.addFooterView(footer);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// More is loaded only when trailerName is exactly "1". Any other value makes the
				// tap do nothing, with no message.
				if(!(	mRecvTR==null ||
						DisplayFormat.isBlank(mRecvTR.trailerName) || 
						!"1".equals(mRecvTR.trailerName))) {
					getData(true, false);
				}
			}
		});
		mRealListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CResWRTrE2739.RowData data = (CResWRTrE2739.RowData)parent.getItemAtPosition(position);				
				
				// Here stockCode is validated and sent as the event code, while orderNo is sent as
				// the order number.
				if(DisplayFormat.isValidStockCode(data.stockCode)) {
					Bundle bundle = new Bundle();
					bundle.putInt("_intent_one_depth_id", 3000000);
					bundle.putInt("_intent_two_depth_id", COrderSubMenuFactory.ORDER_ORDER);
					bundle.putInt("_intent_three_depth_id", COrderSubMenuFactory.ORDER_ORDER_MODIFY_CANCEL);
					COrderModifyCancelInfo orderInfo = new COrderModifyCancelInfo();
					// The event code comes from stockCode, and the order form starts at the order
					// price with the still-open quantity.
					orderInfo.mEventCode = data.stockCode;
					orderInfo.setPrice(data.orderPrice);
					orderInfo.setAmount(data.openQuantity);
					// No original order number is passed, only this order's own number.
					orderInfo.mWonOrderNo = "";
					orderInfo.mOrderNo = data.orderNo;
					// The row's order type code is carried into the modify/cancel form and written
					// to the debug log.
					orderInfo.mOrderClosePriceGb = data.orderTypeCode;
					Logger.debug(CSharedTopBaseFrameView.TAG, "info.mOrderClosePriceGb=" + orderInfo.mOrderClosePriceGb);
					bundle.putParcelable("_intent_bk_modifycancelinfo", orderInfo);
					((CBaseActivity)mContext).doSelectMenu(bundle);				
				} else {
					DialogHelper.showAlert(mContext, "주식종목 외에는 주문 서비스를 이용 하실 수 없습니다.", 0);					
				}
			}
		});
		mRefreshListView.setEmptyViewTitle("");
		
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
