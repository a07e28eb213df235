/*
 * Shows company status as two tabs above one table. Pressing a tab only asks the delegate for
 * data. Later, the matching setUpdateDataTransfer overload rebuilds the table and moves the tab
 * highlight. The earnings view also shows a button whose dialog picks an accounting basis. The
 * choice is kept as a 1-based index in mIfrsIndex, and the earnings data is requested again with
 * that code.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import common.Data.Network.Res.CTR_CI01;
import common.Data.Network.Res.CTR_CI02;
import common.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 기업현황 화면 (CCompConditionView 의 본문).
 * "컨센서스" 탭은 CI01 (투자의견, 목표가, 시세 요약), "실적전망" 탭은 CI02 (연간/분기 실적과 추정치)를 표로 보인다.
 * 실적전망은 IFRS 구분(1~4, 기본 4: K-IFRS 연결)을 골라 다시 조회한다.
 */
public class CCompConditionLayout extends LinearLayout {

	/**
	 * Requests sent by the tab and basis buttons. Nothing comes back through them, so results must
	 * arrive through the setUpdateDataTransfer overloads.
	 */
	public interface ICompConditionDelegate {
		void requestCTR_S071();

		void requestCTR_S072(String ifrsType);
	}

	/**
	 * Entry i is sent as code i+1. For example, the last entry, K-IFRS (연결), is code 4, which is
	 * the default.
	 */
	private static final String[] IFRS_ITEMS = { "K-GAAP (개별)", "K-GAAP (연결)", "K-IFRS (별도)", "K-IFRS (연결)" };

	private final ICompConditionDelegate mDelegate;
	private final Button mConsensusTab;
	private final Button mEarningsTab;
	private final Button mIfrsButton;
	private final TableLayout mTable;

	/** 1 부터의 IFRS 구분 index */
	private int mIfrsIndex = 4;

	public CCompConditionLayout(Context context, ICompConditionDelegate delegate) {
		super(context);
		mDelegate = delegate;
		setOrientation(VERTICAL);

		LinearLayout tabs = new LinearLayout(context);
		mConsensusTab = addButton(tabs, "컨센서스");
		mEarningsTab = addButton(tabs, "실적전망");
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mIfrsButton = new Button(context);
		// mIfrsIndex is 1-based, so the default 4 shows IFRS_ITEMS[3].
		mIfrsButton.setText(IFRS_ITEMS[mIfrsIndex - 1]);
		// Stays hidden until earnings data arrives. Only the CI02 overload shows it, and the CI01
		// overload hides it again.
		mIfrsButton.setVisibility(View.GONE);
		addView(mIfrsButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mTable = new TableLayout(context);
		mTable.setStretchAllColumns(true);
		int pad = DisplayUtil.dipToPx(context, 8);
		mTable.setPadding(pad, pad, pad, pad);
		addView(mTable, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Tab clicks change neither highlight nor content. Both change only when the reply is
		// passed to setUpdateDataTransfer.
		mConsensusTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDelegate.requestCTR_S071();
			}
		});
		mEarningsTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the basis last chosen, so coming back to this tab keeps the earlier
				// choice.
				mDelegate.requestCTR_S072(getIfrsType());
			}
		});
		mIfrsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each item carries its code "1" to "4", but the dialog reports only the tapped
				// position. The handler below turns that position into the code by adding one.
				ArrayList<CCompMyCommonItem> items = new ArrayList<CCompMyCommonItem>();
				for (int i = 0; i < IFRS_ITEMS.length; i++) {
					items.add(new CCompMyCommonItem(IFRS_ITEMS[i], "" + (i + 1)));
				}
				CCompListDialog.makeCompListDialog(getContext(), items, "선택", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Tapping position 2, K-IFRS (별도), gives index 3. The button then shows
						// that label and the earnings data is requested again at once, even if the
						// same entry was picked.
						mIfrsIndex = which + 1;
						mIfrsButton.setText(IFRS_ITEMS[which]);
						mDelegate.requestCTR_S072(getIfrsType());
					}
				}).show();
			}
		});
	}

	private Button addButton(LinearLayout parent, String text) {
		Button button = new Button(getContext());
		button.setText(text);
		// Zero width with weight 1 makes the two tabs share the row equally.
		parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public String getIfrsType() {
		return String.valueOf(mIfrsIndex);
	}

	/**
	 * Null cells show as empty text and other cells are trimmed. The first cell is the row label,
	 * aligned left; the rest are values, aligned right.
	 */
	private void addRow(String... cells) {
		TableRow row = new TableRow(getContext());
		for (int i = 0; i < cells.length; i++) {
			TextView text = new TextView(getContext());
			text.setText(cells[i] == null ? "" : cells[i].trim());
			text.setGravity(i == 0 ? Gravity.LEFT : Gravity.RIGHT);
			row.addView(text);
		}
		mTable.addView(row);
	}

	/** 컨센서스 (CI01) */
	public void setUpdateDataTransfer(CTR_CI01 data) {
		mConsensusTab.setSelected(true);
		mEarningsTab.setSelected(false);
		mIfrsButton.setVisibility(View.GONE);
		// Clearing first stops rows from the other tab, or from an earlier reply, from piling up.
		mTable.removeAllViews();
		addRow("기준일", data.trdDate);
		addRow("투자의견", data.cnsRating);
		addRow("목표주가", data.cnsPrice);
		addRow("EPS", data.eps);
		addRow("PER", data.per);
		// Concatenating with "" turns cnsCnt into the String that addRow takes.
		addRow("참여기관수", "" + data.cnsCnt);
		addRow("종가", data.closePrice);
		addRow("52주 최고", data.highPrice52Week);
		addRow("52주 최저", data.lowPrice52Week);
		addRow("액면가", data.parPrice);
		addRow("거래량", data.accVolume);
		addRow("거래대금", data.accTurnover);
		addRow("시가총액", data.mktVal);
		addRow("유통비율", data.freeFloatRate);
		addRow("외국인보유율", data.frgnStkRate);
	}

	/** 실적전망 (CI02): 연간 실적/추정, 분기 실적/추정 */
	public void setUpdateDataTransfer(CTR_CI02 data) {
		mConsensusTab.setSelected(false);
		mEarningsTab.setSelected(true);
		mIfrsButton.setVisibility(View.VISIBLE);
		mTable.removeAllViews();
		// Header row: an empty corner cell, then the four period labels from data. They follow the
		// same column order as the YearP, YearE, QuarterP and QuarterE values in the rows below.
		addRow("", data.yymmYearP(), data.yymmYearE(), data.yymmQuarterP(), data.yymmQuarterE());
		addRow("매출액", data.salesYearP, data.salesYearE, data.salesQuarterP, data.salesQuarterE);
		addRow("영업이익", data.operProfitYearP, data.operProfitYearE, data.operProfitQuarterP, data.operProfitQuarterE);
		addRow("순이익", data.netProfitYearP, data.netProfitYearE, data.netProfitQuarterP, data.netProfitQuarterE);
		addRow("EPS", data.epsYearP, data.epsYearE, data.epsQuarterP, data.epsQuarterE);
	}
}
