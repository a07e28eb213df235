/*
 * Activity that loads a URL from its intent into a CWebView, with a title bar and back, close and
 * cancel buttons. onCreate sets the layout and reads the title, URL and mode extras before
 * initView, which needs them to choose the visible controls and load the page. Event mode,
 * selected when view_mode equals "event", hides the sign-up bottom area and the title and keeps
 * the close button and T-Stock image. Any other mode does the reverse. A promotion script bridge
 * named eventCall lets the page close the activity.
 */
package common.UI;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import common.UI.Component.CWebView;
import common.UI.Promotion.CPromotionJavaScript;
import common.util.Logger;

/**
 * Shows the given URL in a web view with a title and back/close buttons.
 */
public class CDummyWebViewActivity extends CBaseActivity {

    public static final String VIEW_TITLE = "view_title";
    public static final String VIEW_URL = "view_url";
    public static final String VIEW_MODE = "view_mode";
    public static final String VIEW_MODE_EVENT = "event";

    private boolean isEventMode;
    private View mBottomLayer;// 회원가입 하단 영역
    private String mTitle;
    private String mUrl;
    private CWebView mWebView;
    private Button mBtnBack;
    private Button mBtnClose;
    private ImageView mIvTStock;


    private void initView() {

        TextView tvWebViewTitle = (TextView) findViewById(R.id.common_webview_title_tv);

        mWebView = (CWebView) findViewById(R.id.common_webview);
        mBottomLayer = findViewById(R.id.tvil_regist_bottomLayout);
        mBtnBack = (Button)findViewById(R.id.btn_back);
        mBtnClose = (Button)findViewById(R.id.btn_close);
        mIvTStock = (ImageView) findViewById(R.id.iv_tstock);

        // The bridge's click listener finishes the activity, which gives the loaded page a way to
        // close this screen.
        CPromotionJavaScript oJavaScript = new CPromotionJavaScript(CDummyWebViewActivity.this);
        oJavaScript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Logger.enabled){
                    Logger.log(TAG, "CPromotionJavaScript:onClick()");
                }
                finish();
            }
        });

        // Registered before loadUrl so the bridge already exists when the first page's scripts
        // run.
        mWebView.addJavascriptInterface(oJavaScript,"eventCall");

        if(isEventMode){
            mBottomLayer.setVisibility(View.GONE);
            tvWebViewTitle.setVisibility(View.GONE);
        }else {
            mBtnClose.setVisibility(View.GONE);
            mIvTStock.setVisibility(View.GONE);
        }

        // The back button walks the page history first and closes the activity only when there is
        // no earlier page, the same as onBackPressed below.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View oCancelButtonView = findViewById(R.id.cancel_button);
        oCancelButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing title extra leaves mTitle null, which TextView.setText shows as empty text.
        tvWebViewTitle.setText(mTitle);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // give the web view focus explicitly on old platform versions
            mWebView.requestWebViewFocus();
        }

        mWebView.loadUrl(mUrl);

    }

    @Override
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
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.ui_common_webview);
        Intent intent = getIntent();
        mTitle = intent.getStringExtra(VIEW_TITLE);
        mUrl = intent.getStringExtra(VIEW_URL);
        // Calling equals on the constant means a missing mode extra does not throw and is treated
        // as normal mode.
        isEventMode = VIEW_MODE_EVENT.equals(intent.getStringExtra(VIEW_MODE));
        initView();
    }

}
