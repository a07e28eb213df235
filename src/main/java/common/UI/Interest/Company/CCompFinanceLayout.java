/*
 * Shows a company's financial statements in three switchable tabs: income statement, balance sheet
 * and cash flow. A tab tap, a yearly/quarterly toggle or an accounting-standard pick stores the
 * new choice and asks the delegate for fresh data. Results come back through the public
 * setUpdateDataTransfer overloads, which store the response, make its tab current and redraw the
 * charts and table. Each tab keeps its own term and standard index, and mCurrentView decides which
 * set getTermType, getIfrsType and the standard dialog use. The delegate can be null at any point;
 * requests are then skipped and only the local state changes.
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

import common.Data.Network.Res.CTR_CI04;
import common.Data.Network.Res.CTR_CI05;
import common.Data.Network.Res.CTR_CI06;
import common.UI.R;
import common.util.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Inflates its own layout into itself, so it can be built in code or from XML; the first two
 * constructors leave the delegate null until setDelegate is called.
 */
public class CCompFinanceLayout extends LinearLayout {
	/**
	 * Log tag passed to Logger when parsing a response or a dialog event fails.
	 */
	private final String TAG = CCompFinanceLayout.class.getSimpleName();

	/**
	 * Tab headers; exactly one is selected at a time, and each click handler sets all three so the
	 * selection stays exclusive.
	 */
	private View mTabIncome;
	private View mTabCompare;
	private View mTabFlow;

	/**
	 * Scrollable bodies of the three tabs; the table setters make one VISIBLE and the other two
	 * INVISIBLE, so the hidden ones still take up layout space.
	 */
	private ScrollView mIncomeBodyLayout;
	private ScrollView mCompareBodyLayout;
	private ScrollView mFlowBodyLayout;
	/**
	 * Charts exist only for the income and balance sheet tabs; the cash flow tab has a table only.
	 */
	private CCompFinanceChartTR74_1 mIncomeChartLayout1;
	private CCompFinanceChartTR74_2 mIncomeChartLayout2;
	private CCompFinanceChartTR75_1 mCompareChartLayout1;
	private CCompFinanceChartTR75_2 mCompareChartLayout2;
	/**
	 * Text views showing the chosen accounting standard; tapping one opens the selection dialog.
	 */
	private TextView mInComeIfrsBtn;
	private TextView mFlowIfrsBtn;
	private TextView mCompareIfrsBtn;
	/**
	 * Each body holds the same yearly and quarterly button ids, so these are found inside their
	 * own body rather than on the whole layout.
	 */
	private RadioButton mInComeYearly;
	private RadioButton mFlowYearly;
	private RadioButton mCompareYearly;
	private RadioButton mInComeQuarter;
	private RadioButton mFlowQuarter;
	private RadioButton mCompareQuarter;
	/**
	 * One shared handler for all six yearly/quarterly buttons; it tells them apart by identity.
	 */
	private View.OnClickListener mYearlyQuarterBtn;
	/**
	 * Shared handler for the three standard-name views; it opens the same dialog for each.
	 */
	private View.OnClickListener mIfrsClickListener;
	private ImageView mIncomeIfrsQuestionBtn;
	private ImageView mflowIfrsQuestionBtn;
	private ImageView mCompareIfrsQuestionBtn;
	/**
	 * Shared handler for the three question icons; it opens a tooltip placed from the tapped
	 * icon's on-screen bounds.
	 */
	private View.OnClickListener mIfrsQuestionClickListener;

	/**
	 * Dialog entries in display order; position i is sent as standard index i + 1, so these four
	 * map to indexes 1 to 4.
	 */
	private final String[] ifrsItems = { "K-GAAP (개별)", "K-GAAP (연결)", "K-IFRS (별도)", "K-IFRS (연결)" };
	/**
	 * Values of mCurrentView; note flow is 1 and compare is 2, the reverse of the tab order on
	 * screen.
	 */
	private final int INCOMELAYOUT = 0;
	private final int FLOWLAYOUT = 1;
	private final int COMPARELAYOUT = 2;
	/**
	 * Term index for yearly data; the comparison-column header treats 1 as yearly and any other
	 * value as quarterly.
	 */
	private final int DAYTYPEYEAR = 1;

	private LayoutInflater m_Inflater;
	private ICompFinanceDelegate mDelegate;
	private Context mContext;

	/**
	 * Callback used to load data; each method receives the term index and standard index as
	 * decimal strings, for example "1" and "4".
	 */
	public interface ICompFinanceDelegate {
		/**
		 * Requested for the income statement tab, whose response type is CTR_CI04.
		 */
		void requestCTR_S074(String strTerm, String strIfrsType);

		/**
		 * Requested for the balance sheet tab, whose response type is CTR_CI05.
		 */
		void requestCTR_S075(String strTerm, String strIfrsType);

		/**
		 * Requested for the cash flow tab, whose response type is CTR_CI06.
		 */
		void requestCTR_S076(String strTerm, String strIfrsType);
	}

	/**
	 * Tab whose data was stored last; starts at 0, so a new layout shows the income tab.
	 */
	private int mCurrentView;
	/**
	 * Term index per tab, parsed from the tapped button's tag; starts yearly for all three tabs.
	 */
	private int mIncomeIndex = DAYTYPEYEAR;
	private int mFlowIndex = DAYTYPEYEAR;
	private int mCompareIndex = DAYTYPEYEAR;
	/**
	 * Standard index per tab; 4 is the last entry of ifrsItems, since the dialog stores position +
	 * 1.
	 */
	private int mIncomeIfrsIndex = 4; // K-IFRS (연결)
	private int mFlowIfrsIndex = 4;
	private int mCompareIfrsIndex = 4;
	/**
	 * Latest response per tab; null until the first update for that tab, which the table setters
	 * treat like an empty result.
	 */
	private CTR_CI04 mResTr74;
	private CTR_CI05 mResTr75;
	private CTR_CI06 mResTr76;
	/**
	 * Replaced by a new dialog on every standard-name tap.
	 */
	private CCompListDialog mListDialog;

	// 증감 계산
	private Double getYearOnYearChange(Double dNewValue, Double dOldValue) {
		// Current minus previous, with unboxing, so a null argument throws a NullPointerException;
		// for 1234.56 and 1000.0 the result is about 234.56.
		return dNewValue - dOldValue;
	}

	/**
	 * Used for the value columns; 1234.56 becomes "1,234.6" with grouping and rounding taken from
	 * DecimalFormat and the default locale.
	 */
	private String formatOneDecimal(Double value) {
		return new DecimalFormat("###,##0.0").format(value);
	}

	/**
	 * Used for the change column, so differences keep two decimals, for example 234.56 stays
	 * "234.56".
	 */
	private String formatTwoDecimals(Double value) {
		return new DecimalFormat("###,##0.00").format(value);
	}

	/**
	 * Expects the text to start with at least six characters and keeps only the first six; text
	 * that is empty after trimming is returned as "".
	 */
	private String formatYearMonth(String strData) {
		strData = strData.trim();
		if (strData.length() > 0) {
			// "12345678" becomes "1234.56"; non-empty text shorter than six characters throws
			// StringIndexOutOfBoundsException, which the table setters catch and log.
			strData = String.format("%s.%s", strData.substring(0, 4), strData.substring(4, 6));
		}
		return strData;
	}

	/**
	 * Layout must be inflated before initView looks up the child views, and initView runs with no
	 * delegate, so no request is sent while building.
	 */
	public CCompFinanceLayout(Context context) {
		super(context);
		mContext = context;
		initLayout();
		initView();
		setUpdateInitData();
	}

	public CCompFinanceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initLayout();
		initView();
		setUpdateInitData();
	}

	/**
	 * The delegate is set only after initialisation, so the initial empty table draw never
	 * triggers a request.
	 */
	public CCompFinanceLayout(Context context, ICompFinanceDelegate delegate) {
		super(context);
		mContext = context;
		initLayout();
		initView();
		setUpdateInitData();
		mDelegate = delegate;
	}

	/**
	 * Inflates with attachToRoot true, making this LinearLayout the parent of the inflated views
	 * so findViewById on this works afterwards.
	 */
	private void initLayout() {
		m_Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_Inflater.inflate(R.layout.ui_interest_company_sub_finance, this, true);

		mTabIncome = (View) findViewById(R.id.Comp_Sub_Finance_Income_Tab);
		mTabIncome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every tab handler first marks itself selected, then stores a newly constructed
				// empty response, which switches mCurrentView and the visible body right away,
				// then asks for real data with that tab's saved term and standard.
				mTabIncome.setSelected(true);
				mTabCompare.setSelected(false);
				mTabFlow.setSelected(false);
				setUpdateDataTransfer(new CTR_CI04());
				if (mDelegate != null) {
					mDelegate.requestCTR_S074(String.valueOf(mIncomeIndex), String.valueOf(mIncomeIfrsIndex));
				}
			}
		});

		// This tab id is looked up by name through the resources at run time, so renaming it in
		// the layout is not caught at compile time and the lookup then finds no view.
		String strComp = "Comp_Sub_Finance_Compare_Tab";
		mTabCompare = (View) findViewById(mContext.getResources().getIdentifier(strComp, "id", mContext.getPackageName()));
		mTabCompare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabIncome.setSelected(false);
				mTabCompare.setSelected(true);
				mTabFlow.setSelected(false);
				setUpdateDataTransfer(new CTR_CI05());
				if (mDelegate != null) {
					mDelegate.requestCTR_S075(String.valueOf(mCompareIndex), String.valueOf(mCompareIfrsIndex));
				}
			}
		});

		mTabFlow = (View) findViewById(R.id.Comp_Sub_Finance_Flow_Tab);
		mTabFlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabIncome.setSelected(false);
				mTabCompare.setSelected(false);
				mTabFlow.setSelected(true);
				setUpdateDataTransfer(new CTR_CI06());
				if (mDelegate != null) {
					mDelegate.requestCTR_S076(String.valueOf(mFlowIndex), String.valueOf(mFlowIfrsIndex));
				}
			}
		});

		// 초기 설정
		mTabIncome.setSelected(true);
		// Matches mCurrentView starting at the income tab.
		mTabCompare.setSelected(false);
		mTabFlow.setSelected(false);
	}

	/**
	 * Must run before loadView, which attaches these fields to the views; attaching them first
	 * would install null listeners.
	 */
	private void initListener() {
		mIfrsClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIfrsSelectDlg(v);
			}
		};

		mIfrsQuestionClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Rect rect = new Rect();

				// Fills rect with the icon's visible area in screen coordinates, which the tooltip
				// uses to place itself.
				v.getGlobalVisibleRect(rect);

				CCompToolTipDialog tooltipDlg = new CCompToolTipDialog(mContext);
				tooltipDlg.showIfrsTooltip(rect);
			}
		};

		mYearlyQuarterBtn = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The tag must be a String holding an integer; any other tag makes the cast or
				// Integer.valueOf throw inside the click handler.
				if (v == mInComeYearly || v == mInComeQuarter) {
					// Tapping the button of the term already shown returns early, so no duplicate
					// request is sent and the checked states stay as they are.
					if (mIncomeIndex == Integer.valueOf((String) v.getTag()))
						return;

					// Only the index and checked state change here; the comparison header is
					// rewritten when the response arrives and the table is redrawn.
					mIncomeIndex = Integer.valueOf((String) v.getTag());
					if (v == mInComeYearly) {
						mInComeYearly.setChecked(true);
						mInComeQuarter.setChecked(false);
					} else {
						mInComeYearly.setChecked(false);
						mInComeQuarter.setChecked(true);
					}
					// The tag text is sent as is, so it matches the term index just parsed from
					// it.
					if (mDelegate != null) {
						mDelegate.requestCTR_S074(String.valueOf(v.getTag()), String.valueOf(mIncomeIfrsIndex));
					}
				} else if (v == mCompareYearly || v == mCompareQuarter) {
					if (mCompareIndex == Integer.valueOf((String) v.getTag()))
						return;

					mCompareIndex = Integer.valueOf((String) v.getTag());
					if (v == mCompareYearly) {
						mCompareYearly.setChecked(true);
						mCompareQuarter.setChecked(false);
					} else {
						mCompareYearly.setChecked(false);
						mCompareQuarter.setChecked(true);
					}
					if (mDelegate != null) {
						mDelegate.requestCTR_S075(String.valueOf(v.getTag()), String.valueOf(mCompareIfrsIndex));
					}
				} else if (v == mFlowYearly || v == mFlowQuarter) {
					if (mFlowIndex == Integer.valueOf((String) v.getTag()))
						return;

					mFlowIndex = Integer.valueOf((String) v.getTag());
					if (v == mFlowYearly) {
						mFlowYearly.setChecked(true);
						mFlowQuarter.setChecked(false);
					} else {
						mFlowYearly.setChecked(false);
						mFlowQuarter.setChecked(true);
					}
					if (mDelegate != null) {
						mDelegate.requestCTR_S076(String.valueOf(v.getTag()), String.valueOf(mFlowIfrsIndex));
					}
				}
			}
		};
	}

	private void initView() {
		// Order matters: listeners are created, then attached as views are found, then the initial
		// empty data is drawn.
		initListener();
		loadView();

		// 초기 데이터 설정
		setChartViewData();
		// With mCurrentView at 0 and no response yet, this shows the income body with empty cells
		// and the yearly header text.
		setTableViewData();
	}

	/**
	 * Looks up every control once and stores it; the table setters instead look up their cells on
	 * each call.
	 */
	private void loadView() {
		mIncomeBodyLayout = (ScrollView) findViewById(R.id.Comp_Sub_Finance_Income_Body_Layout);
		mCompareBodyLayout = (ScrollView) findViewById(R.id.Comp_Sub_Finance_Compare_Body_Layout);
		mFlowBodyLayout = (ScrollView) findViewById(R.id.Comp_Sub_Finance_Flow_Body_Layout);

		// The same id is found in three bodies, so scoping the lookup to each body gives three
		// different buttons.
		mInComeYearly = (RadioButton) mIncomeBodyLayout.findViewById(R.id.Comp_Sub_Yearly_Btn);
		mFlowYearly = (RadioButton) mFlowBodyLayout.findViewById(R.id.Comp_Sub_Yearly_Btn);
		mCompareYearly = (RadioButton) mCompareBodyLayout.findViewById(R.id.Comp_Sub_Yearly_Btn);

		mInComeQuarter = (RadioButton) mIncomeBodyLayout.findViewById(R.id.Comp_Sub_Quarter_Btn);
		mFlowQuarter = (RadioButton) mFlowBodyLayout.findViewById(R.id.Comp_Sub_Quarter_Btn);
		mCompareQuarter = (RadioButton) mCompareBodyLayout.findViewById(R.id.Comp_Sub_Quarter_Btn);

		// All six buttons share one handler, which compares the clicked view with these fields to
		// decide which tab it belongs to.
		mInComeYearly.setOnClickListener(mYearlyQuarterBtn);
		mFlowYearly.setOnClickListener(mYearlyQuarterBtn);
		mCompareYearly.setOnClickListener(mYearlyQuarterBtn);
		mInComeQuarter.setOnClickListener(mYearlyQuarterBtn);
		mFlowQuarter.setOnClickListener(mYearlyQuarterBtn);
		mCompareQuarter.setOnClickListener(mYearlyQuarterBtn);

		mInComeIfrsBtn = (TextView) mIncomeBodyLayout.findViewById(R.id.Comp_Ifrs_Name);
		mFlowIfrsBtn = (TextView) mFlowBodyLayout.findViewById(R.id.Comp_Ifrs_Name);
		mCompareIfrsBtn = (TextView) mCompareBodyLayout.findViewById(R.id.Comp_Ifrs_Name);

		mInComeIfrsBtn.setOnClickListener(mIfrsClickListener);
		mFlowIfrsBtn.setOnClickListener(mIfrsClickListener);
		mCompareIfrsBtn.setOnClickListener(mIfrsClickListener);

		mIncomeIfrsQuestionBtn = (ImageView) mIncomeBodyLayout.findViewById(R.id.Question_Button);
		mflowIfrsQuestionBtn = (ImageView) mFlowBodyLayout.findViewById(R.id.Question_Button);
		mCompareIfrsQuestionBtn = (ImageView) mCompareBodyLayout.findViewById(R.id.Question_Button);

		mIncomeIfrsQuestionBtn.setOnClickListener(mIfrsQuestionClickListener);
		mflowIfrsQuestionBtn.setOnClickListener(mIfrsQuestionClickListener);
		mCompareIfrsQuestionBtn.setOnClickListener(mIfrsQuestionClickListener);

		// Casts assume the layout declares these ids as the chart classes; a different view type
		// there throws ClassCastException during construction.
		mIncomeChartLayout1 = (CCompFinanceChartTR74_1) findViewById(R.id.Comp_Sub_Finance_Income_Chart_Layout1);
		mIncomeChartLayout2 = (CCompFinanceChartTR74_2) findViewById(R.id.Comp_Sub_Finance_Income_Chart_Layout2);
		mCompareChartLayout1 = (CCompFinanceChartTR75_1) findViewById(R.id.Comp_Sub_Finance_Compare_Chart_Layout1);
		mCompareChartLayout2 = (CCompFinanceChartTR75_2) findViewById(R.id.Comp_Sub_Finance_Compare_Chart_Layout2);
	}

	/**
	 * Passes the stored response, possibly null, to both charts of the current tab; the cash flow
	 * tab has no case and nothing is drawn for it.
	 */
	private void setChartViewData() {
		switch (mCurrentView) {
		case INCOMELAYOUT:
			mIncomeChartLayout1.setChartDataTR74_1(mResTr74);
			mIncomeChartLayout2.setChartDataTR74_2(mResTr74);
			break;
		case COMPARELAYOUT:
			mCompareChartLayout1.setChartDataTR75_1(mResTr75);
			mCompareChartLayout2.setChartDataTR75_2(mResTr75);
			break;
		}
	}

	/**
	 * Fills the income table: row 0 of the response goes to the middle column, row 1 to the first
	 * column, and the third column shows row 0 minus row 1.
	 */
	private void setImcomeData() {
		// Switching visibility here is what actually changes the visible tab body whenever income
		// data is stored.
		mIncomeBodyLayout.setVisibility(VISIBLE);
		mCompareBodyLayout.setVisibility(INVISIBLE);
		mFlowBodyLayout.setVisibility(INVISIBLE);

		TextView tvCompSubIncomeBodyDate1 = (TextView) findViewById(R.id.Comp_Sub_Finance_Income_Body_date1);
		TextView tvCompSubIncomeBodyDate2 = (TextView) findViewById(R.id.Comp_Sub_Finance_Income_Body_date2);
		TextView tvCompSubFinanceIncomeBodySales1 = (TextView) findViewById(R.id.Comp_Sub_Finance_Income_Body_sales1);
		TextView tvCompSubFinanceIncomeBodySales2 = (TextView) findViewById(R.id.Comp_Sub_Finance_Income_Body_sales2);
		TextView tvCompSubFinanceIncomeBodySales3 = (TextView) findViewById(R.id.Comp_Sub_Finance_Income_Body_sales3);
		TextView tvCompSubFinanceIncomeBodySalesPrimCost1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_salesPrimeCost1);
		TextView tvCompSubFinanceIncomeBodySalesPrimCost2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_salesPrimeCost2);
		TextView tvCompSubFinanceIncomeBodySalesPrimCost3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_salesPrimeCost3);
		TextView tvCompSubFinanceIncomeBodySalesTotalProfit1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_salesTotalProfit1);
		TextView tvCompSubFinanceIncomeBodySalesTotalProfit2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_salesTotalProfit2);
		TextView tvCompSubFinanceIncomeBodySalesTotalProfit3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_salesTotalProfit3);
		TextView tvCompSubFinanceIncomeBodySellManageCos1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_sellManageCos1);
		TextView tvCompSubFinanceIncomeBodySellManageCos2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_sellManageCos2);
		TextView tvCompSubFinanceIncomeBodySellManageCos3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_sellManageCos3);
		TextView tvCompSubFinanceIncomeBodyOperProfit1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_operProfit1);
		TextView tvCompSubFinanceIncomeBodyOperProfit2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_operProfit2);
		TextView tvCompSubFinanceIncomeBodyOperProfit3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_operProfit3);
		TextView tvCompSubFinanceIncomeBodyPrevOperProfit1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_prevOperProfit1);
		TextView tvCompSubFinanceIncomeBodyPrevOperProfit2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_prevOperProfit2);
		TextView tvCompSubFinanceIncomeBodyPrevOperProfit3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_prevOperProfit3);
		TextView tvCompSubFinanceIncomeBodyNetProfit1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_netProfit1);
		TextView tvCompSubFinanceIncomeBodyNetProfit2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_netProfit2);
		TextView tvCompSubFinanceIncomeBodyNetProfit3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Income_Body_netProfit3);
		TextView tvCompSubFinanceIncomeBodyDate3 = (TextView) findViewById(R.id.Comp_Sub_Finance_Income_Body_date3);

		// Header of the change column: term index 1 reads as change versus the prior year, any
		// other value as change versus the prior quarter.
		tvCompSubFinanceIncomeBodyDate3.setText(mIncomeIndex == 1 ? "전년대비" : "전분기대비");

		// A null response or a count of 0 clears every cell; a count of 1 fills only the middle
		// column.
		if (mResTr74 != null && mResTr74.count > 0) {
			// Any parse or index failure stops filling at that cell and is logged; cells already
			// written keep their new text and the rest keep whatever they showed before.
			try {
				// 첫번째 row
				tvCompSubIncomeBodyDate2.setText("" + formatYearMonth(mResTr74.rowList.get(0).code));
				// Values are numeric strings parsed with Double.valueOf, so an empty or
				// comma-grouped string throws NumberFormatException and lands in the catch.
				tvCompSubFinanceIncomeBodySales2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(0).valueG)));
				tvCompSubFinanceIncomeBodySalesPrimCost2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(0).valueH)));
				tvCompSubFinanceIncomeBodySalesTotalProfit2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(0).valueI)));
				tvCompSubFinanceIncomeBodySellManageCos2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(0).valueJ)));
				tvCompSubFinanceIncomeBodyOperProfit2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(0).valueK)));
				tvCompSubFinanceIncomeBodyPrevOperProfit2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(0).valueL)));
				tvCompSubFinanceIncomeBodyNetProfit2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(0).valueM)));

				// 두번째 row
				if (mResTr74.count > 1) {
					// Row 1 is read only when count exceeds 1, which avoids reading past a one-row
					// list.
					tvCompSubIncomeBodyDate1.setText("" + formatYearMonth(mResTr74.rowList.get(1).code));
					tvCompSubFinanceIncomeBodySales1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(1).valueG)));
					// Example: row 0 "1234.56" and row 1 "1000" give "1,234.6", "1,000.0" and a
					// change of "234.56".
					tvCompSubFinanceIncomeBodySales3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr74.rowList.get(0).valueG),
									Double.valueOf(mResTr74.rowList.get(1).valueG))));

					tvCompSubFinanceIncomeBodySalesPrimCost1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(1).valueH)));
					tvCompSubFinanceIncomeBodySalesPrimCost3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr74.rowList.get(0).valueH),
									Double.valueOf(mResTr74.rowList.get(1).valueH))));

					tvCompSubFinanceIncomeBodySalesTotalProfit1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(1).valueI)));
					tvCompSubFinanceIncomeBodySalesTotalProfit3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr74.rowList.get(0).valueI),
									Double.valueOf(mResTr74.rowList.get(1).valueI))));

					tvCompSubFinanceIncomeBodySellManageCos1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(1).valueJ)));
					tvCompSubFinanceIncomeBodySellManageCos3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr74.rowList.get(0).valueJ),
									Double.valueOf(mResTr74.rowList.get(1).valueJ))));

					tvCompSubFinanceIncomeBodyOperProfit1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(1).valueK)));
					tvCompSubFinanceIncomeBodyOperProfit3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr74.rowList.get(0).valueK),
									Double.valueOf(mResTr74.rowList.get(1).valueK))));

					tvCompSubFinanceIncomeBodyPrevOperProfit1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(1).valueL)));
					tvCompSubFinanceIncomeBodyPrevOperProfit3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr74.rowList.get(0).valueL),
									Double.valueOf(mResTr74.rowList.get(1).valueL))));

					tvCompSubFinanceIncomeBodyNetProfit1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr74.rowList.get(1).valueM)));
					tvCompSubFinanceIncomeBodyNetProfit3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr74.rowList.get(0).valueM),
									Double.valueOf(mResTr74.rowList.get(1).valueM))));
				}
			} catch (Exception e) {
				// Logged and swallowed, so a bad response leaves the table partly filled rather
				// than crashing the view.
				Logger.log(TAG, "setImcomeData() mResTr74 : ", e);
			}
		} else {
			// Empty state: all cells, including the change column, are blanked, but the change
			// header set above stays.
			tvCompSubIncomeBodyDate2.setText("");
			tvCompSubFinanceIncomeBodySales2.setText("");
			tvCompSubFinanceIncomeBodySalesPrimCost2.setText("");
			tvCompSubFinanceIncomeBodySalesTotalProfit2.setText("");
			tvCompSubFinanceIncomeBodySellManageCos2.setText("");
			tvCompSubFinanceIncomeBodyOperProfit2.setText("");
			tvCompSubFinanceIncomeBodyPrevOperProfit2.setText("");
			tvCompSubFinanceIncomeBodyNetProfit2.setText("");

			tvCompSubIncomeBodyDate1.setText("");
			tvCompSubFinanceIncomeBodySales1.setText("");
			tvCompSubFinanceIncomeBodySales3.setText("");
			tvCompSubFinanceIncomeBodySalesPrimCost1.setText("");
			tvCompSubFinanceIncomeBodySalesPrimCost3.setText("");
			tvCompSubFinanceIncomeBodySalesTotalProfit1.setText("");
			tvCompSubFinanceIncomeBodySalesTotalProfit3.setText("");
			tvCompSubFinanceIncomeBodySellManageCos1.setText("");
			tvCompSubFinanceIncomeBodySellManageCos3.setText("");
			tvCompSubFinanceIncomeBodyOperProfit1.setText("");
			tvCompSubFinanceIncomeBodyOperProfit3.setText("");
			tvCompSubFinanceIncomeBodyPrevOperProfit1.setText("");
			tvCompSubFinanceIncomeBodyPrevOperProfit3.setText("");
			tvCompSubFinanceIncomeBodyNetProfit1.setText("");
			tvCompSubFinanceIncomeBodyNetProfit3.setText("");
		}
	}

	/**
	 * Fills the balance sheet table with the same column rule as the income table: row 0 in the
	 * middle, row 1 first, their difference third.
	 */
	private void setCompareData() {
		mIncomeBodyLayout.setVisibility(INVISIBLE);
		mCompareBodyLayout.setVisibility(VISIBLE);
		mFlowBodyLayout.setVisibility(INVISIBLE);

		TextView tvCompSubCompareBodyDate1 = (TextView) findViewById(R.id.Comp_Sub_Finance_Compare_Body_date1);
		TextView tvCompSubCompareBodyDate2 = (TextView) findViewById(R.id.Comp_Sub_Finance_Compare_Body_date2);
		TextView tvCompSubFinanceCompareBodyTotalAssets1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_totalAssets1);
		TextView tvCompSubFinanceCompareBodyTotalAssets2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_totalAssets2);
		TextView tvCompSubFinanceCompareBodyTotalAssets3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_totalAssets3);
		TextView tvCompSubFinanceCompareBodyCurrentAssets1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_currentAssets1);
		TextView tvCompSubFinanceCompareBodyCurrentAssets2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_currentAssets2);
		TextView tvCompSubFinanceCompareBodyCurrentAssets3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_currentAssets3);
		TextView tvCompSubFinanceCompareBodyNotCurrentAssets1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_notCurrentAssets1);
		TextView tvCompSubFinanceCompareBodyNotCurrentAssets2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_notCurrentAssets2);
		TextView tvCompSubFinanceCompareBodyNotCurrentAssets3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_notCurrentAssets3);
		TextView tvCompSubFinanceCompareBodyTotalLiability1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_totalLiability1);
		TextView tvCompSubFinanceCompareBodyTotalLiability2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_totalLiability2);
		TextView tvCompSubFinanceCompareBodyTotalLiability3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_totalLiability3);
		TextView tvCompSubFinanceCompareBodyTotalCapital1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_totalCapital1);
		TextView tvCompSubFinanceCompareBodyTotalCapital2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_totalCapital2);
		TextView tvCompSubFinanceCompareBodyTotalCapital3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_totalCapital3);
		TextView tvCompSubFinanceCompareBodyDate3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Compare_Body_date3);

		// Same header rule as the income table, using the balance sheet tab's own term index.
		tvCompSubFinanceCompareBodyDate3.setText(mCompareIndex == 1 ? "전년대비" : "전분기대비");

		// Null or zero-count response clears all cells; a count of 1 fills only the middle column.
		if (mResTr75 != null && mResTr75.count > 0) {
			try {
				// 첫번째 row
				tvCompSubCompareBodyDate2.setText("" + formatYearMonth(mResTr75.rowList.get(0).code));
				// Total assets come from valueB, current assets from valueF, non-current from
				// valueG, liabilities from valueC and capital from valueH, not in alphabetical
				// order.
				tvCompSubFinanceCompareBodyTotalAssets2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr75.rowList.get(0).valueB)));
				tvCompSubFinanceCompareBodyCurrentAssets2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr75.rowList.get(0).valueF)));
				tvCompSubFinanceCompareBodyNotCurrentAssets2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr75.rowList.get(0).valueG)));
				tvCompSubFinanceCompareBodyTotalLiability2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr75.rowList.get(0).valueC)));
				tvCompSubFinanceCompareBodyTotalCapital2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr75.rowList.get(0).valueH)));

				// 두번째 row
				if (mResTr75.count > 1) {
					tvCompSubCompareBodyDate1.setText("" + formatYearMonth(mResTr75.rowList.get(1).code));
					tvCompSubFinanceCompareBodyTotalAssets1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr75.rowList.get(1).valueB)));
					// Change is row 0 minus row 1 formatted with two decimals, so a drop shows as
					// a negative number.
					tvCompSubFinanceCompareBodyTotalAssets3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr75.rowList.get(0).valueB),
									Double.valueOf(mResTr75.rowList.get(1).valueB))));

					tvCompSubFinanceCompareBodyCurrentAssets1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr75.rowList.get(1).valueF)));
					tvCompSubFinanceCompareBodyCurrentAssets3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr75.rowList.get(0).valueF),
									Double.valueOf(mResTr75.rowList.get(1).valueF))));

					tvCompSubFinanceCompareBodyNotCurrentAssets1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr75.rowList.get(1).valueG)));
					tvCompSubFinanceCompareBodyNotCurrentAssets3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr75.rowList.get(0).valueG),
									Double.valueOf(mResTr75.rowList.get(1).valueG))));

					tvCompSubFinanceCompareBodyTotalLiability1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr75.rowList.get(1).valueC)));
					tvCompSubFinanceCompareBodyTotalLiability3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr75.rowList.get(0).valueC),
									Double.valueOf(mResTr75.rowList.get(1).valueC))));

					tvCompSubFinanceCompareBodyTotalCapital1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr75.rowList.get(1).valueH)));
					tvCompSubFinanceCompareBodyTotalCapital3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr75.rowList.get(0).valueH),
									Double.valueOf(mResTr75.rowList.get(1).valueH))));
				}
			} catch (Exception e) {
				// Logged and swallowed; cells filled before the failure keep their new values.
				Logger.log(TAG, "setCompareData() mResTr75 : ", e);
			}
		} else {
			// Empty state blanks every balance sheet cell.
			tvCompSubCompareBodyDate2.setText("");
			tvCompSubFinanceCompareBodyTotalAssets2.setText("");
			tvCompSubFinanceCompareBodyCurrentAssets2.setText("");
			tvCompSubFinanceCompareBodyNotCurrentAssets2.setText("");
			tvCompSubFinanceCompareBodyTotalLiability2.setText("");
			tvCompSubFinanceCompareBodyTotalCapital2.setText("");

			tvCompSubCompareBodyDate1.setText("");
			tvCompSubFinanceCompareBodyTotalAssets1.setText("");
			tvCompSubFinanceCompareBodyTotalAssets3.setText("");
			tvCompSubFinanceCompareBodyCurrentAssets1.setText("");
			tvCompSubFinanceCompareBodyCurrentAssets3.setText("");
			tvCompSubFinanceCompareBodyNotCurrentAssets1.setText("");
			tvCompSubFinanceCompareBodyNotCurrentAssets3.setText("");
			tvCompSubFinanceCompareBodyTotalLiability1.setText("");
			tvCompSubFinanceCompareBodyTotalLiability3.setText("");
			tvCompSubFinanceCompareBodyTotalCapital1.setText("");
			tvCompSubFinanceCompareBodyTotalCapital3.setText("");
		}
	}

	/**
	 * Fills the cash flow table with the same layout rules: row 0 middle, row 1 first, difference
	 * third; this tab has no chart.
	 */
	private void setFlowData() {
		mIncomeBodyLayout.setVisibility(INVISIBLE);
		mCompareBodyLayout.setVisibility(INVISIBLE);
		mFlowBodyLayout.setVisibility(VISIBLE);

		TextView tvCompSubFlowBodyDate1 = (TextView) findViewById(R.id.Comp_Sub_Finance_Flow_Body_date1);
		TextView tvCompSubFlowBodyDate2 = (TextView) findViewById(R.id.Comp_Sub_Finance_Flow_Body_date2);
		TextView tvCompSubFinanceFlowBodyCashFlowFromOperatings1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Flow_Body_cashFlowFromOperatings1);
		TextView tvCompSubFinanceFlowBodyCashFlowFromOperatings2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Flow_Body_cashFlowFromOperatings2);
		TextView tvCompSubFinanceFlowBodyCashFlowFromOperatings3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Flow_Body_cashFlowFromOperatings3);
		TextView tvCompSubFinanceFlowBodyCashFlowFromInvesting1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Flow_Body_cashFlowFromInvesting1);
		TextView tvCompSubFinanceFlowBodyCashFlowFromInvesting2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Flow_Body_cashFlowFromInvesting2);
		TextView tvCompSubFinanceFlowBodyCashFlowFromInvesting3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Flow_Body_cashFlowFromInvesting3);
		TextView tvCompSubFinanceFlowBodyCashFlowFromFinancing1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Flow_Body_cashFlowFromFinancing1);
		TextView tvCompSubFinanceFlowBodyCashFlowFromFinancing2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Flow_Body_cashFlowFromFinancing2);
		TextView tvCompSubFinanceFlowBodyCashFlowFromFinancing3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Flow_Body_cashFlowFromFinancing3);
		TextView tvCompSubFinanceFlowBodyCasGrowth1 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Flow_Body_cashGrowth1);
		TextView tvCompSubFinanceFlowBodyCasGrowth2 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Flow_Body_cashGrowth2);
		TextView tvCompSubFinanceFlowBodyCasGrowth3 = (TextView) findViewById(
				R.id.Comp_Sub_Finance_Flow_Body_cashGrowth3);
		TextView tvCompSubFlowBodyDate3 = (TextView) findViewById(R.id.Comp_Sub_Finance_Flow_Body_date3);

		// Header uses the cash flow tab's own term index, independent of the other tabs.
		tvCompSubFlowBodyDate3.setText(mFlowIndex == 1 ? "전년대비" : "전분기대비");

		// Null or zero-count response blanks the table; one row fills only the middle column.
		if (mResTr76 != null && mResTr76.count > 0) {
			try {
				// 첫번째 row
				tvCompSubFlowBodyDate2.setText("" + formatYearMonth(mResTr76.rowList.get(0).code));
				// Operating, investing and financing flows come from valueB, valueC and valueD,
				// and the growth row from valueF, skipping valueE.
				tvCompSubFinanceFlowBodyCashFlowFromOperatings2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr76.rowList.get(0).valueB)));
				tvCompSubFinanceFlowBodyCashFlowFromInvesting2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr76.rowList.get(0).valueC)));
				tvCompSubFinanceFlowBodyCashFlowFromFinancing2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr76.rowList.get(0).valueD)));
				tvCompSubFinanceFlowBodyCasGrowth2
						.setText("" + formatOneDecimal(Double.valueOf(mResTr76.rowList.get(0).valueF)));

				// 두번째 row
				if (mResTr76.count > 1) {
					tvCompSubFlowBodyDate1.setText("" + formatYearMonth(mResTr76.rowList.get(1).code));
					tvCompSubFinanceFlowBodyCashFlowFromOperatings1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr76.rowList.get(1).valueB)));
					tvCompSubFinanceFlowBodyCashFlowFromOperatings3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr76.rowList.get(0).valueB),
									Double.valueOf(mResTr76.rowList.get(1).valueB))));

					tvCompSubFinanceFlowBodyCashFlowFromInvesting1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr76.rowList.get(1).valueC)));
					tvCompSubFinanceFlowBodyCashFlowFromInvesting3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr76.rowList.get(0).valueC),
									Double.valueOf(mResTr76.rowList.get(1).valueC))));

					tvCompSubFinanceFlowBodyCashFlowFromFinancing1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr76.rowList.get(1).valueD)));
					tvCompSubFinanceFlowBodyCashFlowFromFinancing3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr76.rowList.get(0).valueD),
									Double.valueOf(mResTr76.rowList.get(1).valueD))));

					tvCompSubFinanceFlowBodyCasGrowth1
							.setText("" + formatOneDecimal(Double.valueOf(mResTr76.rowList.get(1).valueF)));
					// Same two-decimal difference as the other rows, so each change cell is row 0
					// minus row 1.
					tvCompSubFinanceFlowBodyCasGrowth3
							.setText("" + formatTwoDecimals(getYearOnYearChange(Double.valueOf(mResTr76.rowList.get(0).valueF),
									Double.valueOf(mResTr76.rowList.get(1).valueF))));
				}
			} catch (Exception e) {
				// Logged and swallowed, leaving earlier cells filled.
				Logger.log(TAG, "setFlowData() mResTr76 : ", e);
			}
		} else {
			// Empty state blanks every cash flow cell.
			tvCompSubFlowBodyDate2.setText("");
			tvCompSubFinanceFlowBodyCashFlowFromOperatings2.setText("");
			tvCompSubFinanceFlowBodyCashFlowFromInvesting2.setText("");
			tvCompSubFinanceFlowBodyCashFlowFromFinancing2.setText("");
			tvCompSubFinanceFlowBodyCasGrowth2.setText("");

			tvCompSubFlowBodyDate1.setText("");
			tvCompSubFinanceFlowBodyCashFlowFromOperatings1.setText("");
			tvCompSubFinanceFlowBodyCashFlowFromOperatings3.setText("");
			tvCompSubFinanceFlowBodyCashFlowFromInvesting1.setText("");
			tvCompSubFinanceFlowBodyCashFlowFromInvesting3.setText("");
			tvCompSubFinanceFlowBodyCashFlowFromFinancing1.setText("");
			tvCompSubFinanceFlowBodyCashFlowFromFinancing3.setText("");
			tvCompSubFinanceFlowBodyCasGrowth1.setText("");
			tvCompSubFinanceFlowBodyCasGrowth3.setText("");
		}
	}

	/**
	 * Picks the table setter for mCurrentView; each setter also switches which body is visible, so
	 * this is what shows the chosen tab.
	 */
	private void setTableViewData() {
		switch (mCurrentView) {
		case INCOMELAYOUT:
			setImcomeData();
			break;
		case COMPARELAYOUT:
			setCompareData();
			break;
		case FLOWLAYOUT:
			setFlowData();
			break;
		}
	}

	/**
	 * Puts all three tabs back to yearly; it runs after initView, so the header drawn during
	 * construction comes from the field initialisers, which hold the same value.
	 */
	private void setUpdateInitData() {
		// 초기값은 연간
		mIncomeIndex = DAYTYPEYEAR;
		mFlowIndex = DAYTYPEYEAR;
		mCompareIndex = DAYTYPEYEAR;
	}

	/**
	 * Builds the list from ifrsItems each time and applies the pick to the current tab, not to the
	 * tapped view; the passed view is not used.
	 */
	private void showIfrsSelectDlg(View view) {
		ArrayList<CCompMyCommonItem> itemList = new ArrayList<CCompMyCommonItem>();
		int nSize = ifrsItems.length;
		for (int i = 0; i < nSize; i++) {
			String strText = ifrsItems[i];
			// The second value is the position as a string, which lines up with the which argument
			// the dialog listener receives.
			itemList.add(new CCompMyCommonItem(strText, i + ""));
		}
		// Selection stores which + 1 as the standard index; for example picking the third entry
		// stores 3, sets the label to that entry and requests data for the current tab.
		mListDialog = CCompListDialog.makeCompListDialog(mContext, itemList, "선택", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (mCurrentView) {
				case INCOMELAYOUT:
					// Unlike the term handler, this does not skip a pick equal to the current
					// standard, so choosing the same entry requests again.
					mIncomeIfrsIndex = which + 1;
					mInComeIfrsBtn.setText(ifrsItems[which]);
					if (mDelegate != null) {
						mDelegate.requestCTR_S074(String.valueOf(mIncomeIndex), String.valueOf(mIncomeIfrsIndex));
					}
					break;
				case FLOWLAYOUT:
					mFlowIfrsIndex = which + 1;
					mFlowIfrsBtn.setText(ifrsItems[which]);
					if (mDelegate != null) {
						mDelegate.requestCTR_S076(String.valueOf(mFlowIndex), String.valueOf(mFlowIfrsIndex));
					}
					break;
				case COMPARELAYOUT:
					mCompareIfrsIndex = which + 1;
					mCompareIfrsBtn.setText(ifrsItems[which]);
					if (mDelegate != null) {
						mDelegate.requestCTR_S075(String.valueOf(mCompareIndex), String.valueOf(mCompareIfrsIndex));
					}
					break;
				// mCurrentView only ever holds the three constants, so this fallback to the income
				// tab is not reached by the shown code.
				default:
					Logger.log(TAG, "기본값 설정 - mListDialog 이벤트 흐름 확인 필요");

					mIncomeIfrsIndex = which + 1;
					mInComeIfrsBtn.setText(ifrsItems[which]);
					if (mDelegate != null) {
						mDelegate.requestCTR_S074(String.valueOf(mIncomeIndex), String.valueOf(mIncomeIfrsIndex));
					}
					break;
				}
			}
		});
		mListDialog.show();
	}

	/**
	 * Standard index of the current tab as a decimal string, for example "4" before any pick.
	 */
	public String getIfrsType() // IFRS TYPE
	{
		int nTypeIndex = -1;
		switch (mCurrentView) {
		case INCOMELAYOUT:
			nTypeIndex = mIncomeIfrsIndex;
			break;
		case FLOWLAYOUT:
			nTypeIndex = mFlowIfrsIndex;
			break;
		case COMPARELAYOUT:
			nTypeIndex = mCompareIfrsIndex;
			break;
		// Unreachable with the three constants; falls back to the income tab's value.
		default:
			Logger.log(TAG, "기본값 설정 - IfrsType 확인 필요");

			nTypeIndex = mIncomeIfrsIndex;
			break;
		}
		return String.valueOf(nTypeIndex);
	}

	/**
	 * Term index of the current tab as a decimal string, "1" for yearly; the same fallback to
	 * income applies.
	 */
	public String getTermType() // TERM TYPE
	{
		int nTypeIndex = -1;
		switch (mCurrentView) {
		case INCOMELAYOUT:
			nTypeIndex = mIncomeIndex;
			break;
		case FLOWLAYOUT:
			nTypeIndex = mFlowIndex;
			break;
		case COMPARELAYOUT:
			nTypeIndex = mCompareIndex;
			break;
		default:
			Logger.log(TAG, "기본값 설정 - TermType 확인 필요");

			nTypeIndex = mIncomeIndex;
			break;
		}
		return String.valueOf(nTypeIndex);
	}

	/**
	 * Only affects later taps and picks; nothing is requested when the delegate is set.
	 */
	public void setDelegate(ICompFinanceDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Entry point for income statement data; storing the response also makes the income tab
	 * current, so both charts and the table redraw from it.
	 */
	public void setUpdateDataTransfer(CTR_CI04 resTR) {
		// 손익계산서 (Income)
		mResTr74 = resTR;
		// Must be set before the redraw, since both setters choose what to draw from mCurrentView.
		mCurrentView = INCOMELAYOUT;

		// Charts first, then table; the table call also switches the visible body.
		setChartViewData();
		setTableViewData();
	}

	/**
	 * Entry point for balance sheet data; makes that tab current and redraws its charts and table.
	 */
	public void setUpdateDataTransfer(CTR_CI05 resTR) {
		// 재무상태표 (Compare)
		mResTr75 = resTR;
		mCurrentView = COMPARELAYOUT;

		setChartViewData();
		setTableViewData();
	}

	/**
	 * Entry point for cash flow data; makes that tab current, redraws only its table and leaves
	 * the charts untouched.
	 */
	public void setUpdateDataTransfer(CTR_CI06 resTR) {
		// 현금흐름표 (Flow)
		mResTr76 = resTR;
		mCurrentView = FLOWLAYOUT;

		setChartViewData();
		setTableViewData();
	}
}
