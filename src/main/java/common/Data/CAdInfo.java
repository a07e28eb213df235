/*
 * Describes an ad rotation: parallel arrays of ad types and their end times, a fallback type and
 * the current slot. currPos picks the slot from a second count, nextPos steps through the slots in
 * a loop, and getFailedAdType chooses which type to try after a load fails. The settings can be
 * passed through an Android Parcel; currAdPos is not part of it.
 */
package common.Data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import common.util.DisplayUtil;

/**
 * 광고정보
 */
public class CAdInfo extends BaseInfo implements Parcelable {

    public static final int AD_DEPTH_ONE = 0;
    public static final int AD_DEPTH_TWO = 1;
    public static final int AD_DEPTH_THREE = 2;
    public final static String INTENT_AD_INFO = "_intent_ad_info";

    public final static int NO_AD = 0;

    public final static int T_AD = 1;
    public final static int ADMOB_AD = 2;
    public final static int ADAM_AD = 3;
    public final static int WEB_AD = 4;
    public final static int NAVER_AD = 5;

    public int listCnt; // 광고카운트
    public int[] adTypeArray; // 광고종류 array
    public int[] adTimeArray; // 광고노출 시간 array
    public int subAdType; // 대체 광고종류
    /**
     * Index into adTypeArray and adTimeArray, moved by currPos and nextPos; it is not written to
     * the Parcel, so a rebuilt copy starts at 0.
     */
    public int currAdPos; // 현재광고Pos(0~N)
    public String custAdUrl;

    public static final int DISP_OPTION_COUNT = 6;


    public CAdInfo(int listCnt, int[] adTypeArray, int[] adTimeArray, int subAdType, String custAdUrl) {
        this.listCnt = listCnt;
        this.adTypeArray = adTypeArray;
        this.adTimeArray = adTimeArray;
        this.subAdType = subAdType;
        this.custAdUrl = custAdUrl;
    }


    private CAdInfo(Parcel in) {
        listCnt = in.readInt();
        // Arrays are sized from listCnt before reading, so each written array must hold exactly
        // listCnt entries or readIntArray fails on the length mismatch.
        adTypeArray = new int[listCnt];
        in.readIntArray(adTypeArray);
        adTimeArray = new int[listCnt];
        in.readIntArray(adTimeArray);
        subAdType = in.readInt();
        custAdUrl = in.readString();
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(listCnt);
        out.writeIntArray(adTypeArray);
        out.writeIntArray(adTimeArray);
        out.writeInt(subAdType);
        out.writeString(custAdUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CAdInfo> CREATOR
    = new Parcelable.Creator<CAdInfo>() {
        @Override
        public CAdInfo createFromParcel(Parcel in) {
            return new CAdInfo(in);
        }

        @Override
        public CAdInfo[] newArray(int size) {
            return new CAdInfo[size];
        }
    };

    public static int getAdHeight(Context c) {
        int shortPixel = DisplayUtil.getShortSidePixels(c);
        //광고이미지 크기 영역 높이(배경영역)
        int adHeight = shortPixel * 120 / 800;
        return adHeight;
    }

    /**
     * 광고 재생목록의 포지션 조회
     */
    public void currPos(int nowSec) {
        // Times are cumulative end seconds within a minute: with {20, 40, 60} and nowSec 45 the
        // windows are [0,20), [20,40), [40,60), so slot 2 is chosen; if nowSec falls in no window,
        // currAdPos keeps its old value.
        if (adTimeArray == null) return;

        int cnt = adTimeArray.length;
        int startTime = 0;
        for (int i = 0; i < cnt; i++) {
            if (nowSec >= startTime && nowSec < adTimeArray[i]) {
                currAdPos = i;
                break;
            }
            startTime = adTimeArray[i];
            // An end time of 60 makes the following window start again at second 0.
            if (startTime == 60) startTime = 0; //60초 초기화
        }
    }

    /**
     * 다음 광고 포지션으로 이동 (Loop)
     */
    public void nextPos() {
        int nextPos = ++this.currAdPos;
        // Wraps past the last slot: with listCnt 3, slot 2 moves to 0.
        if (nextPos >= listCnt) {
            nextPos = 0;
        }
        this.currAdPos = nextPos;
    }

    /**
     * 광고로드 실패시 광고타입에 따른 대체 광고타입 리턴
     */
    public static int getFailedAdType (int nowAdType) {
        // T_AD and ADAM_AD fall back to each other and ADMOB_AD falls back to T_AD; any other
        // type, including NO_AD, WEB_AD and NAVER_AD, gets NO_AD.
        switch (nowAdType) {
        case T_AD:
            return ADAM_AD;
        case ADAM_AD:
            return T_AD;
        case ADMOB_AD:
            return T_AD;
        }
        return NO_AD;
    }

    @Override
    public String toString() {
        // Replaces the reflective BaseInfo output with the slot count alone.
        return new StringBuilder()
        .append("listCnt=").append(listCnt)
        .toString();
    }
}
