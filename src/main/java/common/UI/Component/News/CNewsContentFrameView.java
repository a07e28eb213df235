/*
 * Shows a swipeable pager of news articles with a back button and left/right arrow hints, and
 * fetches each article's body on demand. setViewInfo inflates the layout if needed, gives the
 * adapter the list, jumps to the page whose id matches and asks the adapter to load that page and
 * every page selected later. When no cached content exists, the adapter calls onRequestDataOnView.
 * A CNewsContentConnListener then loads the content in a BackgroundTask while the progress view is
 * shown and returns it to the adapter for that position. The back button forwards to the
 * registered callback listener.
 */
package common.UI.Component.News;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import common.Data.Network.Res.CTR_ND01;
import common.Data.Network.Res.CTR_ND02;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.ArrayList;

public class CNewsContentFrameView extends CBaseView implements CNewsContentViewPagerAdapter.INewsContentViewPagerAdapterEventListener {

	private static final String TAG = "CNewsContentFrameView";
	
    public static final String INTENT_KEY_NEWS_TYPE = "news_type";
    public static final String INTENT_KEY_NEWS_STOCK_CODE = "news_stockcode";
    public static final String INTENT_KEY_NEWS_ID = "news_id";
    
    private CNewsContentFrameViewCallBackListener mListener = null;
    
    private CNewsContentViewPagerAdapter mNewsContentViewPagerAdapter = null;
    
    /**
     * Used to tag fetched content; the whole list shares this one type and stock code.
     */
    private String mNewsType = null;
    private String mStockCode = null;
    
	private ViewPager mNewsContentViewPager = null;

    /**
     * initView can be reached from both setViewInfo and onFirstAttachedToWindow; this flag makes
     * the inflation happen once, whichever runs first.
     */
    private boolean isInited = false;
    
	public CNewsContentFrameView(Context context) {
		
        super(context);
    }

	public CNewsContentFrameView(Context context, Bundle extra) {
		
        super(context, extra);
    }

	public CNewsContentFrameView(Context context, AttributeSet attrs) {
		
        super(context, attrs);
    }
    
    public void setCallBackListener(final CNewsContentFrameViewCallBackListener l) {
    	
    	mListener = l;
    }

    /**
     * newsList must not be null, since its size is read before the later null check. setDataSource
     * sorts the list first, so the id search runs on the sorted order. Example: ids A, B and C
     * sorted newest first to C, A, B with newsId A selects page 1 without animation; if no id
     * matches, the pager keeps its current item.
     */
    public void setViewInfo(final String newsType,final String newsId,final String stockCode,final ArrayList<CTR_ND01.RowData> newsList) {
    	
    	initView();
    	
		mNewsType = newsType;
		mStockCode = stockCode;
		mNewsContentViewPagerAdapter.setDataSource(newsList);
		
		final int num = newsList.size();
		for (int ii=0;ii<num;ii++) {
			if (newsList.get(ii).newsId.equals(newsId)) {
				mNewsContentViewPager.setCurrentItem(ii, false);
				break;
			}
		}

		// The page-change listener is attached only after this call, so without it the page chosen
		// above would never be loaded.
		mNewsContentViewPagerAdapter.requestUpdate(mNewsContentViewPager, mNewsContentViewPager.getCurrentItem());

		mNewsContentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				
				mNewsContentViewPagerAdapter.requestUpdate(mNewsContentViewPager,position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// With two or more articles, the arrows appear as a swipe hint and are hidden again after
		// 2000 ms; a single article never shows them.
		if (newsList!=null && newsList.size()>1) {
	        findViewById(R.id.ui_common_news_left_arrow).setVisibility(View.VISIBLE);
			findViewById(R.id.ui_common_news_right_arrow).setVisibility(View.VISIBLE);
	        postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.ui_common_news_left_arrow).setVisibility(View.GONE);
					findViewById(R.id.ui_common_news_right_arrow).setVisibility(View.GONE);
				}
			}, 2000);
		}
		else {
			findViewById(R.id.ui_common_news_left_arrow).setVisibility(View.GONE);
			findViewById(R.id.ui_common_news_right_arrow).setVisibility(View.GONE);
		}
    }
    
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		
		initView();
	}
	
	/**
	 * Each request builds a new listener. preRun drops the request while the progress view is
	 * already showing, so only one fetch runs at a time and a page reached during a fetch gets
	 * nothing from this call.
	 */
	@Override
	public void onRequestDataOnView(final int position,final String newsId) {
		
		CNewsContentConnListener listener = new CNewsContentConnListener();
		listener.preRun(position,newsId);
	}
	
	private void initView() {
		if (isInited) {
			return;
		}
		
		isInited = true;

		inflate(getContext(), R.layout.ui_common_news_contentframe, this);
		
		mNewsContentViewPager = (ViewPager)findViewById(R.id.ui_common_new_content_view_pager);
		mNewsContentViewPagerAdapter = new CNewsContentViewPagerAdapter(getContext(),this);
		mNewsContentViewPager.setAdapter(mNewsContentViewPagerAdapter);
		
		findViewById(R.id.ui_common_news_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.requestNewsContentActionBack();
				}
			}
		});
	}

	/**
	 * Holds the position and id of one fetch, so the result goes to the page that asked for it
	 * even if the user has swiped away.
	 */
	private class CNewsContentConnListener {

		private int mPosition;
		private String mNewsId;
		
		public void preRun(final int position,final String newsId) {
			
			if (isShowProgress()) {
				return;
			}
			
			showProgress();
			
			mPosition = position;
			mNewsId = newsId;
			
			// run performs the ND02 request; view receives its TaskResult and hides the progress
			// before acting on result.code.
			new BackgroundTask().execute(new BackgroundTask.Task[] {
					new BackgroundTask.Task() {
						@Override
						public Object run() {
							
							return CNewsDataManager.getNewsContent_S317(mNewsId);
						}
						
						@Override
						public void view(final BackgroundTask.TaskResult result) {
							super.view(result);
							
							hideProgress();
							
							// Code -2 only logs, -1 shows result.message in an alert, and 0 passes
							// the CTR_ND02 body to the adapter; any other code does nothing beyond
							// hiding the progress.
							switch(result.code) {
							case -2:	// 취소됨
								Logger.error(TAG, "취소함");
								break;
							case -1:
								DialogHelper.showAlert(getContext(), result.message, 0);
								break;
							case 0:
								CTR_ND02 data = (CTR_ND02)result.data;
								mNewsContentViewPagerAdapter.setNewsContent(mNewsContentViewPager,mPosition,mNewsType,mNewsId,mStockCode,data);
								break;
							}
						}
					}});
		}
	}

	/**
	 * Implemented by the hosting activity so that the in-view back button can close the screen.
	 */
	public interface CNewsContentFrameViewCallBackListener {

		void requestNewsContentActionBack();
	}
}
