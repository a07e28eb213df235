/*
 * Hosts exactly one asking-price child layout at a time, either the regular one or the overtime
 * one, and swaps it when the overtime flag changes. The flag comes from the Bundle at construction
 * (INTENT_IS_OVERTIME) or later from setIsOvertime, and updateView replaces the child only when
 * the requested mode differs from the one on screen. Lifecycle, packet, event and refresh calls
 * are forwarded to mCurrentLayout, the shared state every forwarder checks for null first. Price
 * selections travel the other way: the child calls onSelected here, which passes them to the
 * listener set through setAskingPriceCallback.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import common.Data.CEventInfo;
import common.Data.Network.CPacketData;
import common.Data.StockQuote;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.util.Logger;

public class COrderAskingPriceView extends CBaseView implements IAskingPriceCallback, ISimpleAskingBaseLayout {
    private final static String TAG = COrderAskingPriceView.class.getSimpleName();

    /**
     * Bundle key read only by the Bundle constructor; a missing key or a null Bundle means regular
     * mode.
     */
    public static final String INTENT_IS_OVERTIME = "_intent_is_overtime";

    private Context mContext;
    private Bundle mBundle;

    /**
     * Replaced only inside updateView, and every forwarding method below guards against it being
     * null.
     */
    private IBaseLayout mCurrentLayout; // 현재 화면
    private boolean mIsOvertime = false; // 시간외

    private IAskingPriceCallback mAskingPriceCallback;

    public COrderAskingPriceView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public COrderAskingPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public COrderAskingPriceView(Context context, Bundle intent) {
        super(context, intent);
        mContext = context;
        mBundle = intent;
        if (mBundle != null) {
            // Read before initView so the first child created already matches the requested mode.
            mIsOvertime = (boolean) mBundle.getBoolean(INTENT_IS_OVERTIME, false);
        }
        initView();
    }

    //==============================================================================================
    // private method
    //==============================================================================================

    private void initView() {
        // The first call finds mCurrentLayout null, so it creates the overtime child if the flag
        // is set and the regular child otherwise.
        updateView(mIsOvertime);
    }

    /**
     * @return true : view 변경이 있었다.
     */
    private boolean updateView(boolean isOvertime) {
        if (Logger.ENABLED) {
            Logger.debug(TAG, "updateView():isOvertime=" + isOvertime + ", mBundle=" + mBundle);
        }

        IBaseLayout layout;
        // Worked cases: overtime shown and overtime asked returns false; overtime shown and
        // regular asked builds the regular child; regular shown and overtime asked builds the
        // overtime child; regular shown and regular asked returns false; nothing shown and regular
        // asked builds the regular child.
        if (mCurrentLayout instanceof CInterestSimpleOverAskingPriceView) {
            if (isOvertime) {
                return false;
            }

            layout = createAskingPriceView();

        } else {
            if (isOvertime) {
                layout = createOverAskingPriceView();

            } else if (mCurrentLayout != null) {
                return false;

            } else {
                layout = createAskingPriceView();
            }
        }

        // Recorded only after the new child is attached, so forwarders never reach a detached
        // layout.
        mCurrentLayout = layout;
        return true;
    }

    private CBaseView createAskingPriceView() {
        // Clearing the old child first keeps a single child inside this view; the new one fills
        // the parent.
        removeAllViews();
        CInterestSimpleAskingPriceView layout = new CInterestSimpleAskingPriceView(mContext);
        // Registering this view makes the child's selections flow through onSelected to the outer
        // listener.
        layout.setAskingPriceCallback(this);
        addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return layout;
    }

    private CBaseView createOverAskingPriceView() {
        removeAllViews();
        CInterestSimpleOverAskingPriceView layout = new CInterestSimpleOverAskingPriceView(mContext);
        layout.setAskingPriceCallback(this);
        addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return layout;
    }

    //==============================================================================================
    // public method
    //==============================================================================================
    public StockQuote getAskEventInfo() {
        // Returns null when there is no child or when the child is neither known type.
        if (mCurrentLayout == null) {
            return null;
        }

        StockQuote eventInfo = null;
        if (mCurrentLayout instanceof CInterestSimpleAskingPriceView) {
            eventInfo = ((CInterestSimpleAskingPriceView) mCurrentLayout).getAskEventInfo();

        } else if (mCurrentLayout instanceof CInterestSimpleOverAskingPriceView) {
            eventInfo = ((CInterestSimpleOverAskingPriceView) mCurrentLayout).getAskEventInfo();
        }

        return eventInfo;
    }

    public boolean isOvertime() {
        return mIsOvertime;
    }

    //==============================================================================================
    // Callback
    //==============================================================================================
    @Override
    public void onAnimationEnd() {
        if (mCurrentLayout != null) {
            mCurrentLayout.onAnimationEnd();
        }
    }

    @Override
    public void onAnimationStart() {
        if (mCurrentLayout != null) {
            mCurrentLayout.onAnimationStart();
        }
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        // The child gets the first chance to consume the result; only if it declines does the base
        // class handle it.
        if ((mCurrentLayout != null) && (mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data))) {
            return true;
        }

        return super.onLayoutActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onLayoutBackPressed() {
        // Returns false without calling the base class when the child does not consume the press.
        if (mCurrentLayout != null) {
            if (mCurrentLayout.onLayoutBackPressed()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onScreenOff() {
        if (mCurrentLayout != null) {
            mCurrentLayout.onScreenOff();
        }
    }

    @Override
    public void onScreenOn() {
        if (mCurrentLayout != null) {
            mCurrentLayout.onScreenOn();
        }
    }

    @Override
    public void onSelected(CAskingPriceInfo askingPriceInfo) {
        // A selection is dropped silently when no outer listener has been set.
        if (mAskingPriceCallback != null) {
            mAskingPriceCallback.onSelected(askingPriceInfo);
        }
    }

    @Override
    public void onUpdateEventChanged(CEventInfo eventInfo) {
        if (mCurrentLayout != null) {
            mCurrentLayout.onUpdateEventChanged(eventInfo);
        }
    }

    @Override
    public void onUpdateEventChanged(CEventInfo eventInfo, IAskingRequestEventInfoTrCallBack callBack) {
        if (mCurrentLayout != null) {
            // Only children implementing ISimpleAskingBaseLayout receive the callback; others get
            // the one-argument call and the callback is not used.
            if (mCurrentLayout instanceof ISimpleAskingBaseLayout) {
                ((ISimpleAskingBaseLayout) mCurrentLayout).onUpdateEventChanged(eventInfo, callBack);

            } else {
                mCurrentLayout.onUpdateEventChanged(eventInfo);
            }
        }
    }

    @Override
    public void pushPacketData(CPacketData packet) {
        if (mCurrentLayout != null) {
            mCurrentLayout.pushPacketData(packet);
        }
    }

    public void setAskingPriceCallback(IAskingPriceCallback listener) {
        mAskingPriceCallback = listener;
    }

    public void setIsOvertime(boolean isOvertime) {
        mIsOvertime = isOvertime;

        // The child is swapped before the refresh so that updateViewFlag(2) reaches the layout now
        // on screen.
        updateView(isOvertime);
        updateViewFlag(2);
    }

    @Override
    public void updateViewFlag(int updateFlag) {
        if (mCurrentLayout != null) {
            mCurrentLayout.updateViewFlag(updateFlag);
        }
    }

    @Override
    public void updateViewFlag(int updateFlag, IAskingRequestEventInfoTrCallBack callBack) {
        if (mCurrentLayout != null) {
            // Same routing as the two-argument onUpdateEventChanged: the callback is passed on
            // only to ISimpleAskingBaseLayout children.
            if (mCurrentLayout instanceof ISimpleAskingBaseLayout) {
                ((ISimpleAskingBaseLayout) mCurrentLayout).updateViewFlag(updateFlag, callBack);

            } else {
                mCurrentLayout.updateViewFlag(updateFlag);
            }
        }
    }
}
