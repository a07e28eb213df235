/*
 * Requests the ND03 disclosure list, reads a one-field body holding the row count, then parses
 * that many six-field rows into RowData objects. RowData implements Parcelable so rows can pass
 * through an Android Parcel. Its writeToParcel and CREATOR must write and read the six strings in
 * the same order.
 */
package common.Data.Network.Res;

import android.os.Parcel;
import android.os.Parcelable;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_ND03 extends CPacketBody {
	public static final String ActionID = "ND03";
	
	public CTR_ND03() {
		super();
		
		isZiped = false;
		sendBodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 1, 1, 6, 6, 2 });
		//	응답부.
		//	MPL
		bodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 2 });
		//	RPL
		bodyRowFields = FieldSpec.fromCodes((short)1, 
				new int[] { 6, 20, 6, 8, 4, 300 });
		FieldSpec.setType(bodyRowFields, 2, new int[] {1, 5 });
	}

	//===================================================
	//==	응답부.
	//===================================================
	public int listCnt;		//	반복레코드개수

	public List<RowData> rowList = null;	//	RPL

	@Override
	public void parse(byte[] data) {
		super.parse(data);
		
		//	MPL
		if (this.bodyValueList == null) return;
		List<String> valueList = this.bodyValueList;
		if (valueList.size() > 0) {
			int idx = 0;
			this.listCnt = DataUtils.getIntAt(valueList, idx++);
		}
		
		//	RPL
		this.rowCount = this.listCnt;
		super.parseRepeat(data);
		
		// rowList stays null when parseRepeat yields no rows, and empty rows inside the loop are
		// skipped.
		if (this.bodyValueRowList == null || this.bodyValueRowList.size() == 0) {
			return;
		}

		List<List<String>> rowList = this.bodyValueRowList;
		this.rowList = new ArrayList<RowData>();

		for (int i = 0, size = rowList.size(); i < size; i++) {
			List<String> valueList2 = rowList.get(i);
			if (valueList2.size() > 0) {
				int idx = 0;
				RowData row = new RowData();
				row.stockCode = DataUtils.getStringAt(valueList2, idx++);
				row.stockName = DataUtils.getStringAt(valueList2, idx++);
				row.discSeq = DataUtils.getStringAt(valueList2, idx++);
				row.discTransDate = DataUtils.getStringAt(valueList2, idx++);
				row.discTransTime = DataUtils.getStringAt(valueList2, idx++);
				row.discTitle = DataUtils.getStringAt(valueList2, idx++);
				this.rowList.add(row);
			}
		}
	}

	/**
	 * Holds one disclosure row; the six string fields follow bodyRowFields order.
	 */
	public static class RowData extends BaseInfo implements Parcelable {
		public String stockCode;		//	종목코드
		public String stockName;		//	종목명
		public String discSeq;		//	공시번호
		public String discTransDate;		//	공시전송일자
		public String discTransTime;		//	공시전송시간
		public String discTitle;		//	공시제목
		
		public RowData() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(stockCode);
			dest.writeString(stockName);
			dest.writeString(discSeq);
			dest.writeString(discTransDate);
			dest.writeString(discTransTime);
			dest.writeString(discTitle);
		}

		/**
		 * Android looks up this static CREATOR field to rebuild RowData objects from a Parcel.
		 */
		public static final Parcelable.Creator<RowData> CREATOR = new Parcelable.Creator<RowData>() {
			@Override
			public RowData createFromParcel(Parcel source) {
				return createRow(source);
			}

			// Returns an array of the given size with every slot null, for the caller to fill.
			@Override
			public RowData[] newArray(int size) {
				return createRowArray(size);
			}

			public RowData createRow(Parcel in) {
				RowData mData = new RowData();
				mData.stockCode = in.readString();
				mData.stockName = in.readString();
				mData.discSeq = in.readString();
				mData.discTransDate = in.readString();
				mData.discTransTime = in.readString();
				mData.discTitle = in.readString();

				return mData;
			}

			public RowData[] createRowArray(int size) {
				return new RowData[size];
			}
		};
	}
}
