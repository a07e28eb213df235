/*
 * Hosts a web view that posts the user's phone number, platform code, current time and selected
 * tab to a gateway page. The view tree is built only on first attach, which loads the initial tab
 * from the menu id in the bundle. After that, reload and updateViewFlag post again with the tab
 * last stored through setTabPosition, which CRAJavaScript calls before opening a join screen. Back
 * presses step through the web history before reaching the base view.
 */
package common.UI.RA;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import common.Data.CDeviceInfo;
import common.Data.DeviceInfoManager;
import common.UI.Component.CWebView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.Logger;
import common.util.SecureText;

import java.net.URLEncoder;

import org.json.JSONObject;

public class CRAWebViewLayout extends CBaseView {
    private CWebView mRAWebView;
    private final Context mContext;
    /**
     * Tab index sent as "tab". It starts at 1 and is replaced by loadUrl and setTabPosition.
     */
    private int mPosition;
    private static final String RA_WEB_URL = Logger.isDebug ? "http://dev.service.example:18050/gateway" : "https://www.service.example:8050/gateway";

    public CRAWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mPosition = 1;
        this.mContext = context;
    }

    public CRAWebViewLayout(Context context, Bundle bundle) {
        super(context, bundle);
        this.mPosition = 1;
        this.mContext = context;
    }

    public CRAWebViewLayout(Context context) {
        super(context);
        this.mPosition = 1;
        this.mContext = context;
    }

    @Override // common.UI.Component.Content.CBaseView
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        initView();
    }

    @Override // common.UI.Component.Content.CBaseView
    public boolean onLayoutBackPressed() {
        // The web view is null until the first attach. Returning true consumes the press, so the
        // base handler runs only when the page has no history left.
        if (this.mRAWebView != null && this.mRAWebView.canGoBack()) {
            this.mRAWebView.goBack();
            return true;
        }
        return super.onLayoutBackPressed();
    }

    @Override // common.UI.Component.Content.CBaseView
    public void updateViewFlag(int viewFlag) {
        // The flag value is not used; any update reposts the current tab.
        reload();
    }

    public void setTabPosition(String position) {
        int pos = 1;
        try {
            // For "3" the tab becomes 3. A null or non-numeric string throws
            // NumberFormatException, which is swallowed, so the tab becomes 1 rather than keeping
            // its previous value.
            pos = Integer.parseInt(position);
        }
        catch (Exception e) {
        }
        this.mPosition = pos;
    }

    /**
     * Needs initView to have run, since mRAWebView is assigned only there. Any failure while
     * building or posting is printed, and the page is left as it was.
     */
    public void reload() {
        DeviceInfoManager dm = DeviceInfoManager.getInstance();
        CDeviceInfo deviceInfo = dm.getDeviceInfo();

        try {
            JSONObject data = new JSONObject();
            data.put("telNo", dm.normalizePhoneNumber(deviceInfo.phoneNumber));
            data.put("os", "A");
            data.put("time", System.currentTimeMillis());
            data.put("tab", this.mPosition);
            // The JSON text is passed through SecureText.decryptText and then URL-encoded as the
            // value of the single form field "data". The encoded text is ASCII, so getBytes yields
            // the same bytes under any common default charset.
            String postData = "data=" + URLEncoder.encode(SecureText.decryptText(this.mContext, data.toString()), "UTF-8");
            this.mRAWebView.postUrl(RA_WEB_URL, postData.getBytes());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // Inflated without attaching, then added to this layout at full width and height so
        // findViewById below can reach the web view.
        View v = LayoutInflater.from(this.mContext).inflate(R.layout.ui_menu_ra_main_layout, null, false);
        addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.mRAWebView = (CWebView) findViewById(R.id.web_view);
        initWebView(this.mRAWebView);
        loadUrl();
    }

    private void initWebView(CWebView webView) {
        CRAJavaScript script = new CRAJavaScript(this.mContext, this);
        webView.requestFocus();
        webView.addJavascriptInterface(script, "eventCall");
        webView.clearCache(true);
        webView.clearHistory();
    }

    private void loadUrl() {
        DeviceInfoManager dm = DeviceInfoManager.getInstance();
        CDeviceInfo deviceInfo = dm.getDeviceInfo();

        int twoDepthId;
        Bundle bundleData = getBundle();
        int pos = 1;
        // Map the second-level menu id to the web page's tab index
        if (bundleData != null && (twoDepthId = bundleData.getInt("_intent_two_depth_id", 9010000)) != 9010000) {
            switch (twoDepthId) {
                case 9020000:
                    pos = 2;
                    break;
                case 9030000:
                    pos = 3;
                    break;
                case 9040000:
                    pos = 4;
                    break;
            }
            this.mPosition = pos;
        } else {
            this.mPosition = 1;
        }

        // Same payload and post as reload, built with the tab just chosen.
        try {
            JSONObject data = new JSONObject();
            data.put("telNo", dm.normalizePhoneNumber(deviceInfo.phoneNumber));
            data.put("os", "A");
            data.put("time", System.currentTimeMillis());
            data.put("tab", this.mPosition);
            String postData = "data=" + URLEncoder.encode(SecureText.decryptText(this.mContext, data.toString()), "UTF-8");
            this.mRAWebView.postUrl(RA_WEB_URL, postData.getBytes());
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
