package common.billing.flow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A T store IAP answer: the command's result with its code ("0000" = success), message, and for
 * a purchase the transaction id and signed receipt, for a query the products.
 */
public class ProductProperties {
	public String apiVersion;
	public String identifier;
	public String method;
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txId;
		public String signData;
		public List<ProductItem> products = new ArrayList<ProductItem>();

		@Override
		public String toString() {
			return "code=" + code + ", message=" + message + ", txId=" + txId + ", products=" + products;
		}
	}

	/** One product of a purchase-history or change answer. */
	public static class ProductItem {
		public String appId;
		public String productId;
		public String name;
		public String type;
		/** "subscription", "auto-renewal-month", ... */
		public String productKind;
		public int validity;
		public String startDate;
		public String endDate;
		public Status status;

		@Override
		public String toString() {
			return productId + "(" + productKind + ", validity=" + validity + ", status=" + (status == null ? null : status.code) + ")";
		}
	}

	public static class Status {
		public String code;
		public String message;
	}

	@Override
	public String toString() {
		return "method=" + method + ", result={" + result + "}";
	}
}
