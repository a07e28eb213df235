/*
 * Turns the IX08 response body into a ranked list of stocks, and offers helpers that map rank-type
 * choices to codes and labels. The constructor declares the request fields, the header fields and
 * the row fields. parse reads the header through CPacketBody, copies the list count into rowCount,
 * runs the repeat pass, and builds one RowData for each non-empty row. The RANKTYPE codes run 1 to
 * 6 in the same order as the labels from getRankTypeStringList, so list position i matches code
 * i+1.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.Data.BaseInfo;
import common.util.Logger;
import common.util.DataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CTR_IX08 extends CPacketBody {
	public final static String ActionID = "IX08";

	public static final String RANKTYPE_UP		= "1";	// 상승
	public static final String RANKTYPE_LOW		= "2";	// 하락
	public static final String RANKTYPE_UPPER	= "3";	// 상한
	public static final String RANKTYPE_LOWER	= "4";	// 하한
	public static final String RANKTYPE_VOLUME	= "5";	// 거래량
	public static final String RANKTYPE_STAY	= "6";	// 보합

	public static final String INDEXTYPE_KOSPI	= "1";
	public static final String INDEXTYPE_KOSDAQ	= "2";

	/**
	 * The change-type codes use their own order: "1" here is the upper limit, while RANKTYPE "1"
	 * is a rise, so the two sets must not be mixed.
	 */
	public static final String CHANGETYPE_UPPER		= "1";	// 상한
	public static final String CHANGETYPE_UP		= "2";	// 상승
	public static final String CHANGETYPE_STAY		= "3";	// 보합
	public static final String CHANGETYPE_LOWER		= "4";	// 하한
	public static final String CHANGETYPE_LOW		= "5";	// 하락

	/**
	 * Read from header position 0. If the header value list is empty it is not reassigned and
	 * keeps its earlier value, which is 0 on a new object.
	 */
	public int listCnt; // 리스트개수

	public ArrayList<RowData> rowList = null;

	public CTR_IX08() {

//		rankType
//		1	상승
//		2	하락
//		3	상한
//		4	하한
//		5	거래량
//		6	보합

		sendBodyFields = FieldSpec.fromCodes((short)1, new int[]{1, 1});



		bodyFields = FieldSpec.fromCodes((short)1, new int[]{
				2,										// 리스트개수
		});

		// Seven entries, one for each row value that parse reads, in the same order. The setType
		// call below applies to position 1, the stock name.
		bodyRowFields = FieldSpec.fromCodes((short)1, new int[]{
				6, 20, 9,		// 종목코드, 종목명, 현재가,
				1, 9, 5, 12,		// 대비등락구분, 대비등락, 등락비율, 거래량
		});

		// 필드타입 설정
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

		// 리스트개수
		if( fieldValueList.size() > 0 ){
			int index = 0;
			// Becomes rowCount just below, and that must happen before parseRepeat so the repeat
			// pass gets the count just read.
			listCnt		= DataUtils.getIntAt(fieldValueList, index++);
		}

		// -- 반복리스트 설정
		rowCount = listCnt;

		// -- 반복리스트 읽기
		super.parseRepeat(bodyData);

		// When there are no rows, rowList is not rebuilt and stays null on a new object.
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

				// Rows with no values are skipped, so rowList can end up shorter than listCnt.
				RowData rowData = new RowData();

				rowIndex = 0;

				rowData.code		= DataUtils.getStringAt(fieldValueList1, rowIndex++);		// 종목코드
				rowData.name		= DataUtils.getStringAt(fieldValueList1, rowIndex++);		// 종목명
				rowData.currPrice	 	= DataUtils.getStringAt(fieldValueList1, rowIndex++);		// 현재가
				rowData.changeType		= DataUtils.getStringAt(fieldValueList1, rowIndex++);		// 대비등락구분
				rowData.change	 	= DataUtils.getStringAt(fieldValueList1, rowIndex++);		// 대비등락
				rowData.changeRatio	 	= DataUtils.getStringAt(fieldValueList1, rowIndex++);		// 등락비율
				rowData.accVolume	 	= DataUtils.getIntAt(fieldValueList1, rowIndex++);			// 거래량

				rowList.add(rowData);
			}
		}
	}


	/**
	 * Maps a 0-based list position to a rank code one higher; for example idx 4 gives "5"
	 * (RANKTYPE_VOLUME). Any idx outside 0..5 is logged and returns null.
	 */
	public static String convertRankTypeFromListIndex(int idx){
		switch( idx ){
//			rankType
//			1	상승
//			2	하락
//			3	상한
//			4	하한
//			5	거래량
//			6	보합
			case 0:		// 상승
				return RANKTYPE_UP;

			case 1:		// 하락
				return RANKTYPE_LOW;

			case 2:		// 상한
				return RANKTYPE_UPPER;

			case 3:		// 하한
				return RANKTYPE_LOWER;

			case 4:		// 거래량
				return RANKTYPE_VOLUME;

			case 5:		// 보합
				return RANKTYPE_STAY;

			default:
				Logger.d(TAG, "rankType 목록 오류, S323 전문을 확인하세요.");
		}
		return null;
	}

	/**
	 * Parses the code and uses it 1-based against getRankTypeStringList; for example "3" gives
	 * index 2, the upper-limit label. "0", "7" or a non-numeric code throw an exception instead of
	 * returning.
	 */
	public static String convertRankTypeStringFromCode(String rankCode){
		int code = Integer.parseInt(rankCode);
		return getRankTypeStringList().get(code - 1);
	}

	/**
	 * Builds a new list on each call, and its order must stay in step with the RANKTYPE codes.
	 */
	public static ArrayList<String> getRankTypeStringList(){
		ArrayList<String> list = new ArrayList<String>();
		list.add("상승");
		list.add("하락");
		list.add("상한");
		list.add("하한");
		list.add("거래량");
		list.add("보합");

		return list;
	}

	public static class RowData extends BaseInfo implements Serializable {

		public String code;
		public String name;
		public String currPrice;
		public String changeType;
		public String change;
		public String changeRatio;
		/**
		 * The only row value converted to int; the others keep the text as read.
		 */
		public int accVolume;

		@Override
		public String toString() {
			return "code : " + code + "\n"
					+ "name : " + name + "\n"
					+ "currPrice : " + currPrice + "\n"
					+ "changeType : " + changeType + "\n"
					+ "change : " + change + "\n"
					+ "changeRatio : " + changeRatio + "\n"
					+ "accVolume : " + accVolume + "\n";
		}
	}

	/**
	 * Prints listCnt and then each row under its index, but only if rowList was built.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("S322");
		sb.append("\nlistCnt : " + listCnt);

		if( rowList != null ) {
			for (int i = 0; i < rowList.size(); i++) {
				sb.append("\n반복리스트 : " + i + "\n");
				sb.append(rowList.get(i).toString());
			}
		}

		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
