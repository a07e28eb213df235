/*
 * Charts revenue, operating profit and net profit from each CTR_CI04 row as three bar series in
 * 억원, sharing one axis.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_CI04;

import java.util.ArrayList;

/**
 * CTR_CI04 막대 차트: 매출액, 영업이익, 순이익.
 */
public class CCompFinanceChartTR74_1 extends CCompBarChartView {

	public CCompFinanceChartTR74_1(Context context) {
		super(context);
	}

	public CCompFinanceChartTR74_1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChartDataTR74_1(CTR_CI04 data) {
		// A null response or row list gives zero rows, so the chart clears and draws nothing.
		// Otherwise row i fills index i of every series, with row.code as its period label.
		int count = data == null || data.rowList == null ? 0 : data.rowList.size();
		ArrayList<String> dates = new ArrayList<String>();
		float[][] values = new float[3][count];
		for (int i = 0; i < count; i++) {
			CTR_CI04.RowData row = data.rowList.get(i);
			dates.add(row.code);
			values[0][i] = (float) row.valueG;
			values[1][i] = (float) row.valueK;
			values[2][i] = (float) row.valueM;
		}
		setChartData("(억원)", new String[] { "매출액", "영업이익", "순이익" }, dates, values);
	}
}
