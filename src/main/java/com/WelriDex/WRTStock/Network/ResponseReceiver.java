/*
 * Parses the raw head and body bytes of a reply and exposes each as a PacketParser.
 */
package com.WelriDex.WRTStock.Network;

import common.Data.Network.PacketParser;

public interface ResponseReceiver {
	void parseHead(byte[] _bHead) throws java.io.IOException;
	PacketParser getHeadInfo();	
	void setHeadInfo(PacketParser _headInfo);	
	void parseBody(byte[] _bBody) throws java.io.IOException;
	PacketParser getBodyInfo();
}
