package common.billing.flow;

import android.app.Activity;

import common.billing.flow.model.ProductProperties;
import common.billing.flow.model.ProductProperties.ProductItem;

import java.util.List;

public class PurchaseHistoryHelper extends AbstractPaymentRequest {

	public PurchaseHistoryHelper(Activity activity, PurchaseHistoryHandler handler) {
		super(activity, handler);
	}

	/**
	 * 스토어로 부터 수신한 구매 내역이 정상적인지를 확인한다.
	 * 
	 * @param item
	 *            확인하고자 하는 구매 정보
	 * @return 구매정보가 정상인 경우 true, 그렇지 않은 경우 false
	 */
	public static boolean isPurchaseValid(ProductItem item) {
		if (item.status == null) {
			return item.validity > 0;
		} else {
			return item.status.code.equals("PH00") && item.validity > 0;
		}
	}

	/**
	 * appId의 구매 내역 중 지정한 패키지명의 구매정보를 요청한다.
	 * 
	 * @param appId
	 *            스토어에 앱아디
	 * @param packageName
	 *            구매정보를 확인할 패키지명
	 */
	public void queryPurchaseHistory(String appId, String packageName) {
		queryPurchaseHistoryList(appId, new String[] { packageName });
	}

	/**
	 * appId의 구매 내역 중 지정한 패키지명들의 구매정보를 요청한다.
	 * 
	 * @param appId
	 *            스토어에 앱아디
	 * @param packageNames
	 *            구매정보를 확인할 패키지명 리스트
	 */
	public void queryPurchaseHistoryList(String appId, String[] packageNames) {
		initClient(); 
		sendRequest(billingClient.buildPurchaseHistoryCommand(appId, packageNames));
	}

	/**
	 * 구매정보를 요청한 결과를 처리한다.
	 */
	public static abstract class PurchaseHistoryHandler extends ResponseHandler {

		@Override
		protected void onCommandSuccessed(ProductProperties prop) {
			if (prop.result.code.equals("0000")) {
				onRequestPurchaseHistorySuccessed(prop.result.products);
			} else {
				onRequestPurchaseHistoryFailed(prop.result.code, prop.result.message);
			}
		}

		public abstract void onRequestPurchaseHistoryFailed(String errorCode, String errorMessage);

		public abstract void onRequestPurchaseHistorySuccessed(List<ProductItem> items);
	}
}
