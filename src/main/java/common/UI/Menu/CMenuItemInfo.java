/*
 * Describes one menu node: its view id, label, class path to load, optional bundle, display and
 * state flags, and child nodes. The chainable setters return the same object for building trees
 * inline. Parcelling writes the fields in a fixed order, and CREATOR reads them back in the same
 * order, recursing into the children. The bundle constructor also registers loadPath with its
 * bundle in the app info. Other constructors leave that to saveMenuMap.
 */
package common.UI.Menu;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import common.Data.BaseInfo;
import common.Data.DeviceInfoManager;

import java.util.ArrayList;
import java.util.List;

public class CMenuItemInfo extends BaseInfo implements Parcelable
{
    /**
     * Keys for passing menu data and selected depth ids through intent extras.
     */
    public static final String INTENT_INTEREST_GROUP_ID = "_intent_interest_group_id";
    public static final String INTENT_MENU_INFO = "_intent_menu_info";
    public static final String INTENT_ORDER_LINK_INFO = "_intent_order_link_info";
    public static final String INTENT_ONE_DEPTH_ID = "_intent_one_depth_id";
    public static final String INTENT_TWO_DEPTH_ID = "_intent_two_depth_id";
    public static final String INTENT_THREE_DEPTH_ID = "_intent_three_depth_id";

    public static final int UNDEFINED_ID = -1;
    public static final int DEPTH_ONE = 1;
    public static final int DEPTH_TWO = 2;
    public static final int DEPTH_THREE = 3;

    public static final int RA_VIEW_ID = 9010000;

    public int position;

    public int viewID;
    public String label;

    public int selectedResID;
    public int deselectedResID;
    public int depth;

    public boolean isChecked;
    public boolean isReadOnly;
    public boolean isNewWindow;

    public String loadPath;
    /**
     * Child items. Every constructor creates an empty list here, so the list is never null after
     * construction, and the recursive getMenuItemInfo search relies on that.
     */
    public List<CMenuItemInfo> mMenuList;
    public Bundle bundle;

    public CMenuItemInfo()
    {
        mMenuList = new ArrayList<>();
    }

    public CMenuItemInfo(int viewID, String label)
    {
        this.viewID = viewID;
        this.label = label;
        this.mMenuList = new ArrayList<>();
    }

    public CMenuItemInfo(int viewID, String label, String loadPath)
    {
        this.viewID = viewID;
        this.label = label;
        this.loadPath = loadPath;
        this.mMenuList = new ArrayList<>();
    }

    public CMenuItemInfo(int viewID, String label, String loadPath, Bundle bundle)
    {
        this.viewID = viewID;
        this.label = label;
        this.loadPath = loadPath;
        this.mMenuList = new ArrayList<>();
        this.bundle = bundle;

        // Only this constructor registers automatically; items built any other way must call
        // saveMenuMap themselves.
        if(this.loadPath != null)
        {
            saveMenuMapData();
        }

    }

    public static CMenuItemInfo getClonedMenuItemInfo(CMenuItemInfo info)
    {
        try
        {
            // Uses BaseInfo's clone. If cloning is refused, the same instance comes back, so the
            // caller may end up sharing it.
            return (CMenuItemInfo)info.clone();
        }
        catch(CloneNotSupportedException e)
        {
            return info;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    private void saveMenuMapData()
    {
        DeviceInfoManager.getInstance().getAppInfo().putMenuBundle(this.loadPath, this.bundle);
    }

    public void saveMenuMap()
    {
        if(this.loadPath != null)
        {
            saveMenuMapData();
        }
    }

    public CMenuItemInfo setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
        return this;
    }

    public CMenuItemInfo setDepth(int depth)
    {
        this.depth = depth;
        return this;
    }

    public CMenuItemInfo setDeselectedResId(int deselectedResId)
    {
        this.deselectedResID = deselectedResId;
        return this;
    }

    public CMenuItemInfo setNewWindow(boolean isNewWindow)
    {
        this.isNewWindow = isNewWindow;
        return this;
    }

    public CMenuItemInfo setReadOnly(boolean isReadOnly)
    {
        this.isReadOnly = isReadOnly;
        return this;
    }

    public CMenuItemInfo setSelectedResId(int selectedResId)
    {
        this.selectedResID = selectedResId;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match createFromParcel field for field; any new field must be added
        // to both.
        dest.writeInt(position);
        dest.writeInt(viewID);
        dest.writeString(label);
        dest.writeInt(selectedResID);
        dest.writeInt(deselectedResID);
        dest.writeInt(depth);
        dest.writeString(loadPath);
        dest.writeBundle(bundle);
        dest.writeTypedList(mMenuList);
        // Three flags go as one array of length 3. The reader allocates length 3, and the lengths
        // must match.
        dest.writeBooleanArray(new boolean[] { isChecked, isReadOnly, isNewWindow });
    }

    public static final Parcelable.Creator<CMenuItemInfo> CREATOR = new Parcelable.Creator<CMenuItemInfo>()
    {
        @Override
        public CMenuItemInfo createFromParcel(Parcel source)
        {
            // The no-argument constructor is used, so an unparcelled item does not register its
            // bundle again.
            CMenuItemInfo data = new CMenuItemInfo();

            data.position = source.readInt();
            data.viewID = source.readInt();
            data.label = source.readString();
            data.selectedResID = source.readInt();
            data.deselectedResID = source.readInt();
            data.depth = source.readInt();
            data.loadPath = source.readString();
            data.bundle = source.readBundle();
            // Fills the list made by the constructor, reading each child through this same
            // CREATOR, so nested levels come back recursively.
            source.readTypedList(data.mMenuList, CREATOR);
            boolean[] booleans = new boolean[3];
            source.readBooleanArray(booleans);
            data.isChecked = booleans[0];
            data.isReadOnly = booleans[1];
            data.isNewWindow = booleans[2];

            return data;
        }

        @Override
        public CMenuItemInfo[] newArray(int size)
        {
            return new CMenuItemInfo[size];
        }
    };
}
