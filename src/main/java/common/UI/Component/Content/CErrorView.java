/*
 * Error placeholder view: when attached to a window, it replaces all its children with a single
 * centered text message.
 */
package common.UI.Component.Content;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/*
 * 에러처리 화면용
 */
public class CErrorView extends CBaseView {
    public CErrorView(Context context) {
        super(context);
    }

    public CErrorView(Context context, Bundle bundle) {
        super(context, bundle);
    }

    public CErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();

        // Built on attach rather than in the constructors, so all three constructors share it; the
        // base runs this again on each reattach, and removeAllViews keeps the messages from piling
        // up.
        initView();
    }

    /**
     * 초기화
     */
    private void initView() {
        // The menu's screen could not be made: say so instead of leaving the page blank.
        removeAllViews();
        setGravity(Gravity.CENTER);
        TextView message = new TextView(getContext());
        message.setGravity(Gravity.CENTER);
        message.setText("화면을 표시할 수 없습니다.");
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }


}
