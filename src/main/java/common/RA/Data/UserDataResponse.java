/*
 * Gson-mapped reply of the user lookup: a result code plus a list of user records carrying telCd,
 * userMdn, userName and userLevel strings.
 */
package common.RA.Data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserDataResponse {

  @SerializedName("resultCd")
  public String resultCd;

  @SerializedName("userData")
  public List<UserData> userData;

  public UserDataResponse() {
    // Starts empty, so a freshly built object never exposes a null list.
    this.userData = new ArrayList<>();
  }


  public class UserData {
    @SerializedName("telCd")
    public String telCd;

    @SerializedName("userMdn")
    public String userMdn;

    @SerializedName("userName")
    public String userName;

    @SerializedName("userLevel")
    public String userLevel;
  }
}
