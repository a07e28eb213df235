package common.UI.My.Regist;

/**
 * SMS 인증 상태(인증요청/인증완료/만료)가 바뀔 때 화면이 입력 상태를 다시 확인하도록 불린다.
 */
public interface ISmsAuthViewHolderControllerCallBack {
    void checkIsNoError();
}
