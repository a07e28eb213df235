/*
 * Shows a swipeable pager of summary pages for one selected item and, when that item has a
 * non-zero groupID, for every item of its group. Each updateView overload stores the event and/or
 * the summary, then calls bindViewData: it either rebuilds the page list and adapter, or pushes
 * the summary onto the page whose code matches mEventInfo. When the user swipes, the page's item
 * is written into the DeviceInfoManager singleton and passed to the listener. The arrow view
 * appears for two seconds each time the pager holds more than one page.
 */
package common.UI.Interest;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.UI.CCommonActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CInterestTopSummaryView extends CBaseView {
	private static final String TAG= CInterestTopSummaryView.class.getSimpleName();
	
	private final Context mContext;
	private CEventInfo	mEventInfo;
	private CTopSummaryInfo mTopSummaryInfo;

	/**
	 * Backing list for the pager. It is passed to the adapter, and onPageSelected indexes it by
	 * position, so it must stay in step with the adapter's pages.
	 */
	private final List<CEventInfo> mEventInfoList = new ArrayList<CEventInfo>();
	private CInterestTopSummaryPagerAdapter mAdapter;
	private View mArrowView;
	private ViewPager mViewPager;
	
    /**
     * Runs only for user or programmatic page changes while attached. bindViewData detaches it
     * during its own jump so the jump is not reported.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
            if(mAdapter!=null) {
				if (Logger.enabled) Logger.debug(TAG, "mPageChangeListener:position=" + position);

				if(mAdapter.getCount()>1) {
					showArrowView();
				}
				CEventInfo eventInfo = mEventInfoList.get(position);
				DeviceInfoManager.getInstance().setEventInfo(eventInfo);
				if (mListener != null) mListener.onEventChanged(eventInfo);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	/**
	 * Hides the arrow again. It is posted by showArrowView.
	 */
	private Runnable mArrowRunnable = new Runnable() {

		@Override
		public void run() {
			mArrowView.setVisibility(View.INVISIBLE);
		}
	};
	
	private TopSummaryListener mListener;
	public CInterestTopSummaryView(Context context) {
		super(context);
		mContext = context;
		
		initView();
	}

	public CInterestTopSummaryView(Context context, Bundle param) {
		super(context, param);
		mContext = context;
		
		initView();
	}
	
	public CInterestTopSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		initView();
	}

	/**
	 * The event part runs before the summary part, so when both flags are set the summary reaches
	 * a page of the adapter that was just built.
	 */
	private void bindViewData(boolean isEventInfo, boolean isSummaryInfo) {
		if(isEventInfo && mEventInfo!=null) {
			mEventInfoList.clear();
            // The old adapter was built over the same list that was just cleared, so it is
            // detached before the list is refilled.
            if(mAdapter!=null) {
            	mViewPager.setAdapter(null);
            }
            // An item with codeType 0 is reloaded through CEventDataManager. Any exception is
            // swallowed and the previous mEventInfo is kept.
            if(mEventInfo.codeType==0) try {
				mEventInfo = CEventDataManager.getEventInfo(mContext, mEventInfo);
			} catch(Exception e) {
			}
			
			if (mEventInfo.groupID == 0) {	// 비 그룹 관심종목
				mEventInfoList.add(mEventInfo);
			} else {
				List<CEventInfo> eventInfoList = InterestGroupManager.getInstance().getEventsByGroup(mEventInfo.groupID);
				// If the group lookup is null or empty, the pager falls back to the single item,
				// so it always has at least one page.
				if (eventInfoList != null && eventInfoList.size() != 0) {
					mEventInfoList.addAll(eventInfoList);
				} else {
					mEventInfoList.add(mEventInfo);
				}
				if(Logger.enabled)Logger.debug( TAG, "eventInfoList size=" + (eventInfoList != null ? eventInfoList.size() : 0));
			}
			
			mAdapter = new CInterestTopSummaryPagerAdapter(mContext, mEventInfoList, mEventInfo.code, mListener);
			mViewPager.setAdapter(mAdapter);
			
			int currIdx = mEventInfo.getIndexFrom(mEventInfoList);
			if(currIdx!=-1) {
				// The listener is removed during the jump so that setCurrentItem does not trigger
				// onPageSelected. That would rewrite DeviceInfoManager and call mListener for a
				// move the code made itself. The listener is re-attached on the next line in both
				// branches.
				mViewPager.setOnPageChangeListener(null);
				mViewPager.setCurrentItem(currIdx, false);
			}
			mViewPager.setOnPageChangeListener(mPageChangeListener);
			// Page views are looked up by item code, so only the page for mEventInfo is refreshed
			// here.
			CInterestTopSummaryEventView v = mAdapter.getSummaryEventView(mEventInfo.code);
			if(v!=null) v.updateView(mEventInfo);
			
			if(mAdapter!=null && mAdapter.getCount()>1) {
				showArrowView();
			}
			if(Logger.enabled)Logger.debug( TAG, "currIdx=" + currIdx + ", mEventInfo=" + mEventInfo.code + "|" + mEventInfo.name + "|" + mEventInfo.groupID);
		}

		if(isSummaryInfo && mTopSummaryInfo!=null && mEventInfo!=null && mAdapter!=null) {
			CInterestTopSummaryEventView v = mAdapter.getSummaryEventView(mEventInfo.code);
			if(v!=null) v.updateView(mTopSummaryInfo);
			if(Logger.enabled)Logger.debug( TAG, "isSummary=" + isSummaryInfo + ", mEventInfo=" + mEventInfo.code);
		}
		
	}
	
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.ui_interest_top_summary, null, false);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mViewPager = (ViewPager) findViewById(R.id.pager_view);
		mArrowView = findViewById(R.id.arrow_view);
	}
	
	/**
	 * Any pending hide is cancelled before a new one is posted, so repeated calls restart the 2000
	 * ms timer instead of hiding the arrow early.
	 */
	private void showArrowView() {
		removeCallbacks(mArrowRunnable);
		mArrowView.setVisibility(View.VISIBLE);
		postDelayed(mArrowRunnable, 2000);
	}

	public CEventInfo getEventInfo() {
		return mEventInfo;
	}

	@Override
    public void onUpdateEventChanged(CEventInfo info) {
        this.mEventInfo = info;
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(Logger.enabled)Logger.verbose(TAG,"onLayout()changed="+changed);
        super.onLayout(changed, left, top, right, bottom);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(Logger.enabled)Logger.verbose(TAG,"onMeasure()widthMeasureSpec="+widthMeasureSpec+", heightMeasureSpec="+heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(Logger.enabled)Logger.verbose(TAG,"onSizeChanged()w="+w+", h="+h);
        super.onSizeChanged(w, h, oldw, oldh);
    }
	public void setOnTopSummaryListener(TopSummaryListener listener) {
		mListener = listener;
	}

	@Override
	public void updateViewFlag(int mDataFlag) {
		// The flag is ignored. The item is reloaded from the singleton without rebinding the
		// pager.
		mEventInfo= DeviceInfoManager.getInstance().getEventInfo();
	}

	public void updateView(CEventInfo info) {

        try{
			// If the context is not a CCommonActivity, the cast throws. The exception is only
			// printed and the update still goes ahead.
			if(((CCommonActivity)mContext).isShowAllMenu())((CCommonActivity)mContext).mAllMenuView.hideMenu(false);
		}catch(Exception e) {
			e.printStackTrace();
		}

		this.mEventInfo = info;
		Logger.debug( TAG, "CInterestTopSummaryView.updateView2.mEventInfo=" + mEventInfo.code);
		bindViewData(true, false);
	}

	public void updateView(CEventInfo info, CTopSummaryInfo summaryInfo) {
		this.mEventInfo = info;
		this.mTopSummaryInfo = summaryInfo;
		Logger.debug( TAG, "CInterestTopSummaryView.updateView.mEventInfo=" + mEventInfo.code);
		bindViewData(true, true);
	}
	
	/**
	 * Only refreshes the current page. It has no visible effect until an earlier event update has
	 * built the adapter.
	 */
	public void updateView(CTopSummaryInfo info) {
		this.mTopSummaryInfo = info;
		Logger.debug( TAG, "CInterestTopSummaryView.updateView3.mEventInfo=" + mEventInfo.code);
		bindViewData(false, true);
	}
	
	public interface TopSummaryListener {
		void onEventChanged(CEventInfo mEventInfo);
	}
}
