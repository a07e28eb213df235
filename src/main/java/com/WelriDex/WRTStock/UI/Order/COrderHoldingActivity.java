/*
 * Shows the account's stock holdings in a pull-to-refresh list and hands the tapped holding back
 * to the caller as an order template. onCreate reads the account number and hashed password from
 * the launching intent, registers a local logout receiver, and calls initView, which builds the
 * screen and makes the first request. getData sends the E3711 request on a background task. On the
 * UI side it either replaces the cached response or appends a further page to it, then passes the
 * result to the list adapter. Tapping an orderable row finishes with RESULT_OK and the row packed
 * into an ask-info extra, while logout and password errors finish with RESULT_CANCELED.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.WelriDex.WRTStock.Data.CCreditType;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3711;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.DisplayFormat;

import common.UI.CBaseActivity;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Order.COrderAskInfo;
import common.network.BackgroundTask;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;

public class COrderHoldingActivity extends CBaseActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Only the account number, hashed password and encrypted password keys are read here. The
	 * account number must be non-empty or the screen closes at once.
	 */
	public static final String INTENT_ACCOUNT_NO = "coha_ik_accountno";
	private String accountNo;
	public static final String INTENT_ACCOUNT_HASH_PW = "coha_ik_accounthashpw";
	private String accountHashPW;
	public static final String INTENT_ACCOUNT_ENC_PWD = "coha_ik_accountencpwd";
	private String encPassword;
	public static final String INTENT_ACCOUNT_PWD = "coha_ik_accountpwd";
	public static final String INTENT_ACCOUNT_PRDNO = "coha_ik_accountprdno";

	/**
	 * Holds the accumulated response across pages. It stays null until the first successful reply,
	 * after which appended pages are merged into this same object.
	 */
	private CResWRTrE3711		mRecvTR;
	private COrderHoldingListAdapter mAdapter;


	/* 주문 paket에 필요한 값들을 설정 해 결과 intent에서 밖으로 던진다. */
	public static final String INTENT_RET_INFO = "coha_ik_ret_info";
	public static final String INTENT_RET_ERRCODE = "coha_ik_ret_errcode";

	private CPullToRefreshListView mRefreshListView;
	private ListView mRealListView;

	/**
	 * Closes the screen when the logout action is broadcast locally. It is registered in onCreate
	 * and unregistered in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.WelriDex.WRTStock.Action.LOGOUT".equals(action))
			{
				COrderHoldingActivity.this.finish();
			}
		}
	};

	/* 서버에 데이터 요청 */
	private void getData(final boolean isAppend)
	{
		// A call made while the progress view is showing returns at once, so a refresh or footer
		// tap during a request is dropped rather than queued.
		if(isShowProgress())
			return;

		showProgress();

		mRefreshListView.setEmptyViewTitleDataQuery();


		BackgroundTask.Task task = new BackgroundTask.Task()
		{
			@Override
			public Object run() throws Exception
			{
				NetworkFacade facade = null;
				try
				{
					// Connect, send and read all run on the background thread. The finally block
					// disconnects whether the exchange succeeds or throws.
					facade = NetworkFacade.getInstance();
					facade.connect();

					facade.send("E3711" ,
							facade.request("E3711" , new String[]{
									accountNo, // 계좌번호
									" ",
									" ",
									accountHashPW,// 계좌번호 비밀번호
									"1",
									"",
									"",
									"",
									"",
									"1"
							}));


					CWRDataManager m = facade.getDataManager();

					// A server-reported error is turned into an exception carrying the server
					// message, so view gets a failed result instead of data.
					if(m.isError)
					{
						throw new Exception(m.errMsg);
					}
					
					return m.getBodyInfo();
				}
				catch (Exception e)
				{
					throw e;
				}
				finally
				{
					if(facade != null)
					{
						facade.disconnect();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result)
			{
				// Progress and pull state are reset before the outcome is checked, so the list
				// leaves its loading state on every path, errors included.
				super.view(result);
				hideProgress();
				mRefreshListView.setEmptyViewTitleNoData();
				mRefreshListView.onRefreshComplete();

				if (result.code == 0 && result.data != null)
				{
					CResWRTrE3711 recvData = (CResWRTrE3711)result.data;
					// In append mode with an existing response, the new page's next key replaces
					// the old one and its rows and count are added. For example, 20 cached rows
					// plus a 20-row page give rowCount 40. A non-append call replaces the whole
					// response.
					if (isAppend && mRecvTR != null)
					{
						// next key update
						mRecvTR.nextKey = recvData.nextKey;

						mRecvTR.rowCount += recvData.rowCount;
						mRecvTR.rows.addAll(recvData.rows);
					}
					else
					{
						mRecvTR = recvData;
					}

					// The adapter is created on the first success only. Later replies are passed
					// through updatePacketData so the same adapter redraws.
					if (mAdapter == null)
					{
						mAdapter = new COrderHoldingListAdapter(COrderHoldingActivity.this, mRecvTR);
						mRealListView.setAdapter(mAdapter);
					}
					else
					{
						mAdapter.updatePacketData(mRecvTR);
					}
				}
				//로그아웃 전문 목록
				else if (result.code == -1 && (result.message.startsWith("SSSSS") || result.message.startsWith("RRRRR") || result.message.startsWith("TTTTT")))
				{
					DialogInterface.OnDismissListener onDissmissListener = new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(final DialogInterface dialog)
						{
							Intent intent = new Intent();
							intent.putExtra("RRRRR", "RRRRR");
							setResult(Activity.RESULT_CANCELED, intent);
							finish();
						}
					};
					//로그아웃 알림창.
					DialogHelper.showAlert(COrderHoldingActivity.this, "로그아웃되었습니다.\n다시 로그인하세요.", 0, onDissmissListener);
				}
				else if(CSharedTopBaseFrameView.checkAccountPasswordFailedTrResponse(result.errorCode))
				{
					// On an account password failure, the error code is returned under
					// INTENT_RET_ERRCODE once the alert closes. Any other error only shows its
					// message and leaves the screen open.
					final String errorNo = result.errorCode;
					DialogInterface.OnDismissListener onDissmissListener = new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(final DialogInterface dialog)
						{
							Intent intent = new Intent();
							intent.putExtra(INTENT_RET_ERRCODE, errorNo);
							setResult(Activity.RESULT_CANCELED, intent);
							finish();
						}
					};
					DialogHelper.showAlert(COrderHoldingActivity.this, result.message, 0, onDissmissListener);
				}
				else
				{
					DialogHelper.showAlert(COrderHoldingActivity.this, result.message, 0);
				}
			}
		};

		// 서버에 데이터 요청
		CWRNetworkBase nwb = new CWRNetworkBase(this);
		nwb.execute(task);
	}





	/* 초기화 및 데이터 관련 */
	private void initView()
	{
		// 뷰 초기화 선언
		LinearLayout masterLayout = (LinearLayout)findViewById(R.id.master_layout);
		mProgressView = findViewById(R.id.progress_bar_layout);

		// 뷰 붙이기
		View innerView = getLayoutInflater().inflate(R.layout.ui_activity_holdingevent, null);
		// The holdings layout is added into the master layout set by setContentView, so initView
		// must run after onCreate has set the content view.
		masterLayout.addView(innerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


		// 타이틀 뷰 초기화
		((TextView)findViewById(R.id.ui_activity_top_title)).setText("보유종목");

		// 타이틀 - 돌아가기 버튼
		findViewById(R.id.ui_activity_top_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				COrderHoldingActivity.this.finish();
			}
		});


		mRefreshListView = (CPullToRefreshListView)findViewById(R.id.ui_activity_holdingevent_lv_list);
		mRealListView = mRefreshListView.getRefreshableView();

		// 스크롤 이벤트 초기화
		mRefreshListView.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onRefresh(CPullToRefreshBase<ListView> refreshView)
			{
				mRefreshListView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
				// Pull-to-refresh always reloads from the first page, which discards any appended
				// pages.
				getData(false);
			}
		});


		mRealListView.setOnItemClickListener(this);

		// Footer
		View footerView = LayoutInflater.from(this).inflate(R.layout.ui_interest_current_list_footer, null, false);

		mRealListView.addFooterView(footerView);

		// The footer acts as a "more" button. It requests the next page only when a response
		// exists and its next key is neither blank nor "1"; otherwise a toast says there is
		// nothing more to load.
		footerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// 연속 콜
				if (mRecvTR != null && !DisplayFormat.isBlank(mRecvTR.nextKey) && !"1".equals(mRecvTR.nextKey))
				{
					getData(true);
				}
				else
				{
					// 이상 조회없다고 알려주기
					Toast.makeText(COrderHoldingActivity.this, "더 이상 조회할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mRefreshListView.setEmptyViewTitle("");

		// The first load starts here, as soon as the views and listeners are in place.
		getData(false);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		NetworkFacade facade = NetworkFacade.getInstance();
		// The activity is set on the shared network facade here and again in onResume, so the
		// facade points back at this screen after returning from another one.
		facade.setActivity(this);

		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);

		setContentView(R.layout.ui_common_activity_main_layout);

		// 계좌번호는 필수
		accountNo = getIntent().getStringExtra(INTENT_ACCOUNT_NO);
		accountHashPW = getIntent().getStringExtra(INTENT_ACCOUNT_HASH_PW);
		encPassword = getIntent().getStringExtra(INTENT_ACCOUNT_ENC_PWD);
		// Without an account number the screen finishes before the receiver is registered or any
		// view or request is set up.
		if (accountNo == null || accountNo.length() == 0)
		{
			ToastUtils.showToastWithDuration(this, "계좌번호 정보가 올바르지 않습니다.", Toast.LENGTH_SHORT);
			finish();
			return;
		}

		registReceiver();
		initView();
	}

	@Override
	protected void onDestroy()
	{
		unregistReceiver();
		super.onDestroy();
	}



	// 콜백 형태로 등록
	private void registReceiver()
	{
		try {
			IntentFilter filter = new IntentFilter("com.WelriDex.WRTStock.Action.LOGOUT");
			LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
		} catch (Exception e) {
			Logger.error(TAG, "registReceiver()", e);
		}
	}

	// 콜백 등록 해제
	private void unregistReceiver()
	{
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		} catch(Exception e) {
			Logger.error(TAG, "unregistReceiver()", e);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		NetworkFacade facade = NetworkFacade.getInstance();
		facade.setActivity(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
	{
		CResWRTrE3711.RowData rowData = (CResWRTrE3711.RowData)adapterView.getItemAtPosition(position);
		
		// Only codes accepted by isValidStockCode can be ordered; other holdings show an alert
		// and the screen stays open.
		if(!DisplayFormat.isValidStockCode(rowData.eventCode))
		{
			DialogHelper.showAlert(COrderHoldingActivity.this, "주식종목 외에는 주문 서비스를 이용 하실 수 없습니다.", 0);
			return;
		}
		
		// The credit flag comes from the row's credit type code. The order price is the row's
		// current price, not its buy price.
		COrderAskInfo askinfo = new COrderAskInfo(CCreditType.getCreditCodeFlag(rowData.creditTypeCode));
		askinfo.mEventCode = rowData.eventCode;
		askinfo.setPrice(rowData.currentPrice);
		askinfo.setAmount(rowData.amount);

		askinfo.mCreditTypeCode = rowData.creditTypeCode;
		askinfo.mDateStr = rowData.dateStr;

		Intent intent = new Intent();
		intent.putExtra(INTENT_RET_INFO, askinfo);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
