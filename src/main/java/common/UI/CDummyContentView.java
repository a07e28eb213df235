/*
 * Container view that shows one content view at a time. showContentView replaces any children with
 * the given view at full size and makes the container visible. A back press empties and hides the
 * container before the base class decides whether the press was handled.
 */
package common.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import common.UI.Component.Content.CBaseView;

public class CDummyContentView extends CBaseView {

    private Context mContext;

    interface Function {
        public void exitListener();
    }

    public CDummyContentView(Context context, Bundle extraData) {
        super(context, extraData);
        this.mContext = context;
    }

    public CDummyContentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mContext = context;
    }

    public CDummyContentView(Context context) {
        super(context);
        this.mContext = context;
    }

    protected void exitView() {
        removeAllViews();
        this.setVisibility(View.GONE);
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        return super.onLayoutActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onLayoutBackPressed() {
        // The container is cleared and hidden before the base result is returned, so it closes
        // even when the base class reports the press as unhandled.
        exitView();
        return super.onLayoutBackPressed();
    }

    protected void showContentView(View content) {

        // 기존 뷰 삭제
        removeAllViews();

        // Content 를 추가하고 컨텐트 뷰를 화면에 표시한다.
        this.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setVisibility(View.VISIBLE);

    }

}
