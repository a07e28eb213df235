/*
 * Names a watch-list group and maps between group ids and list positions, with id 11 placed at
 * index 0 in normal lists and at the last slot when editing. Instances sort by groupId.
 */
package common.Data;

import common.util.Logger;

/**
 * 관심그룹 정보
 */
public class CInterestGroupInfo extends BaseInfo implements Comparable {

    public int sortIndex;
    public int groupId;
    public String groupName;

    private static final String logTag = CInterestGroupInfo.class
            .getSimpleName();

    public CInterestGroupInfo(int id, String text) {
        this.groupId = id;
        this.groupName = text;
    }

    /**
     * 그룹id 변환
     */
    public static int indexToId(int idx) {
        // Index 0 maps to id 11 and every other index passes through unchanged, for example 3 to
        // 3.
        int id = idx == 0 ? 11 : idx;

        if (Logger.enabled) {
            Logger.log(logTag, "indexToID." + "id=" + id + ", idx=" + idx);
        }
        return id;
    }

    /**
     * 그룹 index 변환
     */
    public static int idToIndex(int id) {
        // Inverse of indexToId: id 11 goes to index 0 and other ids stay as they are.
        int idx = id == 11 ? 0 : id;

        if (Logger.enabled) {
            Logger.log(logTag, "idToIndex." + "id=" + id + ", idx=" + idx);
        }
        return idx;
    }

    /**
     * 그룹 index 변환(편집용)
     */
    public static int idToIndexForEdit(int id) {
        // Shifts ids down by one for the edit list, so ids 1 to 10 become 0 to 9 and id 11 takes
        // index 10.
        int idx = id == 11 ? 10 : id - 1;

        if (Logger.enabled) {
            Logger.log(logTag, "idToIndexforEdit." + "id=" + id + ", idx=" + idx);
        }
        return idx;
    }

    /**
     * 그룹id 비교
     */
    public int compareById(CInterestGroupInfo info) {
        return this.groupId > info.groupId ? 1 : this.groupId < info.groupId ? -1 : 0;
    }

    @Override
    public int compareTo(Object obj) {
        // Ascending by groupId; obj must be a CInterestGroupInfo or the cast throws.
        return compareById((CInterestGroupInfo) obj);
    }

}
