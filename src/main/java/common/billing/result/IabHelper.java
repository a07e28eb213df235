package common.billing.result;

import common.billing.iab.BillingHelper;

/**
 * Names shared by the in-app billing classes: the response text of a result code and the
 * listeners of setup and purchase.
 */
public class IabHelper {

	/** Text of a billing response code (0..8) or a helper code (-1001..-1010). */
	public static String describeResponse(int code) {
		return BillingHelper.responseCodeMessage(code);
	}

	/** Told when binding to the billing service and checking its support has finished. */
	public interface OnIabSetupFinishedListener {
		void onSetupFinished(PaymentResult result);
	}

	/** Told when a purchase flow has finished; purchase is null when it failed. */
	public interface PurchasesListener {
		void onIabPurchaseFinished(PaymentResult result, Purchase purchase);
	}
}
