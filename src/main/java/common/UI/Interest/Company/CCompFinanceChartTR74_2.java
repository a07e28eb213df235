/*
 * Charts revenue growth and operating margin from each CTR_CI04 row as two bar series in percent.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_CI04;

import java.util.ArrayList;

/**
 * CTR_CI04 막대 차트: 매출액증가율, 영업이익률.
 */
public class CCompFinanceChartTR74_2 extends CCompBarChartView {

	public CCompFinanceChartTR74_2(Context context) {
		super(context);
	}

	public CCompFinanceChartTR74_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChartDataTR74_2(CTR_CI04 data) {
		// A null response or row list yields empty data and a blank chart. valueB and valueC feed
		// the two series, and each row's code becomes the label under its pair of bars.
		int count = data == null || data.rowList == null ? 0 : data.rowList.size();
		ArrayList<String> dates = new ArrayList<String>();
		float[][] values = new float[2][count];
		for (int i = 0; i < count; i++) {
			CTR_CI04.RowData row = data.rowList.get(i);
			dates.add(row.code);
			values[0][i] = (float) row.valueB;
			values[1][i] = (float) row.valueC;
		}
		setChartData("(%)", new String[] { "매출액증가율", "영업이익률" }, dates, values);
	}
}
