/*
 * Abstract base for trend screens: on first attach it stacks a CTrendTopIndexDisplayLayer above
 * the content view a subclass supplies, in a vertical layout, then calls initConn. Pushed packets
 * go to that top layer, and updateViewFlag calls requestInit. CS326ConnListener.preRun requests
 * IX02 for the layer's current mode on a background task and hands the result to the layer, or
 * shows an alert with the error message.
 */
package common.UI.Trend;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_IX02;
import common.UI.Component.Content.CBaseView;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;

public abstract class CTrendTopIndexDisplayAbstractView extends CBaseView
        implements CTrendTopIndexDisplayLayer.CTrendIndexTopLayerEventListener {
    protected final static String TAG = "CTrendTopIndexDisplayAbstractView";

    /**
     * Created on first attach; pushPacketData dereferences it, so pushes are expected only after
     * that attach.
     */
    protected CTrendTopIndexDisplayLayer mTopLayer;

    public CTrendTopIndexDisplayAbstractView(Context context) {
        super(context);
        initOperation();
    }

    public CTrendTopIndexDisplayAbstractView(
            Context context,
            Bundle savedInstanceState) {
        super(context, savedInstanceState);
        initOperation();
    }

    public CTrendTopIndexDisplayAbstractView(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initOperation();
    }

    protected abstract View getContentView();

    protected abstract void initConn();

    /**
     * Runs from each constructor, before any child view exists.
     */
    protected void initOperation() {
        this.setOrientation(LinearLayout.VERTICAL);
    }

    protected void initTopView() {
        this.addView(mTopLayer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        mTopLayer = new CTrendTopIndexDisplayLayer(getContext());
        mTopLayer.setEventListener(CTrendTopIndexDisplayAbstractView.this);
        initTopView();
        this.addView(getContentView(),
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        // Runs after both views are added, so a subclass may already use mTopLayer here.
        initConn();
    }

    @Override
    public void pushPacketData(
            CPacketData data) {
        if (data == null) return;
        mTopLayer.pushPacketData(data);
    }

    protected abstract void requestInit();

    @Override
    public void updateViewFlag(
            int flag) {
        requestInit();
    }

    protected class CS326ConnListener {
        public CS326ConnListener() {
        }

        public void preRun() {
            // 요청 거절
            if (isShowProgress()) return;
            showProgress();

            new BackgroundTask().execute(new BackgroundTask.Task() {

                @Override
                public Object run() {
                    final ConnectionContext connContext = ConnectionManager.getInstance()
                        .getConnection();

                    try {
                        // Opens the connection, sends IX02 with "01" and the mode code ("101" or
                        // "301") and returns the packet body; the finally block closes the
                        // connection on success and on failure.
                        connContext.open();
                        return connContext.sendRequest("IX02", new String[]{
                            "01", mTopLayer.getModeString()
                        }).getPacketBody();
                    }
                    catch (Exception e) {
                        // The exception passes unchanged to BackgroundTask.
                        throw e;
                    }
                    finally {
                        if (connContext != null) connContext.close();
                    }
                }

                @Override
                public void view(
                        BackgroundTask.TaskResult result) {
                    super.view(result);
                    // Progress is hidden before the result code is checked, so it is cleared
                    // whatever the outcome.
                    hideProgress();

                    // 0 passes the body to the layer as CTR_IX02, -1 shows the message in an
                    // alert, -2 is only logged, and any other code is ignored.
                    switch (result.code) {
                        case 0: {
                            mTopLayer.setTr((CTR_IX02) result.data);
                            break;
                        }
                        case -1: {
                            DialogHelper.showAlert(getContext(), result.message, 0);
                            break;
                        }
                        case -2:
                            Logger.error(TAG, "취소함");
                            break;
                    }
                }
            });
        }
    }
}
