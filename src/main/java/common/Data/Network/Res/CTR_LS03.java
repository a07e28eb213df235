/*
 * Parses the LS03 response into areas, each holding a list of index quotes. The header gives a
 * market id and a list count. parseRepeat then yields one value list per area, holding the area
 * name, its entry count and, packed after them, that many groups of seven quote values. parse
 * walks each list with one running position, so the inner loop relies on indexCnt matching the
 * number of groups present. The change-type constants come in int and String twins with equal
 * values, and the int ones match SubRowData.changeType.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.Data.BaseInfo;
import common.util.DataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CTR_LS03 extends CPacketBody {
	public final static String ActionID = "LS03";

	/** 상한 */
	public static final int ICHANGETYPE_UPPER = 1;	// 상한
	public static final String CHANGETYPE_UPPER = "1";	// 상한
	/** 상승 */
	public static final int ICHANGETYPE_UP = 2;	// 상승
	public static final String CHANGETYPE_UP = "2";	// 상승
	/** 보합 */
	public static final int ICHANGETYPE_STAY = 3;	// 보합
	public static final String CHANGETYPE_STAY = "3";	// 보합
	/** 하한 */
	public static final int ICHANGETYPE_LOWER = 4;	// 하한
	public static final String CHANGETYPE_LOWER = "4";	// 하한
	/** 하락 */
	public static final int ICHANGETYPE_LOW = 5;	// 하락
	public static final String CHANGETYPE_LOW = "5";	// 하락

	public static final String CODE_KOSPI = "101";
	public static final String CODE_KOSDAQ = "301";

	public String jangId;	// 장구분
	public int listCnt; 					// 리스트개수
	public List<RowData> rowList = null;

	public CTR_LS03() {

		bodyFields = FieldSpec.fromCodes((short)1, new int[]{
				1,				// 장구분
				2,				// 리스트개수
		});

		bodyRowFields = FieldSpec.fromCodes((short)1, new int[]{
				10, 2,		// 업종명, 업종개수,
		});

		// Seven entries per quote group, in the order the inner loop reads them.
		bodySubRowFields = FieldSpec.fromCodes((short)1, new int[]{
				3, 20, 9, 1, 9,	// 종목코드, 종목명, 현재지수, 대비등락구분, 전일대비,
				6, 14						// 등락율, 시세시간,
		});

		// 필드타입 설정
		FieldSpec.setType(bodyRowFields, 2, new int[]{
				0,
		});
		// Positions 1 and 6 of a group are the name and siseTime; the call above marks area
		// position 0, areaName.
		FieldSpec.setType(bodySubRowFields, 2, new int[]{
				1, 6,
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
			jangId		= DataUtils.getStringAt(fieldValueList, index++);
			listCnt				= DataUtils.getIntAt(fieldValueList, index++);

		}

		// -- 반복리스트 설정
		rowCount = listCnt;

		// -- 반복리스트 읽기
		super.parseRepeat(bodyData);

		// When there are no areas, rowList stays as it was, null on a new object.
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

				// Restarts at 0 for each area, then keeps running through all of that area's
				// groups.
				rowIndex = 0;

				rowData.areaName		= DataUtils.getStringAt(fieldValueList1, rowIndex++);		// 업종명
				rowData.indexCnt	 	= DataUtils.getIntAt(fieldValueList1, rowIndex++);		// 업종수

				// Created even when indexCnt is 0, so an area with no groups gets an empty list,
				// not null.
				rowData.indexList = new ArrayList<>();

				// 업종 항목은 같은 행 안에 이어서 들어 있다
				for (int j = 0, subRowCount = rowData.indexCnt; j < subRowCount; j++) {

					if (fieldValueList1.size() > 0) {
						// For example, indexCnt 2 reads the first group from positions 2 to 8 and
						// the second from 9 to 15, so that area's list needs 16 values.
						SubRowData rowData1 = new SubRowData();

						rowData1.code = DataUtils.getStringAt(fieldValueList1, rowIndex++);        // 종목코드
						rowData1.name = DataUtils.getStringAt(fieldValueList1, rowIndex++);        // 종목명
						// currIndex, change and changeRatio are read as floats, unlike the price
						// text in the other row types.
						rowData1.currIndex = DataUtils.getFloatAt(fieldValueList1, rowIndex++);        // 현재지수

						rowData1.changeType = DataUtils.getIntAt(fieldValueList1, rowIndex++);        // 대비등락구분
						rowData1.change = DataUtils.getFloatAt(fieldValueList1, rowIndex++);        // 전일대비
						rowData1.changeRatio = DataUtils.getFloatAt(fieldValueList1, rowIndex++);        // 등락율

						rowData1.siseTime = DataUtils.getStringAt(fieldValueList1, rowIndex++);        // 시세시간

						rowData.indexList.add(rowData1);
					}
				}

				rowList.add(rowData);
			}
		}
	}

	public static class RowData extends BaseInfo implements Serializable {

		public String areaName;		// 업종명
		public int indexCnt; 		// 종목개수

		public List<SubRowData> indexList = null;

		/**
		 * Prints only the area name and count, not indexList.
		 */
		@Override
		public String toString() {
			return "areaName : " + areaName
					+ "\nindexCnt : " + indexCnt;
		}
	}

	public static class SubRowData extends BaseInfo implements Serializable {
		public String code;		// 종목코드
		public String name;		// 종목명
		public float currIndex;		// 현재지수
		public int changeType;		// 대비등락구분
		public float change;		// 전일대비
		public float changeRatio;		// 등락율
		public String siseTime;		// 시세시간
		/** 장구분, set by the 4099 index push; parse leaves it "" */
		public String jangId = "";
		/**
		 * parse never sets this, so it stays "".
		 */
		public String receiveTime = "";		// 입수일시

		@Override
		public String toString() {
			return "code : " + code
					+ "\nname : " + name
					+ "\ncurrIndex : " + currIndex
					+ "\nchangeType : " + changeType
					+ "\nchange : " + change
					+ "\nchangeRatio : " + changeRatio
					+ "\nsiseTime : " + siseTime;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	/**
	 * Prints listCnt and each area, without its quote groups.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("S320");
		sb.append("\nlistCnt : " + listCnt);

		if( rowList != null ) {
			for (int i = 0; i < rowList.size(); i++) {
				sb.append("\n반복리스트 : " + i + "\n");
				sb.append(rowList.get(i).toString());
			}
		}

		return sb.toString();
	}
}
