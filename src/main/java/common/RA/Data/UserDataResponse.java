package common.RA.Data;

import com.google.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class UserDataResponse {

  @c_2(a = "resultCd")
  public String resultCd;

  /**
   * Only the first entry is read, and only when resultCd is "0000".
   */
  @c_2(a = "userData")
  public List<UserData> userData;

  public UserDataResponse() {
    this.userData = new ArrayList<>();
  }


  public class UserData {
    @c_2(a = "telCd")
    public String telCd;

    @c_2(a = "userMdn")
    public String userMdn;

    @c_2(a = "userName")
    public String userName;

    @c_2(a = "userLevel")
    public String userLevel;
  }
}
