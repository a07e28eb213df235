package common.RA.Data;

import common.Data.BaseInfo;

/**
 * Relay user profile stored through DeviceInfoManager.setRaUserInfo by RelayApi.
 */
public class CRAUserInfo extends BaseInfo {

  public String telCd;      // 통신사 구분
  public String userMdn;    // 모바일번호
  public String userName;   // 사용자명
  /**
   * "00" when no user data was found, "01" after freeJoin succeeds.
   */
  public String userLevel;  // 사용자레벨

}
