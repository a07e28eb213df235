/*
 * Turns a raw body into a count and a list of rows, each with an event id, a date, an optional
 * image and an optional text, by walking the bytes with a running offset. The count is read first,
 * then each row is decoded field by field. The image and text lengths decide how far the offset
 * jumps. The loop stops early when too few bytes remain for a row's fixed part.
 */
package common.Data.Network.Res;

import android.graphics.Bitmap;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_EV03 extends CPacketBody {
	// 응답값 정의
	public final static String ActionID = "EV03";

	public CTR_EV03()
	{
		int[] bodyFields				= {2};
		bodyRowFields					= FieldSpec.fromCodes((short) 1, 	new int[] {4, 1, -4, -1, 3, -1});
		FieldSpec.setType(bodyRowFields, 2, new int[]{5});
		FieldSpec.setType(bodyRowFields, 21, new int[]{3});

		this.bodyFields	= FieldSpec.fromCodes((short) 1, 	bodyFields);
		// Created here and cleared at the start of each parse, so rowList is never null after
		// construction.
		this.rowList = new ArrayList<RowData>();
	}

	public int listCnt;
	public static class RowData extends BaseInfo {
		public String eventId;
		public String showDate;
		public int bImgLen;
		public byte[] bImg;
		public int txtLen;
		public String txt;
		/**
		 * parse never sets bImage; only the raw bImg bytes are filled.
		 */
		public Bitmap bImage;
	}

	public List<RowData> rowList = null;

	@Override
	public void parse(byte[] body)
	{
		int offset = 0;

		// The count is read as text from the first field; offset then starts at the first row.
		listCnt = DataUtils.parseIntField(body, offset, bodyFields[0].size); offset += this.bodyFields[0].size;
		
		rowList.clear();
		
		// fixedRowLen is the smallest row: id, date, and both length fields, with no image or text
		// bytes. Absolute sizes are used because the length entries can hold negative sizes.
		int fixedRowLen = this.bodyRowFields[0].size + this.bodyRowFields[1].size
				+ Math.abs(this.bodyRowFields[2].size) + Math.abs(this.bodyRowFields[4].size);
		for(int i=0; i < listCnt; i++) {
			// When fewer than fixedRowLen bytes remain, the loop stops, so rowList can hold fewer
			// than listCnt rows.
			if (body.length - offset < fixedRowLen) break;
			RowData  r_dat = new RowData();

			r_dat.eventId = DataUtils.decodeDefault(body, offset, this.bodyRowFields[0].size); offset += this.bodyRowFields[0].size;
			r_dat.showDate = DataUtils.decodeDefault(body, offset, this.bodyRowFields[1].size); offset += this.bodyRowFields[1].size;
			// The image length is read with readInt, and offset advances by the absolute size of
			// that entry.
			r_dat.bImgLen = DataUtils.readInt(body, offset); offset += Math.abs(this.bodyRowFields[2].size);
			
			// An image that is empty or longer than the remaining bytes is not copied, and offset
			// does not advance past it.
			if (r_dat.bImgLen > 0 && r_dat.bImgLen <= body.length - offset) {
				r_dat.bImg = new byte[r_dat.bImgLen];
				System.arraycopy(body, offset, r_dat.bImg, 0, r_dat.bImgLen); offset += r_dat.bImgLen;
			}
			
			r_dat.txtLen = DataUtils.parseIntField(body, offset, bodyRowFields[4].size); offset += Math.abs(this.bodyRowFields[4].size);
			// Unlike the image, a zero length is accepted here, so txt is then decoded from zero
			// bytes.
			if (r_dat.txtLen >= 0 && r_dat.txtLen <= body.length - offset) {
				r_dat.txt = DataUtils.decodeTrimmed(body, offset, r_dat.txtLen); offset += r_dat.txtLen;
			}
			
			rowList.add(r_dat);
		}
	}
}
