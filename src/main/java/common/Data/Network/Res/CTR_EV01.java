/*
 * Reads an event response by walking the raw body with a running offset instead of using the
 * inherited parse. Fixed fields are decoded one after another by the sizes in bodyFields. Two
 * variable-length parts, an image and a URL, are copied only when their announced length fits in
 * the bytes that remain. Empty date and flag fields get default values, and the decoded values are
 * logged when Logger.enabled is set.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;
import common.util.Logger;

public class CTR_EV01 extends CPacketBody {
	// 응답값 정의
	public final static String ActionID = "EV01";

	public 	CTR_EV01() {
		int[] sendFields = {1, 40};
		sendBodyFields		= FieldSpec.fromCodes((short) 1, sendFields);

		// parse reads these entries by position (0 to 12), so inserting or reordering a code
		// shifts every later read. Entries 7 and 13 are not sized from here; their lengths come
		// from tickerImgLen and mobWebUrlLen.
		int[] bodyFields = {1, 4, 8, 8, 1, 1, -4, -1, 4, 4, 4, 4, 3, -1};
		this.bodyFields		= FieldSpec.fromCodes((short) 1, bodyFields);
		FieldSpec.setType(this.bodyFields, 2, new int[]{13});
		FieldSpec.setType(this.bodyFields, 21, new int[]{7});
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String eventYn;
	public String eventId;
	public String startDate;
	public String endDate;
	public String tickerImgYn;
	public int tickerDays;
	public int tickerImgLen;
	public byte[] tickerImg;
	public int p1X;
	public int p1Y;
	public int p2X;
	public int p2Y;
	public int mobWebUrlLen;
	public String mobWebUrl;

	@Override
	public void parse(byte[] body) {
		// Every read advances offset by the size of the field just read, so each field depends on
		// all earlier sizes being right.
		int offset = 0;
		this.eventYn = DataUtils.decodeDefault(body, offset, this.bodyFields[0].size);
		offset += this.bodyFields[0].size;

		this.eventId = DataUtils.decodeDefault(body, offset, this.bodyFields[1].size);
		offset += this.bodyFields[1].size;

		this.startDate = DataUtils.decodeDefault(body, offset, this.bodyFields[2].size);
		offset += this.bodyFields[2].size;
		// A blank or missing start date becomes "0"; the end date below is handled the same way.
		if (startDate == null || startDate.trim().length() == 0) {
			this.startDate = "0";
		}

		this.endDate = DataUtils.decodeDefault(body, offset, this.bodyFields[3].size);
		offset += this.bodyFields[3].size;
		if (endDate == null || endDate.trim().length() == 0) {
			this.endDate = "0";
		}

		this.tickerImgYn = DataUtils.decodeDefault(body, offset, this.bodyFields[4].size);
		offset += this.bodyFields[4].size;
		// A blank image flag defaults to "N".
		if (tickerImgYn == null || tickerImgYn.trim().length() == 0) {
			this.tickerImgYn = "N";
		}

		this.tickerDays = DataUtils.parseIntField(body, offset, this.bodyFields[5].size);
		offset += this.bodyFields[5].size;
		
		// The image length is read with readInt, not parseIntField. The offset advances by the
		// absolute size because that entry's size can be negative.
		this.tickerImgLen = DataUtils.readInt(body, offset);
		offset += Math.abs(this.bodyFields[6].size);
		if (Logger.enabled) {
			Logger.log("CTR_EV01", "eventYn=" + this.eventYn);
			Logger.log("CTR_EV01", "eventId=" + this.eventId);
			Logger.log("CTR_EV01", "startDate=" + this.startDate);
			Logger.log("CTR_EV01", "endDate=" + this.endDate);
			Logger.log("CTR_EV01", "tickerImgYn=" + this.tickerImgYn);
			Logger.log("CTR_EV01", "tickerDays=" + this.tickerDays);
			Logger.log("CTR_EV01", "tickerImgLen=" + this.tickerImgLen);
		}

		// The image is copied only when its length is positive and fits the remaining bytes. For
		// example, if tickerImgLen is 500 but only 300 bytes remain, tickerImg stays null and
		// offset does not move, so the coordinates below are read from where the image would have
		// started.
		if (this.tickerImgLen > 0 && this.tickerImgLen <= body.length - offset) {
			this.tickerImg = new byte[this.tickerImgLen];
			System.arraycopy(body, offset, this.tickerImg, 0, this.tickerImgLen);
			offset += this.tickerImgLen;
		}

		// The four coordinate fields follow the image directly, so their position depends on
		// whether the image was copied.
		this.p1X = DataUtils.parseIntField(body, offset, this.bodyFields[8].size);
		offset += this.bodyFields[8].size;

		this.p1Y = DataUtils.parseIntField(body, offset, this.bodyFields[9].size);
		offset += this.bodyFields[9].size;

		this.p2X = DataUtils.parseIntField(body, offset, this.bodyFields[10].size);
		offset += this.bodyFields[10].size;

		this.p2Y = DataUtils.parseIntField(body, offset, this.bodyFields[11].size);
		offset += this.bodyFields[11].size;

		// The URL length is followed by that many URL bytes, which are decoded and trimmed.
		this.mobWebUrlLen = DataUtils.parseIntField(body, offset, this.bodyFields[12].size);
		offset += this.bodyFields[12].size;
		// The URL is decoded only when its length is positive and fits the remaining bytes;
		// otherwise mobWebUrl stays unset.
		if (this.mobWebUrlLen > 0 && this.mobWebUrlLen <= body.length - offset) {
			this.mobWebUrl = DataUtils.decodeTrimmed(body, offset, this.mobWebUrlLen);
			offset += this.mobWebUrlLen;
		}
		if (Logger.enabled) {
			Logger.log("CTR_EV01", "p1X=" + this.p1X);
			Logger.log("CTR_EV01", "p1Y=" + this.p1Y);
			Logger.log("CTR_EV01", "p2X=" + this.p2X);
			Logger.log("CTR_EV01", "p2Y=" + this.p2Y);
			Logger.log("CTR_EV01", "mobWebUrlLen=" + this.mobWebUrlLen);
			Logger.log("CTR_EV01", "mobWebUrl=" + this.mobWebUrl);
		}

	}

	@Override
	public void writeToParcel(Parcel parcel, int parcelableFlags) {

	}
}
