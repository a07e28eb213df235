/*
 * A response type with an empty constructor and a parse that reads nothing, not even through
 * super.parse.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;

public class CTR_S999 extends CPacketBody 
{
    public final static String ActionID = "S999";
    
    public CTR_S999() 
    {
    }

    @Override
    public void parse(byte[] buf) 
    {
    }
}
