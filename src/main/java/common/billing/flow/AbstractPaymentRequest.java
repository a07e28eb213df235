/*
 * Sends a command string through the billing client and turns the outcome into Handler messages,
 * which ResponseHandler subclasses route to abstract callbacks. Callers run initClient first and
 * then sendRequest. The client returns a Bundle right away and later calls one of two callback
 * methods, either with a result or with an error. Both callback methods and every synchronous
 * failure dispose the client before posting, so each new request needs another initClient. The
 * message codes are shared with PurchaseHelper's handler.
 */
package common.billing.flow;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.c.a.a_2;
import com.c.a.b_2;

import common.billing.flow.model.ProductProperties;
import common.billing.flow.util.CommandBuilder;
import common.billing.flow.util.ResponseParser;

public abstract class AbstractPaymentRequest extends PaymentHelperBase {

	protected ResponseHandler handler;
	protected CommandBuilder billingClient = new CommandBuilder();

	protected AbstractPaymentRequest(Activity activity, ResponseHandler handler) {
		super(activity);
		this.handler = handler;
	}

	protected final void sendRequest(String params) {

		// The returned Bundle is checked below for a request id, while the anonymous callback's
		// two methods receive the reply or an error triple.
		Bundle response = client.a(params, new a_2.a_3() {
			@Override
			public void a(b_2 result) {
				Message msg = null;
				disposeClient();
				// A null result or an a() of exactly zero is reported as missing data; otherwise
				// b() is parsed and the whole ProductProperties is posted under code 0.
				if (result == null || result.a() == 0) {
					msg = handler.obtainMessage(ResponseHandler.MSG_NULL_RESPONSE_DATA, "요청에 대한 응답 데이터가 없습니다. 잠시 후 다시 이용해 주세요.");
				} else {
					ProductProperties resProps = ResponseParser.getInstance().parseProductProperties(result.b());
					msg = handler.obtainMessage(ResponseHandler.MSG_RECEIVE_PROPS_INFO, resProps);
				}
				// msg is set on both branches above, so it is not null here.
				msg.sendToTarget();
			}

			@Override
			public void a(String identifier, String code, String msg) {
				disposeClient();
				handler
				.obtainMessage(ResponseHandler.MSG_ERROR, new String[] { identifier, code, msg })
				.sendToTarget();
			}
		});

		if (response == null) {
			disposeClient();
			handler.obtainMessage(ResponseHandler.MSG_NULL_REQ_ID, "요청을 처리할 수 없습니다. 잠시 후 다시 이용해 주세요.").sendToTarget();
			return;
		}
		// Bundle.getString returns null for an absent key, so a missing "req.id" and an empty one
		// both take the invalid-id branch.
		String requestId = response.getString("req.id");
		if (requestId == null || requestId.length() < 1) {
			disposeClient();
			handler.obtainMessage(ResponseHandler.MSG_INVALID_REQ_ID, "요청을 처리할 수 없습니다. 잠시 후 다시 이용해 주세요.").sendToTarget();
			return;
		}
	}

	/**
	 * Handles messages on the looper it was created with and maps each code to one of the abstract
	 * callbacks; codes matching no case are dropped.
	 */
	protected static abstract class ResponseHandler extends Handler {

		static final int MSG_INVALID_REQ_ID = 102;
		static final int MSG_NULL_REQ_ID = 101;
		/**
		 * Success is 0, the same value PaymentHandler uses, but here obj is a whole
		 * ProductProperties rather than its Result.
		 */
		static final int MSG_RECEIVE_PROPS_INFO = 0;
		static final int MSG_NULL_RESPONSE_DATA = 201;
		static final int MSG_INVALID_RESPONSE_DATA = 202;
		static final int MSG_ERROR = 801;
		static final int MSG_DISPLAY_REQUEST_INFO = 900;

		@Override
		public void handleMessage(Message msg) {
			String logMessage = null;
			switch (msg.what) {
			case MSG_RECEIVE_PROPS_INFO:
				ProductProperties resProps = (ProductProperties) msg.obj;
				onCommandSuccessed(resProps);
				break;
			// Code 203 from PaymentHandler is accepted too, and it is logged and reported like the
			// other failures.
			case PurchaseHelper.PaymentHandler.MSG_PURCHASE_FAILLED:
			case MSG_INVALID_REQ_ID:
			case MSG_NULL_REQ_ID:
			case MSG_INVALID_RESPONSE_DATA:
			case MSG_NULL_RESPONSE_DATA:
				if (msg.what == PurchaseHelper.PaymentHandler.MSG_PURCHASE_FAILLED) {
					logMessage = "Failed to request to purchase a item";
				} else if (msg.what == MSG_NULL_RESPONSE_DATA) {
					logMessage = "onResponse() response data is null";
				} else if (msg.what == MSG_INVALID_RESPONSE_DATA) {
					logMessage = "onResponse() invalid response data";
				}
				// The two request-id codes leave logMessage null, so they skip doLog and go
				// straight to the callback.
				if (!TextUtils.isEmpty(logMessage)) {
					doLog(logMessage);
				}
			// No break above, so every failure code falls into this case: MSG_ERROR unpacks the
			// identifier, code and message array for the two-argument callback, while any other
			// code treats obj as a String.
			case MSG_ERROR:
				if (msg.what == MSG_ERROR) {
					String[] error = (String[]) msg.obj;
					logMessage = "onError() identifier:" + error[0] + " code:" + error[1] + " msg:" + error[2];
					doLog(logMessage);
					onCommandFaild(error[1], error[2]);
				} else {
					String errorMessage = (String) msg.obj;
					onCommandFaild(errorMessage);
				}
				break;
			case MSG_DISPLAY_REQUEST_INFO:
				logMessage = (String) msg.obj;
				doLog(logMessage);
				break;
			}
		}

		protected abstract void onCommandSuccessed(ProductProperties prop);

		public abstract void onCommandFaild(String errorCode, String errorMessage);

		public abstract void onCommandFaild(String errorMessage);

		public abstract void doLog(String log);
	}
}
