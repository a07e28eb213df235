/*
 * Holds the signed-in user's account, contact and session state plus the stock lists tied to the
 * account. Three secret values are kept only in scrambled form: each setter passes the text
 * through ScrambleCodec.encrypt3 and each getter back through decrypt3. isLoggedIn reads accountId
 * and holdings, and clearSession empties both, so a cleared session no longer counts as logged in.
 */
package common.Data;

import common.util.ScrambleCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * 사용자정보
 */
public class CUserInfo extends BaseInfo{

    /** 계좌번호 */
    public String accountId = "";

    /** 사용자아이디 */
    public String userId = "";

    /** 사용자명 */
    public String userName = "";


    public byte[] keyBytes;
    /**
     * Scrambled bytes, written only by setSecretOne and read back through getSecretOne.
     */
    private byte[] secretOne;

    /** 비밀번호 */
    public String password = "";
    private byte[] secretTwo;

    /** 공인인증서 */
    public String certName = "";
    private byte[] secretThree;


    /** 사용자 전화번호 */
    public String phone = "";

    /** 사용자 이메일 */
    public String email = "";

    /** 사용자타입 */
    public int accountType = 1;

    /** 투자자 증권코드 */
    public String loginCode = "";

    /** 현재 사용자 인증상태(로그인O/X=true/false) */
    public boolean loginEnabled = true;

    /** 세션상태 */
    public int sessionState = 0;

    /** 실패횟수 */
    public int failCount = 0;

    /** 사용자 유효상태 */
    public int status = 0;

    /** 프로그램 접근모드 */
    public int mode = 0;

    /** 보유 종목 */
    public List<UserCredentials> holdings = new ArrayList<UserCredentials>();

    /** 관심종목 */
    public List<UserCredentials> watchList = new ArrayList<UserCredentials>();

    public List<UserCredentials> alertList = new ArrayList<UserCredentials>();
    
    
    /** 주문종목 */
    public List<UserCredentials> orderList = new ArrayList<UserCredentials>();

    /** 자동로그인 여부 */
    public boolean autoLogin;
    /** 토큰 */
    public String token;
    /** 임시토큰 */
    private String tempKey = "";

    public CUserInfo() {
    }


    public void setSecretOne (String secret) {
        this.secretOne = ScrambleCodec.encrypt3(secret);
    }

    public String getSecretOne () {
        return ScrambleCodec.decrypt3(secretOne);
    }

    public void setLoginEnabled(boolean flag) {
        this.loginEnabled = flag;
    }

    public boolean getLoginEnabled() {
        return loginEnabled;
    }

    /** 로그인 상태: 로그인 계좌와 주문 가능 계좌가 있을 때 (clearSession 으로 해제) */
    public boolean isLoggedIn() {
        // Needs a non-blank accountId and at least one holding; after clearSession both fail.
        return hasAccountId() && !holdings.isEmpty();
    }

    public boolean hasAccountId() {
        // Whitespace-only ids count as missing because the value is trimmed before the length
        // check.
        return accountId != null && accountId.trim().length() != 0;
    }

    public void setSecretTwo (String secret) {
        this.secretTwo = ScrambleCodec.encrypt3(secret);
    }

    public String getSecretTwo () {
        return ScrambleCodec.decrypt3(secretTwo);
    }
    public boolean hasEmail() {
        return email != null && email.trim().length() != 0;
    }

    public void setSecretThree (String secret) {
        this.secretThree = ScrambleCodec.encrypt3(secret);
    }

    public String getSecretThree () {
        return ScrambleCodec.decrypt3(secretThree);
    }

    public boolean isSpecialAccount() {
        if (!hasEmail()) return false;
        // A non-blank email is required first; only account types 2 and 3 then qualify.
        return accountType == 2 || accountType == 3;
    }

    public void clearSession() {
        // Account, contact and token fields become null rather than empty, so later readers must
        // null-check them; userId, email, secretOne and secretTwo are left as they are.
        accountId = null;
        password = null;

        certName = null;
        secretThree = null;

        userName = null;
        phone = null;

        sessionState = 0;
        token = null;

        // The holdings list is emptied in place, so any code holding a reference to it sees the
        // change.
        holdings.clear();
    }

}
