/*
 * Decodes a response of two values, urlLen and url, from the field list super.parse leaves in
 * bodyValueList. urlLen is kept as a String, not converted to an int.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_UR01 extends CPacketBody 
{
    public final static String ActionID = "UR01";

    public String       urlLen;
    public String       url;

    public CTR_UR01() 
    {
        // The request layout has a single entry.
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[] {10});
        
        // The two entries are read as urlLen at index 0 and url at index 1.
        int[] bodyFields_s = { 3, -1  }; 
        bodyFields = FieldSpec.fromCodes((short) 1, 
        		bodyFields_s); 
        // Index 1 is url in the read order.
        FieldSpec.setType(bodyFields, 2, new int[] {1 });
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
        	urlLen = DataUtils.getStringAt(fvList, 0);

        
        if (cnt > 0)
        	url                         = DataUtils.getStringAt(fvList, 1);
    }
  
}
