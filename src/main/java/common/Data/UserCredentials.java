package common.Data;

/**
 * Account details and tokens for a signed-in user. Only the password and the refresh token can
 * be set.
 */
public interface UserCredentials {
    Object getExtra();

    String getAccountCode();

    String getAccountNo();

    void setPassword(String str);

    void setRefreshToken(String str);

    String getNickname();

    String getGoogleId();

    String getPhoneNumber();

    String getGender();
}
