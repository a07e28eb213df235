/*
 * Finds stocks (events) by typed text, voice input, a recent list or server-ranked best lists, and
 * returns the choice to the hosting Activity through setResult and finish. On first attach it
 * builds the layout, opens a StockDatabase and starts a background batch check that may refresh
 * the local event table from a QT13 request and then re-run the current query. Each text change
 * runs setSearchAdapter, which queries the database and feeds a CSearchCursorAdapter. In
 * multi-select mode, checked rows become chip buttons in mSearchSelectEventLayout, and the add
 * button turns those chips into an event array result. The popups built here share mDialog, so a
 * new one is not opened while the last is still showing, and the database is closed when the view
 * is detached.
 */
package common.UI.Search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.Data.Network.Res.CTR_QT02;
import common.Data.Network.Res.CTR_QT13;
import common.Data.db.StockDatabase;
import common.UI.Component.CCustomDialog;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ToastUtils;
import common.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only the Bundle constructor reads the search type. A view built by either of the other
 * constructors stays in normal single-select mode with mAvailableCount at 0. Layout, listeners and
 * the database are set up in onFirstAttachedToWindow, not in the constructors, so the view fields
 * stay null until the first attach.
 */
public class CSearchMain extends CBaseView {

    private static final String TAG = CSearchMain.class.getSimpleName();

    /** Message id for restoring the fast scroll state. */
    private final int FAST_SCROLL_GONE = 1000;

    // General
    protected int mAvailableCount;
    /**
     * Kept as a plain Context but cast to Activity for setResult, finish and
     * startActivityForResult, so this view must be created with an Activity context.
     */
    private Context mContext;
    /** Search mode: 1(default event search), 2(multi-select for adding interest events), 3 */
    private int mSearchType = CSearchActivity.SEARCH_TYPE_NORMAL;
    /**
     * Set only when the search type is SEARCH_TYPE_SELECT. It makes the recent, hot and best
     * buttons open their ForAdd variants, shows the chip bar and add button, and keeps checked
     * rows across queries.
     */
    private boolean mIsMultiSelect = false;
    /**
     * Holds the last popup shown by this view; the popup methods check isShowing on it so a second
     * popup is not opened over a visible one.
     */
    protected Dialog mDialog = null;

    // Components
    protected LinearLayout mSearchSelectEventLayout;
    /**
     * Shows the current number of chips in mSearchSelectEventLayout; it is refreshed wherever
     * chips are added or removed.
     */
    private TextView mSearchSelectText;
    private View mSearchSelectView;
    private HorizontalScrollView mSearchSelectEventScroll;

    /**
     * Every text change here runs setSearchAdapter through mSearchWatcher, so setting the text
     * from code (clear button, voice result) also runs a new query.
     */
    private EditText mSearchEditText;
    /**
     * Doubles as a search icon when the text is empty and as a clear button otherwise; the watcher
     * swaps its image.
     */
    private ImageButton mSearchEditRemoveBtn;

    protected Button mSearchAddBtn;
    private Button mSearchRecentBtn;
    private Button mSearchPowerBtn;
    private Button mSearchHotBtn;
    private Button mSearchBestBtn;
    protected ImageButton mSearchVoiceBtn;
    /**
     * Shows the row count of the current cursor, formatted by ViewUtil.formatWholeNumber.
     */
    private TextView mSearchResultText;

    /**
     * Bound to a CSearchCursorAdapter once; later queries only swap the adapter's cursor.
     */
    protected ListView mSearchListView;

    // Data
    private Cursor mSearchCursor;
    /**
     * Opened in initView and used for queries and for recording recent events; closeDB closes it
     * on detach. updateBatch uses its own separate StockDatabase instance.
     */
    private StockDatabase mSearchDB;

    // Adapters
    private CSearchCursorAdapter mSimpleCursorAdapter;

    /**
     * Set to true while the list is scrolling and to false when it goes idle. The delayed
     * FAST_SCROLL_GONE message applies whatever value it holds at delivery time.
     */
    private boolean mIsFastScroll;
    /**
     * Last state reported by onScrollStateChanged. onScroll turns fast scroll on only while this
     * is not idle, so onScroll calls made at rest (for example after a new cursor) do not show the
     * thumb.
     */
    private int mScrollState;
    /**
     * Handler() with no Looper binds to the looper of the thread building the view. When
     * FAST_SCROLL_GONE arrives 2 s after the list goes idle, it applies mIsFastScroll. That value
     * is false unless scrolling resumed in the meantime, in which case fast scroll stays on.
     */
    protected Handler mFastScrollGoneHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FAST_SCROLL_GONE:
                    mSearchListView.setFastScrollEnabled(mIsFastScroll);
                    break;
            }
        }
    };

    /**
     * Commons onclick listener.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view is made unclickable for the length of the handler. It is restored
            // after the try/catch, so an exception that is logged below still leaves the button
            // clickable.
            v.setClickable(false);
            try {
                int viewId = v.getId();

                // Clearing the text fires mSearchWatcher, which re-queries with an empty keyword
                // and restores the search icon.
                if (viewId == R.id.search_input_remove_btn) {
                    mSearchEditText.setText("");
                } else if (viewId == R.id.search_add_btn) {
                    // The chips are the only source of selected codes here; with no chips an alert
                    // is shown and the search stays open.
                    if (mSearchSelectEventLayout.getChildCount() == 0) {
                        DialogHelper.showAlert(mContext, "선택된 종목이 없습니다.", 0);
                    } else {
                        if (v != null) {
                            // Hides the soft keyboard before the Activity finishes.
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        // Each chip's tag holds its code (set in addEvent), and names are sent
                        // empty. For example, chips tagged "A" and "B" give an array of two
                        // CEventInfo, ("A","") and ("B","").
                        CEventInfo[] event = new CEventInfo[mSearchSelectEventLayout.getChildCount()];
                        for (int i = 0, n = mSearchSelectEventLayout.getChildCount(); i < n; i++) {
                            String key = mSearchSelectEventLayout.getChildAt(i).getTag().toString();
                            event[i] = new CEventInfo(key, "");
                        }

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("_intent_event_array", event);
                        Activity activity = (Activity) mContext;
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        activity.finish();
                    }
                } else if (viewId == R.id.search_recent_btn) {
                    // In multi-select mode the ForAdd variants let the user check several rows and
                    // return an array. Otherwise a single tap returns one event.
                    if (mIsMultiSelect) {
                        showSearchRecentForAdd();
                    } else {
                        showSearchRecent();
                    }
                } else if (viewId == R.id.search_power_btn) {
                    // Request code 1013 matches the branch in onLayoutActivityResult that forwards
                    // the power-search inputs to this Activity's own result.
                    Intent intent = new Intent(mContext, CPowerActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 1013);
                } else if (viewId == R.id.search_hot_btn) {
                    if (mIsMultiSelect) {
                        showSearchHotBestForAdd();
                    } else {
                        showSearchHotBest();
                    }
                } else if (viewId == R.id.search_best_btn) {
                    if (mIsMultiSelect) {
                        showSearchInterestBestForAdd();
                    } else {
                        showSearchInterestBest();
                    }
                } else if (viewId == R.id.search_voice_btn) {
                    PackageManager pm = mContext.getPackageManager();
                    // An empty list means no installed activity handles speech recognition; in
                    // that case the user is offered an install prompt instead of the recognizer.
                    List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
                    if (activities == null || activities.size() == 0) {
                        showVoiceAlertDialog();
                    } else {
                        startVoiceRecognitionActivity();
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "onClick", e);
            }
            v.setClickable(true);
        }
    };

    /**
     * Edit text watcher.
     */
    private TextWatcher mSearchWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                mSearchEditRemoveBtn.setImageResource(R.drawable.int_search);
            } else {
                mSearchEditRemoveBtn.setImageResource(R.drawable.int_search_del);
            }
            // Passing false lets setSearchAdapter skip the query when the text equals the keyword
            // the adapter already holds.
            setSearchAdapter(false);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Search list view item click listener.
     */
    private AdapterView.OnItemClickListener mOnItemClickListViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The cursor is positioned on the tapped row and read by column index: 1 is the code,
            // 2 is the name, 3 is an int code type and 4 to 7 are string flags. Column 0 is not
            // read. The query built by CSearchQuery must keep this column order.
            Cursor c = (Cursor) parent.getItemAtPosition(position);
            String code = c.getString(1);
            String name = c.getString(2);

            CEventInfo event = new CEventInfo(code, name);
            event.codeType = c.getInt(3);
            event.manageFlag = c.getString(4);
            event.mkAlertType = c.getString(5);
            event.unfaithDiscFlag = c.getString(6);
            event.tradeSuspendFlag = c.getString(7);

            if (v != null) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }

            // A failure to record the recent event is only logged; the selection is still
            // returned.
            try {
                // 최근검색
                CEventDataManager.addLatelyEvent(mSearchDB, event);
            } catch (Exception e) {
                Logger.error(TAG, "lately event add", e);
            }

            // The single chosen event goes back under "_intent_event_info", unlike the
            // multi-select paths, which use "_intent_event_array".
            Intent resultIntent = new Intent();
            resultIntent.putExtra("_intent_event_info", event);
            Activity activity = (Activity) mContext;
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
    };

    /**
     * Receives EVENT_ROUNTE messages from the adapter, with the row view in obj and the position
     * in arg1, and routes them to mOnItemClickListViewListener. isProcessed lets only the first
     * such message through for the life of this handler, since that selection finishes the
     * Activity.
     */
    private Handler mEventHandler = new Handler() {
        private boolean isProcessed = false;

        public void handleMessage(Message msg) {
            if (msg.what == CSearchCursorAdapter.EVENT_ROUNTE) {
                if (isProcessed) return;
                if (mOnItemClickListViewListener == null) return;
                if (msg.obj == null) return;

                isProcessed = true;
                View v = (View) msg.obj;
                // The row view's id is passed as the item id; the listener does not use it.
                mOnItemClickListViewListener.onItemClick(mSearchListView, v, msg.arg1, v.getId());
            }
        }
    };

    /**
     * Constructor method.
     *
     * @param context Context
     */
    public CSearchMain(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Constructor method.
     *
     * @param context Context
     * @param args    Parameter data
     */
    public CSearchMain(Context context, Bundle args) {
        super(context, args);
        mContext = context;
        // A Bundle without the key falls back to SEARCH_TYPE_NORMAL.
        mSearchType = args.getInt("_intent_event_search_type", CSearchActivity.SEARCH_TYPE_NORMAL);
        if (mSearchType == CSearchActivity.SEARCH_TYPE_SELECT) {
            mIsMultiSelect = true;
            // The number of events that may still be added. If it is absent or 0, it is computed
            // as the account limit (30 for a special account, otherwise 15) minus the sortIndex of
            // the selected interest group. For example, a normal account whose group sortIndex is
            // 4 gets 15 - 4 = 11. Every adapter built here receives this value.
            mAvailableCount = args.getInt("_intent_interest_max", 0);
            if (mAvailableCount == 0) {
                int maxCount = DeviceInfoManager.getInstance().getUserInfo().isSpecialAccount() ? 30 : 15;
                InterestGroupManager im = InterestGroupManager.getInstance();
                mAvailableCount = maxCount - im.getGroupAt(im.getSelectedGroup()).sortIndex;
            }

            if (Logger.DEBUG_ENABLED) Logger.info(TAG, "mAvailableCount=" + mAvailableCount);
        }
    }

    /**
     * Constructor method.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public CSearchMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Close db.
     */
    private void closeDB() {
        // Closes the cursor last assigned in setSearchAdapter and then mSearchDB. Earlier cursors
        // were already released by changeCursor.
        if (mSearchCursor != null) mSearchCursor.close();
        if (mSearchDB != null) mSearchDB.close2();
    }

    /**
     * Initialization view layout.
     */
    private void initView() {
        // Inflated with no root and then added with MATCH_PARENT params, so the search layout
        // fills this view.
        addView(LayoutInflater.from(mContext).inflate(R.layout.ui_search_main, null, false), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Search components
        mSearchEditText = (EditText) findViewById(R.id.search_input_edit);
        mSearchEditRemoveBtn = (ImageButton) findViewById(R.id.search_input_remove_btn);
        mSearchAddBtn = (Button) findViewById(R.id.search_add_btn);
        mSearchRecentBtn = (Button) findViewById(R.id.search_recent_btn);
        mSearchPowerBtn = (Button) findViewById(R.id.search_power_btn);
        mSearchHotBtn = (Button) findViewById(R.id.search_hot_btn);
        mSearchBestBtn = (Button) findViewById(R.id.search_best_btn);
        mSearchVoiceBtn = (ImageButton) findViewById(R.id.search_voice_btn);

        mSearchSelectEventScroll = (HorizontalScrollView) findViewById(R.id.search_select_event_scroll);
        mSearchSelectEventLayout = (LinearLayout) findViewById(R.id.search_select_event_layout);
        mSearchResultText = (TextView) findViewById(R.id.search_result_text);
        mSearchSelectText = (TextView) findViewById(R.id.search_select_text);
        mSearchSelectView = (View) findViewById(R.id.search_select_layout);
        mSearchListView = (ListView) findViewById(R.id.search_result_list);

        // The empty view is added as a sibling of the list in the list's parent. setEmptyView then
        // shows it whenever the adapter has no rows.
        View emptyLayout = LayoutInflater.from(mContext).inflate(R.layout.ui_common_list_no_data, null, false);
        ((ViewGroup) mSearchListView.getParent()).addView(emptyLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSearchListView.setEmptyView(emptyLayout);
        // On KitKat and later, fast scroll starts off, is turned on while a scroll is under way
        // and is turned off again 2 s after the list goes idle. On older versions the list's
        // fast-scroll setting is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSearchListView.setFastScrollEnabled(false);
            mSearchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        mIsFastScroll = true;
                        mSearchListView.setFastScrollEnabled(true);
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    mScrollState = scrollState;
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        mIsFastScroll = false;
                        // Each idle transition queues its own message. Earlier messages are not
                        // removed, and each one applies the flag value current at delivery.
                        mFastScrollGoneHadler.sendEmptyMessageDelayed(FAST_SCROLL_GONE, 2000);
                    }
                }
            });

        }
        // The database must be open before the setText call below, because that call runs the
        // first query.
        mSearchDB = new StockDatabase(mContext);
        mSearchDB.open();
        // Highlights the first case-sensitive match of the keyword inside the name column. For
        // keyword "ABC" and name "XABCY", start is 1, which gives "X" in the base color, "ABC" in
        // the highlight color and "Y" in the base color. Returning true tells the adapter the text
        // was set here; returning false (another column, an empty keyword or no match) leaves the
        // default binding.
        mViewBinder = new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Highlights the keyword in the name with color tags.
                CharSequence input = mSearchEditText.getText().toString();
                int oriLen = input.length();// search keyword length
                // Column 2 is the name column, the same index the item click reads as the name.
                if (oriLen > 0 && columnIndex == 2) {
                    if (view instanceof TextView) {
                        TextView tv = (TextView) view;
                        String text = cursor.getString(columnIndex);
                        int start = text.indexOf(input.toString());
                        if (start != -1) {
                            String html = "<font color=#4e473e>";
                            // When the match starts at 0 there is no prefix, so the opening
                            // base-color tag is dropped.
                            if (start > 0) {
                                html += text.substring(0, start) + "</font>";
                            } else {
                                html = "";
                            }
                            html += "<font color=#e64c22>" + text.substring(start, start + input.length()) + "</font>";
                            html += "<font color=#4e473e>" + text.substring(start + input.length()) + "</font>";
                            // Html.fromHtml turns the font tags into colored spans on the
                            // TextView.
                            tv.setText(Html.fromHtml(html));
                            return true;
                        }
                    }
                }
                return false;
            }
        };

        // The binder above and the watcher must be set before this setText. The empty text fires
        // the watcher, which creates the adapter with mViewBinder already assigned.
        mSearchEditText.addTextChangedListener(mSearchWatcher);
        mSearchEditText.setText("");
        mSearchEditRemoveBtn.setOnClickListener(mOnClickListener);
        mSearchRecentBtn.setOnClickListener(mOnClickListener);
        mSearchPowerBtn.setOnClickListener(mOnClickListener);
        mSearchHotBtn.setOnClickListener(mOnClickListener);
        mSearchBestBtn.setOnClickListener(mOnClickListener);
        mSearchVoiceBtn.setOnClickListener(mOnClickListener);
        // Direct taps on rows go through this listener; row events sent by the adapter go through
        // mEventHandler to the same listener.
        mSearchListView.setOnItemClickListener(mOnItemClickListViewListener);

        // The chip bar, the selection counter and the add button are shown only in multi-select
        // mode; the add button gets its listener only then.
        if (mIsMultiSelect) {
            mSearchSelectEventScroll.setVisibility(View.VISIBLE);
            mSearchSelectView.setVisibility(View.VISIBLE);
            mSearchAddBtn.setVisibility(View.VISIBLE);
            mSearchAddBtn.setOnClickListener(mOnClickListener);
        }

        // Alarm selection hides the power, hot and best buttons but keeps their space (INVISIBLE).
        // Every other type removes only the power button from the layout (GONE).
        if (mSearchType == CSearchActivity.SEARCH_TYPE_ALARM_SELECT) {
            mSearchPowerBtn.setVisibility(View.INVISIBLE);
            mSearchHotBtn.setVisibility(View.INVISIBLE);
            mSearchBestBtn.setVisibility(View.INVISIBLE);
        } else {
            mSearchPowerBtn.setVisibility(View.GONE);
        }

        // batch
        updateBatch(mContext);
    }

    /**
     * Check if event code exists.
     *
     * @param key Event code
     * @return True if exists, otherwise false
     */
    private boolean isExist(String key) {
        // A linear scan over the chip tags; used to keep a code from being added as a chip twice.
        for (int i = 0, n = mSearchSelectEventLayout.getChildCount(); i < n; i++) {
            String code = mSearchSelectEventLayout.getChildAt(i).getTag().toString();
            if (key.equals(code)) return true;
        }
        return false;
    }

    /**
     * Remove event.
     *
     * @param key Event code
     */
    private void removeEvent(String key) {
        // Scans from the last chip backwards and removes only the first matching chip it meets.
        for (int i = mSearchSelectEventLayout.getChildCount() - 1; i >= 0; i--) {
            String code = mSearchSelectEventLayout.getChildAt(i).getTag().toString();
            if (key.equals(code)) {
                mSearchSelectEventLayout.removeViewAt(i);
                return;
            }
        }
    }

    /**
     * Set keyword for adapter.
     *
     * @param force True if set the keyword forcefully, otherwise false
     */
    private void setSearchAdapter(boolean force) {
        String input = mSearchEditText.getText().toString();
        if (mSimpleCursorAdapter != null) {
            // Skips the query when the text equals the adapter's keyword and force is false.
            // updateBatch passes true after a refresh, because the keyword has not changed but the
            // data has.
            if (input.equals(mSimpleCursorAdapter.getSearchStr()) == true && force == false) return;
        }
        String queryStr = CSearchQuery.makeQuery(input);
        if (Logger.DEBUG_ENABLED) Logger.info(TAG, "setSearchAdapter():queryStr=" + queryStr);
        // A null cursor leaves the previous cursor and adapter in place, with only a warning
        // logged.
        Cursor cursor = mSearchDB.queryBatch(queryStr);
        if (cursor == null) {
            Logger.warn(TAG, "mSearchCursor is null!");
            return;
        }
        mSearchCursor = cursor;

        // On the first query the adapter is created with the code and name columns bound to two
        // TextViews, the available count as its limit, and the view binder and event handler
        // attached.
        if (mSimpleCursorAdapter == null) {
            mSimpleCursorAdapter = new CSearchCursorAdapter(mContext, R.layout.ui_search_main_list_row, mSearchCursor, new String[]{"code", "name"},
                    new int[]{R.id.search_code_text, R.id.search_name_text}, mAvailableCount);
            mSimpleCursorAdapter.setMultiSelectMode(mIsMultiSelect);
            mSimpleCursorAdapter.setViewBinder(mViewBinder);
            mSimpleCursorAdapter.setEventHandler(mEventHandler);
            mSimpleCursorAdapter.setSearchStr(input);
            if (mIsMultiSelect) {
                // In multi-select mode row checks are mirrored into chips. A check adds a chip
                // unless one with that code exists, an uncheck removes it, and the counter is
                // refreshed either way.
                mSimpleCursorAdapter.setOnEventCheckListener(new CSearchCursorAdapter.OnEventCheckListener() {
                    @Override
                    public void onEventCheck(int checkCount) {

                    }

                    @Override
                    public void onEventChecked(String code, String name, boolean checked) {
                        if (mSearchSelectEventLayout == null) return;

                        if (checked) {
                            if (isExist(code) == false) addEvent(code, name);
                        } else {
                            removeEvent(code);
                        }
                        mSearchSelectText.setText("" + mSearchSelectEventLayout.getChildCount());
                    }
                });
            }
            mSearchListView.setAdapter(mSimpleCursorAdapter);
        } else {
            // changeCursor closes the old cursor, so only the newest cursor stays open and closeDB
            // needs to close just that one.
            mSimpleCursorAdapter.changeCursor(mSearchCursor);
            mSimpleCursorAdapter.setSearchStr(input);
            // A non-empty result scrolls the list back to its first row, so a new keyword does not
            // keep the old scroll position.
            final int count = mSearchCursor.getCount();
            if (count > 0) {
                mSearchListView.setSelection(0);
            }
        }

        // The selection counter follows the chips in mSearchSelectEventLayout. Outside
        // multi-select mode every new query hides the selection bar and clears the adapter's
        // checked set; in multi-select mode both are kept so they match the chips.
        mSearchSelectText.setText("" + mSearchSelectEventLayout.getChildCount());
        if (!mIsMultiSelect) mSearchSelectView.setVisibility(View.GONE);

        // Set number of found stocks.
        mSearchResultText.setText(ViewUtil.formatWholeNumber("" + mSearchCursor.getCount()));

        if (!mIsMultiSelect) mSimpleCursorAdapter.checkClear();
    }

    /**
     * Show hot best search list.
     */
    private void showSearchHotBest() {
        // isShowProgress prevents a second request while one is running. The progress indicator is
        // hidden in view() once the result arrives.
        if (isShowProgress()) return;
        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // The connection is closed in finally whether the request succeeds or throws; the
                // exception is rethrown to BackgroundTask.
                ConnectionContext context = ConnectionManager.getInstance().getConnection();
                try {
                    context.open();
                    // The first QT02 value is 1 for this hot list (the interest lists send 2). The
                    // second is the market type, which starts at 1, the same value the radio group
                    // sends when kospi_btn is checked.
                    return context.sendRequest("QT02", new String[]{"1", "1"}).getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (context != null) {
                        context.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult res) {
                super.view(res);
                hideProgress();
                // Success means code 0 with a packet body in data; anything else shows the
                // no-results alert instead of the popup.
                if (res.code == 0 && res.data != null) {
                    final List<CEventInfo> eventList = new ArrayList<CEventInfo>();
                    CTR_QT02 tr = (CTR_QT02) res.data;
                    for (int i = 0; i < tr.listCnt; i++) {
                        CTR_QT02.RowData row = tr.rowList.get(i);
                        CEventInfo event = new CEventInfo(row.stockCode, row.stockName);
                        eventList.add(event);
                    }

                    // false builds a single-select adapter: a tap returns one event rather than
                    // collecting checks.
                    final CSearchBestAdapter adapter = new CSearchBestAdapter(mContext, eventList, false, mAvailableCount);
                    View dialogView = LayoutInflater.from(mContext).inflate(R.layout.ui_search_hot_best_popup, null, false);
                    final View progressBar = dialogView.findViewById(R.id.progress_bar_layout);

                    // Switching the radio button reloads the same list and adapter with type 1 for
                    // kospi_btn and 2 otherwise, without closing the popup.
                    RadioGroup kospiKosDakSelect = (RadioGroup) dialogView.findViewById(R.id.kospi_kosdak_select);
                    kospiKosDakSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            int type = 1;
                            if (checkedId == R.id.kospi_btn) {
                                type = 1;
                            } else {
                                type = 2;
                            }
                            getSeachHotBestData(progressBar, eventList, adapter, type);
                        }
                    });

                    ListView listview = (ListView) dialogView.findViewById(R.id.search_result_list);
                    // A tap records the event as recent and returns it, in the same way as a tap
                    // in the main list.
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            CEventInfo event = adapter.getItem(position);
                            try {
                                // 최근검색
                                CEventDataManager.addLatelyEvent(mSearchDB, event);
                            } catch (Exception e) {
                                Logger.error(TAG, "lately event add", e);
                            }

                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("_intent_event_info", event);
                            Activity activity = (Activity) mContext;
                            activity.setResult(Activity.RESULT_OK, resultIntent);
                            activity.finish();
                        }
                    });
                    listview.setAdapter(adapter);
                    // The popup layout's selection bar is hidden because nothing is checked in
                    // this mode.
                    dialogView.findViewById(R.id.search_select_layout).setVisibility(View.GONE);
                    // If another popup is still showing, the popup built above is discarded and
                    // not shown.
                    if (mDialog != null && mDialog.isShowing()) return;
                    CCustomDialog customDialog = new CCustomDialog(mContext);
                    customDialog.setTitle("핫종목 Best");
                    customDialog.setView(dialogView);
                    customDialog.setNegativeButton("취소", null);
                    customDialog.show();
                    mDialog = customDialog;
                } else {
                    DialogHelper.showAlert(mContext, "핫종목 Best 종목이 없습니다.", 0);
                }

            }
        };

        new BackgroundTask().execute(new BackgroundTask.Task[]{task});
    }

    /**
     * Show interesting best.
     */
    private void showSearchInterestBest() {
        // Same flow as showSearchHotBest, but for the interest best list and its popup layout.
        if (isShowProgress()) return;
        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext context = ConnectionManager.getInstance().getConnection();
                try {
                    context.open();
                    // The first QT02 value 2 selects the interest list; the second value starts at
                    // 1, as in the hot list.
                    return context.sendRequest("QT02", new String[]{"2", "1"}).getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (context != null) {
                        context.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult res) {
                super.view(res);
                hideProgress();

                if (res.code == 0 && res.data != null) {
                    final List<CEventInfo> eventList = new ArrayList<CEventInfo>();
                    CTR_QT02 tr = (CTR_QT02) res.data;
                    for (int i = 0; i < tr.listCnt; i++) {
                        CTR_QT02.RowData row = tr.rowList.get(i);
                        CEventInfo event = new CEventInfo(row.stockCode, row.stockName);
                        eventList.add(event);
                    }

                    final CSearchBestAdapter adapter = new CSearchBestAdapter(mContext, eventList, false, mAvailableCount);
                    View dialogView = LayoutInflater.from(mContext).inflate(R.layout.ui_search_interest_best_popup, null, false);
                    final View progressBar = dialogView.findViewById(R.id.progress_bar_layout);

                    RadioGroup kospiKosDakSelect = (RadioGroup) dialogView.findViewById(R.id.kospi_kosdak_select);
                    kospiKosDakSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            int type = 1;
                            if (checkedId == R.id.kospi_btn) {
                                type = 1;
                            } else {
                                type = 2;
                            }
                            getSeachInterestBestData(progressBar, eventList, adapter, type);
                        }
                    });

                    ListView listview = (ListView) dialogView.findViewById(R.id.search_result_list);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            CEventInfo event = adapter.getItem(position);
                            try {
                                // 최근검색
                                CEventDataManager.addLatelyEvent(mSearchDB, event);
                            } catch (Exception e) {
                                Logger.error(TAG, "lately event add", e);
                            }

                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("_intent_event_info", event);
                            Activity activity = (Activity) mContext;
                            activity.setResult(Activity.RESULT_OK, resultIntent);
                            activity.finish();
                        }
                    });
                    listview.setAdapter(adapter);
                    dialogView.findViewById(R.id.search_select_layout).setVisibility(View.GONE);

                    // If another popup is still showing, the popup built above is discarded and
                    // not shown.
                    if (mDialog != null && mDialog.isShowing()) return;
                    CCustomDialog customDialog = new CCustomDialog(mContext);
                    customDialog.setTitle("관심 Best");
                    customDialog.setView(dialogView);
                    customDialog.setNegativeButton("취소", null);
                    customDialog.show();
                    mDialog = customDialog;
                } else {
                    DialogHelper.showAlert(mContext, "관심 Best 종목이 없습니다.", 0);
                }

            }
        };

        new BackgroundTask().execute(new BackgroundTask.Task[]{task});
    }

    /**
     * Show recent search list.
     */
    private void showSearchRecent() {
        // Does nothing while an earlier popup is still showing.
        if (mDialog != null && mDialog.isShowing()) return;

        try {
            // The recent list is read through the Context, while new entries are written through
            // mSearchDB. An empty list is turned into an exception so that it and any other
            // failure end in the same no-recent alert.
            List<CEventInfo> events = CEventDataManager.getLatelyEvent(mContext);
            int eventCount = events.size();
            if (eventCount == 0) throw new Exception("eventCount is zero");

            final CSearchRecentAdapter adapter = new CSearchRecentAdapter(mContext, events, false, mAvailableCount);
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For an adapter-backed dialog, which is the position of the tapped item, so
                    // it indexes the adapter directly.
                    CEventInfo event = adapter.getItem(which);
                    try {
                        // 최근검색
                        CEventDataManager.addLatelyEvent(mSearchDB, event);
                    } catch (Exception e) {
                        Logger.error(TAG, "lately event add", e);
                    }

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("_intent_event_info", event);
                    Activity activity = (Activity) mContext;
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    activity.finish();
                }
            };

            CCustomDialog dialog = new CCustomDialog(mContext);
            dialog.setTitle("최근검색");
            dialog.setAdapter(adapter, positiveListener);
            dialog.setNegativeButton("취소", null);
            dialog.show();
            mDialog = dialog;
        } catch (Exception e) {
            if (Logger.DEBUG_ENABLED) Logger.error(TAG, "showSearchRecent()", e);
            DialogHelper.showAlert(mContext, "최근검색 종목이 없습니다.", 0);
        }
    }

    /**
     * Show alert dialog.
     */
    private void showVoiceAlertDialog() {
        // The positive button opens a store search for a voice search package; a failure to start
        // it is only logged.
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.google.android.voicesearch.x"));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Logger.error(TAG, "showAlertDialog", e);
                }
            }
        };
        DialogHelper.showMessageDialog(mContext, "음성검색 설치확인", "음성검색 프로그램이 설치되어 있지 않습니다.\n안드로이드 마켓으로 이동하시겠습니까?", 1, positiveListener, null, null);
    }

    /**
     * Start voice recognition service.
     */
    private void startVoiceRecognitionActivity() {
        // Request code 1021 matches the voice branch in onLayoutActivityResult. The free-form
        // language model asks for general speech rather than web-search phrasing.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // 음성인식 모델 자유형식을 사용한다.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // 문구를 달리 해보고 싶을 경우는 아래와 같이 수정해 주시면 됩니다.
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "aT stock 검색");
        ((Activity) mContext).startActivityForResult(intent, 1021);
    }

    /**
     * Update batch.
     *
     * @param context Context
     */
    private void updateBatch(final Context context) {
        // The progress shown here is hidden in view(). On failure the retry calls this method
        // again and shows it again.
        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            private long trTime;
            private long dbTime;

            @Override
            public Object run() {
                // Uses its own StockDatabase instance, opened and closed within run(), so the
                // refresh does not share mSearchDB.
                StockDatabase db = new StockDatabase(context);
                boolean isNeedBatchUpdate = false;
                try {
                    db.open();
                    // The refresh runs only when the stored batch is stale; otherwise run()
                    // returns false and view() leaves the list alone.
                    isNeedBatchUpdate = db.isBatchStale();
                    Logger.info(TAG, "updateBatch():isNeedBatchUpdate=" + isNeedBatchUpdate);
                    if (isNeedBatchUpdate == true) {
                        // The toast is posted through the view so it is shown from the view's UI
                        // thread rather than from inside run().
                        post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastWithDuration(mContext, "종목 업데이트 중입니다.", Toast.LENGTH_LONG);
                            }
                        });

                        long start = System.currentTimeMillis();
                        ConnectionContext context = ConnectionManager.getInstance().getConnection();
                        context.open();
                        // The full event list can be large, so the request uses the connection's
                        // long timeout. This local context shadows the method's Context parameter.
                        CTR_QT13 tr = (CTR_QT13) context.sendRequestWithTimeout("QT13", null, context.getLongTimeoutSeconds()).getPacketBody();
                        context.close();

                        trTime = System.currentTimeMillis() - start;
                        if (Logger.DEBUG_ENABLED) Logger.debug(TAG, "updateBatch()recv time=" + trTime);

                        // Replace the stored event data with the received list.
                        start = System.currentTimeMillis();

                        // The clear and all inserts share one transaction, so the table is
                        // replaced as a whole on commit.
                        db.beginTx();
                        db.clearBatch();
                        for (int i = 0; i < tr.listCnt; i++) {
                            db.insertBatch(tr.rowList.get(i));
                        }
                        db.commitTx();
                        // The batch date is updated only after the commit succeeds.
                        db.updateBatchDate();

                        dbTime = System.currentTimeMillis() - start;
                        if (Logger.DEBUG_ENABLED) Logger.debug(TAG, "updateBatch()db time=" + dbTime);
                    }
                    // The Boolean result reaches view() as res.data and is parsed back from its
                    // string form there.
                    return isNeedBatchUpdate;
                } catch (Exception e) {
                    Logger.error(TAG, "updateBatch", e);
                    throw e;
                } finally {
                    db.close2();
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult res) {
                super.view(res);
                hideProgress();
                // Re-queries only when data was actually refreshed. force is true because the
                // keyword is unchanged, so a non-forced call would return early.
                if (res.code == 0 && res.data != null) {
                    boolean isNeedBatchUpdate = Boolean.parseBoolean(res.data.toString());
                    if (isNeedBatchUpdate == true) {
                        setSearchAdapter(true);
                    }
                } else {
                    // Any failure shows an alert whose positive button runs the whole batch check
                    // again.
                    DialogHelper.showAlert(context, "종목 데이터를 업데이트하는 중 장애가 발생하였습니다.\n다시 시도하시겠습니까?", 1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateBatch(context);
                        }
                    }, null, null);
                }

            }
        };

        new BackgroundTask().execute(new BackgroundTask.Task[]{task});
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the database when the view leaves the window; initView reopens it only on a first
        // attach.
        closeDB();
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        // Building the view on first attach means all view fields and mSearchDB are null until
        // then.
        initView();
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1021) {
                handled = true;
                ArrayList<String> matchingString = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // 거의 가능성이 높은 음성결과가 0번째 이므로 0번째에 있는 음성인식 결과를 editText에 보여줍니다.
                if (matchingString.size() > 0) {
                    String matchStr = matchingString.get(0);
                    if (matchStr != null && (matchStr.indexOf(" ") != -1)) {
                        matchStr = matchStr.replaceAll(" ", "");
                        if (TextUtils.isDigitsOnly(matchStr)) {
                            // 검색어가 숫자일때.
                        } else {
                            matchStr = matchingString.get(0);
                        }
                    } else {
                        matchStr = matchingString.get(0);
                    }
                    // Setting the text fires the watcher, which runs the search; the cursor is
                    // then moved to the end of the text.
                    mSearchEditText.setText(matchStr);
                    mSearchEditText.setSelection(mSearchEditText.length());
                }
            } else if (requestCode == 1013) {
                // The power search result is forwarded as this Activity's own result, with the
                // power search type and fixed depth ids. The inputs and the condition list are
                // added only when the power screen returned inputs.
                handled = true;
                Intent resultIntent = new Intent();
                resultIntent.putExtra("_intent_event_search_type", CSearchActivity.SEARCH_TYPE_POWER_SEARCH);
                String[] inputs = data.getStringArrayExtra("intent_key_power_input");
                if (Logger.DEBUG_ENABLED) Logger.info(TAG, "onLayoutActivityResult():mInput=" + Arrays.toString(inputs));
                if (inputs != null) {
                    ArrayList<Parcelable> powerConditions = data.getParcelableArrayListExtra("intent_power_condition_list");

                    resultIntent.putExtra("_intent_one_depth_id", 5000000);
                    resultIntent.putExtra("_intent_two_depth_id", 5060000);
                    resultIntent.putExtra("intent_key_power_input", inputs);
                    resultIntent.putParcelableArrayListExtra("intent_power_condition_list", powerConditions);
                } else {
                    // new search of power
                    resultIntent.putExtra("_intent_one_depth_id", 5000000);
                    resultIntent.putExtra("_intent_two_depth_id", 5060000);

                }
                Activity activity = (Activity) mContext;
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            }
        }
        // Returns true when handled here, otherwise whatever the superclass returns.
        return handled || super.onLayoutActivityResult(requestCode, resultCode, data);
    }

    /**
     * Add a selected event button to the layout.
     *
     * @param code Event code
     * @param name Event name
     */
    protected void addEvent(String code, String name) {
        // Each chip carries its code as its tag, which isExist, removeEvent, the add button and
        // mRemoveClickListener all read. Its label is cut to 4 characters ("ABCDEF" shows "ABCD").
        // It is sized 78.66 x 25 dp with a 4 dp right margin, and a tap removes it.
        Button button = (Button) LayoutInflater.from(mContext).inflate(R.layout.ui_search_main_selected_button, null, false);
        button.setTag(code);
        button.setText(name.length() > 4 ? name.substring(0, 4) : name);
        button.setOnClickListener(mRemoveClickListener);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(mContext, 78.66f), DisplayUtil.dipToPx(mContext, 25.0f));
        param.rightMargin = DisplayUtil.dipToPx(mContext, 4.0f);
        mSearchSelectEventLayout.addView(button, param);
    }

    /**
     * Removes the tapped chip, refreshes the counter and unchecks the same code in the cursor
     * adapter so the row's check matches the chips.
     */
    private OnClickListener mRemoveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mSearchSelectEventLayout.removeView(v);
            mSearchSelectText.setText("" + mSearchSelectEventLayout.getChildCount());
            if (mSimpleCursorAdapter != null) {
                String code = v.getTag().toString();

                mSimpleCursorAdapter.removeChecked(code);
            }
        }
    };

    /**
     * A visible progressBar serves as the in-flight flag, so a second radio change during a
     * request is ignored.
     */
    protected void getSeachHotBestData(final View progressBar, final List<CEventInfo> eventList, final CSearchBestAdapter adapter, final int type) {
        if (progressBar.getVisibility() == View.VISIBLE) return;
        progressBar.setVisibility(View.VISIBLE);
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext context = ConnectionManager.getInstance().getConnection();
                try {
                    context.open();
                    // The first value 1 keeps the hot list; type is 1 or 2 from the radio group.
                    return context.sendRequest("QT02", new String[]{"1", String.valueOf(type)}).getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (context != null) {
                        context.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult res) {
                super.view(res);
                progressBar.setVisibility(View.GONE);
                // The old rows and checks are cleared before the result is examined, so a failed
                // request leaves an empty list and shows the server message.
                eventList.clear();
                adapter.checkClear();
                if (res.code == 0 && res.data != null) {

                    CTR_QT02 tr = (CTR_QT02) res.data;
                    for (int i = 0; i < tr.listCnt; i++) {
                        CTR_QT02.RowData row = tr.rowList.get(i);
                        CEventInfo event = new CEventInfo(row.stockCode, row.stockName);
                        eventList.add(event);
                    }
                } else {
                    DialogHelper.showAlert(mContext, res.message, 0);
                }
                // Refreshes the popup list whether the request succeeded or not.
                adapter.notifyDataSetChanged();

            }
        };

        new BackgroundTask().execute(new BackgroundTask.Task[]{task});
    }

    /** 관심 종목 리스트 데이터 설정 */
    protected void getSeachInterestBestData(final View progressBar, final List<CEventInfo> eventList, final CSearchBestAdapter adapter, final int type) {
        if (progressBar.getVisibility() == View.VISIBLE) return;
        progressBar.setVisibility(View.VISIBLE);
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext context = ConnectionManager.getInstance().getConnection();
                try {
                    context.open();
                    return context.sendRequest("QT02", new String[]{"2", String.valueOf(type)}).getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (context != null) {
                        context.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult res) {
                super.view(res);
                progressBar.setVisibility(View.GONE);
                eventList.clear();
                adapter.checkClear();

                if (res.code == 0 && res.data != null) {
                    CTR_QT02 tr = (CTR_QT02) res.data;
                    for (int i = 0; i < tr.listCnt; i++) {
                        CTR_QT02.RowData row = tr.rowList.get(i);
                        CEventInfo event = new CEventInfo(row.stockCode, row.stockName);
                        eventList.add(event);
                    }
                } else {
                    DialogHelper.showAlert(mContext, res.message, 0);
                }
                adapter.notifyDataSetChanged();
            }
        };

        new BackgroundTask().execute(new BackgroundTask.Task[]{task});
    }

    /**
     * 관심종목 > 추가 > 핫종목베스트
     */
    protected void showSearchHotBestForAdd() {
        // Multi-select version of showSearchHotBest. Rows can be checked up to mAvailableCount,
        // and the confirm button returns the checked codes as an event array.
        if (isShowProgress()) return;
        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext context = ConnectionManager.getInstance().getConnection();
                try {
                    context.open();
                    return context.sendRequest("QT02", new String[]{"1", "1"}).getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (context != null) {
                        context.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult res) {
                super.view(res);
                hideProgress();
                if (res.code == 0 && res.data != null) {
                    final List<CEventInfo> eventList = new ArrayList<CEventInfo>();
                    CTR_QT02 tr = (CTR_QT02) res.data;
                    for (int i = 0; i < tr.listCnt; i++) {
                        CTR_QT02.RowData row = tr.rowList.get(i);
                        CEventInfo event = new CEventInfo(row.stockCode, row.stockName);
                        eventList.add(event);
                    }

                    // true builds a checkable adapter; its checks are read back through
                    // getCheckList.
                    final CSearchBestAdapter adapter = new CSearchBestAdapter(mContext, eventList, true, mAvailableCount);
                    View dialogView = LayoutInflater.from(mContext).inflate(R.layout.ui_search_hot_best_popup, null, false);
                    final View progressBar = dialogView.findViewById(R.id.progress_bar_layout);
                    RadioGroup kospiKosDakSelect = (RadioGroup) dialogView.findViewById(R.id.kospi_kosdak_select);
                    kospiKosDakSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            int type = 1;
                            if (checkedId == R.id.kospi_btn) {
                                type = 1;
                            } else {
                                type = 2;
                            }
                            getSeachHotBestData(progressBar, eventList, adapter, type);
                        }
                    });
                    ListView listview = (ListView) dialogView.findViewById(R.id.search_result_list);
                    listview.setAdapter(adapter);
                    // Shows the adapter's current number of checked rows, updated through
                    // onEventCheck.
                    TextView resultTextView = (TextView) dialogView.findViewById(R.id.search_select_text);
                    adapter.setOnEventCheckListener(new CSearchBestAdapter.OnEventCheckListener() {
                        @Override
                        public void onEventCheck(int checkCount) {
                            resultTextView.setText("" + checkCount);
                        }
                    });
                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With nothing checked, an alert is shown and the popup stays open
                            // because auto-dismiss is turned off below. Otherwise each checked
                            // code becomes a CEventInfo with an empty name.
                            ArrayList<String> checkList = adapter.getCheckList();
                            if (checkList.size() == 0) {
                                DialogHelper.showAlert(mContext, "선택된 종목이 없습니다.", 0);
                            } else {
                                CEventInfo[] event = new CEventInfo[checkList.size()];
                                for (int i = 0, n = checkList.size(); i < n; i++) {
                                    String key = checkList.get(i);
                                    event[i] = new CEventInfo(key, "");
                                }

                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("_intent_event_array", event);
                                Activity activity = (Activity) mContext;
                                activity.setResult(Activity.RESULT_OK, resultIntent);
                                activity.finish();
                                // Auto-dismiss is off, so the dialog must be dismissed explicitly
                                // after the result is set.
                                dialog.dismiss();
                            }
                        }
                    };

                    if (mDialog != null && mDialog.isShowing()) return;
                    CCustomDialog customDialog = new CCustomDialog(mContext);
                    // Keeps the popup open after the confirm button, so the nothing-checked alert
                    // can appear over it.
                    customDialog.setAutoDismiss(false);
                    customDialog.setTitle("핫종목 Best");
                    customDialog.setView(dialogView);
                    customDialog.setPositiveButton("등록", positiveListener);
                    customDialog.setNegativeButton("취소", null);
                    customDialog.show();
                    mDialog = customDialog;
                } else {
                    DialogHelper.showAlert(mContext, "핫종목 Best 종목이 없습니다.", 0);
                }
            }
        };

        new BackgroundTask().execute(new BackgroundTask.Task[]{task});
    }

    /**
     * 관심종목 > 추가 > 관심종목베스트
     */
    protected void showSearchInterestBestForAdd() {
        // Multi-select version of showSearchInterestBest; checked codes are returned as an event
        // array in the same way.
        if (isShowProgress()) return;
        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext context = ConnectionManager.getInstance().getConnection();
                try {
                    context.open();
                    return context.sendRequest("QT02", new String[]{"2", "1"}).getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (context != null) {
                        context.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult res) {
                super.view(res);
                hideProgress();

                if (res.code == 0 && res.data != null) {
                    final List<CEventInfo> eventList = new ArrayList<CEventInfo>();
                    CTR_QT02 tr = (CTR_QT02) res.data;
                    for (int i = 0; i < tr.listCnt; i++) {
                        CTR_QT02.RowData row = tr.rowList.get(i);
                        CEventInfo event = new CEventInfo(row.stockCode, row.stockName);
                        eventList.add(event);
                    }

                    // true builds a checkable adapter; its checks are read back through
                    // getCheckList.
                    final CSearchBestAdapter adapter = new CSearchBestAdapter(mContext, eventList, true, mAvailableCount);
                    View dialogView = LayoutInflater.from(mContext).inflate(R.layout.ui_search_interest_best_popup, null, false);
                    final View progressBar = dialogView.findViewById(R.id.progress_bar_layout);

                    RadioGroup kospiKosDakSelect = (RadioGroup) dialogView.findViewById(R.id.kospi_kosdak_select);
                    kospiKosDakSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            int type = 1;
                            if (checkedId == R.id.kospi_btn) {
                                type = 1;
                            } else {
                                type = 2;
                            }
                            getSeachInterestBestData(progressBar, eventList, adapter, type);
                        }
                    });

                    ListView listview = (ListView) dialogView.findViewById(R.id.search_result_list);
                    listview.setAdapter(adapter);
                    TextView resultTextView = (TextView) dialogView.findViewById(R.id.search_select_text);
                    adapter.setOnEventCheckListener(new CSearchBestAdapter.OnEventCheckListener() {
                        @Override
                        public void onEventCheck(int checkCount) {
                            resultTextView.setText("" + checkCount);
                        }
                    });
                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With nothing checked, an alert is shown and the popup stays open;
                            // otherwise the checked codes become CEventInfo entries with empty
                            // names.
                            ArrayList<String> checkList = adapter.getCheckList();
                            if (checkList.size() == 0) {
                                DialogHelper.showAlert(mContext, "선택된 종목이 없습니다.", 0);
                            } else {
                                CEventInfo[] event = new CEventInfo[checkList.size()];
                                for (int i = 0, n = checkList.size(); i < n; i++) {
                                    String key = checkList.get(i);
                                    event[i] = new CEventInfo(key, "");
                                }

                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("_intent_event_array", event);
                                Activity activity = (Activity) mContext;
                                activity.setResult(Activity.RESULT_OK, resultIntent);
                                activity.finish();
                                dialog.dismiss();
                            }
                        }
                    };

                    if (mDialog != null && mDialog.isShowing()) return;
                    CCustomDialog customDialog = new CCustomDialog(mContext);
                    customDialog.setAutoDismiss(false);
                    customDialog.setTitle("관심 Best");
                    customDialog.setView(dialogView);
                    customDialog.setPositiveButton("등록", positiveListener);
                    customDialog.setNegativeButton("취소", null);
                    customDialog.show();
                    mDialog = customDialog;
                } else {
                    DialogHelper.showAlert(mContext, "관심 Best 종목이 없습니다.", 0);
                }
            }
        };

        new BackgroundTask().execute(new BackgroundTask.Task[]{task});
    }

    /**
     * 관심종목 > 추가 > 최근검색
     */
    protected void showSearchRecentForAdd() {
        // Multi-select version of showSearchRecent, using a custom view with a checkable list and
        // a counter instead of a plain adapter dialog.
        if (mDialog != null && mDialog.isShowing()) return;

        try {
            List<CEventInfo> events = CEventDataManager.getLatelyEvent(mContext);
            int eventCount = events.size();
            // An empty recent list goes to the catch block and shows the same no-recent alert as
            // any other failure.
            if (eventCount == 0) throw new Exception("eventCount is zero");

            final CSearchRecentAdapter adapter = new CSearchRecentAdapter(mContext, events, true, mAvailableCount);
            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.ui_search_recent_popup, null, false);
            ListView listview = (ListView) dialogView.findViewById(R.id.search_result_list);
            listview.setAdapter(adapter);
            TextView resultTextView = (TextView) dialogView.findViewById(R.id.search_select_text);
            adapter.setOnEventCheckListener(new CSearchRecentAdapter.OnEventCheckListener() {
                @Override
                public void onEventCheck(int checkCount) {
                    resultTextView.setText("" + checkCount);
                }
            });
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With nothing checked, an alert is shown and the popup stays open; otherwise
                    // the checked codes are returned as an event array and the popup is dismissed.
                    ArrayList<String> checkList = adapter.getCheckList();
                    if (checkList.size() == 0) {
                        DialogHelper.showAlert(mContext, "선택된 종목이 없습니다.", 0);
                    } else {
                        CEventInfo[] event = new CEventInfo[checkList.size()];
                        for (int i = 0, n = checkList.size(); i < n; i++) {
                            String key = checkList.get(i);
                            event[i] = new CEventInfo(key, "");
                        }

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("_intent_event_array", event);
                        Activity activity = (Activity) mContext;
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        activity.finish();
                        dialog.dismiss();
                    }
                }
            };

            CCustomDialog dialog = new CCustomDialog(mContext);
            // Auto-dismiss is off so that the confirm button's listener decides whether the popup
            // closes.
            dialog.setAutoDismiss(false);
            dialog.setTitle("최근검색");
            dialog.setView(dialogView);
            dialog.setPositiveButton("등록", positiveListener);
            dialog.setNegativeButton("취소", null);
            dialog.show();
            mDialog = dialog;
        } catch (Exception e) {
            if (Logger.DEBUG_ENABLED) Logger.error(TAG, "showSearchRecent()", e);
            DialogHelper.showAlert(mContext, "최근검색 종목이 없습니다.", 0);
        }
    }

    /** Data binder */
    private SimpleCursorAdapter.ViewBinder mViewBinder;
}
