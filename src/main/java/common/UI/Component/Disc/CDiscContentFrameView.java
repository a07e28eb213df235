/*
 * Shows a ViewPager of disclosure pages and fetches each page's detail in the background.
 * setViewInfo must come first: it inflates the layout, builds the adapter, sorts and loads the
 * list, jumps to the page whose sequence matches, and asks the adapter for that page's detail.
 * When the adapter has nothing cached for a page, it calls onRequestDataOnView. That runs the ND04
 * request on a BackgroundTask and passes the result to the adapter for the position that asked.
 * The back button forwards to the registered listener.
 */
package common.UI.Component.Disc;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import common.Data.Network.Res.CTR_ND03;
import common.Data.Network.Res.CTR_ND04;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.ArrayList;

/**
 * 공시 상세보기 화면
 * 공시 데이터 받아오는 화면
 * */
public class CDiscContentFrameView extends CBaseView implements CDiscContentViewPagerAdapter.IContentViewPagerAdapterEventListener {
    private static final String TAG = CDiscContentFrameView.class.getSimpleName();

    /** 공시 구분값 인텐트 키값 */
    public static final String INTENT_KEY_DISC_TYPE = "disc_type";
    /** 공시 종목코드 인덴트 키값 */
    public static final String INTENT_KEY_STOCK_CODE = "stockcode";
    /** 공시 순번 인텐트 키값 */
    public static final String INTENT_KEY_DISC_SEQ = "disc_seq";

    /**
     * Set by initView so that a repeated setViewInfo call does not inflate the layout or create a
     * second adapter.
     */
    private boolean isInited = false;

    private CContentFrameViewCallBackListener mListener;

    private ViewPager mDiscContentViewPager;
    private CDiscContentViewPagerAdapter mDiscContentViewPagerAdapter;

    /**
     * Read by the background request and by the result callback; both fields stay null until
     * setViewInfo assigns them.
     */
    private String mDiscType;
    private String mStockCode;

    public interface CContentFrameViewCallBackListener {
        void requestDiscContentActionBack();
    }

    /** 공시 상세 데이터를 조회한다.
     */
    private class CDiscContentConnListener {
        /**
         * The position and sequence are saved here so the result callback, which runs later, hands
         * the data to the adapter for the page that made the request.
         */
        private int mPosition;
        private String mDiscSeq;

        public void preRun(int position, String discSeq) {
			/* 로딩 처리 */
            if (isShowProgress()) return;
            showProgress();
            mPosition = position;
            mDiscSeq = discSeq;

            new BackgroundTask().execute(new BackgroundTask.Task[] { new BackgroundTask.Task() {
                @Override
                public Object run() {
                    // Runs off the UI thread. getDiscContent_S319 sends ND04 with the stock code
                    // and sequence as parameters, and rethrows any failure.
                    return CDiscDataManager.getDiscContent_S319(mDiscSeq, mStockCode);
                }

                @Override
                public void view(BackgroundTask.TaskResult retData) {
                    super.view(retData);

					/** 로딩바 제거 */
                    hideProgress();

                    // Code -2 is only logged as a cancel, and -1 shows the result message in an
                    // alert. Code 0 casts the data to CTR_ND04 for the adapter, which fills the
                    // page if it still exists and caches the data by sequence.
                    switch (retData.code) {
                        case -2:
                            Logger.warn(TAG, "취소함");
                            break;
                        case -1:
                            DialogHelper.showAlert(getContext(), retData.message, 0);
                            break;
                        case 0:
                            CTR_ND04 discData = (CTR_ND04) retData.data;
                            mDiscContentViewPagerAdapter.setDiscContent(mDiscContentViewPager, mPosition,
                                    mDiscType, mDiscSeq, mStockCode, discData);
                            break;
                        default:
                            break;
                    }
                }
            } });
        }
    }

    /*
     * Generally Constructor.
     */
    public CDiscContentFrameView(Context context) {
        super(context);
    }

    public CDiscContentFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDiscContentFrameView(Context context, Bundle initData) {
        super(context, initData);
    }

    /*===== View Init ===== */
    private void initView() {
        if (isInited) return;

        isInited = true;

        // Inflates into this view itself, so the pager, the back button and the arrow views found
        // later are children of this frame.
        View.inflate(getContext(), R.layout.ui_common_disc_contentframe, this);

        mDiscContentViewPager = (ViewPager) findViewById(R.id.ui_common_content_view_pager);
        mDiscContentViewPagerAdapter = new CDiscContentViewPagerAdapter(getContext(), mStockCode, this);
        mDiscContentViewPager.setAdapter(mDiscContentViewPagerAdapter);

		/* ui_common_detail_back 버튼 클릭 이벤트 등록 */
        findViewById(R.id.ui_common_detail_back).setOnClickListener(new OnClickListener() { // 버튼 클릭 이벤트

            @Override
            public void onClick(View v) {
                if (mListener != null) {

                    mListener.requestDiscContentActionBack();
                }
            }
        });
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
    }

    /*============================== adapter ===============================*/

    @Override
    public void onRequestDataOnView(int position, String discSeq, String eventCode) {
        // A new listener object is made for each request. preRun's progress check decides whether
        // the request actually runs.
        new CDiscContentConnListener().preRun(position, discSeq);
    }

    /*========================== public method =============================*/
    /** ContentFrame Listener 설정 */
    public void setCallBackListener(CContentFrameViewCallBackListener listener) {
        this.mListener = listener;
    }

    /**
     * @param type          공시 구분값
     * @param seq           공시순번
     * @param stockCode     종목 코드
     * @param infoData      공시 리스트
     */
    public void setViewInfo(String type, String seq, String stockCode, ArrayList<CTR_ND03.RowData> infoData) {
        // initView creates the adapter, so it must run before setDataSource below.
        initView();

        this.mDiscType = type;  // 공시 구분값
        this.mStockCode = stockCode; // 종목코드
        // setDataSource sorts infoData in place, newest date plus time first, so the index search
        // below must run after it. For example, two rows on the same date with times 0900 and 1000
        // end up ordered 1000, then 0900.
        mDiscContentViewPagerAdapter.setDataSource(infoData);

        int count = infoData.size(); // 리스트 사이즈 만큼
        for (int i = 0; i < count; i++) {
            // 공시 순번
            if (infoData.get(i).discSeq.equals(seq)) {
                mDiscContentViewPager.setCurrentItem(i, false);
                break;
            }
        }

        // If the page view for this position is not yet instantiated, the adapter stores the
        // position. It issues the request from instantiateItem once that page is created.
        mDiscContentViewPagerAdapter.requestUpdate(mDiscContentViewPager, mDiscContentViewPager.getCurrentItem());

		/* 페이지 변경 시 상세 데이터 요청 */
        mDiscContentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                mDiscContentViewPagerAdapter.requestUpdate(mDiscContentViewPager, position);
            }
        });

		/* detail 리스트 사이즈가 1개보다 클경우 화살표 UI처리를 한다. */
        if (infoData != null && infoData.size() > 1) {
            findViewById(R.id.ui_common_left_arrow).setVisibility(View.VISIBLE);
            findViewById(R.id.ui_common_right_arrow).setVisibility(View.VISIBLE);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.ui_common_left_arrow).setVisibility(View.GONE);
                    findViewById(R.id.ui_common_right_arrow).setVisibility(View.GONE);
                }
            }, 2000);
        } else {
            findViewById(R.id.ui_common_left_arrow).setVisibility(View.GONE);
            findViewById(R.id.ui_common_right_arrow).setVisibility(View.GONE);
        }
    }
}
