package common.billing.flow.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON commands sent to the T store IAP plugin.
 */
public class CommandBuilder {

	/** Purchase history of the given products of an app. */
	public String buildPurchaseHistoryCommand(String appId, String[] productIds) {
		return build("request_purchase_history", appId, null, productIds);
	}

	/** Changes a property (for example "cancel_subscription") of the given products. */
	public String buildChangePropertiesCommand(String appId, String action, String[] productIds) {
		return build("change_product_properties", appId, action, productIds);
	}

	private static String build(String method, String appId, String action, String[] productIds) {
		try {
			JSONObject param = new JSONObject();
			param.put("appid", appId);
			if (action != null)
				param.put("action", action);
			JSONArray ids = new JSONArray();
			if (productIds != null)
				for (String id : productIds)
					ids.put(id);
			param.put("product_id", ids);
			JSONObject command = new JSONObject();
			command.put("method", method);
			command.put("param", param);
			return command.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
