/*
 * Reads a two-value response body into an int length and a string title through super.parse.
 * Unlike the other responses it is not Parcelable, and its constructor does not set isRPacket.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_A003 extends CPacketBody {
    public static final String ActionID = "A003";

    public int length;
    public String title;

    public CTR_A003() {

        // Two entries, one for each value parse reads.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{4, -1});

        FieldSpec.setType(bodyFields, 2, new int[]{1});
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);

        if ( bodyValueList == null )
            return ;

        List<String> flist = bodyValueList;

        // A null or empty value list leaves length and title unchanged.
        if ( flist.size() > 0 ) {
            length = DataUtils.getIntAt(flist, 0);
            title = DataUtils.getStringAt(flist, 1);
        }


    }
}
