/*
 * Shows the account's open orders from a paged server query and hands one chosen order back to the
 * caller. onCreate checks the required account extras, registers a local logout receiver and calls
 * initView, which builds the list and starts the first getData(false). Pull-to-refresh reloads
 * from the first page, and the list footer appends the next page using the continuation fields
 * kept in mRecvTR. getData runs the request on a background task and merges or replaces data in
 * its view callback. Some errors close the screen with RESULT_CANCELED and an extra, while tapping
 * a valid row closes it with RESULT_OK and the order's details.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2739;
import com.WelriDex.WRTStock.Data.GlobalConfig;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.DisplayFormat;

import common.UI.CBaseActivity;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Order.COrderModifyCancelInfo;
import common.network.BackgroundTask;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 개요 : 미체결
 * 상세 : SERVICE(조회): WRTrE2739 미체결 현황
 */
public class COrderInConclutionListActivity extends CBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Intent extra keys: onCreate requires INTENT_ACCOUNT_NO and INTENT_ACCOUNT_HASH_PW, while
	 * INTENT_RET_INFO and INTENT_RET_ERRCODE carry results back through setResult.
	 */
	public static final String INTENT_ACCOUNT_NO = "coila_ik_accountno";
	public static final String INTENT_ACCOUNT_HASH_PW = "coha_ik_accounthashpw";
	public static final String INTENT_RET_INFO = "coila_ik_ret_info";
	public static final String INTENT_ACCOUNT_PWD = "coila_ik_accountpwd";
	public static final String INTENT_ACCOUNT_PRDNO = "coila_ik_accountprdno";
	public static final String INTENT_ACCOUNT_ENC_PWD = "coila_ik_accountencpwd";
	public static final String INTENT_RET_ERRCODE = "coila_ik_ret_errcode";	
	
	/**
	 * Created on the first successful response and bound to the list, then updated in place on
	 * later loads.
	 */
	private CAccountInConclutionListAdapter mAdapter;
	private ListView mRealListView;
	private CPullToRefreshListView mRefreshListView;

	/**
	 * The accumulated response: every row loaded so far plus the continuation fields (trailerCode,
	 * trailerName) from the newest page; null until the first success, and replaced on each
	 * non-append load.
	 */
	private CResWRTrE2739 mRecvTR;
	
	private String accountNo;
	private String accountHashPW;
	
	private String mPassswd;
	
	/**
	 * Closes this screen when a local logout broadcast arrives; onCreate registers it only after
	 * both account extras pass their checks, and onDestroy unregisters it.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.WelriDex.WRTStock.Action.LOGOUT".equals(action)) {
				finish();
			}
		}
	};	
	
	/**
	 * isAppend true fetches the next page and merges it into mRecvTR, while false reloads from the
	 * start and replaces it; a call made while progress is showing is dropped, so a refresh and a
	 * footer click cannot run at the same time.
	 */
	private void getData(final boolean isAppend) {
		if (isShowProgress()) {
			return;
		}
		
		showProgress();
		// The empty view shows a querying title until the view callback switches it to the no-data
		// title.
		mRefreshListView.setEmptyViewTitleDataQuery();
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() throws Exception {
				Object arrResult = null;
				NetworkFacade facade = NetworkFacade.getInstance();
				try {
					facade.connect();				
					
					// Today's date as eight digits in year, month and day order, sent as one of
					// the request fields.
					Date date = new Date();
					SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd");
					String today = dataFormat.format(date);
					String accountPwd = "";

					// 연속 조회 시 이전 응답의 연속키를 함께 보낸다
					String[] sendDatas = {"0", "1", "0", accountPwd, today, accountNo, "CC", " ", GlobalConfig.secondaryValue, " ", GlobalConfig.secondaryValue, isAppend ? "N" : "", (!isAppend || mRecvTR == null ? "" : mRecvTR.trailerCode), "7"};
					// The twelfth field is "N" only when appending, and the thirteenth carries the
					// stored trailerCode only when appending with an earlier response; a plain
					// load sends both empty.
					byte[] sendData = facade.request("E2739", sendDatas);
					facade.send("E2739", sendData);

					CWRDataManager breeder = facade.getDataManager();
					// An error flagged by the data manager is thrown with its message, so no body
					// is returned for that request.
					if(breeder.isError) {
						throw new Exception(breeder.errMsg);
					}
					else {
						arrResult = breeder.getBodyInfo();
					}
				} finally {
					if (facade != null) {
						facade.disconnect();
					}
				}
				
				return arrResult;
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				hideProgress();
				mRefreshListView.setEmptyViewTitleNoData();
				mRefreshListView.onRefreshComplete();
				
				if (result.code == 0 && result.data != null) {
					CResWRTrE2739 recvTR = (CResWRTrE2739) result.data;
					// For an append, trailerCode and trailerName are taken from the newest page,
					// repeatCount2 is combined with +=, and the new rows are added after the
					// existing ones.
					if (isAppend && mRecvTR != null) {
						mRecvTR.trailerCode = recvTR.trailerCode;
						mRecvTR.trailerName = recvTR.trailerName;
						mRecvTR.repeatCount2 += recvTR.repeatCount2;
						// If the earlier page had no row list the new one is taken whole; if the
						// new page has none the existing rows stay, e.g. 20 stored rows plus a
						// page of 15 gives 35 rows, and repeatCount2 goes from 20 to 35 when the
						// counts match the rows.
						if (mRecvTR.rows == null) {
							mRecvTR.rows = recvTR.rows;
						} else if (recvTR.rows != null) {
							mRecvTR.rows.addAll(recvTR.rows);
						}
					} else {
						// First load, refresh, or an append with nothing stored yet replaces the
						// whole response.
						mRecvTR = recvTR;	
					}
					// The adapter is built once; later loads hand it the same merged mRecvTR
					// object.
					if (mAdapter == null) {
						mAdapter = new CAccountInConclutionListAdapter(COrderInConclutionListActivity.this, mRecvTR);
						mRealListView.setAdapter(mAdapter);
					} else {
						mAdapter.updatePacketData(mRecvTR);
					}						
					
				} else if (result.code == -1 && (result.message.startsWith("SSSSS") || result.message.startsWith("RRRRR") || result.message.startsWith("TTTTT"))) {
					DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent();
							intent.putExtra("RRRRR", "RRRRR");
							setResult(RESULT_CANCELED, intent);
							finish();							
						}
					};					
					
					DialogHelper.showAlert(COrderInConclutionListActivity.this, "로그아웃되었습니다.\n다시 로그인하세요.", 0, dismissListener);					
				} else if (CSharedTopBaseFrameView.checkAccountPasswordFailedTrResponse(result.errorCode)) {
					final String errorNo = result.errorCode;
					DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent();
							intent.putExtra(INTENT_RET_ERRCODE, errorNo);							
							setResult(RESULT_CANCELED, intent);
							finish();							
						}
					};
	
					DialogHelper.showAlert(COrderInConclutionListActivity.this, result.message, 0, dismissListener);
				} else {
					// Any other failure only shows the message; the screen stays open and earlier
					// rows are kept.
					DialogHelper.showAlert(COrderInConclutionListActivity.this, result.message, 0);
				}
			}
		};
		new CWRNetworkBase(this).execute(task);				
	}
	
	
	/**
	 * Inflates the list layout into master_layout, sets the title and a back button that closes
	 * the screen, wires item clicks, pull-to-refresh and the footer, then starts the first load.
	 */
	private void initView() {
		LinearLayout tempLayout = (LinearLayout) findViewById(R.id.master_layout);
		mProgressView = findViewById(R.id.progress_bar_layout);
		LayoutInflater inflater = this.getLayoutInflater();
		View rootView = inflater.inflate(R.layout.ui_activity_inconclution, null);
		
		tempLayout.addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		TextView viewToptext = (TextView)findViewById(R.id.ui_activity_top_title);
		viewToptext.setText("미체결");
		
		View viewTopButton = findViewById(R.id.ui_activity_top_button);
		viewTopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		mRefreshListView = (CPullToRefreshListView) findViewById(R.id.ui_activity_inconclution_lv_list);
		mRealListView = mRefreshListView.getRefreshableView();
		mRealListView.setOnItemClickListener(this);
		// A pull stamps the current time as the last-updated label and reloads from the first
		// page, discarding appended rows.
		mRefreshListView.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
				mRefreshListView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
				getData(false);
			}
		});
		
		// The footer works as a "more" button. An append is requested only when mRecvTR exists,
		// trailerCode and trailerName are non-blank, and trailerName equals "1". Otherwise a toast
		// says there is nothing more.
		View listFooterView = LayoutInflater.from(this).inflate(R.layout.ui_interest_current_list_footer, null, false);
		mRealListView.addFooterView(listFooterView);
		listFooterView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mRecvTR == null || DisplayFormat.isBlank(mRecvTR.trailerName) || DisplayFormat.isBlank(mRecvTR.trailerCode)) {
					Toast.makeText(COrderInConclutionListActivity.this, "더 이상 조회할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
				} else {
					if ("1".equals(mRecvTR.trailerName)) {
						getData(true);	
					} else {
						Toast.makeText(COrderInConclutionListActivity.this, "더 이상 조회할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// The empty title is cleared first, and getData then sets its querying title.
		mRefreshListView.setEmptyViewTitle("");
		
		getData(false);
	}
	
	/**
	 * A registration failure is only logged, so the screen still opens but would not close on
	 * logout.
	 */
	private void registReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.WelriDex.WRTStock.Action.LOGOUT");

			LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
		} catch (Exception e) {
			Logger.error(TAG, "registReceiver()", e);
		}		
	}
	
	/**
	 * Errors are logged and not rethrown, so onDestroy always goes on to super.onDestroy.
	 */
	private void unregistReceiver() {
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);			
		} catch (Exception e) {
			Logger.error(TAG, "unregistReceiver()", e);
		}		
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Binds the shared NetworkFacade to this activity before any request is made.
		NetworkFacade.getInstance().setActivity(this);        	
		mPassswd = getIntent().getStringExtra(INTENT_ACCOUNT_PWD);

		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);    
		setContentView(R.layout.ui_common_activity_main_layout);
		
		Intent intent = getIntent();
		accountNo = intent.getStringExtra(INTENT_ACCOUNT_NO);
		// A missing or empty account number or password hash shows a toast and finishes before the
		// receiver is registered or any view or request is set up.
		if (accountNo == null || accountNo.length() == 0) {
			ToastUtils.showToastWithDuration(this, "계좌번호 정보가 올바르지 않습니다.", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		
		accountHashPW = intent.getStringExtra(INTENT_ACCOUNT_HASH_PW);
		if (accountHashPW == null || accountHashPW.length() == 0) {
			ToastUtils.showToastWithDuration(this, "거래비밀번호 해쉬 정보가 올바르지 않습니다.", Toast.LENGTH_SHORT);
			finish();
			return;
		}				
		
		registReceiver();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		unregistReceiver();
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows whose stockCode passes isValidStockCode can be used. The chosen row is returned with
		// RESULT_OK for modify or cancel.
		CResWRTrE2739.RowData rowData = (CResWRTrE2739.RowData)parent.getItemAtPosition(position);
		if (!DisplayFormat.isValidStockCode(rowData.stockCode)) {
			DialogHelper.showAlert(this, "주식종목 외에는 주문 서비스를 이용 하실 수 없습니다.", 0);
			return;
		}

		// Copies the stock code, order price, open quantity, order number and order type code of
		// the tapped row into the object returned under INTENT_RET_INFO.
		COrderModifyCancelInfo modiCancelInfo = new COrderModifyCancelInfo();
		modiCancelInfo.mEventCode = rowData.stockCode;
		modiCancelInfo.setPrice(rowData.orderPrice);
		modiCancelInfo.setAmount(rowData.openQuantity);
		
		modiCancelInfo.mWonOrderNo = "";
		modiCancelInfo.mOrderNo = rowData.orderNo;
		modiCancelInfo.mOrderClosePriceGb = rowData.orderTypeCode;
		
		Intent intent = new Intent();
		intent.putExtra(INTENT_RET_INFO, modiCancelInfo);
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Rebinds the shared NetworkFacade to this activity each time it returns to the
		// foreground.
		NetworkFacade.getInstance().setActivity(this);        	
	}
}
