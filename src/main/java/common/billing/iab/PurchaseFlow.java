/*
 * Runs a purchase of one sku. A worker thread connects, asks the billing service for a buy intent,
 * and launches it from the caller's activity with request code 20030917. The listener and item
 * type are saved in fields during the launch, and the activity must pass its result to
 * handleActivityResult. That method checks the response, parses and verifies the purchase data,
 * and reports to the saved listener. PurchaseFinishedHandler posts each report as a Message, and
 * its dispatchMessage calls onPurchaseFinished. Every failure path reports a null purchase, except
 * a failed signature check, which passes the parsed purchase.
 */
package common.billing.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import common.billing.result.IabHelper;
import common.billing.result.PaymentResult;
import common.billing.result.Purchase;
import common.billing.result.Security;

import org.json.JSONException;

public class PurchaseFlow extends BillingHelper {

	// The item type of the current purchase flow
	private String itemType;

	// The listener registered on launchBuyIntent, which we have to call back when
	// the purchase finishes
	private IabHelper.PurchasesListener listener;


	public PurchaseFlow(Context context, String publicKey,
			PurchaseLogger logger) {
		super(context, publicKey, logger);
	}



	/**
	 * Start the purchase activity for buying the given sku. The result of the purchase is returned by listener
	 * @param activity
	 * @param sku
	 * @param itemType
	 * @param listener
	 * @param payload
	 */
	private void launchBuyIntent(Activity activity, String sku, String itemType, final IabHelper.PurchasesListener listener, String payload) {
		try {
			logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, payload);
			// Starts at the nonzero value 5, so if reading the response code throws, the request
			// is treated as failed rather than successful.
			int responseCode = 5;
			try {
				responseCode = responseCodeFromBundle(buyIntentBundle);
			} catch (Exception e) {
				logError("responseCode Parsing Error : " + e.getMessage());
			}
			if (responseCode != 0) {
				logError("Unable to buy item, Error response: " + responseCodeMessage(responseCode));
				PaymentResult result = new PaymentResult(responseCode, "Unable to buy item");
				// With a null listener, the failure is only logged.
				if(listener != null)
					listener.onIabPurchaseFinished(result, null);
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			logDebug("Launching buy intent for " + sku + ". Request code: 20030917");
			// Saved only once the buy intent is valid, just before the launch, because
			// handleActivityResult reads both fields when the activity returns.
			this.listener = listener;
			this.itemType = itemType;
			// The request code must match the check at the top of handleActivityResult. The three
			// zeros are the flags mask, flag values and extra flags of startIntentSenderForResult.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
					20030917, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(0));

		} catch (IntentSender.SendIntentException e) {
			logError("SendIntentException while launching purchase flow for sku " + sku);
			e.printStackTrace();
			PaymentResult result = new PaymentResult(-1004, "Failed to send intent.");
			if(listener != null)
				listener.onIabPurchaseFinished(result, null);
		} catch (RemoteException e) {
			logError("RemoteException while launching purchase flow for sku " + sku);
			e.printStackTrace();
			PaymentResult result = new PaymentResult(-1001, "Remote exception while starting purchase flow");
			if(listener != null)
				listener.onIabPurchaseFinished(result, null);
		}
	}

	/**
	 * Buys with an empty payload; buyInAppWithPayload() takes a custom one.
	 * @param activity
	 * @param sku
	 * @param listener
	 */
	public void buyInApp(final Activity activity, final String sku, final PurchaseFinishedHandler listener) {
		// Passes "" as the developer payload.
		buyInAppWithPayload(activity, sku, listener, "");
	}

	public void buyInAppWithPayload(final Activity activity, final String sku, final PurchaseFinishedHandler listener, final String payload) {
		new Thread(new Runnable() {
			public void run() {
				startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onSetupFinished(PaymentResult result) {
						if (result.isSuccess()) {
							// launchBuyIntent reports its own errors to the listener. dispose()
							// runs as soon as the intent is launched, not when the activity result
							// arrives.
							launchBuyIntent(activity, sku, "inapp", listener, payload);
							dispose();
						} else {
							// A setup failure goes to doServiceNotStart instead of
							// onIabPurchaseFinished.
							listener.doServiceNotStart();
						}
					}
				});
			}
		}).start();

	}

	/**
	 * Returns false only for a foreign request code, so the caller can pass the result on to other
	 * code. Every other path returns true, meaning the result was consumed.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 20030917)
			return false;

		// A missing data Intent is reported as -1002, using the listener saved by the last launch.
		if (data == null) {
			logError("Null data in IAB activity result.");
			PaymentResult result = new PaymentResult(-1002, "Null data in IAB result");
			if (listener != null)
				listener.onIabPurchaseFinished(result, null);
			return true;
		}

		// As in launchBuyIntent, 5 stays as the code if parsing throws. An OK result code then
		// takes the second branch below and reports 5.
		int responseCode = 5;
		try {
			responseCode = responseCodeFromIntent(data);
		} catch (Exception e) {
			logError("responseCode Parsing Error : " + e.getMessage());
		}
		// purchase data and its signature
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// Four outcomes: OK with response 0 verifies the purchase, OK with another response
		// reports that response, CANCELED reports -1005, and any other result code reports -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == 0) {
			logDebug("Successful resultcode from purchase activity.");
			logDebug("Purchase data: " + purchaseData);
			logDebug("Data signature: " + dataSignature);
			logDebug("Extras: " + data.getExtras());
			logDebug("Expected item type: " + itemType);

			if (purchaseData == null || dataSignature == null) {
				logError("BUG: either purchaseData or dataSignature is null.");
				logDebug("Extras: " + data.getExtras().toString());
				PaymentResult result = new PaymentResult(-1008, "IAB returned null purchaseData or dataSignature");
				if (listener != null)
					listener.onIabPurchaseFinished(result, null);
				return true;
			}

			Purchase purchase = null;
			try {
				// Parsing comes before verification so the sku is known for the messages. A parse
				// error throws JSONException, which is handled below as -1002.
				purchase = new Purchase(itemType, purchaseData, dataSignature);
				String sku = purchase.getSku();

				// Verify signature
				if (!Security.verifyPurchase(publicKey, purchaseData, dataSignature)) {
					logError("Purchase signature verification FAILED for sku " + sku);
					PaymentResult result = new PaymentResult(-1003, "Signature verification failed for sku " + sku);
					if (listener != null)
						listener.onIabPurchaseFinished(result, purchase);
					return true;
				}
				logDebug("Purchase signature successfully verified.");
			} catch (JSONException e) {
				logError("Failed to parse purchase data.");
				e.printStackTrace();
				PaymentResult result = new PaymentResult(-1002, "Failed to parse purchase data.");
				if (listener != null)
					listener.onIabPurchaseFinished(result, null);
				return true;
			}

			if (listener != null) {
				// Reached only after both the parse and the signature check succeed, and reports
				// code 0 with the purchase.
				listener.onIabPurchaseFinished(new PaymentResult(0, "Success"), purchase);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// result code was OK, but in-app billing response was not OK.
			logDebug("Result code was OK but in-app billing response was not OK: " + responseCodeMessage(responseCode));
			// The response code from the intent is forwarded unchanged as the result code.
			if (listener != null) {
				PaymentResult result = new PaymentResult(responseCode, "Problem purchashing item.");
				listener.onIabPurchaseFinished(result, null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			logDebug("Purchase canceled - Response: " + responseCodeMessage(responseCode));
			PaymentResult result = new PaymentResult(-1005, "User canceled.");
			if (listener != null)
				listener.onIabPurchaseFinished(result, null);
		} else {
			logError("Purchase failed. Result code: " + Integer.toString(resultCode)
					+ ". Response: " + responseCodeMessage(responseCode));
			PaymentResult result = new PaymentResult(-1006, "Unknown purchase response.");
			if (listener != null)
				listener.onIabPurchaseFinished(result, null);
		}
		return true;
	}

	/**
	 * Buys with an empty payload; buySubscriptionWithPayload() takes a custom one.
	 * @param activity
	 * @param sku
	 * @param listener
	 */
	public void buySubscription(Activity activity, String sku, PurchaseFinishedHandler listener) {
		buySubscriptionWithPayload(activity, sku, listener, "");
	}

	public void buySubscriptionWithPayload(final Activity activity, final String sku,  final PurchaseFinishedHandler listener, final String payload) {
		new Thread(new Runnable() {
			public void run() {
				startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onSetupFinished(PaymentResult result) {
						if (result.isSuccess()) {
							launchBuyIntent(activity, sku, "subs", listener, payload);
							dispose();
						} else {
							listener.doServiceNotStart();
						}
					}
				});
			}
		}).start();

	}



	/**
	 * Bundles the result and the purchase so that both fit in the single obj field of a Message.
	 */
	private static class PurchaseResult {
		public PaymentResult result;
		public Purchase purchase;
		public PurchaseResult(PaymentResult result, Purchase purchase) {
			this.result = result;
			this.purchase = purchase;
		}
	}


	/**
	 * Lets the worker thread and handleActivityResult report through onIabPurchaseFinished, while
	 * subclasses receive the report in onPurchaseFinished when the message is dispatched.
	 */
	public static abstract class PurchaseFinishedHandler extends BillingHandler implements IabHelper.PurchasesListener {
		public static final int MSG_PURCHASE_FINISHED = 100;

		@Override
		public void onIabPurchaseFinished(PaymentResult result, Purchase purchase) {
			// Posts instead of calling directly, so onPurchaseFinished runs only when
			// dispatchMessage handles the message.
			obtainMessage(MSG_PURCHASE_FINISHED, new PurchaseResult(result, purchase)).sendToTarget();
		};

		public abstract void onPurchaseFinished(PaymentResult result, Purchase purchase);

		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what) {
			case MSG_PURCHASE_FINISHED:
				PurchaseResult res = (PurchaseResult)msg.obj ;
				onPurchaseFinished(res.result, res.purchase);
				break;
			default:
				// Other what values go to BillingHandler's handling.
				super.dispatchMessage(msg);
			}
		}
	}





}
