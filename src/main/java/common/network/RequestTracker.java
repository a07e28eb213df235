/*
 * Keeps the packet keys of outstanding requests, at most ten, plus the latest send time;
 * PacketReceiver calls onError or onReceived, whose base versions drop the matching key.
 */
package common.network;

import common.Data.Network.CPacketData;

import java.util.ArrayList;
import java.util.List;

public abstract class RequestTracker
{
	// the maximum number of pending request keys kept
		private static final int MAX_COUNT = 10;

		private final List<String> reqList = new ArrayList<String>();
		
		private long putTime;
		
		public void clear()
		{
			reqList.clear();
		}
		
		public long getPutTime()
		{
			return putTime;
		}
		
		public int getRemainCount()
		{
			return reqList.size();
		}

		public boolean isContains( String packetKey ){
				return reqList.contains( packetKey );
		}
		
		public void onError( String actionID, String packetKey, String msg )
		{
			reqList.remove(packetKey);
		}

		public void onReceived( CPacketData packet )
		{	
			reqList.remove(packet.getPacketHeader().getKeyString());
		}

		/**
		 * With ten keys already held, the loop runs once for index 0 and drops the oldest, so the
		 * list is back at ten after the new key is added.
		 */
		public void putInfo( String packetKey, long sendTime )
		{
			// 등록된 요청이 MAX_COUNT를 넘으면 오래된 요청부터 제거한다
			if ( reqList.size() >= MAX_COUNT ){
				for ( int i = reqList.size() - MAX_COUNT; i >= 0; i--){
					reqList.remove(i);
				}
			}
			this.putTime = sendTime;
			reqList.add( packetKey );
		}

		public void remove( String packetKey )
		{
			reqList.remove(packetKey);
		}

	
}
