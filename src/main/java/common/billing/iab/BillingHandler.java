/*
 * Handler base for billing callbacks: doServiceNotStart posts code -999 to this handler's own
 * queue, and dispatchMessage turns it into onServiceNotStart on the handler's thread.
 */
package common.billing.iab;

import android.os.Handler;
import android.os.Message;

public abstract class BillingHandler extends Handler
{
	@Override
	public void dispatchMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_SERVICE_NOT_START:
			{
				onServiceNotStart();
				break;
			}
		}
	}

	public final static int MSG_SERVICE_NOT_START = -999;

	public abstract void onServiceNotStart();

	public final void doServiceNotStart()
	{
		obtainMessage(MSG_SERVICE_NOT_START).sendToTarget();
	}
}
