package common.UI.Order;

/**
 * 주거래 증권사 정보 (CMainStockFirmManager 가 환경설정 "_main_stock_info", "_stock_pkg" 로 저장/조회한다).
 */
public class CMainStockFirmInfo {

    /** 증권사 코드 */
    public String mainStockFirm;

    /** 증권사 앱 패키지명 */
    public String mainStockFirmPkg;
}
