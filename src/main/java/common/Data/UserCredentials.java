package common.Data;

/**
 * Account details and tokens for a signed-in user. Only the tokens can be set.
 */
public interface UserCredentials {
    Object getExtra();

    String getAccountCode();

    String getRefreshToken();

    void setAccessToken(String str);

    void setRefreshToken(String str);

    String getNickname();

    String getGoogleId();

    String getPhoneNumber();

    String getGender();
}
