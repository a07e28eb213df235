/*
 * Parses the MY21 response in two passes: the body yields a record count, which then drives
 * parseRepeat over nine-field rows. Each non-empty row becomes a RowData in rowList, read by
 * position in the same order as bodyRowFields. rowList stays null when no rows come back.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_MY21 extends CPacketBody {
	public static final String ActionID = "MY21";
	
	//===================================================
	//==	응답부.
	//===================================================
	//	MPL
	public int listCnt;	//	MPL 코드개수
	
	public List<RowData> rowList = null;
	
	public CTR_MY21() {
		super();

		//	MPL		
		bodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 2 });

		//	RPL
		bodyRowFields = FieldSpec.fromCodes((short)1, 
				new int[] { 6, 20, 1, 9, 1, 9, 5, 7, 12 });
		FieldSpec.setType(bodyRowFields, 2, new int[] { 1 });
	}
	
	@Override
	public void parse(byte[] data) {
		super.parse(data);
		
		//	MPL
		if (this.bodyValueList == null) return;
		List<String> valueList = this.bodyValueList;
		if (valueList.size() > 0) {
			int idx = 0;
			listCnt = DataUtils.getIntAt(valueList, idx++);
		}
		
		//	RPL
		this.rowCount = listCnt;
		super.parseRepeat(data);
		
		if (this.bodyValueRowList == null || this.bodyValueRowList.size() == 0) {
			return;
		}
		
		List<List<String>> rowList = this.bodyValueRowList;
		this.rowList = new ArrayList<RowData>();
		
		for (int i = 0, size = rowList.size(); i < size; i++) {
			List<String> valueList2 = rowList.get(i);
			// Empty rows are skipped, so rowList can be shorter than listCnt.
			if (valueList2.size() > 0) {
				int idx = 0;
				RowData row = new RowData();
				row.code = DataUtils.getStringAt(valueList2, idx++);
				row.name = DataUtils.getStringAt(valueList2, idx++);
				row.count = DataUtils.getIntAt(valueList2, idx++);
				row.amount = DataUtils.getIntAt(valueList2, idx++);
				row.rate = DataUtils.getIntAt(valueList2, idx++);
				row.total = DataUtils.getIntAt(valueList2, idx++);
				row.ratio = DataUtils.getFloatAt(valueList2, idx++);
                row.flag = DataUtils.getIntAt(valueList2, idx++);
                row.timestamp = DataUtils.getLongAt(valueList2, idx++);
				this.rowList.add(row);
			}
		}
	}

	/**
	 * Holds one decoded row, with fields in bodyRowFields order; ratio is read as a float and
	 * timestamp as a long.
	 */
	public static class RowData extends BaseInfo {
		public String code;
		public String name;
		public int count;
		public int amount;
		public int rate;
		public int total;
		public float ratio;
        public int flag;
        public long timestamp;
		
		public RowData() {
		}
	}
}
