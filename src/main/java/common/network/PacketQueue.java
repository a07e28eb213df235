/*
 * Pairs the header keys of requests still awaiting a reply with the reply packets received so far,
 * each tagged with a key. Callers wait and notify on the queue object itself, while its methods
 * serialize list changes on a private lock.
 */
package common.network;

import common.Data.Network.CPacketData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PacketQueue implements Serializable {

    private static final String TAG = "c";

    /**
     * Keys may repeat; each successful takePacket removes only one occurrence.
     */
    protected final List<String> actionIds = Collections.synchronizedList(new ArrayList<String>(10));
    protected final List<CPacketData> packets = Collections.synchronizedList(new ArrayList<CPacketData>(10));

    private final Object lock = new Object();

    public void clear() {
        synchronized (lock) {
            actionIds.clear();
            packets.clear();
        }
    }

    public void addActionId(String pAction) {
        synchronized (lock) {
            actionIds.add(pAction);
        }
    }

    /**
     * Overwrites the packet's action ID with the given key so takePacket can match it.
     */
    public void addPacket(String pAction, CPacketData pData) {
        synchronized (lock) {
            pData.setActionID(pAction);
            packets.add(pData);
        }
    }

    public void removeActionId(String pAction) {
        synchronized (lock) {
            // Searches from the end, so the most recently added match is the one removed.
            for (int i = actionIds.size() - 1; i >= 0; --i) {
                if (pAction.equals(actionIds.get(i))) {
                    actionIds.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Reads without the private lock, relying on the synchronized list.
     */
    public boolean containsActionId(String pActionId) {
        return actionIds.contains(pActionId);
    }

    public CPacketData takePacket(String pActionId) {
        CPacketData result = null;
        synchronized (lock) {
            // Newest packet first; a match also drops one registration of its key, so
            // containsActionId turns false once the last one is answered.
            for (int i = packets.size() - 1; i >= 0; --i) {
                CPacketData packet = packets.get(i);
                if (pActionId.equals(packet.getActionID())) {
                    result = packet;
                    packets.remove(i);
                    break;
                }
            }
        }
        if (result != null) {
            removeActionId(pActionId);
        }

        return result;
    }
}
