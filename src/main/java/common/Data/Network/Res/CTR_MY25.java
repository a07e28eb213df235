/*
 * Parses the MY25 response in three steps. A six-field body is read into the quote fields, then
 * two blocks of repeated one-field rows are read into bidRowList and askRowList. Both blocks are
 * taken from bodyValueRowList, so each block is copied into its own list before the next
 * parseRepeat call. A null body list returns before any rows are read.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_MY25 extends CPacketBody {
	public static final String ActionID = "MY25";

	public String code;		// 종목코드
	public String name;		// 종목명
	public int codeType;	// 종목유형
	public int currPrice;	// 현재가 
	public int upperPrice;	// 상한가
	public int lowerPrice;	// 하한가

	public List<RowData> bidRowList;	//	매수호가
	public List<RowData> askRowList;	//	매도호가

	public CTR_MY25() {
		super();
		
		sendBodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 6 });

		bodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 6, 20, 1, 9, 9, 9 });
		bodyRowFields = FieldSpec.fromCodes((short)1, 
				new int[] { 9 });
		FieldSpec.setType(bodyFields, 2, new int[] { 1 });
	}

	@Override
	public void parse(byte[] data) {
		super.parse(data);

		if (bodyValueList == null) return;
		List<String> valueList = bodyValueList;
		if (valueList.size() > 0) {
			int idx = 0;
			this.code = DataUtils.getStringAt(valueList, idx++);
			this.name = DataUtils.getStringAt(valueList, idx++);
			this.codeType = DataUtils.getIntAt(valueList, idx++);
			this.currPrice = DataUtils.getIntAt(valueList, idx++);
			this.upperPrice = DataUtils.getIntAt(valueList, idx++);
			this.lowerPrice = DataUtils.getIntAt(valueList, idx++);
		}

		// Each block asks for a fixed 10 rows rather than a count taken from the body.
		this.rowCount = 10;
		super.parseRepeat(data);
		
		// If the first block is empty the method returns before the second parseRepeat call, so
		// bidRowList and askRowList keep their earlier values, null on a new object.
		if (this.bodyValueRowList == null || this.bodyValueRowList.size() == 0) {
			return;
		}
		
		//	매수호가
		List<List<String>> rowList = this.bodyValueRowList;
		this.bidRowList = new ArrayList<RowData>();
		
		for (int i = 0, size = rowList.size(); i < size; i++) {
			List<String> valueList2 = rowList.get(i);
			if (valueList2.size() > 0) {
				int idx = 0;
				RowData row = new RowData();
				row.quantity = DataUtils.getIntAt(valueList2, idx++);
				this.bidRowList.add(row);
			}
		}
		
		// rowCount is set again before the second call, so the ask block is also requested as 10
		// rows.
		this.rowCount = 10;
		super.parseRepeat(data);
		
		if (this.bodyValueRowList == null || this.bodyValueRowList.size() == 0) {
			return;
		}
		
		//	매도호가
		List<List<String>> rowList2 = this.bodyValueRowList;
		this.askRowList = new ArrayList<RowData>();
		
		for (int i = 0, size = rowList2.size(); i < size; i++) {
			List<String> valueList2 = rowList2.get(i);
			if (valueList2.size() > 0) {
				int idx = 0;
				RowData row = new RowData();
				row.quantity = DataUtils.getIntAt(valueList2, idx++);
				this.askRowList.add(row);
			}
		}
	}
	
	/**
	 * Holds a single quantity; the same type serves both bid and ask rows.
	 */
	public static class RowData extends BaseInfo {
		public int quantity;
	}
}
