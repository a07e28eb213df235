/*
 * Shows a ranked stock list for a chosen market and period, with that market's index value and
 * change shown above it. Both are fetched on background tasks: the list by request V003 with a
 * market code and a period letter, and the header by request IX02 with an index code derived from
 * the same market field. The view is built on first attach, which also starts both fetches for the
 * default market and period D. Market buttons refresh both the header and the list, while period
 * radios refresh only the list. List requests never overlap: one made while another runs is parked
 * in two fields and replayed when the running one finishes.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_IX02;
import common.Data.Network.Res.CTR_V003;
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

public class CBestInterestLayout extends CBaseView {

	private static final String TAG = CBestInterestLayout.class.getSimpleName();
	
	/**
	 * Kept from the constructor and later cast to CBaseActivity to hide the progress indicator, so
	 * it must be that activity type.
	 */
	private Context mContext;
	private ListView mListView;	
	/**
	 * Replaced by a new adapter on every successful list response; the item click handler reads
	 * rows from whichever adapter is current.
	 */
	private CBestListAdapter bestListAdapter;

	// top
	private RadioButton mKospiButton;
	private RadioButton mKosdaqButton;
	/**
	 * Read on the background thread inside doPowerRankJisu, so it must be set before that task is
	 * started, as the market button handlers do.
	 */
	private String mMarketType = KOSPI_VALUE;// 1:kospi,2:kosdaq
	/**
	 * Written only inside the header task, just before the IX02 request is sent.
	 */
	private String mInputType; // 지수코드 101:코스피, 301:코스닥

	private RadioGroup mIdxRadioGroup;
	private RadioButton mInterestRadio1;
	private RadioButton mInterestRadio2;
	private RadioButton mInterestRadio3;

	// 종목지수 top 정보
	private CTextView mCurrIndexLabel;// 지수
	private TextView mChangeLabel;// 등락지수(%)

	/**
	 * Market codes sent as the first V003 field; KOSPI is the starting market.
	 */
	private static final String KOSPI_VALUE = "1";
	private static final String KOSDAQ_VALUE = "2";

	// Latest list request asked for while another was running; null when none is waiting.
	private String mPendingMarketType;
	/**
	 * Set together with mPendingMarketType, but only the market field is tested for null, so the
	 * two must always be set and cleared as a pair.
	 */
	private String mPendingSearchType;

	public CBestInterestLayout(Context context) {
		super(context);
		this.mContext = context;
	}

	public CBestInterestLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	public CBestInterestLayout(Context context, Bundle args) {
		super(context, args);
		this.mContext = context;
	}

	/**
	 * Inflates the layout into this view and wires its controls; it is called once from
	 * onFirstAttachedToWindow before either fetch, because both fetches and their callbacks use
	 * the fields bound here.
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.ui_best_interest_layout, null, false);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// top
		mKospiButton = (RadioButton)view.findViewById(R.id.power_search_kospi_button);
		mKosdaqButton = (RadioButton)view.findViewById(R.id.power_search_kosdaq_button);
		mIdxRadioGroup = (RadioGroup) view.findViewById(R.id.tr_index_type_group);
		mInterestRadio1 = (RadioButton) view.findViewById(R.id.trend_interest_radio_btn1);
		mInterestRadio2 = (RadioButton) view.findViewById(R.id.trend_interest_radio_btn2);
		mInterestRadio3 = (RadioButton)view.findViewById(R.id.trend_interest_radio_btn3);
		mInterestRadio1.setOnClickListener(radioClickListener);
		mInterestRadio2.setOnClickListener(radioClickListener);
		mInterestRadio3.setOnClickListener(radioClickListener);
        
        mCurrIndexLabel = (CTextView) view.findViewById(R.id.trend_index_top_currIndex_label);
        mChangeLabel = (TextView) view.findViewById(R.id.trend_index_top_change_label);
        
        // Looked up on this view rather than on the inflated child; the lookup resolves because
        // the child was already added above.
        mListView = (ListView)findViewById(R.id.ui_best_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter installed by the latest successful list
				// response.
				CBestListData itemData = bestListAdapter.getItem(position);
				// 메뉴 이동
				CEventInfo eventInfo = new CEventInfo(itemData.strCompanyCode, itemData.strCompanyName);
				// Stores the row's code and name in the DeviceInfoManager singleton first, then
				// asks the hosting activity to select the menu given by the three depth ids;
				// getContext() must be a CBaseActivity or the cast throws.
				DeviceInfoManager.getInstance().setEventInfo(eventInfo);
				Bundle args = new Bundle();
				args.putInt("_intent_one_depth_id", 2000000);
				args.putInt("_intent_two_depth_id", 2010000);
				args.putInt("_intent_three_depth_id", 2010010);
				((CBaseActivity)getContext()).doSelectMenu(args);
			}
		});
		
		mKospiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the market before both calls: the header task reads mMarketType when it
                // runs, and the list request pairs it with the checked period, e.g. KOSDAQ with
                // the second radio checked sends 2 and W.
                mMarketType = KOSPI_VALUE;
                doPowerRankJisu();
                getDataInterest(mMarketType, getIdxType());
            }
        });
        mKosdaqButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mMarketType = KOSDAQ_VALUE;
                doPowerRankJisu();
                getDataInterest(mMarketType, getIdxType());
            }
        });
    }
	
	/**
	 * Maps the checked period radio to the letter V003 expects (first M, second W, third D) and
	 * returns an empty string when no radio in the group is checked, which is then sent as the
	 * period.
	 */
	private String getIdxType() {
		int id = mIdxRadioGroup.getCheckedRadioButtonId();
		String result = "";
		if (id == R.id.trend_interest_radio_btn1) {
			result = "M";

		} else if (id == R.id.trend_interest_radio_btn2) {
			result = "W";

		} else if (id == R.id.trend_interest_radio_btn3) {
			result = "D";

		}
		return result;
	}

	/**
	 * Sends the period of the clicked radio directly instead of reading the group state, and keeps
	 * the current market; unlike the market buttons it does not refresh the header.
	 */
	OnClickListener radioClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == mInterestRadio1) {
				getDataInterest(mMarketType, "M");

			} else if (view == mInterestRadio2) {
				getDataInterest(mMarketType, "W");

			} else if (view == mInterestRadio3) {
				getDataInterest(mMarketType, "D");

			}
		}
	};

	/** 관심 스톡 조회 */
	private void getDataInterest(final String marketType, final String searchType) {
        Logger.debug(TAG, "## getDataInterest() - "+" marketType : " + marketType + " / searchType : " + searchType);

        // Only one list request runs at a time. A market or period change made while one is
        // running is fetched when that request finishes, and replaces the earlier result.
        if (this.isShowProgress()) {
            // Overwrites any earlier parked request, so only the latest choice survives; e.g.
            // clicking W and then D during one request replays only D.
            mPendingMarketType = marketType;
            mPendingSearchType = searchType;
            return;
        }

        // Marks a request as running; the progress is hidden in view() before any replay, which
        // lets the replayed call pass the check above.
        this.showProgress();

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				// Runs off the UI thread; a connection is taken and opened for each request and
				// closed in finally once obtained, whether the send succeeds or throws.
				ConnectionContext conn = null;
				try {
					conn = ConnectionManager.getInstance().getConnection();
					conn.open();

					// The packet body becomes result.data, which view() casts to CTR_V003.
					return conn.sendRequest("V003", new String[]{marketType, searchType}).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (conn != null) {
						conn.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);

				((CBaseActivity)mContext).hideProgress();

				// A parked request takes priority over this response: the pair is cleared before
				// the call so the replay is not parked again, and this result is dropped without
				// being shown or alerted.
				if (mPendingMarketType != null) {
					String pendingMarket = mPendingMarketType;
					String pendingSearch = mPendingSearchType;
					mPendingMarketType = null;
					mPendingSearchType = null;
					getDataInterest(pendingMarket, pendingSearch);
					return;
				}

				// A non-zero code or missing data shows result.message in an alert and leaves the
				// previous list on screen.
				if (result.code == 0 && result.data != null) {
					CTR_V003 pkbRecvTr = (CTR_V003) result.data;
                    Logger.debug(TAG, " - ## Best Sub - Interest - pkbRecvTr.listCnt  : "+pkbRecvTr.listCnt);

                    ArrayList<CBestListData> arlBestListData = new ArrayList<CBestListData>();
                    // The loop runs to listCnt rather than rowList.size(), so the listCnt field
                    // decides how many rows are read.
                    if (pkbRecvTr.listCnt > 0) {
                        for (int i = 0; i < pkbRecvTr.listCnt; i++) {
                            // Columns 1 and 0 lose their leading zeros to become count and rank,
                            // and column 6 is not used. Column 7 is parsed as a float and printed
                            // with two decimals, e.g. 3 becomes 3.00; a non-numeric value makes
                            // Float.valueOf throw NumberFormatException.
                            arlBestListData.add(new CBestListData(ViewUtil.stripLeadingZeros(pkbRecvTr.rowList.get(i).column1), ViewUtil.stripLeadingZeros(pkbRecvTr.rowList.get(i).column0), 
                            		pkbRecvTr.rowList.get(i).column2, pkbRecvTr.rowList.get(i).column3, pkbRecvTr.rowList.get(i).column4, 
                            		pkbRecvTr.rowList.get(i).column5, String.format("%.02f", Float.valueOf(pkbRecvTr.rowList.get(i).column7)))); // 기타, 순위, 종목코드, 종목명, 현재가, 구분, 전일대비
                        }
                    }

                    // A zero listCnt still installs an empty adapter, which clears the previous
                    // rows.
                    bestListAdapter = new CBestListAdapter(mContext, R.layout.ui_village_best_sub_list, arlBestListData);
                    mListView.setAdapter(bestListAdapter);
                    if(Logger.debugEnabled) {
                    	Logger.print(TAG, pkbRecvTr.toRecvString());
                    }
				} else {
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};
		new BackgroundTask().execute(task);
	}

	/**
	 * 종목지수(Top정보)
	 * 업종 top정보 갱신
	 */
	private void doPowerRankJisu() {
		// Neither the progress check nor the parking fields apply here, so header requests may run
		// alongside a list request or alongside each other.
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext conn = null;
				try {
					conn = ConnectionManager.getInstance().getConnection();
					conn.open();

					// mMarketType is read on the background thread at send time, so the index
					// follows whatever market was set before execute.
					mInputType = mMarketType.equals(KOSPI_VALUE) ? "101" : "301"; // 코스피 시세 조회일 시, "101", 코스닥 시세 조회 시 : "301"

					// 01 is always sent as the first field, with the index code second.
					return conn.sendRequest("IX02", new String[]{"01", mInputType}).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (conn != null) {
						conn.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
                // Each row overwrites the same two labels, so when there are several rows only the
                // last one stays on screen.
                if (result.code == 0 && result.data != null) {
                    CTR_IX02 pkbRecvTr = (CTR_IX02) result.data;
                    if (pkbRecvTr != null && pkbRecvTr.rowList != null) {
                        int size = pkbRecvTr.rowList.size();
                        for(int i=0;i<size;i++) {
	                        CTR_IX02.RowData rowData = pkbRecvTr.rowList.get(i);
	
	                        // 지수
	                        String currInd = rowData.currentPrice;
	                        // 등락부호
	                        int changeType = Integer.parseInt(rowData.changeType);
	                        // 전일대비
	                        String change = rowData.changeAmount;
	                        // 등락률
	                        String fluctuation = rowData.changeRatio;
	        				setTopStateLabelInfo(changeType, currInd, change, fluctuation);
                        }
                    }
                } else {
                	DialogHelper.showAlert(mContext, result.message, 0);
                }
			}
		};
		new BackgroundTask().execute(task);
	}

	/**
	 * top 업종별 정보 갱신
	 *
	 * @param changeType
	 *            : 등락 상태(부호)
	 * @param currentPrice
	 *            : 현재가
	 * @param changePrice
	 *            : 전일대비
	 * @param changeRate
	 *            : 등락률(%)
	 */
	private void setTopStateLabelInfo(int changeType, String currentPrice, String changePrice, String changeRate) {
		// Colors both labels by the sign before setting any text; an exception is logged and
		// swallowed, so the labels may be left partly updated.
		try {
			ViewUtil.setFontColor(getContext(), mCurrIndexLabel, changeType);
			ViewUtil.setFontColor(getContext(), mChangeLabel, changeType);

			// 지수
			mCurrIndexLabel.setText(ViewUtil.formatPriceString(currentPrice));

			//전일대비
			ViewUtil.setLeftArrowIcon(getContext(), mChangeLabel, changeType);
			String roundChange = ViewUtil.formatPriceString(changePrice);
			String roundRate = ViewUtil.formatPriceString(changeRate);
			// Combines both values as change(rate%), e.g. formatted values 12.34 and 0.56 give
			// 12.34(0.56%); the doubled percent sign prints one literal percent sign.
			mChangeLabel.setText(String.format("%s(%s%%)", roundChange, roundRate));


		} catch (Exception e) {
            Logger.debug(TAG, "데이터 오류 : " + e.getMessage());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		initView();

		doPowerRankJisu();
		getDataInterest(mMarketType, "D");
	}
}
