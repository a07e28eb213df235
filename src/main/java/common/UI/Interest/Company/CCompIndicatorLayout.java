/*
 * Shows a company's financial indicators in five switchable sections: profitability, growth,
 * stability, activity and value. Each section has two charts and a table that compares two
 * periods. Tab taps, year/quarter toggles and accounting-standard picks only record the user's
 * choice and ask ICompIndicatorDelegate for data. The holder then passes a response into the
 * matching setUpdateDataTransfer overload, which stores it, sets mCurrentView, feeds both charts
 * and fills the table while hiding the other four bodies. Per-section term and standard indexes
 * are shared state read by the request calls and by getIfrsType and getTermType.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import common.Data.Network.Res.CTR_CI07;
import common.Data.Network.Res.CTR_CI08;
import common.Data.Network.Res.CTR_CI09;
import common.Data.Network.Res.CTR_CI10;
import common.Data.Network.Res.CTR_CI11;
import common.UI.R;
import common.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Extends LinearLayout and inflates its whole content into itself. Every later findViewById call
 * therefore searches this view's own subtree, and it only works once initLayout has run.
 */
public class CCompIndicatorLayout extends LinearLayout {
    /**
     * Tag passed to Logger.error by the table fillers and by the default branches of the two
     * getters.
     */
    private final String TAG = CCompIndicatorLayout.class.getSimpleName();

    /**
     * Labels for the accounting-standard picker, in dialog order. A choice at position which is
     * stored as which + 1, so these four entries correspond to stored indexes 1 to 4 and to the
     * strings "1" to "4" sent to the delegate.
     */
    private final String[] ifrsItems = {"K-GAAP (개별)", "K-GAAP (연결)", "K-IFRS (별도)", "K-IFRS (연결)"};

    /**
     * Values held by mCurrentView, one per section. They double as the switch cases in getIfrsType
     * and getTermType and as the branch keys of the standard dialog.
     */
    private final int PROFITABILITYLAYOUT = 0; //수익성
    private final int GROWTHLAYOUT        = 1; //성장성
    private final int STABILITYLAYOUT     = 2; //안정성
    private final int ACTIVITYLAYOUT      = 3; // 활동성
    private final int VALUELAYOUT         = 4; //가치성
    /**
     * Term index meaning yearly. The date3 heading of each table shows the year-on-year label only
     * when that section's term index equals this value; any other value gets the
     * quarter-on-quarter label.
     */
    private final int DAYTYPEYEAR         = 1; //년 조건

    /**
     * Two chart views per section, looked up in initChartView. setUpdateDataTransfer hands each of
     * them the whole response object.
     */
    private CCompIndicatorChartTR77_1 mProfitabilityChartLayout1; //수익성
    private CCompIndicatorChartTR77_2 mProfitabilityChartLayout2; //수익성
    private CCompIndicatorChartTR78_1 mGrowthChartLayout1;        //성장성
    private CCompIndicatorChartTR78_2 mGrowthChartLayout2;        //성장성
    private CCompIndicatorChartTR79_1 mStabilityChartLayout1;     //안정성
    private CCompIndicatorChartTR79_2 mStabilityChartLayout2;     //안정성
    private CCompIndicatorChartTR80_1 mActivityChartLayout1;      //활동성
    private CCompIndicatorChartTR80_2 mActivityChartLayout2;      //활동성
    private CCompIndicatorChartTR81_1 mValueChartLayout1;         //가치성
    private CCompIndicatorChartTR81_2 mValueChartLayout2;         //가치성
    /**
     * Year and quarter buttons and the tappable standard label of each section. The same resource
     * ids appear in every body, so initTableView looks each one up inside its own body ScrollView.
     */
    private RadioButton mProfitabilityYearly;                     //수익성
    private RadioButton mProfitabilityQuarter;
    private TextView mProfitabilityIfrsBtn;
    private RadioButton mGrowthYearly;                            //성장성
    private RadioButton mGrowthQuarter;
    private TextView mGrowthIfrsBtn;
    private RadioButton mStabilityYearly;                         //안전성
    private RadioButton mStabilityQuarter;
    private TextView mStabilityIfrsBtn;
    private RadioButton mActivityYearly;                          //활동성
    private RadioButton mActivityQuarter;
    private TextView mActivityIfrsBtn;
    private RadioButton mValueYearly;                             //가치성
    private RadioButton mValueQuarter;
    private TextView mValueIfrsBtn;
    /**
     * Body containers for the five sections. Each set*Data method makes its own body VISIBLE and
     * the other four INVISIBLE, so one body is shown after any refresh.
     */
    private ScrollView mProfitabilityBodyLayout;                  //수익성
    private ScrollView mGrowthBodyLayout;                         //성장성
    private ScrollView mStabilityBodyLayout;                      //안정성
    private ScrollView mActivityBodyLayout;                       //활동성
    private ScrollView mValueBodyLayout;                          //가치성
    /**
     * Held only so initLayout can inflate the layout; nothing else reads it.
     */
    private LayoutInflater m_Inflater;
    /**
     * Tab views whose selected state marks the active section. loadView finds them, attaches their
     * click handlers and selects profitability at start.
     */
    private View mActivityBtn;                                    //활동성
    private View mGrowthBtn;                                      //성장성
    private View mProfitabilityBtn;                               //수익성
    private View mStabilityBtn;                                   //안정성
    private View mValueBtn;                                       //가치성
    /**
     * Shared listeners built once in initListener and attached to the matching view of all five
     * sections. The year/quarter handler tells sections apart by the clicked view, while the
     * standard dialog relies on mCurrentView instead.
     */
    private View.OnClickListener mIfrsClickListener;              //IFRS 클릭
    private View.OnClickListener mIfrsQuestionClickListener;      //IFRS 물음표 클릭

    /**
     * Single handler for all ten year/quarter buttons. It identifies the section by comparing the
     * clicked view with the stored button fields.
     */
    private View.OnClickListener mYearlyQuarterBtn;               //년/분기 클릭

    /**
     * Most recent standard picker. It is replaced every time showIfrsSelectDlg runs.
     */
    private CCompListDialog mListDialog;                          //IFRS 다이얼록
    /**
     * Kept for the inflater lookup, the tooltip dialog and the picker dialog.
     */
    private Context mContext;

    /**
     * Term index per section. Each starts at DAYTYPEYEAR (the activity one through the literal 1,
     * which equals it) and is later replaced by the numeric tag of the clicked year or quarter
     * button.
     */
    private int mActivityIndex = 1;                                //활동성
    private int mGrowthIndex = DAYTYPEYEAR;                       //성장성
    private int mProfitabilityIndex = DAYTYPEYEAR;                //수익성
    private int mStabilityIndex = DAYTYPEYEAR;                    //안정성
    private int mValueIndex = DAYTYPEYEAR;                        //가치성

    /**
     * Null until the three-argument constructor or setDelegate supplies one. Every request call is
     * guarded by a null check, so without a delegate the taps change only local state and labels.
     */
    private ICompIndicatorDelegate mDelegate;                     //해당 클라스에서 발생하는 이벤트를 처리하도록 해주기위한 delegate

    /**
     * Last response stored per section, replaced wholesale by setUpdateDataTransfer. The matching
     * set*Data method reads it and treats null or a count of 0 as no data.
     */
    private CTR_CI07 mResTr77;                                        //수익성 데이터 수신 개체
    private CTR_CI08 mResTr78;                                        //성장성 데이터 수신 개체
    private CTR_CI09 mResTr79;                                        //안정성 데이터 수신 개체
    private CTR_CI10 mResTr80;                                        //활동성 데이터 수신 개체
    private CTR_CI11 mResTr81;                                        //가치성 데이터 수신 개체

    /**
     * Section shown by the last setUpdateDataTransfer call. As an int field it starts at 0, which
     * equals PROFITABILITYLAYOUT before any data arrives. The standard dialog and both getters
     * branch on it.
     */
    private int mCurrentView;                                     //각 클래스 뷰 구분

    ///IFRS 기본값 설정
    private int mActivityIfrsIndex = 4;                            //활동성
    /**
     * Standard index per section: 1 to 4 after a dialog pick, 4 by default, matching the last
     * ifrsItems entry. It is sent as text with every request for that section.
     */
    private int mGrowthIfrsIndex = 4;                               //성장성
    private int mProfitabilityIfrsIndex = 4;                    //수익성
    private int mStabilityIfrsIndex = 4;                          //안정성
    private int mValueIfrsIndex = 4;                               //가치성

    /**
     * Question-mark icons, one per section. All five share mIfrsQuestionClickListener and show the
     * same tooltip.
     */
    private ImageView  mActivityQuestionIfrsBtn;                  //IFRS 물음표 표시 - 활동성
    private ImageView mGrowthIfrsQuestionBtn;                     //IFRS 물음표 표시 - 성장성
    private ImageView mProfitabilityIfrsQuestionBtn;              //IFRS 물음표 표시 - 수익성
    private ImageView mStabilityIfrsQuestionBtn;                  //IFRS 물음표 표시 - 안정성
    private ImageView mValueIfrsQuestionBtn;                      //IFRS 물음표 표시 - 가치성


    /**
     * Order matters here. initLayout must inflate the children before initView looks them up, and
     * setUpdateInitData then resets every term index to yearly. No delegate is set, so no requests
     * go out until setDelegate is called.
     */
    public CCompIndicatorLayout(Context context) {
        super(context);
        this.mContext = context;
        initLayout();
        initView();
        setUpdateInitData();
    }

    /**
     * Used when the view is inflated from XML. It does the same set-up as the one-argument
     * constructor and leaves mDelegate null.
     */
    public CCompIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initLayout();
        initView();
        setUpdateInitData();
    }

    /**
     * The delegate is assigned only after set-up. Nothing during set-up calls it, because requests
     * come only from click handlers.
     */
    public CCompIndicatorLayout(Context context, ICompIndicatorDelegate delegate) {
        super(context);
        this.mContext = context;
        initLayout();
        initView();
        setUpdateInitData();
        mDelegate = delegate;
    }

    /**
     * Newer value minus older value, used for every column-3 cell. For example, 12.5 and 10.25
     * give 2.25, and a drop from 8 to 10 gives -2, which is shown as "-2.00".
     */
    private float getYearOnYearChange(float current, float before) {
        return current - before;
    }

    /**
     * chart layout 초기화
     */
    private void initChartView() {
        // Each id must resolve to a view of the cast type in the inflated layout. A wrong type
        // fails here with ClassCastException. A missing id leaves the field null, and the first
        // setUpdateDataTransfer call for that section then throws NullPointerException.
        mProfitabilityChartLayout1 = (CCompIndicatorChartTR77_1) findViewById(R.id.Comp_Sub_Indicator_Profitability_Chart_Layout1); //수익성
        mProfitabilityChartLayout2 = (CCompIndicatorChartTR77_2) findViewById(R.id.Comp_Sub_Indicator_Profitability_Chart_Layout2); //수익성

        mGrowthChartLayout1 = (CCompIndicatorChartTR78_1) findViewById(R.id.Comp_Sub_Indicator_Growth_Chart_Layout1); //성장성
        mGrowthChartLayout2 = (CCompIndicatorChartTR78_2) findViewById(R.id.Comp_Sub_Indicator_Growth_Chart_Layout2); //성장성

        mStabilityChartLayout1 = (CCompIndicatorChartTR79_1) findViewById(R.id.Comp_Sub_Indicator_Stability_Chart_Layout1); //안정성
        mStabilityChartLayout2 = (CCompIndicatorChartTR79_2) findViewById(R.id.Comp_Sub_Indicator_Stability_Chart_Layout2); //안정성

        mActivityChartLayout1 = (CCompIndicatorChartTR80_1) findViewById(R.id.Comp_Sub_Indicator_Activity_Chart_Layout1); //활동성
        mActivityChartLayout2 = (CCompIndicatorChartTR80_2) findViewById(R.id.Comp_Sub_Indicator_Activity_Chart_Layout2); //활동성

        mValueChartLayout1 = (CCompIndicatorChartTR81_1) findViewById(R.id.Comp_Sub_Indicator_Value_Chart_Layout1); //가치성
        mValueChartLayout2 = (CCompIndicatorChartTR81_2) findViewById(R.id.Comp_Sub_Indicator_Value_Chart_Layout2); //가치성
    }

    /**
     * 전체 레이아웃 구성을 구분짓는 부부분의 레이아웃을 초기화
     */
    private void initLayout() {
        // Inflates with attachToRoot set to true, so the layout's root becomes a child of this
        // LinearLayout and later findViewById calls on this view reach every section.
        m_Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_Inflater.inflate(R.layout.ui_interest_company_sub_indicator, this, true);
    }

    private void initListener() {
        // Every standard label shares this handler, which only opens the picker. The section that
        // receives the choice is decided later, inside the dialog callback, from mCurrentView.
        mIfrsClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                showIfrsSelectDlg(view);
            }
        };

        mIfrsQuestionClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The icon's visible bounds, in global coordinates, are passed to the tooltip so
                // it can be placed next to the tapped icon.
                Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
                // A new tooltip dialog is built on each tap. The tapped icon affects only the
                // rectangle, not the content.
                new CCompToolTipDialog(mContext).showIfrsTooltip(rect);
            }
        };

        // Each branch parses the clicked button's tag as an int, so every year/quarter button
        // needs a String tag holding a number. A missing or non-numeric tag throws
        // NumberFormatException, and a non-String tag throws ClassCastException during the click.
        mYearlyQuarterBtn = new OnClickListener() {

            @Override
            public void onClick(View v) {

                // At most one of the five branches matches. A view outside the ten buttons falls
                // through and nothing happens.
                if (v == mProfitabilityYearly || v == mProfitabilityQuarter) { // 수익성 - 년/분기
                    // Tapping the button that is already active returns early, so no duplicate
                    // request reaches the delegate.
                    if (mProfitabilityIndex == Integer.valueOf((String) v.getTag())) {
                        return;
                    }
                    mProfitabilityIndex = Integer.valueOf((String) v.getTag());
                    // Both buttons of the pair are set by hand, so exactly one of them stays
                    // checked after the tap.
                    if (v == mProfitabilityYearly) {
                        mProfitabilityYearly.setChecked(true);
                        mProfitabilityQuarter.setChecked(false);
                    } else {
                        mProfitabilityYearly.setChecked(false);
                        mProfitabilityQuarter.setChecked(true);
                    }
                    if (mDelegate != null) {
                        // The raw tag is sent as the term, together with the section's current
                        // standard index. The table is not redrawn here; its heading and cells
                        // change only when a response is passed to setUpdateDataTransfer.
                        mDelegate.requestCTR_S077(String.valueOf(v.getTag()), String.valueOf(mProfitabilityIfrsIndex));
                    }
                } else if (v == mGrowthYearly || v == mGrowthQuarter) { //성장성 - 년/분기
                    // Same flow as profitability: skip if the term is unchanged, store the new
                    // term, flip the pair, then request growth data with mGrowthIfrsIndex.
                    if (mGrowthIndex == Integer.valueOf((String) v.getTag())) {
                        return;
                    }
                    mGrowthIndex = Integer.valueOf((String) v.getTag());
                    if (v == mGrowthYearly) {
                        mGrowthYearly.setChecked(true);
                        mGrowthQuarter.setChecked(false);
                    } else {
                        mGrowthYearly.setChecked(false);
                        mGrowthQuarter.setChecked(true);
                    }
                    if (mDelegate != null) {
                        mDelegate.requestCTR_S078(String.valueOf(v.getTag()), String.valueOf(mGrowthIfrsIndex));
                    }

                } else if (v == mStabilityYearly || v == mStabilityQuarter) { //안정성 - 년/분기
                    // Stability follows the same steps, pairing the new term with
                    // mStabilityIfrsIndex in its request.
                    if (mStabilityIndex == Integer.valueOf((String) v.getTag())) {
                        return;
                    }
                    mStabilityIndex = Integer.valueOf((String) v.getTag());
                    if (v == mStabilityYearly) {
                        mStabilityYearly.setChecked(true);
                        mStabilityQuarter.setChecked(false);
                    } else {
                        mStabilityYearly.setChecked(false);
                        mStabilityQuarter.setChecked(true);
                    }
                    if (mDelegate != null) {
                        mDelegate.requestCTR_S079(String.valueOf(v.getTag()), String.valueOf(mStabilityIfrsIndex));
                    }
                } else if (v == mActivityYearly || v == mActivityQuarter) { //활동성 - 년/분기
                    // Activity follows the same steps, pairing the new term with
                    // mActivityIfrsIndex in its request.
                    if (mActivityIndex == Integer.valueOf((String) v.getTag())) {
                        return;
                    }
                    mActivityIndex = Integer.valueOf((String) v.getTag());
                    if (v == mActivityYearly) {
                        mActivityYearly.setChecked(true);
                        mActivityQuarter.setChecked(false);
                    } else {
                        mActivityYearly.setChecked(false);
                        mActivityQuarter.setChecked(true);
                    }
                    if (mDelegate != null) {
                        mDelegate.requestCTR_S080(String.valueOf(v.getTag()), String.valueOf(mActivityIfrsIndex));
                    }
                } else if (v == mValueYearly || v == mValueQuarter) { // 가치성 - 년/분기
                    // Value follows the same steps, pairing the new term with mValueIfrsIndex in
                    // its request.
                    if (mValueIndex == Integer.valueOf((String) v.getTag())) {
                        return;
                    }
                    mValueIndex = Integer.valueOf((String) v.getTag());
                    if (v == mValueYearly) {
                        mValueYearly.setChecked(true);
                        mValueQuarter.setChecked(false);
                    } else {
                        mValueYearly.setChecked(false);
                        mValueQuarter.setChecked(true);
                    }
                    if (mDelegate != null) {
                        mDelegate.requestCTR_S081(String.valueOf(v.getTag()), String.valueOf(mValueIfrsIndex));
                    }
                }
            }
        };
    }

    /**
     * 년, 분기 버튼과 Body 부분의 레이아웃을 초기화
     */
    private void initTableView() {
        //년, 분기버튼 객체
        mActivityYearly = (RadioButton) mActivityBodyLayout.findViewById(R.id.Comp_Sub_Yearly_Btn);                     //활동성
        // The same child ids repeat in every body, so each lookup is scoped to its own ScrollView.
        // A lookup from this view would return the first match found in the tree instead. loadView
        // must have run before this point, or the body fields are still null.
        mActivityQuarter = (RadioButton) mActivityBodyLayout.findViewById(R.id.Comp_Sub_Quarter_Btn);
        mGrowthYearly = (RadioButton) mGrowthBodyLayout.findViewById(R.id.Comp_Sub_Yearly_Btn);                         //성장성
        mGrowthQuarter = (RadioButton) mGrowthBodyLayout.findViewById(R.id.Comp_Sub_Quarter_Btn);
        mProfitabilityYearly = (RadioButton) mProfitabilityBodyLayout.findViewById(R.id.Comp_Sub_Yearly_Btn);          //수익성
        mProfitabilityQuarter = (RadioButton) mProfitabilityBodyLayout.findViewById(R.id.Comp_Sub_Quarter_Btn);
        mStabilityYearly = (RadioButton) mStabilityBodyLayout.findViewById(R.id.Comp_Sub_Yearly_Btn);                   //안정성
        mStabilityQuarter = (RadioButton) mStabilityBodyLayout.findViewById(R.id.Comp_Sub_Quarter_Btn);
        mValueYearly = (RadioButton) mValueBodyLayout.findViewById(R.id.Comp_Sub_Yearly_Btn);                           //가치성
        mValueQuarter = (RadioButton) mValueBodyLayout.findViewById(R.id.Comp_Sub_Quarter_Btn);

        //IFRS 클릭 가능 버튼 객체
        mActivityIfrsBtn = (TextView) mActivityBodyLayout.findViewById(R.id.Comp_Ifrs_Name);                        //활동성
        mGrowthIfrsBtn = (TextView) mGrowthBodyLayout.findViewById(R.id.Comp_Ifrs_Name);                            //성장성
        mProfitabilityIfrsBtn = (TextView) mProfitabilityBodyLayout.findViewById(R.id.Comp_Ifrs_Name);              //수익성
        mStabilityIfrsBtn = (TextView) mStabilityBodyLayout.findViewById(R.id.Comp_Ifrs_Name);                      //안정성
        mValueIfrsBtn = (TextView) mValueBodyLayout.findViewById(R.id.Comp_Ifrs_Name);                              //가치성

        //IFRS 기준 확인 버튼 객체
        mActivityQuestionIfrsBtn = (ImageView) mActivityBodyLayout.findViewById(R.id.Question_Button);              //활동성
        mGrowthIfrsQuestionBtn = (ImageView) mGrowthBodyLayout.findViewById(R.id.Question_Button);                    //성장성
        mProfitabilityIfrsQuestionBtn = (ImageView) mProfitabilityBodyLayout.findViewById(R.id.Question_Button);      //수익성
        mStabilityIfrsQuestionBtn = (ImageView) mStabilityBodyLayout.findViewById(R.id.Question_Button);              //안정성
        mValueIfrsQuestionBtn = (ImageView) mValueBodyLayout.findViewById(R.id.Question_Button);                      //가치성

        //활동성 리스너 함수 등록
        mActivityYearly.setOnClickListener(mYearlyQuarterBtn);
        mActivityQuarter.setOnClickListener(mYearlyQuarterBtn);
        //성장성 리스너 함수 등록
        mGrowthYearly.setOnClickListener(mYearlyQuarterBtn);
        mGrowthQuarter.setOnClickListener(mYearlyQuarterBtn);
        //수익성 리스너 함수 등록
        mProfitabilityYearly.setOnClickListener(mYearlyQuarterBtn);
        mProfitabilityQuarter.setOnClickListener(mYearlyQuarterBtn);
        //안정성 리스너 함수 등록
        mStabilityYearly.setOnClickListener(mYearlyQuarterBtn);
        mStabilityQuarter.setOnClickListener(mYearlyQuarterBtn);
        //가치성 리스너 함수 등록
        mValueYearly.setOnClickListener(mYearlyQuarterBtn);
        mValueQuarter.setOnClickListener(mYearlyQuarterBtn);

        //IFRS 클릭 리스너 함수 등록
        mActivityIfrsBtn.setOnClickListener(mIfrsClickListener);
        mGrowthIfrsBtn.setOnClickListener(mIfrsClickListener);
        mProfitabilityIfrsBtn.setOnClickListener(mIfrsClickListener);
        mStabilityIfrsBtn.setOnClickListener(mIfrsClickListener);
        mValueIfrsBtn.setOnClickListener(mIfrsClickListener);

        //IFRS 물음표 클릭 리스너 함수 등록
        mActivityQuestionIfrsBtn.setOnClickListener(mIfrsQuestionClickListener);
        mGrowthIfrsQuestionBtn.setOnClickListener(mIfrsQuestionClickListener);
        mProfitabilityIfrsQuestionBtn.setOnClickListener(mIfrsQuestionClickListener);
        mStabilityIfrsQuestionBtn.setOnClickListener(mIfrsQuestionClickListener);
        mValueIfrsQuestionBtn.setOnClickListener(mIfrsQuestionClickListener);

    }

    /**
     * 각 뷰 객체를 초기화
     */
    private void initView() {
        // initListener runs first so the shared listeners exist when initTableView attaches them.
        // loadView must run before initTableView because that method searches inside the body
        // ScrollViews that loadView finds.
        initListener();
        loadView();                                                           //Tab 객체와 레이아웃을 초기화
        initChartView();                                                      //각 차트 객체를 초기화
        initTableView();                                                      //각 Body 레이아웃을 초기화
    }

    /**
     * 레이아웃과 탭 탭 객체를 조회
     */
    private void loadView() {
        // Finds the five bodies and tabs, wires the tab clicks, then marks profitability as the
        // selected tab. Only the tab state is set here; no body visibility or data is touched
        // until the first setUpdateDataTransfer call.
        mActivityBodyLayout = (ScrollView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_Layout);               //활동성
        mGrowthBodyLayout = (ScrollView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_Layout);                   //성장성
        mProfitabilityBodyLayout = (ScrollView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_Layout);     //수익성
        mStabilityBodyLayout = (ScrollView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_Layout);             //안정성
        mValueBodyLayout = (ScrollView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_Layout);                     //가치성

        mActivityBtn = (View) findViewById(R.id.Comp_Sub_Indicator_Activity_Tab);                               //활동성
        mGrowthBtn = (View) findViewById(R.id.Comp_Sub_Indicator_Growth_Tab);                                   //성장성
        mProfitabilityBtn = (View) findViewById(R.id.Comp_Sub_Indicator_Profitability_Tab);                     //수익성
        mStabilityBtn = (View) findViewById(R.id.Comp_Sub_Indicator_Stability_Tab);                             //안정성
        mValueBtn = (View) findViewById(R.id.Comp_Sub_Indicator_Value_Tab);                                     //가치성

        //수익성 탭 버튼 클릭 시
        mProfitabilityBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selection is set by hand on all five tabs, so only the tapped tab is selected
                // afterwards.
                mProfitabilityBtn.setSelected(true);
                mGrowthBtn.setSelected(false);
                mStabilityBtn.setSelected(false);
                mActivityBtn.setSelected(false);
                mValueBtn.setSelected(false);

                // A newly constructed CTR_CI07 goes in first. This makes profitability current,
                // hands the object to both charts and redraws the table from it, so the previously
                // stored response is dropped before the delegate is asked for fresh data using the
                // saved term and standard.
                setUpdateDataTransfer(new CTR_CI07());

                if (mDelegate != null) {
                    mDelegate.requestCTR_S077(String.valueOf(mProfitabilityIndex), String.valueOf(mProfitabilityIfrsIndex));
                }
            }
        });

        //성장성 탭 버튼 클릭 시
        mGrowthBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mProfitabilityBtn.setSelected(false);
                mGrowthBtn.setSelected(true);
                mStabilityBtn.setSelected(false);
                mActivityBtn.setSelected(false);
                mValueBtn.setSelected(false);

                // Same switch for growth. The stored term and standard from earlier toggles are
                // reused, so a section keeps its year/quarter and standard choices when the user
                // comes back to it.
                setUpdateDataTransfer(new CTR_CI08());

                if (mDelegate != null) {
                    mDelegate.requestCTR_S078(String.valueOf(mGrowthIndex), String.valueOf(mGrowthIfrsIndex));
                }
            }
        });

        //안정성 탭 버튼 클릭 시
        mStabilityBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mProfitabilityBtn.setSelected(false);
                mGrowthBtn.setSelected(false);
                mStabilityBtn.setSelected(true);
                mActivityBtn.setSelected(false);
                mValueBtn.setSelected(false);

                // Replaces the stored stability response and makes stability current before the
                // request goes out.
                setUpdateDataTransfer(new CTR_CI09());

                if (mDelegate != null) {
                    mDelegate.requestCTR_S079(String.valueOf(mStabilityIndex), String.valueOf(mStabilityIfrsIndex));
                }
            }
        });

        //활동성 탭 버튼 클릭 시
        mActivityBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mProfitabilityBtn.setSelected(false);
                mGrowthBtn.setSelected(false);
                mStabilityBtn.setSelected(false);
                mActivityBtn.setSelected(true);
                mValueBtn.setSelected(false);

                // Replaces the stored activity response and makes activity current before the
                // request goes out.
                setUpdateDataTransfer(new CTR_CI10());

                if (mDelegate != null) {
                    mDelegate.requestCTR_S080(String.valueOf(mActivityIndex), String.valueOf(mActivityIfrsIndex));
                }
            }
        });

        //가치성 탭 버튼 클릭 시
        mValueBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivityBtn.setSelected(false);
                mGrowthBtn.setSelected(false);
                mProfitabilityBtn.setSelected(false);
                mStabilityBtn.setSelected(false);
                mValueBtn.setSelected(true);

                // Replaces the stored value response and makes value current before the request
                // goes out.
                setUpdateDataTransfer(new CTR_CI11());

                if (mDelegate != null) {
                    mDelegate.requestCTR_S081(String.valueOf(mValueIndex), String.valueOf(mValueIfrsIndex));
                }
            }
        });

        //초기 화면 표기는 수익성
        mProfitabilityBtn.setSelected(true);
        mGrowthBtn.setSelected(false);
        mStabilityBtn.setSelected(false);
        mActivityBtn.setSelected(false);
        mValueBtn.setSelected(false);
    }

    /**
     * 활동성 레이아웃에 수신한 데이터 갱신
     */
    private void setActivityData() {
        // Shows the activity body and hides the others, then fills a three-column table. Column 2
        // comes from row 0, column 1 from row 1, and column 3 is row 0 minus row 1.
        mActivityBodyLayout.setVisibility(VISIBLE);
        mGrowthBodyLayout.setVisibility(INVISIBLE);
        mProfitabilityBodyLayout.setVisibility(INVISIBLE);
        mStabilityBodyLayout.setVisibility(INVISIBLE);
        mValueBodyLayout.setVisibility(INVISIBLE);

        //활동성 레이아웃 객체 초기화
        TextView date1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_date1); // 년도/월 1
        // These ids belong only to the activity body, so searching from this view is unambiguous.
        // The lookups are repeated on every refresh.
        TextView date2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_date2); // 년도/월 2
        TextView totalAssetsTurnover1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_totalAssetsTurnover1); // 총자산회전율 1
        TextView totalAssetsTurnover2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_totalAssetsTurnover2); // 총자산회전율 2
        TextView totalAssetsTurnover3_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_totalAssetsTurnover3); // 총자산회전율 3
        TextView salesBondTurnover1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_salesBondTurnover1); // 매출채권회전율 1
        TextView salesBondTurnover2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_salesBondTurnover2); // 매출채권회전율 2
        TextView salesBondTurnover3_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_salesBondTurnover3); // 매출채권회전율 3
        TextView inventoryTurnover1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_inventoryTurnover1); // 재고자산회전율 1
        TextView inventoryTurnover2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_inventoryTurnover2); // 재고자산회전율 2
        TextView inventoryTurnover3_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_inventoryTurnover3); // 재고자산회전율 3
        TextView buyDebtTurnover1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_buyDebtTurnover1); // 매입채무회전율 1
        TextView buyDebtTurnover2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_buyDebtTurnover2); // 매입채무회전율 2
        TextView buyDebtTurnover3_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_buyDebtTurnover3); // 매입채무회전율 3

        // The comparison heading follows the term: index 1 (DAYTYPEYEAR) gives "전년대비", and any
        // other value gives "전분기대비".
        TextView indicator_date3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Activity_Body_date3);  // 전년대비(분기)
        indicator_date3.setText(mActivityIndex == DAYTYPEYEAR ? "전년대비" : "전분기대비");

        // A null or empty response clears every cell; otherwise row 0 fills column 2. No try/catch
        // wraps this block, unlike in the other sections, so an exception from rowList access or
        // formatYearMonth propagates to the caller of setUpdateDataTransfer.
        if (mResTr80 != null && mResTr80.count > 0) {
            // Row 0's period code heads column 2. formatYearMonth turns a six-character code such
            // as "123456" into "1234.56".
            date2_TextView.setText("" + formatYearMonth(mResTr80.rowList.get(0).code));

            totalAssetsTurnover2_TextView.setText(formatTwoDecimals(mResTr80.rowList.get(0).value1));
            salesBondTurnover2_TextView.setText(formatTwoDecimals(mResTr80.rowList.get(0).value2));
            inventoryTurnover2_TextView.setText(formatTwoDecimals(mResTr80.rowList.get(0).value3));
            buyDebtTurnover2_TextView.setText(formatTwoDecimals(mResTr80.rowList.get(0).value4));

            // With a single row, the date1, column 1 and column 3 cells are cleared.
            if (mResTr80.count <= 1) {
                date1_TextView.setText("");
                totalAssetsTurnover1_TextView.setText("");
                totalAssetsTurnover3_TextView.setText("");
                salesBondTurnover1_TextView.setText("");
                salesBondTurnover3_TextView.setText("");
                inventoryTurnover1_TextView.setText("");
                inventoryTurnover3_TextView.setText("");
                buyDebtTurnover1_TextView.setText("");
                buyDebtTurnover3_TextView.setText("");
                return;
            }

            // From two rows on, row 1 fills column 1 and column 3 shows row 0 minus row 1. Only
            // rows 0 and 1 are read, and any further rows are ignored by the table.
            date1_TextView.setText("" + formatYearMonth(mResTr80.rowList.get(1).code));

            totalAssetsTurnover1_TextView.setText(formatTwoDecimals(mResTr80.rowList.get(1).value1));
            // If row 0's value1 is 3.10 and row 1's value1 is 2.85, this cell shows "0.25". Float
            // subtraction can be slightly off, and the two-decimal format rounds that away.
            totalAssetsTurnover3_TextView.setText(formatTwoDecimals(getYearOnYearChange(mResTr80.rowList.get(0).value1, mResTr80.rowList.get(1).value1)));

            salesBondTurnover1_TextView.setText(formatTwoDecimals(mResTr80.rowList.get(1).value2));
            salesBondTurnover3_TextView.setText(formatTwoDecimals(getYearOnYearChange(mResTr80.rowList.get(0).value2, mResTr80.rowList.get(1).value2)));

            inventoryTurnover1_TextView.setText(formatTwoDecimals(mResTr80.rowList.get(1).value3));
            inventoryTurnover3_TextView.setText(formatTwoDecimals(getYearOnYearChange(mResTr80.rowList.get(0).value3, mResTr80.rowList.get(1).value3)));

            buyDebtTurnover1_TextView.setText(formatTwoDecimals(mResTr80.rowList.get(1).value4));
            buyDebtTurnover3_TextView.setText(formatTwoDecimals(getYearOnYearChange(mResTr80.rowList.get(0).value4, mResTr80.rowList.get(1).value4)));

        } else {
            // Without data, every date and value cell is blanked so no text from an earlier
            // response stays on screen.
            date2_TextView.setText("");

            totalAssetsTurnover2_TextView.setText("");
            salesBondTurnover2_TextView.setText("");
            inventoryTurnover2_TextView.setText("");
            buyDebtTurnover2_TextView.setText("");

            date1_TextView.setText("");

            totalAssetsTurnover1_TextView.setText("");
            totalAssetsTurnover3_TextView.setText("");

            salesBondTurnover1_TextView.setText("");
            salesBondTurnover3_TextView.setText("");

            inventoryTurnover1_TextView.setText("");
            inventoryTurnover3_TextView.setText("");

            buyDebtTurnover1_TextView.setText("");
            buyDebtTurnover3_TextView.setText("");
        }
    }

    /**
     * yyyyMM -> yyyy.MM로 바꾸는 함수
     *
     * @param value
     * @return String
     */
    private String formatYearMonth(String value) {
        // Trimming lets padded codes through, and a blank code gives back an empty string. A
        // non-empty code must hold at least six characters, since substring(4, 6) throws
        // otherwise. Characters after the sixth are dropped, so "1234567" becomes "1234.56".
        String trimmed = value.trim();
        if (trimmed.length() > 0) {
            return String.format("%s.%s", trimmed.substring(0, 4), trimmed.substring(4, 6));
        } else {
            return trimmed;
        }
    }

    /**
     * 소수점 두번째 자리까지 반올림 하는 함수
     *
     * @param value
     * @return String
     */
    private String formatTwoDecimals(float value) {
        // The pattern forces two decimals and groups thousands, using the default locale's symbols
        // and DecimalFormat's half-even rounding. So 1234.567 becomes "1,234.57", 0.5 becomes
        // "0.50" and -3.2 becomes "-3.20". A new formatter is built on every call.
        return new DecimalFormat("###,##0.00").format(value);
    }

    /**
     * 성장성 레이아웃에 수신한 데이터 갱신
     */
    private void setGrowthData() {
        // Same three-column scheme as activity, over seven growth rows read from valueB through
        // valueH. valueA is not shown here.
        mActivityBodyLayout.setVisibility(INVISIBLE);
        mGrowthBodyLayout.setVisibility(VISIBLE);
        mProfitabilityBodyLayout.setVisibility(INVISIBLE);
        mStabilityBodyLayout.setVisibility(INVISIBLE);
        mValueBodyLayout.setVisibility(INVISIBLE);

        //성장성 레이아웃 객체 초기화
        TextView date1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_date1); //년도/월 1
        TextView date2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_date2); //년도/월 2
        TextView salesGrowth1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_salesGrowth1); // 매출액증가율 1
        TextView salesGrowth2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_salesGrowth2); // 매출액증가율 2
        TextView salesGrowth3_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_salesGrowth3); // 매출액증가율 3
        TextView operProfitGrowth1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_operProfitGrowth1); // 영업이익증가율 1
        TextView operProfitGrowth2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_operProfitGrowth2); // 영업이익증가율 2
        TextView operProfitGrowth3_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_operProfitGrowth3); //영업이증가율 3
        TextView netProfitGrowth1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_netProfitGrowth1); // 순이익증가율 1
        TextView netProfitGrowth2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_netProfitGrowth2); // 순이익증가율 2
        TextView netProfitGrowth3_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_netProfitGrowth3); // 순이익증가율 3
        TextView totalAssetsGrowth1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_totalAssetsGrowth1); //총자산증가율 1
        TextView totalAssetsGrowth2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_totalAssetsGrowth2); //총자산증가율 2
        TextView totalAssetsGrowth3_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_totalAssetsGrowth3); //총자산증가율 3
        TextView currentAssetsGrowth1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_currentAssetsGrowth1); //유동자산증가율 1
        TextView currentAssetsGrowth2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_currentAssetsGrowth2); //유동자산증가율 2
        TextView currentAssetsGrowth3_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_currentAssetsGrowth3); //유동자산증가율 3
        TextView tangibleAssetsGrowth1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_tangibleAssetsGrowth1); //유무형자산증가율 1
        TextView tangibleAssetsGrowth2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_tangibleAssetsGrowth2); //유무형자산증가율 2
        TextView tangibleAssetsGrowth3_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_tangibleAssetsGrowth3); //유무형자산증가율 3
        TextView equityGrowth1_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_equityGrowth1); //자기자본증가율 1
        TextView equityGrowth2_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_equityGrowth2); //자기자본증가율 2
        TextView equityGrowth3_TextView = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_equityGrowth3); //자기자본증가율 3

        // Uses the growth term index, so growth and the other sections can show different
        // comparison headings at the same time.
        TextView indicator_date3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Growth_Body_date3);  //전년대비(분기)
        indicator_date3.setText(mGrowthIndex == DAYTYPEYEAR ? "전년대비" : "전분기대비");

        if (mResTr78 != null && mResTr78.count > 0) {
            // Any exception inside is logged through Logger.error and stops the filling. Cells
            // already written keep their new text and the rest keep their previous text.
            try {
                date2_TextView.setText("" + formatYearMonth(mResTr78.rowList.get(0).code));

                salesGrowth2_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(0).valueB));
                operProfitGrowth2_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(0).valueC));
                netProfitGrowth2_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(0).valueD));
                totalAssetsGrowth2_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(0).valueE));
                currentAssetsGrowth2_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(0).valueF));
                tangibleAssetsGrowth2_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(0).valueG));
                equityGrowth2_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(0).valueH));

                // With a single row, the date1, column 1 and column 3 cells are cleared.
                if (mResTr78.count <= 1) {
                    date1_TextView.setText("");
                    salesGrowth1_TextView.setText("");
                    salesGrowth3_TextView.setText("");
                    operProfitGrowth1_TextView.setText("");
                    operProfitGrowth3_TextView.setText("");
                    netProfitGrowth1_TextView.setText("");
                    netProfitGrowth3_TextView.setText("");
                    totalAssetsGrowth1_TextView.setText("");
                    totalAssetsGrowth3_TextView.setText("");
                    currentAssetsGrowth1_TextView.setText("");
                    currentAssetsGrowth3_TextView.setText("");
                    tangibleAssetsGrowth1_TextView.setText("");
                    tangibleAssetsGrowth3_TextView.setText("");
                    equityGrowth1_TextView.setText("");
                    equityGrowth3_TextView.setText("");
                    return;
                }

                // Reached only when count is 2 or more, so rowList.get(1) is expected to exist. If
                // the list is shorter than count, the catch below logs the failure.
                date1_TextView.setText("" + formatYearMonth(mResTr78.rowList.get(1).code));

                salesGrowth1_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(1).valueB));
                // With valueB of 15.0 in row 0 and 20.5 in row 1, column 3 shows "-5.50".
                salesGrowth3_TextView.setText(formatTwoDecimals(getYearOnYearChange(mResTr78.rowList.get(0).valueB, mResTr78.rowList.get(1).valueB)));

                operProfitGrowth1_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(1).valueC));
                operProfitGrowth3_TextView.setText(formatTwoDecimals(getYearOnYearChange(mResTr78.rowList.get(0).valueC, mResTr78.rowList.get(1).valueC)));

                netProfitGrowth1_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(1).valueD));
                netProfitGrowth3_TextView.setText(formatTwoDecimals(getYearOnYearChange(mResTr78.rowList.get(0).valueD, mResTr78.rowList.get(1).valueD)));

                totalAssetsGrowth1_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(1).valueE));
                totalAssetsGrowth3_TextView.setText(formatTwoDecimals(getYearOnYearChange(mResTr78.rowList.get(0).valueE, mResTr78.rowList.get(1).valueE)));

                currentAssetsGrowth1_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(1).valueF));
                currentAssetsGrowth3_TextView.setText(formatTwoDecimals(getYearOnYearChange(mResTr78.rowList.get(0).valueF, mResTr78.rowList.get(1).valueF)));

                tangibleAssetsGrowth1_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(1).valueG));
                tangibleAssetsGrowth3_TextView.setText(formatTwoDecimals(getYearOnYearChange(mResTr78.rowList.get(0).valueG, mResTr78.rowList.get(1).valueG)));

                equityGrowth1_TextView.setText(formatTwoDecimals(mResTr78.rowList.get(1).valueH));
                equityGrowth3_TextView.setText(formatTwoDecimals(getYearOnYearChange(mResTr78.rowList.get(0).valueH, mResTr78.rowList.get(1).valueH)));
            } catch (Exception e) {
                Logger.error(TAG, "setGrowthData() mResTr78 : ", e);
            }
        } else {
            // Without data, the seven growth rows and both dates are blanked.
            date2_TextView.setText("");

            salesGrowth2_TextView.setText("");
            operProfitGrowth2_TextView.setText("");
            netProfitGrowth2_TextView.setText("");
            totalAssetsGrowth2_TextView.setText("");
            currentAssetsGrowth2_TextView.setText("");
            tangibleAssetsGrowth2_TextView.setText("");
            equityGrowth2_TextView.setText("");

            date1_TextView.setText("");

            salesGrowth1_TextView.setText("");
            salesGrowth3_TextView.setText("");

            operProfitGrowth1_TextView.setText("");
            operProfitGrowth3_TextView.setText("");

            netProfitGrowth1_TextView.setText("");
            netProfitGrowth3_TextView.setText("");

            totalAssetsGrowth1_TextView.setText("");
            totalAssetsGrowth3_TextView.setText("");

            currentAssetsGrowth1_TextView.setText("");
            currentAssetsGrowth3_TextView.setText("");

            tangibleAssetsGrowth1_TextView.setText("");
            tangibleAssetsGrowth3_TextView.setText("");

            equityGrowth1_TextView.setText("");
            equityGrowth3_TextView.setText("");
        }
    }

    /**
     * 수익성 레이아웃에 수신한 데이터 갱신
     */
    private void setProfitabilityData() {
        // Fills five rows from valueC, valueD, valueF, valueG and valueH. valueA, valueB and
        // valueE of the response are not displayed in this table.
        mActivityBodyLayout.setVisibility(INVISIBLE);
        mGrowthBodyLayout.setVisibility(INVISIBLE);
        mProfitabilityBodyLayout.setVisibility(VISIBLE);
        mStabilityBodyLayout.setVisibility(INVISIBLE);
        mValueBodyLayout.setVisibility(INVISIBLE);

        //수익성 레이아웃 객체 초기화
        TextView indicator_date1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_date1); // 년도/월 1
        TextView indicator_date2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_date2); // 년도/월 2
        TextView indicator_operProfitRate1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_operProfitRate1); // 영업이익률 1
        TextView indicator_operProfitRate2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_operProfitRate2); // 영업이익률 2
        TextView indicator_operProfitRate3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_operProfitRate3); // 영업이익률 3
        TextView indicator_netProfitRate1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_netProfitRate1); // 순이익률 1
        TextView indicator_netProfitRate2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_netProfitRate2); // 순이익률 2
        TextView indicator_netProfitRate3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_netProfitRate3); // 순이익률 3
        TextView indicator_roe1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_roe1); // ROE 1
        TextView indicator_roe2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_roe2); // ROE 2
        TextView indicator_roe3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_roe3); // ROE 3
        TextView indicator_roa1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_roa1);  // ROA 1
        TextView indicator_roa2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_roa2);  // ROA 2
        TextView indicator_roa3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_roa3);  // ROA 3
        TextView indicator_roic1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_roic1);  // ROIC 1
        TextView indicator_roic2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_roic2);  // ROIC 2
        TextView indicator_roic3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_roic3);  // ROIC 3

        TextView indicator_date3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Profitability_Body_date3);  // 전년대비(분기)
        // Uses the profitability term index, the one sent with every CTR_S077 request.
        indicator_date3.setText(mProfitabilityIndex == DAYTYPEYEAR ? "전년대비" : "전분기대비");

        // A null or empty response clears the cells. Row 0 always fills column 2 first, even when
        // a second row is missing.
        if (mResTr77 != null && mResTr77.count > 0) {
            try {
                indicator_date2.setText("" + formatYearMonth(mResTr77.rowList.get(0).code));

                indicator_operProfitRate2.setText(formatTwoDecimals(mResTr77.rowList.get(0).valueC));
                indicator_netProfitRate2.setText(formatTwoDecimals(mResTr77.rowList.get(0).valueD));
                indicator_roe2.setText(formatTwoDecimals(mResTr77.rowList.get(0).valueF));
                indicator_roa2.setText(formatTwoDecimals(mResTr77.rowList.get(0).valueG));
                indicator_roic2.setText(formatTwoDecimals(mResTr77.rowList.get(0).valueH));

                // With a single row, the date1, column 1 and column 3 cells are cleared.
                if (mResTr77.count <= 1) {
                    indicator_date1.setText("");
                    indicator_operProfitRate1.setText("");
                    indicator_operProfitRate3.setText("");
                    indicator_netProfitRate1.setText("");
                    indicator_netProfitRate3.setText("");
                    indicator_roe1.setText("");
                    indicator_roe3.setText("");
                    indicator_roa1.setText("");
                    indicator_roa3.setText("");
                    indicator_roic3.setText("");
                    indicator_roic1.setText("");
                    return;
                }

                indicator_date1.setText("" + formatYearMonth(mResTr77.rowList.get(1).code));

                indicator_operProfitRate1.setText(formatTwoDecimals(mResTr77.rowList.get(1).valueC));
                // For example, valueC values of 7.0 in row 0 and 9.25 in row 1 show "-2.25" here
                // and "9.25" in column 1.
                indicator_operProfitRate3.setText(formatTwoDecimals(getYearOnYearChange(mResTr77.rowList.get(0).valueC, mResTr77.rowList.get(1).valueC)));

                indicator_netProfitRate1.setText(formatTwoDecimals(mResTr77.rowList.get(1).valueD));
                indicator_netProfitRate3.setText(formatTwoDecimals(getYearOnYearChange(mResTr77.rowList.get(0).valueD, mResTr77.rowList.get(1).valueD)));

                indicator_roe1.setText(formatTwoDecimals(mResTr77.rowList.get(1).valueF));
                indicator_roe3.setText(formatTwoDecimals(getYearOnYearChange(mResTr77.rowList.get(0).valueF, mResTr77.rowList.get(1).valueF)));

                indicator_roa1.setText(formatTwoDecimals(mResTr77.rowList.get(1).valueG));
                indicator_roa3.setText(formatTwoDecimals(getYearOnYearChange(mResTr77.rowList.get(0).valueG, mResTr77.rowList.get(1).valueG)));

                // The ROIC difference is written before the ROIC column-1 value, the reverse of
                // the other rows. The final text is the same either way.
                indicator_roic3.setText(formatTwoDecimals(getYearOnYearChange(mResTr77.rowList.get(0).valueH, mResTr77.rowList.get(1).valueH)));
                indicator_roic1.setText(formatTwoDecimals(mResTr77.rowList.get(1).valueH));
            } catch (Exception e) {
                Logger.error(TAG, "setProfitabilityData()  mResTr77 : ", e);
            }
        } else {
            // Without data, all five rows and both dates are blanked.
            indicator_date2.setText("");

            indicator_operProfitRate2.setText("");
            indicator_netProfitRate2.setText("");
            indicator_roe2.setText("");
            indicator_roa2.setText("");
            indicator_roic2.setText("");

            indicator_date1.setText("");

            indicator_operProfitRate1.setText("");
            indicator_operProfitRate3.setText("");

            indicator_netProfitRate1.setText("");
            indicator_netProfitRate3.setText("");

            indicator_roe1.setText("");
            indicator_roe3.setText("");

            indicator_roa1.setText("");
            indicator_roa3.setText("");

            indicator_roic1.setText("");
            indicator_roic3.setText("");
        }

    }

    /**
     * 안정성 레이아웃에 수신한 데이터 갱신
     */
    private void setStabilityData() {
        // Fills nine ratio rows and also sets the reserve row heading from the stability standard
        // index.
        mActivityBodyLayout.setVisibility(INVISIBLE);
        mGrowthBodyLayout.setVisibility(INVISIBLE);
        mProfitabilityBodyLayout.setVisibility(INVISIBLE);
        mStabilityBodyLayout.setVisibility(VISIBLE);
        mValueBodyLayout.setVisibility(INVISIBLE);

        //안정성 레이아웃 객체 초기화
        TextView indicator_date1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_date1); // 년도/월 1
        TextView indicator_date2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_date2); // 년도/월 2
        TextView indicator_debtRatio1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_debtRatio1); // 부채비율 1
        TextView indicator_debtRatio2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_debtRatio2); // 부채비율 2
        TextView indicator_debtRatio3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_debtRatio3); // 부채비율 3
        TextView indicator_currentDebtRatio1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_currentDebtRatio1); // 유동부채비율 1
        TextView indicator_currentDebtRatio2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_currentDebtRatio2); // 유동부채비율 2
        TextView indicator_currentDebtRatio3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_currentDebtRatio3); // 유동부채비율 3
        TextView indicator_notCurrentDebtRatio1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_notCurrentDebtRatio1);  // 비유동부채비율 1
        TextView indicator_notCurrentDebtRatio2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_notCurrentDebtRatio2);  // 비유동부채비율 2
        TextView indicator_notCurrentDebtRatio3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_notCurrentDebtRatio3);  // 비유동부채비율 3
        TextView indicator_netDebtRatio1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_netDebtRatio1);       // 순차입금비율 1
        TextView indicator_netDebtRatio2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_netDebtRatio2);       // 순차입금비율 2
        TextView indicator_netDebtRatio3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_netDebtRatio3);       // 순차입금비율 3
        TextView indicator_currentRatio1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_currentRatio1); // 유동비율 1
        TextView indicator_currentRatio2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_currentRatio2); // 유동비율 2
        TextView indicator_currentRatio3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_currentRatio3); // 유동비율 3
        TextView indicator_quickRatio1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_quickRatio1);  // 당좌비율 1
        TextView indicator_quickRatio2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_quickRatio2);  // 당좌비율 2
        TextView indicator_quickRatio3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_quickRatio3);  // 당좌비율 3
        TextView indicator_interestCompensateRatio1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_interestCompensateRatio1); //이자보상비율 1
        TextView indicator_interestCompensateRatio2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_interestCompensateRatio2); //이자보상비율 2
        TextView indicator_interestCompensateRatio3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_interestCompensateRatio3); //이자보상비율 3
        TextView indicator_financeExpenseRatio1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_financeExpenseRatio1); //금융비용부담률 1
        TextView indicator_financeExpenseRatio2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_financeExpenseRatio2); //금융비용부담률 2
        TextView indicator_financeExpenseRatio3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_financeExpenseRatio3); //금융비용부담률 3
        TextView indicator_reserveRatio1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_reserveRatio1);   // 유보율 1
        TextView indicator_reserveRatio2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_reserveRatio2);   // 유보율 2
        TextView indicator_reserveRatio3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_reserveRatio3);   // 유보율 3

        TextView indicator_date3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_Body_date3);
        //전년대비(분기)
        indicator_date3.setText(mStabilityIndex == DAYTYPEYEAR ? "전년대비" : "전분기대비");

        TextView indicator_reserveTitle = (TextView) findViewById(R.id.Comp_Sub_Indicator_Stability_ReserveTitle); //유보율 타이틀
        // The reserve heading depends on the stability standard. Indexes 3 and 4, the two K-IFRS
        // entries of ifrsItems, give "자본유보율"; indexes 1 and 2 give "유보율". With the default 4 it
        // reads "자본유보율". The heading changes only when this method runs.
        indicator_reserveTitle.setText(mStabilityIfrsIndex == 3 || mStabilityIfrsIndex == 4 ? "자본유보율" : "유보율");

        if (mResTr79 != null && mResTr79.count > 0) {
            try {
                indicator_date2.setText("" + formatYearMonth(mResTr79.rowList.get(0).code));

                // The nine rows map to value1, value2, value3 and value6 through value11. value4
                // and value5 are not shown.
                indicator_debtRatio2.setText(formatTwoDecimals(mResTr79.rowList.get(0).value1));
                indicator_currentDebtRatio2.setText(formatTwoDecimals(mResTr79.rowList.get(0).value2));
                indicator_notCurrentDebtRatio2.setText(formatTwoDecimals(mResTr79.rowList.get(0).value3));
                indicator_netDebtRatio2.setText(formatTwoDecimals(mResTr79.rowList.get(0).value6));
                indicator_currentRatio2.setText(formatTwoDecimals(mResTr79.rowList.get(0).value7));
                indicator_quickRatio2.setText(formatTwoDecimals(mResTr79.rowList.get(0).value8));
                indicator_interestCompensateRatio2.setText(formatTwoDecimals(mResTr79.rowList.get(0).value9));
                indicator_financeExpenseRatio2.setText(formatTwoDecimals(mResTr79.rowList.get(0).value10));
                indicator_reserveRatio2.setText(formatTwoDecimals(mResTr79.rowList.get(0).value11));

                // With a single row, the date1, column 1 and column 3 cells are cleared.
                if (mResTr79.count <= 1) {
                    indicator_date1.setText("");
                    indicator_debtRatio1.setText("");
                    indicator_debtRatio3.setText("");
                    indicator_currentDebtRatio1.setText("");
                    indicator_currentDebtRatio3.setText("");
                    indicator_notCurrentDebtRatio1.setText("");
                    indicator_notCurrentDebtRatio3.setText("");
                    indicator_netDebtRatio1.setText("");
                    indicator_netDebtRatio3.setText("");
                    indicator_currentRatio1.setText("");
                    indicator_currentRatio3.setText("");
                    indicator_quickRatio1.setText("");
                    indicator_quickRatio3.setText("");
                    indicator_interestCompensateRatio1.setText("");
                    indicator_interestCompensateRatio3.setText("");
                    indicator_financeExpenseRatio1.setText("");
                    indicator_financeExpenseRatio3.setText("");
                    indicator_reserveRatio1.setText("");
                    indicator_reserveRatio3.setText("");
                    return;
                }

                indicator_date1.setText("" + formatYearMonth(mResTr79.rowList.get(1).code));

                indicator_debtRatio1.setText(formatTwoDecimals(mResTr79.rowList.get(1).value1));
                // A debt ratio of 120.0 in row 0 against 95.5 in row 1 shows "24.50" here.
                indicator_debtRatio3.setText(formatTwoDecimals(getYearOnYearChange(mResTr79.rowList.get(0).value1, mResTr79.rowList.get(1).value1)));

                indicator_currentDebtRatio1.setText(formatTwoDecimals(mResTr79.rowList.get(1).value2));
                indicator_currentDebtRatio3.setText(formatTwoDecimals(getYearOnYearChange(mResTr79.rowList.get(0).value2, mResTr79.rowList.get(1).value2)));

                indicator_notCurrentDebtRatio1.setText(formatTwoDecimals(mResTr79.rowList.get(1).value3));
                indicator_notCurrentDebtRatio3.setText(formatTwoDecimals(getYearOnYearChange(mResTr79.rowList.get(0).value3, mResTr79.rowList.get(1).value3)));

                indicator_netDebtRatio1.setText(formatTwoDecimals(mResTr79.rowList.get(1).value6));
                indicator_netDebtRatio3.setText(formatTwoDecimals(getYearOnYearChange(mResTr79.rowList.get(0).value6, mResTr79.rowList.get(1).value6)));

                indicator_currentRatio1.setText(formatTwoDecimals(mResTr79.rowList.get(1).value7));
                indicator_currentRatio3.setText(formatTwoDecimals(getYearOnYearChange(mResTr79.rowList.get(0).value7, mResTr79.rowList.get(1).value7)));

                indicator_quickRatio1.setText(formatTwoDecimals(mResTr79.rowList.get(1).value8));
                indicator_quickRatio3.setText(formatTwoDecimals(getYearOnYearChange(mResTr79.rowList.get(0).value8, mResTr79.rowList.get(1).value8)));

                indicator_interestCompensateRatio1.setText(formatTwoDecimals(mResTr79.rowList.get(1).value9));
                indicator_interestCompensateRatio3.setText(formatTwoDecimals(getYearOnYearChange(mResTr79.rowList.get(0).value9, mResTr79.rowList.get(1).value9)));

                indicator_financeExpenseRatio1.setText(formatTwoDecimals(mResTr79.rowList.get(1).value10));
                indicator_financeExpenseRatio3.setText(formatTwoDecimals(getYearOnYearChange(mResTr79.rowList.get(0).value10, mResTr79.rowList.get(1).value10)));

                indicator_reserveRatio1.setText(formatTwoDecimals(mResTr79.rowList.get(1).value11));
                indicator_reserveRatio3.setText(formatTwoDecimals(getYearOnYearChange(mResTr79.rowList.get(0).value11, mResTr79.rowList.get(1).value11)));
            } catch (Exception e) {
                Logger.error(TAG, "setStabilityData() mResTr79 : ", e);
            }
        } else {
            // Without data, all nine rows and both dates are blanked. The reserve heading keeps
            // whatever was set just above.
            indicator_date2.setText("");

            indicator_debtRatio2.setText("");
            indicator_currentDebtRatio2.setText("");
            indicator_notCurrentDebtRatio2.setText("");
            indicator_netDebtRatio2.setText("");
            indicator_currentRatio2.setText("");
            indicator_quickRatio2.setText("");
            indicator_interestCompensateRatio2.setText("");
            indicator_financeExpenseRatio2.setText("");
            indicator_reserveRatio2.setText("");

            indicator_date1.setText("");

            indicator_debtRatio1.setText("");
            indicator_debtRatio3.setText("");

            indicator_currentDebtRatio1.setText("");
            indicator_currentDebtRatio3.setText("");

            indicator_notCurrentDebtRatio1.setText("");
            indicator_notCurrentDebtRatio3.setText("");

            indicator_netDebtRatio1.setText("");
            indicator_netDebtRatio3.setText("");

            indicator_currentRatio1.setText("");
            indicator_currentRatio3.setText("");

            indicator_quickRatio1.setText("");
            indicator_quickRatio3.setText("");

            indicator_interestCompensateRatio1.setText("");
            indicator_interestCompensateRatio3.setText("");

            indicator_financeExpenseRatio1.setText("");
            indicator_financeExpenseRatio3.setText("");

            indicator_reserveRatio1.setText("");
            indicator_reserveRatio3.setText("");
        }

    }

    /**
     * 데이터 타입에 따라 각각의 변수를 초기화
     */
    private void setUpdateInitData() {
        // Puts every section back on yearly terms. Standard indexes, stored responses and
        // mCurrentView are left unchanged.
        mActivityIndex = DAYTYPEYEAR;
        mGrowthIndex = DAYTYPEYEAR;
        mProfitabilityIndex = DAYTYPEYEAR;
        mStabilityIndex = DAYTYPEYEAR;
        mValueIndex = DAYTYPEYEAR;
    }

    /**
     * 가치성 레이아웃에 수신한 데이터 갱신
     */
    private void setValueData() {
        // Ten rows read value1 through value8, value10 and value11. value9 is not displayed.
        mActivityBodyLayout.setVisibility(INVISIBLE);
        mGrowthBodyLayout.setVisibility(INVISIBLE);
        mProfitabilityBodyLayout.setVisibility(INVISIBLE);
        mStabilityBodyLayout.setVisibility(INVISIBLE);
        mValueBodyLayout.setVisibility(VISIBLE);

        //가치성 레이아웃 객체 초기화
        TextView indicator_date1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_date1); // 년도/월 1
        TextView indicator_date2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_date2); // 년도/월 2

        TextView indicator_eps1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_eps1); // EPS 1
        TextView indicator_eps2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_eps2); // EPS 2
        TextView indicator_eps3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_eps3); // EPS 3
        TextView indicator_bps1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_bps1); // BPS 1
        TextView indicator_bps2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_bps2); // BPS 2
        TextView indicator_bps3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_bps3); // BPS 3
        TextView indicator_sps1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_sps1); // SPS 1
        TextView indicator_sps2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_sps2); // SPS 2
        TextView indicator_sps3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_sps3); // SPS 3
        TextView indicator_per1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_per1); // PER 1
        TextView indicator_per2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_per2); // PER 2
        TextView indicator_per3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_per3); // PER 3
        TextView indicator_pbr1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_pbr1); // PBR 1
        TextView indicator_pbr2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_pbr2); // PBR 2
        TextView indicator_pbr3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_pbr3); // PBR 3
        TextView indicator_pcr1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_pcr1); // PCR 1
        TextView indicator_pcr2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_pcr2); // PCR 2
        TextView indicator_pcr3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_pcr3); // PCR 3
        TextView indicator_psr1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_psr1); // PSR 1
        TextView indicator_psr2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_psr2); // PSR 2
        TextView indicator_psr3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_psr3); // PSR 3
        TextView indicator_evebitda1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_evebitda1); // EVEBITDA 1
        TextView indicator_evebitda2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_evebitda2); // EVEBITDA 2
        TextView indicator_evebitda3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_evebitda3); // EVEBITDA 3
        TextView indicator_cashDividendRate1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_cashDividendRate1); // 현금배당률 1
        TextView indicator_cashDividendRate2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_cashDividendRate2); // 현금배당률 2
        TextView indicator_cashDividendRate3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_cashDividendRate3); // 현금배당률 3
        TextView indicator_cashPayoutRatio1 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_cashPayoutRatio1); // 현금배당성향 1
        TextView indicator_cashPayoutRatio2 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_cashPayoutRatio2); // 현금배당성향 2
        TextView indicator_cashPayoutRatio3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_cashPayoutRatio3); // 현금배당성향 3

        // Uses the value term index, the one sent with every CTR_S081 request.
        TextView indicator_date3 = (TextView) findViewById(R.id.Comp_Sub_Indicator_Value_Body_date3);
        //전년대비(분기)
        indicator_date3.setText(mValueIndex == DAYTYPEYEAR ? "전년대비" : "전분기대비");

        // Row 0 fills column 2 first. A response with a single row leaves columns 1 and 3 blank
        // through the early return.
        if (mResTr81 != null && mResTr81.count > 0) {
            try {
                indicator_date2.setText("" + formatYearMonth(mResTr81.rowList.get(0).code));

                indicator_eps2.setText(formatTwoDecimals(mResTr81.rowList.get(0).value1));
                indicator_bps2.setText(formatTwoDecimals(mResTr81.rowList.get(0).value2));
                indicator_sps2.setText(formatTwoDecimals(mResTr81.rowList.get(0).value3));
                indicator_per2.setText(formatTwoDecimals(mResTr81.rowList.get(0).value4));
                indicator_pbr2.setText(formatTwoDecimals(mResTr81.rowList.get(0).value5));
                indicator_pcr2.setText(formatTwoDecimals(mResTr81.rowList.get(0).value6));
                indicator_psr2.setText(formatTwoDecimals(mResTr81.rowList.get(0).value7));
                indicator_evebitda2.setText(formatTwoDecimals(mResTr81.rowList.get(0).value8));
                indicator_cashDividendRate2.setText(formatTwoDecimals(mResTr81.rowList.get(0).value10));
                indicator_cashPayoutRatio2.setText(formatTwoDecimals(mResTr81.rowList.get(0).value11));

                // With a single row, the date1, column 1 and column 3 cells are cleared.
                if (mResTr81.count <= 1) {
                    indicator_date1.setText("");
                    indicator_eps1.setText("");
                    indicator_eps3.setText("");
                    indicator_bps1.setText("");
                    indicator_bps3.setText("");
                    indicator_sps1.setText("");
                    indicator_sps3.setText("");
                    indicator_per1.setText("");
                    indicator_per3.setText("");
                    indicator_pbr1.setText("");
                    indicator_pbr3.setText("");
                    indicator_pcr1.setText("");
                    indicator_pcr3.setText("");
                    indicator_psr1.setText("");
                    indicator_psr3.setText("");
                    indicator_evebitda1.setText("");
                    indicator_evebitda3.setText("");
                    indicator_cashDividendRate1.setText("");
                    indicator_cashDividendRate3.setText("");
                    indicator_cashPayoutRatio1.setText("");
                    indicator_cashPayoutRatio3.setText("");
                    return;
                }

                indicator_date1.setText("" + formatYearMonth(mResTr81.rowList.get(1).code));

                indicator_eps1.setText(formatTwoDecimals(mResTr81.rowList.get(1).value1));
                // EPS values of 1,500.0 in row 0 and 1,250.0 in row 1 show "250.00" here and
                // "1,250.00" in column 1.
                indicator_eps3.setText(formatTwoDecimals(getYearOnYearChange(mResTr81.rowList.get(0).value1, mResTr81.rowList.get(1).value1)));

                indicator_bps1.setText(formatTwoDecimals(mResTr81.rowList.get(1).value2));
                indicator_bps3.setText(formatTwoDecimals(getYearOnYearChange(mResTr81.rowList.get(0).value2, mResTr81.rowList.get(1).value2)));

                indicator_sps1.setText(formatTwoDecimals(mResTr81.rowList.get(1).value3));
                indicator_sps3.setText(formatTwoDecimals(getYearOnYearChange(mResTr81.rowList.get(0).value3, mResTr81.rowList.get(1).value3)));

                indicator_per1.setText(formatTwoDecimals(mResTr81.rowList.get(1).value4));
                indicator_per3.setText(formatTwoDecimals(getYearOnYearChange(mResTr81.rowList.get(0).value4, mResTr81.rowList.get(1).value4)));

                indicator_pbr1.setText(formatTwoDecimals(mResTr81.rowList.get(1).value5));
                indicator_pbr3.setText(formatTwoDecimals(getYearOnYearChange(mResTr81.rowList.get(0).value5, mResTr81.rowList.get(1).value5)));

                indicator_pcr1.setText(formatTwoDecimals(mResTr81.rowList.get(1).value6));
                indicator_pcr3.setText(formatTwoDecimals(getYearOnYearChange(mResTr81.rowList.get(0).value6, mResTr81.rowList.get(1).value6)));

                indicator_psr1.setText(formatTwoDecimals(mResTr81.rowList.get(1).value7));
                indicator_psr3.setText(formatTwoDecimals(getYearOnYearChange(mResTr81.rowList.get(0).value7, mResTr81.rowList.get(1).value7)));

                indicator_evebitda1.setText(formatTwoDecimals(mResTr81.rowList.get(1).value8));
                indicator_evebitda3.setText(formatTwoDecimals(getYearOnYearChange(mResTr81.rowList.get(0).value8, mResTr81.rowList.get(1).value8)));

                indicator_cashDividendRate1.setText(formatTwoDecimals(mResTr81.rowList.get(1).value10));
                indicator_cashDividendRate3.setText(formatTwoDecimals(getYearOnYearChange(mResTr81.rowList.get(0).value10, mResTr81.rowList.get(1).value10)));

                indicator_cashPayoutRatio1.setText(formatTwoDecimals(mResTr81.rowList.get(1).value11));
                indicator_cashPayoutRatio3.setText(formatTwoDecimals(getYearOnYearChange(mResTr81.rowList.get(0).value11, mResTr81.rowList.get(1).value11)));
            } catch (Exception e) {
                Logger.error(TAG, "setValueData() mResTr81 : ", e);
            }
        } else {
            // Without data, all ten rows and both dates are blanked.
            indicator_date2.setText("");

            indicator_eps2.setText("");
            indicator_bps2.setText("");
            indicator_sps2.setText("");
            indicator_per2.setText("");
            indicator_pbr2.setText("");
            indicator_pcr2.setText("");
            indicator_psr2.setText("");
            indicator_evebitda2.setText("");
            indicator_cashDividendRate2.setText("");
            indicator_cashPayoutRatio2.setText("");

            indicator_date1.setText("");

            indicator_eps1.setText("");
            indicator_eps3.setText("");

            indicator_bps1.setText("");
            indicator_bps3.setText("");

            indicator_sps1.setText("");
            indicator_sps3.setText("");

            indicator_per1.setText("");
            indicator_per3.setText("");

            indicator_pbr1.setText("");
            indicator_pbr3.setText("");

            indicator_pcr1.setText("");
            indicator_pcr3.setText("");

            indicator_psr1.setText("");
            indicator_psr3.setText("");

            indicator_evebitda1.setText("");
            indicator_evebitda3.setText("");

            indicator_cashDividendRate1.setText("");
            indicator_cashDividendRate3.setText("");

            indicator_cashPayoutRatio1.setText("");
            indicator_cashPayoutRatio3.setText("");
        }

    }

    /**
     * IFRS 기준 다이얼로그 띄우기
     *
     * @param v
     */
    private void showIfrsSelectDlg(View v) {

        Logger.debug(CCompFinanceLayout.class.getSimpleName(), "showInterestGroupSelectDlg() ========");
        // Builds one dialog item per ifrsItems entry, with its position as the code string "0" to
        // "3". The callback below treats which as that same position.
        ArrayList<CCompMyCommonItem> ifrsItemList = new ArrayList<CCompMyCommonItem>();

        for (int i = 0, nSize = ifrsItems.length; i < nSize; i++) {
            String ifrsTypeName = ifrsItems[i];
            CCompMyCommonItem item = new CCompMyCommonItem(ifrsTypeName, i + "");
            ifrsItemList.add(item);
        }

        // A new dialog is created on every tap and stored in mListDialog, replacing the previous
        // reference.
        mListDialog = CCompListDialog.makeCompListDialog(mContext, ifrsItemList, "선택", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String ifrsText = String.valueOf(which + 1);
                // The target section comes from mCurrentView, not from the tapped label, so the
                // choice goes to whichever section setUpdateDataTransfer last filled. Entry which
                // is stored as which + 1; for example, picking "K-IFRS (별도)" at position 2 stores
                // 3 and requests with "3".
                if (mCurrentView == PROFITABILITYLAYOUT) { //수익성 IFRS
                    mProfitabilityIfrsBtn.setText(ifrsItems[which]);
                    // Label text and index change together. The request pairs the new standard
                    // with the section's unchanged term index.
                    mProfitabilityIfrsIndex = which + 1;
                    if (mDelegate != null) {
                        mDelegate.requestCTR_S077(String.valueOf(mProfitabilityIndex), String.valueOf(mProfitabilityIfrsIndex));
                    }
                } else if (mCurrentView == GROWTHLAYOUT) { // 성장성 IFRS
                    mGrowthIfrsBtn.setText(ifrsItems[which]);
                    mGrowthIfrsIndex = which + 1;
                    if (mDelegate != null) {
                        mDelegate.requestCTR_S078(String.valueOf(mGrowthIndex), String.valueOf(mGrowthIfrsIndex));
                    }
                } else if (mCurrentView == STABILITYLAYOUT) { // 안전성 IFRS
                    mStabilityIfrsBtn.setText(ifrsItems[which]);
                    mStabilityIfrsIndex = which + 1;
                    if (mDelegate != null) {
                        mDelegate.requestCTR_S079(String.valueOf(mStabilityIndex), String.valueOf(mStabilityIfrsIndex));
                    }
                } else if (mCurrentView == ACTIVITYLAYOUT) { // 활동성 IFRS
                    mActivityIfrsBtn.setText(ifrsItems[which]);
                    mActivityIfrsIndex = which + 1;
                    if (mDelegate != null) {
                        mDelegate.requestCTR_S080(String.valueOf(mActivityIndex), String.valueOf(mActivityIfrsIndex));
                    }
                } else if (mCurrentView == VALUELAYOUT) { //가치성 IFRS
                    mValueIfrsBtn.setText(ifrsItems[which]);
                    mValueIfrsIndex = which + 1;
                    if (mDelegate != null) {
                        mDelegate.requestCTR_S081(String.valueOf(mValueIndex), String.valueOf(mValueIfrsIndex));
                    }
                }
            }
        });
        mListDialog.show();
    }

    /**
     * IFRS 기준 타입 반환
     *
     * @return String
     */
    public String getIfrsType() {
        // Starts from the profitability value, then takes the index of the section named by
        // mCurrentView. mCurrentView is only ever assigned the five section constants, so the
        // default branch is not reached from this class.
        int tmpIfrsIndex = mProfitabilityIfrsIndex;

        switch (mCurrentView) {
            case GROWTHLAYOUT: { // 성장성 IFRS
                tmpIfrsIndex = mGrowthIfrsIndex;
            }
            break;
            case STABILITYLAYOUT: { // 안전성 IFRS
                tmpIfrsIndex = mStabilityIfrsIndex;
            }
            break;
            case ACTIVITYLAYOUT: { //활동성 IFRS
                tmpIfrsIndex = mActivityIfrsIndex;
            }
            break;
            case VALUELAYOUT: { //가치성 IFRS
                tmpIfrsIndex = mValueIfrsIndex;
            }
            break;
            case PROFITABILITYLAYOUT: { //수익성 IFRS
                tmpIfrsIndex = mProfitabilityIfrsIndex;
            }
            break;
            default: { //수익성 IFRS - 기본값 정의 시
                Logger.error(TAG, "기본값 설정 - IfrsType 확인 필요");
                tmpIfrsIndex = mProfitabilityIfrsIndex;
            }
            break;
        }
        // Returns the index as text, for example "4" before any standard has been picked for the
        // current section.
        return String.valueOf(tmpIfrsIndex);
    }

    /**
     * 시간 타입(년/분기) 반환
     *
     * @return String
     */
    public String getTermType() {

        // Mirrors getIfrsType but reads term indexes. It returns "1" (yearly) until a quarter tap
        // or a different tag changes the current section's index.
        int tmpTermIndex = mProfitabilityIndex;

        switch (mCurrentView) {
            case GROWTHLAYOUT: { // 성장성 년/분기
                tmpTermIndex = mGrowthIndex;
            }
            break;
            case STABILITYLAYOUT: { // 안전성 년/분기
                tmpTermIndex = mStabilityIndex;
            }
            break;
            case ACTIVITYLAYOUT: { //활동성 년/분기
                tmpTermIndex = mActivityIndex;
            }
            break;
            case VALUELAYOUT: { //가치성 년/분기
                tmpTermIndex = mValueIndex;
            }
            break;
            case PROFITABILITYLAYOUT: { //수익성 년/분기
                tmpTermIndex = mProfitabilityIndex;
            }
            break;
            default: {//수익성 년/분기 - 기본값 정의 시
                Logger.error(TAG, "기본값 설정 - TermType 확인 필요");
                tmpTermIndex = mProfitabilityIndex;
            }
            break;
        }
        // The result is the number stored from the button tag, formatted back into a string.
        return String.valueOf(tmpTermIndex);
    }

    /**
     * delegate 등록 함수
     *
     * @param delegate
     */
    public void setDelegate(ICompIndicatorDelegate delegate) {
        // Replaces any earlier delegate, including one given to the three-argument constructor.
        // Passing null turns requests off again.
        mDelegate = delegate;
    }

    /**
     * 수신한 데이터를 저장 및 각 차트를 갱신
     *
     * @param res - CTR_CI07
     */
    public void setUpdateDataTransfer(CTR_CI07 res) {
        // mCurrentView is switched along with the stored response, so later dialog picks and
        // getter calls target profitability. A null res reaches both charts unchanged, while
        // setProfitabilityData treats it as no data and blanks the table.
        mResTr77 = res;
        mCurrentView = PROFITABILITYLAYOUT;

        mProfitabilityChartLayout1.setChartDataTR77_1(mResTr77);
        mProfitabilityChartLayout2.setChartDataTR77_2(mResTr77);

        setProfitabilityData();
    }

    /**
     * 수신한 데이터를 저장 및 각 차트를 갱신
     *
     * @param res - CTR_CI08
     */
    public void setUpdateDataTransfer(CTR_CI08 res) {
        // Stores growth data, makes growth current, feeds both growth charts, then redraws the
        // growth body and hides the others.
        mResTr78 = res;
        mCurrentView = GROWTHLAYOUT;

        mGrowthChartLayout1.setChartDataTR78_1(mResTr78);
        mGrowthChartLayout2.setChartDataTR78_2(mResTr78);

        setGrowthData();
    }

    /**
     * 수신한 데이터를 저장 및 각 차트를 갱신
     *
     * @param res - CTR_CI09
     */
    public void setUpdateDataTransfer(CTR_CI09 res) {
        // Stores stability data, makes stability current and refreshes its charts. Its table
        // refresh also re-reads mStabilityIfrsIndex for the reserve heading.
        mResTr79 = res;
        mCurrentView = STABILITYLAYOUT;

        mStabilityChartLayout1.setChartDataTR79_1(mResTr79);
        mStabilityChartLayout2.setChartDataTR79_2(mResTr79);

        setStabilityData();
    }

    /**
     * 수신한 데이터를 저장 및 각 차트를 갱신
     *
     * @param res - CTR_CI10
     */
    public void setUpdateDataTransfer(CTR_CI10 res) {
        // Stores activity data and makes activity current. Its table filler has no try/catch, so a
        // malformed response can throw out of this call.
        mResTr80 = res;
        mCurrentView = ACTIVITYLAYOUT;

        mActivityChartLayout1.setChartDataTR80_1(mResTr80);
        mActivityChartLayout2.setChartDataTR80_2(mResTr80);

        setActivityData();
    }

    /**
     * 수신한 데이터를 저장 및 각 차트를 갱신
     *
     * @param res - CTR_CI11
     */
    public void setUpdateDataTransfer(CTR_CI11 res) {
        // Stores value data, makes value current, feeds both value charts, then redraws the value
        // body.
        mResTr81 = res;
        mCurrentView = VALUELAYOUT;

        mValueChartLayout1.setChartDataTR81_1(mResTr81);
        mValueChartLayout2.setChartDataTR81_2(mResTr81);

        setValueData();
    }

    /**
     * 요청함수를 호출하는 클라스를 위한 delegate 인터페이스
     */
    public interface ICompIndicatorDelegate {
        /**
         * Implemented by the holder of this layout. This class only issues the calls, passing the
         * section's term index and standard index as strings, and it redraws a section when a
         * response arrives through the matching setUpdateDataTransfer overload. This one serves
         * profitability.
         */
        void requestCTR_S077(String termType, String ifrsType);

        /**
         * Growth request. It is sent from the growth tab, the growth year/quarter toggle and a
         * standard pick while growth is current.
         */
        void requestCTR_S078(String termType, String ifrsType);

        /**
         * Stability request. It is sent from the stability tab, the stability toggle and a
         * standard pick while stability is current.
         */
        void requestCTR_S079(String termType, String ifrsType);

        /**
         * Activity request. It is sent from the activity tab, the activity toggle and a standard
         * pick while activity is current.
         */
        void requestCTR_S080(String termType, String ifrsType);

        /**
         * Value request. It is sent from the value tab, the value toggle and a standard pick while
         * value is current.
         */
        void requestCTR_S081(String termType, String ifrsType);
    }

}
