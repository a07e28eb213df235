/*
 * Carries one stock's code, name and market-status flags, and turns those flags into a single
 * status type or a caution message. Instances sort and match by stock code, can be located in a
 * list by code, and pass through an Android Parcel. getInterestEventStatusType applies the same
 * status rules to a watch-list query row instead of this object's own fields.
 */
package common.Data;

import android.os.Parcel;
import android.os.Parcelable;

import common.Data.Network.Res.CTR_PF07;

import java.util.List;

/**
 * 이벤트 정보
 */
public class CEventInfo extends BaseInfo implements Parcelable, Comparable<CEventInfo>{
    public final static String INTENT_EVENT_ARRAY = "_intent_event_array";
    public final static String INTENT_EVENT_INFO = "_intent_event_info";
    public final static String INTENT_EVENT_SEARCH_TYPE = "_intent_event_search_type";

    /** 이벤트 타입 */
    public final static int TYPE_EVENT_KOSPI = 1;
    public final static int TYPE_EVENT_KOSDAQ = 2;
    public final static int TYPE_EVENT_MANAGE = 3;
    public final static int TYPE_EVENT_WARN = 4;
    public final static int TYPE_EVENT_ALERT = 5;
    public final static int TYPE_EVENT_DANGER = 6;
    public final static int TYPE_EVENT_STOP = 7;
    public final static int TYPE_EVENT_LAZY = 8;

    /**
     * Key for compareTo and getIndexFrom; both dereference it, so it must be non-null when they
     * run.
     */
    public String code;                 // 종목코드
    public String name;                 // 종목명
    public int codeType;                // 종목유형
    public String manageFlag;           // 관리종목여부
    public String mkAlertType;          // 시장경보종목여부
    public String unfaithDiscFlag;      // 불성실공시여부
    public String tradeSuspendFlag;     // 거래정지여부
    public String shortTermFlag;        // 단기과열종목여부
    public String cleanupMarketingFlag; // 정리매매여부
    public String investmentProbableItem; // 투자유의종목
    /**
     * Starts at 1, so instances built by the shorter constructors still carry a unit.
     */
    public int tradeUnit = 1;               // 거래단위
    public int groupID;                 // 관심그룹ID
    public String url; //url
    public boolean payYn = false;
    public boolean isChecked; // 체크여부
    public String investmentRiskNoticeFlag;     // 투자위험예고
    public String basePrice;            // 기준가격
    public String lowActive;            // 저유동종목
    public String stdCode;              // 표준코드

    public CEventInfo() {
    }

    public CEventInfo(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public CEventInfo(String code, String name, int groupID) {
        this.code = code;
        this.name = name;
        this.groupID = groupID;
    }

    public CEventInfo(String code, String name, int groupID, boolean payYn,  String url) {
        this.code = code;
        this.name = name;
        this.groupID = groupID;
        this.payYn = payYn;
        this.url = url;
    }
    
    public CEventInfo(String code, String name, int groupID, String mkAlertType, String tradeSuspendFlag, String manageFlag) {
        this.code = code;
        this.name = name;
        this.groupID = groupID;
        this.mkAlertType = mkAlertType;
        this.tradeSuspendFlag = tradeSuspendFlag;
        this.manageFlag = manageFlag;
    }
    
    /**
     * Reads the ten fields writeToParcel writes, in the same order; fields outside that set, such
     * as url, payYn and isChecked, come back at their defaults after a round trip.
     */
    private CEventInfo(Parcel in) {
        code = in.readString();
        name = in.readString();
        codeType = in.readInt();
        manageFlag = in.readString();
        mkAlertType = in.readString();
        unfaithDiscFlag = in.readString();
        tradeSuspendFlag = in.readString();
        shortTermFlag = in.readString();
        tradeUnit = in.readInt();
        groupID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        out.writeString(name);
        out.writeInt(codeType);
        out.writeString(manageFlag);
        out.writeString(mkAlertType);
        out.writeString(unfaithDiscFlag);
        out.writeString(tradeSuspendFlag);
        out.writeString(shortTermFlag);
        out.writeInt(tradeUnit);
        out.writeInt(groupID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(CEventInfo another) {
        // Orders by stock code in String natural order; a null code on either side throws.
        return code.compareTo(another.code);
    }

    public static final Parcelable.Creator<CEventInfo> CREATOR = new Parcelable.Creator<CEventInfo>() {

        @Override
        public CEventInfo createFromParcel(Parcel source) {
            return new CEventInfo(source);
        }

        public CEventInfo[] createArray(int size) {
            return new CEventInfo[size];
        }

        @Override
        public CEventInfo[] newArray(int size) {
            // Delegates to createArray, so both return the same typed array.
            return createArray(size);
        }


    };

    /**
     * 이벤트상태 반환
     * 
     * @return Integer 이벤트상태 타입
     */
    public int getEventStatusType() {

        //거래정지
        if ("Y".equals(tradeSuspendFlag)) return TYPE_EVENT_STOP;

        //투자위험
        if ("03".equals(mkAlertType)) return TYPE_EVENT_DANGER;

        //투자경고
        if ("02".equals(mkAlertType)) return TYPE_EVENT_ALERT;

        // Checks run from most to least severe and the first match wins: a suspended stock that
        // also has alert type 03 returns TYPE_EVENT_STOP; 01 is the mildest alert level.
        if ("01".equals(mkAlertType)) return TYPE_EVENT_WARN;

        //관리종목
        if ("Y".equals(manageFlag)) return TYPE_EVENT_MANAGE;

        // No flag matched; 0 is not one of the TYPE_EVENT constants, which run from 1 to 8.
        return 0;
    }

    /**
     * 관심종목 이벤트상태 반환
     * @return Integer 이벤트상태 타입
     */
    public int getInterestEventStatusType(CTR_PF07.RowData queryData) {

        //거래정지
        if ("Y".equals(queryData.text6)) return TYPE_EVENT_STOP;

        //투자위험
        if ("03".equals(queryData.text4)) return TYPE_EVENT_DANGER;

        //투자경고
        if ("02".equals(queryData.text4)) return TYPE_EVENT_ALERT;

        // Same order and codes as getEventStatusType, read from the query row: text6 for
        // suspension, text4 for the alert level, text3 for the managed flag; queryData must be
        // non-null.
        if ("01".equals(queryData.text4)) return TYPE_EVENT_WARN;

        //관리종목
        if ("Y".equals(queryData.text3)) return TYPE_EVENT_MANAGE;

        return 0;
    }

    /**
     * 이벤트에서 해당종목이 리스트의 몇번째인지 반환(매칭되는 지점이 없으면 -1)
     * @return int position
     */
    public int getIndexFrom(List<CEventInfo> list) {
        // A null list counts as no match.
        if (list == null) return -1;

        //해당종목과 똑같은 종목코드가 있는지 찾는다.
        for (int i = 0, len = list.size(); i < len; i++) {
            CEventInfo info = list.get(i);
            // Returns the first entry with an equal code, so with duplicate codes the earlier
            // index wins.
            if (code.equals(info.code)) return i;
        }

        return -1;
    }
    /**
     * 이벤트 공지 메시지
     * @return String notiMsg
     */
    public String getNotiMsg(){
        // At most one label is chosen, in this priority: short-term overheating, then liquidation
        // trading, then investment caution, then alert level 02 or 03.
        String notiMsg = null;
        
        if("Y".equals(shortTermFlag)){
            notiMsg = "단기과열종목";
        }
        else if("Y".equals(cleanupMarketingFlag)){
            notiMsg = "정리매매종목";
        }
        else if("Y".equals(investmentProbableItem)){
            notiMsg = "투자유의종목";
        }
        else if("02".equals(mkAlertType) || "03".equals(mkAlertType)){
            if("02".equals(mkAlertType)){
                notiMsg = "투자경고종목";
            }
            else if("03".equals(mkAlertType)){
                notiMsg = "투자위험종목";
            }
        }
        // With a label the result is the label sentence, a newline, then the trading-halt caution;
        // with no label only the caution sentence is returned, never an empty string.
        String message = (notiMsg != null) ? (notiMsg + "으로 지정된 종목입니다.\n") : "";
        message += "향후 매매거래가 중지될 수 있으니 유의하시기 바랍니다.";
        
        return message;
    }

    /**
     * 투자위험예고 유무
     */
    public boolean getInvestmentFiskNoticeFlag(){
        // True only for exactly "Y"; null or any other value gives false.
        return (investmentRiskNoticeFlag != null) ? investmentRiskNoticeFlag.equals("Y") : false;
    }
}
