// Stand-in for the Google Play in-app billing AIDL interface (com.android.vending.billing,
// not an artifact). Only the members the app calls. Nothing provides the service on this host, so
// BillingHelper's bind fails and every Play purchase ends unpaid.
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
		/** The binder comes from the Play store app; there is none here, so no interface. */
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
		}
	}
}
