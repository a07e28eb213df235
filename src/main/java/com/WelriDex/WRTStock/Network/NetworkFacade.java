/*
 * Process-wide entry point to one NetworkManager engine. Connection control, send and request
 * calls, and received data all pass through it, and most of these calls are synchronized on the
 * facade so they never run concurrently. Each send also touches KeepAliveManager, resetting its
 * idle and keep-alive clocks. It also holds the current CBaseActivity for other code to read.
 */
package com.WelriDex.WRTStock.Network;

import android.os.Handler;

import com.WelriDex.WRTStock.ExterenalLib.cipher.KeyfinalCipherState;
import com.WelriDex.WRTStock.Network.tcp.NetworkManager;

import common.UI.CBaseActivity;
import common.network.Encryptor;

public class NetworkFacade {
    private static NetworkFacade instance = null;

    private NetworkEngine engine = null;

    private KeepAliveManager keepAlive = null;
    private CBaseActivity activity = null;

    private NetworkFacade() {
        this.engine = new NetworkManager();
        this.keepAlive = KeepAliveManager.getInstance();
    }

    /**
     * Created lazily without a lock. The constructor builds the engine and takes the
     * KeepAliveManager singleton.
     */
    public static NetworkFacade getInstance() {
        if (NetworkFacade.instance == null) {
            NetworkFacade.instance = new NetworkFacade();
        }
        return NetworkFacade.instance;
    }

    public final synchronized void setHandler(Handler _mHandler) {
        this.engine.setHandler(_mHandler);
    }

    public void setActivity(CBaseActivity activity) {
        this.activity = activity;
    }

    public void setCipher(Encryptor _cipher) {
        this.engine.setCipher(_cipher);
    }

    public synchronized void send(String trCode, byte[] data) {
        this.engine.send(trCode, data);
        // Touched only after the engine returns, so a send that throws leaves the idle clock
        // unchanged.
        this.keepAlive.touch();
    }

    public final synchronized byte[] request(String trCode, String[] fields) {
        return this.engine.request(trCode, fields);
    }

    public CBaseActivity getActivity() {
        return this.activity;
    }

    public Encryptor getCipher() {
        return this.engine.getCipher();
    }

    /**
     * False when no cipher is set or the cipher lacks KeyfinalCipherState. A KeyfinalCipher counts
     * as ready once its d_2 instance exists.
     */
    public boolean isCipherReady() {
        Encryptor cipher = this.engine.getCipher();
        return (cipher instanceof KeyfinalCipherState && ((KeyfinalCipherState) cipher).isReady());
    }

    public final synchronized void connect() {
        this.engine.connect();
    }

    public final synchronized void disconnect() {
        this.engine.disconnect();
    }

    public final synchronized void close() {
        this.engine.close();
    }

    public synchronized CWRDataManager getDataManager() {
        return this.engine.getDataManager();
    }
}
