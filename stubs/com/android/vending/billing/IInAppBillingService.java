// Stand-in for the Google Play in-app billing AIDL interface (com.android.vending.billing,
// not an artifact). Only the members the app calls. The service behind it is PlayBillingStandIn
// where the test driver puts one on the device (it answers unpaid); elsewhere nothing binds.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub {
		/** The binder comes from the Play store app (PlayBillingStandIn in tests and runs). */
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
		}
	}
}
