/*
 * parse does nothing here, and does not call super.parse, so no body values are ever read.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;

public class CTR_S255 extends CPacketBody 
{
    public final static String ActionID = "S255";    

    /**
     * 파싱 안함
     */
    @Override
    public void parse(byte[] buf) 
    {
    }
}
