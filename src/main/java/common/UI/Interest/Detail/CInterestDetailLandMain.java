/*
 * A landscape-only host view that pages through every interest group in a ViewPager, starting on
 * the group the InterestGroupManager reports as selected. Selecting a page shows the group name,
 * stores that group as the new selection and calls updateViewFlag(0) on that page's layout.
 * Starting a drag closes the direct order on the current page. Flag updates and packets are passed
 * only to the page currently shown. The hosting activity is finished whenever the orientation is
 * or becomes portrait.
 */
package common.UI.Interest.Detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.CInterestGroupInfo;
import common.Data.InterestGroupManager;
import common.Data.Network.CPacketData;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.List;

public class CInterestDetailLandMain extends CBaseView {

    private static final String TAG = CInterestDetailLandMain.class.getSimpleName();
    private ViewPager mViewPager;
    private CInterestRollingPagerAdapter mInterestPagerAdapter;
    /**
     * Set in initView and changeOrientation, and read by onLayoutBackPressed to decide whether
     * back should close the activity.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
    private Context mContext;

    public CInterestDetailLandMain(Context context) {
        super(context);
        mContext = context;
    }

    public CInterestDetailLandMain(Context context, Bundle param) {
        super(context, param);
        mContext = context;
    }

    public CInterestDetailLandMain(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        initView();
    }

    private void initView() {
        mOrientation = mContext.getResources().getConfiguration().orientation;

        // This screen is only meant for landscape; close it otherwise
        if (DisplayUtil.isSupportedDevice(mContext) || mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ((Activity) mContext).finish();
        }
        // finish() does not return early, so the layout is still inflated and wired even when the
        // activity is closing.
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.ui_interest_detail_land_main, null, false);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mViewPager = (ViewPager) view.findViewById(R.id.interest_pager);

        // If no group's id matches the stored selection, selectedPage stays 0. With ids [3, 7, 9]
        // and selected group 7, the loop picks page 1.
        final List<CInterestGroupInfo> interestList = InterestGroupManager.getInstance().listAllGroups(mContext);
        int selectedPage = 0;
        int listSize = interestList.size();
        for (int i = 0; i < listSize; i++) {
            CInterestGroupInfo group = interestList.get(i);
            if (group.groupId == InterestGroupManager.getInstance().getSelectedGroup()) {
                selectedPage = i;
            }
        }
        mInterestPagerAdapter = new CInterestRollingPagerAdapter(mContext, interestList, true);
        mViewPager.setAdapter(mInterestPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the previous scroll state, so closeDirectOrder runs once per drag, on the
            // change into dragging, and not on repeated callbacks.
            int oldState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions index interestList directly because the adapter was built from this
                // same list.
                CInterestGroupInfo group = interestList.get(position);
                ToastUtils.showToastWithDuration(mContext, group.groupName, Toast.LENGTH_SHORT);
                InterestGroupManager.getInstance().setSelectedGroup(group.groupId);
                mInterestPagerAdapter.getInterestListLayout(position).updateViewFlag(0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (oldState != state) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        int position = mViewPager.getCurrentItem();
                        mInterestPagerAdapter.getInterestListLayout(position).closeDirectOrder();
                    }
                }
                oldState = state;
            }
        });

        // With smoothScroll false the jump is immediate. The ViewPager reports a page selection
        // only when the item differs from its initial item 0.
        mViewPager.setCurrentItem(selectedPage, false);

        // Page 0 gets no onPageSelected call from setCurrentItem, so its updateViewFlag(0) is
        // called here by hand.
        if (selectedPage == 0) {
            mInterestPagerAdapter.getInterestListLayout(selectedPage).updateViewFlag(0);
        }
    }

    @Override
    public void changeOrientation(int orientation) {
        super.changeOrientation(orientation);
        if (Logger.enabled) {
            Logger.debug(TAG, "changeOrientation():orientation=" + orientation);
        }
        mOrientation = orientation;
        // Rotating to portrait closes the activity, because this screen is laid out only for
        // landscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void updateViewFlag(int flag) {
        // Before the first attach mViewPager is null and nothing happens. The incoming flag is
        // ignored, and 0 is always passed on.
        if (mViewPager != null)
            mInterestPagerAdapter.getInterestListLayout(mViewPager.getCurrentItem())
                    .updateViewFlag(0);
    }

    @Override
    public void pushPacketData(CPacketData data) {
        // Only packets with action ID "4096" are forwarded. Putting the constant first means a
        // null action ID simply fails the test.
        if ("4096".equals(data.getActionID()) && mViewPager != null) {
            mInterestPagerAdapter.getInterestListLayout(mViewPager.getCurrentItem())
                    .pushPacketData(data);
        }
    }

    @Override
    public void onUpdateEventChanged(CEventInfo eventInfo) {
    }

    @Override
    public void onUpdateEventChanged(CEventInfo[] eventInfo) {
    }

    @Override
    public boolean onLayoutBackPressed() {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ((Activity) mContext).finish();
        }
        // Back is always reported as handled, even in landscape, where nothing else happens.
        return true;
    }
}
