/*
 * Decodes a WG12 response: a header with a time string and a row count, then that many rows of
 * seven values each, which become RowData entries in rowList. The constructor sets the request and
 * response field layouts that the inherited parse and parseRepeat read. parse reads the header
 * first, puts its count into rowCount, then reads the repeated rows.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_WG12 extends CPacketBody {

	public static final String ActionID = "WG12";

	public String nowTime;
	public int listCnt = 0;
	
	public static class RowData extends BaseInfo {
		public String code;
		public String name;
		public String price;
		public int changeType;
		public String change;
		public String changeRatio;
		public String time;
	}
	public List<RowData> rowList = null;		

	public CTR_WG12() {
		sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{2});
		sendBodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{3});
		bodyFields = FieldSpec.fromCodes((short) 1, new int[]{19,2});
		// Seven row codes, one per RowData field in order, read at indices 0 to 6.
		bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{3,20,9,1,9,5,14});
		// Type 2 goes on header index 0 (nowTime), and the next line puts it on row indices 1 and
		// 6 (name and time).
		FieldSpec.setType(bodyFields, 2, new int[]{0});
		FieldSpec.setType(bodyRowFields, 2, new int[]{1,6});
	}
	
	@Override
	public void parse(byte[] resBodyBytes) {
		super.parse(resBodyBytes);
		if(bodyValueList == null)
			return;
		List<String> list = bodyValueList;
		int listSize = list.size();
		if (listSize > 0) {
			nowTime = DataUtils.getStringAt(list, 0);
			listCnt = DataUtils.getIntAt(list, 1);
		}

		// If the header list is empty, listCnt keeps its earlier value, which is 0 on a new
		// object.
		rowCount = listCnt;
		super.parseRepeat(resBodyBytes);
		do {
			// With no rows, rowList stays null rather than empty; rows with no values are skipped,
			// so rowList can hold fewer entries than listCnt.
			if (bodyValueRowList == null || bodyValueRowList.size() == 0)
				break;
			List<List<String>> rowListOfList = bodyValueRowList;
			this.rowList = new ArrayList<RowData>();
			// The loop's local rowCount and rowList shadow the inherited field and this.rowList,
			// so the field keeps the header count and this. is needed to reach the list.
			for (int i = 0, rowCount = rowListOfList.size(); i < rowCount; i++) {
				List<String> rowList = rowListOfList.get(i);
				listSize = rowList.size();
				if (listSize > 0) {
					RowData data = new RowData();					
					data.code = DataUtils.getStringAt(rowList, 0);
					data.name = DataUtils.getStringAt(rowList, 1);
					data.price = DataUtils.getStringAt(rowList, 2);
					data.changeType = DataUtils.getIntAt(rowList, 3);
					data.change = DataUtils.getStringAt(rowList, 4);
					data.changeRatio = DataUtils.getStringAt(rowList, 5);
					data.time = DataUtils.getStringAt(rowList, 6);
					this.rowList.add(data);
				}
			}
		} while (false);
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	
	}
}
