/*
 * Reads a page number, a row count and a list of event rows. The inherited parse splits the fixed
 * part into bodyValueList, whose two values become pageNo and listCnt. listCnt goes to rowCount
 * before parseRepeat splits the rows. rowList is cleared on every parse and refilled from the
 * non-empty rows in the order of the seven row codes.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_EV04 extends CPacketBody {
	// 응답값 정의
	public final static String ActionID = "EV04";
	public final static int MAX_LISTCNT = 2;

	public CTR_EV04()
	{
		int[] sendFields 		= {2};
		int[] bodyFields		= {2, 2};
		// Seven row codes, read in parse as eventId, title, subTxt, join, bImgUrl, bImgLen and
		// bImg.
		int[] rowFileds			= {4, 80, 8, 8, 1, 3, -1};

		sendBodyFields = FieldSpec.fromCodes((short) 1, sendFields);

		this.bodyFields			= FieldSpec.fromCodes((short) 1, bodyFields);
		this.bodyRowFields		= FieldSpec.fromCodes((short) 1, rowFileds);

		FieldSpec.setType(this.bodyRowFields, 2, new int[]{1, 6});

		// Created once here and cleared on each parse, so callers never see null, only an empty
		// list.
		rowList = new ArrayList<RowData>();
	}

	public int pageNo;
	public int listCnt;

	public static class RowData extends BaseInfo {
		public String eventId;
		public String title;
		public String subTxt;
		public String join;
		public String bImgUrl;
		public int bImgLen;
		public String bImg;
	}
	
	public List<RowData> rowList = null;
	
	@Override
	public void parse(byte[] body) {
		super.parse(body);
		if( this.bodyValueList == null )return;

		List<String> vals = this.bodyValueList;
		
		if (vals.size() > 0) {
			int index = 0;
			pageNo = DataUtils.getIntAt(vals, index++);
			listCnt = DataUtils.getIntAt(vals, index++);
		}
		
		// pageNo and listCnt come from the fixed part. listCnt is copied to rowCount before
		// parseRepeat reads the rows.
		this.rowCount = listCnt;
		super.parseRepeat(body);
		
		// Cleared before the null check, so a response without a row part also leaves rowList
		// empty instead of keeping old rows.
		rowList.clear();
		if ( this.bodyValueRowList == null ) return;
		
		// rowList is cleared above, so a response with no rows leaves it empty.
		if ( this.bodyValueRowList.size() == 0 ) return;
		List<List<String>> datas = this.bodyValueRowList;
		
		rowList.clear();
		for (int i=0, _size = datas.size(); i < _size; i++) {
			List<String> lrows = datas.get(i);
			
			// Rows that split into no values are skipped, so rowList can be shorter than listCnt.
			if (lrows.size() > 0) {
				int j = 0;
				RowData row = new RowData();
				
				row.eventId = DataUtils.getStringAt(lrows, 	j++);
				row.title = DataUtils.getStringAt(lrows, 	j++);
				row.subTxt = DataUtils.getStringAt(lrows, 	j++);
				row.join = DataUtils.getStringAt(lrows, j++);
				row.bImgUrl = DataUtils.getStringAt(lrows, 	j++);
				row.bImgLen = DataUtils.getIntAt(lrows, j++);
				// bImg is kept as the string value from the row, not as bytes, and bImgLen is not
				// used to cut it.
				row.bImg = DataUtils.getStringAt(lrows, j++);
				
				rowList.add(row);
			}
		}
	}


}
