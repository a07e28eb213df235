package common.UI.My.Regist;

/**
 * SMS 수신 BroadcastReceiver(CSmsAuthViewHolderController.makeSmsBroadCastReceiver)가 받은 문자 본문을 넘겨받는다.
 */
public interface ISmsAuthBroadcastReceiverListener {
    void onSmsReceived(String body);
}
