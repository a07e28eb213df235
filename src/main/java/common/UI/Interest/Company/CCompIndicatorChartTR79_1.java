/*
 * Charts debt ratio and current ratio from each CTR_CI09 row as two bar series in percent.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_CI09;

import java.util.ArrayList;

/**
 * CTR_CI09 막대 차트: 부채비율, 유동비율.
 */
public class CCompIndicatorChartTR79_1 extends CCompBarChartView {

	public CCompIndicatorChartTR79_1(Context context) {
		super(context);
	}

	public CCompIndicatorChartTR79_1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChartDataTR79_1(CTR_CI09 data) {
		// A null response or row list yields empty data and a blank chart. value1 and value7 feed
		// the two series, and row.code becomes the period label.
		int count = data == null || data.rowList == null ? 0 : data.rowList.size();
		ArrayList<String> dates = new ArrayList<String>();
		float[][] values = new float[2][count];
		for (int i = 0; i < count; i++) {
			CTR_CI09.RowData row = data.rowList.get(i);
			dates.add(row.code);
			values[0][i] = (float) row.value1;
			values[1][i] = (float) row.value7;
		}
		setChartData("(%)", new String[] { "부채비율", "유동비율" }, dates, values);
	}
}
