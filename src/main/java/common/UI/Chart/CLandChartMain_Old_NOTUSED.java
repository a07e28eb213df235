/*
 * Shows a landscape price chart for the current event code, with a top bar of name, price, change
 * and change ratio. initView runs on first attach: it wires the top buttons, the chart-type radio
 * buttons and the chart's scroll-back listener, then makes the first getData call. Every reload
 * goes through getData, which fetches event data and chart rows on a background task and hands
 * them to CChartView. mMainChartType picks the request and travels in and out under the
 * "_intent_main_chart_type" key. Pushed packets keep the top bar and the chart live between loads.
 */
package common.UI.Chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_QT06;
import common.Data.Network.Res.CTR_QT11;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.R;
import common.UI.Search.CSearchActivity;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;

public class CLandChartMain_Old_NOTUSED extends CBaseView {
    private static final String TAG = CLandChartMain_Old_NOTUSED.class.getSimpleName();
    private Context mContext;
    private CTopViewHolder mTopViewHolder;
    private CChartControlHolder mChartControlHolder;
    private CChartSettingHolder mChartSettingHolder;
    private CChartView mChartView;
    private CEventInfo mEventInfo;
    /**
     * Chart type code: 0 to 3 are day, week, month and tick, and 100 plus N is an N-minute chart
     * (101 to 160), as set by mMainTypeClickListener.
     */
    private int mMainChartType = 0;
    /**
     * Kept so onLayoutBackPressed can tell whether the view is showing in portrait.
     */
    private int mOrientation = 0;
    /**
     * Chart data shown so far. A full load replaces it, and a scroll-back load appends rows to it.
     */
    private CTR_QT06 mRecvTR;
    /**
     * Stays null until the first successful getData, so pushInternalCurrPrice ignores price pushes
     * before then.
     */
    private CTopSummaryInfo mTopSummaryInfo;

    public CLandChartMain_Old_NOTUSED(Context context) {
        super(context);
        mContext = context;
    }

    public CLandChartMain_Old_NOTUSED(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Restores the chart type that changeOrientation or onLayoutBackPressed returned earlier under
     * the same key, defaulting to day (0).
     */
    public CLandChartMain_Old_NOTUSED(Context context, Bundle bundle) {
        super(context, bundle);
        if (bundle != null) {
            mMainChartType = bundle.getInt("_intent_main_chart_type", 0);
        }
        mContext = context;
    }

    /**
     * loadType 0 replaces the chart data and any other value appends older rows. dateStr tells
     * QT06 where to continue and is empty for a fresh load.
     */
    private void getData(final int chartDataType, final int loadType, final String dateStr) {
        if (Logger.enabled)
            Logger.log(TAG, "getData():chartDataType=" + chartDataType + ", loadType=" + loadType + ", dateStr=" + dateStr);

        // Only one request runs at a time: a call made while the progress indicator shows is
        // dropped, not queued.
        if (isShowProgress()) {
            return;
        }

        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // Slot 1 holds the QT11 event response and slot 0 the chart response, and view
                // reads them back by these indexes.
                CPacketBody[] packetBodys = new CPacketBody[2];
                ConnectionContext connCtx = ConnectionManager.getInstance().getConnection();
                try {
                    connCtx.open();
                    // Reads mEventInfo.code on the background thread, so mEventInfo must be set
                    // before the first call, which initView does.
                    CPacketData responsePacketData = connCtx.sendRequest("QT11", new String[]{mEventInfo.code});
                    packetBodys[1] = responsePacketData.getPacketBody();
                    // chart types up to 3 are day/week/month/tick, above 100 are minute charts
                    if (chartDataType <= 3) {
                        // Day/week/month/tick codes 0 to 3 go out as 1 to 4, so week (1) sends
                        // "2". Minute codes lose their 100 offset for QT07, so 105 sends "5".
                        responsePacketData = connCtx.sendRequest("QT06", new String[]{mEventInfo.code, chartDataType + 1 + "", dateStr});
                    } else {
                        responsePacketData = connCtx.sendRequest("QT07", new String[]{mEventInfo.code, chartDataType - 100 + ""});
                    }
                    packetBodys[0] = responsePacketData.getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    // Closes the connection whether the requests succeed or throw.
                    if (connCtx != null) connCtx.close();
                }
                return packetBodys;
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);
                // Hides the progress indicator first, on success and on failure alike, so the next
                // getData call is not dropped.
                hideProgress();
                if (taskResult.code == 0 && taskResult.data != null) {
                    CPacketBody[] packetBodies = (CPacketBody[]) taskResult.data;
                    // Both the QT06 and the QT07 response are read through CTR_QT06 here.
                    CTR_QT06 newTR = (CTR_QT06) packetBodies[0];
                    CTR_QT11 eventTR = (CTR_QT11) packetBodies[1];

                    // Copies the trading flags onto the shared event info so other users of
                    // mEventInfo see the fresh values.
                    mEventInfo.tradeSuspendFlag = eventTR.tradeSuspendFlag;
                    mEventInfo.mkAlertType = eventTR.mkAlertType;
                    mEventInfo.manageFlag = eventTR.manageFlag;
                    mEventInfo.codeType = eventTR.codeType;
                    // Builds a new summary rather than editing the old one, so any basePrice set
                    // earlier is not carried over here.
                    mTopSummaryInfo = new CTopSummaryInfo();
                    mTopSummaryInfo.currPrice = eventTR.currPrice + "";
                    mTopSummaryInfo.change = eventTR.change;
                    mTopSummaryInfo.changeRatio = eventTR.changeRatio;
                    mTopSummaryInfo.changeType = eventTR.changeType;
                    updateTopView(mEventInfo, mTopSummaryInfo);

                    // A fresh load, or the first data at all, replaces mRecvTR. A scroll-back adds
                    // the new rows and their count to it and sets isUpdate. If the new page has no
                    // rowList, the existing data stays as it is.
                    if (mRecvTR == null || loadType == 0) mRecvTR = newTR;
                    else {
                        if (newTR.rowList != null) {
                            mRecvTR.listCnt += newTR.listCnt;
                            mRecvTR.rowList.addAll(newTR.rowList);
                            mRecvTR.isUpdate = true;
                        }
                    }
                    // The latest price and change type from QT11 are set on whatever data the
                    // chart ends up with, replaced or appended.
                    mRecvTR.currPrice = DataUtils.normalizePrice(eventTR.currPrice);
                    mRecvTR.changeType = eventTR.changeType;
                    mChartView.setChartData(mRecvTR, mMainChartType);
                } else {
                    // On a failed request or empty data, the chart keeps its old data and an alert
                    // shows the task message.
                    DialogHelper.showAlert(mContext, taskResult.message, 0);
                }
            }
        };

        BackgroundTask bTask = new BackgroundTask();
        bTask.execute(task);
    }

    private void initView() {
        // Holds the starting orientation until changeOrientation updates it.
        mOrientation = mContext.getResources().getConfiguration().orientation;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View rootView = inflater.inflate(R.layout.ui_land_chart_main, null, false);
        addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mTopViewHolder = new CTopViewHolder();
        mTopViewHolder.searchBtn = (Button) findViewById(R.id.search_btn);
        mTopViewHolder.settingBtn = (Button) findViewById(R.id.setting_btn);
        mTopViewHolder.eventInfoText = (TextView) findViewById(R.id.event_info_text);
        mTopViewHolder.priceText = (TextView) findViewById(R.id.price_text);
        mTopViewHolder.changeText = (TextView) findViewById(R.id.change_text);
        mTopViewHolder.changeRatioText = (TextView) findViewById(R.id.change_ratio_text);

        mTopViewHolder.searchBtn.setOnClickListener(mTopViewClickListener);
        mTopViewHolder.settingBtn.setOnClickListener(mTopViewClickListener);

        mChartView = (CChartView) findViewById(R.id.chart_view);
        // When the chart scrolls past its oldest row it reports a date, and getData then loads the
        // older page with loadType 1 so the rows are appended.
        mChartView.setChartDataListener(new IChartDataListener() {
            @Override
            public void onDataEnd(String dateStr) {
                getData(mMainChartType, 1, dateStr);
            }
        });
        mChartControlHolder = new CChartControlHolder();
        mChartControlHolder.chartTypeGroup = (RadioGroup) findViewById(R.id.chart_type_group);
        mChartControlHolder.chartTypeDayBtn = (RadioButton) findViewById(R.id.type_radio_btn1);
        mChartControlHolder.chartTypeWeekBtn = (RadioButton) findViewById(R.id.type_radio_btn2);
        mChartControlHolder.chartTypeMonthBtn = (RadioButton) findViewById(R.id.type_radio_btn3);
        mChartControlHolder.chartTypeTickBtn = (RadioButton) findViewById(R.id.type_radio_btn4);
        mChartControlHolder.chartType1MinBtn = (RadioButton) findViewById(R.id.minute_radio_1);
        mChartControlHolder.chartType3MinBtn = (RadioButton) findViewById(R.id.minute_radio_3);
        mChartControlHolder.chartType5MinBtn = (RadioButton) findViewById(R.id.minute_radio_5);
        mChartControlHolder.chartType10MinBtn = (RadioButton) findViewById(R.id.minute_radio_10);
        mChartControlHolder.chartType15MinBtn = (RadioButton) findViewById(R.id.minute_radio_15);
        mChartControlHolder.chartType30MinBtn = (RadioButton) findViewById(R.id.minute_radio_30);
        mChartControlHolder.chartType60MinBtn = (RadioButton) findViewById(R.id.minute_radio_60);
        // Checks the radio button that matches the chart type restored by the Bundle constructor.
        mChartControlHolder.setChartType(mMainChartType);

        mChartControlHolder.chartTypeDayBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartTypeWeekBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartTypeMonthBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartTypeTickBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartType1MinBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartType3MinBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartType5MinBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartType10MinBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartType15MinBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartType30MinBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartType60MinBtn.setOnClickListener(mMainTypeClickListener);

        // set setting
        CChartSharedDefine.setChartSetting(mContext, mChartView);

        // The chart settings are applied to the chart view before the settings holder is built on
        // it.
        mChartSettingHolder = new CChartSettingHolder(this, mChartView);

        // Takes the current event from the shared manager, which must happen before getData reads
        // its code.
        mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
        getData(mMainChartType, 0, "");
    }

    private View.OnClickListener mTopViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is unclickable while its handler runs and clickable again after it.
            v.setClickable(false);
            int viewID = v.getId();
            if (viewID == R.id.search_btn) {
                Activity act = (Activity) mContext;
                Intent i = new Intent(act, CSearchActivity.class);
                // The search screen opens with request code 1011, and its result comes back
                // through the activity result path.
                act.startActivityForResult(i, 1011);
            } else if (viewID == R.id.setting_btn) {
                mChartSettingHolder.showDep1();
            }
            v.setClickable(true);
        }
    };

    /**
     * @description : 메인차트의 차트 구분(일,주,월,틱,1분,3분,5분...)이 선택 되었을 때 이벤트 처리 함수.
     */
    private View.OnClickListener mMainTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.setClickable(false);
            // Maps the tapped button to its chart type code. For example, the 15-minute button
            // sets 115, which getData sends to QT07 as "15".
            int chkID = view.getId();
            if (chkID == R.id.type_radio_btn1) {
                mMainChartType = 0;
            } else if (chkID == R.id.type_radio_btn2) {
                mMainChartType = 1;
            } else if (chkID == R.id.type_radio_btn3) {
                mMainChartType = 2;
            } else if (chkID == R.id.type_radio_btn4) {
                mMainChartType = 3;
            } else if (chkID == R.id.minute_radio_1) {
                mMainChartType = 101;
            } else if (chkID == R.id.minute_radio_3) {
                mMainChartType = 103;
            } else if (chkID == R.id.minute_radio_5) {
                mMainChartType = 105;
            } else if (chkID == R.id.minute_radio_10) {
                mMainChartType = 110;
            } else if (chkID == R.id.minute_radio_15) {
                mMainChartType = 115;
            } else if (chkID == R.id.minute_radio_30) {
                mMainChartType = 130;
            } else if (chkID == R.id.minute_radio_60) {
                mMainChartType = 160;
            } else {
                // An ID that matches no button reloads with the current chart type and changes
                // nothing.
                getData(mMainChartType, 0, "");
                view.setClickable(true);
                return;
            }
            // A type change is always a full load (loadType 0), so the new rows replace the old
            // ones and are not appended.
            getData(mMainChartType, 0, "");
            view.setClickable(true);
        }
    };

    /**
     * Returns early when called before initView has built the holder.
     */
    private void updateTopView(CEventInfo eventInfo, CTopSummaryInfo topSummaryInfo) {
        if (mTopViewHolder == null) return;
        mTopViewHolder.eventInfoText.setText(eventInfo.name);
        // The text values come from the mTopSummaryInfo field, not from the topSummaryInfo
        // parameter.
        mTopViewHolder.priceText.setText(ViewUtil.formatNumber(mTopSummaryInfo.currPrice));
        mTopViewHolder.changeText.setText(ViewUtil.formatNumber(mTopSummaryInfo.change));
        mTopViewHolder.changeRatioText.setText(ViewUtil.formatRatio(mTopSummaryInfo.changeRatio));
        ViewUtil.setChangeColor(mContext, mTopViewHolder.priceText, mTopSummaryInfo.changeType);
        ViewUtil.setChangeColor(mContext, mTopViewHolder.changeText, mTopSummaryInfo.changeType);
        // Price, change and ratio are all colored by the change type, and only the change text
        // also gets a sign.
        ViewUtil.applyChangeSign(mContext, mTopViewHolder.changeText, mTopSummaryInfo.changeType);
        ViewUtil.setChangeColor(mContext, mTopViewHolder.changeRatioText, mTopSummaryInfo.changeType);
    }

    @Override
    public void changeOrientation(int orientation) {
        super.changeOrientation(orientation);
        mOrientation = orientation;
        if (mChartView != null) {
            mChartView.changeOrientation(orientation);
        }

        // Rotating back to portrait returns the selected chart type to the caller and finishes the
        // activity, the same as back in portrait.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("_intent_main_chart_type", mMainChartType);
            Activity act = (Activity) mContext;
            act.setResult(Activity.RESULT_OK, resultIntent);
            act.finish();
        }
    }

    /**
     * View setup waits until the view is first attached, so the inflated children exist when
     * initView looks them up.
     */
    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        initView();
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isProcessed = super.onLayoutActivityResult(requestCode, resultCode, data);

        return isProcessed;
    }

    /**
     * Finishes the activity only in portrait, returning the chart type. It always returns true, so
     * back is consumed even in landscape, where nothing else happens.
     */
    @Override
    public boolean onLayoutBackPressed() {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("_intent_main_chart_type", mMainChartType);
            Activity act = (Activity) mContext;
            act.setResult(Activity.RESULT_OK, resultIntent);
            act.finish();
        }

        return true;
    }

    /**
     * Switching to another event reloads with the current chart type and replaces the old event's
     * rows.
     */
    @Override
    public void onUpdateEventChanged(CEventInfo eventInfo) {
        mEventInfo = eventInfo;
        getData(mMainChartType, 0, "");
    }

    @Override
    public void onUpdateEventChanged(CEventInfo[] eventInfos) {

    }

    /**
     * 내부 변수의 가격 변동 처리
     */
    protected void pushInternalCurrPrice(CTR_4097 currPrice) {
        // Applies only to pushes for the event on screen, and only once a summary exists.
        if (mEventInfo == null || !mEventInfo.code.equals(currPrice.code)) return;
        if (mTopSummaryInfo == null) return;

        // Keeps basePrice across the rebuild because the pushed packet does not update it.
        String basePrice = mTopSummaryInfo.basePrice;
        mTopSummaryInfo = new CTopSummaryInfo();
        mTopSummaryInfo.currPrice = currPrice.currPrice;
        mTopSummaryInfo.change = currPrice.change;
        mTopSummaryInfo.changeRatio = currPrice.changeRatio;
        mTopSummaryInfo.changeType = currPrice.changeType;
        mTopSummaryInfo.basePrice = basePrice;

        updateTopView(mEventInfo, mTopSummaryInfo);
    }

    @Override
    public void pushPacketData(CPacketData packetData) {
        if (packetData == null) return;
        if (Logger.enabled)
            Logger.log(TAG, "pushPacketData:actionID=" + packetData.getActionID());
        // Packets with action ID 4097 update the top summary, and every non-null packet, 4097
        // included, is also passed to the chart view.
        if ("4097".equals(packetData.getActionID())) {
            pushInternalCurrPrice((CTR_4097) packetData.getPacketBody());
        }
        if (mChartView != null) {
            mChartView.pushPacketData(packetData);
        }
    }

    /**
     * Any flag value starts a full reload with the current chart type.
     */
    @Override
    public void updateViewFlag(int flag) {
        getData(mMainChartType, 0, "");
    }

    /**
     * @description : View Layout에 사용될 View 변수 Holder
     */
    private static class CTopViewHolder {
        /**
         * Filled once by initView and read by updateTopView.
         */
        public Button searchBtn;
        public Button settingBtn;
        public TextView eventInfoText;        // 종목명
        public TextView priceText;            // 현재가
        public TextView changeText;            // 변동가
        public TextView changeRatioText;    // 변동비율
    }
}
