/*
 * Wraps an inner web view in a FrameLayout with a progress overlay stacked above it. The
 * constructors configure the settings, replace JavaScript alert and confirm with app dialogs, show
 * and hide the overlay from load progress, and route tel and external-app links to other
 * activities. Most public methods forward to the inner web view behind a null check. Attach and
 * detach callbacks keep a flag: each detach clears history and cache, then destroys the web view
 * 100 ms later if it is still detached. A static helper appends device and user query parameters
 * to a URL.
 */
package common.UI.Component;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import common.Data.CDeviceInfo;
import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.PacketHelper;
import common.UI.R;
import common.network.ConnectionManager;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class CWebView extends FrameLayout {

    /**
     * Log tag for every Logger call in this class, including those inside the anonymous clients.
     */
    private final String TAG = CWebView.class.getSimpleName();

    protected Context mContext;
    /**
     * Set by initView in both constructors; the forwarding methods still check it for null.
     */
    protected CInternalWebView mWebView;
    /**
     * Added after the web view, so it draws on top in the FrameLayout; starts GONE.
     */
    protected View mProgressView;
    /**
     * When false, onProgressChanged neither shows nor hides the overlay, so the listener is never
     * notified.
     */
    protected boolean mUseProgressView = true;
    /**
     * Written only by the attach and detach callbacks; read by the delayed destroy in
     * clearResources.
     */
    private boolean mIsAttached;
    private CWebViewEventListener mListener;

    /**
     * Receives the web view's current URL at the moment the overlay is hidden by load progress.
     */
    public interface CWebViewEventListener {
        void onUrlLoadCompleted(String url);
    }

    /**
     * Both constructors set the same state and build the children through initView.
     */
    public CWebView(Context c) {
        super(c);
        mContext = c;
        mUseProgressView = true;
        initView();
    }

    public CWebView(Context c, AttributeSet attrs) {
        super(c, attrs);
        mContext = c;
        mUseProgressView = true;
        initView();
    }

    /**
     * Order matters: the web view is added first and the overlay second, so the overlay covers the
     * page.
     */
    private void initView() {
        mWebView = new CInternalWebView(mContext);
        // Colour 0 is fully transparent ARGB, so whatever sits behind the frame shows through.
        mWebView.setBackgroundColor(0);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Inflated with no parent and no attach; its layout params come from the addView call
        // below.
        mProgressView = LayoutInflater.from(mContext).inflate(R.layout.ui_common_progress_dialog_content, null, false);
        mProgressView.setVisibility(GONE);
        mProgressView.setClickable(false);
        addView(mProgressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setLightTouchEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        // Mixed-content settings exist only from Lollipop; compatibility mode lets some HTTP
        // resources load inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        zoomControlUseSetting(settings);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setDrawingCacheBackgroundColor(0);
        // Remote debugging of page content is turned on only when logging is enabled and the API
        // level supports it.
        if (Logger.enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CInternalWebView.setWebContentsDebuggingEnabled(true);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            // True while the next progress event may begin a new load; reset to true when progress
            // reaches 100.
            private boolean isFirst = true;

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                // The page's script is held until the JsResult is resolved, so confirm() runs on
                // dismiss and releases it however the dialog closes.
                DialogHelper.showAlert(mContext, message, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        result.confirm();
                    }
                });
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
                // The buttons only record the choice on the dialog; the dismiss listener resolves
                // the JsResult from it. A dismissal without a button press uses whatever isOK
                // returns at that point.
                DialogHelper.showConfirm(mContext, message, 1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CCustomDialog) dialog).setIsOK(true);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((CCustomDialog) dialog).setIsOK(false);
                    }
                }, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (((CCustomDialog) dialog).isOK()) {
                            result.confirm();
                        } else {
                            result.cancel();
                        }
                    }
                });
                return true;
            }

            // Example for progress 10, 50, 85, 100: at 10 isFirst becomes false and the overlay
            // shows; at 50 nothing; at 85 the overlay hides and the listener fires; at 100 the
            // overlay is already hidden, so no second call, and isFirst resets. A load that
            // reports only 100 never shows the overlay.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mUseProgressView) {
                    if (isFirst && newProgress != 100) {
                        isFirst = false;
                        showProgress();
                    } else {
                        if (isShowProgress()) {
                            if (newProgress >= 80) {
                                hideProgress();

                                if (mListener != null) {
                                    mListener.onUrlLoadCompleted(mWebView.getUrl());
                                }
                            }
                        }
                        if (newProgress == 100) {
                            isFirst = true;
                        }
                    }
                }

                if (Logger.enabled) {
                    Logger.log(TAG, "onProgressChanged:" + newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                if (Logger.enabled) {
                    Logger.log(TAG, "onLoadResource:url=" + url);
                }
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (Logger.enabled) {
                    Logger.log(TAG, "onPageFinished:url=" + url);
                }
                // Gives the page focus once it has loaded so it receives key input.
                view.requestFocus();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (Logger.enabled) {
                    Logger.log(TAG, "onPageStarted:url=" + url);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (Logger.enabled) {
                    Logger.log(TAG, "onReceivedError:[" + errorCode + "]:" + description);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Returning false lets the web view load the URL itself; true means it was handled
            // here. App links load normally. Tel links open the dialer without placing a call and
            // return true even with no dialer, so the web view never tries to load them.
            // External-app links return false only when no activity can handle them.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UrlUtil.isToAppLink(url)) {
                    return false;
                } else if (UrlUtil.isTelLink(url)) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        mContext.startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        // No dialer is available on this device.
                    }

                    return true;
                } else if (UrlUtil.isExternalAppLink(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        return false;
                    }
                } else {
                    // Loads the URL explicitly, and the true returned below keeps the web view
                    // from loading it a second time.
                    mWebView.loadUrl(url);
                }

                return true;
            }
        });

    }

    /**
     * A null or empty baseUrl is returned unchanged. The first parameter is joined with '?' or
     * '&', depending on whether the URL already has a query: "/event" becomes
     * "/event?PRDT_TYPE=...", while "/event?a=1" becomes "/event?a=1&PRDT_TYPE=...". Only EVENT_ID
     * and USER_KEY are URL-encoded; the other values are appended as they are. USER_KEY is the
     * email when the user has one, otherwise the device key.
     */
    public static String makeUrlWithDeviceInfoParam(String baseUrl, String event_id) {
        String strResult = baseUrl;
        if (baseUrl != null && baseUrl.length() > 0) {
            DeviceInfoManager deviceManager = DeviceInfoManager.getInstance();
            CDeviceInfo device = deviceManager.getDeviceInfo();
            CUserInfo user = deviceManager.getUserInfo();

            // 단말정보 파라미터를 URL 뒤에 붙인다.
            if (baseUrl.contains("?")) {
                strResult = baseUrl + "&PRDT_TYPE=" + ConnectionManager.getInstance().getChannel();
            } else {
                strResult = baseUrl + "?PRDT_TYPE=" + ConnectionManager.getInstance().getChannel();
            }
            strResult += "&EVENT_ID=" + encodeParam(event_id);
            strResult += "&USER_GRADE=" + user.accountType;
            strResult += "&USER_KEY=" + encodeParam(user.hasEmail() ? user.email : PacketHelper.getDeviceKey());
            strResult += "&PHONE_NO=" + PacketHelper.getPhoneNumber();
            strResult += "&MODEL=" + device.model;
        }
        return strResult;
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding. UTF-8 is always
     * available on the Java platform, so the raw fallback is not normally reached.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * The object is exposed to page scripts under the given name; pages loaded after the call see
     * it.
     */
    public void addJavascriptInterface(Object object, String name) {
        if (mWebView != null) {
            mWebView.addJavascriptInterface(object, name);
        }
    }

    public boolean canGoBack() {
        return (mWebView != null && mWebView.canGoBack());
    }

    public void clearCache(boolean includeDiskFiles) {
        if (mWebView != null) {
            mWebView.clearCache(includeDiskFiles);
        }
    }

    public void clearHistory() {
        if (mWebView != null) {
            mWebView.clearHistory();
        }
    }

    /**
     * History and cache are cleared in separate try blocks so a failure in one does not skip the
     * other. The destroy is deferred 100 ms and happens only if the view is still detached, so a
     * view re-attached within that window keeps its web view.
     */
    public void clearResources() {
        if (mWebView == null) {
            return;
        }
        try {
            clearHistory();
        } catch (Exception e) {
            // Ignore
        }
        try {
            clearCache(true);
        } catch (Exception e) {
            // Ignore
        }
        // 잠시 후 분리된 상태이면 웹뷰를 해제한다.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (isDetached()) {
                        destroy();
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        }, 100L);
        if (Logger.enabled) {
            Logger.log(TAG, "clearResources()");
        }
    }

    /**
     * Reached from the delayed task in clearResources, as well as from direct calls.
     */
    public void destroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /**
     * Returns null only when there is no inner web view.
     */
    public WebSettings getSettings() {
        if (mWebView != null) {
            return mWebView.getSettings();
        }
        return null;
    }

    public String getUrl() {
        if (mWebView != null) {
            return mWebView.getUrl();
        }
        return null;
    }

    /**
     * With logging on, the history is logged from the current entry down to index 0 before going
     * back.
     */
    public void goBack() {
        if (mWebView != null) {
            if (Logger.enabled) {
                WebBackForwardList backForwardList = mWebView.copyBackForwardList();
                if (backForwardList != null) {
                    int currentIndex = backForwardList.getCurrentIndex();
                    for (int i = currentIndex; i >= 0; i--) {
                        WebHistoryItem item = backForwardList.getItemAtIndex(i);
                        Logger.log(TAG, "[" + i + "]" + item.getTitle() + "|" + item.getUrl());
                    }
                }
            }

            mWebView.goBack();
        }
    }

    public void hideProgress() {
        if (mProgressView != null) {
            mProgressView.setVisibility(GONE);
        }
    }

    public boolean isAttached() {
        return mIsAttached;
    }

    public boolean isDetached() {
        return !mIsAttached;
    }

    /**
     * True only while the overlay is VISIBLE; INVISIBLE counts as hidden.
     */
    public boolean isShowProgress() {
        return (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE);
    }

    public boolean isUseProgressView() {
        return mUseProgressView;
    }

    public void loadData(String data, String mimeType, String encoding) {
        if (mWebView != null) {
            mWebView.loadData(data, mimeType, encoding);
        }
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (mWebView != null) {
            mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    public void loadUrl(String url, HashMap<String, String> additionalHttpHeaders) {
        if (mWebView != null) {
            mWebView.loadUrl(url, additionalHttpHeaders);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set after super so the flag reflects the completed attach.
        mIsAttached = true;
        if (Logger.enabled) {
            Logger.log(TAG, "onAttachedToWindow");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
        if (Logger.enabled) {
            Logger.log(TAG, "onDetachedFromWindow");
        }

        // Every detach clears history and cache, so a view that is removed and re-added loses both
        // even when its web view survives.
        release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a visible overlay and consumes the key; otherwise default handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowProgress()) {
            hideProgress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void postUrl(String url, byte[] postData) {
        if (mWebView != null) {
            mWebView.postUrl(url, postData);
        }
    }

    /**
     * Same as clearResources; called on every detach.
     */
    public void release() {
        clearResources();
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public boolean requestWebViewFocus() {
        if (mWebView != null) {
            return mWebView.requestFocus();
        }
        return false;
    }

    /**
     * The background setters go to the inner web view, not to the frame; a call made before
     * initView has run is dropped because mWebView is still null.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (mWebView != null) {
            mWebView.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (mWebView != null) {
            mWebView.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (mWebView != null) {
            mWebView.setBackgroundResource(resid);
        }
    }

    public void setCWebViewEventListener(CWebViewEventListener listener) {
        mListener = listener;
    }

    /**
     * Read at each progress event; turning it off while the overlay is visible leaves the overlay
     * as it is until hideProgress is called.
     */
    public void setUseProgressView(boolean useProgress) {
        mUseProgressView = useProgress;
    }

    public void setVerticalScrollbarOverlay(boolean overlay) {
        if (mWebView != null) {
            mWebView.setVerticalScrollbarOverlay(overlay);
        }
    }

    /**
     * Replacing the chrome client drops the dialog handling and the progress overlay logic
     * installed in initView.
     */
    public void setWebChromeClient(WebChromeClient client) {
        if (mWebView != null) {
            mWebView.setWebChromeClient(client);
        }
    }

    /**
     * Replacing the view client drops the tel and external-app routing and the focus request after
     * each page loads.
     */
    public void setWebViewClient(WebViewClient client) {
        if (mWebView != null) {
            mWebView.setWebViewClient(client);
        }
    }

    public void showProgress() {
        if (mProgressView != null) {
            mProgressView.setVisibility(VISIBLE);
        }
    }

    public void zoomControlUseSetting(WebSettings settings) {
        // Built-in zoom controls are enabled only up to API 10; later versions turn them off.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) { // 10
            settings.setBuiltInZoomControls(true);
        } else {
            settings.setBuiltInZoomControls(false);
        }
    }
}
