/*
 * Shows a price chart and a top summary for the selected item, reloading both when the chart type,
 * the item or the landscape chart's result changes. Every load goes through getData. It records
 * the requested code and load type, shows progress, and on a background task sends a QT11 summary
 * request plus a QT06 or QT07 chart request on one connection. Replies reach mAsyncCallback off
 * the UI thread and are posted back, where they are merged into mEventInfo, mTopSummaryInfo and
 * mRecvTR. Real-time packets pushed in later refresh the summary price and are forwarded to the
 * chart view. initView must run before any load because it sets mEventInfo.
 */
package common.UI.Interest.Current;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_QT06;
import common.Data.Network.Res.CTR_QT11;
import common.UI.CBaseActivity;
import common.UI.Chart.CChartControlHolder;
import common.UI.Chart.CChartSharedDefine;
import common.UI.Chart.CChartView;
import common.UI.Chart.CLandChartActivity;
import common.UI.Chart.IChartDataListener;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.Menu.IContentPageEventListener;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.Logger;

/**
 * 관심종목 현재가 > 차트
 */
public class CInterestChartMain extends CBaseView implements IContentPageEventListener {
    private static final String TAG = CInterestChartMain.class.getSimpleName();

    private Context mContext;
    /**
     * Values 0 to 3 select the day, week, month and tick charts and go out on QT06. A minute chart
     * stores the value of mMinChartType here, and getData routes anything above 3 to QT07.
     */
    private int mMainChartType = 0;			// 일/주/월/틱/분 차트 타입
    /**
     * Encoded as 100 plus the interval in minutes, so the default 105 means five minutes: getData
     * sends 105 - 100 = 5. It is kept when other types are chosen, so reopening the minute chooser
     * returns to the last interval.
     */
    private int mMinChartType = 105;		// 분 차트 타입 (1, 3, 5, 10, 15, 30, 60)
    /**
     * Read when a chart reply arrives: 0 replaces the held rows, 1 appends the reply's rows to
     * them.
     */
    private int mLoadType = 0;              // 0:초기로드, 1 스크롤 로드(다음데이터 있음)

    private CInterestTopSummaryView mTopSummaryView;
    private CChartControlHolder mChartControlHolder;
    private CChartView mChartView;

    /**
     * The item whose code every request uses. Its descriptive fields are filled in from QT11
     * replies.
     */
    private CEventInfo mEventInfo;
    // The code that the running request asked for.
    private String mRequestCode;
    /**
     * Chart data handed to the chart view. Scroll loads append rows into it, so it holds every
     * page loaded since the last initial load.
     */
    private CTR_QT06 mRecvTR;	// 차트
    /**
     * Null until the first QT11 reply. While it is null, chart replies are held back (see
     * mIsDelayed) and real-time price pushes are ignored.
     */
    private CTopSummaryInfo mTopSummaryInfo;

    public CInterestChartMain(Context context) {
        super(context);
        mContext = context;
    }

    public CInterestChartMain(Context context, Bundle bundle) {
        super(context, bundle);
        mContext = context;
    }

    public CInterestChartMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();

        initView();
    }

    private void initView() {
        View mainView = LayoutInflater.from(mContext).inflate(R.layout.ui_interest_current_chart_main, null, false);
        addView(mainView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mTopSummaryView = (CInterestTopSummaryView)findViewById(R.id.top_summary_view);
        mChartView = (CChartView)findViewById(R.id.chart_view);
        // When the chart reaches the end of its data, it reports the date it ends at. This
        // requests more data from that date as a scroll load (load type 1) for the current chart
        // type.
        mChartView.setChartDataListener(new IChartDataListener() {
            @Override
            public void onDataEnd(String date) {
                getData(mMainChartType, 1, date);
            }
        });

        // 차트 컨트롤 UI 생성
        mChartControlHolder = new CChartControlHolder();
        mChartControlHolder.fullModeBtn = (Button)findViewById(R.id.full_mode_btn);
        mChartControlHolder.chartTypeGroup = (RadioGroup)findViewById(R.id.chart_type_group);
        mChartControlHolder.chartTypeDayBtn = (RadioButton)findViewById(R.id.type_radio_btn1);
        mChartControlHolder.chartTypeWeekBtn = (RadioButton)findViewById(R.id.type_radio_btn2);
        mChartControlHolder.chartTypeMonthBtn = (RadioButton)findViewById(R.id.type_radio_btn3);
        mChartControlHolder.chartTypeTickBtn = (RadioButton)findViewById(R.id.type_radio_btn4);
        mChartControlHolder.chartTypeMinBtn = (RadioButton)findViewById(R.id.type_radio_btn5);
        mChartControlHolder.chartMinuteGroup = (RadioGroup)findViewById(R.id.chart_type_minute_group);
        mChartControlHolder.chartType1MinBtn = (RadioButton)findViewById(R.id.minute_radio_1);
        mChartControlHolder.chartType3MinBtn = (RadioButton)findViewById(R.id.minute_radio_3);
        mChartControlHolder.chartType5MinBtn = (RadioButton)findViewById(R.id.minute_radio_5);
        mChartControlHolder.chartType10MinBtn = (RadioButton)findViewById(R.id.minute_radio_10);
        mChartControlHolder.chartType15MinBtn = (RadioButton)findViewById(R.id.minute_radio_15);
        mChartControlHolder.chartType30MinBtn = (RadioButton)findViewById(R.id.minute_radio_30);
        mChartControlHolder.chartType60MinBtn = (RadioButton)findViewById(R.id.minute_radio_60);
        mChartControlHolder.chartPopupView = findViewById(R.id.chart_popup_layout);

        // Listener 등록
        mChartControlHolder.fullModeBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartTypeDayBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartTypeWeekBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartTypeMonthBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartTypeTickBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartTypeMinBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartType1MinBtn.setOnClickListener(mMinTypeClickListener);
        mChartControlHolder.chartType3MinBtn.setOnClickListener(mMinTypeClickListener);
        mChartControlHolder.chartType5MinBtn.setOnClickListener(mMinTypeClickListener);
        mChartControlHolder.chartType10MinBtn.setOnClickListener(mMinTypeClickListener);
        mChartControlHolder.chartType15MinBtn.setOnClickListener(mMinTypeClickListener);
        mChartControlHolder.chartType30MinBtn.setOnClickListener(mMinTypeClickListener);
        mChartControlHolder.chartType60MinBtn.setOnClickListener(mMinTypeClickListener);

        mTopSummaryView.setOnTopSummaryListener(mTopSummaryListener);

        CChartSharedDefine.setChartSetting(mContext, mChartView);

        // mEventInfo must be set before getData, which reads its code at once.
        mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
        mChartControlHolder.setChartTypeForPortrait(mMainChartType);
        getData(mMainChartType, 0, "");	// 데이터 요청
    }

    @Override
    public void preContentPageOut() {
        ConnectionManager.getInstance().disconnect();
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.enabled) Logger.debug(TAG, "onLayoutActivityResult():requestCode="+requestCode+", resultCode="+resultCode+", data="+data);

        // Only an OK result for request code 1041, the code the full-mode button uses to start the
        // landscape chart, is handled here. Everything else goes to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 가로모드 차트 갔다가 온 경우. 차트타입 세팅
                case 1041:
                    CChartSharedDefine.setChartSetting(mContext, mChartView);
                    // The landscape chart returns the type it ended on; if the extra is missing,
                    // the current type stays. The portrait buttons are then synced to that type
                    // and the chart is reloaded from scratch.
                    mMainChartType = data.getIntExtra("_intent_main_chart_type", mMainChartType);

                    mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
                    mChartControlHolder.setChartTypeForPortrait(mMainChartType);

                    getData(mMainChartType, 0, "");
                    return true;
            }
        }

        return super.onLayoutActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateViewFlag(int flag) {
        mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
        getData(mMainChartType, 0, "");
    }

    @Override
    public void onUpdateEventChanged(CEventInfo eventinfo) {
        // Stored before getData so the new code becomes mRequestCode. If a load is running, the
        // call is dropped and reloadIfCodeChanged loads the new code once that load ends.
        mEventInfo = eventinfo;
        if(mTopSummaryView != null) {
            mTopSummaryView.onUpdateEventChanged(eventinfo);
        }
        getData(mMainChartType, 0, "");
    }

    private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {
        @Override
        public void onEventChanged(CEventInfo eventInfo) {
            CInterestChartMain.this.onUpdateEventChanged(eventInfo);
        }
    };

    private OnClickListener mMainTypeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view is disabled while the click is handled. getData only starts a
            // background task, so the view is enabled again almost at once.
            v.setClickable(false);

            int id = v.getId();
            if (id == R.id.full_mode_btn) {
                // Chart Full Mode
                CBaseActivity activity = (CBaseActivity)mContext;
                // Opens the landscape chart with the current type. Its result comes back to
                // onLayoutActivityResult under request code 1041.
                Intent intent = new Intent(mContext, CLandChartActivity.class);
                intent.putExtra("_intent_chart_type", 1);
                intent.putExtra("_intent_main_chart_type", mMainChartType);
                activity.startActivityForResult(intent, 1041);
            } else if (id == R.id.type_radio_btn1) {
                // Main Type Checked Event
                mChartControlHolder.hideTypeMin();

                mChartControlHolder.chartTypeDayBtn.setChecked(true);
                // Each of the day, week, month and tick buttons hides the minute chooser, records
                // its type (0 to 3) and starts an initial load.
                mMainChartType = 0;
                getData(mMainChartType, 0, "");
            } else if (id == R.id.type_radio_btn2) {
                // Main Type Checked Event
                mChartControlHolder.hideTypeMin();

                mChartControlHolder.chartTypeWeekBtn.setChecked(true);
                mMainChartType = 1;
                getData(mMainChartType, 0, "");
            } else if (id == R.id.type_radio_btn3) {
                // Main Type Checked Event
                mChartControlHolder.hideTypeMin();

                mChartControlHolder.chartTypeMonthBtn.setChecked(true);
                mMainChartType = 2;
                getData(mMainChartType, 0, "");
            } else if (id == R.id.type_radio_btn4) {
                // Main Type Checked Event
                mChartControlHolder.hideTypeMin();
                mChartControlHolder.chartTypeTickBtn.setChecked(true);
                mMainChartType = 3;
                getData(mMainChartType, 0, "");
            } else if (id == R.id.type_radio_btn5) {
                // Main Type Checked Event
                mChartControlHolder.chartTypeMinBtn.setChecked(true);
                // Shows the minute chooser with the interval chosen last, and loads that interval.
                mChartControlHolder.showTypeMin(mMinChartType);
                mMainChartType = mMinChartType;
                getData(mMainChartType, 0, "");
            }

            v.setClickable(true);
        }
    };

    private OnClickListener mMinTypeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setClickable(false);

            int id = v.getId();
            if (id == R.id.minute_radio_1) {
                mChartControlHolder.chartTypeMinBtn.setText("1\ubd84");
                mChartControlHolder.chartType1MinBtn.setChecked(true);
                // Each interval is stored as 100 plus its minutes, so 1 gives 101 and 60 gives
                // 160. The minute button's label is set to match the interval.
                mMinChartType = 101;
            } else if (id == R.id.minute_radio_3) {
                mChartControlHolder.chartTypeMinBtn.setText("3\ubd84");
                mChartControlHolder.chartType3MinBtn.setChecked(true);
                mMinChartType = 103;
            } else if (id == R.id.minute_radio_5) {
                mChartControlHolder.chartTypeMinBtn.setText("5\ubd84");
                mChartControlHolder.chartType5MinBtn.setChecked(true);
                mMinChartType = 105;
            } else if (id == R.id.minute_radio_10) {
                mChartControlHolder.chartTypeMinBtn.setText("10\ubd84");
                mChartControlHolder.chartType10MinBtn.setChecked(true);
                mMinChartType = 110;
            } else if (id == R.id.minute_radio_15) {
                mChartControlHolder.chartTypeMinBtn.setText("15\ubd84");
                mChartControlHolder.chartType15MinBtn.setChecked(true);
                mMinChartType = 115;
            } else if (id == R.id.minute_radio_30) {
                mChartControlHolder.chartTypeMinBtn.setText("30\ubd84");
                mChartControlHolder.chartType30MinBtn.setChecked(true);
                mMinChartType = 130;
            } else if (id == R.id.minute_radio_60) {
                mChartControlHolder.chartTypeMinBtn.setText("60\ubd84");
                mChartControlHolder.chartType60MinBtn.setChecked(true);
                mMinChartType = 160;
            }

            // Main Type Checked Event
            mChartControlHolder.hideTypeMin();

            mChartControlHolder.chartTypeMinBtn.setChecked(true);
            // Any minute choice closes the chooser, marks the minute button and loads that
            // interval as a new chart. An unmatched id still reloads with the previous interval.
            mMainChartType = mMinChartType;
            getData(mMainChartType, 0, "");

            v.setClickable(true);
        }
    };

    /**
     * chartDataType selects the chart as in mMainChartType. loadType 0 starts over, and 1 asks for
     * more data from date, which is empty for initial loads. Progress stays shown until the reply
     * handler or the task's error path hides it.
     */
    private void getData(final int chartDataType, final int loadType, final String date) {
        if (Logger.enabled) Logger.debug(TAG, "getData():chartDataType="+chartDataType+", loadType="+loadType+", dateStr="+date);

        // Any call made while progress is shown is dropped, not queued. A type change or a scroll
        // load from onDataEnd during a load is ignored until that load ends; a code change is
        // loaded once it ends.
        if(isShowProgress()) {
            return;
        }

        showProgress();
        // The code is captured now so replies can be checked against it later.
        mRequestCode = mEventInfo.code;
        mLoadType = loadType;

        if(mTopSummaryView != null) {
            mTopSummaryView.updateView(mEventInfo);
        }

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext conn = ConnectionManager.getInstance().getConnection();

                try {
                    // Both requests are sent on one connection. close in finally runs even when
                    // sending throws.
                    conn.open();

                    String[] args;

                    args = new String[] { mEventInfo.code };
                    conn.sendAsyncRequest(mAsyncCallback, "QT11", args);

                    // 일/주/월/틱은 QT06, 분은 QT07
                    if(chartDataType <= 3) {
                        // Types 0 to 3 are sent as 1 to 4, together with the date: day (0) goes
                        // out as "1" and tick (3) as "4".
                        args = new String[] { mEventInfo.code, String.valueOf(chartDataType + 1), date };
                        conn.sendAsyncRequest(mAsyncCallback, "QT06", args);
                    } else {
                        // Minute types drop the 100 offset, so 130 goes out as "30". Only the code
                        // and interval are sent.
                        args = new String[] { mEventInfo.code, String.valueOf(chartDataType - 100) };
                        conn.sendAsyncRequest(mAsyncCallback, "QT07", args);
                    }
                } catch(Exception e) {
                    throw e;
                } finally {
                    if (conn != null) conn.close();
                }

                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                // A result code of -1 marks a failed task. The alert is shown, and a code change
                // made during the load is then picked up.
                if(result.code == -1) {
                    hideProgress();
                    DialogHelper.showAlert(mContext, result.message, 0);
                    reloadIfCodeChanged();
                }
            }
        };

        new BackgroundTask().execute(task);
    }

    private void reloadIfCodeChanged() {
        // A mismatch means an item change arrived while getData was refusing calls, so a fresh
        // initial load for the new code starts now.
        if(!mEventInfo.code.equals(mRequestCode)) {
            getData(mMainChartType, 0, "");
        }
    }

    RequestTracker mAsyncCallback = new RequestTracker() {
        // Set when a chart reply arrives before any summary; the next QT11 reply then renders the
        // held chart. It lives in the callback object, so it carries across loads.
        private boolean mIsDelayed = false;

        @Override
        public void onError(String trCode, final String errorCode, final String msg) {
            super.onError(trCode, errorCode, msg);

            // An error hides progress even if the other request is still outstanding.
            post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.showAlert(getContext(), msg, 0);
                    reloadIfCodeChanged();
                }
            });
        }

        @Override
        public void onReceived(final CPacketData packetData) {
            super.onReceived(packetData);

            if (Logger.enabled) Logger.info(TAG, "onReceived():"+packetData.toSimpleString());

            post(new Runnable() {
                @Override
                public void run() {
                    String actionID = packetData.getActionID();
                    // Every branch, including this one, falls through to the remaining-count check
                    // below, so progress is still hidden.
                    if(!mEventInfo.code.equals(mRequestCode)) {
                        // An answer for a code the user has left is not shown.
                    } else if("QT11".equals(actionID)) {
                        CTR_QT11 recv = (CTR_QT11)packetData.getPacketBody();

                        mEventInfo.name = recv.name;
                        mEventInfo.tradeSuspendFlag = recv.tradeSuspendFlag;
                        mEventInfo.mkAlertType = recv.mkAlertType;
                        mEventInfo.manageFlag = recv.manageFlag;
                        mEventInfo.codeType = recv.codeType;

                        // A fresh summary replaces the old one. Its price is kept as text, and its
                        // base price is not set here.
                        mTopSummaryInfo = new CTopSummaryInfo();
                        mTopSummaryInfo.currPrice = recv.currPrice + "";
                        mTopSummaryInfo.change = recv.change;
                        mTopSummaryInfo.changeRatio = recv.changeRatio;
                        // 업다운 타입 추가
                        mTopSummaryInfo.changeType = recv.changeType;

                        if(mTopSummaryView != null) {
                            mTopSummaryView.updateView(mEventInfo, mTopSummaryInfo);
                        }

                        // A chart reply that was held back for lack of a price is rendered now,
                        // but only if the held chart has this reply's code.
                        if(mIsDelayed) {
                            mIsDelayed = false;

                            if(mRecvTR != null && mRecvTR.code.equals(recv.code)) {
                                mRecvTR.currPrice = DataUtils.parseInt(mTopSummaryInfo.currPrice);
                                mRecvTR.changeType = mTopSummaryInfo.changeType;
                                mChartView.setChartData(mRecvTR, mMainChartType);
                            }
                        }
                    } else if("QT06".equals(actionID) || "QT07".equals(actionID)) {
                        CTR_QT06 recv = (CTR_QT06)packetData.getPacketBody();
                        if (Logger.enabled) Logger.debug(TAG, "getData():count="+recv.listCnt);

                        // A first chart or an initial load replaces the held data. A scroll load
                        // appends the rows and count and sets isUpdate. A scroll reply without
                        // rows leaves the data as it was.
                        if(mRecvTR == null || mLoadType == 0) {
                            mRecvTR = recv;
                        } else {
                            if(recv.rowList != null) {
                                mRecvTR.listCnt += recv.listCnt;
                                mRecvTR.rowList.addAll(recv.rowList);
                                mRecvTR.isUpdate = true;
                            }
                        }

                        // The chart needs the current price and change type from the summary, so
                        // without a summary it waits for the QT11 reply.
                        if(mTopSummaryInfo == null) {
                            mIsDelayed = true;
                        } else {
                            mIsDelayed = false;

                            // For example, a summary price of "1500" is parsed back to 1500 and
                            // stamped onto the chart data before each render.
                            mRecvTR.currPrice = DataUtils.parseInt(mTopSummaryInfo.currPrice);
                            mRecvTR.changeType = mTopSummaryInfo.changeType;

                            mChartView.setChartData(mRecvTR, mMainChartType);
                        }
                    }

                    // Checked after each reply. At 0 the load counts as finished, so progress is
                    // hidden and a pending code change is loaded.
                    if(getRemainCount() == 0) {
                        hideProgress();
                        reloadIfCodeChanged();
                    }
                }
            });
        }
    };

    protected void pushInternalCurrPrice(CTR_4097 data) {
        // Real-time prices apply only to the shown item and only once a summary exists, since the
        // base price is copied from it.
        if (mEventInfo == null || !mEventInfo.code.equals(data.code) || mTopSummaryInfo == null) {
            return;
        }

        // The summary object is replaced, so the base price must be carried over by hand or it
        // would be lost on every push.
        String basePrice = mTopSummaryInfo.basePrice;

        mTopSummaryInfo = new CTopSummaryInfo();
        mTopSummaryInfo.currPrice = data.currPrice;
        mTopSummaryInfo.change = data.change;
        mTopSummaryInfo.changeRatio = data.changeRatio;
        // 업다운 타입 추가
        mTopSummaryInfo.changeType = data.changeType;
        mTopSummaryInfo.basePrice = basePrice;

        if (mTopSummaryView != null) {
            mTopSummaryView.updateView(mTopSummaryInfo);
        }
    }

    @Override
    public void pushPacketData(CPacketData pktData) {
        if (pktData == null) return;
        if (Logger.enabled) Logger.debug(TAG, "pushPacketData:actionID="+pktData.getActionID());

        // Action "4097" carries a current price for the summary. Every non-null packet, including
        // this one, is also passed to the chart view.
        if("4097".equals(pktData.getActionID())) {
            pushInternalCurrPrice((CTR_4097)pktData.getPacketBody());
        }

        if(mChartView != null) {
            mChartView.pushPacketData(pktData);
        }
    }
}
