/*
 * Charts PER and PBR from each CTR_CI11 row as two bar series in 배 on one shared axis.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_CI11;

import java.util.ArrayList;

/**
 * CTR_CI11 막대 차트: PER, PBR.
 */
public class CCompIndicatorChartTR81_2 extends CCompBarChartView {

	public CCompIndicatorChartTR81_2(Context context) {
		super(context);
	}

	public CCompIndicatorChartTR81_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChartDataTR81_2(CTR_CI11 data) {
		// Null data or rows give zero rows and nothing is drawn. value4 and value5 fill the two
		// series in row order, labelled by each row's code.
		int count = data == null || data.rowList == null ? 0 : data.rowList.size();
		ArrayList<String> dates = new ArrayList<String>();
		float[][] values = new float[2][count];
		for (int i = 0; i < count; i++) {
			CTR_CI11.RowData row = data.rowList.get(i);
			dates.add(row.code);
			values[0][i] = (float) row.value4;
			values[1][i] = (float) row.value5;
		}
		setChartData("(배)", new String[] { "PER", "PBR" }, dates, values);
	}
}
