/*
 * Charts revenue, operating profit and net profit growth from each CTR_CI08 row as three bar
 * series in percent.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_CI08;

import java.util.ArrayList;

/**
 * CTR_CI08 막대 차트: 매출액증가율, 영업이익증가율, 순이익증가율.
 */
public class CCompIndicatorChartTR78_1 extends CCompBarChartView {

	public CCompIndicatorChartTR78_1(Context context) {
		super(context);
	}

	public CCompIndicatorChartTR78_1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChartDataTR78_1(CTR_CI08 data) {
		// A null response or row list yields empty data and a blank chart. Row i puts valueB,
		// valueC and valueD into index i of the three series, labelled by row.code.
		int count = data == null || data.rowList == null ? 0 : data.rowList.size();
		ArrayList<String> dates = new ArrayList<String>();
		float[][] values = new float[3][count];
		for (int i = 0; i < count; i++) {
			CTR_CI08.RowData row = data.rowList.get(i);
			dates.add(row.code);
			values[0][i] = (float) row.valueB;
			values[1][i] = (float) row.valueC;
			values[2][i] = (float) row.valueD;
		}
		setChartData("(%)", new String[] { "매출액증가율", "영업이익증가율", "순이익증가율" }, dates, values);
	}
}
