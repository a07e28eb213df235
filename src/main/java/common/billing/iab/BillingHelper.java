package common.billing.iab;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import common.billing.result.IabHelper;
import common.billing.result.PaymentResult;

import java.util.List;

/**
 * A billing class that does the heavy lifting of IABHelper for application
 * developers.
 * 
 */
public abstract class BillingHelper
{
	String publicKey = null;
	protected IInAppBillingService service;
	protected PurchaseLogger logger;
	protected Context context;

	/**
	 * This is the constructor for the BillingHelper Class. It requires a
	 * context parameter, a publicKey parameter, and an instance of an extension
	 * of the PurchaseLogger class.
	 * 
	 * @param c
	 * @param pk
	 * @param logger
	 */
	public BillingHelper(Context c, String pk, PurchaseLogger logger)
	{

		this.context = c.getApplicationContext();
		this.publicKey = pk;
		this.logger = logger;
		logDebug("IAB helper created.");
	}

	public final static String responseCodeMessage(int code)
	{
		String[] responseCodeMessages = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned"
				.split("/");
		String[] iabHelperCodeMessages = "0:OK/-1001:Remote exception during initialization/-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/-1010:Invalid consumption attempt"
				.split("/");

		if (code <= -1000)
		{
			int index = -code - 1000;
			if (index >= 0 && index < iabHelperCodeMessages.length)
			{
				return iabHelperCodeMessages[index];
			}
			else
			{
				return String.valueOf(code) + ":Unknown IAB Helper Error";
			}
		}
		else
		{
			if (code >= 0 && code < responseCodeMessages.length)
			{
				return responseCodeMessages[code];
			}
			else
			{
				return String.valueOf(code) + ":Unknown";
			}
		}
	}

	/**
	 * Checks for a RESPONSE_CODE value in the Intent return value.
	 * 
	 * @param intent
	 *            an Intent in which to search for the RESPONSE_CODE value
	 * @return The RESPONSE_CODE int contained by the intent.
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	protected final int responseCodeFromIntent(
			Intent intent) throws Exception
	{
		Object responseCode = intent.getExtras().get(
				"RESPONSE_CODE");
		if (responseCode == null)
		{
			logError("Intent with no response code, assuming OK (known issue)");
			return 0;
		}
		else if (responseCode instanceof Integer)
		{
			return ((Integer) responseCode).intValue();
		}
		else if (responseCode instanceof Long)
		{
			return (int) ((Long) responseCode).longValue();
		}
		else
		{
			logError("Unexpected type for intent response code.");
			logError(responseCode.getClass().getName());
			throw new Exception(
					"Unexpected type for intent response code: "
							+ responseCode.getClass().getName());
		}
	}

	/**
	 * Checks for a RESPONSE_CODE value in the Bundle return value.
	 * 
	 * @param bundle
	 *            a Bundle to search for the RESPONSE_CODE value.
	 * @return the int value of the RESPONSE_CODE in the Bundle
	 * @throws Exception
	 */
	protected final int responseCodeFromBundle(Bundle bundle)
			throws Exception
	{
		Object responseCode = bundle.get("RESPONSE_CODE");
		if (responseCode == null)
		{
			logDebug("Bundle with null response code, assuming OK (known issue)");
			return 0;
		}
		else if (responseCode instanceof Integer)
		{
			return ((Integer) responseCode).intValue();
		}
		else if (responseCode instanceof Long)
		{
			return (int) ((Long) responseCode).longValue();
		}
		else
		{
			logError("Unexpected type for bundle response code.");
			logError(responseCode.getClass().getName());
			throw new Exception(
					"Unexpected type for bundle response code: "
							+ responseCode.getClass().getName());
		}
	}

	/**
	 * Unbinds from the billing service and releases the connection.
	 */
	protected final void dispose()
	{
		logDebug("Disposing.");
		if (serviceConnection != null)
		{
			logDebug("Unbinding from service.");
			if (context != null)
				context.unbindService(serviceConnection);
			serviceConnection = null;
			service = null;
		}
	}

	protected ServiceConnection serviceConnection;

	/**
	 * Binds to the billing service and reports the setup result to the
	 * listener.
	 * 
	 * @param listener
	 * 
	 */
	protected final void startSetup(final IabHelper.OnIabSetupFinishedListener listener)
	{
		logDebug("Starting in-app billing setup.");
		this.serviceConnection = new ServiceConnection()
		{
			public void onServiceDisconnected(ComponentName name)
			{
				logDebug("Billing service disconnected.");
				service = null;
			}

			public void onServiceConnected(ComponentName name,IBinder boundService)
			{
				logDebug("Billing service connected.");
				service = IInAppBillingService.Stub.asInterface(boundService);
				String packageName = context.getPackageName();
				try
				{
					logDebug("Checking for in-app billing 3 support.");

					int response = service.isBillingSupported(3,packageName, "inapp");
					if (response != 0)
					{
						if (listener != null)
						{
							listener.onSetupFinished(new PaymentResult(response,"Error checking for billing v3 support."));
						}

						return;
					}
					else
					{
						logDebug("In-app billing version 3 supported for " + packageName);
						response = service.isBillingSupported(3,packageName, "subs");

						if (response != 0)
						{
							logDebug("Subscriptions NOT AVAILABLE. Response: " + response);
							listener.onSetupFinished(
											new PaymentResult(-1001,
															"Subscriptions NOT AVAILABLE. Response: " + response));
							return;
						}
						else
						{
							logDebug("Subscriptions AVAILABLE.");
						}
					}
				}
				catch (RemoteException e)
				{
					if (listener != null)
					{
						listener.onSetupFinished(new PaymentResult(-1001,"RemoteException while setting up in-app billing."));
					}

					e.printStackTrace();
					return;
				}

				if (listener != null)
				{
					listener.onSetupFinished(new PaymentResult(0,"Setup successful."));
				}
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> intentServices = context.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (!intentServices.isEmpty())
		{
			context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			if (listener != null)
			{
				listener.onSetupFinished(new PaymentResult(3,"Billing service unavailable on device."));
			}
		}
	}// end of startSetup

	protected final void logDebug(String msg)
	{
		if (this.logger != null)
		{
			logger.logDebug(msg);
		}
	}

	protected final void logError(String msg)
	{
		if (this.logger != null)
		{
			logger.logError(msg);
		}
	}

	protected final void logWarn(String msg)
	{
		if (this.logger != null)
		{
			logger.logWarn(msg);
		}
	}
}
