/*
 * Hosts the disclosure detail screen. It reads the disclosure type, stock code, sequence and an
 * optional list from the launching intent, adds a CDiscContentFrameView to the shared main layout,
 * and hands that data to the frame once, on the first resume. The hardware back key and the
 * frame's back button both end in doFinish, which returns RESULT_OK and sends the caller's request
 * flag back unchanged.
 */
package common.UI.Component.Disc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import common.Data.Network.Res.CTR_ND03;
import common.UI.CBaseActivity;
import common.UI.R;

import java.util.ArrayList;

/**
 * 공시 상세보기 화면
 * */
public class CDiscContentActivity extends CBaseActivity implements CDiscContentFrameView.CContentFrameViewCallBackListener {
    /** 상세보기 공시 리스트 키 */
    public static final String INTENT_KEY_DISC_LIST = "disc_list";
    /**
     * Extra key for a boolean that is read from the launch intent and put back into the result.
     * The code uses the literal "request_require", which holds the same value.
     */
    public static final String INTENT_KEY_NEED_REQUEST_REQUIRE_TO_RETURN = "request_require";

    /**
     * Guards onResume so setViewInfo runs only on the first resume, not each time the screen comes
     * back to the foreground.
     */
    private boolean isInited = false;
    private CDiscContentFrameView contentFrameView;

    private String mDiscType;
    private String mStockCode;
    private String mDiscSeq;
    private ArrayList<CTR_ND03.RowData> mDiscList;
    private boolean mNeedRequestRequireToReturn;

    private void doFinish() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("request_require", mNeedRequestRequireToReturn);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    /* init 작업 모음
         */
    private void initView() {
        contentFrameView = new CDiscContentFrameView(this);
        contentFrameView.setCallBackListener(this);

        Intent intent = getIntent();
		/* 공시 요청 필요신호 */
        mNeedRequestRequireToReturn = intent.getBooleanExtra("request_require", false);
		/* 상세보기 공시 구분값 */
        mDiscType = intent.getStringExtra(CDiscContentFrameView.INTENT_KEY_DISC_TYPE);
		/* 상세보기 종목 코드 */
        mStockCode = intent.getStringExtra(CDiscContentFrameView.INTENT_KEY_STOCK_CODE);
		/* 상세보기 공시 순번 */
        mDiscSeq = intent.getStringExtra(CDiscContentFrameView.INTENT_KEY_DISC_SEQ);
		/* 상세보기 공시 리스트 받아오기 */
        mDiscList = intent.getParcelableArrayListExtra(INTENT_KEY_DISC_LIST);

		/* 넘어온 데이터가 없을경우 공시 1건의 데이터만 있는 list를 생성한다. */
        if (mDiscList == null) {
            // Without a list extra, a single row holding only the requested sequence gives the
            // pager one page. The frame's sequence lookup then matches it at index 0.
            mDiscList = new ArrayList<CTR_ND03.RowData>();
            CTR_ND03.RowData firstData = new CTR_ND03.RowData();
            firstData.discSeq = mDiscSeq;
            mDiscList.add(firstData);
        }

        // initView must run after setContentView in onCreate, because both lookups here search the
        // inflated main layout.
        LinearLayout uiMasterLayout = (LinearLayout) findViewById(R.id.master_layout);
        mProgressView = findViewById(R.id.progress_bar_layout);
        uiMasterLayout.addView(contentFrameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /*
     * 안드로이드의 뒤로 가기 버튼을 처리하기 위해 등록합니다.
     */
    @Override
    public void onBackPressed() {
        doFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		/* 슬라이드 애니메이션 삽입 */
        this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
        setContentView(R.layout.ui_common_activity_main_layout);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isInited) {
            isInited = true;
            // Runs after onCreate has already added the frame to the layout, so the frame inflates
            // its pager and starts the first detail request while it is in place.
            contentFrameView.setViewInfo(mDiscType, mDiscSeq, mStockCode, mDiscList);
        }
    }

/*========================================= callback ==========================================*/

    @Override
    public void requestDiscContentActionBack() {
        // 뒤로 가기 버튼클릭시
        doFinish();
    }
}
