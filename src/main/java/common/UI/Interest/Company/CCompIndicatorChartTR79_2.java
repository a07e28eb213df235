/*
 * Charts interest coverage and reserve ratio from each CTR_CI09 row as two bar series under a
 * percent unit.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_CI09;

import java.util.ArrayList;

/**
 * CTR_CI09 막대 차트: 이자보상배율, 유보율.
 */
public class CCompIndicatorChartTR79_2 extends CCompBarChartView {

	public CCompIndicatorChartTR79_2(Context context) {
		super(context);
	}

	public CCompIndicatorChartTR79_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChartDataTR79_2(CTR_CI09 data) {
		// Null data or rows give zero rows and nothing is drawn. value9 and value11 fill the two
		// series in row order, labelled by each row's code.
		int count = data == null || data.rowList == null ? 0 : data.rowList.size();
		ArrayList<String> dates = new ArrayList<String>();
		float[][] values = new float[2][count];
		for (int i = 0; i < count; i++) {
			CTR_CI09.RowData row = data.rowList.get(i);
			dates.add(row.code);
			values[0][i] = (float) row.value9;
			values[1][i] = (float) row.value11;
		}
		setChartData("(%)", new String[] { "이자보상배율", "유보율" }, dates, values);
	}
}
