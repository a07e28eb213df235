/*
 * Maps news types between their string codes and the integer types used for scraps, and performs
 * the ND01 list and ND02 content requests. Each request takes a connection from the shared
 * ConnectionManager, opens it and sends a request code with string parameters. It then casts the
 * packet body to the response type and closes the connection in finally, whether the call succeeds
 * or fails. Exceptions propagate to the caller.
 */
package common.UI.Component.News;

import common.Data.Network.Res.CTR_ND01;
import common.Data.Network.Res.CTR_ND02;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.Logger;

public class CNewsDataManager {

	private static final String TAG = "CNewsDataManager";

	// ALL : 1, STOCK : 2
	public static final String NEWS_TYPE_ALL = "1";
	public static final String NEWS_TYPE_STOCK = "2";

	/**
	 * Example: "2" gives 2, while "1" or any unrecognised code gives 0, and an unrecognised code
	 * is also logged; a null type throws.
	 */
	public static final int convertNewsTypeToScrapDbType(String type) {

		if (type.equals(NEWS_TYPE_ALL)) {
			return 0;
		}
		else if (type.equals(NEWS_TYPE_STOCK)) {
			return 2;
		}
		else {
			Logger.warn(TAG, "convertNewsTypeToScrapDbType() 오류 발생, 인식할 수 없는 type입니다. (기본 값으로 동작) type-" + type);
			return 0;
		}
	}

	/**
	 * Inverse mapping: only 2 maps to stock news, and every other value, including 0, maps to ALL.
	 */
	public static final String convertScrapDbTypeToNewsType(int type) {

		switch(type) {
		case 2:
			return NEWS_TYPE_STOCK;
		}
		return NEWS_TYPE_ALL;
	}
	
	public static CTR_ND01 getNewsList_All_S316(String pageInfo) {

		ConnectionContext conn = ConnectionManager.getInstance().getConnection();

	    try {
	    	
	        conn.open();
			// Parameters are type, page info and stock code, left empty for the all-news list.
			return (CTR_ND01)conn.sendRequest("ND01", new String[] {NEWS_TYPE_ALL,pageInfo,""}).getPacketBody();
		} 
	    catch (Exception e) {
	    	throw e;
		}
	    finally {
	    	conn.close();
		}
	}

	public static CTR_ND01 getNewsList_Stock_S316(String pageInfo,String stockcode) {

		ConnectionContext conn = ConnectionManager.getInstance().getConnection();
		
	    try {
	    	
	        conn.open();
			return (CTR_ND01)conn.sendRequest("ND01", new String[] { NEWS_TYPE_STOCK,pageInfo, stockcode}).getPacketBody();
		} 
	    catch (Exception e) {
	    	throw e;
		}
	    finally {
	    	conn.close();
		}
	}
	
    /**
     * Fetches one article body by id; the frame view's background task calls it.
     */
    public static CTR_ND02 getNewsContent_S317(final String newsId) {
        ConnectionContext conn = ConnectionManager.getInstance().getConnection();

        try {

            conn.open();
            return (CTR_ND02) conn.sendRequest("ND02", new String[] { newsId }).getPacketBody();
        } catch (Exception e) {
            throw e;
        } finally {
            conn.close();
        }
    }
}
