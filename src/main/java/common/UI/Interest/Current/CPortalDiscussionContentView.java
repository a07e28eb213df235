/*
 * Hosts a web view showing a stock discussion board. loadPortal inflates the layout, wires the
 * header back button to the listener and loads a board URL built from the stock code. doBack and
 * isBackable expose the web view's history to the activity, and both depend on loadPortal having
 * set mWebView first.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import common.UI.Component.CWebView;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.News.CPortalNewsContentView;
import common.UI.R;

public class CPortalDiscussionContentView extends CBaseView {
    private CPortalNewsContentView.CPortalNewsContentViewCallBackListener mListener;
    private CWebView mWebView;

    public CPortalDiscussionContentView(Context context) {
        super(context);
    }

    public CPortalDiscussionContentView(Context context, Bundle bundle) {
        super(context, bundle);
    }

    public CPortalDiscussionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void doBack() {
        // Requires a prior loadPortal call, since mWebView is set only there.
        mWebView.goBack();
    }

    public boolean isBackable() {
        // Reports false before loadPortal, so the activity finishes instead of calling doBack.
        return mWebView != null ? mWebView.canGoBack() : false;
    }

    public void loadPortal(int type, String stockCode, CPortalNewsContentView.CPortalNewsContentViewCallBackListener listener) {
        mListener = listener;
        // Inflates the discussion layout into this view on each call.
        inflate(getContext(), R.layout.ui_interest_current_discussion_content, this);

        findViewById(R.id.ui_common_news_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button does nothing if no listener was passed.
                if (mListener != null) {
                    mListener.requestPortalNewsActionBack();
                }
            }
        });

        mWebView = (CWebView) findViewById(R.id.ui_common_portaldiscussion_webview);
        // Only PORTAL_DISCUSSION_DAUM selects the first URL; any other value, such as
        // PORTAL_DISCUSSION_NAVER or an unknown number, selects the second.
        if (type == CPortalDiscussionContentActivity.PORTAL_DISCUSSION_DAUM) {
            mWebView.loadUrl("http://m.stock.daum.net/m/item/bbs.daum?code=" + stockCode);
        } else {
            mWebView.loadUrl("http://m.stock.naver.com/item/boardList.nhn?code=" + stockCode);
        }
    }
}
