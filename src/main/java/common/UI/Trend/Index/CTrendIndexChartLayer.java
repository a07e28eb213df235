/*
 * Shows an index chart with day, week, month and minute tabs, plus a popup for choosing the minute
 * interval. It does no network work itself: each tab or interval choice stores the chart type and
 * asks the delegate for data via requestChartDataUpdate. The parent answers through setTr, which
 * replaces the stored data for an initial load or appends rows for a paged load. Reaching the end
 * of the data makes the chart view request more with load type 1 and the last date shown. The
 * full-mode button opens the landscape chart with request code 1041, and onLayoutActivityResult
 * restores the type, mode and chart settings from its result.
 */
package common.UI.Trend.Index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_IX04;
import common.Data.Network.Res.CTR_QT06;
import common.UI.CBaseActivity;
import common.UI.Chart.CChartControlHolder;
import common.UI.Chart.CChartSharedDefine;
import common.UI.Chart.CChartUtil;
import common.UI.Chart.CChartView;
import common.UI.Chart.CLandChartActivity;
import common.UI.Chart.IChartDataListener;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.Logger;

/**
 * 차트 related 처리하는 뷰
 *
 * */
public class CTrendIndexChartLayer extends CBaseView {

    private static final String TAG = "CTrendIndexChartLayer";
    private CChartControlHolder mChartControlHolder;

    /**
     * Data currently drawn; initial loads replace it and paged loads append to it.
     */
    private CTR_QT06 mRecvTR;

    /**
     * 0 for day, 1 for week, 2 for month, or the current minute value.
     */
    private int mMainChartType = 0;
    /**
     * Last chosen minute interval, reused whenever the minute tab is pressed; it starts at 105,
     * the value the 5분 button stores.
     */
    private int mMinChartType = 105;
    /**
     * When false, initView skips its first data request, leaving the first load to the parent.
     */
    private boolean requireTrRequestOnInit = true;

    private ICTrendIndexChartLayerDelegate mDelegate;
    /* UI 주요 뷰 */
    private CChartView mChartView;
    /* 메인 차트 타입(일,주,월,분) 변경 리스너 */
    private OnClickListener mMainTypeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view is made unclickable while the click is handled and made clickable
            // again at the end.
            v.setClickable(false);

            final int VID = v.getId();
            if (VID == R.id.full_mode_btn) {
                /* 가로 차트 액티비티로 이동 */
                CBaseActivity activity = (CBaseActivity) CTrendIndexChartLayer.this.getContext();
                Intent i = new Intent(getContext(), CLandChartActivity.class);

                i.putExtra("_intent_chart_type", 2);
                /* 현재 차트 정보 넘김 */
                i.putExtra("_intent_main_chart_type", mMainChartType);// 탭 타입 넘김

                /* mode */
                if (mDelegate != null) {
                    // Without a delegate no mode extra is sent, and only an info log is written.
                    i.putExtra("code_key", mDelegate.getCurrentMode());
                } else {
                    Logger.info(TAG, "델리게이트 선언이 필요함!!");
                }
                // The same code, 1041, is matched in onLayoutActivityResult to reload after
                // returning.
                activity.startActivityForResult(i, 1041);
            } else if (VID == R.id.type_radio_btn1) {
                /* day 버튼 */
                mChartControlHolder.hideTypeMin();
                mChartControlHolder.chartTypeDayBtn.setChecked(true);

                mMainChartType = 0;
                getData(mMainChartType, 0, "");

            } else if (VID == R.id.type_radio_btn2) {
                /* week 버튼 */
                mChartControlHolder.hideTypeMin();
                mChartControlHolder.chartTypeWeekBtn.setChecked(true);
                mMainChartType = 1;
                getData(mMainChartType, 0, "");

            } else if (VID == R.id.type_radio_btn3) {
                /* month 버튼 */
                mChartControlHolder.hideTypeMin();
                mChartControlHolder.chartTypeMonthBtn.setChecked(true);
                mMainChartType = 2;
                getData(mMainChartType, 0, "");

            } else if (VID == R.id.type_radio_btn5) {
                /* minute 버튼 */
                mChartControlHolder.chartTypeMinBtn.setChecked(true);
                // Shows the minute chooser with the interval chosen last, and loads that interval.
                mChartControlHolder.showTypeMin(mMinChartType);
                // Reuses the stored interval; for example, if 15분 was picked earlier, this
                // requests type 115.
                mMainChartType = mMinChartType;
                getData(mMainChartType, 0, "");
            }

            v.setClickable(true);
        }
    };
    /* 분 차트  타입 변경 리스너 */
    private OnClickListener mMinTypeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each interval button sets the tab label and stores its value; for example, 10분
            // stores 110. An unmatched id leaves the interval unchanged, but the steps below still
            // run.
            v.setClickable(false);
            final int VID = v.getId();
            if (VID == R.id.minute_radio_1) {
                mChartControlHolder.chartTypeMinBtn.setText("1분");
                mChartControlHolder.chartType1MinBtn.setChecked(true);
                mMinChartType = 101;

            } else if (VID == R.id.minute_radio_3) {
                mChartControlHolder.chartTypeMinBtn.setText("3분");
                mChartControlHolder.chartType3MinBtn.setChecked(true);
                mMinChartType = 103;

            } else if (VID == R.id.minute_radio_5) {
                mChartControlHolder.chartTypeMinBtn.setText("5분");
                mChartControlHolder.chartType5MinBtn.setChecked(true);
                mMinChartType = 105;

            } else if (VID == R.id.minute_radio_10) {
                mChartControlHolder.chartTypeMinBtn.setText("10분");
                mChartControlHolder.chartType10MinBtn.setChecked(true);
                mMinChartType = 110;

            } else if (VID == R.id.minute_radio_15) {
                mChartControlHolder.chartTypeMinBtn.setText("15분");
                mChartControlHolder.chartType15MinBtn.setChecked(true);
                mMinChartType = 115;

            } else if (VID == R.id.minute_radio_30) {
                mChartControlHolder.chartTypeMinBtn.setText("30분");
                mChartControlHolder.chartType30MinBtn.setChecked(true);
                mMinChartType = 130;

            } else if (VID == R.id.minute_radio_60) {
                mChartControlHolder.chartTypeMinBtn.setText("60분");
                mChartControlHolder.chartType60MinBtn.setChecked(true);
                mMinChartType = 160;
            }

            /* 2. 화면 팝업 감춤 */
            mChartControlHolder.hideTypeMin();

            // Keeps the minute tab checked after the popup closes, since an interval has just been
            // chosen.
            mChartControlHolder.chartTypeMinBtn.setChecked(true);

            mMainChartType = mMinChartType;
            getData(mMainChartType, 0, "");

            v.setClickable(true);
        }
    };

    public CTrendIndexChartLayer(Context context) {
        super(context);

    }

    public CTrendIndexChartLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(ICTrendIndexChartLayerDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * 초기 데이터 로딩
     */
    public void setTrInit() {
        // Replaces the chart with an empty data object; a later paged setTr appends to it.
        // mChartView is only created in initView, so this needs the layer to be attached first.
        mRecvTR = new CTR_QT06();
        mChartView.setChartData(mRecvTR, mMainChartType);
    }

    /**
     * 수신한 차트 데이터를 설정한다. 이전 데이터가 있고 추가 요청이면 뒤에 이어 붙인다.
     *
     * @param recvTR
     * @param loadType
     */
    public void setTr(CTR_IX04 recvTR, int loadType, String currPrice, int changeType) {
        /* 저장된 데이터가 없거나, 초기화 액션이거나 : init */
        if (mRecvTR == null || loadType == 0) {
            // A missing store or loadType 0 replaces the data. Otherwise rows are appended: with
            // 50 stored and 30 received, listCnt becomes 80 and isUpdate is set. A reply with a
            // null rowList leaves the rows as they were.
            mRecvTR = recvTR;
        } else {
            /* 이전 데이터가 있음 */
            if (recvTR.rowList != null) {
                mRecvTR.listCnt += recvTR.listCnt;
                mRecvTR.rowList.addAll(recvTR.rowList);
                mRecvTR.isUpdate = true;
            }
        }
        // The price is converted through CChartUtil and written even when no rows were added, then
        // the chart is redrawn with the current type.
        mRecvTR.currPrice = CChartUtil.convertCurrIndexRevisionValue(currPrice);
        mRecvTR.changeType = changeType;
        mChartView.setChartData(mRecvTR, mMainChartType);
    }

    /**
     * Views are built here rather than in the constructors, so mChartView and mChartControlHolder
     * stay null until attachment; pushPacketData checks for that.
     */
    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        initView();
    }

    private void initView() {
        /* 기본 상태 세팅 */
        addView(LayoutInflater.from(getContext()).inflate(R.layout.ui_trend_index_chart_main, null, false),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mChartView = (CChartView) findViewById(R.id.chart_view);
        // When scrolling reaches the end of the data, the next page is requested with load type 1
        // and the last date shown.
        mChartView.setChartDataListener(new IChartDataListener() {

            @Override
            public void onDataEnd(String lastDateStr) {
                /* 차트 요청 업데이트 요청 */
                getData(mMainChartType, 1, lastDateStr);
            }
        });
        // The holder collects every tab and interval control so that the listeners and
        // setChartTypeForPortrait can change their state.
        mChartControlHolder = new CChartControlHolder();
        mChartControlHolder.fullModeBtn = (Button) findViewById(R.id.full_mode_btn);
        mChartControlHolder.chartTypeGroup = (RadioGroup) findViewById(R.id.chart_type_group);
        mChartControlHolder.chartTypeDayBtn = (RadioButton) findViewById(R.id.type_radio_btn1);
        mChartControlHolder.chartTypeWeekBtn = (RadioButton) findViewById(R.id.type_radio_btn2);
        mChartControlHolder.chartTypeMonthBtn = (RadioButton) findViewById(R.id.type_radio_btn3);
        mChartControlHolder.chartTypeMinBtn = (RadioButton) findViewById(R.id.type_radio_btn5);

        /* 분별 차트 변경버튼 set */
        mChartControlHolder.chartMinuteGroup = (RadioGroup) findViewById(R.id.chart_type_minute_group);
        mChartControlHolder.chartType1MinBtn = (RadioButton) findViewById(R.id.minute_radio_1);
        mChartControlHolder.chartType3MinBtn = (RadioButton) findViewById(R.id.minute_radio_3);
        mChartControlHolder.chartType5MinBtn = (RadioButton) findViewById(R.id.minute_radio_5);
        mChartControlHolder.chartType10MinBtn = (RadioButton) findViewById(R.id.minute_radio_10);
        mChartControlHolder.chartType15MinBtn = (RadioButton) findViewById(R.id.minute_radio_15);
        mChartControlHolder.chartType30MinBtn = (RadioButton) findViewById(R.id.minute_radio_30);
        mChartControlHolder.chartType60MinBtn = (RadioButton) findViewById(R.id.minute_radio_60);
        mChartControlHolder.chartPopupView = findViewById(R.id.chart_popup_layout);

        /* 차트 타입 변경 - 클릭 리스너 등록 */
        mChartControlHolder.fullModeBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartTypeDayBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartTypeWeekBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartTypeMonthBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartTypeMinBtn.setOnClickListener(mMainTypeClickListener);
        mChartControlHolder.chartType1MinBtn.setOnClickListener(mMinTypeClickListener);
        mChartControlHolder.chartType3MinBtn.setOnClickListener(mMinTypeClickListener);
        mChartControlHolder.chartType5MinBtn.setOnClickListener(mMinTypeClickListener);
        mChartControlHolder.chartType10MinBtn.setOnClickListener(mMinTypeClickListener);
        mChartControlHolder.chartType15MinBtn.setOnClickListener(mMinTypeClickListener);
        mChartControlHolder.chartType30MinBtn.setOnClickListener(mMinTypeClickListener);
        mChartControlHolder.chartType60MinBtn.setOnClickListener(mMinTypeClickListener);

        /* 저장된 차트 셋팅을 복원 */
        CChartSharedDefine.setChartSetting(getContext(), mChartView);

        /* 초기 데이터 요청 */
        if (requireTrRequestOnInit) {
            // The first load uses type 0 and an empty date, which the getDefault methods below
            // also return.
            getData(mMainChartType, 0, "");
        }
    }

    /**
     * 차트 데이터 요청을 델리게이트에 전달
     */
    private void getData(int mainChartType, int loadType, String lastDateStr) {
        // Without a delegate the request is dropped and only logged, so setDelegate must be called
        // before the first attach.
        if (mDelegate == null) {
            Logger.info(TAG, "이벤트 처리 실패 - setDelegate() 사용 확인");
            return;
        }
        mDelegate.requestChartDataUpdate(mainChartType, loadType, lastDateStr);
    }

    /**
     * These three return the parameters of an initial request: load type 0, the current chart type
     * and an empty date.
     */
    public int getDefaultLoadType() {
        return 0;
    }

    public int getDefaultChartDataType() {
        return mMainChartType;
    }

    public String getDefaultDateStr() {
        return "";
    }

    @Override
    public void changeOrientation(int orientation) {
        /* nothing */
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handle = false;

        // Only RESULT_OK with request code 1041 is handled; any other pair returns false so that
        // the caller can route it elsewhere.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1041:
                        /* 가로차트 재 로딩 */
                        CChartSharedDefine.setChartSetting(getContext(), mChartView);

                        // The landscape screen's tab is kept, with the current type as the
                        // fallback. data must be non-null here.
                        mMainChartType = data.getIntExtra("_intent_main_chart_type", mMainChartType);// 탭 타입
                        if (mDelegate != null) {
                            // The mode falls back to 1 when the extra is absent.
                            mDelegate.setCurrentMode(data.getIntExtra("code_key", 1));// 코스피/코스닥
                        } else {
                            Logger.warn(TAG, "델리게이트 선언이 필요함!!");
                        }
                        /* 세로 화면으로 돌아올 때 버튼 상태 셋팅 */
                        mChartControlHolder.setChartTypeForPortrait(mMainChartType);

                        handle = true;

                        break;
                }
        }
        return handle;
    }

    @Override
    public void pushPacketData(CPacketData packetData) {
        // Null packets are ignored, and packets that arrive before the chart view exists are
        // dropped.
        if (packetData == null)
            return;
        if (Logger.enabled)
            Logger.info(TAG, "pushPacketData:actionID=" + packetData.getActionID());

        if (mChartView != null) {
            mChartView.pushPacketData(packetData);
        }
    }

    public boolean disabledTrRequestOnInit() {
        return !requireTrRequestOnInit;
    }

    /**
     * Takes effect only if called before the first attach, because the flag is read only in
     * initView.
     */
    public void disableTrRequestOnInit() {
        requireTrRequestOnInit = false;
    }

    /*
     * 부모 레이아웃에게 권한을 요청하는 이너페이스
     */
    public interface ICTrendIndexChartLayerDelegate {
        /**
         * Read when opening the landscape chart, to pass along the current mode.
         */
        int getCurrentMode();

        /**
         * Given the mode that the landscape chart returns.
         */
        void setCurrentMode(int mode);

        /**
         * 데이터 요청을 수행
         *
         * @param mainChartType
         * @param loadType
         * @param lastDateStr
         */
        void requestChartDataUpdate(int mainChartType, int loadType, String lastDateStr);

    }
}
