/*
 * Consumes in-app purchases through the billing service and reports back through handlers. consume
 * starts a new thread that calls startSetup to bind the service; when setup succeeds it wraps the
 * purchase in a one-element list, runs consumeItems, then calls dispose to unbind, and otherwise
 * posts a service-not-started message. consumeItem checks item type and token and calls the
 * service, turning any non-zero response or RemoteException into a PaymentException.
 * ConsumeCallback and BatchConsumeListener post their results as messages, so their abstract
 * methods run on the handler's own thread.
 */
package common.billing.iab;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;

import common.billing.result.IabHelper;
import common.billing.result.PaymentException;
import common.billing.result.PaymentResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumes in-app purchases through the billing service.
 * 
 */
public class PurchaseConsumer extends BillingHelper
{
	/**
	 * This is the constructor for the PurchaseConsumer Class. It requires a
	 * context parameter, a publicKey parameter, and an instance of an extension
	 * of the PurchaseLogger class.
	 * 
	 * @param c
	 * @param pk
	 * @param logger
	 */
	public PurchaseConsumer(Context c, String pk, PurchaseLogger logger)
	{
		super(c, pk, logger);
	}

	/**
	 * Carries the result and purchase lists together as one message object, because
	 * BatchConsumeListener unpacks both from msg.obj.
	 */
	private static class PurchaseResultHolder
	{
		List<PaymentResult> results;
		List<Purchase> purchases;

		public PurchaseResultHolder(
				List<PaymentResult> results,
				List<Purchase> purchases)
		{
			this.results = results;
			this.purchases = purchases;
		}
	}

	/**
	 * Needs service to be bound, as set when startSetup connects. Only items of type inapp can be
	 * consumed, so subscriptions fail with -1010; a null or empty token fails with -1007 before
	 * any service call, and a RemoteException is reported as -1001.
	 */
	private void consumeItem(Purchase purchase)
			throws PaymentException
	{
		if (!purchase.itemType.equals("inapp"))
		{
			throw new PaymentException(-1010, "Items of type '" + purchase.itemType + "' can't be consumed.");
		}

		try
		{
			String token = purchase.getToken();
			String sku = purchase.getSku();

			if (token == null || token.equals(""))
			{
				logError("Can't consume " + sku + ". No token.");
				throw new PaymentException(-1007, "PurchaseInfo is missing token for sku: " + sku + " " + purchase);
			}

			logDebug("Consuming sku: " + sku);
			// A response of 0 means consumed; any other code becomes the PaymentException result,
			// and responseCodeMessage supplies its text only for the log.
			int response = service.consumePurchase(3,context.getPackageName(), token);
			if (response == 0)
			{
				logDebug("Successfully consumed sku: " + sku);
			}
			else
			{
				logDebug("Error consuming consuming sku " + sku + ". " + responseCodeMessage(response));
				throw new PaymentException(response, "Error consuming sku " + sku);
			}
		}
		catch (RemoteException e)
		{
			throw new PaymentException(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
		}
	}

	/**
	 * Attempts every purchase even after one fails, so results line up index by index with
	 * itemInfos. allSuccess stays true only when no consume threw; for example, two purchases
	 * where only the second fails give one success and one failure result, and the listener gets
	 * postFailure with both.
	 */
	private void consumeItems(
			List<Purchase> itemInfos,
			ConsumeCallback callback,
			BatchConsumeListener listener)
	{
		// consume each purchase and collect the results

		List<PaymentResult> results = new ArrayList<PaymentResult>();
		boolean allSuccess = true;
		for (Purchase itemInfo : itemInfos)
		{
			try
			{
				consumeItem(itemInfo);
				results.add(new PaymentResult(0, "Successful consume of sku " + itemInfo.getSku()));
			}
			catch (PaymentException e)
			{
				results.add(e.getResult());
				allSuccess = false;
			}
		}

		// The single-item callback receives only the first result and purchase, with success or
		// failure chosen by allSuccess, so this path needs at least one purchase; consume always
		// supplies exactly one.
		if (callback != null)
		{
			if (allSuccess)
				callback.consumePurchaseSucess(results.get(0), itemInfos.get(0));
			else
				callback.consumePurchaseFail(results.get(0), itemInfos.get(0));
		}

		if (listener != null)
		{
			if (allSuccess)
				listener.postSuccess(results, itemInfos);
			else
				listener.postFailure(results, itemInfos);
		}
	}

	/**
	 * Consumes the given purchase on a background thread and reports the
	 * result to the callback.
	 * 
	 * @param purchase
	 *            The purchase that represents the item to consume.
	 * @param callback
	 *            Callback to notify of the consumption operation finished.
	 * 
	 */
	public void consume(final Purchase purchase, final ConsumeCallback callback)
	{
		// Setup and consumption run on a new thread rather than the caller's.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				startSetup(new IabHelper.OnIabSetupFinishedListener()
				{
					@Override
					public void onSetupFinished(PaymentResult result)
					{
						if (result.isSuccess())
						{
							List<Purchase> purchases = new ArrayList<Purchase>();
							purchases.add(purchase);
							consumeItems(purchases, callback, null);
							// Unbinds after consuming, so every call to consume binds the service
							// again.
							dispose();
						}
						else
						{
							// Reaches the callback's onServiceNotStart through the -999 message on
							// its handler thread.
							callback.doServiceNotStart();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Callback that notifies when a batch of purchases has been consumed.
	 * 
	 */
	public static abstract class BatchConsumeListener extends BillingHandler
	{
		/**
		 * Success posts code 100 and failure code 1, each carrying a PurchaseResultHolder; any
		 * other code, such as the -999 service-not-started message, falls through to
		 * BillingHandler.
		 */
		public abstract void onSuccess(List<PaymentResult> results, List<Purchase> itemInfos);

		public abstract void onFailure(List<PaymentResult> results, List<Purchase> itemInfos);

		public BatchConsumeListener()
		{}

		public final void postSuccess(
				List<PaymentResult> results,
				List<Purchase> itemInfos)
		{
			obtainMessage(
					100,
					new PurchaseResultHolder(results, itemInfos)).sendToTarget();
		}

		public final void postFailure(
				List<PaymentResult> results,
				List<Purchase> itemInfos)
		{
			obtainMessage(
					1,
					new PurchaseResultHolder(results, itemInfos)).sendToTarget();
		}

		@Override
		public void dispatchMessage(Message msg)
		{
			switch (msg.what)
			{
				case 100:
				{
					PurchaseResultHolder holder = (PurchaseResultHolder) msg.obj;
					onSuccess(holder.results, holder.purchases);
					break;
				}
				case 1:
				{
					PurchaseResultHolder holder = (PurchaseResultHolder) msg.obj;
					onFailure(holder.results, holder.purchases);
					break;
				}
				default:
					super.dispatchMessage(msg);
			}

		}
	}

	/**
	 * Holds the result of consuming a single purchase.
	 * 
	 */
	private static class PurchaseResult
	{
		PaymentResult result;
		Purchase purchase;

		public PurchaseResult(PaymentResult result, Purchase purchase)
		{
			this.result = result;
			this.purchase = purchase;
		}
	}

	/**
	 * Callback that notifies when a consume operation finishes.
	 * 
	 */
	public static abstract class ConsumeCallback extends BillingHandler
	{
		/**
		 * Same codes as BatchConsumeListener; dispatchMessage passes any other code, including
		 * -999, to BillingHandler.
		 */
		public static final int MSG_SUCESS = 100;
		public static final int MSG_FAIL = 1;

		public abstract void onConsumePurchaseSucess(PaymentResult result, Purchase purchase);

		public abstract void onConsumePurchaseFail(PaymentResult result, Purchase purchase);

		public final void consumePurchaseSucess(PaymentResult result, Purchase purchase)
		{
			obtainMessage(MSG_SUCESS, new PurchaseResult(result, purchase)).sendToTarget();
		}

		public final void consumePurchaseFail(PaymentResult result, Purchase purchase)
		{
			obtainMessage(MSG_FAIL, new PurchaseResult(result, purchase)).sendToTarget();
		}

		@Override
		public void dispatchMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_SUCESS:
				{
					PurchaseResult holder = (PurchaseResult) msg.obj;
					onConsumePurchaseSucess(holder.result, holder.purchase);
					break;
				}
				case MSG_FAIL:
				{
					PurchaseResult holder = (PurchaseResult) msg.obj;
					onConsumePurchaseFail(holder.result, holder.purchase);
					break;
				}
				default:
					super.dispatchMessage(msg);
			}
		}
	}

	/**
	 * Represents an item's purchase information.
	 * 
	 */
	public static class Purchase
	{
		/**
		 * Either subs or inapp as set by the constructor; consumeItem rejects anything other than
		 * inapp, and the field is public, so it can be reassigned.
		 */
		public String itemType;
		private String sku;
		private String token;

		/**
		 * @param subscription
		 *            true for a subscription, false for an in-app item
		 * 
		 * 
		 */
		public Purchase(boolean subscription, String sku, String token)
		{
			this.sku = sku;
			this.token = token;
			this.itemType = subscription ? "subs" : "inapp";
		}

		public String getToken()
		{
			return this.token;
		}

		public String getSku()
		{
			return this.sku;
		}
	}

}
