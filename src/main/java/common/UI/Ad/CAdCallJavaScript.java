/*
 * Lets a web page open the membership sign-up screen through two JavaScript-callable methods. Each
 * call posts its work through the inherited mHandler. That work casts mActivity to CBaseActivity
 * to select the sign-up menu, then starts CRAJoinWebViewActivity for a result with request code
 * 2100. The two methods differ only in the join_type extra.
 */
package common.UI.Ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import common.UI.CBaseActivity;
import common.UI.Component.CBaseJavaScript;
import common.UI.RA.CRAJoinWebViewActivity;

public class CAdCallJavaScript extends CBaseJavaScript {

    public CAdCallJavaScript(Context activity) {
        super(activity);
    }

    /**
     * 무료회원
     */
    @JavascriptInterface
    public void callFreeJoin() {

        // JavascriptInterface methods are invoked on a WebView background thread, so the menu
        // change and the activity launch are posted instead of being run here.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle oMenuInfo = new Bundle();
                // 회원가입 one depth id
                oMenuInfo.putInt("_intent_one_depth_id", 9000000);
                // 회원가입 two depth id
                oMenuInfo.putInt("_intent_two_depth_id", 9010000);

                ((CBaseActivity)mActivity).doSelectMenu(oMenuInfo);

                Intent oIntent = new Intent(mActivity, CRAJoinWebViewActivity.class);
                // join_type 1 marks a free sign-up, matching the 1/2 key noted in callJoin.
                oIntent.putExtra("join_type", 1);
                mActivity.startActivityForResult(oIntent,2100);
            }
        });
    }

    /**
     * 유료회원
     */
    @JavascriptInterface
    public void callJoin() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle oMenuInfo = new Bundle();
                // 회원가입 one depth id
                oMenuInfo.putInt("_intent_one_depth_id", 9000000);
                // 회원가입 two depth id
                oMenuInfo.putInt("_intent_two_depth_id", 9010000);

                ((CBaseActivity)mActivity).doSelectMenu(oMenuInfo);

                Intent oIntent = new Intent(mActivity, CRAJoinWebViewActivity.class);
                // 1 = 무료회원가입, 2 = 유료회원가입
                oIntent.putExtra("join_type", 2);
                mActivity.startActivityForResult(oIntent,2100);
            }
        });
    }
}
