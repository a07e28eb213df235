/*
 * Turns a response body into a row count and a list of rows, each holding a code and eleven
 * numbers. The inherited parse first splits the fixed part of the body into bodyValueList. The
 * first of those values becomes count, which is handed to rowCount before parseRepeat splits the
 * repeating part into bodyValueRowList. Each non-empty row is then read value by value, in the
 * same order as the row codes set in the constructor.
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

public class CTR_CI09 extends CPacketBody {
	// 응답값 정의
	public final static String ActionID = "CI09";

	public CTR_CI09()
	{
		isZiped = false;
		int[] sendFields 		= {6, 1, 1};
		int[] bodyFields		= {1};
		// One code per row value: the first is for code, then eleven for value1 to value11. This
		// array and the reads in parse must keep the same length and order.
		int[] rowFileds			= {6, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15};

		sendBodyFields	= FieldSpec.fromCodes((short) 1, sendFields);
		this.bodyFields			= FieldSpec.fromCodes((short) 1, bodyFields);
		this.bodyRowFields		= FieldSpec.fromCodes((short) 1, rowFileds);
	}

	/**
	 * Row count announced in the body. It keeps its previous value (0 on a new object) when the
	 * fixed part yields no values.
	 */
	public int count;

	public static class RowData extends BaseInfo implements Serializable
	{
		public String code;
		public float value1;
		public float value2;
		public float value3;
		public double value4;
		public double value5;
		public float value6;
		public float value7;
		public float value8;
		public float value9;
		public float value10;
		public float value11;
	}

	/**
	 * Stays null when the response carries no rows. A later parse with no rows leaves the list
	 * from an earlier parse in place.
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

		// The count comes from the fixed part, so it is set on rowCount before parseRepeat reads
		// the repeating part.
		this.rowCount = count;
		super.parseRepeat(body);
		
		if ( this.bodyValueRowList == null ) return;
		
		if ( this.bodyValueRowList.size() == 0 ) return;
		List<List<String>> datas = this.bodyValueRowList;
		
		this.rowList = new ArrayList<RowData>();
		for (int ii=0, _size = datas.size(); ii < _size; ii++) {
			List<String> lrows = datas.get(ii);
			
			// Rows that split into no values are skipped, so rowList can hold fewer entries than
			// count.
			if (lrows.size() > 0) {
				int j = 0;
				RowData row = new RowData();
				
				row.code = DataUtils.getStringAt(lrows, 	j++);
				row.value1 = DataUtils.getFloatAt(lrows, j++);
				row.value2 = DataUtils.getFloatAt(lrows, j++);
				row.value3 = DataUtils.getFloatAt(lrows, j++);
				// value4 and value5 are read as double; the other numbers are read as float.
				row.value4 = DataUtils.getDoubleAt(lrows, j++);
				row.value5 = DataUtils.getDoubleAt(lrows, j++);
				row.value6 = DataUtils.getFloatAt(lrows, j++);
				row.value7 = DataUtils.getFloatAt(lrows, j++);
				row.value8 = DataUtils.getFloatAt(lrows, j++);
				row.value9 = DataUtils.getFloatAt(lrows, j++);
				row.value10 = DataUtils.getFloatAt(lrows, j++);
				row.value11 = DataUtils.getFloatAt(lrows, j++);
				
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
