/*
 * Turns a response body into a row count and a list of text rows, each holding a title, a date
 * string and a detail text. The inherited parse yields the fixed values, and the first becomes
 * listCnt. listCnt is copied to rowCount before parseRepeat splits the rows. Each non-empty row is
 * read in the order of the three row codes.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_CO03 extends CPacketBody {
	public final static String ActionID = "CO03";

	public CTR_CO03()
	{
		int[] sendFields		= {2};
		int[] bodyFields		= {2};
		// Three row codes, read in parse as title, createDate and detailTxt, in that order.
		int[] rowFields			= {5, 8, 80};

		sendBodyFields			= FieldSpec.fromCodes((short) 1, sendFields);
		this.bodyFields			= FieldSpec.fromCodes((short) 1, bodyFields);
		this.bodyRowFields		= FieldSpec.fromCodes((short) 1, rowFields);

		FieldSpec.setType(this.bodyRowFields, 2, new int[]{2});
	}

	/**
	 * Row count from the fixed part. It is unchanged when that part yields no values.
	 */
	public int listCnt;

	public static class RowData extends BaseInfo {
		public String title;
		public String createDate;
		public String detailTxt;
	}

	/**
	 * Null until a parse finds rows. An empty response leaves any earlier list in place.
	 */
	public List<RowData> rowList = null;
	public int count = 0;
	@Override
	public void parse(byte[] body)
	{
		super.parse(body);
		if( this.bodyValueList == null )return;
		
		List<String> vals = this.bodyValueList;
		
		if (vals.size() > 0) {
			int index = 0;
			listCnt = DataUtils.getIntAt(vals, index++);
		}
		
		// listCnt goes to rowCount before parseRepeat reads the repeating part.
		this.rowCount = listCnt;
		super.parseRepeat(body);
		
		if ( this.bodyValueRowList == null ) return;
		
		if ( this.bodyValueRowList.size() == 0 ) return;
		List<List<String>> datas = this.bodyValueRowList;
		
		this.rowList = new ArrayList<RowData>();
		for (int ii=0, _size = datas.size(); ii < _size; ii++) {
			List<String> lrows = datas.get(ii);
			
			// Rows that split into no values are skipped, so rowList can be shorter than listCnt.
			if (lrows.size() > 0) {
				int j = 0;
				RowData row = new RowData();
				
				row.title 		= DataUtils.getStringAt(lrows, 	j++);
				row.createDate 	= DataUtils.getStringAt(lrows, 	j++);
				row.detailTxt 	= DataUtils.getStringAt(lrows, 	j++);
				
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
