/*
 * Response body for action PF02 that sends a two-code request and reads a header of a data-set
 * marker and a row count, then rows of two strings. The marker is kept in dataSet. DATA_CURRENT
 * and DATA_DIAGNOSIS are the two marker values named here, but parse does not compare against
 * them. Rows flow from parseRepeat into rowList as RowData, and empty rows are skipped.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_PF02 extends CPacketBody {
	public static final String ActionID = "PF02";
	
	public static final String DATA_CURRENT = "1"; // 현재입력값
	public static final String DATA_DIAGNOSIS = "2"; // 진단실행값

	public List<RowData> rowList = null;
	public int listCnt;
	
	public String dataSet;
	
	public CTR_PF02() {
		sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{
				1
				, 2
				});
		bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
				1
				, 2
				});
		bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{
				6
				, 20
				});
		FieldSpec.setType(bodyRowFields, 2, new int[]{1});
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void parse(byte[] inBytes) {
		super.parse(inBytes);
		if(bodyValueList == null) { return; }
		// result set 1
		List<String> data = bodyValueList;
		int index = 0;
		if(data.size() > index) {
			dataSet = DataUtils.getStringAt(data, index++);
			listCnt = DataUtils.getIntAt(data, index++); // 리스트 개수
		}
		// repeat
		rowCount = listCnt;
		super.parseRepeat(inBytes);
		if(bodyValueRowList == null || bodyValueRowList.size() == 0) { return; }
		List<List<String>> dataset = bodyValueRowList;
		
		rowList = new ArrayList<>();
		int cnt = dataset.size();
		for(int i = 0; i < cnt; i++) {
			data = dataset.get(i);
			index = 0;
			if(data.size() > index) {
				RowData row = new RowData();
				row.text0 = DataUtils.getStringAt(data, index++);
				row.text1 = DataUtils.getStringAt(data, index++);
				rowList.add(row);
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
	
	public static class RowData extends BaseInfo {
		public String text0 = null;
		public String text1 = null;
	}
}
