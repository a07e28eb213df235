/*
 * Operations NetworkFacade forwards to: handler and cipher setup, sending or requesting by
 * transaction code, connection lifecycle, and received data.
 */
package com.WelriDex.WRTStock.Network;

import android.os.Handler;

import common.network.Encryptor;

// 네트워크엔진 필수
public interface NetworkEngine {
	void setHandler(Handler _mHandler);
	void setCipher(Encryptor _cipher);
	void send(String trCode, byte[] data);
	byte[] request(String trCode, String[] fields);
	void connect();
	void disconnect();
	void close();
	CWRDataManager getDataManager();
	Encryptor getCipher();
}
