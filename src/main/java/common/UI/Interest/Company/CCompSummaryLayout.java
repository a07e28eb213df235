/*
 * Shows a company's summary, made of text fields plus a chart, filled from a CI03 response. Each
 * constructor inflates the layout into this view and then binds the child views, and the
 * three-argument constructor also fills them at once. setUpdateDataTransfer replaces the held
 * response and refills everything. If setting any text throws, all text fields are blanked, but
 * the chart is still handed the same response.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.Network.Res.CTR_CI03;
import common.UI.R;
import common.util.Logger;

public class CCompSummaryLayout extends LinearLayout {
	protected static final String TAG = CCompSummaryLayout.class.getSimpleName();

	private LayoutInflater m_Inflater;
	private Context mContext;
	private TextView mMajorUpdateDateText;
	private CCompSummaryChartTR73 mMajorChartLayout;
	/**
	 * Response currently shown; while it is null, setDataView only logs a warning and leaves every
	 * view unchanged.
	 */
	private CTR_CI03 mResTR0073;

	//******************************************************************
	// Basic View
	//******************************************************************
	private TextView mSKind; // 업종
	private TextView mSMajor; // 주력 상품
	private TextView mBasicBodyEps; // EPS
	private TextView mBasicBodyPer;
	private TextView mBasicBodyDividendYield;
	private TextView mBasicBodyEstDate;

	public CCompSummaryLayout(Context context) {
		super(context);
		mContext = context;
		initLayout();
		initView();
	}

	public CCompSummaryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initLayout();
		initView();
	}

	/**
	 * Inflation must come before initView, because the findViewById calls there find nothing until
	 * the layout's children are attached to this view.
	 */
	public CCompSummaryLayout(Context context, CTR_CI03 res) {
		super(context);
		mContext = context;
		mResTR0073 = res;
		initLayout();
		initView();
		setDataView();
	}

	private void initBasicView() {
		mSKind = (TextView) this.findViewById(R.id.Comp_S_Kind);
		mSMajor = (TextView) this.findViewById(R.id.Comp_S_Major);
		mBasicBodyEps = (TextView) this.findViewById(R.id.Comp_Sub_Summary_Basic_Body_Eps);
		mBasicBodyPer = (TextView) this.findViewById(R.id.Comp_Sub_Summary_Basic_Body_Per);
		mBasicBodyDividendYield = (TextView) this.findViewById(R.id.Comp_Sub_Summary_Basic_Body_DividendYield);
		mBasicBodyEstDate = (TextView) this.findViewById(R.id.Comp_Sub_Summary_Basic_Body_EstDate);
	}

	private void initLayout() {
		m_Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the layout's children become children of this LinearLayout,
		// which is why findViewById on this finds them.
		m_Inflater.inflate(R.layout.ui_interest_company_sub_summary, this, true);
	}

	private void initView() {
		loadView();
	}

	private void loadView() {
		mMajorUpdateDateText = (TextView) findViewById(R.id.Comp_Sub_Summary_Major_Date);
		mMajorChartLayout = (CCompSummaryChartTR73) findViewById(R.id.Comp_Sub_Summary_Mojor_Chart_Layout);

		initBasicView();
	}

	/**
	 * Each date field passes through CCompanyUtil: estDate is cut at characters 0-4, 4-6 and 6-8
	 * and joined with slashes, and yyyymm becomes "(YYYY.MM)". A string too short to cut shows the
	 * dash placeholder instead of throwing here.
	 */
	private void setDataView() {
		if (mResTR0073 == null) {
			Logger.warn(TAG, "필요전문 CTR_CI03 값이 null임");
			return;
		}
		try {
			mSKind.setText(mResTR0073.indName);
			mSMajor.setText(mResTR0073.mainProduct);
			mBasicBodyEps.setText(mResTR0073.eps);
			mBasicBodyPer.setText(mResTR0073.per);
			mBasicBodyDividendYield.setText(mResTR0073.dividendYield);
			mBasicBodyEstDate.setText(CCompanyUtil.convertSlashDateStringYYMMDD(mResTR0073.estDate));
			mMajorUpdateDateText.setText(CCompanyUtil.convertDotWithParenthesesDateStringYYMM(mResTR0073.yyyymm));
		} catch (Exception e) {
			mSKind.setText("");
			mSMajor.setText("");
			mBasicBodyEps.setText("");
			mBasicBodyPer.setText("");
			mBasicBodyDividendYield.setText("");
			mBasicBodyEstDate.setText("");
			mMajorUpdateDateText.setText("");
		}

		// This call is outside the try, so the chart gets the response even when the text fields
		// were cleared.
		mMajorChartLayout.setChartDataTR73(mResTR0073);
	}

	/**
	 * CCompSummaryView first passes a freshly built CTR_CI03 here to reset the display, and later
	 * passes the real response.
	 */
	public void setUpdateDataTransfer(CTR_CI03 res) {
		mResTR0073 = res;
		setDataView();
	}
}
