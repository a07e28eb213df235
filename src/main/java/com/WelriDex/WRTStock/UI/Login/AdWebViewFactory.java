/*
 * Builds an advertisement web view with a listener that only writes debug logs. For a non-empty
 * url, it appends channel and device query parameters before loading the page.
 */
package com.WelriDex.WRTStock.UI.Login;

import android.app.Activity;
import android.webkit.WebView;

import common.Data.CDeviceInfo;
import common.Data.DeviceInfoManager;
import common.UI.Ad.CAdWebView;
import common.network.ConnectionManager;
import common.util.Logger;

public class AdWebViewFactory {
    private final static String TAG = "c";

    public static CAdWebView createAdWebView(Activity activity, String url) {
        CAdWebView adWebView = new CAdWebView(activity);
        adWebView.setFocusable(false);
        CAdWebView.WebViewListener listener = new CAdWebView.WebViewListener() {

            @Override
            public void onSizeChanged(int w, int h, int ow, int oh) {
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onLoadFinish(WebView webView) {
                // When debug logging is on, records the view's width, height and content height,
                // joined by '|', once a page finishes loading.
                if (Logger.debugEnabled)
                    Logger.debug(TAG,
                            "CAdWebView:height=" + webView.getWidth() + "|"
                                    + webView.getHeight() + "|"
                                    + webView.getContentHeight());
            }
        };
        adWebView.setWebViewListener(listener);

        // A null or empty url skips loading and returns the configured but blank view.
        if (url != null && url.length() > 0) {
            CDeviceInfo deviceInfo = DeviceInfoManager.getInstance()
                    .getDeviceInfo();
            // Parameters are added in the order PRDT_TYPE, USER_KEY, MODEL, each value trimmed,
            // with the first joined by '?'.
            url += "?PRDT_TYPE=" + ConnectionManager.getInstance().getChannel().trim();
            // sha1Value is used when present, otherwise sha1Alt.
            url += "&USER_KEY=" + ((deviceInfo.sha1Value != null) ? DeviceInfoManager.getInstance().getDeviceInfo().sha1Value.trim() :
                    DeviceInfoManager.getInstance().getDeviceInfo().sha1Alt.trim());
            url += "&MODEL=" + DeviceInfoManager.getInstance().getDeviceInfo().model.trim();

            if (Logger.debugEnabled)
                Logger.debug(TAG, "getWebAdView:url=" + url);

            adWebView.loadUrl(url);
        }

        return adWebView;
    }
}
