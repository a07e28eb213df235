/*
 * Supplies one list page per interest group, in the order of the given list. Each page is kept in
 * mLayouts, so a page swiped away and back is the same view with the data it already loaded. Each
 * page view is tagged with its group id.
 */
package common.UI.Interest.Detail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import common.Data.CInterestGroupInfo;

import java.util.List;

/**
 * 관심그룹 페이저 (가로). 페이지 위치가 그룹 목록의 index 이다.
 * isLand 이면 한 줄에 두 종목을 보이는 CInterestListLandLayout, 아니면 CInterestListPortLayout 을 쓴다.
 */
public class CInterestRollingPagerAdapter extends PagerAdapter {

	private final Context mContext;
	private final List<CInterestGroupInfo> mGroupList;
	private final boolean mIsLand;
	/**
	 * Keyed by page position, not by group id, so a position keeps the group it was first built
	 * for.
	 */
	private final SparseArray<CInterestListLayout> mLayouts = new SparseArray<CInterestListLayout>();

	public CInterestRollingPagerAdapter(Context context, List<CInterestGroupInfo> groupList, boolean isLand) {
		mContext = context;
		mGroupList = groupList;
		mIsLand = isLand;
	}

	@Override
	public int getCount() {
		return mGroupList.size();
	}

	/** 페이지 위치의 목록 레이아웃 (없으면 만든다) */
	public CInterestListLayout getInterestListLayout(int position) {
		CInterestListLayout layout = mLayouts.get(position);
		if (layout == null) {
			// The group id is read only when the page is first built for that position.
			int groupId = mGroupList.get(position).groupId;
			if (mIsLand) {
				layout = new CInterestListLandLayout(mContext, groupId);
			} else {
				// Pages built here in portrait always use mode 1, the normal mode.
				layout = new CInterestListPortLayout(mContext, 1, groupId);
			}
			layout.setTag(groupId);
			mLayouts.put(position, layout);
		}
		return layout;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CInterestListLayout layout = getInterestListLayout(position);
		// A cached layout may still sit in a container if destroyItem has not run for it yet. A
		// view can have only one parent, so it is detached before being added.
		if (layout.getParent() != null) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
