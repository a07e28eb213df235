/*
 * Decodes a response of three values from the list super.parse leaves in bodyValueList: a setting
 * string into notiYn, an integer length into notiLen and a string into noti. The request layout is
 * built without a field array.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_TF01 extends CPacketBody 
{
    public final static String ActionID = "TF01";
    
    /**
     * 설정값
     */
    public String       notiYn;
    /**
     * NoticeLen
     */
    public int          notiLen            = 0;
    /**
     * Notice
     */
    public String       noti;

    public CTR_TF01() 
    {
    	// The send layout is built from the code alone, with no field array.
    	sendBodyFields = FieldSpec.fromCodes((short) 1);
    	
    	// The three entries follow parse order: notiYn, notiLen, noti.
    	int[] bodyFields_s = { 1, 4, -1  }; 
        bodyFields = FieldSpec.fromCodes((short) 1, 
        		bodyFields_s); 
        FieldSpec.setType(bodyFields, 2, new int[] {1, 11 });
    }

 
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The body is empty, so none of the parsed values go into dest.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        {
        	notiYn      				  = DataUtils.getStringAt(fvList, 0);
        	notiLen                       = DataUtils.getIntAt(fvList, 1);
        }
        
        // noti is taken exactly as read; notiLen is stored but not used to trim it.
        if (cnt > 0)	
        	noti                          = DataUtils.getStringAt(fvList, 2);

    }

}
