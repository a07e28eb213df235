/*
 * Gson-mapped reply body holding only the server's result code.
 */
package common.RA.Data;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

  @SerializedName("resultCd")
  public String resultCd;

}
