/*
 * Holds one shared menu tree built from per-section factories. getAllMenuList builds it once and
 * caches it until clearMenu. The overload taking enable builds a new list on every call. It passes
 * enable to the current and trend factories and puts RA last instead of second. The order section
 * comes from a class in the app package loaded by reflection, and it is left out when that class
 * cannot be created. getMenuItemInfo searches the cached tree three levels deep by viewID.
 */
package common.UI.Menu;

import common.Data.DeviceInfoManager;
import common.UI.Menu.Current.CCurrentSubMenuFactory;
import common.UI.Menu.Interest.CInterestSubMenuFactory;
import common.UI.Menu.ItemFinder.CItemFinderSubMenuFactory;
import common.UI.Menu.My.CMySubMenuFactory;
import common.UI.Menu.NotiEvent.CNotiEventSubMenuFactory;
import common.UI.Menu.RA.CRASubMenuFactory;
import common.UI.Menu.Setting.CSettingSubMenuFactory;
import common.UI.Menu.Trend.CTrendSubMenuFactory;
import common.util.DisplayUtil;
import common.util.Logger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class CMenuDataManager
{
    private static final String TAG = CMenuDataManager.class.getSimpleName();
    
    private static CMenuDataManager instance = null;
    
    public static synchronized CMenuDataManager getInstance()
    {
        if(instance == null)
        {
            instance = new CMenuDataManager();
        }
        
        return instance;
    }
    
    private CMenuDataManager()
    {
    
    }
    
    /**
     * Null means not built yet; the next getAllMenuList fills it.
     */
    private List<CMenuItemInfo> mAllMenuList = null;

    public void clearMenu()
    {
        // The next getAllMenuList builds the tree again, re-checking the app type and RA
        // availability.
        mAllMenuList = null;
    }

    public List<CMenuItemInfo> getAllMenuList()
    {
        if(mAllMenuList == null)
        {
            // Sections are added in a fixed order, which is the order the menus appear in the
            // list.
            mAllMenuList = new ArrayList<>();
            // 관심
            mAllMenuList.addAll(new CInterestSubMenuFactory().makeMenuItemInfo());
            // RA
            if(DisplayUtil.isTStockApp() && DeviceInfoManager.getInstance().getDeviceInfo().raAvailable)
                mAllMenuList.addAll(new CRASubMenuFactory().makeMenuItemInfo());
            // 시세
            mAllMenuList.addAll(new CCurrentSubMenuFactory().makeMenuItemInfo());
            // 주문
            CMenuFactory orderMenuFactory = getOrderMenuFactory();
            // getOrderMenuFactory returns null when reflection fails, and the order section is
            // then skipped.
            if(orderMenuFactory != null)
            {
                mAllMenuList.addAll(orderMenuFactory.makeMenuItemInfo());
            }
            // 차트/추이
            mAllMenuList.addAll(new CTrendSubMenuFactory().makeMenuItemInfo());
            // 아이템파인더
            mAllMenuList.addAll(new CItemFinderSubMenuFactory().makeMenuItemInfo());
            // 종합공시
            mAllMenuList.addAll(new CNotiEventSubMenuFactory().makeMenuItemInfo());
            // 내정보
            mAllMenuList.addAll(new CMySubMenuFactory().makeMenuItemInfo());
            // 설정
            mAllMenuList.addAll(new CSettingSubMenuFactory().makeMenuItemInfo());
        }
        
        return mAllMenuList;
    }

    public List<CMenuItemInfo> getAllMenuList(boolean enable)
    {
        // Not cached: each call creates new factories and new item objects.
        List<CMenuItemInfo> menuList;
        menuList = new ArrayList<>();
        // 관심
        menuList.addAll(new CInterestSubMenuFactory().makeMenuItemInfo());
        // 시세
        menuList.addAll(new CCurrentSubMenuFactory().makeMenuItemInfo(enable));
        // 주문
        CMenuFactory orderMenuFactory = getOrderMenuFactory();
        if(orderMenuFactory != null)
        {
            menuList.addAll(orderMenuFactory.makeMenuItemInfo());
        }
        // 차트/추이
        menuList.addAll(new CTrendSubMenuFactory().makeMenuItemInfo(enable));
        // 아이템파인더
        menuList.addAll(new CItemFinderSubMenuFactory().makeMenuItemInfo());
        // 종합공시
        menuList.addAll(new CNotiEventSubMenuFactory().makeMenuItemInfo());
        // 내정보
        menuList.addAll(new CMySubMenuFactory().makeMenuItemInfo());
        // 설정
        menuList.addAll(new CSettingSubMenuFactory().makeMenuItemInfo());
        // RA
        if(DisplayUtil.isTStockApp() && DeviceInfoManager.getInstance().getDeviceInfo().raAvailable)
            menuList.addAll(new CRASubMenuFactory().makeMenuItemInfo());

        return menuList;
    }
    
    public CMenuItemInfo getMenuItemInfo(int viewID)
    {
        CMenuItemInfo ret = null;
        
        // Walks top-level items, then their children, then grandchildren, comparing viewID at each
        // level. Deeper levels are not searched, and null comes back when no id matches.
        for(CMenuItemInfo info1 : getAllMenuList())
        {
            if(viewID == info1.viewID)
            {
                ret = info1;
                break;
            }
            
            for(CMenuItemInfo info2 : info1.mMenuList)
            {
                if(viewID == info2.viewID)
                {
                    ret = info2;
                    break;
                }
                
                for(CMenuItemInfo info3 : info2.mMenuList)
                {
                    if(viewID == info3.viewID)
                    {
                        ret = info3;
                        break;
                    }
                }
            }
        }
        
        return ret;
    }
    
    public CMenuFactory getOrderMenuFactory()
    {
        String classname;
        CMenuFactory orderMenuFactory = null;
        
        try
        {
            // The class name comes from the app info package name plus a fixed suffix.
            classname = DeviceInfoManager.getInstance().getAppInfo().packageName + ".UI.Order.COrderSubMenuFactory";
            
            if(Logger.enabled)
                Logger.i(TAG, "getOrderSubMenu():classname=" + classname);
            
            Class<?> clazz = Class.forName(classname);
            
            // Needs a public no-argument constructor. Failures are logged only when logging is
            // enabled, and null is returned.
            Constructor<?> constructor = clazz.getConstructor();
            orderMenuFactory = (CMenuFactory)constructor.newInstance();
            
        }
        catch(Exception e)
        {
            if(Logger.enabled)
                Logger.e(TAG, "getOrderSubMenu", e);
        }
        
        return orderMenuFactory;
    }
    
}
