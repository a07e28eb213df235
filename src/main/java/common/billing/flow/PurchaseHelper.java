/*
 * Runs one store purchase. purchaseDetailed creates a fresh billing client, builds a purchase
 * object and a parameter string, and submits the purchase with a callback. The callback parses the
 * reply, logs the raw and parsed forms, then posts success or failure to a PaymentHandler,
 * disposing the client on each exit path. PaymentHandler reuses ResponseHandler's codes, but for
 * success it expects a ProductProperties.Result, not a whole ProductProperties, so the two handler
 * types cannot be swapped.
 */
package common.billing.flow;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.c.a.config.d_2;
import com.c.a.a_2;
import com.c.a.b_2;

import common.billing.flow.AbstractPaymentRequest.ResponseHandler;
import common.billing.flow.model.ProductProperties;
import common.billing.flow.util.ParamsBuilder;
import common.billing.flow.util.ResponseParser;

public class PurchaseHelper extends PaymentHelperBase {

	private PaymentHandler handler;

	public PurchaseHelper(Activity activity, PaymentHandler handler) {
		super(activity);
		this.handler = handler;
	}

	private void sendPurchaseRequest(String appId, String productId, String productName, String tid, String bpInfo) {
		// The purchase object is built from appId and productId alone; productName, tid and bpInfo
		// only reach the requestData string.
		d_2 purchase = new d_2.a_2(appId, productId).a();
		String requestData = buildPurchaseParams(appId, productId, productName, tid, bpInfo);
		handler.obtainMessage(100, requestData).sendToTarget();
		String requestId = client.a(new a_2.a_3() {
			@Override
			public void a(b_2 result) {
				Message msg = null;
				// Unlike sendRequest in AbstractPaymentRequest, a negative a() also counts as
				// missing data here.
				if (result == null || result.a() <= 0) {
					disposeClient();
					msg = handler.obtainMessage(ResponseHandler.MSG_NULL_RESPONSE_DATA, "구매 요청에 대한 응답 데이터가 없습니다. 잠시 후 다시 이용해 주세요.");
				} else {
					ProductProperties resProps = ResponseParser.getInstance().parseProductProperties(result.b());
					if (resProps != null) {
						StringBuffer logger = new StringBuffer();
						logger.append("onResponse() \n");
						logger.append("From:" + result.b()).append("\n");
						logger.append("To:" + resProps.toString());
						// Whenever parsing succeeds, the raw and parsed reply are posted as a log
						// message before the outcome message.
						handler.obtainMessage(ResponseHandler.MSG_DISPLAY_REQUEST_INFO, logger.toString())
						.sendToTarget();
						// Only result code "0000" counts as a completed purchase; any other code
						// posts MSG_PURCHASE_FAILLED with the reply's message as a String.
						if (!resProps.result.code.equals("0000")) {
							disposeClient();
							msg = handler.obtainMessage(PaymentHandler.MSG_PURCHASE_FAILLED, resProps.result.message);
						} else {
							disposeClient();
							// Only resProps.result is posted, because PaymentHandler casts obj to
							// ProductProperties.Result and reads txId and signData from it.
							msg = handler.obtainMessage(ResponseHandler.MSG_RECEIVE_PROPS_INFO, resProps.result);
						}
					} else {
						disposeClient();
						msg = handler.obtainMessage(ResponseHandler.MSG_INVALID_RESPONSE_DATA, "구매 요청에 대한 응답 데이터가 유효하지 않습니다. 잠시 후 다시 이용해 주세요.");
					}
				}
				msg.sendToTarget();
			}

			@Override
			public void a(String identifier, String code, String msg) {
				// Error triples are posted as one String array that PaymentHandler unpacks by
				// index 0, 1 and 2.
				disposeClient();
				handler
				.obtainMessage(ResponseHandler.MSG_ERROR, new String[] { identifier, code, msg })
				.sendToTarget();
			}
		}, purchase);

		// A null request id means the purchase was not submitted, so the client is disposed and
		// the failure is reported directly.
		if (requestId == null) {
			disposeClient();
			handler
			.obtainMessage(ResponseHandler.MSG_NULL_REQ_ID, "구매 요청을 처리할 수 없습니다. 잠시 후 다시 이용해 주세요.")
			.sendToTarget();
			return;
		}
		if (requestId == null || requestId.length() == 0) {
			disposeClient();
			handler
			.obtainMessage(ResponseHandler.MSG_INVALID_REQ_ID, "구매 요청을 처리할 수 없습니다. 잠시 후 다시 이용해 주세요.")
			.sendToTarget();
			return;
		}
	}

	/**
	 * appId is upper-cased, so "abc" is sent as "ABC". A null or empty productName or tid becomes
	 * an empty value so the key is always present, while bpInfo is put exactly as given.
	 */
	private String buildPurchaseParams(String appId, String productId, String productName, String tid, String bpInfo) {
		ParamsBuilder params = new ParamsBuilder();
		params.put("appid", appId.toUpperCase()).put("product_id", productId);
		if (!TextUtils.isEmpty(productName)) {
			params.put("product_name", productName);
		} else {
			params.put("product_name", "");
		}
		if (!TextUtils.isEmpty(tid)) {
			params.put("tid", tid);
		} else {
			params.put("tid", "");
		}

		if (TextUtils.isEmpty(bpInfo)) {
		}
		params.put("bpinfo", bpInfo);
		return params.build();
	}

	/**
	 * 유통사 스토어에서 구매를 요청한다.
	 * 
	 * @param appId
	 *            발급받은 스토어의 앱아디
	 * @param productId
	 *            구매를 요청할 상품의 패키지명
	 */
	public void purchase(String appId, String productId) {
		purchaseDetailed(appId, productId, null, null, null);
	}

	/**
	 * 유통사 스토어에서 구매를 요청한다.
	 * 
	 * @param appId
	 *            발급받은 스토어의 앱아디
	 * @param productId
	 *            구매를 요청할 상품의 패키지명
	 * @param productName
	 *            상품 명
	 * @param tid
	 *            상품 거래아디
	 * @param bpinfo
	 *            부가 정보 데이터
	 */
	public void purchaseDetailed(String appId, String productId, String productName, String tid, String bpinfo) {
		// A new client is created for each purchase because every finished request disposes the
		// previous one.
		initClient();
		sendPurchaseRequest(appId, productId, productName, tid, bpinfo);
	}

	/**
	 * 결제 요청 결과를 처리하기 위한 클래스<br>
	 * <ul>
	 * <li>결제 성공 시 onPaymentSuccessed(String, String) 메서드 호출</li>
	 * <li>결제 실패 시 onPaymentFailed(String) 메서드 호출</li>
	 * </ul>
	 */
	public static abstract class PaymentHandler extends Handler {

		/**
		 * 203 sits beside ResponseHandler's 201 and 202 response-data codes, and ResponseHandler's
		 * switch accepts it as well.
		 */
		public static final int MSG_PURCHASE_FAILLED = 203;

		@Override
		public void handleMessage(Message msg) {
			String logMessage = null;
			switch (msg.what) {
			// obj must be a ProductProperties.Result; its txId and signData are passed as the jwt
			// and jws arguments.
			case ResponseHandler.MSG_RECEIVE_PROPS_INFO:
				ProductProperties.Result payment = (ProductProperties.Result) msg.obj;
				onPaymentSuccessed(payment.txId, payment.signData);
				break;

			case MSG_PURCHASE_FAILLED:
			case ResponseHandler.MSG_INVALID_REQ_ID:
			case ResponseHandler.MSG_NULL_REQ_ID:
			case ResponseHandler.MSG_INVALID_RESPONSE_DATA:
			case ResponseHandler.MSG_NULL_RESPONSE_DATA:
				if (msg.what == MSG_PURCHASE_FAILLED) {
					logMessage = "Failed to request to purchase a item";
				} else if (msg.what == ResponseHandler.MSG_NULL_RESPONSE_DATA) {
					logMessage = "onResponse() response data is null";
				} else if (msg.what == ResponseHandler.MSG_INVALID_RESPONSE_DATA) {
					logMessage = "onResponse() invalid response data";
				}
				// The request-id failures set no log text, so they reach the callback without
				// calling doLog.
				if (!TextUtils.isEmpty(logMessage)) {
					doLog(logMessage);
				}
			// Failure codes fall through here without a break. For MSG_ERROR only the third
			// string, the message, reaches onPaymentFailed, so the error code appears only in the
			// log.
			case ResponseHandler.MSG_ERROR:
				if (msg.what == ResponseHandler.MSG_ERROR) {
					String[] error = (String[]) msg.obj;
					logMessage = "onError() identifier:" + error[0] + " code:" + error[1] + " msg:" + error[2];
					doLog(logMessage);
					onPaymentFailed(error[2]);
				} else {
					// For every non-MSG_ERROR failure, obj is the user-facing String posted by
					// PurchaseHelper.
					String errorMessage = (String) msg.obj;
					onPaymentFailed(errorMessage);
				}
				break;

			case ResponseHandler.MSG_DISPLAY_REQUEST_INFO:
				logMessage = (String) msg.obj;
				doLog(logMessage);
				break;
			}
		}

		/**
		 * 결제 성공에 대한 처리를 수행한다.
		 */
		public abstract void onPaymentSuccessed(String jwt, String jws);

		/**
		 * 결제 실패에 대한 처리를 수행한다.
		 */
		public abstract void onPaymentFailed(String errorMessage);

		public abstract void doLog(String log);

	}
}
