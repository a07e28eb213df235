/*
 * Data set for the combined widget, keeping one CTR_WG15 packet that carries interest, index and
 * news lists; the last CTR_WG15 among the arguments wins and null or empty arguments clear it.
 */
package common.UI.Widget;

import common.Data.Network.CPacketBody;
import common.Data.Network.Res.CTR_WG15;

public class CWidgetDataTotal extends CWidgetDataAbstract {
    
    public CTR_WG15 recvTr;

    @Override
    public int getDataSize() {
        // Only the news rows are counted, so a packet with interest and index rows but no news
        // reports a size of zero.
        if(recvTr == null || recvTr.newsRowList == null) {
            return 0;
        }

        return recvTr.newsRowList.size();
    }

    @Override
    public boolean isUpdate() {
        // A refetch is requested if any one of the three sections is empty, not only when all are.
        return recvTr == null || recvTr.interestListCnt == 0 || recvTr.indexListCnt == 0 || recvTr.newsListCnt == 0;
    }
    
    @Override
    public void setWidgetData(CPacketBody... objs) {
    	
        if(objs != null && objs.length > 0) {
            for(int i = 0; i < objs.length; i++) {
            	CPacketBody body = objs[i];
                if(body instanceof CTR_WG15) {
                    recvTr = (CTR_WG15) body;
                }
    		}
    		
        } else {
            recvTr = null;
        }
    }
}
