/*
 * Feeds CNewsContentView pages to a ViewPager from a list of news rows sorted newest first, and
 * caches fetched article content per news id. Each page is tagged with its position as a string,
 * so getItemView can find a live page by index among the pager's children. requestUpdate loads a
 * page that already exists, or reserves its index until instantiateItem creates it. doRequest then
 * either fills the page from the soft-referenced cache or asks the listener to fetch.
 * setNewsContent takes fetched data, shows it if that page exists and stores it in the cache.
 */
package common.UI.Component.News;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import common.Data.Network.Res.CTR_ND01;
import common.Data.Network.Res.CTR_ND02;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CNewsContentViewPagerAdapter extends PagerAdapter {

	/**
	 * Negating compareTo sorts by the newsDate string in descending order, so page 0 is the latest
	 * article when dates compare lexically in time order.
	 */
	private static final Comparator<CTR_ND01.RowData> newsComparator = new Comparator<CTR_ND01.RowData>() {
		@Override
		public int compare(CTR_ND01.RowData object1,CTR_ND01.RowData object2) {

			return object1.newsDate.compareTo(object2.newsDate) * -1;
		}
	};
	
	private static class CNewsInfo {
		String newsType;
		String newsId;
		String newsStockCode;
		CTR_ND02 newsData;
	}
	
	public interface INewsContentViewPagerAdapterEventListener {
		
		void onRequestDataOnView(final int position,final String newsId);
	}
	
	/**
	 * Index of a page whose load was requested before its view existed; -1 means none. Only one
	 * index is held, so a newer reservation replaces an older one.
	 */
	private int requestReserverPosition = -1;

	private Context mContext = null;
	
	private ArrayList<CTR_ND01.RowData> mDataSource = null;
	
	private INewsContentViewPagerAdapterEventListener mEventListener = null;
	
	/**
	 * Soft references let the system reclaim cached articles under memory pressure; a cleared
	 * entry counts as a miss and is fetched again.
	 */
	private final HashMap<String,SoftReference<CNewsInfo>> mNewsInfo;
	
	public CNewsContentViewPagerAdapter(Context context,INewsContentViewPagerAdapterEventListener listener) {
		
		super();
		
		mContext = context;
		mDataSource = null;
		mEventListener = listener;
		mNewsInfo = new HashMap<String,SoftReference<CNewsInfo>>();
	}
	
	public void setDataSource(ArrayList<CTR_ND01.RowData> newsList) {
		
		// Sorts the caller's list in place, so the caller sees the new order too.
		Collections.sort(newsList, newsComparator);
		
		mDataSource = newsList;
		
		notifyDataSetChanged();
	}
	
	public void setNewsContent(ViewPager pagerView,int index,final String newsType, final String newsId, final String newsStockCode, CTR_ND02 data) {
		
		// The page may already be destroyed after a swipe; then only the cache is updated, and a
		// later doRequest shows the content.
		CNewsContentView itemView = getItemView(pagerView,index);
		if (itemView != null) {
			itemView.setNewsContent(newsType,newsId,newsStockCode,data);
		}
		
		CNewsInfo info = new CNewsInfo();
		info.newsType = newsType;
		info.newsId = newsId;
		info.newsStockCode = newsStockCode;
		info.newsData = data;
		mNewsInfo.put(newsId, new SoftReference<CNewsInfo>(info));
	}
	
	public void requestUpdate(ViewPager pagerView,int index) {
		
    	if (getItemView(pagerView,index)!=null && mEventListener != null) {
    		
    		doRequest(pagerView,index,mDataSource.get(index).newsId);
    	}
    	else {
    		// 뷰가 아직 준비가 되어 있지 않음. instantiateItem에서 요청함
    		requestReserverPosition = index;
    	}
	}
	
	@Override
	public int getCount() {
		
		if (mDataSource == null) {
			return 0;
		}
		return mDataSource.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		
	}

	@Override
	public Object instantiateItem(ViewGroup container,int position) {
		
		ViewPager pager = (ViewPager)container;

		CNewsContentView itemView = new CNewsContentView(mContext);
		// getItemView parses this string tag to find the page later.
		itemView.setTag("" + position);
		pager.addView(itemView,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Fires the reserved load once the matching page is built; doRequest clears the
		// reservation only on the fetch path.
		if (requestReserverPosition != -1 && requestReserverPosition==position && mEventListener != null) {
			
			String newsId = mDataSource.get(position).newsId;
    		doRequest(pager,position,newsId);
		}
		
		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view,Object object) {
		
		return (view == object);
	}
	
	private void doRequest(ViewPager pager,int index,String newsId) {
		
		SoftReference<CNewsInfo> reference = mNewsInfo.get(newsId);
		if (reference==null || reference.get()==null) {
			mEventListener.onRequestDataOnView(index,newsId);
			// Clearing it here stops instantiateItem from requesting the same page a second time.
			requestReserverPosition = -1;
		}
		else {
			CNewsInfo newsInfo = reference.get();
			CNewsContentView itemView = getItemView(pager,index);
			// On a cache hit the page is filled directly, with no network request.
			itemView.setNewsContent(newsInfo.newsType,newsId,newsInfo.newsStockCode,newsInfo.newsData);
		}
	}
	
	/**
	 * Linear scan of the pager's children; the cast and parse expect every child to be a
	 * CNewsContentView with a numeric tag. Returns null when that page is not currently
	 * instantiated.
	 */
	private CNewsContentView getItemView(ViewPager pager,int index) {
		
		final int count = pager.getChildCount();
		for (int ii = 0; ii < count; ii++) {
			
			CNewsContentView view = (CNewsContentView) pager.getChildAt(ii);
			if (Integer.parseInt(view.getTag().toString()) == index) {
				
				return view;
			}
		}
		return null;
	}
}
