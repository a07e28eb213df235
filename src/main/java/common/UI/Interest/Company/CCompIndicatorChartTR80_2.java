/*
 * Charts receivables turnover and inventory turnover from each CTR_CI10 row as two bar series in
 * 회.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_CI10;

import java.util.ArrayList;

/**
 * CTR_CI10 막대 차트: 매출채권회전율, 재고자산회전율.
 */
public class CCompIndicatorChartTR80_2 extends CCompBarChartView {

	public CCompIndicatorChartTR80_2(Context context) {
		super(context);
	}

	public CCompIndicatorChartTR80_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChartDataTR80_2(CTR_CI10 data) {
		// Null data or rows give zero rows and an empty chart. value2 and value3 fill the two
		// series in row order, and row.code labels each period.
		int count = data == null || data.rowList == null ? 0 : data.rowList.size();
		ArrayList<String> dates = new ArrayList<String>();
		float[][] values = new float[2][count];
		for (int i = 0; i < count; i++) {
			CTR_CI10.RowData row = data.rowList.get(i);
			dates.add(row.code);
			values[0][i] = (float) row.value2;
			values[1][i] = (float) row.value3;
		}
		setChartData("(회)", new String[] { "매출채권회전율", "재고자산회전율" }, dates, values);
	}
}
