package common.billing.flow;

import android.app.Activity;

import common.billing.flow.model.ProductProperties;
import common.billing.flow.model.ProductProperties.ProductItem;

import java.util.List;

/**
 * 정기 결제 상품을 관리하기 위한 클래스
 */
public class SubscriptionHelper extends AbstractPaymentRequest {

	public SubscriptionHelper(Activity activity, ChangePropertiesHandler handler) {
		super(activity, handler);
	}

	/**
	 * 구독 해제를 요청한다.
	 * 
	 * @param appId
	 *            구독해제할 appid
	 * @param tids
	 *            구독해제를 요청할 상품의 ID 목록
	 * @param cmd
	 *            요청할 명령
	 */
	private void sendCancelRequest(String appId, String[] tids, String cmd) {

		initClient();
		sendRequest(billingClient.buildChangePropertiesCommand(appId, cmd, tids));
	}

	/**
	 * 정기 결제 상품의 구독을 해지한다.
	 * 
	 * @param appId 앱아이디
	 * @param productId 구독을 해지할 상품의 패키지명
	 */
	public void cancelSubscription(String appId, String productId) {
		cancelSubscriptions(appId, new String[] {productId});
	}

	/**
	 * 정기 결제 상품의 구독을 해지한다.
	 * 
	 * @param appId 앱아이디
	 * @param productIds 하나 이상의 구독 해지를 요청할 패키지명 리스트 
	 */
	public void cancelSubscriptions(String appId, String[] productIds) {
		sendCancelRequest(appId, productIds, "cancel_subscription");
	}

	/**
	 * 정기 결제 상품의 변경 서비스 요청에 대한 결과를 처리한다. <br>
	 * <ul>
	 * <li>요청 실패 시 onChnageProductPropertiesFailed() 메서드 호출</li>
	 * <li>요청 성공 시 onChnageProductPropertiesSuccessed() 메서드 호출</li>
	 * </ul>
	 */
	public static abstract class ChangePropertiesHandler extends
			ResponseHandler {

		public abstract void onChnageProductPropertiesFailed(String errorCode,
				String errorMessage);

		public abstract void onChnageProductPropertiesSuccessed(
				List<ProductItem> propertiesList);

		@Override
		protected void onCommandSuccessed(ProductProperties prop) {
			if (prop.result.code.equals("0000")) {
				onChnageProductPropertiesSuccessed(prop.result.products);
			} else {
				onChnageProductPropertiesFailed(prop.result.code, prop.result.message);
			}
		}
	}
}
