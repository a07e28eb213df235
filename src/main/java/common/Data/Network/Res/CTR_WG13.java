/*
 * Decodes a WG13 response the same way as WG12, but each row has three string values stored as a,
 * b and c: the header time and count come first, then the counted rows through parseRepeat.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_WG13 extends CPacketBody {

	public static final String ActionID = "WG13";

	public String nowTime = null;
	public int listCnt = 0;
	public static class RowData extends BaseInfo {
		public String a = null;
		public String b = null;
		public String c = null;
	}

	public List<RowData> rowList = null;

	public CTR_WG13() {
		sendBodyFields = FieldSpec.fromCodes((short) 1, new int[] { 2 });
		bodyFields = FieldSpec.fromCodes((short) 1, new int[] { 19, 2 });
		bodyRowFields = FieldSpec.fromCodes((short) 1, new int[] { 10, 128, 14 });
		FieldSpec.setType(bodyFields, 2, new int[] { 0 });
		// Type 2 goes on row indices 1 and 2 (b and c), and the line above puts it on header index
		// 0 (nowTime).
		FieldSpec.setType(bodyRowFields, 2, new int[] { 1, 2 });
	}

	@Override
	public void parse(byte[] resBodyBytes) {
		super.parse(resBodyBytes);
		if (bodyValueList == null)
			return;
		List<String> list = this.bodyValueList;
		int listSize = list.size();
		if (listSize > 0) {
			nowTime = DataUtils.getStringAt(list, 0);
			listCnt = DataUtils.getIntAt(list, 1);
		}

		// The header count must be in rowCount before parseRepeat is called.
		rowCount = listCnt;
		super.parseRepeat(resBodyBytes);
		do {
			// rowList stays null when no rows come back; empty rows are dropped, so its size can
			// fall below listCnt.
			if (bodyValueRowList == null || bodyValueRowList.size() == 0)
				break;
			List<List<String>> rowListOfList = this.bodyValueRowList;
			this.rowList = new ArrayList<RowData>();
			// The local rowCount and rowList shadow the inherited field and this.rowList, so the
			// field stays at the header count.
			for (int i = 0, rowCount = rowListOfList.size(); i < rowCount; i++) {
				List<String> rowList = rowListOfList.get(i);
				listSize = rowList.size();
				if (listSize > 0) {
					RowData data = new RowData();
					data.a = DataUtils.getStringAt(rowList, 0);
					data.b = DataUtils.getStringAt(rowList, 1);
					data.c = DataUtils.getStringAt(rowList, 2);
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
