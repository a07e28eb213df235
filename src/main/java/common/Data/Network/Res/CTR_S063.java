/*
 * Decodes a response of two values from the list super.parse leaves in bodyValueList: an integer
 * length into stockLoanUrlLen and a string into stockLoanUrl.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_S063 extends CPacketBody 
{
    public final static String ActionID = "S063";

    public int          stockLoanUrlLen = 0;
    public String       stockLoanUrl;

    public CTR_S063() 
    {
    	// The two entries follow the order parse reads them: the length at index 0 and the string
    	// at index 1.
    	int[] bodyFields_s = { 4, -1 }; 
        bodyFields = FieldSpec.fromCodes((short) 1, 
        		bodyFields_s); 
    }

    @Override
    public void parse(byte[] buf) 
    {
    	super.parse(buf);
    	if (bodyValueList == null)
            return;
    	
        List<String> fvList = bodyValueList;
        int cnt = fvList.size();        // byte buffer field count

        if (cnt > 0)
        	stockLoanUrlLen = DataUtils.getIntAt(fvList, 0);
        

        // The stored length is not applied to stockLoanUrl; both values are kept exactly as read.
        if (cnt > 0)
        	stockLoanUrl                        = DataUtils.getStringAt(fvList, 1);
    }
  
}
