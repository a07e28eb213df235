/*
 * Shows a ranked stock list for market "1" or "2", chosen with two radio buttons, with the list's
 * reference time in a label. The first attach to a window builds the widgets and loads market "1".
 * Each load runs the V002 request on a BackgroundTask and fills the list in view(). The field
 * mMarketType is shared by the buttons and the load callback. A progress guard allows one load at
 * a time, and a result for a market that is no longer selected triggers a reload. Tapping a row
 * stores the company as event info and asks the host activity to open a menu.
 */
package common.UI.Search;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_V002;
import common.UI.CBaseActivity;
import common.UI.Component.CTextView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.ArrayList;

public class CBestHotLayout extends CBaseView {
	private static final String TAG = CBestHotLayout.class.getSimpleName();

	private Context mContext;

	private TextView mChangeLabel;
	/**
	 * Left unchanged when a response has no rows or no date.
	 */
	private TextView txvBestHotStandard;
	private CTextView mCurrIndexLabel;

	private ListView mListView;
	private CBestListAdapter bestListAdapter;

	private String mMarketType = KOSPI_VALUE;
	private static final String KOSPI_VALUE = "1";
	private static final String KOSDAQ_VALUE = "2";

	private RadioButton mKospiButton, mKosdaqButton;

	public CBestHotLayout(Context context, Bundle savedInstance) {
		super(context, savedInstance);
		this.mContext = context;
	}

	public CBestHotLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.mContext = context;
	}

	public CBestHotLayout(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Called once, from onFirstAttachedToWindow, before the first load.
	 */
	private void initView() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.ui_best_hot_layout, null, false);
		addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mKospiButton = (RadioButton) contentView.findViewById(R.id.power_search_kospi_button);
		mKosdaqButton = (RadioButton) contentView.findViewById(R.id.power_search_kosdaq_button);
		mCurrIndexLabel = (CTextView) contentView.findViewById(R.id.trend_index_top_currIndex_label);
		mChangeLabel = (TextView) contentView.findViewById(R.id.trend_index_top_change_label);
		txvBestHotStandard = (TextView) contentView.findViewById(R.id.txv_best_hot_standard);

		// Found through this view; this works only after contentView has been added above.
		mListView = (ListView) findViewById(R.id.ui_best_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has rows only after a load has set bestListAdapter, so the position
				// always indexes the current adapter.
				CBestListData bsData = bestListAdapter.getItem(position);

				CEventInfo eventInfo = new CEventInfo(bsData.strCompanyCode, bsData.strCompanyName);
				DeviceInfoManager.getInstance().setEventInfo(eventInfo);

				Bundle bundle = new Bundle();
				bundle.putInt("_intent_one_depth_id", 2000000);
				bundle.putInt("_intent_two_depth_id", 2010000);
				// The cast to CBaseActivity fails for any other context.
				bundle.putInt("_intent_three_depth_id", 2010010);
				((CBaseActivity) getContext()).doSelectMenu(bundle);
			}
		});

		mKospiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The field is set before loading. If a load is already running, the call is
				// skipped and the stale check reloads this market afterwards.
				mMarketType = KOSPI_VALUE;
				getDataInterest(mMarketType, "D");
			}
		});

		mKosdaqButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mMarketType = KOSDAQ_VALUE;
				getDataInterest(mMarketType, "D");
			}
		});
	}

	/**
	 * marketType is captured at call time and compared with mMarketType when the result comes
	 * back.
	 */
	private void getDataInterest(String marketType, String searchType) {
		Logger.debug(TAG, "## getDataInterest() -  marketType : " + marketType + " / searchType : " + searchType);

		if (this.isShowProgress())
			return;

		this.showProgress();
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public void view(BackgroundTask.TaskResult result) {
				// Progress is hidden first so the stale reload below is not blocked by the guard.
				super.view(result);
				((CBaseActivity) mContext).hideProgress();

				// The market changed while this load was running, so load the current one.
				if (!marketType.equals(mMarketType)) {
					getDataInterest(mMarketType, searchType);
					return;
				}

				if (result.code == 0 && result.data != null) {
					CTR_V002 pkbRecvTr = (CTR_V002) result.data;

					Logger.debug(TAG, " - ## Best Sub - Interest - pkbRecvTr.listCnt  : " + pkbRecvTr.listCnt);

					final ArrayList<CBestListData> arrayList = new ArrayList<CBestListData>();
					if (pkbRecvTr.listCnt > 0) {
						// The substrings need at least 12 characters. The label shows the time as
						// yyyy.MM.dd HH:mm after its prefix.
						if (pkbRecvTr.date != null && !pkbRecvTr.date.isEmpty()) {
							// date is yyyyMMddHHmm
							String strRes = "기준일시 : "
									+ pkbRecvTr.date.substring(0, 4)
									+ "."
									+ pkbRecvTr.date.substring(4, 6)
									+ "."
									+ pkbRecvTr.date.substring(6, 8)
									+ " "
									+ pkbRecvTr.date.substring(8, 10)
									+ ":"
									+ pkbRecvTr.date.substring(10, 12);
							txvBestHotStandard.setText(strRes);
						}

						// Rank and count lose their leading zeros, and the rate is rounded to two
						// decimals, as in the holding list.
						for (int indexNum = 0; indexNum < pkbRecvTr.listCnt; indexNum++) {
							final CBestListData data = new CBestListData(
									ViewUtil.stripLeadingZeros(pkbRecvTr.rowList.get(indexNum).column1),
									ViewUtil.stripLeadingZeros(pkbRecvTr.rowList.get(indexNum).column0),
									pkbRecvTr.rowList.get(indexNum).column2,
									pkbRecvTr.rowList.get(indexNum).column3,
									pkbRecvTr.rowList.get(indexNum).column4,
									pkbRecvTr.rowList.get(indexNum).column5,
									String.format("%.02f", Float.valueOf(pkbRecvTr.rowList.get(indexNum).column7)));
							arrayList.add(data);
						}
					}

					// A new adapter replaces the old one on each load. When listCnt is 0, this
					// empties the list.
					bestListAdapter = new CBestListAdapter(
							mContext, R.layout.ui_village_best_sub_list, arrayList);
					mListView.setAdapter(bestListAdapter);

					if (Logger.enabled) Logger.print(TAG, pkbRecvTr.toRecvString());
				} else
					DialogHelper.showAlert(mContext, result.message, 0);
			}

			@Override
			public Object run() {

				ConnectionContext connection = ConnectionManager.getInstance().getConnection();

				try {
					connection.open();
					return connection.sendRequest("V002",
							new String[] {marketType, searchType })
							.getPacketBody();

				} catch (Exception e) {
					throw e;
				} finally {
					// The connection is closed on success or failure, and the exception is passed
					// on to BackgroundTask.
					if (connection != null)
						connection.close();
				}
			}
		};
		new BackgroundTask().execute(task);
	}


	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();

		// The views must exist before the load, since its callback writes to the list and the date
		// label.
		initView();
		getDataInterest(mMarketType, "D");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}
