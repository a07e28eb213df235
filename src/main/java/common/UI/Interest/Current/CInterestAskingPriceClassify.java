/*
 * Hosts one of two asking-price page views, chosen once in the constructor.
 * CInterestAskingPriceMain is used when CMainStockFirmManager returns firm info for the context,
 * and CInterestAskingPriceMainNew otherwise. The chosen view fills this container. Back presses,
 * event updates, packets, view flags and pause/resume are all forwarded to it, so page state lives
 * in the child. The choice is not revisited if the firm info changes after construction.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import common.Data.CEventInfo;
import common.Data.Network.CPacketData;
import common.UI.Component.Content.CBaseView;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Order.CMainStockFirmManager;

/**
 * <pre>
 * 관심 호가 메인 페이지 컨테이너 클래스.
 * 증권사의 주요계좌가 설정되어 있는지 여부에 따라서 화면 구성을 분류한다.
 * </pre>
 */
public class CInterestAskingPriceClassify extends CBaseView implements IContentPageEventListener {
    /**
     * Set by every constructor before initView runs, so it is non-null whenever it is added or
     * delegated to.
     */
    private CBaseView mContentView;

    public CInterestAskingPriceClassify(Context context) {
        super(context);

        // Any non-null firm info counts as having a main stock firm; the value itself is not used
        // further.
        boolean isMainStockFirm = CMainStockFirmManager.getInstance().getMainStockFirmInfo(context) != null;

        if (isMainStockFirm) {
            mContentView = new CInterestAskingPriceMain(context);
        } else {
            mContentView = new CInterestAskingPriceMainNew(context);
        }

        initView();
    }

    public CInterestAskingPriceClassify(Context context, Bundle bundle) {
        super(context, bundle);

        boolean isMainStockFirm = CMainStockFirmManager.getInstance().getMainStockFirmInfo(context) != null;

        if (isMainStockFirm) {
            mContentView = new CInterestAskingPriceMain(context, bundle);
        } else {
            mContentView = new CInterestAskingPriceMainNew(context, bundle);
        }

        initView();
    }

    public CInterestAskingPriceClassify(Context context, AttributeSet attrs) {
        super(context, attrs);

        boolean isMainStockFirm = CMainStockFirmManager.getInstance().getMainStockFirmInfo(context) != null;

        if (isMainStockFirm) {
            mContentView = new CInterestAskingPriceMain(context, attrs);
        } else {
            mContentView = new CInterestAskingPriceMainNew(context, attrs);
        }

        initView();
    }

    /**
     * The child is added with match-parent width and height, so it fills this container.
     */
    private void initView() {
        addView(mContentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onLayoutBackPressed() {
        // The back-press result comes entirely from the child, so whether the press is consumed is
        // decided there.
        return mContentView.onLayoutBackPressed();
    }

    @Override
    public void onUpdateEventChanged(CEventInfo eventInfo) {
        mContentView.onUpdateEventChanged(eventInfo);
    }

    @Override
    public void onUpdateEventChanged(CEventInfo[] eventInfos) {
        mContentView.onUpdateEventChanged(eventInfos);
    }

    @Override
    public void pauseView() {
        // The base class pauses before the child does; resumeView below keeps the same
        // base-then-child order.
        super.pauseView();

        mContentView.pauseView();
    }

    @Override
    public void preContentPageOut() {
        // This is forwarded only when the child implements IContentPageEventListener; otherwise
        // the call does nothing.
        if (mContentView instanceof IContentPageEventListener) {
            ((IContentPageEventListener)mContentView).preContentPageOut();
        }
    }

    @Override
    public void pushPacketData(CPacketData packetData) {
        mContentView.pushPacketData(packetData);
    }

    @Override
    public void resumeView() {
        super.resumeView();

        mContentView.resumeView();
    }

    @Override
    public void updateViewFlag(int viewFlag) {
        mContentView.updateViewFlag(viewFlag);
    }
}
