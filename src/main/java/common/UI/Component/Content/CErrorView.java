package common.UI.Component.Content;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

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

    /**
     * initView runs here rather than in the constructors, so all three constructors share it. It
     * runs again after a detach and re-attach.
     */
    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();

        initView();
    }

    /**
     * 초기화
     */
    private void initView() {

    }


}
