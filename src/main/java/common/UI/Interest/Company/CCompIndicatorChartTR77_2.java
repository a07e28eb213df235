/*
 * Charts ROE and ROA from each CTR_CI07 row as two bar series in percent.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_CI07;

import java.util.ArrayList;

/**
 * CTR_CI07 막대 차트: ROE, ROA.
 */
public class CCompIndicatorChartTR77_2 extends CCompBarChartView {

	public CCompIndicatorChartTR77_2(Context context) {
		super(context);
	}

	public CCompIndicatorChartTR77_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChartDataTR77_2(CTR_CI07 data) {
		// Null data or rows give zero rows and nothing is drawn. Otherwise valueF and valueG fill
		// the ROE and ROA series in row order, and row.code becomes each period label.
		int count = data == null || data.rowList == null ? 0 : data.rowList.size();
		ArrayList<String> dates = new ArrayList<String>();
		float[][] values = new float[2][count];
		for (int i = 0; i < count; i++) {
			CTR_CI07.RowData row = data.rowList.get(i);
			dates.add(row.code);
			values[0][i] = (float) row.valueF;
			values[1][i] = (float) row.valueG;
		}
		setChartData("(%)", new String[] { "ROE", "ROA" }, dates, values);
	}
}
