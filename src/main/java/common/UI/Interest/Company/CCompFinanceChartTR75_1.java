/*
 * Charts total assets, liabilities and equity from each CTR_CI05 row as three bar series in 억원 on
 * one axis.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_CI05;

import java.util.ArrayList;

/**
 * CTR_CI05 막대 차트: 자산총계, 부채총계, 자본총계.
 */
public class CCompFinanceChartTR75_1 extends CCompBarChartView {

	public CCompFinanceChartTR75_1(Context context) {
		super(context);
	}

	public CCompFinanceChartTR75_1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChartDataTR75_1(CTR_CI05 data) {
		// Null data or rows give zero rows and an empty chart. Row i supplies index i of all three
		// series from valueG, valueC and valueH, with row.code as its period label.
		int count = data == null || data.rowList == null ? 0 : data.rowList.size();
		ArrayList<String> dates = new ArrayList<String>();
		float[][] values = new float[3][count];
		for (int i = 0; i < count; i++) {
			CTR_CI05.RowData row = data.rowList.get(i);
			dates.add(row.code);
			values[0][i] = (float) row.valueG;
			values[1][i] = (float) row.valueC;
			values[2][i] = (float) row.valueH;
		}
		setChartData("(억원)", new String[] { "자산총계", "부채총계", "자본총계" }, dates, values);
	}
}
