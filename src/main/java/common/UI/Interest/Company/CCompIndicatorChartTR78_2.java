/*
 * Charts total asset growth and equity growth from each CTR_CI08 row as two bar series in percent.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_CI08;

import java.util.ArrayList;

/**
 * CTR_CI08 막대 차트: 총자산증가율, 자기자본증가율.
 */
public class CCompIndicatorChartTR78_2 extends CCompBarChartView {

	public CCompIndicatorChartTR78_2(Context context) {
		super(context);
	}

	public CCompIndicatorChartTR78_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChartDataTR78_2(CTR_CI08 data) {
		// Null data or rows give zero rows and an empty chart. valueE and valueH fill the two
		// series in row order, and each row's code labels its pair of bars.
		int count = data == null || data.rowList == null ? 0 : data.rowList.size();
		ArrayList<String> dates = new ArrayList<String>();
		float[][] values = new float[2][count];
		for (int i = 0; i < count; i++) {
			CTR_CI08.RowData row = data.rowList.get(i);
			dates.add(row.code);
			values[0][i] = (float) row.valueE;
			values[1][i] = (float) row.valueH;
		}
		setChartData("(%)", new String[] { "총자산증가율", "자기자본증가율" }, dates, values);
	}
}
