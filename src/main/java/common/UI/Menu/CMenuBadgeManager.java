/*
 * Keeps menu badge state in the shared preferences from PreferenceStore. The event badge compares
 * two stored times. One is the last update time taken from a CTR_EV02 response. The other is the
 * time copied over when the event view (id 7000000) is opened. The badge shows while the update
 * time is newer. Menu id badges are the keys of CTR_EV08 rows whose value is "Y". They are stored
 * as a string set and read back as a list. Callers share one instance through getInstance.
 */
package common.UI.Menu;

import android.content.Context;
import android.content.SharedPreferences;

import common.Data.PreferenceStore;
import common.Data.Network.Res.CTR_EV02;
import common.Data.Network.Res.CTR_EV08;
import common.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CMenuBadgeManager
{
    private static final String TAG = CMenuBadgeManager.class.getSimpleName();

    /**
     * Created on the first getInstance call; the private constructor keeps callers from making
     * others.
     */
    private static CMenuBadgeManager instance = null;

    public static CMenuBadgeManager getInstance()
    {
        if(instance == null)
        {
            instance = new CMenuBadgeManager();
        }
        return instance;
    }

    private CMenuBadgeManager() {}

    public interface IMenuBadgeCallBack
    {
        void onEventBadgeChanged();
    }

    public void initBadgeState() {

    }

    /**
     * Stores the last update time of the event list.
     */
    public void setBadgeState(Context ctx, CTR_EV02 body)
    {
        SharedPreferences.Editor editor = PreferenceStore.getInstance(ctx).getPreferences().edit();

        final String prefKey = "_menubadge_event_tr";
        // This becomes the "to" time that isEventBadgeOn compares. A value newer than the stored
        // entry time turns the event badge on.
        editor.putLong(prefKey, body.lastUpdateTime);
        Logger.d(TAG, String.format("setBadgeState %s : %d"
                                , prefKey
                                , body.lastUpdateTime
                                ));

        editor.commit();
    }

    /**
     * Stores the ids of the menus whose badge is on.
     */
    public void setBadgeState(Context ctx, CTR_EV08 body)
    {
        SharedPreferences.Editor editor = PreferenceStore.getInstance(ctx).getPreferences().edit();

        // set
        Set<String> badgeIdList = new HashSet<>();
        // Runs to listCnt rather than rowList.size(), so rowList must hold at least listCnt rows.
        // Only an exact, case-sensitive "Y" keeps a key, and duplicate keys collapse in the set.
        for(int i = 0; i < body.listCnt; i++)
        {
            if("Y".equals(body.rowList.get(i).value))
            {
                badgeIdList.add(body.rowList.get(i).key);
            }
        }

        final String prefKey = "_menubadge_id";
        // Replaces the whole previous set, so ids missing from this response lose their badge. If
        // no row is "Y", an empty set is stored, and getBadgeMenuIdList then returns null.
        editor.putStringSet(prefKey, badgeIdList);

        // update
        editor.commit();
    }

    public void setBadgeState(Context ctx, int viewid, IMenuBadgeCallBack callback)
    {
        // Only the event view id is handled. Any other id stores nothing and never calls the
        // callback, while this id requires a non-null callback.
        switch (viewid)
        {
            case 7000000:
                SharedPreferences pref = PreferenceStore.getInstance(ctx).getPreferences();

                final String prefKeyTr = "_menubadge_event_tr";
                final long timeTr = pref.getLong(prefKeyTr, 0L);
                SharedPreferences.Editor editor = pref.edit();
                final String prefKeyIn = "_menubadge_event_in";
                // Copies the last update time into the entry time, so isEventBadgeOn reports off
                // until a newer update time is stored.
                editor.putLong(prefKeyIn, timeTr);

                Logger.d(TAG, String.format("setBadgeState event %s : %d"
                        , prefKeyIn
                        , timeTr
                ));

                editor.commit();

                callback.onEventBadgeChanged();
                break;
        }
    }

    public boolean isEventBadgeOn(Context ctx)
    {
        boolean ret = false;
        SharedPreferences pref = PreferenceStore.getInstance(ctx).getPreferences();

        final long timeTo = pref.getLong("_menubadge_event_tr", 0L);
        final long timeIn = pref.getLong("_menubadge_event_in", 0L);

        // Example: update 1500 and entry 1200 give on. After the event view is opened, entry
        // becomes 1500 and the badge is off. An update time of 0, meaning none was ever stored, is
        // always off.
        if(timeTo != 0 && timeTo > timeIn)
        {
            ret = true;
            Logger.d(TAG, String.format("isEventBadgeOn 전문 %d, 메뉴진입 %d 뱃지표시", timeTo, timeIn));
        }
        else
        {
            Logger.d(TAG, String.format("isEventBadgeOn 전문 %d, 메뉴진입 %d 뱃지미표시", timeTo, timeIn));
        }

        return ret;
    }

    /**
     * Returns the stored badge menu ids, or null if there are none.
     */
    public ArrayList getBadgeMenuIdList(Context ctx)
    {
        SharedPreferences pref = PreferenceStore.getInstance(ctx).getPreferences();
        ArrayList<String> ret = null;

        final String BADGE_ID_KEY = "_menubadge_id";
        Set<String> badgeIdList = pref.getStringSet(BADGE_ID_KEY, null);
        // A missing set and an empty set both give null, so callers must check for null rather
        // than for an empty list.
        if(badgeIdList != null && badgeIdList.size() > 0)
        {
            ret = new ArrayList<>();
            ret.addAll(badgeIdList);
        }

        return ret;
    }

}
