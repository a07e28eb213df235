/*
 * Builds a single-tab container that holds one CTrendIndexTotalComplexView and passes packet and
 * view-flag events on to it while that tab is displayed. Each constructor creates the child view
 * right away. Layout inflation and tab setup wait until the first attach to a window, so mTabView
 * stays null until then and the forwarding methods drop events. The tab selection is posted to run
 * 100 ms after setup, and leaving the page disconnects the shared ConnectionManager connection.
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import common.Data.Network.CPacketData;
import common.UI.Component.CTabButton;
import common.UI.Component.CTabView;
import common.UI.Component.Content.CBaseView;
import common.UI.Menu.IContentPageEventListener;
import common.UI.R;
import common.network.ConnectionManager;

public class CTrendIndexTotalView extends CBaseView implements IContentPageEventListener {

    private CTabView mTabView;
    private CTabView.CTabSettingInfos mSettingInfo;
    private CTrendIndexTotalComplexView mComplexView;
    private Context mContext;

    /**
     * Used as the tab id, as the list index read in initView, and as the displayed-child index
     * tested before forwarding, so all three must stay 0 for the single tab.
     */
    public static final int TOTAL_COMPLEX = 0;
    public static final int TOTAL_DISTINCT = 1;

    public CTrendIndexTotalView(Context context) {
        super(context);
        mComplexView = new CTrendIndexTotalComplexView(context);
        mContext = context;
    }

    /**
     * Only this constructor passes the Bundle on to the child view; the other two create it
     * without one.
     */
    public CTrendIndexTotalView(Context context, Bundle bundle) {
        super(context, bundle);
        mComplexView = new CTrendIndexTotalComplexView(context, bundle);
        mContext = context;
    }

    public CTrendIndexTotalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mComplexView = new CTrendIndexTotalComplexView(context);
        mContext = context;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent, then added with MATCH_PARENT params so the layout fills this
        // vertical LinearLayout.
        addView(inflater.inflate(R.layout.ui_trend_index_total_main, null, false), new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));

        mSettingInfo = new CTabView.CTabSettingInfos();
        // Only one tab is registered, so the loop below runs once and the tab button row is
        // hidden.
        mSettingInfo.add(new CTabView.CTabSettingInfo(TOTAL_COMPLEX, "종합지수"));
        mTabView = (CTabView) findViewById(R.id.diagnosis_tabview);
        mTabView.setSettingInfos(mSettingInfo);

        CTabButton tabButton = (CTabButton) mTabView.findViewById(R.id.tab_group);
        tabButton.setVisibility(View.GONE);

        int totalCount = mSettingInfo.size();
        for (int i = 0; i < totalCount; i++) {
            CTabView.CTabSettingInfo settingInfo = mSettingInfo.get(i);
            ViewGroup container = mTabView.getTabPanel(settingInfo.getId());

            // A panel that getTabPanel returns as null is skipped, and nothing is attached for it.
            if (container != null) {
                // Clears whatever the panel held before the complex view is added to it.
                container.removeAllViews();

                if (settingInfo.getId() == TOTAL_COMPLEX) {
                    container.addView(mComplexView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }
        Runnable r = new Runnable() {
            public void run() {
                // Reads list index 0, which is the only entry added above and whose id is also
                // TOTAL_COMPLEX.
                CTabView.CTabSettingInfo settingInfo = mSettingInfo.get(TOTAL_COMPLEX);
                mTabView.setSelection(settingInfo);
            }
        };
        // The selection runs on the UI thread 100 ms after setup instead of during the attach
        // callback.
        postDelayed(r, 100L);

    }

    /**
     * 화면 초기화는 여기서 정의
     */
    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();

        // Set before initView adds the inflated layout, so that layout is stacked vertically.
        setOrientation(LinearLayout.VERTICAL);

        // initView runs only from this callback, so the tab view exists only after the first
        // attach.
        initView();
    }

    /**
     * 다른 화면으로 이동하기 전에 호출된다.
     */
    @Override
    public void preContentPageOut() {
        ConnectionManager.getInstance().disconnect();
    }

    @Override
    public void pushPacketData(CPacketData pd) {
        // Packets that arrive before the first attach are dropped, because mTabView is still null
        // then.
        if (mTabView != null && mTabView.getDisplayedChild() == TOTAL_COMPLEX) {
            mComplexView.pushPacketData(pd);
        }
    }

    @Override
    public void updateViewFlag(int backgroundFlag) {
        if (mTabView != null && mTabView.getDisplayedChild() == TOTAL_COMPLEX) {
            mComplexView.updateViewFlag(backgroundFlag);
        }
    }

}
