/*
 * Base data set kept for one widget id. It holds the widget's CWidgetInfo items and a rolling
 * position. Subclasses store the received packet, report its row count and decide through isUpdate
 * whether new data must be fetched.
 */
package common.UI.Widget;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;

import java.util.ArrayList;

public abstract class CWidgetDataAbstract extends BaseInfo {
    
    /**
     * getRollingOffset and setRollingOffset read and write this field; the public rollingOffset
     * field below is not touched by them.
     */
    private int rollingIndex;
    
    protected ArrayList<CWidgetInfo> dataList = new ArrayList<CWidgetInfo>();
    
    public int rollingOffset;

    public void addWidgetInfo(CWidgetInfo info) {
        dataList.add(info);
    }

    public ArrayList<CWidgetInfo> getDataList() {
        return dataList;
    }

    public int getDataSize() {
        if(dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    public int getRollingOffset() {
        return rollingIndex;
    }

    public abstract boolean isUpdate();

    public void setRollingOffset(int rollingIndex) {
        this.rollingIndex = rollingIndex;
    }

    public abstract void setWidgetData(CPacketBody... objs);

}
