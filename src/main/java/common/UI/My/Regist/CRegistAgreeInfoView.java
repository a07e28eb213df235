/*
 * Builds its layout in code as a vertical stack: a title line that wraps its text, then a web view
 * filling the remaining height. Both are filled once, in the constructor, from the given bundle.
 */
package common.UI.My.Regist;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.UI.Component.CWebView;
import common.UI.Component.Content.CBaseView;

/**
 * 약관/안내 보기 화면. 번들의 제목(_intent_agree_title)을 보이고 URL(_intent_agree_url)을 웹뷰로 연다.
 */
public class CRegistAgreeInfoView extends CBaseView {

    private CWebView mWebView;

    public CRegistAgreeInfoView(Context context, Bundle bundle) {
        super(context, bundle);
        setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        // A null bundle or a missing key gives a null title, which the TextView shows as empty.
        title.setText(bundle == null ? null : bundle.getString(CRegistAgreeActivity.INTENT_AGREE_TITLE));
        addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mWebView = new CWebView(context);
        // Height 0 with weight 1 makes the web view take all the height the title leaves.
        addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        String url = bundle == null ? null : bundle.getString(CRegistAgreeActivity.INTENT_AGREE_URL);
        // No load happens for a null or empty URL, so the page stays blank.
        if (url != null && url.length() > 0) {
            mWebView.loadUrl(url);
        }
    }
}
