/*
 * Uses two synchronized lists: trCodes holds codes of requests still waiting, and managers holds
 * received replies tagged with their code. A successful pollPacket removes both the reply and one
 * occurrence of its code. NetworkManager also locks this object for wait and notifyAll.
 */
package com.WelriDex.WRTStock.Network.tcp;

import com.WelriDex.WRTStock.Network.CWRDataManager;

import common.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PacketQueue implements Serializable {
    private static final String TAG = "a";
    protected final List<String> trCodes = Collections.synchronizedList(new ArrayList<String>(10));
    protected final List<CWRDataManager> managers = Collections.synchronizedList(new ArrayList<CWRDataManager>(10));

    public void clear() {
        trCodes.clear();
        managers.clear();
    }

    public void addCode(String trCode) {
        trCodes.add(trCode);
    }

    public void addPacket(String trCode, CWRDataManager manager) {
        manager.setTr(trCode);
        managers.add(manager);
    }

    public boolean containsCode(String trCode) {
        return trCodes.contains(trCode);
    }

    /**
     * Scans from newest to oldest, so when two replies share a code the later one is returned
     * first. Returns null if none match. Removing the code drops only its first occurrence.
     */
    public CWRDataManager pollPacket(String trCode) {
        CWRDataManager manager = null;

        for (int i = managers.size() - 1; i >= 0; i--) {
            manager = managers.get(i);

            if (Logger.DEBUG) Logger.debug(TAG, "packetData[" + i + "] actionID=" + manager.getTr());

            if (trCode.equals(manager.getTr())) {
                managers.remove(manager);
                trCodes.remove(trCode);

                return manager;
            }
        }

        return null;
    }
}
