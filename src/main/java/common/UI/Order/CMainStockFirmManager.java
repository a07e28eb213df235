/*
 * Stores the user's main stock firm, a name and an app package, in shared preferences under
 * "_main_stock_info" and "_stock_pkg", always written and removed together. It answers whether a
 * firm is saved, whether its package is installed, and which firm to use when none is saved. It
 * also rewrites menu bundles when the firm app's version is not supported, and opens download URLs
 * from an activity. One lazily created instance is shared through getInstance.
 */
package common.UI.Order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.network.ConnectionManager;
import common.util.DisplayUtil;
import common.util.Logger;

public class CMainStockFirmManager
{
    private final String TAG = CMainStockFirmManager.class.getSimpleName();
    private static CMainStockFirmManager instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static CMainStockFirmManager getInstance()
    {
        if (instance == null)
        {
            instance = new CMainStockFirmManager();
        }
        return instance;
    }

    /**
     * Menu IDs that isMenuForMainStockFirm checks against.
     */
    public static final int MenuForMainStockFirm[] = {2010050, 4050000};

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, so reaching
     * the return means it is installed. A null package name returns false without any lookup.
     */
    public boolean checkInstall(Context context, String stockPkg)
    {
        try
        {
            if (stockPkg != null)
            {
                PackageManager mgr = context.getPackageManager();
                mgr.getPackageInfo(stockPkg, 0);
                return true;
            }
            return false;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return false;
    }

    /**
     * True only when both preference values are saved and the saved package is installed; the firm
     * name itself is not checked against anything.
     */
    public boolean checkMainStockFirm(Context context)
    {
        final SharedPreferences pref = PreferenceStore.getInstance(context).getPreferences();
        String mainStockFirm = pref.getString("_main_stock_info", null);
        String mainStockFirmPkg = pref.getString("_stock_pkg", null);

        if (mainStockFirm == null || mainStockFirmPkg == null)
        {
            return false;
        }
        else
        {
            try
            {
                PackageManager mgr = context.getPackageManager();
                mgr.getPackageInfo(mainStockFirmPkg, 0);
                return true;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                return false;
            }
        }
    }

    /**
     * If the saved firm's app version is supported, returns Logger.isDebug and leaves the bundle
     * unchanged. Otherwise it copies the one-depth menu ID to the two-depth key, stores that ID
     * divided by 1000000 as the new one-depth ID, and returns false. For example, 2010050 becomes
     * two-depth 2010050 and one-depth 2; a missing ID gives -1 and 0. An exception in the check,
     * including one from a null stockInfo, takes the same rewrite path.
     */
    public boolean compatibilityMenu(Context context, CMainStockFirmInfo stockInfo, Bundle bundle)
    {
        try
        {
            if (DeviceInfoManager.getInstance().isTstockVersionSupported(stockInfo.mainStockFirmPkg))
            {
                return Logger.isDebug;
            }
            else
            {
                int menuID = bundle.getInt("_intent_one_depth_id", -1);
                bundle.putInt("_intent_two_depth_id", menuID);
                bundle.putInt("_intent_one_depth_id", menuID / 1000000);
            }
        }
        catch (Exception ignore)
        {
            int menuID = bundle.getInt("_intent_one_depth_id", -1);
            bundle.putInt("_intent_two_depth_id", menuID);
            bundle.putInt("_intent_one_depth_id", menuID / 1000000);
        }
        return false;
    }

    public CMainStockFirmInfo getMainStockFirmInfo(Context context)
    {
        final SharedPreferences pref = PreferenceStore.getInstance(context).getPreferences();
        String mainStockFirm = pref.getString("_main_stock_info", null);
        String mainStockFirmPkg = pref.getString("_stock_pkg", null);
        if (Logger.isDebug)
        {
            Logger.debug("", "mainStockFirm=" + mainStockFirm + ", mainStockFirmPkg=" + mainStockFirmPkg);
        }

        // When DisplayUtil.isTStockApp() is true, no default is built: a missing name or package
        // gives null.
        if (DisplayUtil.isTStockApp())
        {
            if (mainStockFirm == null || mainStockFirmPkg == null)
            {
                return null;
            }

            CMainStockFirmInfo stockInfo = new CMainStockFirmInfo();
            stockInfo.mainStockFirm = mainStockFirm;
            stockInfo.mainStockFirmPkg = mainStockFirmPkg;
            return stockInfo;
        }
        else
        {
            CMainStockFirmInfo stockInfo = new CMainStockFirmInfo();

            // If either value is missing, both are replaced, the name by the ConnectionManager
            // channel and the package by this app's own package, so a half-saved pair is never
            // mixed with defaults.
            if (mainStockFirm == null || mainStockFirmPkg == null)
            {
                stockInfo.mainStockFirm = ConnectionManager.getInstance().getChannel();
                stockInfo.mainStockFirmPkg = context.getPackageName();
                return stockInfo;
            }

            stockInfo.mainStockFirm = mainStockFirm;
            stockInfo.mainStockFirmPkg = mainStockFirmPkg;
            return stockInfo;
        }
    }

    public boolean isMenuForMainStockFirm(int menuId)
    {
        // Linear scan; any ID not in the array, including -1, gives false.
        for (int id : MenuForMainStockFirm)
        {
            if (id == menuId)
            {
                return true;
            }
        }
        return false;
    }

    public void removeMainStockFirm(Context context)
    {
        final SharedPreferences pref = PreferenceStore.getInstance(context).getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("_main_stock_info");
        editor.remove("_stock_pkg");
        // commit stores both removals at once and blocks until they are written; its result is
        // ignored.
        editor.commit();
    }

    public void saveMainStockFirm(Context context, String mainStockFirm, String mainStockFirmPkg)
    {
        final SharedPreferences pref = PreferenceStore.getInstance(context).getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("_main_stock_info", mainStockFirm);
        editor.putString("_stock_pkg", mainStockFirmPkg);
        // Both values go in one commit. Passing null for either removes that key, and
        // checkMainStockFirm then reads it as not saved.
        editor.commit();
    }

    public void updateDownload(Context context, String url, boolean exitAfterLaunch)
    {
        // Does nothing when context is not an Activity, because startActivityForResult and finish
        // need one.
        if (context instanceof Activity)
        {
            Activity act = (Activity) context;
            try
            {
                Uri uri = Uri
                        .parse(url);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Any result comes back to the activity's onActivityResult with request code 1600.
                act.startActivityForResult(marketIntent, 1600);
            }
            catch (Exception e)
            {

            }

            // A failed launch, such as no app handling the URL, is swallowed above. When
            // exitAfterLaunch is true, the activity still returns action=exit and finishes either
            // way.
            if (exitAfterLaunch)
            {
                Intent exitIntent = new Intent();
                exitIntent.putExtra("action", "exit");
                act.setResult(Activity.RESULT_OK, exitIntent);
                act.finish();
            }
        }
    }
}
