/*
 * Registers stocks as interests from the lock-screen search screen. Stocks arrive from two places:
 * the tagged children of the selected-items strip (add button), or the checked codes of one of
 * three picker dialogs (hot best, interest best and recent), which go through
 * registerCheckedEvents. saveInterestEvents removes duplicate codes and saves them in a
 * BackgroundTask; on success it tells the hosting CLockScreenActivity to hide its settings.
 * Tapping a search result instead records that stock as the current and recent event and opens the
 * master screen. Shared state is mDialog, which lets only one picker show at a time, and the
 * inherited progress flag, which blocks a second network load.
 */
package common.LockScreen.Service.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_QT02;
import common.UI.CBaseActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Interest.Detail.CInterestDataManager;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.UI.Search.CSearchBestAdapter;
import common.UI.Search.CSearchMain;
import common.UI.Search.CSearchRecentAdapter;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CLockScreenSearchLayout extends CSearchMain {

    private static final String logTag = CLockScreenSearchLayout.class.getSimpleName();
    /**
     * Kept because the listeners and tasks below cast it to CBaseActivity or CLockScreenActivity,
     * so the context passed in must be a CLockScreenActivity or those casts throw.
     */
    private Context context;
    /**
     * Interest group passed unchanged to CInterestDataManager.saveInterest on every registration
     * from this screen.
     */
    private int interestType;

    public CLockScreenSearchLayout(Context context, Bundle params, int interestType) {
        super(context, params);
        this.context = context;
        this.interestType = interestType;
    }

    /**
     * Saves the distinct codes under interestType in a background task; the names in eventInfos
     * are ignored. The guard reads eventInfos[0], so callers must pass a non-empty array, which
     * both callers do. Result code 0 closes the settings UI, and any other code shows
     * result.message in an alert.
     */
    private void saveInterestEvents(final int interestType, final CEventInfo[] eventInfos) {
        final List<String> codes = new ArrayList<String>();
        // A null first code stops here with a short toast, before any progress indicator or save.
        if (null == eventInfos[0].code) {
            Toast.makeText(this.context, "eventInfos is null", Toast.LENGTH_SHORT).show();
            return;
        }
        // Keeps first-seen order. For example, codes A, B, A give the list [A, B], so param has
        // length 2 and A is saved once.
        for (CEventInfo eventInfo : eventInfos) {
            String code = eventInfo.code;
            if (!codes.contains(code)) {
                codes.add(code);
            }
        }

        // Progress is shown before the task starts and is hidden in view() through the activity,
        // whatever the result code.
        showProgress();

        // Copied into a fixed-size array that the anonymous task captures as its save argument.
        final String[] param = new String[codes.size()];
        codes.toArray(param);

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                if (param.length > 0) {
                    CInterestDataManager.saveInterest(interestType, param);
                }
                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                ((CBaseActivity) CLockScreenSearchLayout.this.context).hideProgress();
                // 0 means the save finished; hideSettings needs the context to be a
                // CLockScreenActivity.
                switch (result.code) {
                    case 0:
                        ((CLockScreenActivity) CLockScreenSearchLayout.this.context).hideSettings();
                        break;
                    default:
                        DialogHelper.showAlert(CLockScreenSearchLayout.this.context, result.message, Toast.LENGTH_SHORT);
                        break;
                }
            }
        };
        new BackgroundTask().execute(task);
    }

    /**
     * Shared by the three picker dialogs. It wraps each checked code in a CEventInfo with an empty
     * name and saves them. The dialog is dismissed only when something was checked, right after
     * the save task is queued rather than after it finishes. With nothing checked the alert
     * appears and the dialog is left as it is.
     */
    private void registerCheckedEvents(DialogInterface dialog, ArrayList<String> checkedEvents) {
        if (checkedEvents.size() == 0) {
            DialogHelper.showAlert(context, "선택된 종목이 없습니다.", Toast.LENGTH_SHORT);
        } else {
            CEventInfo[] eventInfos = new CEventInfo[checkedEvents.size()];

            for (int i = 0, size = checkedEvents.size(); i < size; i++) {
                CEventInfo eventInfo = new CEventInfo(checkedEvents.get(i), "");
                eventInfos[i] = eventInfo;
            }
            saveInterestEvents(this.interestType, eventInfos);
            dialog.dismiss();
        }
    }

    /**
     * Registers every stock in mSearchSelectEventLayout, reading each child's tag as its code, so
     * each child there must carry a non-null tag. When a view is given, the soft keyboard is
     * hidden first using that view's window token.
     */
    private void registerSelectedEvents(View v) {

        if (this.mSearchSelectEventLayout.getChildCount() == 0) {
            DialogHelper.showAlert(this.context, "선택된 종목이 없습니다.", Toast.LENGTH_SHORT);
        } else {
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }

            CEventInfo[] eventInfos = new CEventInfo[this.mSearchSelectEventLayout.getChildCount()];
            for (int i = 0, size = this.mSearchSelectEventLayout.getChildCount(); i < size; i++) {
                CEventInfo eventInfo = new CEventInfo(this.mSearchSelectEventLayout.getChildAt(i).getTag().toString(), "");
                eventInfos[i] = eventInfo;
            }

            if (eventInfos.length > 0) {
                // For example, three tagged children give a toast counting 3, and then all three
                // codes go to saveInterestEvents.
                ToastUtils.showToastWithDuration(this.getContext(), "종목 " + eventInfos.length + "개를 등록합니다.", Toast.LENGTH_SHORT);
                saveInterestEvents(this.interestType, eventInfos);
            }
        }
    }

    /**
     * Shared by the add and voice buttons; the view id picks the action, and any other id does
     * nothing.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int viewId = v.getId();

            if (viewId == R.id.search_add_btn) {
                registerSelectedEvents(v);
            } else if (viewId == R.id.search_voice_btn) {
                startVoiceSearch();
            }

        }
    };

    /**
     * Each result row is a Cursor row: column 1 is read as the code and column 2 as the name. The
     * tapped stock becomes the device's current event, is added to the recent list, and the master
     * screen is opened at fixed menu depths.
     */
    AdapterView.OnItemClickListener resultItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Cursor listCursor = (Cursor) parent.getItemAtPosition(position);
            String event_code = listCursor.getString(1);
            String event_name = listCursor.getString(2);

            CEventInfo eventInfo = new CEventInfo(event_code, event_name);
            DeviceInfoManager.getInstance().setEventInfo(eventInfo);

            // A failure to store the recent entry is swallowed so it does not stop the detail
            // screen from opening.
            try {
                CEventDataManager.addLatelyEvent(context, eventInfo);
            } catch (Exception e) {
                // ignore
            }

            Bundle params = new Bundle();
            // All three depth ids come from one base: 2000000, 2010000 and 2010010 for the first,
            // second and third level.
            final int _FIRST_DEPTH = 2000000;
            params.putInt("_intent_one_depth_id", _FIRST_DEPTH);
            params.putInt("_intent_two_depth_id", _FIRST_DEPTH + 10000);
            params.putInt("_intent_three_depth_id", _FIRST_DEPTH + 10010);

            CLockScreenActivity.startMaster(context, params);
        }
    };

    /**
     * Called from onFirstAttachedToWindow after the superclass has run, so the inherited button
     * and list fields are expected to be set by then.
     */
    private void bindListeners() {
        // 버튼 리스너
        this.mSearchAddBtn.setOnClickListener(buttonClickListener);
        this.mSearchVoiceBtn.setOnClickListener(buttonClickListener);

        // 리스트 item 리스너
        this.mSearchListView.setOnItemClickListener(resultItemClickListener);
    }

    /**
     * Asks the package manager for activities that answer the speech-recognition action. If there
     * are none it offers the install dialog; otherwise it launches recognition.
     */
    private void startVoiceSearch() {
        PackageManager pm = this.context.getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);

        if (appList == null || appList.size() == 0) {
            // 음성검색 설치 다이얼로그
            this.showVoiceSearchInstallDialog();
        } else {
            // 음성검색 기능 실행
            this.launchVoiceRecognizer();
        }
    }

    /**
     * Uses the free-form language model with a fixed prompt and starts it from the host activity
     * with request code 1021. onLayoutActivityResult below only logs and returns false, so this
     * class does not consume the recognized text.
     */
    private void launchVoiceRecognizer() {
        final String recognizerMethod = RecognizerIntent.LANGUAGE_MODEL_FREE_FORM;
        final String promptMsg = "aT stock 검색";

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, recognizerMethod);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptMsg);

        ((CLockScreenActivity) this.context).startActivityForResult(intent, 1021);
    }

    /**
     * The positive button opens a store search through a browsable ACTION_VIEW intent; any
     * exception from starting it is logged and dropped.
     */
    private void showVoiceSearchInstallDialog() {
        final DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:com.google.android.voicesearch.x"));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    CLockScreenSearchLayout.this.context.startActivity(intent);

                } catch (Exception e) {
                    Logger.error(logTag, "showAlertDialog", e);
                }
            }
        };

        final String alertTitle = "음성검색 설치확인";
        final String alertMessage = "음성검색 프로그램이 설치되어 있지 않습니다.\n안드로이드 마켓으로 이동하시겠습니까?";
        DialogHelper.showMessageDialog(this.context, alertTitle, alertMessage, 1, positiveClick, null, null);
    }

    /**
     * Hides the voice button on first attach, then binds the click and item listeners after the
     * superclass attach work is done.
     */
    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        mSearchVoiceBtn.setVisibility(View.GONE);
        bindListeners();
    }

    /**
     * Returns false for every request code, so after logging the activity result is left unhandled
     * here.
     */
    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(logTag, "onLayoutActivityResult=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        return false;
    }

    /**
     * The progress flag blocks repeated taps from starting a second load while one is in flight.
     * Loads the hot best list into a checkable CSearchBestAdapter built with mAvailableCount. It
     * shows the list in a dialog with a radio group, a live checked count and a register button.
     */
    @Override
    protected void showSearchHotBestForAdd() {
        if (isShowProgress()) {
            return;
        }
        showProgress();

        // The same list and adapter are handed to getSeachHotBestData when the radio selection
        // changes.
        final List<CEventInfo> items = new ArrayList<CEventInfo>();

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // The connection is opened and closed inside run(). The finally block closes it
                // whether the request succeeds or throws, and any exception is rethrown out of
                // run().
                ConnectionContext connection = ConnectionManager.getInstance().getConnection();
                try {
                    connection.open();
                    // Sends request QT02 with both parameters "1". view() then casts result.data
                    // to CTR_QT02.
                    return connection.sendRequest("QT02", new String[]{"1", "1"}).getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                ((CBaseActivity) CLockScreenSearchLayout.this.context).hideProgress();

                // Rows are read up to dp.listCnt, so rowList must hold at least that many. stockCode
                // becomes the event code and stockName the name.
                if (result.code == 0 && result.data != null) {
                    CTR_QT02 dp = (CTR_QT02) result.data;
                    for (int i = 0; i < dp.listCnt; i++) {
                        CTR_QT02.RowData rowData = dp.rowList.get(i);
                        items.add(new CEventInfo(rowData.stockCode, rowData.stockName));
                    }

                    // The adapter wraps the same items list that the radio listener passes on, so
                    // both work on one list.
                    final CSearchBestAdapter adapter = new CSearchBestAdapter(CLockScreenSearchLayout.this.context, items, true, CLockScreenSearchLayout.this.mAvailableCount);
                    LayoutInflater factory = LayoutInflater.from(CLockScreenSearchLayout.this.context);
                    final View hotBestPopView = factory.inflate(R.layout.ui_search_hot_best_popup, null, false);

                    // 프로그레스 바 레이아웃
                    final View progressBarLayout = hotBestPopView.findViewById(R.id.progress_bar_layout);

                    RadioGroup rgKospiKosdak = (RadioGroup) hotBestPopView.findViewById(R.id.kospi_kosdak_select);

                    // 라디오 버튼 설정
                    rgKospiKosdak.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // kospi_btn maps to 1 and any other checked id maps to 2; this value
                            // is the keyword passed to the loader.
                            int keyWord = 1;
                            if (checkedId == R.id.kospi_btn) {
                                keyWord = 1;
                            } else {
                                keyWord = 2;
                            }
                            CLockScreenSearchLayout.this.getSeachHotBestData(progressBarLayout, items, adapter, keyWord);
                        }
                    });

                    final ListView listView = (ListView) hotBestPopView.findViewById(R.id.search_result_list);
                    listView.setAdapter(adapter);
                    final TextView countText = (TextView) hotBestPopView.findViewById(R.id.search_select_text);
                    // Each check change rewrites the counter with the count the adapter reports.
                    adapter.setOnEventCheckListener(new CSearchBestAdapter.OnEventCheckListener() {

                        @Override
                        public void onEventCheck(int count) {
                            countText.setText(count + "");
                        }
                    });

                    // The empty case is handled here, so from this dialog registerCheckedEvents
                    // only receives a non-empty list.
                    final DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArrayList<String> checkedEvents = adapter.getCheckList();
                            if (checkedEvents.size() == 0) {
                                DialogHelper.showAlert(CLockScreenSearchLayout.this.context, "선택된 종목이 없습니다.", Toast.LENGTH_SHORT);
                            } else {
                                registerCheckedEvents(dialog, checkedEvents);
                            }
                        }
                    };

                    // Only one picker dialog shows at a time. If one is already open, this
                    // response is dropped after the list has been filled, and mDialog keeps
                    // pointing at the open dialog.
                    if (CLockScreenSearchLayout.this.mDialog != null && CLockScreenSearchLayout.this.mDialog.isShowing()) {
                        return;
                    }

                    CCustomDialog customDialog = new CCustomDialog(CLockScreenSearchLayout.this.context);
                    // Auto-dismiss is turned off; registerCheckedEvents calls dismiss itself after
                    // a non-empty selection.
                    customDialog.setAutoDismiss(false);
                    customDialog.setTitle("핫종목 Best");
                    customDialog.setView(hotBestPopView);
                    customDialog.setPositiveButton("등록", positiveClick);
                    customDialog.setNegativeButton("취소", null);
                    customDialog.show();
                    // Stored so that this guard and the other pickers' guards can see the open
                    // dialog.
                    CLockScreenSearchLayout.this.mDialog = customDialog;

                } else {
                    // Reached when the result code is non-zero or no data came back.
                    DialogHelper.showAlert(CLockScreenSearchLayout.this.context, "핫종목 Best 종목이 없습니다.", Toast.LENGTH_SHORT);
                }
            }
        };
        new BackgroundTask().execute(task);
    }

    /**
     * Follows the same flow as showSearchHotBestForAdd, including the identical QT02 request with
     * parameters "1", "1". It differs in the interest-best popup layout, in reloading through
     * getSeachInterestBestData, and in the dialog title.
     */
    @Override
    protected void showSearchInterestBestForAdd() {

        if (isShowProgress()) {
            return;
        }
        showProgress();

        final List<CEventInfo> items = new ArrayList<CEventInfo>();

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext connection = ConnectionManager.getInstance().getConnection();
                try {
                    connection.open();
                    return connection.sendRequest("QT02", new String[]{"1", "1"}).getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                ((CBaseActivity) CLockScreenSearchLayout.this.context).hideProgress();

                // Rows map to events the same way as in the hot best popup, up to dp.listCnt.
                if (result.code == 0 && result.data != null) {
                    CTR_QT02 dp = (CTR_QT02) result.data;
                    for (int i = 0; i < dp.listCnt; i++) {
                        CTR_QT02.RowData rowData = dp.rowList.get(i);
                        items.add(new CEventInfo(rowData.stockCode, rowData.stockName));
                    }
                    final CSearchBestAdapter adapter = new CSearchBestAdapter(CLockScreenSearchLayout.this.context, items, true, CLockScreenSearchLayout.this.mAvailableCount);
                    LayoutInflater factory = LayoutInflater.from(CLockScreenSearchLayout.this.context);
                    final View interestBestPopView = factory.inflate(R.layout.ui_search_interest_best_popup, null, false);

                    // 프로그레스 바 레이아웃
                    final View progressBarLayout = interestBestPopView.findViewById(R.id.progress_bar_layout);

                    RadioGroup rgKospiKosdak = (RadioGroup) interestBestPopView.findViewById(R.id.kospi_kosdak_select);
                    // 라디오 버튼 설정
                    rgKospiKosdak.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            int keyWord = 1;
                            if (checkedId == R.id.kospi_btn) {
                                keyWord = 1;
                            } else {
                                keyWord = 2;
                            }
                            CLockScreenSearchLayout.this.getSeachInterestBestData(progressBarLayout, items, adapter, keyWord);
                        }
                    });

                    final ListView listView = (ListView) interestBestPopView.findViewById(R.id.search_result_list);
                    listView.setAdapter(adapter);
                    final TextView countText = (TextView) interestBestPopView.findViewById(R.id.search_select_text);
                    adapter.setOnEventCheckListener(new CSearchBestAdapter.OnEventCheckListener() {

                        @Override
                        public void onEventCheck(int count) {
                            countText.setText(count + "");
                        }
                    });

                    // Unlike the other two pickers, this one does no empty check;
                    // registerCheckedEvents shows the same alert itself when nothing is checked.
                    final DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArrayList<String> checkedEvents = adapter.getCheckList();
                            registerCheckedEvents(dialog, checkedEvents);
                        }
                    };

                    // Same single-dialog guard as the hot best popup.
                    if (CLockScreenSearchLayout.this.mDialog != null && CLockScreenSearchLayout.this.mDialog.isShowing()) {
                        return;
                    }

                    CCustomDialog customDialog = new CCustomDialog(CLockScreenSearchLayout.this.context);
                    customDialog.setAutoDismiss(false);
                    customDialog.setTitle("관심 Best");
                    customDialog.setView(interestBestPopView);
                    customDialog.setPositiveButton("등록", positiveClick);
                    customDialog.setNegativeButton("취소", null);
                    customDialog.show();
                    CLockScreenSearchLayout.this.mDialog = customDialog;

                } else {
                    // Shown when the result code is non-zero or the data is missing.
                    DialogHelper.showAlert(CLockScreenSearchLayout.this.context, "관심 Best 종목이 없습니다.", Toast.LENGTH_SHORT);
                }
            }
        };
        new BackgroundTask().execute(task);
    }

    /**
     * Builds the recent picker from stored recent events, with no network call and no progress
     * indicator. An empty list is turned into an exception so the catch block shows the no-recent
     * alert, and any other failure along the way ends in that same alert.
     */
    @Override
    protected void showSearchRecentForAdd() {
        // Only one picker shows at a time; an already open dialog makes this call a no-op.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }

        try {
            List<CEventInfo> items = CEventDataManager.getLatelyEvent(this.context);

            int eventCount = items.size();

            if (eventCount == 0) {
                throw new Exception("eventCount is zero");
            }

            // Built with the same mAvailableCount as the best pickers, and in checkable mode.
            final CSearchRecentAdapter adapter = new CSearchRecentAdapter(this.context, items, true, mAvailableCount);

            LayoutInflater factory = LayoutInflater.from(this.context);
            final View recentPopView = factory.inflate(R.layout.ui_search_recent_popup, null, false);

            final ListView listView = (ListView) recentPopView.findViewById(R.id.search_result_list);
            listView.setAdapter(adapter);
            final TextView countText = (TextView) recentPopView.findViewById(R.id.search_select_text);
            adapter.setOnEventCheckListener(new CSearchRecentAdapter.OnEventCheckListener() {

                @Override
                public void onEventCheck(int count) {
                    countText.setText(count + "");
                }
            });

            final DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<String> checkedEvents = adapter.getCheckList();
                    if (checkedEvents.size() == 0) {
                        DialogHelper.showAlert(CLockScreenSearchLayout.this.context, "선택된 종목이 없습니다.", Toast.LENGTH_SHORT);
                    } else {
                        registerCheckedEvents(dialog, checkedEvents);
                    }
                }
            };

            CCustomDialog customDialog = new CCustomDialog(this.context);
            customDialog.setAutoDismiss(false);
            customDialog.setTitle("최근검색");
            customDialog.setView(recentPopView);
            customDialog.setPositiveButton("등록", positiveClick);
            customDialog.setNegativeButton("취소", null);
            customDialog.show();
            mDialog = customDialog;

        } catch (Exception e) {
            // Logging depends on Logger.enabled, but the alert is shown in either case.
            if (Logger.enabled) {
                Logger.error(logTag, "showSearchRecent()", e);
            }
            DialogHelper.showAlert(this.context, "최근검색 종목이 없습니다.", Toast.LENGTH_SHORT);
        }
    }
}
