/*
 * Describes the request and reply layout of the QT03 current-price query and maps a reply into
 * public fields. The constructor builds a one-field request spec and a thirteen-field reply spec.
 * parse lets the base class split the bytes into bodyValueList, then copies the values by position
 * into the fields below.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

/**
 * 현재가 조회
 */

public class CTR_QT03 extends CPacketBody {
    public static final String ActionID = "QT03";


    public CTR_QT03(){
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                6
        });

        // The reply specs are in the same order as the indexes read in parse, so inserting or
        // removing an entry here shifts every later index there.
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
                6
                , 20
                , 1
                , 9

                , 1
                , 9
                , 5
                , 12

                , 9
                , 9
                , 9
                , 10
                , 1
        });
        FieldSpec.setType(bodyFields, 2, new int[]{
                1, 11
        });

}

    public String code;
    public String name;
    public int codeType;
    public String currPrice;
    public int changeType;
    public String change;
    public String changeRatio;
    public String accVolume;
    public String openPrice;
    public String highPrice;
    public String lowPrice;
    public String siseTime;
    public int jangId;



    @Override
    public void parse(byte[] rcvMsg) {
        super.parse(rcvMsg);
        if(bodyValueList == null) return;

        List<String> valueList = bodyValueList;
        // When the reply yields an empty value list, no assignment runs and the fields keep their
        // earlier values, or null and 0 on a fresh object.
        if(valueList.size() > 0) {
            code = DataUtils.getStringAt(valueList, 0);
            name = DataUtils.getStringAt(valueList, 1);
            codeType = DataUtils.getIntAt(valueList, 2);
            currPrice = DataUtils.getStringAt(valueList, 3);
            changeType = DataUtils.getIntAt(valueList, 4);
            change = DataUtils.getStringAt(valueList, 5);
            changeRatio = DataUtils.getStringAt(valueList, 6);
            accVolume = DataUtils.getStringAt(valueList, 7);
            openPrice = DataUtils.getStringAt(valueList, 8);
            highPrice = DataUtils.getStringAt(valueList, 9);
            lowPrice = DataUtils.getStringAt(valueList, 10);
            siseTime = DataUtils.getStringAt(valueList, 11);
            jangId = DataUtils.getIntAt(valueList, 12);
        }
    }



    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
}
