/*
 * Shows stock search results from a local database table, first refreshing that table from the
 * server when it is stale. setSearchStr either runs updateBatch, which checks staleness and
 * rewrites the table in a background task and then searches, or searches at once through
 * setSearchAdapter. setSearchAdapter queries the table and binds the cursor to an adapter whose
 * view binder highlights the match in each name. A row chosen through the list's item click or
 * through the adapter's handler message becomes a CEventInfo; it is saved as a recent event and
 * passed to the result callback. Views and the database are created on the first attach and closed
 * on detach, so searching only works after the first attach.
 */
package common.UI.Search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_QT13;
import common.Data.db.StockDatabase;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;
import common.util.ViewUtil;

public class CTitleSearchResultLayout extends CBaseView {
    private static final String TAG = CTitleSearchResultLayout.class.getSimpleName();

    /**
     * Message code that the fast-scroll handler reacts to.
     */
    private final int FAST_SCROLL_GONE = 1000;

    private CSearchCursorAdapter mSimpleCursorAdapter;
    private Cursor mSearchCursor;
    private String mSearchStr;

    private ListView mSearchListView;
    private int mAvailableCount;
    private TextView mSearchResultText;
    private TextView mSearchSelectText;
    private View mSearchSelectView;

    private SimpleCursorAdapter.ViewBinder mViewBinder;
    private StockDatabase mSearchDB;

    private int mScrollState;
    private boolean mIsFastScroll;
    protected Dialog mDialog = null;

    /**
     * Starts true so the first search checks the batch table; after that it takes the value
     * returned by the update task.
     */
    private boolean mIsUpdateDB = true;// DB 업데이트여부
    /**
     * Holds the latest string given while an update runs, because calls made during the update
     * return early, so the string set last before completion is the one searched.
     */
    private String mPendingSearchStr;

    /**
     * Runs on detach and closes the current cursor and the view's database.
     */
    private void closeDB() {
        if (mSearchCursor != null)
            mSearchCursor.close();

        if (mSearchDB != null)
            mSearchDB.close2();
    }

    public CTitleSearchResultLayout(Context context) {
        super(context);
        mContext = context;
    }

    public CTitleSearchResultLayout(Context context, Bundle resource) {
        super(context, resource);
        mContext = context;
    }

    public CTitleSearchResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private Context mContext;
    /**
     * Re-applies mIsFastScroll two seconds after scrolling stops, so the scroller stays if
     * scrolling resumed within that delay and hides otherwise.
     */
    protected Handler mFastScrollGoneHadler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FAST_SCROLL_GONE:
                    mSearchListView.setFastScrollEnabled(mIsFastScroll);
            }
        };
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeDB();
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.ui_title_search_result_layout, null, false);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mSearchResultText = (TextView) findViewById(R.id.search_result_text);
        mSearchSelectText = (TextView) findViewById(R.id.search_select_text);
        mSearchSelectView = (View) findViewById(R.id.search_select_layout);
        mSearchListView = (ListView) findViewById(R.id.search_result_list);
        View emptyView = inflater.inflate(R.layout.ui_common_list_no_data, null, false);
        ((ViewGroup) mSearchListView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSearchListView.setEmptyView(emptyView);

        // On KitKat and later the fast scroller stays hidden until the list scrolls and hides
        // again after it goes idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSearchListView.setFastScrollEnabled(false);
            mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    // onScroll also fires on layout or data changes while idle, so the scroller is
                    // only enabled during a real scroll.
                    if (!(mScrollState == SCROLL_STATE_IDLE)) {
                        mIsFastScroll = true;
                        mSearchListView.setFastScrollEnabled(true);
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    mScrollState = scrollState;
                    if (scrollState == SCROLL_STATE_IDLE) {
                        mIsFastScroll = false;
                        mFastScrollGoneHadler.sendEmptyMessageDelayed(FAST_SCROLL_GONE, 2000);
                    }
                }
            });
        }

        // Stays open for the life of the view and is used for queries and for saving recent
        // events.
        mSearchDB = new StockDatabase(mContext);
        mSearchDB.open();

        // highlights the matched part of the name column
        mViewBinder = new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning false lets the adapter bind the column's plain text, which happens
                // whenever there is no search string or no match.
                String searchStr = mSearchStr;
                if (searchStr == null || searchStr.length() <= 0)
                    return false;
                // Column 2 holds the name, as the click listener also reads it. Only the first,
                // case-sensitive match is coloured; for "Samsung Electronics" and "Elec", findIdx
                // is 8, giving "Samsung " grey, "Elec" orange and "tronics" grey.
                if (columnIndex == 2 && view instanceof TextView) {
                    TextView textView = (TextView) view;
                    String name = cursor.getString(columnIndex);
                    int findIdx = name.indexOf(searchStr);
                    if (findIdx != -1) {
                        String beforeHtml = (findIdx > 0) ? ("<font color=#4e473e>" + name.substring(0, findIdx) + "</font>") : "";
                        String matchHtml = "<font color=#e64c22>" + name.substring(findIdx, findIdx + searchStr.length()) + "</font>";
                        String afterHtml = "<font color=#4e473e>" + name.substring(findIdx + searchStr.length()) + "</font>";
                        String strHtml = beforeHtml + matchHtml + afterHtml;
                        textView.setText(Html.fromHtml(strHtml));
                        return true;
                    }
                }
                return false;
            }
        };

        mSearchListView.setOnItemClickListener(mOnItemClickListViewListener);

    }

    /**
     * Re-queries only when there is no adapter yet, the string is null, the string differs from
     * the adapter's, or isListClear forces it; otherwise the list is left as it is.
     */
    private void setSearchAdapter(boolean isListClear) {
        String searchStr = mSearchStr;
        if (mSimpleCursorAdapter == null || searchStr == null
                || !searchStr.equals(mSimpleCursorAdapter.getSearchStr()) || isListClear) {
            String queryStr = CSearchQuery.makeQuery(searchStr);
            if (Logger.isEnabled)
                Logger.debug(TAG, "setSearchAdapter():queryStr=" + queryStr);
            Cursor cursor = mSearchDB.queryBatch(queryStr);
            // A null cursor leaves the previous results and counts on screen.
            if(cursor == null){
                Logger.warn(TAG, "mSearchCursor is null!");
                return;
            }
            mSearchCursor = cursor;
            // The first query creates the adapter and attaches the binder, the event handler and
            // the search string; later queries reuse that adapter.
            if (mSimpleCursorAdapter == null) {
                mSimpleCursorAdapter = new CSearchCursorAdapter(mContext, R.layout.ui_search_main_list_row, mSearchCursor, new String[] { "code",
                        "name" }, new int[] { R.id.search_code_text, R.id.search_name_text }, mAvailableCount);

                mSimpleCursorAdapter.setViewBinder(mViewBinder);
                mSimpleCursorAdapter.setEventHandler(mEventHandler);
                mSimpleCursorAdapter.setSearchStr(searchStr);

                mSearchListView.setAdapter(mSimpleCursorAdapter);

            } else {
                // changeCursor swaps in the new cursor and closes the old one, then the list jumps
                // back to the top.
                mSimpleCursorAdapter.changeCursor(mSearchCursor);
                mSimpleCursorAdapter.setSearchStr(searchStr);
                if (mSearchCursor.getCount() > 0) {
                    mSearchListView.setSelection(0);
                }
            }
            // Each new query resets the selection count, hides the selection bar and shows the
            // total row count.
            mSearchSelectText.setText("0");
            mSearchSelectView.setVisibility(View.GONE);
            String totalCount = mSearchCursor.getCount() + "";
            mSearchResultText.setText(ViewUtil.formatWholeNumber(totalCount));
            mSimpleCursorAdapter.checkClear();
        }
    }

    /**
     * Builds the event from cursor columns 1 to 7 (code, name, code type and four flags), hides
     * the keyboard, saves the event as recent, notifies the callback, then stores it in
     * DeviceInfoManager.
     */
    private AdapterView.OnItemClickListener mOnItemClickListViewListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The result layout is hidden before the event is built, so it closes even if a later
            // step fails.
            CTitleSearchResultLayout.this.setVisibility(GONE);
            String code, name;
            Cursor cursor = null;
            cursor = (Cursor) parent.getItemAtPosition(position);
            code = cursor.getString(1);
            name = cursor.getString(2);
            CEventInfo event = new CEventInfo(code, name);
            event.codeType = cursor.getInt(3);
            event.manageFlag = cursor.getString(4);
            event.mkAlertType = cursor.getString(5);
            event.unfaithDiscFlag = cursor.getString(6);
            event.tradeSuspendFlag = cursor.getString(7);

            if (view != null) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }

            // A failure to record the recent event is only logged, so the callback and device info
            // are still updated.
            try {
                CEventDataManager.addLatelyEvent(mSearchDB, event);
            } catch (Exception e) {
                Logger.error(TAG, "lately event add", e);
            }

            if (mSearchResultCallback != null)
                mSearchResultCallback.onSelected(event);

            DeviceInfoManager.getInstance().setEventInfo(event);
        }
    };

    // forwards a row touch from the adapter to the item click listener, only once
    private Handler mEventHandler = new Handler() {
        // Never reset, so this handler forwards only the first routed touch it receives.
        private boolean isProcessed = false;

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CSearchCursorAdapter.EVENT_ROUNTE:
                    if (!isProcessed) {
                        if (mOnItemClickListViewListener != null) {
                            if (msg.obj != null) {
                                isProcessed = true;
                                View v = (View) msg.obj;
                                // arg1 carries the row position, and the view's id is passed as
                                // the row id.
                                mOnItemClickListViewListener.onItemClick(mSearchListView, v, msg.arg1, v.getId());
                            }
                        }
                    }
                    break;
            }
        };
    };

    /**
     * Only one update runs at a time: a call made while the progress is showing returns without
     * running its callback.
     */
    private void updateBatch(final Context context, final IUpdateCallback callback) {
        if (isShowProgress()) {
            return;
        }

        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            private long dbTime;
            private long trTime;

            @Override
            public Object run() {
                // The task opens its own database connection, closed in finally, separate from the
                // view's mSearchDB.
                StockDatabase db = new StockDatabase(context);
                boolean isUpdate = true;
                try {
                    db.open();
                    isUpdate = db.isBatchStale();
                    Logger.debug(TAG, "updateBatch():isNeedBatchUpdate=" + isUpdate);
                    if (isUpdate) {
                    	// post hands the toast to the UI thread, since this code runs in the
                    	// background task.
                    	post(new Runnable() {
                            @Override
                            public void run() {
                                if (Logger.isEnabled)
                                    ToastUtils.showToastWithDuration(mContext, "종목 업데이트 중입니다.updateBatch", Toast.LENGTH_LONG);
                                else
                                    ToastUtils.showToastWithDuration(mContext, "종목 업데이트 중입니다.", Toast.LENGTH_LONG);
                            }
                        });

                        long trStartTime = System.currentTimeMillis();
                        ConnectionContext stream = ConnectionManager.getInstance().getConnection();
                        stream.open();
                        // Sends the QT13 request with the connection's long timeout and treats the
                        // reply body as the full row list.
                        CTR_QT13 body = (CTR_QT13) stream.sendRequestWithTimeout("QT13", null, stream.getLongTimeoutSeconds()).getPacketBody();
                        stream.close();
                        trTime = (System.currentTimeMillis() - trStartTime);
                        if (Logger.isEnabled)
                            Logger.info(TAG, "updateBatch()recv time=" + trTime);
                        long startTime = System.currentTimeMillis();
                        // Clears and refills the table in one transaction with listCnt rows; the
                        // batch date is written only after the commit, so the staleness check sees
                        // a fresh date only after a complete write.
                        db.beginTx();
                        db.clearBatch();
                        for (int i = 0; i < body.listCnt; i++) {
                            db.insertBatch(body.rowList.get(i));
                        }
                        db.commitTx();
                        db.updateBatchDate();
                        dbTime = (System.currentTimeMillis() - startTime);
                        if (Logger.isEnabled)
                            Logger.info(TAG, "updateBatch()db time=" + dbTime);
                        // false tells the view the table is current, which turns off the update
                        // path for later searches.
                        isUpdate = false;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "updateBatch", e);
                    throw e;
                } finally {
                    db.close2();
                }
                // Returns false when the table was already current or has just been rewritten.
                return isUpdate;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                hideProgress();
                // On success mIsUpdateDB takes the returned flag and the search runs.
                if (result.code == 0 && result.data != null) {
                    mIsUpdateDB = Boolean.parseBoolean(result.data.toString());
                    callback.onComplete();
                } else {
                    // Otherwise the user can retry, which calls updateBatch again with the same
                    // callback, or decline, which searches the old table while mIsUpdateDB stays
                    // true so the next search tries the update again.
                    DialogHelper.showAlert(context, "종목 데이터를 업데이트하는 중 장애가 발생하였습니다.\n다시 시도하시겠습니까?", 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateBatch(context, callback);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onComplete();
                        }
                    }, null);
                }
            }
        };
        new BackgroundTask().execute(task);
    }

    public String getSearchStr(){
        return mSearchStr;
    }

    /**
     * Ignored while the layout is hidden.
     */
    public void setSearchStr(String str) {
        if (getVisibility() != View.VISIBLE)
            return;
        // The update path searches with isListClear false, so the query runs only if the string
        // changed; the direct path forces a fresh query each time.
        if (mIsUpdateDB) {
            mPendingSearchStr = str;
            updateBatch(mContext, new IUpdateCallback() {
                @Override
                public void onComplete() {
                    mSearchStr = mPendingSearchStr;
                    setSearchAdapter(false);
                }
            });
        } else {
            mSearchStr = str;
            setSearchAdapter(true);
        }
    }

    /**
     * When this is null, a selection only hides the layout, records the event and stores it in
     * device info.
     */
    private ISearchResultCallback mSearchResultCallback;

    public interface ISearchResultCallback {
        void onSelected(CEventInfo event);
    }

    public void setSearchResultCallback(ISearchResultCallback callback) {
        mSearchResultCallback = callback;
    }

    @Override
    public boolean onLayoutBackPressed() {
        // Consumes the back press by hiding the results while they are visible.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            return true;
        }
        return super.onLayoutBackPressed();
    }

    /**
     * Called after a successful update or when the user declines to retry, so the search runs in
     * both cases.
     */
    public interface IUpdateCallback {
        void onComplete();

    }
}
