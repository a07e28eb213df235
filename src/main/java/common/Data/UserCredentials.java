package common.Data;

/**
 * Account details for a signed-in user. Only the password and its encrypted text can be set.
 */
public interface UserCredentials {
    Object getExtra();

    String getAccountCode();

    String getAccountNo();

    void setPassword(String str);

    void setEncPwd(String str);

    String getAccountAlias();

    String getAccountName();

    String getPassword();

    String getEncPwd();
}
