/*
 * Turns a response body into a row count and a list of rows, each holding a code, four float
 * values and four whole numbers. The inherited parse splits the fixed part into bodyValueList,
 * whose first value becomes count. That count is copied to rowCount before parseRepeat fills
 * bodyValueRowList. Each non-empty row is read in the same order as the nine row codes in the
 * constructor.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CTR_CI10 extends CPacketBody {
	// 응답값 정의
	public final static String ActionID = "CI10";

	public CTR_CI10()
	{
		isZiped = false;
		int[] sendFields 		= {6, 1, 1};
		int[] bodyFields		= {1};
		// Nine codes, matching code plus value1 to value8 as read in parse, in the same order.
		int[] rowFileds			= {6, 15, 15, 15, 15, 15, 15, 15, 15};

		sendBodyFields	= FieldSpec.fromCodes((short) 1, sendFields);
		this.bodyFields			= FieldSpec.fromCodes((short) 1, bodyFields);
		this.bodyRowFields		= FieldSpec.fromCodes((short) 1, rowFileds);
	}

	public int count;

	public static class RowData extends BaseInfo implements Serializable
	{
		public String code;
		public float value1;
		public float value2;
		public float value3;
		public float value4;
		public int value5;
		public int value6;
		public int value7;
		public int value8;
	}

	/**
	 * Null until a parse finds rows. A parse with no rows returns early and leaves any earlier
	 * list untouched.
	 */
	public List<RowData> rowList = null;
	@Override
	public void parse(byte[] body)
	{
		super.parse(body);
		if( this.bodyValueList == null )return;

		List<String> vals = this.bodyValueList;
		if (vals.size() > 0) {
			int index = 0;
			count = DataUtils.getIntAt(vals, index++);
		}

		// count must reach rowCount before parseRepeat runs, because the row part is parsed only
		// after the fixed part.
		this.rowCount = count;
		super.parseRepeat(body);
		
		if ( this.bodyValueRowList == null ) return;
		
		if ( this.bodyValueRowList.size() == 0 ) return;
		List<List<String>> datas = this.bodyValueRowList;
		
		this.rowList = new ArrayList<RowData>();
		for (int ii=0, _size = datas.size(); ii < _size; ii++) {
			List<String> lrows = datas.get(ii);
			
			// Empty rows are dropped, so rowList.size() may be smaller than count.
			if (lrows.size() > 0) {
				int j = 0;
				RowData row = new RowData();
				
				row.code = DataUtils.getStringAt(lrows, 	j++);
				row.value1 = DataUtils.getFloatAt(lrows, j++);
				row.value2 = DataUtils.getFloatAt(lrows, j++);
				row.value3 = DataUtils.getFloatAt(lrows, j++);
				row.value4 = DataUtils.getFloatAt(lrows, j++);
				// value5 to value8 are read as float and rounded to int with Math.round(float),
				// which rounds half up. For example, 2.5 becomes 3, -2.5 becomes -2, and 2.4
				// becomes 2.
				row.value5 = Math.round(DataUtils.getFloatAt(lrows, j++));
				row.value6 = Math.round(DataUtils.getFloatAt(lrows, j++));
				row.value7 = Math.round(DataUtils.getFloatAt(lrows, j++));
				row.value8 = Math.round(DataUtils.getFloatAt(lrows, j++));
				
				rowList.add(row);
			}
		}
	}

	/** Parcelable 기본 **/
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int parcelableFlags) {

	}
}
