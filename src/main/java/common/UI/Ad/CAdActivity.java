/*
 * Shows an ad click-through page. It loads the URL from the AD_CLICK_URL intent extra into the
 * layout's CAdWebView. The back key steps back through that page's history before it leaves the
 * screen.
 */
package common.UI.Ad;

import android.os.Build;
import android.os.Bundle;

import common.UI.CBaseActivity;
import common.UI.R;

public class CAdActivity extends CBaseActivity {
    public static final String AD_CLICK_URL = "_intent_ad_click_url";

    private String mLoadUrl;
    private CAdWebView mWebView;

    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoadUrl = getIntent().getStringExtra(AD_CLICK_URL);

        setContentView(R.layout.ui_master_ad_main);

        mWebView = (CAdWebView) findViewById(R.id.ui_master_ad_view);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // give the web view focus explicitly on old platform versions
            mWebView.requestFocus();
        }
        mWebView.loadUrl(mLoadUrl);

        // This runs after the load has started, so the custom enter and exit animations apply to
        // the transition that opens this activity.
        overridePendingTransition(R.anim.ad_activity_anim_enter, R.anim.ad_activity_anim_exit);
    }

}
