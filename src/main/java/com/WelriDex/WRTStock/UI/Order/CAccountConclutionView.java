/*
 * Lists the selected account's orders and fills for the current day, fetched with E2739. A
 * pull-to-refresh, an account change or a password change reloads the first page. A tap on the
 * list footer fetches the next page, but only when the last response's trailerName is "1". Pages
 * are merged into mRecvTR, which the adapter displays. While progress is showing, getData ignores
 * new calls, so only one request runs at a time.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.WelriDex.WRTStock.Data.GlobalConfig;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2739;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.DisplayFormat;

import common.Data.UserCredentials;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.network.BackgroundTask;
import common.util.DateUtil;
import common.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CAccountConclutionView extends CAccountBaseFrameView {
	/**
	 * The packet the list shows. After next-page loads it holds all rows so far, plus the trailer
	 * values from the latest response.
	 */
	private CResWRTrE2739 mRecvTR;
	private CAccountConclutionListAdapter mAdapter;

	private ListView mRealListView;
	private CPullToRefreshListView mRefreshListView;

	public CAccountConclutionView(Context context) {
		super(context);
	}

	public CAccountConclutionView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	public CAccountConclutionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void getData(final boolean isNextList, final boolean isAccountPwSuccess) {
		// A request is already running, so this call is dropped.
		if(isShowProgress() == true){
			return;
		}

		showProgress();
		// accountCheck(true) alerts when no account is selected. The progress and the refresh
		// spinner are then cleared here, because no task will clear them.
		if (!accountCheck(true)) {
			hideProgress();
			mRefreshListView.onRefreshComplete();
			return;
		}

		mRefreshListView.setEmptyViewTitleDataQuery();
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() throws Exception {
				NetworkFacade facade = NetworkFacade.getInstance();
				try {
					facade.connect();
					UserCredentials info = getCurrentAccountInfo();

					// The query is limited to the current day, formatted as yyyyMMdd.
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
					String nDate = df.format(new Date());

					// Only a next-page request sends "N" and the trailerCode from the previous
					// response. A first-page request sends empty strings in both places.
					String[] bodyValue = new String[] { "0", "2", "0", "",  nDate,
							info.getAccountNo(), "CC", " ", GlobalConfig.secondaryValue, " ", GlobalConfig.secondaryValue, (isNextList) ? "N" : "",
							(isNextList && mRecvTR != null) ? mRecvTR.trailerCode : "", "7" };
					byte[] resMsg = facade.request("E2739", bodyValue);
					facade.send("E2739", resMsg);

					CWRDataManager manager = facade.getDataManager();
					// A server-reported error becomes an exception carrying errMsg instead of a
					// returned body.
					if (manager.isError) {
						throw new Exception(manager.errMsg);
					}
					return manager.getBodyInfo();
				} finally {
					if (facade != null) {
						facade.close();
					}
				}
			}
			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				hideProgress();
				// The empty view changes from its loading title to its no-data title once the
				// request ends.
				mRefreshListView.setEmptyViewTitleNoData();
				mRefreshListView.onRefreshComplete();

				if (result.code == 0 && result.data != null) {
					// Only a load started by a password change reports password success or
					// failure.
					if (isAccountPwSuccess) {
						setAccountPasswordSuccess();
					}
					CResWRTrE2739 packetE2739 = (CResWRTrE2739) result.data;

					// Paging merges into the existing packet: trailerCode and trailerName come
					// from the newest page, repeatCount2 is summed, and new rows are appended. For
					// example, 20 rows plus a page of 20 gives 40 rows.
					if (isNextList && mRecvTR != null) {
						mRecvTR.trailerCode = packetE2739.trailerCode;
						mRecvTR.trailerName = packetE2739.trailerName;
						mRecvTR.repeatCount2 += packetE2739.repeatCount2;
						if (mRecvTR.rows == null) {
							mRecvTR.rows = packetE2739.rows;
						} else if (packetE2739.rows != null) {
							mRecvTR.rows.addAll(packetE2739.rows);
						}
					} else {
						// A first-page load replaces the whole packet.
						mRecvTR = packetE2739;
					}

					// The adapter is created on the first successful load. Later loads only swap
					// its data.
					if (mAdapter == null) {
						mAdapter = new CAccountConclutionListAdapter(mContext, mRecvTR);
						mRealListView.setAdapter(mAdapter);
					} else {
						mAdapter.updatePacketData(mRecvTR);
					}

				} else {
					if (isAccountPwSuccess) {
						setAccountPasswordFail(result.errorCode);
					}
					// A failed first-page load clears the list. A failed next-page load keeps the
					// rows already shown.
					if (!isNextList && mAdapter != null) {
						mRecvTR = null;
						mAdapter.updatePacketData(null);
					}
					DialogHelper.showAlert(mContext, result.message, Toast.LENGTH_SHORT);
				}
			}
		};

		CWRNetworkBase base = new CWRNetworkBase(mContext);
		base.execute(task);
	}

	@Override
	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View contentView = inflater.inflate(R.layout.ui_account_conclution_view, null, false);
		addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mRefreshListView = (CPullToRefreshListView) findViewById(R.id.ui_account_conclution_list);
		mRealListView = mRefreshListView.getRefreshableView();

		mRefreshListView.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(CPullToRefreshBase<ListView> listView) {
				// The refresh label shows the time of this pull.
				mRefreshListView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
				getData(false, false);
			}
		});

		// 마지막 footer 터치 시 리스트 업데이트 되도록
		View footer = LayoutInflater.from(mContext).inflate(R.layout.ui_interest_current_list_footer, null, false);
		// The footer is added before any adapter is set. The adapter is set later, in getData.
		mRealListView.addFooterView(footer);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A trailerName of "1" means more rows are available. With no loaded packet, or
				// any other value, a toast says there is nothing more to load.
				if (mRecvTR != null && !DisplayFormat.isBlank(mRecvTR.trailerName)
						&& "1".equals(mRecvTR.trailerName)) {
					getData(true, false);
				} else {
					Toast.makeText(mContext, "더 이상 조회할 목록이 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mRefreshListView.setEmptyViewTitle("");
		// The first load runs only when an account is already selected, and no alert is shown if
		// none is.
		if (accountCheck(false)) {
			getData(false, false);
		}
	}

	@Override
	protected void onRequireProcessAccountChanged() {
		// An account change reloads the first page without any password reporting.
		getData(false, false);
	}

	@Override
	protected void onRequireProcessAccountPwdChanged() {
		// A password change reloads the first page and reports the result through the password
		// success and fail hooks.
		getData(false, true);
	}
}
