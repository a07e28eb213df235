/*
 * Shows promotion event pages in a web view dialog and fetches the event URLs from the server.
 * participationEvent sizes the dialog from screen percentages and wires a CPromotionJavaScript
 * bridge whose close listener dismisses the dialog. It then POSTs Base64-encoded user details to
 * the page. participationMainStockFirmEvent and participationRecommendEvent each send a UR01
 * request with a different keyword. When a non-empty URL comes back, they open it through
 * participationEvent with fixed 90 by 40 percent sizing and a title.
 */
package common.UI.Promotion;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.DeviceInfoManager;
import common.Data.Network.PacketHelper;
import common.Data.Network.Res.CTR_UR01;
import common.UI.Component.CCustomDialog5;
import common.UI.Component.CWebView;
import common.UI.Order.CMainStockFirmInfo;
import common.UI.Order.CMainStockFirmManager;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DisplayUtil;
import common.util.Logger;

public class CPromotionParticipation {
	private static final String TAG = "CPromotionParticipation";
			
	private static byte[] getBase64encode(String inputString) {
		// Uses the platform default charset, then Base64.DEFAULT flags, which insert line breaks
		// into the encoded output.
		byte[] inputBytes = inputString.getBytes();
		
		return Base64.encode(inputBytes, Base64.DEFAULT);
	}
	
	public static void participationEvent(final Context context, float widthPercent, float heightPercent, String title, String url) {
		final CCustomDialog5 dialog = new CCustomDialog5(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.ui_common_webview_dialog, null, false);
		final int shortSide = DisplayUtil.getShortSidePixels(context);
		final int longSide = DisplayUtil.getLongSidePixels(context);
		
		// Width scales the screen's short side and height its long side, so the size is the same
		// in either orientation. On a 1080 by 1920 screen, 90 and 40 percent give 972 by 768
		// pixels.
		int backupWidthSize = Math.round(shortSide * (widthPercent / 100f)); 
		int backupHeightSize = Math.round(longSide * (heightPercent / 100f));
		
		CWebView webView = (CWebView) view.findViewById(R.id.web_view);
		
		View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		
		// Built without a base view. The close listener set next is what the bridge's join
		// callbacks fire before leaving the page.
		CPromotionJavaScript eventCallScript = new CPromotionJavaScript(context, null);
		eventCallScript.setOnClickListener(closeListener);
		
		webView.requestFocus();
		// Page scripts reach the bridge as the global eventCall object.
		webView.addJavascriptInterface(eventCallScript, "eventCall");
		webView.clearCache(true);
		webView.clearHistory();
		
		if (TextUtils.isEmpty(title)) {
			view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		} else {
			((TextView) view.findViewById(R.id.title_text)).setText(title);
		}
		view.findViewById(R.id.close_btn).setOnClickListener(closeListener);
		
		// Hides any soft keyboard opened by the page's inputs once the dialog closes, whichever
		// way it was dismissed.
		DialogInterface.OnDismissListener dismissListener= new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				
				if (manager.isActive()) {
					manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
			}
		};
		
		DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
		CMainStockFirmInfo mainFirmInfo = CMainStockFirmManager.getInstance().getMainStockFirmInfo(context);

		// Users without an email send a blank USER_KEY, and PRDT_TYPE is blank when no main stock
		// firm is set.
		String key = deviceInfoManager.getUserInfo().hasEmail() ? deviceInfoManager.getUserInfo().email : "";
		String id = PacketHelper.getDeviceKey();
		String phoneNumber = PacketHelper.getPhoneNumber();
		String typeCode = (mainFirmInfo == null ? "" : mainFirmInfo.mainStockFirm);
		String format = String.format("USER_KEY=%s&USER_ID=%s&PHONE_NO=%s&PRDT_TYPE=%s", key, id, phoneNumber, typeCode);
		
		if (Logger.DEBUG)
			Logger.info(TAG, "url=" + url + ", input=" + format);
		
		// The POST body is the Base64 form of the query string, not the plain form-encoded string.
		webView.postUrl(url, getBase64encode(format));
		 
		dialog.setBodyBackgroundRes(R.drawable.com_transparent_shape);
		dialog.setAutoDismiss(false);
		// A negative percent selects WRAP_CONTENT for that side; otherwise the pixel size computed
		// above is used.
		dialog.setView(view, new LinearLayout.LayoutParams(backupWidthSize = (widthPercent < 0f ? ViewGroup.LayoutParams.WRAP_CONTENT : backupWidthSize),
				backupHeightSize =  (heightPercent < 0f ? ViewGroup.LayoutParams.WRAP_CONTENT : backupHeightSize)));

		dialog.setOnDismissListener(dismissListener);
		
		dialog.show();
	}

	/**
	 * 주증권사 이벤트 
	 */
	public static void participationMainStockFirmEvent(final Context context) {
		final BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
				try {
					connectionContext.open();
					return connectionContext.sendRequest("UR01", new String[] { "selectFirm" }).getPacketBody();
				} finally {
					if (connectionContext != null) {
						connectionContext.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				if (result.code == 0 && result.data != null) {
					CTR_UR01 ctr_ur01 = (CTR_UR01) result.data;

					String url = ctr_ur01.url;

					// A failed request or an empty URL ends silently, with no dialog or message.
					if (!TextUtils.isEmpty(url)) {
						CPromotionParticipation.participationEvent(context, 90.0f, 40.0f, "주증권사 설정 이벤트 응모하기", url);
					}
				}
			}
		};
		new BackgroundTask().execute(task);
	}

	/**
	 * 종목추천 결제 이벤트
	 */
	public static void participationRecommendEvent(final Context context) {
		final BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
				try {
					connectionContext.open();
					// Same flow as the main stock firm event, with the rcmEvent keyword and its
					// own title.
					return connectionContext.sendRequest("UR01", new String[] { "rcmEvent" }).getPacketBody();
				} finally {
					if (connectionContext != null) {
						connectionContext.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				if (result.code == 0 && result.data != null) {
					CTR_UR01 ctr_ur01 = (CTR_UR01) result.data;

					String url = ctr_ur01.url;

					if (!TextUtils.isEmpty(url)) {
						CPromotionParticipation.participationEvent(context, 90.0f, 40.0f, "종목추천 결제 이벤트 응모하기", url);
					}
				}
			}
		};
		new BackgroundTask().execute(task);
	}
}
