package common.RA.Data;

import com.google.a.a.c_2;

/**
 * Used where only resultCd matters; "0000" is treated as success.
 */
public class BaseResponse {

  @c_2(a = "resultCd")
  public String resultCd;

}
