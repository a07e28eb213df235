/*
 * A trend screen view that inflates ui_trend_main and fills itself with it. The inflation is put
 * off from the constructors until CBaseView reports the first attach to a window.
 */
package common.UI.Trend;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import common.UI.Component.Content.CBaseView;
import common.UI.R;

public class CTrendMain extends CBaseView {

    private Context mContext;

    public CTrendMain(Context context) {
        super(context);
        this.mContext = context;
    }

    public CTrendMain(Context context, Bundle bundle) {
        super(context, bundle);
        this.mContext = context;
    }

    public CTrendMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    private void initView() {
        // Inflated with no parent, so the root's own layout parameters are dropped and replaced by
        // the match-parent parameters on the next line.
        final View layout = LayoutInflater.from(mContext).inflate(R.layout.ui_trend_main, null, false);
        addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        initView();
    }
}
