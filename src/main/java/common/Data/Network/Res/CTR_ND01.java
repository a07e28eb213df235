/*
 * Requests the ND01 news list and parses the response in two stages. First comes a four-field body
 * with the stock code, name and two counts, then listCnt repeated rows of three fields. Each
 * non-empty row becomes a RowData whose title passes through UrlUtil.replaceDashEntity. toString
 * prints the body fields and every row.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;
import common.util.UrlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CTR_ND01 extends CPacketBody {
	public static final String ActionID = "ND01";
	
	public CTR_ND01() {
		super();
		
		isZiped = false;
		sendBodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 1, 10, 6 });
		//	응답부.
		//	MPL
		bodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 6, 20, 2, 2 });
		//	RPL
		bodyRowFields = FieldSpec.fromCodes((short)1, 
				new int[] { 10, 128, 14 });
		FieldSpec.setType(bodyFields, 2, new int[] {1 });
		FieldSpec.setType(bodyRowFields, 2, new int[] {1 });
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	//===================================================
	//==	응답부.
	//===================================================
	public String code;		//	종목코드
	public String name;		//	종목명
	public int baseCnt;		//	기준레코드개수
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
			this.code = DataUtils.getStringAt(valueList, idx++);
			this.name = DataUtils.getStringAt(valueList, idx++);
			this.baseCnt = DataUtils.getIntAt(valueList, idx++);
			this.listCnt = DataUtils.getIntAt(valueList, idx++);
		}
		
		//	RPL
		this.rowCount = this.listCnt;
		super.parseRepeat(data);
		
		// With no rows rowList stays null, which toString has to tolerate.
		if (this.bodyValueRowList == null || this.bodyValueRowList.size() == 0) {
			return;
		}
		
		List<List<String>> rowList = this.bodyValueRowList;
		this.rowList = new ArrayList<RowData>();
		
		for (int i = 0, size = rowList.size(); i < size; i++) {
			List<String> valueList2 = rowList.get(i);
			// Empty rows are skipped, so rowList may hold fewer entries than listCnt.
			if (valueList2.size() > 0) {
				int idx = 0;
				RowData row = new RowData();
				row.newsId = DataUtils.getStringAt(valueList2, idx++);
				row.newsTitle = UrlUtil.replaceDashEntity(DataUtils.getStringAt(valueList2, idx++));
				row.newsDate = DataUtils.getStringAt(valueList2, idx++);
				this.rowList.add(row);
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CTR_ND01 Begin..................");
		sb.append("\n" + "종목코드 Code : "		+ this.code);
		sb.append("\n" + "종목명 Name : "		+ this.name);
		sb.append("\n" + "기준레코드개수 baseCnt : "		+ this.baseCnt);
		sb.append("\n" + "반복레코드개수 listCnt : "		+ this.listCnt);

		int rowCnt = 0;
		// rowList is null when parse found no rows. size() then throws NullPointerException, which
		// is caught, so rowCnt stays 0 and only the body fields are printed.
		try {
			rowCnt = rowList.size();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each row is labelled by its zero-based index, for example "뉴스 : 0", followed by the
		// row's own toString output.
		for (int i = 0; i < rowCnt; i++) {
			sb.append("\n" + "뉴스 : " + i);
			sb.append(rowList.get(i).toString());
		}

		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	/**
	 * Holds one news item; Serializable lets it go through Java serialization, and toString lists
	 * its three fields on separate lines.
	 */
	public static class RowData extends BaseInfo implements Serializable {
		public String newsId;		//	뉴스아이디 NewsId
		public String newsTitle;	//	뉴스제목 NewsTitle
		public String newsDate;		//	뉴스날짜 NewsDate
		
		public RowData() {
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("\n" + "뉴스아이디 NewsId : "		+ this.newsId);
			sb.append("\n" + "뉴스제목 NewsTitle : "		+ this.newsTitle);
			sb.append("\n" + "뉴스날짜 NewsDate : "		+ this.newsDate);
			return sb.toString();
		}
	}
}
