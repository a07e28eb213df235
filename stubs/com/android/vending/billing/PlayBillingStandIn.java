// Stand-in for the Google Play store's in-app billing service (the app binds it through
// IInAppBillingService). It answers unpaid: billing is supported, the user owns nothing, and every
// buy request is refused, so no purchase is ever granted. The test driver (AppDriver) puts it on
// the test device as the Play store's billing service.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class PlayBillingStandIn extends Binder implements IInAppBillingService {
    /** BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: the item can't be bought here. */
    static final int ITEM_UNAVAILABLE = 4;
    /** BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED */
    static final int ITEM_NOT_OWNED = 8;

    /** The product ids asked for, in order (what the user tried to buy). */
    public final ArrayList<String> asked = new ArrayList<>();

    public PlayBillingStandIn() {
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        synchronized (asked) {
            asked.add(sku);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }
}
