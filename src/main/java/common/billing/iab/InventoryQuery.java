/*
 * Fetches the items the user owns of one item type from the billing service, verifies each
 * signature against the public key, and reports the result to a handler. Both public methods start
 * a worker thread, run setup, call queryPurchases with "inapp" or "subs", send the map or a
 * failure code to the PurchasesHandler, and then dispose. queryPurchases keeps asking for pages
 * until the continuation token comes back empty, filling one caller-owned map across all pages.
 * PurchasesHandler wraps each outcome in a Message, and its dispatchMessage routes it to the
 * abstract callbacks.
 */
package common.billing.iab;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import common.billing.result.IabHelper;
import common.billing.result.PaymentResult;
import common.billing.result.Purchase;
import common.billing.result.Security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class InventoryQuery extends BillingHelper {


	public InventoryQuery(Context context, String publicKey,
			PurchaseLogger logger) {
		super(context, publicKey, logger);
	}

	/**
	 * Collects the owned items of the given type, following continuation tokens.
	 * @param purchases receives the verified purchases, keyed by sku
	 * @param itemType item type to query
	 * @return the billing response code
	 * @throws Exception
	 */
	private int queryPurchases(Map<String, Purchase> purchases, String itemType) throws Exception {
		// Query purchases
		logDebug("Querying owned items, item type: " + itemType);
		logDebug("Package name: " + context.getPackageName());
		// Set when any item on any page fails verification. That item is skipped but the loop goes
		// on, so verified purchases still reach the map and only the final return code shows the
		// rejection.
		boolean verificationFailed = false;
		// A null token asks for the first page. Each later call passes the token returned by the
		// previous page.
		String continueToken = null;

		do {
			logDebug("Calling getPurchases with continuation token: " + continueToken);
			Bundle ownedItems = service.getPurchases(3, context.getPackageName(),
					itemType, continueToken);

			int response = responseCodeFromBundle(ownedItems);
			logDebug("Owned items response: " + String.valueOf(response));
			// A nonzero response ends the query at once. Purchases added from earlier pages stay
			// in the map, but both callers discard it on any nonzero code.
			if (response != 0) {
				logDebug("getPurchases() failed: " + responseCodeMessage(response));
				return response;
			}
			// All three parallel lists are required. If any one is absent, -1002 is returned and
			// nothing from this page is added.
			if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
					|| !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
					|| !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
				logError("Bundle returned from getPurchases() doesn't contain required fields.");
				return -1002;
			}

			ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

			// The three lists are read at the same index i, so sku, data and signature i describe
			// one purchase. The loop bound comes from purchaseDataList, so the other two lists
			// must be at least as long.
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				String purchaseData = purchaseDataList.get(i);
				String signature = signatureList.get(i);
				String sku = ownedSkus.get(i);
				if (Security.verifyPurchase(publicKey, purchaseData, signature)) {
					logDebug("Sku is owned: " + sku);
					Purchase purchase = new Purchase(itemType, purchaseData, signature);

					// An empty token is only logged; the purchase is still stored.
					if (TextUtils.isEmpty(purchase.getToken())) {
						logWarn("BUG: empty/null token!");
						logDebug("Purchase data: " + purchaseData);
					}
					// Keyed by the sku parsed from the purchase data, so a later entry with the
					// same sku replaces an earlier one.
					purchases.put(purchase.getSku(), purchase);
				} else {
					logWarn("Purchase signature verification **FAILED**. Not adding item.");
					logDebug("   Purchase data: " + purchaseData);
					logDebug("   Signature: " + signature);
					verificationFailed = true;
				}
			}
			// A missing or empty token ends the do-while after this page.
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			logDebug("Continuation token: " + continueToken);
		} while (!TextUtils.isEmpty(continueToken));

		// Example: two pages with 3 and 2 items, one of which fails verification, leave 4
		// purchases in the map and return -1003.
		return verificationFailed ? -1003
				: 0;
	}



	public void queryInAppPurchases(final PurchasesHandler listener) {
		new Thread(new Runnable() {
			public void run() {
				startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onSetupFinished(PaymentResult result) {
				          // When setup fails, the query is skipped, and so is the finally block
				          // that calls dispose().
				          if (!result.isSuccess()) {
				        	  listener.doServiceNotStart();
				        	  return;
				          }
				          try{
				  			Map<String, Purchase> inv = new HashMap<String, Purchase>();
							int response = queryPurchases(inv, "inapp");
				  			// Any nonzero code, including -1003 from a signature failure, is
				  			// reported as a failure, and the purchases already collected are not
				  			// passed on.
				  			if (response != 0) {
				  				listener.getPurchasesFail(new PaymentResult(response,
					                    "Error getPurchasesInApp (querying owned items)."));
				  				return;
				  			}

				  			listener.getPurchasesSucess(inv);
				  		} catch(RemoteException e) {
				               // A RemoteException from getPurchases is reported as -1001.
				               listener.getPurchasesFail(new PaymentResult(-1001,
				                               "Remote exception while getPurchasesInApp."));
				          } catch (JSONException e) {
				               listener.getPurchasesFail( new PaymentResult(-1002,
				                               "Error parsing JSON response while getPurchasesInApp."));
				          } catch (Exception e){
				        	   // Any other exception is reported as -1008, carrying the
				        	   // exception's message, which may be null.
				        	   listener.getPurchasesFail( new PaymentResult(-1008, e.getMessage()));
				          } finally {
				               // Runs after success and after every caught failure, so the
				               // connection from setup is released on each path that reached the
				               // try.
				               dispose();
				          }
					}
				});
			}
		}).start();

	}


	/**
	 * Same sequence as queryInAppPurchases, but with item type "subs" and subscription-specific
	 * failure messages.
	 */
	public void querySubscriptions(final PurchasesHandler listener) {
		new Thread(new Runnable() {
			public void run() {
				startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onSetupFinished(PaymentResult result) {
				          if (!result.isSuccess()) {
				        	  listener.doServiceNotStart();
				        	  return;
				          }
				          try{
				  			Map<String, Purchase> inv = new HashMap<String, Purchase>();
							int response = queryPurchases(inv, "subs");
				  			if (response != 0) {
				  				listener.getPurchasesFail(new PaymentResult(response,
					                    "Error getPurchasesSubs (querying owned subscriptions)."));
				  				return;
				  			}

				  			listener.getPurchasesSucess(inv);
				  		} catch(RemoteException e) {
				               listener.getPurchasesFail(new PaymentResult(-1001,
				                               "Remote exception while getPurchasesSubs."));
				          } catch (JSONException e) {
				               listener.getPurchasesFail( new PaymentResult(-1002,
				                               "Error parsing JSON response while getPurchasesSubs."));
				          } catch (Exception e){
				        	   listener.getPurchasesFail( new PaymentResult(-1008, e.getMessage()));
				          } finally {
				               dispose();
				          }
					}
				});
			}
		}).start();

	}

	/**
	 * Carries results from the worker thread into the handler's message queue. Subclasses
	 * implement the two on... callbacks, and the worker calls the final get... methods.
	 */
	public static abstract class PurchasesHandler extends BillingHandler {
		public static final int MSG_FAIL = 1;
		public static final int MSG_SUCESS = 100;
		public abstract void onGetPurchasesFail( PaymentResult result);
		public abstract void onGetPurchasesSucess( Map<String,Purchase> purchases);

		/**
		 * Posts the failure; onGetPurchasesFail runs later, when dispatchMessage receives
		 * MSG_FAIL.
		 */
		public final void getPurchasesFail (PaymentResult result) {
			obtainMessage(MSG_FAIL, result).sendToTarget();
		}
		public final void getPurchasesSucess(Map<String, Purchase> purchases) {
			obtainMessage(MSG_SUCESS, purchases).sendToTarget();
		}


		@Override
		public void dispatchMessage(Message msg) {
			// Messages with any other what value fall through to the superclass, so
			// BillingHandler's own messages still work.
			switch(msg.what) {
			case MSG_FAIL:
				onGetPurchasesFail((PaymentResult)msg.obj);
				break;
			case MSG_SUCESS:
				// msg.obj was set by getPurchasesSucess, so for MSG_SUCESS it holds the purchases
				// map.
				onGetPurchasesSucess((Map<String, common.billing.result.Purchase>)msg.obj);
				break;
			default:
				super.dispatchMessage(msg);
			}
		}
	}

}
