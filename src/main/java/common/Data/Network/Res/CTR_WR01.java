/*
 * Decodes a WR01 response: a header with a row count at index 0, then that many rows, each an int
 * a and a url string, collected in rowList. The request body layout has no field codes.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_WR01 extends CPacketBody {

	public static final String ActionID = "WR01";
	
	public int listCnt;
	public static class RowData extends BaseInfo {
		public int a;
		public String url;
	}
	public List<RowData> rowList;

	public CTR_WR01() {
		rowList = null;
		
		sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{});
		bodyFields = FieldSpec.fromCodes((short) 1, new int[]{2});
		bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{3,-1});
	}

	@Override
	public void parse(byte[] resBodyBytes) {
		super.parse(resBodyBytes);
		List<String> bodyList = this.bodyValueList;
		if (bodyList.size() > 0) {
			this.listCnt = DataUtils.getIntAt(bodyList, 0);
		}
		// Unlike the WG parsers, parseRepeat is skipped when the count is zero or less, which
		// leaves rowList null.
		this.rowCount = this.listCnt;
		Do: {
			if(this.rowCount <= 0)
				break Do;
			
			super.parseRepeat(resBodyBytes); 
			if(this.bodyValueRowList == null || this.bodyValueRowList.size() == 0)
				break Do;
			
			List<List<String>> rowListOfList = this.bodyValueRowList; 
			this.rowList = new ArrayList<RowData>(); 
			// Rows with no values are skipped; the local rowList shadows the field, so the code
			// uses this.rowList to reach it.
			for(int i = 0, size=rowListOfList.size(); i<size; i++) {
				List<String> rowList = rowListOfList.get(i); 
				int rowListSize = rowList.size();
				if (rowListSize > 0) {
					RowData data = new RowData();
					data.a = DataUtils.getIntAt(rowList, 0);
					data.url = DataUtils.getStringAt(rowList, 1);
					this.rowList.add(data);
				}
			}
		}
	}
}
