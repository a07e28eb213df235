/*
 * Plain holder pairing a group id with a code and name, plus a checked flag for selection state.
 */
package common.UI.Interest.Detail;

import common.Data.BaseInfo;

public class CInterestInfo extends BaseInfo {

    public int groupID;
    public String code;
    public String name;

    public boolean isChecked;

    public CInterestInfo(int groupID, String code, String name) {
        super();
        this.groupID = groupID;
        this.code = code;
        this.name = name;
    }
}
