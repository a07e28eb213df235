/*
 * Response body for action PF06 that builds on CTR_QT06 for some of its fields and for its row
 * type. parse reads a thirteen-value header through requestParse. It stores some values in fields
 * declared here and others (code, name, currPrice, highestPrice, lowestPrice, listCnt) in fields
 * from the supertype. When the header count is positive, it builds the row spec on the spot, runs
 * requestParseRepeat and fills rowList with CTR_QT06.RowData entries of a date, four prices and a
 * volume.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_PF06 extends CTR_QT06 {
	public static final String ActionID = "PF06";

	public long accVolume; // 누적거래량
	public int codeType; // 증권구분코드
	public int openPrice; // 시가격
	public int highPrice; // 고가격
	public int lowPrice; // 저가격
	public int lastClosePrice; // 전일종가
	public int parPrice; // 액면가
	
	public CTR_PF06() {
		sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{
				6
				});
		bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
				6 // 종목코드
				, 20 // 종목명
				, 1 // 증권구분코드
				, -4 // 현재가
				, 12 // 누적거래량
				, -4 // 시가격
				, -4 // 고가격
				, -4 // 저가격
				, -4 // 전일종가
				, -4 // 상한가
				, -4 // 하한가
				, -4 // 액면가
				, 2 // listCnt
				});
		// result set 1
		FieldSpec.setType(bodyFields, 2, new int[]{1});
	}
	
	
	@Override
	public void parse(byte[] inBytes) {
		super.requestParse(inBytes);
		if(bodyValueList == null) { return; }
		// result set 1
		List<String> data = bodyValueList;
		
		int index = 0;
		if(data.size() > index) {
			code = DataUtils.getStringAt(data, index++); // 종목코드
			name = DataUtils.getStringAt(data, index++); // 종목명
			codeType = DataUtils.getIntAt(data, index++); // 증권구분코드
			currPrice = DataUtils.getIntAt(data, index++); // 현재가
			// accVolume is a long and is read with getLongAt, while the price fields are ints.
			accVolume = DataUtils.getLongAt(data, index++); // 누적거래량
			openPrice = DataUtils.getIntAt(data, index++); // 시가격
			highPrice = DataUtils.getIntAt(data, index++); // 고가격
			lowPrice = DataUtils.getIntAt(data, index++); // 저가격
			lastClosePrice = DataUtils.getIntAt(data, index++); // 전일종가
			highestPrice = DataUtils.getIntAt(data, index++); // 상한가
			lowestPrice = DataUtils.getIntAt(data, index++); // 하한가
			parPrice = DataUtils.getIntAt(data, index++); // 액면가
			listCnt = DataUtils.getIntAt(data, index++); // listCnt
		}
		// repeat
		rowCount = listCnt;
		
		// The row spec is assigned only inside this branch. With a count of 0, no row parsing
		// happens and rowList is not reassigned, so it keeps any value it already held.
		if(rowCount > 0) {
			bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{
					8 // 일자
					, -4 // 시가격
					, -4 // 고가격
					, -4 // 저가격
					, -4 // 종가격
					, 12 // 거래량
					});
			super.requestParseRepeat(inBytes);
			if(bodyValueRowList == null || bodyValueRowList.size() == 0) { return; }
			List<List<String>> dataSet = bodyValueRowList;
			rowList = new ArrayList<>();
			int cnt = dataSet.size();
			for(int i = 0; i < cnt; i++) {
				data = dataSet.get(i);
				index = 0;
				if(data.size() > index) {
					CTR_QT06.RowData row = new CTR_QT06.RowData();
					row.date = DataUtils.getStringAt(data, index++);
					row.openPrice = DataUtils.getIntAt(data, index++);
					row.highPrice = DataUtils.getIntAt(data, index++);
					row.lowPrice = DataUtils.getIntAt(data, index++);
					row.closePrice = DataUtils.getIntAt(data, index++);
					// Row volume also uses getLongAt, so the six row codes map to one date string,
					// four int prices and one long.
					row.volume = DataUtils.getLongAt(data, index++);
					rowList.add(row);
				}
			}
		}
		
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
