/*
 * Shows the result list of a condition-based stock search. The conditions and request inputs
 * arrive through the constructor's bundle or through the result of the condition screen.
 * initResultView builds one header column per condition, sends a PO02 request on a background task
 * and fills a split list adapter from the reply. The header scroller and the adapter share the
 * horizontal scroll offset, and tapping a header sorts the shared result list in place. mInputs
 * and mPowerCondition hold the pending search and are cleared after a successful search and on
 * detach.
 */
package common.UI.Search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_PO02;
import common.UI.CBaseActivity;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CPowerSearchLayout extends CBaseView {
    public final static String INTENT_KEY_POWER_INPUT_TR = "intent_key_power_input";
    public final static String INTENT_KEY_POWER_CONDITION_LIST = "intent_power_condition_list";
    private final String TAG = CPowerSearchLayout.class.getSimpleName();

    /**
     * Conditions of the pending search, in column order. Its size sets the number of header
     * columns and the number of values in each result row.
     */
    private final ArrayList<CPowerCondition> mPowerCondition = new ArrayList<CPowerCondition>();
    /**
     * Request fields sent with PO02; null means no search is pending.
     */
    private String[] mInputs;

    private final List<CPowerSearchAdapterData> mResultDataList = new ArrayList<CPowerSearchAdapterData>();
    private CPowerSearchSplitListAdapter mSplitAdapter;

    private ListView mSearchListView;
    private CPullToRefreshListView mPowerSearchListViewFrame;
    private TextView mSearchResultTextView;

    private Button mEventName;
    private CPowerHorizontalScrollView mClumnScrollView;

    private ImageView mScrollRightIndicator;
    private LinearLayout mPowerSearchActShowBtn;

    private String mCurrItemCode;
    private String mCurrItemName;

    /**
     * Whole-number format with grouping, for example 1234567 becomes "1,234,567"; it is also used
     * for the result count.
     */
    private DecimalFormat mPriceFormat = new DecimalFormat("#,###");
    /**
     * Two-decimal format used for the "%" and 배 units, for example 0.5 becomes "0.50".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#,##0.00");
    private int mPowerResultCount;
    private final Context mContext;

    /**
     * Pull-to-refresh re-runs the search, which shows the zero-result title instead once mInputs
     * has been cleared.
     */
    private CPullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new CPullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
            mPowerSearchListViewFrame.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
            initResultView();
        }
    };

    /**
     * Sorts with the comparator stored on the tapped header, then flips that comparator's
     * direction, so the first tap sorts ascending and the next tap descending. Taps are ignored
     * until a search has returned rows.
     */
    private View.OnClickListener mColumnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mResultDataList != null && mPowerResultCount != 0) {
                CPowerAdapterDataComparator comparator = ((CPowerAdapterDataComparator) v.getTag());
                Collections.sort(mResultDataList, comparator);
                comparator.setAscending(!comparator.isAscending());

                mSplitAdapter.notifyDataSetChanged();
            }
        }
    };

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mPowerSearchActShowBtn) {
                showPowerSearchActivity();
            }
        }
    };

    /**
     * 종목명 클릭 리스너 listener
     */
    private AdapterView.OnItemClickListener mOnItemClickListViewListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (Logger.enabled) {
                Logger.log(TAG, "mOnItemClickListViewListener:position=" + position);
            }
            if (mSplitAdapter != null) {
                mCurrItemCode = mSplitAdapter.getItem(position).code;
                mCurrItemName = mSplitAdapter.getItem(position).name;
                CEventInfo info = new CEventInfo(mCurrItemCode, mCurrItemName);

                try {
                    CEventDataManager.addLatelyEvent(mContext, info);
                } catch (Exception e) {
                    Logger.error(TAG, "initClickListener()", e);
                }

                // 현재 종목정보 설정
                DeviceInfoManager.getInstance().setEventInfo(info);

                final Bundle bundle = new Bundle();

                // Menu ids at three depths, handed to doSelectMenu.
                bundle.putInt("_intent_one_depth_id", 2000000);
                bundle.putInt("_intent_two_depth_id", 2010000);
                bundle.putInt("_intent_three_depth_id", 2010010);

                ((CBaseActivity) mContext).doSelectMenu(bundle);
            }
        }

    };

    public CPowerSearchLayout(Context context) {
        super(context);
        this.mContext = context;

        if (Logger.enabled) {
            Logger.log(TAG, "CPowerSearchLayout()");
        }
    }

    public CPowerSearchLayout(Context context, Bundle bundle) {
        super(context, bundle);
        this.mContext = context;

        if (Logger.enabled) {
            Logger.log(TAG, "CPowerSearchLayout():bundle=" + bundle);
        }

        // Conditions are taken only when both the inputs and the condition list are present. Both
        // keys are then removed, so a later read of this bundle finds neither.
        if (bundle != null) {
            mInputs = bundle.getStringArray(INTENT_KEY_POWER_INPUT_TR);
            final ArrayList<CPowerCondition> conditionList = bundle.getParcelableArrayList(INTENT_KEY_POWER_CONDITION_LIST);

            mPowerCondition.clear();

            if (mInputs != null && conditionList != null) {
                mPowerCondition.addAll(conditionList);
            }

            bundle.remove(INTENT_KEY_POWER_INPUT_TR);
            bundle.remove(INTENT_KEY_POWER_CONDITION_LIST);
        }
    }

    /**
     * 검색 결과값
     */
    private void initResultView() {

        // Skips a new request while progress is still showing, so a refresh and an activity result
        // cannot start overlapping searches.
        if (isShowProgress()) {
            return;
        }

        if (mInputs == null) {
            mPowerSearchListViewFrame.setEmptyViewTitle("검색하신 조회결과는 0건 입니다.");
            mPowerSearchListViewFrame.onRefreshComplete();
            return;
        }
        showProgress();

        mPowerSearchListViewFrame.setEmptyViewTitleDataQuery();

        // Header columns are rebuilt from the current conditions on every search.
        mClumnScrollView.clearContentView();

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Unit of each condition by column index, read again when the reply's values are
        // formatted.
        final String[] formatType = new String[mPowerCondition.size()];
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        String column;
        final int size = mPowerCondition.size();
        for (int i = 0; i < size; i++) {
            final CPowerCondition condition = mPowerCondition.get(i);
            TextView columnText = (TextView) inflater.inflate(R.layout.ui_power_search_select_split_scroll_list, null, false);
            formatType[i] = condition.unit;
            column = condition.title;
            // The title is cut at its first "(" and the unit is appended, so a title "ABC(x)" with
            // unit "%" shows as "ABC(%)▼".
            int index = column.indexOf("(");
            if(index != -1) {
                column = column.substring(0, index);
            }
            // Each header's comparator carries its column index and starts ascending.
            columnText.setTag(new CPowerAdapterDataComparator(true, i));
            columnText.setText(column + "(" + formatType[i] + ")" + "▼");
            columnText.setOnClickListener(mColumnClickListener);
            mClumnScrollView.addContentView(columnText, params);
        }

        final BackgroundTask.Task task = new BackgroundTask.Task() {

            @Override
            public Object run() {
                // Runs off the UI thread: it opens a connection, sends PO02 with mInputs and
                // returns the packet body as the task result. The connection is closed in every
                // case, and any exception is rethrown to the task.
                final ConnectionContext conn = ConnectionManager.getInstance().getConnection();
                try {
                    conn.open();

                    return conn.sendRequest("PO02", mInputs).getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    conn.close();
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                hideProgress();
                if (result.code == 0 && result.data != null) {
                    final CTR_PO02 response = (CTR_PO02) result.data;
                    mPowerResultCount = response.count;

                    // A leading space, then the grouped count, for example 12345 gives " 12,345".
                    final String value = " " + mPriceFormat.format(mPowerResultCount);
                    mSearchResultTextView.setText(value);

                    int conditionCount = mPowerCondition.size();

                    // With three or more conditions, the right-scroll hint is shown and hidden
                    // again after 2000 ms; otherwise it stays hidden.
                    if (conditionCount >= 3) {
                        mScrollRightIndicator.setVisibility(View.VISIBLE);
                        mScrollRightIndicator.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScrollRightIndicator.setVisibility(View.GONE);
                            }
                        }, 2000);
                    } else {
                        mScrollRightIndicator.setVisibility(View.GONE);
                    }

                    // No rows: the list is emptied and the no-data title is shown. The conditions
                    // are cleared, but mInputs is kept.
                    if (mPowerResultCount == 0) {
                        mSearchListView.setAdapter(null);
                        mPowerSearchListViewFrame.setEmptyViewTitleNoData();
                        mPowerSearchListViewFrame.onRefreshComplete();
                        mPowerCondition.clear();
                        return;
                    }

                    mSearchListView.setAdapter(null);
                    mResultDataList.clear();

                    // A row has fields for five condition values, so only slots 0 to 4 of values
                    // can be filled, each formatted with that column's unit.
                    for (int i = 0; i < response.count; i++) {

                        CPowerSearchAdapterData data = new CPowerSearchAdapterData();

                        data.code = response.rowList.get(i).stockCode;
                        data.name = response.rowList.get(i).stockName;
                        data.values = new String[conditionCount];

                        if (conditionCount >= 5) {
                            data.values[4] = powerSearchListFormat(formatType[4], response.rowList.get(i).conditionValue5);
                        }
                        if (conditionCount >= 4) {
                            data.values[3] = powerSearchListFormat(formatType[3], response.rowList.get(i).conditionValue4);
                        }
                        if (conditionCount >= 3) {
                            data.values[2] = powerSearchListFormat(formatType[2], response.rowList.get(i).conditionValue3);
                        }
                        if (conditionCount >= 2) {
                            data.values[1] = powerSearchListFormat(formatType[1], response.rowList.get(i).conditionValue2);
                        }
                        if (conditionCount >= 1) {
                            data.values[0] = powerSearchListFormat(formatType[0], response.rowList.get(i).conditionValue1);
                        }

                        mResultDataList.add(data);
                    }

                    // The new adapter is built over the same mResultDataList that a header tap
                    // sorts, so sorting followed by notifyDataSetChanged reorders the visible
                    // rows.
                    mSplitAdapter = new CPowerSearchSplitListAdapter(mContext, mResultDataList);

                    mSplitAdapter.setOnItemClickListener(mOnItemClickListViewListener);

                    mSearchListView.setAdapter(mSplitAdapter);
                    mPowerSearchListViewFrame.onRefreshComplete();

                    // The search is consumed, so a later pull-to-refresh finds mInputs null.
                    mInputs = null;
                    mPowerCondition.clear();
                } else {
                    mPowerSearchListViewFrame.onRefreshComplete();
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };

        new BackgroundTask().execute(new BackgroundTask.Task[]{task});
    }

    private void initView() {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.ui_power_search_result, null, false);

        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mPowerSearchListViewFrame = (CPullToRefreshListView) findViewById(R.id.power_search_result_list_view);
        mSearchListView = mPowerSearchListViewFrame.getRefreshableView();
        mPowerSearchListViewFrame.setOnRefreshListener(mOnRefreshListener);

        mEventName = (Button) view.findViewById(R.id.power_select_event_name);
        // The stock name button also sorts, with comparator index -1 instead of a condition index.
        mEventName.setTag(new CPowerAdapterDataComparator(true, -1));
        mEventName.setOnClickListener(mColumnClickListener);
        mClumnScrollView = (CPowerHorizontalScrollView) view.findViewById(R.id.power_search_result_horizontal_scroller);
        // Setting this listener also enables dragging the header scroller. Each change in the
        // header's offset is passed to the adapter's updateScroll.
        mClumnScrollView.setScrollChangedListener(new CPowerSearchScroller.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (mSplitAdapter != null) {
                    if (Logger.enabled) {
                        Logger.log(TAG, "onScrollChanged:l = " + l);
                    }
                    mSplitAdapter.updateScroll(l, t, oldl, oldt);
                }
            }
        });
        mSearchResultTextView = (TextView) view.findViewById(R.id.power_search_result_text_view);
        mScrollRightIndicator = (ImageView) view.findViewById(R.id.scroll_right_indicator);
        mPowerSearchActShowBtn = (LinearLayout) view.findViewById(R.id.power_search_act_show_button);
        mPowerSearchActShowBtn.setOnClickListener(mClickListener);
    }

    /**
     * 단위에 따라 값의 표시 형식을 정한다.
     */
    private String powerSearchListFormat(String unit, float value) {

        String formatStr = "";

        if (unit.trim().equals("%") || unit.trim().equals("배")) {
            formatStr = mDecimalFormat.format(value);
        } else {
            formatStr = mPriceFormat.format(value);
        }

        return formatStr;
    }

    /**
     * 파워검색 설정 페이지 이동
     */
    private void showPowerSearchActivity() {
        // Opens the condition screen for a result with request code 1013, the code that
        // onLayoutActivityResult checks; the context must be an Activity.
        final Intent intent = new Intent(mContext, CPowerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) mContext).startActivityForResult(intent, 1013);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mInputs = null;
        mPowerCondition.clear();

        if (Logger.enabled) {
            Logger.log(TAG, "onDetachedFromWindow()");
        }
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();

        if (Logger.enabled) {
            Logger.log(TAG, "onFirstAttachedToWindow():mInputs=" + Arrays.toString(mInputs));
        }

        if (mInputs == null) {
            showPowerSearchActivity();
        }
        initView();
        initResultView();
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1013) {

            if (data == null) {
                return super.onLayoutActivityResult(requestCode, resultCode, data);
            }

            mInputs = data.getStringArrayExtra(INTENT_KEY_POWER_INPUT_TR);
            final ArrayList<CPowerCondition> conditionList = data.getParcelableArrayListExtra(INTENT_KEY_POWER_CONDITION_LIST);

            mPowerCondition.clear();

            if (mInputs != null && conditionList != null) {
                mPowerCondition.addAll(conditionList);
                initResultView();
                return true;
            }
        }

        return super.onLayoutActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateViewFlag(int flag) {
        if (Logger.enabled) {
            Logger.log(TAG, "updateViewFlag()" + "flag=" + flag);
        }
    }
}
