/*
 * Data set for an index widget: setWidgetData keeps a CTR_WG12 packet, getDataSize counts its rows
 * and isUpdate asks for a fetch when nothing is held or the packet reports a list count of zero.
 */
package common.UI.Widget;

import common.Data.Network.CPacketBody;
import common.Data.Network.Res.CTR_WG12;

public class CWidgetDataIndex extends CWidgetDataAbstract {
    
    public CTR_WG12 recvTr;

    @Override
    public int getDataSize() {
        if(recvTr == null || recvTr.rowList == null) {
            return 0;
        }

        return recvTr.rowList.size();
    }
    
    @Override
    public boolean isUpdate() {
        return recvTr == null || recvTr.listCnt == 0;
    }
    
    @Override
    public void setWidgetData(CPacketBody... objs) {
    	
        // When several CTR_WG12 bodies are passed the last one wins; bodies of other types are
        // skipped and leave the held packet unchanged, while null or empty arguments clear it.
        if(objs != null && objs.length > 0) {
            for(int i = 0; i < objs.length; i++) {
            	CPacketBody body = objs[i];
                if(body instanceof CTR_WG12) {
                    recvTr = (CTR_WG12) body;
                }
    		}
    		
        } else {
            recvTr = null;
        }
    }
}
