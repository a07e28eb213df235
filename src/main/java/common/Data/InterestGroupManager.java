/*
 * Holds the interest-group list in memory: ten user-nameable groups read from preferences plus one
 * fixed group with id 11, along with per-group sort indexes and per-group event lists. Sort
 * indexes live in groupCounts, which callers fill through getGroupCounts, and every group read
 * copies the matching entry into sortIndex. Groups load lazily through getGroups, and the lookups
 * by index or id assume the ten groups are already loaded.
 */
package common.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class InterestGroupManager {
    /**
     * Stays at group 1 until setSelectedGroup is called; nothing here checks the value.
     */
    private int selectedGroup = 1;
    private List<CInterestGroupInfo> groups = new ArrayList<>();
    private CInterestGroupInfo allGroup = new CInterestGroupInfo(11, "최근검색종목");
    private SparseArray<Integer> groupCounts = new SparseArray<>();
    private SparseArray<List<CEventInfo>> eventsByGroup = new SparseArray<>();
    private static InterestGroupManager instance;

    public static InterestGroupManager getInstance() {
        if (instance == null) {
            instance = new InterestGroupManager();
        }

        return instance;
    }

    private InterestGroupManager() {
    }

    /**
     * An unknown id yields a new empty list that is not stored, so adding to it changes nothing
     * here.
     */
    public List<CEventInfo> getEventsByGroup(int groupId){
        List<CEventInfo> events = this.eventsByGroup.get(groupId);
        if(events == null)
            return new ArrayList<CEventInfo>();
        return events;
    }
    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getEventsByGroup.
     */
    public void setEventsByGroup(int groupId, List<CEventInfo> events){
        this.eventsByGroup.remove(groupId);
        this.eventsByGroup.put(groupId, events);
    }
    public synchronized void loadGroups(Context context) {
        SharedPreferences prefs = PreferenceStore.getInstance(context).getPreferences();
        groups.clear();
        // i is incremented inside the constructor call, so ids and preference keys run from 1 to
        // 10, for example "_group_name3" with a default name ending in 3.
        for(int i=0; i<10;){
            CInterestGroupInfo group = new CInterestGroupInfo( ++i, prefs.getString("_group_name" + i, "그룹" + i));
            if (this.groupCounts.indexOfKey(group.groupId) > -1) {
                group.sortIndex = groupCounts.get(group.groupId);
            }
            groups.add(group);
        }
    }
    /**
     * Writes each group's name under that group's own id but leaves the in-memory list untouched.
     * loadGroups must run again before the new names appear.
     */
    public void saveGroups(Context context, List<CInterestGroupInfo> groupsToSave) {
        SharedPreferences.Editor editor = PreferenceStore.getInstance(context).getPreferences().edit();
        int size = groupsToSave.size();
        for (int i=0; i < size; ++i) {
            CInterestGroupInfo group = groupsToSave.get(i);
            editor.putString("_group_name" + group.groupId, group.groupName);
        }
        editor.commit();
    }

    /**
     * Returns the live map, not a copy, and its entries are applied to sortIndex whenever groups
     * are read.
     */
    public SparseArray<Integer> getGroupCounts(){
        return groupCounts;
    }

    /**
     * Maps through idToIndexForEdit into a list with the fixed group last, after the ten loaded
     * groups. An index outside 0 to 10 gives null. The groups must already be loaded, or a valid
     * index can fall past the end of the list.
     */
    public CInterestGroupInfo getGroupAt(int index) {
        index = CInterestGroupInfo.idToIndexForEdit(index);
        if ( index < 0 || index >= 11) {
            return null;
        }
        List<CInterestGroupInfo> groupList = new ArrayList<>();
        groupList.addAll(groups);
        groupList.add(allGroup);
        CInterestGroupInfo info = groupList.get(index);
        if (this.groupCounts.indexOfKey(info.groupId) > -1) {
            info.sortIndex = groupCounts.get(info.groupId);
        }
        return info;
    }

    public List<CInterestGroupInfo> getGroups(Context context) {
        if(groups.size() == 0) {
            loadGroups(context);
        }
        int size = groups.size();
        for (int i=0; i<size; ++i) {
            CInterestGroupInfo info = groups.get(i);
            if (this.groupCounts.indexOfKey(info.groupId) > -1) {
                info.sortIndex = groupCounts.get(info.groupId);
            }
        }


        return groups;
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Unlike getGroupAt, maps through idToIndex and puts the fixed group first.
     */
    public CInterestGroupInfo getGroupById(int group) {
        int index = CInterestGroupInfo.idToIndex(group);
        if ( index < 0 || index >= 11) {
            return null;
        }
        List<CInterestGroupInfo> groupList = new ArrayList<>();
        groupList.add(allGroup);
        groupList.addAll(groups);
        CInterestGroupInfo info = groupList.get(index);
        if (this.groupCounts.indexOfKey(info.groupId) > -1) {
            info.sortIndex = groupCounts.get(info.groupId);
        }
        return info;
    }

    public List<CInterestGroupInfo> listAllGroups(Context context) {
        List<CInterestGroupInfo> retInfos = new ArrayList<>();
        if (this.groupCounts.indexOfKey(allGroup.groupId) > -1) {
            allGroup.sortIndex = groupCounts.get(allGroup.groupId);
        }
        retInfos.add(allGroup);
        retInfos.addAll(getGroups(context));
        return retInfos;
    }

    /**
     * Builds the same result as listAllGroups: a new list holding the shared group objects, so
     * changing an element also changes the cached groups.
     */
    public List<CInterestGroupInfo> listAllGroupsCopy(Context context) {
        List<CInterestGroupInfo> retInfos = new ArrayList<>();
        if (this.groupCounts.indexOfKey(allGroup.groupId) > -1) {
            allGroup.sortIndex = groupCounts.get(allGroup.groupId);
        }
        retInfos.add(allGroup);
        retInfos.addAll(getGroups(context));
        return retInfos;
    }

    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
    }
}
