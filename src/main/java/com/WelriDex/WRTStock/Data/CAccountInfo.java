package com.WelriDex.WRTStock.Data;

import common.Data.BaseInfo;
import common.Data.DeviceInfoManager;
import common.Data.UserCredentials;
import common.util.ScrambleCodec;

import java.util.Iterator;

/**
 * Maps the UserCredentials accessors onto account fields: the password is the decrypted stored
 * value.
 */
public class CAccountInfo  extends BaseInfo implements UserCredentials {
	public boolean selected;		// 선택상태 여부
    private String encPwd;
	public String accountNo;		// 계좌번호
	public String accountName;		// 계좌주명
	public String accountCode;		// 주계좌번호
	public String accountAlias;		// 계좌별칭
	private byte[] encryptedPassword;

    @Override
    public String getAccountCode() {
        return accountCode;
    }

    private Object extra;
    public void setExtra(final Object obj) {
        this.extra = obj;
    }

    // 보유 계좌 전체에 같은 값을 설정한다.
    @Override
    public void setPassword(String password) {
        // Encrypted once, and the same array is shared by every holding. Every entry in holdings
        // must be a CAccountInfo, or the cast throws.
        final byte[] enc = ScrambleCodec.encrypt3(password);
        Iterator<UserCredentials> iterator = DeviceInfoManager.getInstance().getUserInfo().holdings.iterator();
        while (iterator.hasNext()) {
             ((CAccountInfo) iterator.next()).encryptedPassword = enc;
        }
    }

    @Override
    public String getAccountNo() {
        return accountNo;
    }

    // 보유 계좌 전체에 같은 값을 설정한다.
    @Override
    public void setEncPwd(String encPwd) {
        // Every holding gets the same encPwd, and every holding must be a CAccountInfo, or the
        // cast throws.
        Iterator<UserCredentials> iterator = DeviceInfoManager.getInstance().getUserInfo().holdings.iterator();
        while (iterator.hasNext()) {
            ((CAccountInfo) iterator.next()).encPwd = encPwd;
        }
    }

    @Override
    public String getAccountAlias() {
        return accountAlias;
    }

    @Override
    public String getAccountName() {
        return accountName;
    }

    @Override
    public String getPassword() {
        // Decrypts the value that setPassword stored.
        return ScrambleCodec.decrypt3(encryptedPassword);
    }

    @Override
    public String getEncPwd() {
        return encPwd;
    }

    @Override
    public Object getExtra() {
        return extra;
    }

    public interface AccountTypeListener
    {
    	void selectedAccountType(UserCredentials account);
    }
}
