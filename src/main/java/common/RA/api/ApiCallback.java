package common.RA.api;

/**
 * RA API 호출 후 return interface
 */
public interface ApiCallback {

  /**
   * Null from fetchUserData and freeJoin; the portfolio list from loadPortfolio.
   */
  void onSuccess(Object result);

  void onFail(String message);
}
