package common.UI.Component.News;

/**
 * One row of the local scrap table. The key is account, type, stockcode and source.
 */
public class CStockScrapInfo {
	/** Account the scrap belongs to ("guest" when not logged in). */
	public String account;
	/** 0 all news, 1 all disclosures, 2 stock news, 3 stock disclosures, 4 portal news. */
	public int type;
	/** Stock code, "-1" when none. */
	public String stockcode;
	/** Saved time, yyyyMMddHHmmss. */
	public String date;
	/** 0 none, 2 Daum, 3 Naver. */
	public int extratype;
	public String title;
	/** News id, disclosure sequence or URL. */
	public String source;
	/** Stock name for portal news. */
	public String tag;

	public CStockScrapInfo() {
	}
}
