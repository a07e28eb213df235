/*
 * Parses the purchase JSON once, in the constructor, into final fields that the getters return,
 * and keeps the raw JSON and its signature unchanged so they can be checked as a pair. Missing
 * keys do not throw: optString gives "" and optLong or optInt give 0, so only JSON that does not
 * parse throws JSONException.
 */
package common.billing.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it (in-app billing v3): the item type ("inapp" or
 * "subs"), the purchase JSON and its signature.
 */
public class Purchase {
	/**
	 * Public and not final, unlike the other fields, so it can be changed after construction;
	 * getItemType and toString read its current value.
	 */
	public String itemType;
	private final String originalJson;
	private final String signature;
	private final String orderId;
	private final String packageName;
	private final String sku;
	private final long purchaseTime;
	private final int purchaseState;
	private final String developerPayload;
	private final String token;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		orderId = o.optString("orderId");
		packageName = o.optString("packageName");
		sku = o.optString("productId");
		purchaseTime = o.optLong("purchaseTime");
		purchaseState = o.optInt("purchaseState");
		developerPayload = o.optString("developerPayload");
		// Takes "token" when present, otherwise "purchaseToken", otherwise "".
		token = o.optString("token", o.optString("purchaseToken"));
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	/** 0 purchased, 1 canceled, 2 refunded. */
	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
