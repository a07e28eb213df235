/*
 * Session contract for a packet connection: requests can be sent blocking, with a timeout, with a
 * raw body, asynchronously through a RequestTracker, or without waiting. The session also exposes
 * the socket, push handler, response queue and pending-request registry that the receiving side
 * uses, plus open, close, shutdown and keep-alive control.
 */
package common.network;

import android.os.Handler;

import common.Data.Network.CPacketData;
import common.Data.Network.CPacketHeader;

/**
 * 접속정보 및 접속상태를 관리하고, 패킷을 관리한다.
 * 
 */
public interface ConnectionContext
{

	public abstract CPacketData sendRequestBytes( String trcode, byte[] userData);

	public abstract CPacketData sendRequestWithTimeout( String requestActionCode, String[] requestInput, int timeout );

	public abstract CPacketHeader sendAsyncRequest( RequestTracker tracker, String requestActionCode, String[] requestInput );

	public abstract CPacketHeader sendWithoutWaiting( String requestActionCode, String[] requestInput ) throws Exception;

	public abstract void setPushHandler( Handler handler );

	public abstract CPacketData sendRequest( String requestActionCode, String[] requestInput );

	public abstract CPacketData sendRequestWithBody( String requestActionCode, String[] requestInput, byte[] requestBody );
	public abstract int getLongTimeoutSeconds();

	/**
	 * PacketReceiver reads these getters once in its constructor, so it keeps the socket, queue
	 * and registry it was built with, while its push handler can still be replaced.
	 */
	public abstract PacketSocket getSocket();

	public abstract Handler getPushHandler();

	public abstract PacketQueue getResponseQueue();

	public abstract PendingRequestMap getRequestRegistry();
	
	public abstract boolean open();
	
	public abstract boolean close();
	
	public abstract boolean closeConnection();
	
	public abstract void shutdown();
	
	public abstract void sendStopPush();
	
	public abstract void sendKeepAlive();

}
