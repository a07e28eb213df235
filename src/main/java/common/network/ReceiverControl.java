/*
 * Start, stop and push-handler control, implemented by PacketReceiver.
 */
package common.network;

import android.os.Handler;

public interface ReceiverControl
{
	public boolean isRunning();

	public void setPushHandler( Handler handler );

	public void start();

	public void stop();
}
