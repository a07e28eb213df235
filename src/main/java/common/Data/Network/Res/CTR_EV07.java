/*
 * Reads a response body by walking a byte offset through it field by field, using the sizes held
 * in bodyFields, instead of the base class's generic field-list parse. Text fields come first,
 * then an integer length that decides how many image bytes follow, then four coordinate fields,
 * and then a second length that decides how many URL bytes follow. The constructor also sets the
 * request layout in sendBodyFields.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;
import common.util.Logger;

/**
 * 광고정보 조회
 * 
 * <pre>
 * {@code 
- Body 항목을 순서대로 직접 파싱함. 
}
 * </pre>
 */

public class CTR_EV07 extends CPacketBody {
    public static final String ActionID = "EV07";

    /**
     * 이벤트생성여부
     */
    public String eventYn;
    /**
     * 이벤트ID
     */
    public String eventId;
    /**
     * 시작일자
     */
    public String startDate;
    /**
     * 종료일자
     */
    public String endDate;
    /**
     * 티커이미지 노출여부
     */
    public String tickerImgYn;
    /**
     * 티커이미지사용기간
     */
    public int tickerDays;
    /**
     * 티커이미지크기
     */
    public int tickerImgLen;
    /**
     * 티커이미지 바이너리 데이터
     */
    public byte[] tickerImg;
    /**
     * 스플래시 이미지 특정좌표 Clickable 영역 P1_X
     */
    public int p1X;
    /**
     * 스플래시 이미지 특정좌표 Clickable 영역 P1_Y
     */
    public int p1Y;
    /**
     * 스플래시 이미지 특정좌표 Clickable 영역 P2_X
     */
    public int p2X;
    /**
     * 스플래시 이미지 특정좌표 Clickable 영역 P2_Y
     */
    public int p2Y;
    /**
     * 이동할 자체 WebUrl 크기
     */
    public int mobWebUrlLen;
    /**
     * 이동할 자체 WebUrl
     */
    public String mobWebUrl;

    public CTR_EV07() {
        // The request layout has four fields; parse never reads it.
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[] { 1, 40, 1, 2 });

        // This is the response layout in receive order. parse indexes it by position, so adding or
        // moving an entry here shifts every later bodyFields[i] lookup in parse.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[] { 1, 4, 8, 8, 1, 1, -4, -1, 4, 4, 4, 4, 3, -1 });
        // Position 13 is the web URL and position 7 is the image bytes. parse reads both spans by
        // the lengths received in the body, not by these spec entries.
        FieldSpec.setType(bodyFields, 0x02, new int[] { 13 });
        FieldSpec.setType(bodyFields, 0x15, new int[] { 7 });
    }

    @Override
    public int describeContents() {
        // Parcelable hook; 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public void parse(byte[] body) {
        // This is the running offset into body. Each read starts here and each step adds the size
        // it consumed, so the reads must stay in this order.
        int nowIdx = 0;

        eventYn = DataUtils.decodeDefault(body, nowIdx, bodyFields[0].size);
        nowIdx += bodyFields[0].size;
        eventId = DataUtils.decodeDefault(body, nowIdx, bodyFields[1].size);
        nowIdx += bodyFields[1].size;
        startDate = DataUtils.decodeDefault(body, nowIdx, bodyFields[2].size);
        nowIdx += bodyFields[2].size;
        // A null or blank start date becomes "0", and endDate below gets the same treatment, so
        // later code never sees null or blanks in either date.
        if (startDate == null || startDate.trim().length() == 0) {
            startDate = "0";
        }
        endDate = DataUtils.decodeDefault(body, nowIdx, bodyFields[3].size);
        nowIdx += bodyFields[3].size;
        if (endDate == null || endDate.trim().length() == 0) {
            endDate = "0";
        }
        tickerImgYn = DataUtils.decodeDefault(body, nowIdx, bodyFields[4].size);
        nowIdx += bodyFields[4].size;
        // A null or blank flag defaults to "N".
        if (tickerImgYn == null || tickerImgYn.trim().length() == 0) {
            tickerImgYn = "N";
        }
        tickerDays = DataUtils.parseIntField(body, nowIdx, bodyFields[5].size);
        nowIdx += bodyFields[5].size;
        // The length is read with readInt rather than parseIntField. Math.abs keeps the offset
        // moving forward even when the spec stores this field's size as a negative number.
        tickerImgLen = DataUtils.readInt(body, nowIdx);
        nowIdx += Math.abs(bodyFields[6].size);
        // Debug output happens only while Logger.enabled is set.
        if (Logger.enabled) {
            Logger.debug("CTR_EV07", "eventYn=" + eventYn);
            Logger.debug("CTR_EV07", "eventId=" + eventId);
            Logger.debug("CTR_EV07", "startDate=" + startDate);
            Logger.debug("CTR_EV07", "endDate=" + endDate);
            Logger.debug("CTR_EV07", "tickerImgYn=" + tickerImgYn); // ticker_img_yn
            Logger.debug("CTR_EV07", "tickerDays=" + tickerDays); // ticker_days
            Logger.debug("CTR_EV07", "tickerImgLen=" + tickerImgLen);
        }

        int tmpLen = tickerImgLen;
        // The image is copied only when the length is positive and fits in the remaining bytes.
        // For example, with tickerImgLen 500 and 400 bytes left, tickerImg is left as it was and
        // nowIdx does not move.
        if (tmpLen > 0 && tmpLen <= (body.length - nowIdx)) {
            tickerImg = new byte[tmpLen];
            System.arraycopy(body, nowIdx, tickerImg, 0, tmpLen);
            nowIdx += tmpLen;
        }

        // The coordinates are read right after the image bytes. The size of bodyFields[7] is never
        // added to the offset.
        p1X = DataUtils.parseIntField(body, nowIdx, bodyFields[8].size);
        nowIdx += bodyFields[8].size;
        p1Y = DataUtils.parseIntField(body, nowIdx, bodyFields[9].size);
        nowIdx += bodyFields[9].size;
        p2X = DataUtils.parseIntField(body, nowIdx, bodyFields[10].size);
        nowIdx += bodyFields[10].size;
        p2Y = DataUtils.parseIntField(body, nowIdx, bodyFields[11].size);
        nowIdx += bodyFields[11].size;
        mobWebUrlLen = DataUtils.parseIntField(body, nowIdx, bodyFields[12].size);
        nowIdx += bodyFields[12].size;

        // The URL takes exactly mobWebUrlLen bytes and uses the same positive-and-fits check as
        // the image; otherwise mobWebUrl keeps its earlier value.
        tmpLen = mobWebUrlLen;
        if (tmpLen > 0 && tmpLen <= (body.length - nowIdx)) {
            mobWebUrl = DataUtils.decodeTrimmed(body, nowIdx, tmpLen);
            nowIdx += tmpLen;
        }

        if (Logger.enabled) {
            Logger.debug("CTR_EV07", "p1X=" + p1X);
            Logger.debug("CTR_EV07", "p1Y=" + p1Y);
            Logger.debug("CTR_EV07", "p2X=" + p2X);
            Logger.debug("CTR_EV07", "p2Y=" + p2Y);
            Logger.debug("CTR_EV07", "mobWebUrlLen=" + mobWebUrlLen);
            Logger.debug("CTR_EV07", "mobWebUrl=" + mobWebUrl);
        }
    }
}
