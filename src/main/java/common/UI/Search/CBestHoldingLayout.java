/*
 * Shows one market's index quote and a ranked stock list, and lets two radio buttons switch
 * between the market codes "1" and "2". When the view is first attached, initView builds the
 * widgets. Then doPowerRankJisu fetches the index (IX02) and getDataInterest fetches the list
 * (V004), each on a BackgroundTask whose run() does the network call and whose view() updates the
 * UI. Both requests read the shared field mMarketType. A progress flag lets only one list load
 * start at a time, and a load that returns for a market no longer selected starts a fresh load.
 * Tapping a row stores that company as event info and asks the host activity to open a menu.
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
import common.Data.Network.Res.CTR_IX02;
import common.Data.Network.Res.CTR_V004;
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

public class CBestHoldingLayout extends CBaseView {
	private static final String TAG = CBestHoldingLayout.class.getSimpleName();

	private Context mContext;

	private TextView mChangeLabel;
	private CTextView mCurrIndexLabel;

	private ListView mListView;
	private CBestListAdapter bestListAdapter;

	/**
	 * Holds "1" or "2". It is read by both background requests when they run and by the list
	 * callback to tell whether its result is stale.
	 */
	private String mMarketType = KOSPI_VALUE;
	/**
	 * Written inside the index request's run(), from mMarketType as it is at send time rather than
	 * at tap time.
	 */
	private String mInputType;
	private static final String KOSPI_VALUE = "1";
	private static final String KOSDAQ_VALUE = "2";

	private RadioButton mKospiButton, mKosdaqButton;

	public CBestHoldingLayout(Context context, Bundle savedInstance) {
		super(context, savedInstance);
		this.mContext = context;
	}

	public CBestHoldingLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.mContext = context;
	}
	
	public CBestHoldingLayout(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Called once, from onFirstAttachedToWindow, before any request, because the request callbacks
	 * write to the labels and the list found here.
	 */
	private void initView(){
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.ui_best_holding_layout, null, false);
		addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mKospiButton = (RadioButton) contentView.findViewById(R.id.power_search_kospi_button);
		mKosdaqButton = (RadioButton) contentView.findViewById(R.id.power_search_kosdaq_button);
		mCurrIndexLabel = (CTextView) contentView.findViewById(R.id.trend_index_top_currIndex_label);
		mChangeLabel = (TextView) contentView.findViewById(R.id.trend_index_top_change_label);

		// Looked up on this view rather than on contentView; it resolves only because contentView
		// was added just above.
		mListView = (ListView) findViewById(R.id.ui_best_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no rows until a load sets bestListAdapter, so a tapped position
				// always indexes the current adapter.
				CBestListData bsData = bestListAdapter.getItem(position);

				CEventInfo eventInfo = new CEventInfo(bsData.strCompanyCode, bsData.strCompanyName);
				DeviceInfoManager.getInstance().setEventInfo(eventInfo);

				Bundle bundle = new Bundle();
				bundle.putInt("_intent_one_depth_id", 2000000);
				bundle.putInt("_intent_two_depth_id", 2010000);
				// The tapped company travels in the event info just stored. The three depth ids go
				// to doSelectMenu, and the cast fails unless the context is a CBaseActivity.
				bundle.putInt("_intent_three_depth_id", 2010010);
				((CBaseActivity)getContext()).doSelectMenu(bundle);
			}
		});

		mKospiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mMarketType is set first because both requests read it. A tap while the list is
				// loading still changes it, and the list is fetched again when that load ends.
				mMarketType = KOSPI_VALUE;
				// The index request has no progress guard, so every tap sends one. The list
				// request may be skipped by the guard and picked up later by the stale check.
				doPowerRankJisu();
				getDataInterest(mMarketType, "D");
			}
		});

		mKosdaqButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMarketType = KOSDAQ_VALUE;
				doPowerRankJisu();
				getDataInterest(mMarketType, "D");
			}
		});
	}

	/**
	 * Result code 0 with data means success. Any other result shows result.message in an alert.
	 */
	private void doPowerRankJisu(){
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public void view(BackgroundTask.TaskResult result) {
				int resultCode = result.code;

				if (resultCode == 0 && result.data != null) {
					CTR_IX02 ix02Data = (CTR_IX02) result.data;

					if (ix02Data == null || ix02Data.rowList == null)
						return;
					// Each row overwrites the same labels, so when several rows arrive the last
					// one stays on screen.
					for (int indexNum = 0, size = ix02Data.rowList.size(); indexNum < size; ++indexNum) {

						CTR_IX02.RowData data = ix02Data.rowList.get(indexNum);
						String currentPrice = data.currentPrice;
						String compareType = data.changeType;
						String changePrice = data.changeAmount;
						String changePriceRate = data.changeRatio;

						setTopStateLabelInfo(Integer.parseInt(compareType), currentPrice, changePrice, changePriceRate);
					}
				} else
					DialogHelper.showAlert(mContext, result.message, 0);
			}

			@Override
			public Object run() {

				ConnectionContext connection = ConnectionManager.getInstance().getConnection();

				try {
					connection.open();
					// A market value of "1" sends "101"; any other value sends "301".
					mInputType = KOSPI_VALUE.equals(mMarketType) ? "101" : "301"; // 코스피 : 코스닥
					return connection.sendRequest("IX02", new String[] { "01", mInputType }).getPacketBody();

				} catch (Exception e) {
					throw e;
				} finally {
					// The connection is closed whether the request returns or throws, and the
					// exception is passed on to BackgroundTask.
					if(connection != null)
						connection.close();
				}
			}
		};
		new BackgroundTask().execute(task);
	}

	/**
	 * compareType picks the text colour of both labels and the arrow on the change label. The
	 * change label reads "change(rate%)", where the doubled % in the format prints a literal
	 * percent sign. Any exception is only logged, so bad input can leave the labels partly
	 * updated.
	 */
	private void setTopStateLabelInfo(int compareType, String currentPrice, String changePrice, String changeRate) {
		try {
			ViewUtil.setFontColor(getContext(), mCurrIndexLabel, compareType);
			ViewUtil.setFontColor(getContext(), mChangeLabel, compareType);

			mCurrIndexLabel.setText(ViewUtil.formatPriceString(currentPrice));
			ViewUtil.setLeftArrowIcon(getContext(), mChangeLabel, compareType);
			String cost_text = String.format("%s(%s%%)",  ViewUtil.formatPriceString(changePrice), ViewUtil.formatPriceString(changeRate));
			mChangeLabel.setText(cost_text);

		} catch (Exception e) {
			Logger.debug(TAG, "데이터 오류 : " + e.getMessage());
		}
	}

	private void getDataInterest(String marketType, String searchType) {
		Logger.debug(TAG, "## getDataInterest() -  marketType : " + marketType + " / searchType : " + searchType);

		// A skipped call is not queued. Only the stale check in view() catches a market change
		// made during a load.
		if (this.isShowProgress())
			return ;

		this.showProgress();
		BackgroundTask.Task task = new BackgroundTask.Task() {
					@Override
					public void view(BackgroundTask.TaskResult result) {
						// Progress is hidden before the stale check so that the guard lets the
						// reload through.
						super.view(result);
						((CBaseActivity) mContext).hideProgress();

						// The market changed while this load was running, so load the current one.
						if (!marketType.equals(mMarketType)) {
							getDataInterest(mMarketType, searchType);
							return;
						}

						// The loop expects rowList to hold at least listCnt rows. When listCnt is
						// 0 or less, an empty adapter still replaces the old one and clears the
						// rows.
						if (result.code == 0 && result.data != null) {
							CTR_V004 pkbRecvTr = (CTR_V004) result.data;
							Logger.debug(TAG, " - ## Best Sub - Interest - pkbRecvTr.listCnt  : " + pkbRecvTr.listCnt);
							final ArrayList<CBestListData> arrayList = new ArrayList<CBestListData>();
							if (pkbRecvTr.listCnt > 0) {
								for (int indexNum = 0; indexNum < pkbRecvTr.listCnt; indexNum++) {
									// Count and rank lose their leading zeros. The rate is shown
									// with two decimals, e.g. "12.3456" becomes "12.35".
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

							// A new adapter replaces the previous one on each load, and the item
							// click listener reads from it.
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
							// Sends the market captured when getDataInterest was called, not the
							// current field.
							return connection.sendRequest("V004",
									new String[] { marketType, searchType })
									.getPacketBody();

						} catch (Exception e) {
							throw e;
						} finally {
							if(connection != null)
								connection.close();
						}
					}
				};
		new BackgroundTask().execute(task);
	}


	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();

		// initView must come first, since both requests write to the views it sets up. Both
		// requests start with the default market "1".
		initView();
		doPowerRankJisu();

		getDataInterest(mMarketType, "D");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
