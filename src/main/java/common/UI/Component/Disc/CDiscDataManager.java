package common.UI.Component.Disc;

import common.Data.Network.Res.CTR_ND03;
import common.Data.Network.Res.CTR_ND04;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.Logger;

/**
 *  공시에 대한 데이터를 가져옵니다. (네트워크 및 외부 데이터에서의 데이터 조작을 담당합니다.)
 * */
public class CDiscDataManager {
    private static final String TAG = CDiscDataManager.class.getSimpleName();

    /** 스크랩 DB에 디파인값 참조 */
    public static final String DISC_TYPE_ALL = "1"; // 전체

    /**
     * These values are sent as the first ND03 parameter and map to scrap DB types 1 and 3.
     */
    public static final String DISC_TYPE_STOCK = "2"; // 내종목

    /** 스크랩 DB에 맞게 디비타입으로 변환 */
    public static final int convertDiscTypeToScrapDbType(String discType) {
        // discType must be non-null. Unknown values are logged and mapped to 1, the same as
        // DISC_TYPE_ALL.
        if (discType.equals(DISC_TYPE_ALL)) {
            return 1;
        } else if (discType.equals(DISC_TYPE_STOCK)) {
            return 3;
        } else {
            Logger.error(TAG, "convertNewsTypeToScrapDbType() 오류 발생, 인식할 수 없는 type입니다. (기본 값으로 동작) type-" + discType);
            return 1;
        }
    }

    /** 스크랩 DB UI타입으로 변환 */
    public static final String convertScrapDbTypeToDiscType(int scrapDbType) {
        // Only 3 maps back to DISC_TYPE_STOCK; every other value gives DISC_TYPE_ALL. An unknown
        // type that went through 1 therefore comes back as ALL.
        switch (scrapDbType) {
            case 3:
                return DISC_TYPE_STOCK;
            case 1:
            default:
                return DISC_TYPE_ALL;
        }

    }

    /**
     * DiscContent_S319(공시 상세보기 요청) 전문을 전송하고 공시 상세 데이터를 가져온다.
     * @param discSeq   공시 순번
     * @param stockCode 종목코드
     */
    public static CTR_ND04 getDiscContent_S319(String discSeq, String stockCode) {
        // One connection per call. It is closed in finally, then any exception goes on to the
        // caller unchanged.
        ConnectionContext connContext = ConnectionManager.getInstance().getConnection();
        try {
            connContext.open();
            // The order sent is stock code then sequence, the reverse of this method's arguments.
            String[] params = new String[2];
            params[0] = stockCode;
            params[1] = discSeq;
            Logger.debug(TAG, "stockCode : " + stockCode);
            Logger.debug(TAG, "discSeq : " + discSeq);

            // ND04 전문 요청
            return (CTR_ND04) connContext.sendRequest("ND04", params).getPacketBody();
        } catch (Exception e) {
            throw e;
        } finally {
            connContext.close();
        }
    }

    /**
     * 공시 리스트 데이터를 가져온다.
     * @param stockCode 종목코드
     * @param searchKey 순번(처음검색일때는 빈값으로 검색한다.)
     */
    public static CTR_ND03 getDiscList_Stock_S318(String stockCode, String searchKey) {
        // ND03 slots here are type, an empty page, stock code, search key and "1".
        ConnectionContext connContext = ConnectionManager.getInstance().getConnection();
        try {
            connContext.open();
            // ND03 전문 요청
            return (CTR_ND03) connContext.sendRequest("ND03",
                    new String[] {DISC_TYPE_STOCK, ""/* pageNo */, stockCode, searchKey, "1" }).getPacketBody();
        } catch (Exception e) {
            throw e;
        } finally {
            connContext.close();
        }
    }

    /**
     * 공시 리스트 데이터를 가져온다.
     * @param pageNo 페이지 번호
     * @param searchKey 순번(처음검색일때는 빈값으로 검색한다.)
     */
    public static CTR_ND03 getDiscList_All_S318(String searchKey, int pageNo ) {
        // Unlike the stock variant, the search key goes in the third slot and the fourth is empty.
        // The page is sent as decimal text.
        ConnectionContext connContext = ConnectionManager.getInstance().getConnection();
        try {
            connContext.open();
            // ND03 전문 요청
            return (CTR_ND03) connContext.sendRequest("ND03",
                    new String[] {DISC_TYPE_ALL, String.valueOf(pageNo), searchKey, "", "1" }).getPacketBody();
        } catch (Exception e) {
            throw e;
        } finally {
            connContext.close();
        }
    }
}
