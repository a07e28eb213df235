/*
 * Hosts one of two inner views, chosen at construction from CPayCommonHelper.getPgType, and
 * forwards lifecycle, update, activity-result and permission callbacks to it. Only "T" selects
 * CMyMainTStoreView; any other value, including null, selects CMyMainDefaultView.
 */
package common.UI.My;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import common.UI.Component.Content.CBaseView;
import common.UI.Pay.CPayCommonHelper;
import common.util.Logger;

public class CMyMain extends CBaseView {

    private final String TAG = CMyMain.class.getSimpleName();

    private CBaseView mMainView;

    public CMyMain(Context context) {
        super(context);
        // The choice is fixed for the life of this view, and the child fills the whole container.
        mMainView = "T".equals(CPayCommonHelper.getPgType(context)) ? new CMyMainTStoreView(context) : new CMyMainDefaultView(context);
        addView(mMainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CMyMain(Context context, Bundle data) {
        super(context, data);
        mMainView = "T".equals(CPayCommonHelper.getPgType(context)) ? new CMyMainTStoreView(context, data) : new CMyMainDefaultView(context, data);
        addView(mMainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void pauseView() {
        super.pauseView();
        // The base class is paused or resumed first, then the inner view.
        mMainView.pauseView();
    }

    @Override
    public void resumeView() {
        super.resumeView();
        mMainView.resumeView();
    }

    @Override
    public void updateViewFlag(int flag) {
        if (null != mMainView) {
            mMainView.updateViewFlag(flag);
        }
    }

    /**
     * Returns the inner view's answer unchanged, so this wrapper adds no handling of its own.
     */
    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        // The account chooser and registration results belong to the inner view that asked.
        return mMainView.onLayoutActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLayoutRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Logs the callback, then passes all three arguments on unchanged.
        Logger.info(TAG, "onLayoutRequestPermissionsResult." + TAG);
        mMainView.onLayoutRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
