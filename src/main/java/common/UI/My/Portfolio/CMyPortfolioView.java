/*
 * Shows the signed-in member's stock holdings with their purchase, estimate and profit figures,
 * and lets the member add or edit holdings. Membership is checked first, through an account
 * permission and an auth dialog. Then getData sends "MY21" on a background task, computes
 * per-holding and total figures, and fills mHoldingList, which the adapter shares. Realtime
 * CTR_4097 pushes rewrite matching holdings in place, recompute every total, and redraw through a
 * debounced Handler runnable. Adding runs from the select dialog to an activity result (1051),
 * then a "MY25" detail request, the picker input dialog, a "MY22" or "MY23" request and a reload.
 * The progress indicator doubles as the guard that keeps getData and addHoldingEvent from running
 * twice at once.
 */
package common.UI.My.Portfolio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_MY02;
import common.Data.Network.Res.CTR_MY21;
import common.Data.Network.Res.CTR_MY25;
import common.Data.Network.Res.CTR_PM03;
import common.UI.CBaseActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.CVerticalListView;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.IScrollChangedListener;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.UI.Search.CSearchActivity;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.ViewUtil;
import common.util.Logger;
import common.util.DataUtils;
import common.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Portfolio screen content view, hosted by a CBaseActivity; it builds its own layout lazily on
 * first attach.
 */
public class CMyPortfolioView extends CBaseView {
    private static final String TAG = CMyPortfolioView.class.getSimpleName();
    /**
     * FLAG_ADD makes the input dialog's confirm button send an add request; it is the flag used
     * after a stock is picked through request code 1051.
     */
    public static final int FLAG_ADD = 1;
    /**
     * FLAG_EDIT makes the confirm button send an update request. The edit button's intent carries
     * the same value 2 as its type flag.
     */
    public static final int FLAG_EDIT = 2;
    public static final int FLAG_SELECt = 3;

    //    포트폴리오 제목
    private TextView mPortfolioTitleCnt;
    //    총손익 총수익률 총매매가 총평가가
    private TextView mTotalProfitLossText;
    private TextView mTotalProfitRatioText;
    private TextView mTotalBidPriceText;
    private TextView mTotalEstiPriceText;
    //    종목 등록
    private Button mAddButton;
    //    보유종목 편집
    private Button mEditButton;
    //    종목 리스트
    private ListView mListView;
    /**
     * Pull-to-refresh wrapper around mListView; mListView is its inner refreshable view, taken in
     * initView.
     */
    private CPullToRefreshListView mRefreshListView;
    //    종목 어댑터
    private CMyPortfolioHoldingAdapter mAdapter;
    //    종목 리스트 푸터 뷰
    private View mFooterView;

    //    총 종목 수의 제한
    private final int LIMIT_PORTFOLIO_CNT = 50;
    //    총 종목 수
    private int mPortfolioCnt = 0;
    //    종목 리스트
    private List<CMyPortfolioHoldingInfo> mHoldingList = new ArrayList<CMyPortfolioHoldingInfo>();
    /**
     * Kept as the hosting activity: it is cast to Activity to start activities and request
     * permissions, and to CBaseActivity on item click. So this view must be created with such a
     * context.
     */
    private Context mContext;
    //    선택 위치 보정 개수
    private int mAddCount = 3;

    /**
     * Only stores the context; the layout is built in onFirstAttachedToWindow, so the view fields
     * stay null until then.
     */
    public CMyPortfolioView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Same as above; the bundle goes to CBaseView unchanged.
     */
    public CMyPortfolioView(Context context, Bundle data) {
        super(context, data);
        mContext = context;
    }

    /**
     * Inflation-from-XML constructor; the children are still built on first attach, not here.
     */
    public CMyPortfolioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Packet bodies of any other type are ignored.
     */
    @Override
    public void pushPacketData(CPacketData packetData) {
        // 실시간 현재가(4097)로 보유종목의 평가손익을 다시 계산한다.
        Object obj = packetData.getPacketBody();
        if (obj instanceof CTR_4097)
            pushInternalCurrPrice((CTR_4097) obj);
    }

    /**
     * The flag value is not used; any update reloads the list, but only for members.
     */
    @Override
    public void updateViewFlag(int flag) {
        if (isMember()) {
            getData();
        }
    }

    /**
     * Ignores its arguments and reloads; getData returns at once if a load is already showing
     * progress.
     */
    @Override
    public void updateViewLayout(View v, ViewGroup.LayoutParams params) {
        getData();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFirstAttachedToWindow() {
        // Builds the child views once, then starts the membership check or the first load.
        super.onFirstAttachedToWindow();
        initView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A layout change can mean a rotation or resize while the input dialog is open, so the
        // dialog's picker height and selector offset are recomputed.
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            applyChangeView();
        }
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1052) {
                // 편집 화면에서 저장하고 돌아오면 목록을 다시 읽는다.
                getData();
                return true;
            } else if (requestCode == 1051) {
                Parcelable parcelable = intent.getParcelableExtra("_intent_event_info");
                if (parcelable != null) {
                    CEventInfo eventInfo = (CEventInfo) parcelable;
                    getHoldingDetailInfo(eventInfo.code, CMyPortfolioView.FLAG_ADD);
                }
            } else {
                return super.onLayoutActivityResult(requestCode, resultCode, intent);
            }
            return true;
        } else {
            return super.onLayoutActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onLayoutRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Retries the membership check when PermissionUtil reports the results as granted.
        // Otherwise the view stays in its non-member state.
        if (PermissionUtil.checkPermissionResults(mContext, grantResults)) {
            initMemberCheck();
        }
    }

    /**
     * Handler bound to the thread that creates the view; it runs the debounced redraw of list and
     * totals.
     */
    private final Handler mHandler = new Handler();
    /**
     * Number of pushes since the last redraw ran; the runnable resets it, and it caps how long
     * pushes can keep delaying the redraw.
     */
    private int mDelayCount;
    /**
     * Totals shared between the push path and getData's view(); the runnable below draws whatever
     * they hold when it runs.
     */
    private long totalProfitLoss;
    private double totalProfitRadio;
    private long totalBid, totalEsti = 0;
    /**
     * Colour code for the totals from the last push: 2 for a positive total profit, 5 for
     * negative, 3 for zero.
     */
    private int mChangeType;
    /**
     * After this many pushes, earlier pending redraws are no longer cancelled, so a steady stream
     * of pushes still produces a redraw.
     */
    private static final int REFRESH_MAX_DELAY_COUNT = 5;
    private static final long REFRESH_DELAY_TIME = 1000;
    /**
     * Runs on the handler's thread. It redraws the holding rows from their updated fields and
     * writes the four totals with the colour chosen in pushInternalCurrPrice.
     */
    private Runnable mDataSetChangedRunnable = new Runnable() {
        @Override
        public void run() {
            mDelayCount = 0;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            mTotalProfitLossText.setText(ViewUtil.formatWholeNumber(totalProfitLoss + "") + "원");
            mTotalProfitRatioText.setText(ViewUtil.formatPercent(totalProfitRadio + ""));
            mTotalBidPriceText.setText(ViewUtil.formatWholeNumber(totalBid + "") + "원");
            mTotalEstiPriceText.setText(ViewUtil.formatWholeNumber(totalEsti + "") + "원");
            ViewUtil.setFontColor(mContext, mTotalProfitLossText, mChangeType);
            ViewUtil.setFontColor(mContext, mTotalProfitRatioText, mChangeType);
            ViewUtil.setFontColor(mContext, mTotalBidPriceText, mChangeType);
            ViewUtil.setFontColor(mContext, mTotalEstiPriceText, mChangeType);
        }
    };

    @Override
    public void onUpdateEventChanged(CEventInfo eventInfo) {
        super.onUpdateEventChanged(eventInfo);
    }

    //	푸시된 현재가로 보유종목 평가 갱신
    protected void pushInternalCurrPrice(CTR_4097 tr) {
        if (mAdapter != null && mHoldingList != null) {
            try {
                totalBid = 0;
                totalEsti = 0;
                totalProfitLoss = 0;
                totalProfitRadio = 0;
                int size = mHoldingList.size(); // 보유종목수
                for (int i = 0; i < size; i++) {
                    CMyPortfolioHoldingInfo info = mHoldingList.get(i);
                    if (tr.code.equals(info.code)) { // 푸시된 종목 코드와 보유 종목 코드가 같은 경우
                        // Only the matching holding takes the pushed price and change fields.
                        // isChanged marks the row for the adapter.
                        info.currPrice = DataUtils.parseInt(tr.currPrice);
                        info.currChangeType = tr.changeType;
                        info.currChange = DataUtils.parseInt(tr.change);
                        info.currChangeRatio = DataUtils.parseFloat(tr.changeRatio);
                        info.isChanged = true;
                    }
                    /** 고객 평가손익금액 계산 */
                    long bid = info.bidPrice * info.bidVolume;
                    // Example: bidPrice 10,000 and bidVolume 3 with a pushed price of 11,000 give
                    // bid 30,000, esti 33,000, profit 3,000 and a ratio of 3,000*100/30,000 =
                    // 10.0.
                    long esti = info.currPrice * info.bidVolume;

                    long estimateProfitLoss = esti - bid;
                    totalBid += bid;
                    totalEsti += esti;
                    info.estimateProfitLoss = estimateProfitLoss;
                    // A zero purchase amount would divide by zero, so such rows show a 0 ratio.
                    if (bid > 0) {
                        info.profitRadio = estimateProfitLoss * 100.0F / bid;
                    } else {
                        // 매수금액이 0 이하일 경우 0으로 처리
                        info.profitRadio = 0.0F;
                    }
                }
                // The total ratio comes from the summed amounts, not from an average of the row
                // ratios. Example: A with bid 30,000 and esti 33,000, and B with bid 70,000 and
                // esti 63,000, give a total of -4,000 and -4.0%, while the row ratios of 10% and
                // -10% would average 0.
                totalProfitLoss = totalEsti - totalBid;

                if (totalBid > 0) {
                    totalProfitRadio = totalProfitLoss * 100.0F / totalBid;
                } else {
                    totalProfitRadio = 0.0F;
                }
                // Picks the colour code by the sign of the total profit; the runnable uses it for
                // all four total texts.
                mChangeType = 3;
                if (totalProfitLoss > 0) {
                    mChangeType = 2;
                }
                if (totalProfitLoss < 0) {
                    mChangeType = 5;
                }
                // Debounce. While fewer than 5 pushes have come in since the last redraw, the
                // pending redraw is cancelled and posted again 1 s later. From the 5th push on,
                // earlier posts are kept. Example: pushes every 200 ms from t=0. The redraw posted
                // by the 4th push (due at 1600 ms) survives the later pushes, runs at 1600 ms and
                // resets the count.
                mDelayCount++;
                if (mDelayCount < REFRESH_MAX_DELAY_COUNT) {
                    mHandler.removeCallbacks(mDataSetChangedRunnable);
                }
                mHandler.postDelayed(mDataSetChangedRunnable, REFRESH_DELAY_TIME);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 고객의 회원 체크
     */
    private void initMemberCheck() {
        // The auth flow starts only when PermissionUtil.requestPermissions returns true and the
        // user is not yet a member. If the permission is being asked for, the check resumes in
        // onLayoutRequestPermissionsResult. The progress check stops a second auth dialog from
        // opening while a request is showing progress.
        if (PermissionUtil.requestPermissions((Activity) mContext, 0, new String[]{Manifest.permission.GET_ACCOUNTS}) && !isMember()) {
            if (isShowProgress()) {
                return;
            }
            showProgress();
            // On success the progress indicator stays up until getSubDataMember's view() hides it.
            // On failure it is hidden, an alert is shown, and the list ends its refresh with the
            // empty-list prompt.
            requestAuthDialogForCallBack(new IAccountAuthDialogCallBack() {
                @Override
                public void onAuthSuccessed() {
                    getSubDataMember();
                }

                @Override
                public void onAuthFailed() {
                    hideProgress();
                    DialogHelper.showAlert(mContext, "Acme Invest 사용자 등록 후 이용하실 수 있습니다.", Toast.LENGTH_SHORT);
                    mRefreshListView.setEmptyViewTitle("보유종목을 등록하세요.");
                    mRefreshListView.onRefreshComplete();
                }

                @Override
                public void callShowProgress() {
                    showProgress();
                }

                @Override
                public void callHideProgresss() {
                    hideProgress();
                }
            });
        }
    }

    /**
     * 인증 후 회원 정보(MY02, PM03)를 조회한다.
     */
    private void getSubDataMember() {
        // Sends "MY02" and then "PM03" on one opened connection and returns both packets in that
        // order; view() reads them by those indexes.
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext connection = ConnectionManager.getInstance().getConnection();
                CPacketData[] packetBuffer = new CPacketData[2];
                try {
                    connection.open();
                    packetBuffer[0] = connection.sendRequest("MY02", null);

                    packetBuffer[1] = connection.sendRequest("PM03", null);

                    return packetBuffer;
                } catch (Exception e) {
                    // Rethrown after the finally block closes the connection, so the failure
                    // leaves run() and view() gets a non-zero result code.
                    throw e;
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);
                if (taskResult.code == 0 && taskResult.data != null) {
                    CPacketData[] packets = (CPacketData[]) taskResult.data;
                    CTR_MY02 regTrMemCheck = (CTR_MY02) packets[0].getPacketBody();
                    CTR_PM03 recvProductInfoTr = (CTR_PM03) packets[1].getPacketBody();

                    // The loop reaches i == 2 only when "PM03" returns more than two rows. Then
                    // progress is hidden and the holdings are not loaded. With one or two rows, or
                    // none, it falls through to getData.
                    if (recvProductInfoTr.rowList != null && recvProductInfoTr.rowList.size() > 0) {
                        int count = recvProductInfoTr.rowList.size();
                        for (int i = 0; i < count; i++) {
                            if (i > 1) {
                                hideProgress();
                                return;
                            }
                        }
                    }
                    // hideProgress must come before getData, because getData returns at once while
                    // progress is showing.
                    hideProgress();
                    getData();
                } else {
                    hideProgress();
                    DialogHelper.showAlert(mContext, taskResult.message, Toast.LENGTH_SHORT);
                }
            }
        };
        new BackgroundTask().execute(task);
    }

    /**
     * 화면 높이에 맞춰 다이얼로그 목록 높이와 선택 위치 보정 개수를 정한다.
     */
    private void applyChangeView() {
        // dpWidth holds the screen height in dp (heightPixels / density). Example: 800 px at
        // density 2.0 is 400 dp, under 500, so the list area is 109.98 dp (about 220 px) and the
        // offset is 1. 1280 px at 2.0 is 640 dp, so it gets 256.62 dp (about 513 px) and an offset
        // of 3.
        if (mDialogFrameLayout != null) {
            int dipValue;
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            float dpWidth = dm.heightPixels / dm.density;
            if (dpWidth < 500) {
                dipValue = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 109.98f, dm));
                // mAddCount is how many rows sit above the selector row in the pickers. The scroll
                // listeners add it to the first visible row, and initial selections subtract it.
                mAddCount = 1;
            } else {
                dipValue = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256.62f, dm));
                mAddCount = 3;
            }
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dipValue);
            mDialogFrameLayout.setLayoutParams(layout);
        }
    }

    /**
     * 보유종목 등록 다이얼로그의 목록 영역
     */
    FrameLayout mDialogFrameLayout = null;

    /**
     * 보유 종목 리스트 초기화 구현
     */
    private void initView() {
        // Inflated with no parent and added here, so the layout lives inside this view and
        // findViewById below searches it.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.ui_my_portfolio_layout, null, false);
        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mPortfolioTitleCnt = (TextView) findViewById(R.id.portfolio_title_cnt);
        mTotalProfitLossText = (TextView) findViewById(R.id.total_profit_loss_text);
        mTotalProfitRatioText = (TextView) findViewById(R.id.total_profit_radio_text);
        mTotalBidPriceText = (TextView) findViewById(R.id.total_bid_price_text);
        mTotalEstiPriceText = (TextView) findViewById(R.id.total_estimate_price_text);
        mAddButton = (Button) findViewById(R.id.add_holding_btn);
        mEditButton = (Button) findViewById(R.id.edit_holding_btn);
        mRefreshListView = (CPullToRefreshListView) findViewById(R.id.holding_list_view);
        // Pull-to-refresh stamps the current time and reloads. If a load is already running,
        // getData returns and the refresh is completed by that load's view().
        mRefreshListView.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
//                갱신 시각을 현재 시각으로 표시한다.
                mRefreshListView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
                getData();
            }
        });
        mListView = mRefreshListView.getRefreshableView();

        // Shared by the add and edit buttons. Non-members are sent to the membership check first.
        // Add is refused once the last loaded count reaches 50. Edit opens CMyPortfolioActivity in
        // edit mode with request code 1052.
        OnClickListener mClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMember()) {
                    initMemberCheck();
                } else {
                    if (v.getId() == R.id.add_holding_btn) {
                        // mPortfolioCnt is the listCnt of the last "MY21" reply, so the limit
                        // follows the server's count, not the size of mHoldingList.
                        if (mPortfolioCnt >= LIMIT_PORTFOLIO_CNT) {
                            DialogHelper.showAlert(mContext, "포트폴리오 등록은 최대 50개까지 가능합니다.", Toast.LENGTH_SHORT);
                            return;
                        }
                        showSelectDialog();
                    } else {
                        Intent intent = new Intent(mContext, CMyPortfolioActivity.class);
                        intent.putExtra("_intent_type_flag", 2);
                        ((Activity) mContext).startActivityForResult(intent, 1052);
                    }
                }
            }
        };
        mAddButton.setOnClickListener(mClickListener);
        mEditButton.setOnClickListener(mClickListener);

//        리스트 초기화, 설정
        mAdapter = new CMyPortfolioHoldingAdapter(mContext, mHoldingList);
        // The adapter holds the same mHoldingList instance. getData's clear/addAll and the push
        // path's in-place edits show up after notifyDataSetChanged.
        mListView.setAdapter(mAdapter);

        mFooterView = LayoutInflater.from(mContext).inflate(R.layout.ui_my_portfolio_list_footer, null, false);
        // The footer row is the in-list add entry. getData hides it once the count reaches the 50
        // limit.
        mListView.addFooterView(mFooterView);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clickability is turned off and back on within this one call; showSelectDialog
                // returns as soon as the dialog is shown.
                v.setClickable(false);
                showSelectDialog();
                v.setClickable(true);
            }
        });

        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.ui_my_portfolio_list_no_data, null, false);
        // Shown while the adapter is empty. Tapping it runs the membership check first for
        // non-members, then offers the select dialog.
        mListView.setEmptyView(emptyView);
        emptyView.findViewById(R.id.no_data_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                if (!isMember()) {
                    initMemberCheck();
                } else {
                    showSelectDialog();
                }
                v.setClickable(true);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The footer was added with no data object, so its row yields null and is skipped
                // here.
                CMyPortfolioHoldingInfo info = (CMyPortfolioHoldingInfo) adapterView.getItemAtPosition(position);
                if(info == null) {
                    return;
                }
                // Makes the tapped holding the current stock in DeviceInfoManager, then asks the
                // host activity to switch to the menu given by the three depth ids.
                CEventInfo clickedEventInfo = new CEventInfo(info.code, info.name);
                DeviceInfoManager dim = DeviceInfoManager.getInstance();
                dim.setEventInfo(clickedEventInfo);
                Bundle data = new Bundle();
                data.putInt("_intent_one_depth_id", 2000000);
                data.putInt("_intent_two_depth_id", 2010000);
                data.putInt("_intent_three_depth_id", 2010010);
                ((CBaseActivity) mContext).doSelectMenu(data);
            }
        });

        // First load after layout creation; non-members go through the auth flow, which ends in
        // getData on success.
        if (!isMember()) {
            initMemberCheck();
        } else {
            // 포트폴리오의 내용을 가져온다.
            getData();
        }
    }

    /**
     * 포트 폴리오의 내용을 가져오는 구현
     */
    private void getData() {
//		중복버튼 클릭을 방지한다.
        if (isShowProgress()) {
            // The progress indicator is the only guard, so every path that must call getData hides
            // progress first.
            return;
        }
        mRefreshListView.setEmptyViewTitleDataQuery();
        showProgress();

        // The totals are reset here on the UI thread, summed into the task's own fields in run()
        // on the background thread, and copied and shown in view(). The totals are drawn even
        // when the request failed.
        totalBid = 0;
        // Resetting on the UI thread makes a push arriving during the load sum from zero again;
        // the task's own fields keep the background sums apart from the push path.
        totalEsti = 0;
        totalProfitLoss = 0;
        totalProfitRadio = 0;


        // Runs run() on a background thread and view() afterwards with its result; mSumBid and the
        // other fields carry the sums from one to the other.
        final BackgroundTask.Task task = new BackgroundTask.Task() {
            private long mSumBid, mSumEsti, mSumProfitLoss;
            private double mSumProfitRadio;

            @Override
            public Object run() {
                List<CMyPortfolioHoldingInfo> infoList = new ArrayList<CMyPortfolioHoldingInfo>();
                ConnectionContext connection = ConnectionManager.getInstance().getConnection();
                try {
                    connection.open();
                    CPacketData pd = connection.sendRequest("MY21", null);
                    CTR_MY21 recvTr = (CTR_MY21) pd.getPacketBody();
                    // mPortfolioCnt is written here on the background thread. It is read in view()
                    // for the title and footer, and by the add button's limit check.
                    mPortfolioCnt = recvTr.listCnt;
                    if (recvTr != null && recvTr.listCnt != 0) {
                        // listCnt is used as the row count, so rowList must hold at least that
                        // many rows. Otherwise get(i) throws and the whole load fails.
                        for (int i = 0; i < recvTr.listCnt; i++) {
                            final CTR_MY21.RowData rowData = recvTr.rowList.get(i);
                            final CMyPortfolioHoldingInfo info = new CMyPortfolioHoldingInfo();
                            info.code = rowData.code;
                            info.name = rowData.name;
                            // The row fields map positionally: purchase price from flag, held
                            // volume from timestamp, change type from rate, current price from
                            // amount, change from total and change ratio from ratio.
                            info.bidPrice = rowData.flag;
                            info.bidVolume = rowData.timestamp;
                            info.currChangeType = rowData.rate;
                            info.currPrice = rowData.amount;
                            info.currChange = rowData.total;
                            info.currChangeRatio = rowData.ratio;
                            /** 고객 매수금액 계산 */
                            long bid = rowData.flag * rowData.timestamp;
                            /** 고객 평가금액 계산 */
                            long esti = rowData.amount * rowData.timestamp;
                            /** 고객 평가손익금액 계산 */
                            long estimateProfitLoss = esti - bid;

                            // Example: flag 5,000, timestamp 20 and amount 4,500 give
                            // bidTotalPrice 100,000, estimatePrice 90,000, profit -10,000 and
                            // ratio -10.0.
                            info.bidTotalPrice = bid;
                            info.estimatePrice = esti;

                            mSumBid += bid;
                            mSumEsti += esti;
                            info.estimateProfitLoss = estimateProfitLoss;
                            if (bid > 0) {
                                info.profitRadio = estimateProfitLoss * 100.0F / bid;
                            } else {
                                // 매수금액이 0 이하일 경우 0으로 처리
                                info.profitRadio = 0.0F;
                            }
                            infoList.add(info);
                        }
                        // Totals are computed once after the loop. With listCnt 0 the sums stay 0
                        // and view() shows zero totals.
                        mSumProfitLoss = mSumEsti - mSumBid;

                        if (mSumBid > 0) {
                            mSumProfitRadio = mSumProfitLoss * 100.0F / mSumBid;
                        } else {
                            mSumProfitRadio = 0.0F;
                        }
                    }
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
                return infoList;
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);
                // Progress is hidden before anything else, so a getData started by a later refresh
                // or push can run.
                hideProgress();
                mRefreshListView.setEmptyViewTitle("보유종목을 등록하세요.");
                mRefreshListView.onRefreshComplete();

                // Copies the task's sums into the shared totals on the UI thread; later pushes
                // start from the same values.
                totalBid = mSumBid;
                totalEsti = mSumEsti;
                totalProfitLoss = mSumProfitLoss;
                totalProfitRadio = mSumProfitRadio;
                mPortfolioTitleCnt.setText("(" + mPortfolioCnt + ")");

                // Hides the footer add row at the 50 limit; the add button checks the same limit
                // separately.
                if (mPortfolioCnt >= LIMIT_PORTFOLIO_CNT) {
                    mFooterView.setVisibility(View.GONE);
                } else {
                    mFooterView.setVisibility(View.VISIBLE);
                }
                // Same sign rule as the push path: 2 for profit, 5 for loss, 3 for zero.
                int changeType = 3;
                if (totalProfitLoss > 0) {
                    changeType = 2;
                }
                if (totalProfitLoss < 0) {
                    changeType = 5;
                }
                mTotalProfitLossText.setText(ViewUtil.formatWholeNumber(totalProfitLoss + "") + "원");
                mTotalProfitRatioText.setText(ViewUtil.formatPercent(totalProfitRadio + ""));
                mTotalBidPriceText.setText(ViewUtil.formatWholeNumber(totalBid + "") + "원");
                mTotalEstiPriceText.setText(ViewUtil.formatWholeNumber(totalEsti + "") + "원");
                ViewUtil.setFontColor(mContext, mTotalProfitLossText, changeType);
                ViewUtil.setFontColor(mContext, mTotalProfitRatioText, changeType);
                ViewUtil.setFontColor(mContext, mTotalBidPriceText, changeType);
                ViewUtil.setFontColor(mContext, mTotalEstiPriceText, changeType);
                // The list is cleared before the result is checked, so a failed load leaves it
                // empty (showing the empty view) next to the alert.
                mHoldingList.clear();
                if (taskResult.code == 0 && taskResult.data != null) {
                    List<CMyPortfolioHoldingInfo> holdingList = (List<CMyPortfolioHoldingInfo>) taskResult.data;
                    mHoldingList.addAll(holdingList);
                } else {
                    DialogHelper.showAlert(mContext, taskResult.message, Toast.LENGTH_SHORT);
                }
                mAdapter.notifyDataSetChanged();
            }
        };

        new BackgroundTask().execute(task);
    }

    /**
     * 선택된 종목의 종목 상세데이터를 가져오는 구현
     *
     * @param code 종목 코드
     * @param type 타입
     */
    private void getHoldingDetailInfo(final String code, final int type) {
        // Shows progress for the fetch; view() hides it before opening the input dialog.
        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            private int mTradeUnit = 1;

            @Override
            public Object run() {
                ConnectionContext connection = ConnectionManager.getInstance().getConnection();
                try {
                    CEventInfo info = new CEventInfo(code, "");
                    info = CEventDataManager.getEventInfo(mContext, info);
                    // The stock's trade unit becomes the picker step, and values below 1 are
                    // clamped. Example: 0 becomes 1 and 10 stays 10, so the volume picker lists
                    // 10, 20, …, 1000.
                    mTradeUnit = info.tradeUnit < 1 ? 1 : info.tradeUnit;
                    connection.open();
                    // "MY25" returns the stock's name, current price, upper and lower prices and
                    // the ask and bid rows the price picker is built from.
                    CPacketData pd = connection.sendRequest("MY25", new String[]{code});
                    return pd.getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    connection.close();
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);
                hideProgress();
                if (taskResult.code == 0 && taskResult.data != null) {
                    CTR_MY25 tr = (CTR_MY25) taskResult.data;
                    // The trade unit set in run() is read here after the task finishes, as the
                    // volume step.
                    showInputDialog(tr, type, mTradeUnit);
                } else {
                    DialogHelper.showAlert(mContext, taskResult.message, Toast.LENGTH_SHORT);
                }
            }
        };
        new BackgroundTask().execute(task);
    }

    /**
     * Set each time an input dialog opens. It makes the volume picker's first scroll event update
     * only the label and leave volumeEdit empty.
     */
    private boolean ignoreShowInputDialoFirstScrollChangel;

    /**
     * 보유 종목 등록의 다이얼로그 구현
     *
     * @param recvTr   선택된 데이터
     * @param flag     타입
     * @param interval 거래 단위
     */
    private void showInputDialog(final CTR_MY25 recvTr, final int flag, int interval) {
        // Each call builds a new dialog and new picker listeners; only mDialogFrameLayout and the
        // first-scroll flag are kept in fields.
        ignoreShowInputDialoFirstScrollChangel = true;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.ui_my_portfolio_holding_input_view, null);
        final TextView itemName = (TextView) dialogView.findViewById(R.id.item_name_text);
        final TextView currSelPrice = (TextView) dialogView.findViewById(R.id.item_curr_price_text);
        final EditText priceEdit = (EditText) dialogView.findViewById(R.id.price_edit);
        final EditText volumeEdit = (EditText) dialogView.findViewById(R.id.volume_edit);
        final TextView upperPrice = (TextView) dialogView.findViewById(R.id.upper_price_text);
        final TextView lowerPrice = (TextView) dialogView.findViewById(R.id.lower_price_text);
        final TextView currentPrice = (TextView) dialogView.findViewById(R.id.selector_price_text);
        final TextView currSelVolume = (TextView) dialogView.findViewById(R.id.selector_volume_text);
        final CVerticalListView priceList = (CVerticalListView) dialogView.findViewById(R.id.price_list_view);
        final CVerticalListView volumeList = (CVerticalListView) dialogView.findViewById(R.id.volume_list_view);
        // Stored so applyChangeView can resize the picker area while this dialog is open; the
        // dismiss listener clears it.
        mDialogFrameLayout = (FrameLayout) dialogView.findViewById(R.id.frame_layout);

        itemName.setText(recvTr.name + "(" + recvTr.code + ")");
        ViewUtil.formatWholeNumber(recvTr.codeType + "");
        currSelPrice.setText(ViewUtil.formatWholeNumber(recvTr.currPrice + ""));
        // Must run before the initial selections below, which subtract mAddCount to put the chosen
        // row under the selector.
        applyChangeView();
        // The dash bitmap is tiled in both directions so it fills each divider.
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.int_list_bg_dashline);
        BitmapDrawable bmDraw = new BitmapDrawable(mContext.getResources(), bm);
        bmDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        priceList.setDivider(bmDraw);
        volumeList.setDivider(bmDraw);

        // The row under the selector is the first visible row plus mAddCount. Example: first
        // visible row 5 and mAddCount 3 select row 8. A repeated y offset or the same row is
        // skipped, so setText does not run on every scroll pixel.
        priceList.setScrollChangedListener(new IScrollChangedListener() {
            private int lastT = -1;
            private int oldPosition = -1;

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (t == lastT) {
//					 동일한 y좌표 이벤트 이므로 무시
                    return;
                }
                int currPosition = priceList.getFirstVisiblePosition(t) + mAddCount;
                if (currPosition == oldPosition) {
//					 마지막 position과 동일 위치 이므로 무시
                    return;
                }
                // Near either end the selected row can be one of the blank padding rows. Its empty
                // text clears the field, and the price watcher skips empty text.
                String selText = (String) priceList.getItemAtPosition(currPosition);
                currentPrice.setText(selText); // 위에 텍스트
                priceEdit.setText(selText); // 입력 에디트 텍스트
                priceEdit.setSelection(priceEdit.length()); // 커서 위치를 마지막으로 이동한다.
                lastT = t;
                oldPosition = currPosition;
            }
        });

        volumeList.setScrollChangedListener(new IScrollChangedListener() {
            private int lastT = -1;
            private int oldPosition = -1;

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (t == lastT) {
//					 동일한 y좌표 이벤트 이므로 무시
                    return;
                }
                // Same selector arithmetic as the price picker, using the same mAddCount.
                int currPosition = volumeList.getFirstVisiblePosition(t) + mAddCount;
                if (currPosition == oldPosition) {
//					마지막 position과 동일 위치 이므로 무시
                    return;
                }
                String selText = (String) volumeList.getItemAtPosition(currPosition);
                currSelVolume.setText(selText); // 위에 텍스트
                // The first event after opening only consumes the flag; from the second event on,
                // the picked volume is written into the field.
                if (ignoreShowInputDialoFirstScrollChangel) {
                    ignoreShowInputDialoFirstScrollChangel = false;
                } else {
                    volumeEdit.setText(selText); // 입력 에디트 텍스트
                    volumeEdit.setSelection(volumeEdit.length()); // 커서 위치를 마지막으로 이동한다.
                }
                lastT = t;
                oldPosition = currPosition;
            }
        });

        // Reformats every edit with ViewUtil.formatWholeNumber. The watcher removes itself around
        // its own setText so the change does not call it again. oldStr lets it skip text that is
        // already in its formatted form.
        priceEdit.addTextChangedListener(new TextWatcher() {
            private String oldStr;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is left alone so the field can be cleared and so blank picker rows
                // pass through.
                if (s.length() == 0) {
                    return;
                }
                String changedStr = s.toString();
                if (changedStr.equals(oldStr)) {
                    return;
                }
                String newStr = ViewUtil.formatWholeNumber(changedStr);
                oldStr = newStr;
                priceEdit.removeTextChangedListener(this);
                priceEdit.setText(newStr); // 변경된 가격 입력
                priceEdit.setSelection(priceEdit.length()); // 커서 위치를 마지막으로 이동한다.
                priceEdit.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same formatting rule as the price field, for the volume text.
        volumeEdit.addTextChangedListener(new TextWatcher() {
            private String oldStr;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    return;
                }
                String changedStr = s.toString();
                if (changedStr.equals(oldStr)) {
                    return;
                }
                String newStr = ViewUtil.formatWholeNumber(changedStr);
                oldStr = newStr;
                volumeEdit.removeTextChangedListener(this);
                volumeEdit.setText(newStr); // 변경된 수량 입력
                volumeEdit.setSelection(volumeEdit.length()); // 커서 위치를 마지막으로 이동한다.
                volumeEdit.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        upperPrice.setText(ViewUtil.formatWholeNumber(recvTr.upperPrice + ""));
        lowerPrice.setText(ViewUtil.formatWholeNumber(recvTr.lowerPrice + ""));

        List<CTR_MY25.RowData> priceRows;
        priceRows = new ArrayList<CTR_MY25.RowData>();
        // The ask rows are reversed in place inside recvTr and placed ahead of the bid rows; each
        // row's quantity field is used as the price shown.
        if (recvTr.askRowList != null) {
            Collections.reverse(recvTr.askRowList);
            priceRows.addAll(recvTr.askRowList);
        }
        if (recvTr.bidRowList != null) {
            priceRows.addAll(recvTr.bidRowList);
        }

        int size = priceRows.size();
        // Three blank rows at each end let the first and last real rows reach the selector row.
        // Example: 20 rows give 26 entries, with real prices at indexes 3 to 22.
        int totalSize = size + (3 * 2);
        String[] priceString = new String[totalSize];
//		가격 세팅
        String empty = "";
        int priceIndex = 0;
        for (int i = 0; i < 3; i++) {
            priceString[priceIndex] = empty;
            priceIndex++;
        }
        for (int i = 0; i < size; i++) {
            priceString[priceIndex] = ViewUtil.formatWholeNumber(priceRows.get(i).quantity + empty);
            priceIndex++;
        }
        for (int i = 0; i < 3; i++) {
            priceString[priceIndex] = empty;
            priceIndex++;
        }
        // 100 volume steps plus 3 blank rows at each end make 106 entries; step k (from 1) is k
        // times the trade unit, at index k+2.
        String[] volumeString = new String[100 + (3 * 2)];
//		거래수량 세팅
        int volumeIndex = 0;
        for (int i = 0; i < 3; i++) {
            volumeString[volumeIndex] = empty;
            volumeIndex++;
        }
        int volume = 0;
        for (int i = 0; i < 100; i++) {
            volume++;
            volumeString[volumeIndex] = volume * interval + empty;
            volumeIndex++;
        }
        for (int i = 0; i < 3; i++) {
            volumeString[volumeIndex] = empty;
            volumeIndex++;
        }

        ArrayAdapter<String> priceAdapter = new ArrayAdapter<String>(mContext, R.layout.ui_my_portfolio_holding_input_price_list_row, R.id.row1_text, priceString);
        priceList.setAdapter(priceAdapter);

        if (priceAdapter.getCount() > 0) {
            // Starts from the middle real row minus one. A row equal to the current price replaces
            // it, and the last match wins. Example: 20 rows and no match give 10, then 9, then 12
            // after padding, and setSelection(9) with mAddCount 3. A match at row 4 gives index 7
            // and setSelection(4).
            int initPosition = priceRows.size() / 2;
            if (initPosition > 1) {
                initPosition--;
            }

            int totalCount = priceRows.size();
            for (int i = 0; i < totalCount; i++) {
                CTR_MY25.RowData rowData = priceRows.get(i);
                if (recvTr.currPrice == rowData.quantity) {
                    initPosition = i;
                }
            }

            initPosition = initPosition + 3;
            String currPrice = (String) priceList.getItemAtPosition(initPosition);
            priceEdit.setText(currPrice);
            priceEdit.setSelection(priceEdit.length());
            priceList.setSelection(initPosition - mAddCount);
        }

        ArrayAdapter<String> volumeAdapter = new ArrayAdapter<String>(mContext, R.layout.ui_my_portfolio_holding_input_volume_list_row, R.id.row1_text, volumeString);
        volumeList.setAdapter(volumeAdapter);

        if (volumeAdapter.getCount() > 0) {
            // 106 entries give 53, then 52, which is volume step 50 (50 times the trade unit).
            // With mAddCount 3, setSelection(49) puts it under the selector, and only the label
            // shows it.
            int volumePosition = volumeAdapter.getCount() / 2;
            if (volumePosition > 1) {
                volumePosition--;
            }
            String currVolume = (String) volumeList.getItemAtPosition(volumePosition);
            // The field starts empty, so the user must scroll or type a volume before checkInput
            // accepts it.
            volumeEdit.setText("");
            volumeEdit.setSelection(volumeEdit.length());
            if (volumePosition > mAddCount) {
                volumeList.setSelection(volumePosition - mAddCount);
            } else {
                volumeList.setSelection(volumePosition);
            }
        }

        // First copies the upper price label into the field. If a picker row has the same price,
        // the picker scrolls to it and the field takes that row's text instead.
        upperPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                priceEdit.setText(upperPrice.getText());
                int index = -1;
                int count = priceRows.size();
                for (int i = 0; i < count; i++) {
                    CTR_MY25.RowData rowData = priceRows.get(i);
                    if (recvTr.upperPrice == rowData.quantity) {
                        index = i;
                    }
                }
                if (index != -1) {
                    index = index + 3;
                    String price = (String) priceList.getItemAtPosition(index);
                    priceEdit.setText(price);
                    priceEdit.setSelection(priceEdit.length());
                    priceList.setSelection(index - mAddCount);
                }
            }
        });

        // Same as the upper price handler, for the lower price.
        lowerPrice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                priceEdit.setText(lowerPrice.getText());
                int index = -1;
                int count = priceRows.size();
                for (int i = 0; i < count; i++) {
                    CTR_MY25.RowData rowData = priceRows.get(i);
                    if (recvTr.lowerPrice == rowData.quantity) {
                        index = i;
                    }
                }
                if (index != -1) {
                    index = index + 3;
                    String price = (String) priceList.getItemAtPosition(index);
                    priceEdit.setText(price);
                    priceEdit.setSelection(priceEdit.length());
                    priceList.setSelection(index - mAddCount);
                }
            }
        });

        final CCustomDialog dialog = new CCustomDialog(mContext);
        dialog.setContentView(dialogView);
        dialog.show();
        // Clearing the frame reference makes applyChangeView do nothing once no input dialog is
        // showing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialogFrameLayout = null;
            }
        });
        // Invalid input keeps the dialog open. FLAG_ADD sends an add and FLAG_EDIT an update. Any
        // other flag sends nothing but still dismisses the dialog.
        Button add = (Button) dialogView.findViewById(R.id.confirm_btn);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkInput(priceEdit, volumeEdit)) {
                    return;
                }
                if (FLAG_ADD == flag) {
                    addHoldingEvent(recvTr.code, priceEdit.getText().toString(), volumeEdit.getText().toString(), false);
                } else if (FLAG_EDIT == flag) {
                    addHoldingEvent(recvTr.code, priceEdit.getText().toString(), volumeEdit.getText().toString(), true);
                }
                dialog.dismiss();
            }
        });
        Button cancel = (Button) dialogView.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 보유종목의 인풋 박스를 체크한다.
     *
     * @param priceEdit  가격 입력
     * @param volumeEdit 거래수량 입력
     * @return 입력값이 정확하면 true, 실패는 false
     */
    private boolean checkInput(EditText priceEdit, EditText volumeEdit) {
        // Checks the price first, then the volume, and shows at most one message. Any text that
        // DataUtils.parseLong turns into 0 or less is rejected.
        boolean result = false;
        String message = null;
        String price = priceEdit.getText().toString();
        String volume = volumeEdit.getText().toString();
        if (DataUtils.parseLong(price) <= 0) { // 값이 0보다 작거나 같은 경우
            message = "가격을 입력하세요.";
        } else if (DataUtils.parseLong(volume) <= 0) { // 값이 0보다 작거나 같은 경우
            message = "수량을 입력하세요.";
        } else {
            result = true;
        }
        if (message != null) {
            DialogHelper.showAlert(mContext, message, Toast.LENGTH_SHORT);
        }
        return result;
    }

    /**
     * 보유종목의 선택 다이얼로그
     */
    private void showSelectDialog() {
        // Row order matters: the click handler maps which == 0 and which == 1 to these two
        // entries.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.ui_my_portfolio_add_dialog_list_row, R.id.name_text);
        adapter.add("관심종목에서 가져오기");
        adapter.add("종목 직접 검색");
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both choices start their activity with request code 1051, so either result comes
                // back through onLayoutActivityResult and on to the detail fetch in add mode.
                switch (which) {
                    case 0:
                        Intent intent = new Intent(mContext, CMyPortfolioActivity.class);
                        ((Activity) mContext).startActivityForResult(intent, 1051);
                        break;
                    case 1:
                        Intent searchIntent = new Intent(mContext, CSearchActivity.class);
                        // SINGLE_TOP with CLEAR_TOP reuses an existing search activity in the task
                        // instead of stacking a new one.
                        searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((Activity) mContext).startActivityForResult(searchIntent, 1051);
                        break;
                    default:
                        break;
                }
            }
        };
        CCustomDialog dialog = new CCustomDialog(mContext);
        dialog.setTitle("보유종목 등록");
        dialog.setAdapter(adapter, clickListener);
        dialog.setPositiveButton("닫기", null);
        dialog.show();
    }

    /**
     * 보유종목을 추가하거나 수정 요청한다.
     *
     * @param code       종목코드
     * @param bidPrice   가격
     * @param bidVolume  거래량
     * @param isEditMode 수정 모드인지 추가모드인지
     */
    private void addHoldingEvent(final String code, final String bidPrice, final String bidVolume, final boolean isEditMode) {
        // Returns while any request shows progress, so a second confirm during a running add or
        // load is dropped.
        if (isShowProgress()) {
            return;
        }
        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext connection = ConnectionManager.getInstance().getConnection();
                try {
                    connection.open();
                    // A holding already in mHoldingList (read here on the background thread) turns
                    // an add into an update. Its volume is added to the new one, and the price
                    // becomes the volume-weighted average.
                    boolean isUpdate = isEditMode;
                    long currBidPrice = DataUtils.parseLong(bidPrice);
                    long currBidVolume = DataUtils.parseLong(bidVolume);
                    int size = mHoldingList.size();
                    for (int i = 0; i < size; i++) {
                        CMyPortfolioHoldingInfo info = mHoldingList.get(i);
                        if (code.equals(info.code)) {
                            if (currBidVolume > 0) {
                                // Integer division truncates. Example: 10 held at 10,000 plus 5 at
                                // 13,000 gives (100,000 + 65,000) / 15 = 11,000 for 15 shares. 3
                                // at 10,000 plus 1 at 10,001 gives 40,001 / 4 = 10,000.
                                currBidPrice = ((info.bidPrice * info.bidVolume) + (currBidPrice * currBidVolume)) / (info.bidVolume + currBidVolume);
                            } else {
                                currBidPrice = info.bidPrice;
                            }
                            currBidVolume += info.bidVolume;
                            isUpdate = true;
                            break;
                        }
                    }
                    final String[] req = {code, currBidPrice + "", currBidVolume + ""};
                    if (Logger.enabled) {
                        Logger.log(TAG, "isEditMode=" + isUpdate + ", " + Arrays.toString(req));
                    }
                    // Sends "MY23" for edit mode or an already-held code and "MY22" otherwise,
                    // each with the code, the price and the volume as text.
                    connection.sendRequest(isUpdate ? "MY23" : "MY22", new String[]{code, currBidPrice + "", currBidVolume + ""});
                } catch (Exception e) {
                    throw e;
                } finally {
                    connection.close();
                }
                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);
                hideProgress();
                // On success progress is hidden first, so the reload's guard lets it run and the
                // list shows the saved holding.
                if (taskResult.code == 0) {
                    getData();
                } else {
                    DialogHelper.showAlert(mContext, taskResult.message, Toast.LENGTH_SHORT);
                }
            }
        };
        new BackgroundTask().execute(task);
    }
}
