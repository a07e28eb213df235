package common.UI.Interest.Current;

/**
 * 호가 조회 완료/실패 통지.
 */
public interface IAskingRequestEventInfoTrCallBack {
    void onRequestProcessComplete();

    void onRequestProcessFailed();
}
