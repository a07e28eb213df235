/*
 * Shows a ranking of stocks for one chosen financial condition in the selected market, with a
 * market index summary above it. Each of nine condition lists is tagged with its index. A click on
 * one sets the current code, name and unit from CPowerSearchActivity.mPowerQueryList and starts a
 * PO01 request, and the result becomes CPowerSearchAdapterData rows in a pull-to-refresh list
 * shown by CPowerSearchRankListAdapter. The KOSPI and KOSDAQ buttons change mMarketType, then
 * rerun the IX02 index query and the current search. Clicking a ranked stock stores it as the
 * event info and asks the hosting CBaseActivity to switch menus; views and listeners are built on
 * the first attach.
 */
package common.UI.Search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
import common.Data.Network.Res.CTR_IX02;
import common.Data.Network.Res.CTR_PO01;
import common.Data.DeviceInfoManager;
import common.UI.CBaseActivity;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.CTextView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DataUtils;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *  설 명 : 기업분석 - 부문별 순위조회
 */
public class CPowerSearchRankLayout extends CBaseView {
    private static final String TAG = CPowerSearchRankLayout.class.getSimpleName();

    private static final String KOSPI_VALUE = "1";
    private static final String KOSDAQ_VALUE = "2";

    private TextView mChangeLabel;
    private CTextView mCurrIndexLabel, mSelectRankEventName;
    private RadioGroup mRadioGroup;
    private RadioButton mKospiButton;
    private RadioButton mKosdaqButton;
    private LinearLayout mPowerSearchRankList;
    private CPullToRefreshListView mPowerSearchRankListViewFrame;
    private ListView mPowerSearchRankListView;
    private CPowerSearchRankListAdapter mSplitAdapter;
    private Context mContext;
    private final DecimalFormat mPriceFormat = new DecimalFormat("#,###");
    private final DecimalFormat mDecimalFormat = new DecimalFormat("#,##0.00");

    /**
     * Rows of the current ranking; the same list object is handed to each new
     * CPowerSearchRankListAdapter, and it is cleared and refilled on each successful search.
     */
    private final List<CPowerSearchAdapterData> mDataList = new ArrayList<CPowerSearchAdapterData>();

    /**
     * Condition lists in the order added by loadPowerSearchViewId; an index here is also the
     * view's tag and the main position into CPowerSearchActivity.mPowerQueryList.
     */
    private final ArrayList<ListView> mPowerConditoinViewList = new ArrayList<ListView>();

    private AdapterView.OnItemClickListener mOnItemClickListViewListener;
    private AdapterView.OnItemClickListener mOnItemClickRankListViewListener;   // Rank 클릭 시 이벤트

    private String mInputType;
    private String mCurrentItemCode;        // 대분류 클릭 시 저장되는 CODE
    private String mCurrentItemName;        // 대분류 클릭 시 저장되는 NAME
    private String mCurrentItemUnit;        // 대분류 클릭 시 저장되는 단위 값
    private String mCurrentItemStockCode;   // 리스트에서 클릭 시 저장되는 종목 코드
    private String mCurrentItemStockName;   // 리스트에서 클릭 시 저장되는 종목 이름

    /**
     * Starts at KOSPI, so the first index query and search use the KOSPI input.
     */
    private String mMarketType = KOSPI_VALUE; // 1:KOSPI, 2:KOSDAQ    // 시장형태
    /**
     * -1 means no condition has yet been searched successfully; both positions are set together
     * only when a PO01 result arrives.
     */
    private int mMainSelPos = -1;
    private int mSubSelPos = -1;

    public CPowerSearchRankLayout(Context context) {
        super(context);
        this.mContext = context;
    }

    public CPowerSearchRankLayout(Context context, Bundle savedInstanceState) {
        super(context, savedInstanceState);
        this.mContext = context;
    }
    public CPowerSearchRankLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * 지수 조회
     */
    private void doPowerRankJisu() {
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // Runs on the background task; the connection is closed in finally whether the
                // request returns or throws.
                ConnectionContext conn = ConnectionManager.getInstance().getConnection();
                try {
                    // 네트워크 연결상태 확인
                    conn.open();

                    // Any market value other than KOSPI_VALUE selects "301". The field is written
                    // on the background thread.
                    mInputType = mMarketType.equals(CPowerSearchRankLayout.KOSPI_VALUE) ? "101" : "301";

                    return conn.sendRequest("IX02", new String[] {"01", mInputType}).getPacketBody();
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                // Each row overwrites the same two labels, so the values of the last row are the
                // ones left on screen. changeType must parse as an integer.
                if (result.code == 0 && result.data != null) {
                    CTR_IX02 output = (CTR_IX02) result.data;
                    if (output != null && output.rowList != null) {
                        int len = output.rowList.size();
                        for (int i = 0; i < len; i++) {
                            CTR_IX02.RowData rowData = output.rowList.get(i);
                            String currentPrice = rowData.currentPrice;
                            String changeType = rowData.changeType;
                            String changeAmount = rowData.changeAmount;
                            String changeRatio = rowData.changeRatio;
                            setTopStateLabelInfo(Integer.parseInt(changeType), currentPrice, changeAmount, changeRatio);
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
     * 검색 목록 리스트 정보 추출
     * @param mainPos Main 위치
     * @param subPos Sub 위치
     */
    private void  doPowerRankSearch(final int mainPos, final int subPos) {
        // Reached through the pull-to-refresh and market buttons before any condition was clicked;
        // the refresh indicator is stopped here because no task will stop it.
        if (mCurrentItemCode == null) {
            DialogHelper.showAlert(mContext, "검색할 항목을 선택하세요", 0);
            mPowerSearchRankListViewFrame.onRefreshComplete();

        } else {
            // While a search is showing progress, a new call does nothing. A market switch during
            // that time is still handled by the market check when the running search returns.
            if (isShowProgress()) {
                return;
            } else {
                showProgress();
            }

            // The market is captured before the request so the result can be compared with the
            // market selected by the time it returns.
            final String marketType = mMarketType;
            BackgroundTask.Task task = new BackgroundTask.Task() {
                @Override
                public Object run() {
                    ConnectionContext conn = ConnectionManager.getInstance().getConnection();
                    try {
                        // 네트워크 연결상태 확인
                        conn.open();

                        return conn.sendRequest("PO01", new String[] {mCurrentItemCode, marketType}).getPacketBody();
                    } finally {
                        conn.close();
                    }
                }

                @Override
                public void view(BackgroundTask.TaskResult result) {
                    // Progress is hidden first so that the repeated search below is not blocked by
                    // the isShowProgress guard.
                    hideProgress();
                    // The market changed while this search was running, so search the current one.
                    if (!marketType.equals(mMarketType)) {
                        doPowerRankSearch(mainPos, subPos);
                        return;
                    }
                    if (result.code == 0 && result.data != null) {
                        CTR_PO01 output = (CTR_PO01) result.data;
                        // Positions are recorded only on success, so after a failure the
                        // re-highlighting below goes back to the last condition that loaded.
                        mMainSelPos = mainPos;
                        mSubSelPos = subPos;

                        // A one-element array, so the loop runs once. The name is cut at its first
                        // "(" and the unit appended, e.g. name "ABC(x)" with unit "%" gives
                        // "ABC(%)".
                        final String[] powerUnit = new String[1];

                        for (int i = 0; i < powerUnit.length; i++) {
                            powerUnit[i] = mCurrentItemUnit;
                            String eventName = mCurrentItemName;
                            int delimIndex = eventName.indexOf("(");
                            if (delimIndex != -1) {
                                eventName = eventName.substring(0, delimIndex);
                            }
                            mSelectRankEventName.setText(eventName + "(" + powerUnit[i] + ")");
                        }

                        mDataList.clear();
                        // output.count sets the number of rows, so rowList must hold at least that
                        // many entries; each value is formatted by powerSearchListFormat with the
                        // condition's unit.
                        for (int i = 0; i < output.count; i++) {
                            CPowerSearchAdapterData adapterData = new CPowerSearchAdapterData();

                            adapterData.code = output.rowList.get(i).stockCode;
                            adapterData.name = output.rowList.get(i).stockName;
                            adapterData.values = new String[1];
                            adapterData.values[0]= powerSearchListFormat(powerUnit[0], output.rowList.get(i).conditionValue);

                            mDataList.add(adapterData);
                        }
                        mSplitAdapter = new CPowerSearchRankListAdapter(mContext, mDataList);
                        mPowerSearchRankListView.setAdapter(mSplitAdapter);
                    } else {
                        DialogHelper.showAlert(mContext, result.message, 0);
                    }
                    // 현재 조건 재설정
                    setConditionSelected(mMainSelPos, mSubSelPos);
                    // Runs on success and failure alike so the pull-to-refresh indicator always
                    // stops once a request finishes.
                    mPowerSearchRankListViewFrame.onRefreshComplete();

                }
            };

            new BackgroundTask().execute(task);
        }
    }

    /**
     * 파워전략 View Listener 초기화
     */
    private void initPowerSearchListener() {

        mOnItemClickListViewListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent's tag is the index set in setPowerSaerchListener; entry
                // [mainPos][position] holds name at 0, code at 1 and unit at 2. The highlight
                // moves before the request is sent.
                int mainPos = Integer.parseInt(parent.getTag().toString());
                mCurrentItemCode = CPowerSearchActivity.mPowerQueryList[mainPos][position][1];
                mCurrentItemName = CPowerSearchActivity.mPowerQueryList[mainPos][position][0];
                mCurrentItemUnit = CPowerSearchActivity.mPowerQueryList[mainPos][position][2];
                setConditionSelected(mainPos, position);
                doPowerRankSearch(mainPos, position);
            }
        };

        /**
         * Rank 종목별 화면 이동
         */
        mOnItemClickRankListViewListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (Logger.enabled) Logger.debug(TAG, "mOnItemClickRankListViewListener:position=" + position);
                // A null item ends the click without storing anything.
                CPowerSearchAdapterData adapterData = (CPowerSearchAdapterData)parent.getItemAtPosition(position);
                if (adapterData == null) {
                    if (Logger.enabled) Logger.debug(TAG, "mOnItemClickRankListViewListener:CPowerSearchAdapterData is null");
                    return;
                }
                mCurrentItemStockCode = adapterData.code;
                mCurrentItemStockName = adapterData.name;
                CEventInfo eventInfo = new CEventInfo(mCurrentItemStockCode, mCurrentItemStockName);
                // The stock is stored as the shared event info before the menu is selected, so the
                // screen opened by doSelectMenu can read it; mContext must be a CBaseActivity.
                DeviceInfoManager.getInstance().setEventInfo(eventInfo);
                Bundle bundle = new Bundle();
                bundle.putInt("_intent_one_depth_id", 2000000);
                bundle.putInt("_intent_two_depth_id", 2010000);
                bundle.putInt("_intent_three_depth_id", 2010010);
                ((CBaseActivity)mContext).doSelectMenu(bundle);
            }
        };
    }

    private void initView() {
        // Both listeners are created first because they are assigned to views later in this method
        // and in setPowerSaerchListener.
        initPowerSearchListener();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a root; the parameters passed to addView make it fill this view.
        View parentView = inflater.inflate(R.layout.ui_power_search_rank_layout, null, false);

        LinearLayout.LayoutParams eventContentParentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        addView(parentView, eventContentParentLayoutParams);

        mRadioGroup = (RadioGroup) parentView.findViewById(R.id.power_search_radio_group);
        mKospiButton = (RadioButton) parentView.findViewById(R.id.power_search_kospi_button);
        mKosdaqButton = (RadioButton) parentView.findViewById(R.id.power_search_kosdaq_button);
        mPowerSearchRankList = (LinearLayout) parentView.findViewById(R.id.power_search_rank_list);
        mPowerSearchRankListViewFrame = (CPullToRefreshListView) parentView.findViewById(R.id.power_search_rank_list_view);
        // Rows and clicks go to the inner ListView, while refresh completion and labels go to the
        // pull-to-refresh frame.
        mPowerSearchRankListView = mPowerSearchRankListViewFrame.getRefreshableView();
        mPowerSearchRankListViewFrame.setEmptyViewTitle("검색조건을 선택하세요.");

        mCurrIndexLabel = (CTextView) parentView.findViewById(R.id.trend_index_top_currIndex_label);
        mChangeLabel = (TextView) parentView.findViewById(R.id.trend_index_top_change_label);
        mSelectRankEventName = (CTextView) parentView.findViewById(R.id.power_select_rank_event_name);

        /**
         * Pull to refresh listener
         */
        mPowerSearchRankListViewFrame.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
                // A pull stamps the current time as the last-updated label, then repeats the
                // search for the stored positions.
                String label = DateUtil.formatDate(System.currentTimeMillis());

                mPowerSearchRankListViewFrame.setLastUpdatedLabel(label);
                doPowerRankSearch(mMainSelPos, mSubSelPos);
            }
        });

        mPowerSearchRankListView.setOnItemClickListener(mOnItemClickRankListViewListener);

        mKospiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market type is set before both calls, so the index query and the search read
                // the new value.
                mMarketType = KOSPI_VALUE;
                doPowerRankJisu();
                doPowerRankSearch(mMainSelPos, mSubSelPos);
            }
        });

        mKosdaqButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMarketType = KOSDAQ_VALUE;
                doPowerRankJisu();
                doPowerRankSearch(mMainSelPos, mSubSelPos);
            }
        });

        // The condition lists must be collected before setPowerSaerchListener, which tags them and
        // attaches adapters by iterating that list.
        loadPowerSearchViewId();
        setPowerSaerchListener();
    }

    private void loadPowerSearchViewId() {
        // The order of these nine views sets their tags 0 to 8 and so which mPowerQueryList group
        // each one shows.
        mPowerConditoinViewList.add((ListView)(mPowerSearchRankList.findViewById(R.id.power_basic_listView)));              // 기본 지표
        mPowerConditoinViewList.add((ListView)(mPowerSearchRankList.findViewById(R.id.power_compare_listView)));            // 기업 가치 비교
        mPowerConditoinViewList.add((ListView)(mPowerSearchRankList.findViewById(R.id.power_income_listView)));             // 수익 가치 비교
        mPowerConditoinViewList.add((ListView)(mPowerSearchRankList.findViewById(R.id.power_flow_listView)));               // 유동성 분석
        mPowerConditoinViewList.add((ListView)(mPowerSearchRankList.findViewById(R.id.power_profitablility_listView)));      // 수익성 분석
        mPowerConditoinViewList.add((ListView)(mPowerSearchRankList.findViewById(R.id.power_growth_listView)));              // 성장성 분석
        mPowerConditoinViewList.add((ListView)(mPowerSearchRankList.findViewById(R.id.power_stability_listView)));           // 안정성 분석
        mPowerConditoinViewList.add((ListView)(mPowerSearchRankList.findViewById(R.id.power_indicator_listView)));           // 지표비율
        mPowerConditoinViewList.add((ListView)(mPowerSearchRankList.findViewById(R.id.power_activity_listView)));            // 활동성 분석
    }

    /**
     * Data 형식으로 변환
     * @param unit
     * @param value
     * @return
     */
    private String powerSearchListFormat(String unit, float value) {
        DecimalFormat df;

        // "%" and "배" units get two decimals. All other units get grouped whole numbers. For
        // example, 1234.56f gives "1,234.56" or "1,235". unit must not be null.
        if ((unit.trim().equals("%")) || (unit.trim().equals("배"))) {
            df = mDecimalFormat;
        } else {
            df = mPriceFormat;
        }

        return df.format(value);
    }

    /**
     * 파워전략 서브 리스트 표시 값 설정.
     * @param mainPos 메인 리스트 위치
     * @param subPos 서브 리스트 위치
     */
    private void setConditionSelected(final int mainPos, final int subPos) {
        // The list whose tag equals mainPos highlights subPos and all others are cleared with -1,
        // so a mainPos of -1 clears every list. Views without a tag or adapter are skipped.
        for (int i = 0; i < mPowerConditoinViewList.size(); i++) {
            ListView view = mPowerConditoinViewList.get(i);
            CPowerSearchRankAdapter rankAdapter = (CPowerSearchRankAdapter)(view.getAdapter());
            if ((view.getTag() == null) || (rankAdapter == null)) {
                continue;
            }

            if (mainPos == DataUtils.parseInt(view.getTag().toString())) {
                rankAdapter.setSelPos(subPos);
            } else {
                rankAdapter.setSelPos(-1);
            }
            rankAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 기업분석 파워검색 Listener 설정.
     */
    private void setPowerSaerchListener() {
        for (int i = 0; i < mPowerConditoinViewList.size(); i++) {
            ListView view = mPowerConditoinViewList.get(i);
            view.setTag(i);
            view.setVisibility(View.VISIBLE);
            // Color 0 gives a transparent selector, so the highlight comes only from the adapter's
            // selected position.
            view.setSelector(new ColorDrawable(0));
            view.setOnItemClickListener(mOnItemClickListViewListener);
            // A list gets an adapter only when mPowerQueryList has a group at its index; lists
            // without one are skipped by setConditionSelected.
            if (i < CPowerSearchActivity.mPowerQueryList.length)
                view.setAdapter(new CPowerSearchRankAdapter(mContext, R.layout.ui_power_search_rank_list_row, CPowerSearchActivity.mPowerQueryList[i], 0));
        }
    }

    private void setTopStateLabelInfo(int dir, String currIndex, String change, String changeRatio) {
        try {
            // dir sets the text color of both labels and the arrow on the change label.
            ViewUtil.setFontColor(getContext(), mCurrIndexLabel, dir);
            ViewUtil.setFontColor(getContext(), mChangeLabel, dir);

            mCurrIndexLabel.setText(ViewUtil.formatPriceString(currIndex));
            ViewUtil.setLeftArrowIcon(getContext(), mChangeLabel, dir);

            // Gives text like "<change>(<ratio>%)" with both parts passed through
            // formatPriceString. Any exception is logged, which can leave the labels partly
            // updated.
            mChangeLabel.setText(String.format("%s(%s%%)", ViewUtil.formatPriceString(change), ViewUtil.formatPriceString(changeRatio)));
        } catch (Exception e) {
            Logger.error(TAG, "데이터 오류 : " + e.getMessage());
        }
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        // The view is built on the first attach only, followed by the index query; no ranking
        // loads until a condition is clicked.
        initView();
        doPowerRankJisu();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
