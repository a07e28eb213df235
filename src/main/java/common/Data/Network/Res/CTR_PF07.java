/*
 * Response body for action PF07 that sends a one-code header plus one-code repeated request rows.
 * It reads back an update time, a row count and rows of twenty-four values. parse fills siseTime
 * and listCnt from the header, copies the count to rowCount, runs parseRepeat and converts each
 * non-empty row into RowData. Positions 9, 19 and 23 are read as ints and all others as strings.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_PF07 extends CPacketBody {
	public static final String ActionID = "PF07";

	public String siseTime = null;
	public int listCnt = 0;
	public List<RowData> rowList = null;

	public CTR_PF07() {
		int[] pf07nv = {
				2
		};
		int[] pf07nv2 = {
				6
		};
		int[] pf07 = {
				10
				, 2
		};
		// There are twenty-four row codes, one for each RowData field. The reads in parse follow
		// this array position by position, so inserting a code means shifting every later read.
		int[] pf07rw = {
				6
				, 20
				, 1
				, 1
				, 2
				, 1
				, 1
				, 1
				, 9
				, 1
				, 9
				, 5
				, 12
				, 9
				, 9
				, 9
				, 9
				, 9
				, 7
				, 1
				, 7
				, 5
				, 10
				, 1
		};


		// The request side has a header spec and a separate repeated-row spec, like PF03 and PF04.
		sendBodyFields = FieldSpec.fromCodes(
				(short) 1
				, pf07nv
		);
		sendBodyRowFields = FieldSpec.fromCodes(
				(short) 1
				, pf07nv2
		);
		bodyFields = FieldSpec.fromCodes(
				(short) 1
				, pf07
		);
		bodyRowFields = FieldSpec.fromCodes(
				(short) 1
				, pf07rw
		);
		FieldSpec.setType(bodyFields, 2, new int[]{0});
		FieldSpec.setType(bodyRowFields, 2, new int[]{1});

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void parse(byte[] inBytes) {
		super.parse(inBytes);
		if (bodyValueList == null) {
			return;
		}
		// result set 1
		List<String> data = bodyValueList;
		int index = 0;
		if (data.size() > index) {
			siseTime = DataUtils.getStringAt(data, index++); // 갱신시간
			listCnt = DataUtils.getIntAt(data, index++); // 리스트 개수
		}
		// repeat
		rowCount = listCnt;
		// The header count goes into rowCount just before this call. rowList stays null when this
		// step yields no rows, even if siseTime was set.
		super.parseRepeat(inBytes);
		if (bodyValueRowList == null || bodyValueRowList.size() == 0) {
			return;
		}
		List<List<String>> dataset = bodyValueRowList;
		rowList = new ArrayList<>();
		int cnt = dataset.size();
		for (int i = 0; i < cnt; i++) {
			data = dataset.get(i);
			index = 0;
			// Empty rows are skipped, so rowList.size() can be smaller than listCnt.
			if (data.size() > index) {
				RowData row = new RowData();
				row.text0 = DataUtils.getStringAt(data, index++); // 종목코드
				row.text1 = DataUtils.getStringAt(data, index++); // 종목코드이름
				row.text2 = DataUtils.getStringAt(data, index++);
				row.text3 = DataUtils.getStringAt(data, index++);
				row.text4 = DataUtils.getStringAt(data, index++);
				row.text5 = DataUtils.getStringAt(data, index++);
				row.text6 = DataUtils.getStringAt(data, index++);
				row.text7 = DataUtils.getStringAt(data, index++);
				row.text8 = DataUtils.getStringAt(data, index++);
				row.number9 = DataUtils.getIntAt(data, index++);
				row.text10 = DataUtils.getStringAt(data, index++);
				row.text11 = DataUtils.getStringAt(data, index++);
				row.text12 = DataUtils.getStringAt(data, index++);
				row.text13 = DataUtils.getStringAt(data, index++);
				row.text14 = DataUtils.getStringAt(data, index++);
				row.text15 = DataUtils.getStringAt(data, index++);
				row.text16 = DataUtils.getStringAt(data, index++);
				row.text17 = DataUtils.getStringAt(data, index++);
				row.text18 = DataUtils.getStringAt(data, index++);
				row.number19 = DataUtils.getIntAt(data, index++);
				row.text20 = DataUtils.getStringAt(data, index++);
				row.text21 = DataUtils.getStringAt(data, index++);
				row.text22 = DataUtils.getStringAt(data, index++);
				row.number23 = DataUtils.getIntAt(data, index++);
				rowList.add(row);
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	/**
	 * There is one field per row code; each name ends in the value's position, with text for
	 * strings and number for ints.
	 */
	public static class RowData extends BaseInfo {
		public String text0;
		public String text1;
		public String text2;
		public String text3;
		public String text4;
		public String text5;
		public String text6;
		public String text7;
		public String text8;
		public int number9;
		public String text10;
		public String text11;
		public String text12;
		public String text13;
		public String text14;
		public String text15;
		public String text16;
		public String text17;
		public String text18;
		public int number19;
		public String text20;
		public String text21;
		public String text22;
		public int number23;
	}
}
