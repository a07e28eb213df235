/*
 * Sends a purchase's app id, transaction id and signature data to a remote verification endpoint
 * and reports the reply to a VerifyHandler. verifyPurchase builds the JSON body on the calling
 * thread, VerifyTask posts it over HTTP in the background, and onPostExecute hands the body to
 * handleVerifyResult on the main thread. A null or empty body, including the null returned after
 * any IOException, becomes MSG_VERIFICATION_ERROR.
 */
package common.billing.flow;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import common.Data.Network.Res.CTR_EX_Code;
import common.billing.flow.model.VerificationResult;
import common.billing.flow.util.ResponseParser;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifier {

	private VerifyHandler handler;

	public PurchaseVerifier(VerifyHandler handler) {
		this.handler = handler;
	}

	public void verifyPurchase(String appId, String txId, String signData) {
		JSONObject params = new JSONObject();
		try {
			params.put("appid", appId);
			params.put("txid", txId);
			params.put("signdata", signData);
		} catch (JSONException e) {
			e.printStackTrace();
			handler
			.obtainMessage(VerifyHandler.MSG_VERIFICATION_FAILLED, "구매 검증 요청이 실패하였습니다.")
			.sendToTarget();
			return;
		}

		// The serialized JSON reaches requestVerification as param[0] and is written as the POST
		// body.
		new VerifyTask().execute(new String[] { params.toString() });
	}

	private class VerifyTask extends AsyncTask {

		protected String requestVerification(String... param) {
			try {
				String serverURL = null;
				// Debug mode selects the development endpoint; otherwise the production one is
				// used.
				if (CTR_EX_Code.isDebugMode()) { // 개발용
					serverURL = "https://iapdev.tstore.co.kr/digitalsignconfirm.iap";
				} else { // 운영용
					serverURL = "https://iap.tstore.co.kr/digitalsignconfirm.iap";
				}
				HttpURLConnection httpConn = (HttpURLConnection) new URL(serverURL).openConnection();
				httpConn.setRequestProperty("Content-type", "application/json");
				httpConn.setRequestMethod("POST");
				httpConn.setDoInput(true);

				OutputStream os = httpConn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(param[0]);
				writer.flush();
				writer.close();
				os.close();

				httpConn.connect();

				// For error statuses HttpURLConnection.getInputStream throws IOException, which
				// makes this method return null.
				InputStream inputStream = httpConn.getInputStream();
				String result = "";
				result = readStream(inputStream);
				return result;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Copies one byte at a time until read returns -1, then decodes the bytes with the
		 * platform default charset through ByteArrayOutputStream.toString().
		 */
		final String readStream(InputStream is) throws IOException {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			for (;;) {
				int i = is.read();
				if (i == -1) {
					return bo.toString();
				}
				bo.write(i);
			}
		}

		/**
		 * MSG_VERIFICATION_SUCCESSED only means that a non-empty body was parsed; whether the
		 * purchase itself passed is left to the VerificationResult contents.
		 */
		protected void handleVerifyResult(String resultJson) {
			Message msg = null;
			if (TextUtils.isEmpty(resultJson)) {
				msg = handler.obtainMessage(VerifyHandler.MSG_VERIFICATION_ERROR, "구매 검증이 실패하였습니다.");
			} else {
				ResponseParser parser = ResponseParser.getInstance();
				VerificationResult result = parser.parseVerificationResult(resultJson);
				msg = handler.obtainMessage(VerifyHandler.MSG_VERIFICATION_SUCCESSED, result);
			}
			msg.sendToTarget();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestVerification((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleVerifyResult((String) result);
		}
	}

	/**
	 * Code 0 delivers the parsed VerificationResult, while 901 and 902 both end in onVerfiyFailed
	 * with a String message.
	 */
	public static abstract class VerifyHandler extends Handler {

		static final int MSG_VERIFICATION_SUCCESSED = 0;
		static final int MSG_VERIFICATION_FAILLED = 901;
		static final int MSG_VERIFICATION_ERROR = 902;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VERIFICATION_SUCCESSED:
				onVerifySuccessed((VerificationResult) msg.obj);
				break;

			case MSG_VERIFICATION_FAILLED:
			case MSG_VERIFICATION_ERROR:
				onVerfiyFailed((String) msg.obj);
				break;
			}
		}

		public abstract void onVerifySuccessed(VerificationResult prop);

		public abstract void onVerfiyFailed(String errorMessage);

	}
}
