/*
 * Bridge whose public methods a WebView page calls by script to open screens, links, dialogs and
 * menus on the hosting Activity. Methods annotated for script run off the UI thread. Those that
 * touch views or menus post their work through mHandler to the thread that built this object,
 * while the rest start activities or finish the host directly. mClickListener is the one piece of
 * shared state: callClose forwards to it, and callWebViewDialog wires a listener into a nested
 * bridge so the page can close its own dialog. Subclasses add their own calls and may override
 * callOnResult.
 */
package common.UI.Component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_OR03;
import common.UI.Ad.CAdActivity;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.Map.CBranchSearchActivity;
import common.UI.CDummyWebViewActivity;
import common.UI.Promotion.CPromotionJavaScript;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.UrlUtil;
import common.util.Logger;
import common.network.BackgroundTask;
import common.network.ConnectionContext;
import common.network.ConnectionManager;

public abstract class CBaseJavaScript {
	private final static String TAG = "CBaseJavaScript";

	/**
	 * Bound to the looper of the thread that constructs this bridge, so runnables posted here run
	 * there rather than on the script thread.
	 */
	protected final Handler mHandler = new Handler();
	protected final Activity mActivity;
	protected OnClickListener mClickListener;
	
	public CBaseJavaScript(Context context) {
		// Requires an Activity; any other Context fails this cast with ClassCastException.
		mActivity = (Activity)context;
	}
	
	public void setOnClickListener(OnClickListener listener){
		mClickListener = listener;
	}

	@JavascriptInterface
	public void callWebViewLink(String title, String url, String mode) {
		try {
			if(Logger.enabled) Logger.d(TAG, "callWebViewLink()url=" + url);
			// The title, url and mode travel as extras under view_title, view_url and view_mode
			// for the web view screen to read.
			Intent intent = new Intent(mActivity, CDummyWebViewActivity.class);
			intent.putExtra("view_title", title);
			intent.putExtra("view_url", url);
			intent.putExtra("view_mode", mode);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Logger.e(TAG,"callWebViewLink", e);
		}
	}
	
	@JavascriptInterface
	public void callDownload(String url) {
		callDownload(url, true);
	}
	
	@JavascriptInterface
	public void callDownload(String url, final boolean isClose) {
		try {
			// Any exception here, such as no installed app able to handle the url, lands in the
			// catch block below instead of reaching the page.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(intent);
			if(isClose)
				mActivity.finish();
		} catch(Exception e) {
			Logger.e(TAG, "callDownload", e);
			// Picks one of two not-installed messages by a substring test on the url, then still
			// finishes the host after the alert closes when isClose is set, so both paths end the
			// same way.
			String message = (url.indexOf("tstore") != -1) ? "T store 어플리케이션이 설치되어 있지 않습니다." : "마켓 어플리케이션이 설치되어 있지 않습니다.";
			DialogHelper.showAlert(mActivity, message, 0, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(isClose)
						mActivity.finish();
				}
			});
		}
	}
	
	/**
	 * Opens the branch search for this app's broker ("F", the code the service guide gives this
	 * package), named as the OR03 broker list names it, as the open-account guide does.
	 */
	@JavascriptInterface
	public void callSearchBranches() {
		final String code = "F";
		// The OR03 request runs in run(), and the connection is closed in finally even when
		// sendRequest throws.
		new BackgroundTask().execute(new BackgroundTask.Task[] { new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					return conn.sendRequest("OR03", null).getPacketBody();
				} finally {
					conn.close();
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				// name stays null when the request failed, returned no rows or has no row whose
				// text0 equals code, and the branch screen is opened anyway. The loop does not
				// stop at a match, so if several rows share the code, the last one's text1 wins.
				String name = null;
				if (result.code == 0 && result.data != null && ((CTR_OR03) result.data).rowList != null) {
					for (CTR_OR03.RowData row : ((CTR_OR03) result.data).rowList) {
						if (code.equals(row.text0)) name = row.text1;
					}
				}
				Intent intent = new Intent(mActivity, CBranchSearchActivity.class);
				intent.putExtra(CBranchSearchActivity.INTENT_MAP_TYPE, CBranchSearchActivity.TYPE_BRANCH_SEARCH);
				intent.putExtra(CBranchSearchActivity.INTENT_STOCK_FIRM_CODE, code);
				intent.putExtra(CBranchSearchActivity.INTENT_STOCK_FIRM_NAME, name);
				mActivity.startActivity(intent);
			}
		} });
	}

	@JavascriptInterface
	public void callSetEvent(String eventData) {
		// The raw page data starts with an empty second field; if enrichment by CEventDataManager
		// throws, this unenriched info is still stored below.
		CEventInfo data = new CEventInfo(eventData, "");
		try {
			data = CEventDataManager.getEventInfo(mActivity, data);
		} catch (Exception e) {
			Logger.e(TAG, "callSetEvent", e);
		}
		DeviceInfoManager.getInstance().setEventInfo(data);
	}
	
	@JavascriptInterface
	public void callBannerLink(String url) {
		
		try {
			if(Logger.enabled) Logger.d(TAG, "callBannerLink()url=" + url);

			Intent intent = null;
			
			// The tests run in this order, so a url matching more than one kind takes the first
			// branch; anything unmatched is treated as an ad click url.
			if(UrlUtil.isToAppLink(url)) {
				// in-app links are not opened from here
			}
			else if(UrlUtil.isTelLink(url)) {
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				mActivity.startActivity(intent);
			}
			else if(UrlUtil.isExternalAppLink(url)) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mActivity.startActivity(intent);
			}
			else {
				intent = new Intent(mActivity, CAdActivity.class);
				intent.putExtra("_intent_ad_click_url", url);
				// Started for a result with request code 1300 so the host's onActivityResult can
				// tell this return apart.
				mActivity.startActivityForResult(intent, 1300);
			}
	
		} catch (Exception e) {
			Logger.e(TAG, "callBannerLink", e);
		}
	}
	
	@JavascriptInterface
	public void callBrowserLink(String url) {
		try {
			if(Logger.enabled) Logger.d(TAG, "callBrowserLink()url=" + url);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Logger.e(TAG, "callBrowserLink", e);
		}
	}
	
	/**
	 * Not annotated, so on platforms that expose only annotated methods the page cannot call it
	 * and it must be invoked from native code; the cast requires the host to be a CBaseActivity.
	 */
	public void callGoToExpertPage() {
		((CBaseActivity) mActivity).setResult(Activity.RESULT_OK);
		mActivity.finish();
	}
	
	@JavascriptInterface
	public void callGoTo(final String menuPath) {

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The app info turns the page's menu path into the bundle of menu ids used by both
				// branches below.
				Bundle bundle = DeviceInfoManager.getInstance().getAppInfo().getMenuBundle(menuPath);

				// A CCommonActivity host switches menus in place; any other host relaunches the
				// master screen with CLEAR_TASK and CLEAR_TOP, dropping the current task's
				// activities, and passes the bundle as menu_bundle.
				if (mActivity instanceof CCommonActivity) {
					CCommonActivity activity = (CCommonActivity) mActivity;
					activity.doSelectMenu(bundle);

				} else {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setClassName(mActivity, mActivity.getPackageName() + ".UI.CMaster");
					intent.putExtra("menu_bundle", bundle);
					mActivity.startActivity(intent);
				}
			}
		});
	}

	@JavascriptInterface
	public void callGoTo(final int oneDepthMenuId, final int twoDepthMenuId, final int threeDepthMenuId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Same routing as the path version, but the page supplies the three menu depth ids
				// directly.
				Bundle bundle = new Bundle();
				bundle.putInt("_intent_one_depth_id", oneDepthMenuId);
				bundle.putInt("_intent_two_depth_id", twoDepthMenuId);
				bundle.putInt("_intent_three_depth_id", threeDepthMenuId);

				if (mActivity instanceof CCommonActivity) {
					CCommonActivity activity = (CCommonActivity) mActivity;
					activity.doSelectMenu(bundle);

				} else {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setClassName(mActivity, mActivity.getPackageName() + ".UI.CMaster");
					intent.putExtra("menu_bundle", bundle);
					mActivity.startActivity(intent);
				}
			}
		});
	}
	
	@JavascriptInterface
	public void callClose() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Does nothing when no listener is set; onClick receives null, so listeners must
				// not rely on the view argument.
				if(mClickListener != null)
					mClickListener.onClick(null);
			}
		});
	}
	
	@JavascriptInterface
	public void callExit() {
		Intent intent = new Intent();
		// The action=exit extra with RESULT_OK lets a caller that started this screen for a result
		// tell an exit request apart from a plain close.
		intent.putExtra("action", "exit");
		mActivity.setResult(Activity.RESULT_OK, intent);
		mActivity.finish();
	}

	@JavascriptInterface
	public void callWebViewDialog(final float widthPer, final float heightPer, final String title, final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final Context context = mActivity;
				final CCustomDialog5 dialog = new CCustomDialog5(context);
				LayoutInflater inflater = LayoutInflater.from(context);
				final View dialogView = inflater.inflate(R.layout.ui_common_webview_dialog, null, false);

				int shortSidePixels = DisplayUtil.getShortSidePixels(context);
				int longSidePixels = DisplayUtil.getLongSidePixels(context);
				// Width is a percent of the screen's short side and height a percent of its long
				// side; for example, widthPer 90 on a 1080 px short side gives round(1080 × 0.9) =
				// 972 px. Negative values become WRAP_CONTENT below.
				int width = Math.round(shortSidePixels * (widthPer / 100));
				int height = Math.round(longSidePixels * (heightPer / 100));

				CWebView webView = (CWebView) dialogView.findViewById(R.id.web_view);

				// One listener dismisses the dialog both from its close button and through the
				// nested bridge registered on the page as eventCall.
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				};
				CPromotionJavaScript javascript = new CPromotionJavaScript(context, null);
				javascript.setOnClickListener(listener);

				webView.requestFocus();
				webView.addJavascriptInterface(javascript, "eventCall");
				// Clearing cache and history makes the dialog fetch the url anew rather than reuse
				// cached files or earlier navigation.
				webView.clearCache(true);
				webView.clearHistory();

				// An empty or null title hides the whole title bar instead of showing a blank one.
				if (TextUtils.isEmpty(title)) {
					View titleLayout = dialogView.findViewById(R.id.title_layout);
					titleLayout.setVisibility(View.GONE);
				} else {
					TextView titleTextView = (TextView) dialogView.findViewById(R.id.title_text);
					titleTextView.setText(title);
				}

				View closeButton = dialogView.findViewById(R.id.close_btn);
				closeButton.setOnClickListener(listener);
				DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Hides a soft keyboard left open by the page's inputs when the dialog
						// goes away.
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(dialogView.getApplicationWindowToken(), 0);
						}
					}
				};

				webView.loadUrl(url);

				dialog.setBodyBackgroundRes(R.drawable.com_transparent_shape);
				dialog.setAutoDismiss(false);
				dialog.setView(dialogView, new LinearLayout.LayoutParams((widthPer < 0f) ? ViewGroup.LayoutParams.WRAP_CONTENT : width, (heightPer < 0f) ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
				dialog.setOnDismissListener(dismissListener);
				dialog.show();
			}
		});
	}

	/**
	 * Empty by default; subclasses override it to receive results forwarded to the bridge.
	 */
	public void callOnResult(int requestType, String data) {

	}
}
