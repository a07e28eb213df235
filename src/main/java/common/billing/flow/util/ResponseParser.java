/*
 * One shared instance turns plugin JSON into ProductProperties and receipt-check JSON into
 * VerificationResult. The two methods fail differently. A product answer that cannot be parsed, or
 * that lacks result or result.code, gives null. A bad verification answer still gives a result,
 * with resultCode -1 and the error in message.
 */
package common.billing.flow.util;

import common.billing.flow.model.ProductProperties;
import common.billing.flow.model.VerificationResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the JSON answers of the T store IAP plugin and of its receipt check. Text that is not
 * such an answer gives null.
 */
public class ResponseParser {
	private static final ResponseParser instance = new ResponseParser();

	public static ResponseParser getInstance() {
		return instance;
	}

	public ProductProperties parseProductProperties(String json) {
		try {
			JSONObject o = new JSONObject(json);
			ProductProperties props = new ProductProperties();
			props.apiVersion = o.optString("api_version");
			props.identifier = o.optString("identifier");
			props.method = o.optString("method");
			// getJSONObject and getString throw when result or code is missing, and the catch
			// turns that into null. The other fields are optional.
			JSONObject r = o.getJSONObject("result");
			ProductProperties.Result result = new ProductProperties.Result();
			result.code = r.getString("code");
			result.message = r.optString("message");
			// The null fallback keeps an absent txid or receipt as null, whereas the other
			// optString fields default to an empty string.
			result.txId = r.optString("txid", null);
			result.signData = r.optString("receipt", null);
			// A missing product array leaves products as the empty list Result starts with, never
			// null.
			JSONArray products = r.optJSONArray("product");
			for (int i = 0; products != null && i < products.length(); i++) {
				JSONObject p = products.getJSONObject(i);
				ProductProperties.ProductItem item = new ProductProperties.ProductItem();
				item.appId = p.optString("appid");
				item.productId = p.optString("id");
				item.name = p.optString("name");
				item.type = p.optString("type");
				item.productKind = p.optString("kind");
				// optInt gives 0 when validity is missing or not numeric.
				item.validity = p.optInt("validity");
				item.startDate = p.optString("startDate");
				item.endDate = p.optString("endDate");
				// status stays null when the product carries no status object.
				JSONObject s = p.optJSONObject("status");
				if (s != null) {
					item.status = new ProductProperties.Status();
					item.status.code = s.optString("code");
					item.status.message = s.optString("message");
				}
				result.products.add(item);
			}
			props.result = result;
			return props;
		} catch (Exception e) {
			return null;
		}
	}

	public VerificationResult parseVerificationResult(String json) {
		try {
			JSONObject o = new JSONObject(json);
			VerificationResult result = new VerificationResult();
			// status is required, and a missing or non-numeric value leads to the failure result
			// below.
			result.resultCode = o.getInt("status");
			result.code = o.optString("detail");
			result.message = o.optString("message");
			result.count = o.optInt("count");
			return result;
		} catch (Exception e) {
			VerificationResult failed = new VerificationResult();
			// -1 marks a parse failure, separate from the checked status 0.
			failed.resultCode = -1;
			failed.message = "Invalid verification response: " + e.getMessage();
			return failed;
		}
	}
}
