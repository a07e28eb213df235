/*
 * Response body for action PF01 that sends a one-code request and reads a count header followed by
 * rows of two ints. parse stores the header in listCnt, copies it to rowCount, runs parseRepeat
 * and converts each non-empty row into a RowData. rowList remains null if no rows are returned.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_PF01 extends CPacketBody {
	public static final String ActionID = "PF01";
	
	public List<RowData> rowList = null;
	public int listCnt;
	
	public CTR_PF01() {
		sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{1});
		bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
				2 // listcnt
				});
		bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{2, 2});
	}

	@Override
	public void parse(byte[] inBytes) {
		super.parse(inBytes);
		if(bodyValueList == null) { return; }
		// result set 1
		List<String> data = bodyValueList;
		int index = 0;
		if(data.size() > index) {
			listCnt = DataUtils.getIntAt(data, index++);
		}
		// repeat
		rowCount = listCnt;
		super.parseRepeat(inBytes);
		// An empty row list returns before rowList is created, so callers can see a null rowList
		// next to a positive listCnt.
		if(bodyValueRowList == null || bodyValueRowList.size() == 0) { return; }
		List<List<String>> dataset = bodyValueRowList;
		rowList = new ArrayList<>();
		int cnt = dataset.size();
		for(int i = 0; i < cnt; i++) {
			data = dataset.get(i);
			index = 0;
			if(data.size() > index) {
				RowData row = new RowData();
				row.number0 = DataUtils.getIntAt(data, index++);
				row.number1 = DataUtils.getIntAt(data, index++);
				rowList.add(row);
			}
		}
	}

	public static class RowData extends BaseInfo {
		public int number0;
		public int number1;
	}
}
