package common.UI.Interest.Current;

import common.Data.CEventInfo;
import common.UI.Component.Content.IBaseLayout;

/**
 * 주문 화면에 들어가는 간단 호가창. 조회가 끝나면 callBack 으로 알린다.
 */
public interface ISimpleAskingBaseLayout extends IBaseLayout {
    void updateViewFlag(int flag, IAskingRequestEventInfoTrCallBack callBack);

    void onUpdateEventChanged(CEventInfo eventInfo, IAskingRequestEventInfoTrCallBack callBack);
}
