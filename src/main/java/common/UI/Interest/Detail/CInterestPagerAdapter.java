package common.UI.Interest.Detail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import common.Data.CInterestGroupInfo;

import java.util.List;

/**
 * 관심그룹 페이저 (세로). 그룹 목록을 끝없이 돌려 보이도록 가상 위치를 쓰며,
 * 위치 % getRealCount() 가 그룹 index(0: 최근검색, 1~10: 그룹) 이다.
 * 각 페이지는 그룹 ID 로 태그되고, 그룹마다 CInterestListPortLayout 하나를 만들어 둔다.
 */
public class CInterestPagerAdapter extends PagerAdapter {

	/** 가상 페이지 수 = 그룹 수 x LOOP */
	private static final int LOOP = 200;

	private final Context mContext;
	private final List<CInterestGroupInfo> mGroupList;
	private final int mMode;
	private final SparseArray<CInterestListLayout> mLayouts = new SparseArray<CInterestListLayout>();

	public CInterestPagerAdapter(Context context, List<CInterestGroupInfo> groupList, int mode) {
		mContext = context;
		mGroupList = groupList;
		mMode = mode;
	}

	public int getRealCount() {
		return mGroupList.size();
	}

	/** 가운데 위치 (그룹 index 0 에 해당) */
	public int getCenterPos() {
		return getRealCount() * (LOOP / 2);
	}

	@Override
	public int getCount() {
		return getRealCount() * LOOP;
	}

	/** 그룹 ID 의 목록 레이아웃 (없으면 만든다) */
	public CInterestListLayout getInterestListLayout(int groupId) {
		CInterestListLayout layout = mLayouts.get(groupId);
		if (layout == null) {
			layout = new CInterestListPortLayout(mContext, mMode, groupId);
			layout.setTag(groupId);
			mLayouts.put(groupId, layout);
		}
		return layout;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int groupId = CInterestGroupInfo.indexToId(position % getRealCount());
		CInterestListLayout layout = getInterestListLayout(groupId);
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
