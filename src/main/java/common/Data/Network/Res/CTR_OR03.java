/*
 * Response body for action OR03 that reads a row count and then a list of rows of five strings
 * each. parse fills listCnt from the single header value and hands it to the inherited rowCount.
 * It then runs parseRepeat and builds rowList from every non-empty row, in order. rowList is left
 * null when the reply has no rows.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_OR03 extends CPacketBody {
	public static final String ActionID = "OR03";
	
	public List<RowData> rowList = null;
	public int listCnt;
	
	public CTR_OR03() {
		bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
				2 // rowCount 리스트수
				});
		// There are five row codes, one for each text field read in parse, in the same order.
		bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{1, 20, 1, 128, 12});
		FieldSpec.setType(bodyRowFields, 2, new int[]{1, 3});
	}
	
	@Override
	public void parse(byte[] inBytes) {
		super.parse(inBytes);
		
		if(bodyValueList == null) { return; }
		// result set 1
		final List<String> data1 = bodyValueList;
		int index = 0;
		if(data1.size() > index) {
			listCnt = DataUtils.getIntAt(data1, index++);
		}
		// repeat
		rowCount = listCnt;
		super.parseRepeat(inBytes);
		if(bodyValueRowList == null || bodyValueRowList.size() == 0) { return; }
		final List<List<String>> dataSet = bodyValueRowList;
		rowList = new ArrayList<>();
		int cnt = dataSet.size();
		for(int i = 0; i < cnt; i++) {
			final List<String> data2 = dataSet.get(i);
			index = 0;
			// Rows with no values are skipped rather than added as empty RowData.
			if(data2.size() > index) {
				RowData row = new RowData();
				row.text0 = DataUtils.getStringAt(data2, index++);
				row.text1 = DataUtils.getStringAt(data2, index++);
				row.text2 = DataUtils.getStringAt(data2, index++);
				row.text3 = DataUtils.getStringAt(data2, index++);
				row.text4 = DataUtils.getStringAt(data2, index++);
				rowList.add(row);
			}
		}
	}
	
	public static class RowData extends BaseInfo {
		public String text0;
		public String text1;
		public String text2;
		public String text3;
		public String text4;
	}
}
