/*
 * Hosts a web view that loads one of three membership pages, free join, paid join or join cancel,
 * chosen by an int extra. A CRAJavaScript bridge is registered before the page loads, and
 * Logger.isDebug chooses between two sets of endpoints.
 */
package common.UI.RA;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import common.UI.CBaseActivity;
import common.UI.Component.CWebView;
import common.UI.R;
import common.util.Logger;

public class CRAJoinWebViewActivity extends CBaseActivity {
    private CWebView mWebView;
    public static final String JOIN_TYPE = "join_type";
    public static final int RA_FREE_JOIN_TYPE = 1;
    public static final int RA_PAY_JOIN_TYPE = 2;
    public static final int RA_JOIN_CANCEL_TYPE = 3;

    private static final String RA_FREE_JOIN_URL = Logger.isDebug ? "http://dev.service.example:18050/join/join-entry" : "https://www.service.example:8050/join/join-entry";
    private static final String RA_PAY_JOIN_URL = Logger.isDebug ? "http://dev.service.example:18050/join/join-phone" : "https://www.service.example:8050/join/join-phone";
    private static final String RA_JOIN_CANCEL_URL = Logger.isDebug ? "http://dev.service.example:18050/join/join-cancel" : "https://www.service.example:8050/join/join-cancel";

    @Override // common.UI.CBaseActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_menu_ra_join_layout);
        this.mWebView = (CWebView) findViewById(R.id.ra_join_web_view);
        initWebView(this.mWebView);
        Intent joinIntent = getIntent();
        int type;
        // A missing intent or a missing extra both fall back to the free join page. getIntExtra's
        // default covers the same case a second time.
        if (joinIntent == null || !joinIntent.hasExtra(JOIN_TYPE)) {
            type = RA_FREE_JOIN_TYPE;
        }
        else {
            type = joinIntent.getIntExtra(JOIN_TYPE, RA_FREE_JOIN_TYPE);
        }
        loadWebView(type);
    }

    private void initWebView(CWebView webView) {
        CRAJavaScript script = new CRAJavaScript(this);
        // The listener handed to the bridge finishes this activity when invoked.
        script.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                CRAJoinWebViewActivity.this.finish();
            }
        });
        webView.requestFocus();
        // Page scripts reach the bridge's @JavascriptInterface methods under the global name
        // eventCall.
        webView.addJavascriptInterface(script, "eventCall");
        // Cache and history are cleared before loading, so each launch fetches fresh content and
        // starts with an empty back stack.
        webView.clearCache(true);
        webView.clearHistory();
    }

    private void loadWebView(int type) {
        // Any other value loads nothing and leaves the view blank.
        switch (type) {
            case RA_FREE_JOIN_TYPE:
                this.mWebView.loadUrl(RA_FREE_JOIN_URL);
                return;
            case RA_PAY_JOIN_TYPE:
                this.mWebView.loadUrl(RA_PAY_JOIN_URL);
                return;
            case RA_JOIN_CANCEL_TYPE:
                this.mWebView.loadUrl(RA_JOIN_CANCEL_URL);
                return;
            default:
        }
    }
}
