/*
 * Parses the LS02 response: a header with a time value and a list count, then rows of stock
 * quotes. The request has a header part and a repeated part, both declared in the constructor.
 * parse reads the header, passes listCnt to rowCount before parseRepeat, and maps each non-empty
 * row into RowData. The row read order differs from CTR_IX08: endType comes third, and changeType
 * comes before currPrice.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.Data.BaseInfo;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_LS02 extends CPacketBody {
	public final static String ActionID = "LS02";

	public String siseTime; 				// 기준일자시간
	public int listCnt; 					// 리스트개수
	public List<RowData> rowList = null;

	public CTR_LS02() {

		int[] sendBodyId = {
				2,
		};
		sendBodyFields = FieldSpec.fromCodes((short)1, sendBodyId);

		int[] sendBodyRowId = {
				6
		};
		// The repeated request part, with one entry per row.
		sendBodyRowFields = FieldSpec.fromCodes((short)1, sendBodyRowId);

		// One entry for each header value, in the order parse reads them.
		bodyFields = FieldSpec.fromCodes((short)1, new int[]{
				10, 2,			// 기준일자시간, 리스트개수
		});

		// Row widths in read order: code 6, name 20, endType 1, change 9, changeType 1,
		// currPrice 9, changeRatio 5, accVolume 1.
		bodyRowFields = FieldSpec.fromCodes((short)1, new int[]{
				6, 20, 1, 9, 1,
				9, 5, 1
		});

		// 필드타입 설정
		FieldSpec.setType(bodyFields, 2, new int[]{
				0,
		});
		// Position 1 of each row is the name; the setType call just above marks header position 0,
		// siseTime.
		FieldSpec.setType(bodyRowFields, 2, new int[]{
				1,
		});

	}

	@Override
	public void parse(byte[] bodyData) {
		super.parse(bodyData);

		if( bodyValueList == null ){
			return;
		}

		List<String> fieldValueList = bodyValueList;

		// -- 일반필드 설정
		if( fieldValueList.size() > 0 ){
			int index = 0;

			// 일반
			siseTime = DataUtils.getStringAt(fieldValueList, index++);
			// If the header list is empty, this keeps its earlier value, and that value still
			// becomes rowCount.
			listCnt = DataUtils.getIntAt(fieldValueList, index++);

		}

		// -- 반복리스트 설정
		rowCount = listCnt;

		// -- 반복리스트 읽기
		super.parseRepeat(bodyData);

		// When there are no rows, rowList is left as it was, null on a new object. Rows with no
		// values are skipped below.
		if( bodyValueRowList == null || bodyValueRowList.size() == 0 ){
			return;
		}

		List<List<String>> rowList1 = bodyValueRowList;
		int rowIndex = 0;

		this.rowList = new ArrayList<RowData>();

		for(int i=0, size=rowList1.size(); i<size; i++){

			List<String> fieldValueList1 = rowList1.get(i);

			// -- 반복필드 설정
			if( fieldValueList1.size() > 0 ){

				RowData rowData = new RowData();

				rowIndex = 0;

				rowData.code		= DataUtils.getStringAt(fieldValueList1, rowIndex++);
				rowData.name		= DataUtils.getStringAt(fieldValueList1, rowIndex++);
				rowData.endType		= DataUtils.getStringAt(fieldValueList1, rowIndex++);
				rowData.change		= DataUtils.getStringAt(fieldValueList1, rowIndex++);
				// Only changeType is parsed as an int. The other row values, accVolume
				// included, stay strings.
				rowData.changeType	 	= DataUtils.getIntAt(fieldValueList1, rowIndex++);
				rowData.currPrice	 	= DataUtils.getStringAt(fieldValueList1, rowIndex++);
				rowData.changeRatio		= DataUtils.getStringAt(fieldValueList1, rowIndex++);
				rowData.accVolume		= DataUtils.getStringAt(fieldValueList1, rowIndex++);

				rowList.add(rowData);
			}

		}
	}

	public static class RowData extends BaseInfo {

		public String code;
		public String name;
		public String endType;
		public String change;
		/**
		 * An int here, unlike the String changeType in CTR_IX08.RowData, so compare it against int
		 * values.
		 */
		public int changeType;
		public String currPrice;
		public String changeRatio;
		public String accVolume;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
