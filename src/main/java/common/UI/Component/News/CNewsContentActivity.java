/*
 * Hosts the news detail screen: it reads the news type, stock code, selected id and an optional
 * serialized list of news rows from the launching intent, and hands them to a
 * CNewsContentFrameView added under the master layout. onCreate builds the frame view, and the
 * first onResume fills it, once. The back key and the frame view's back callback both leave
 * through doFinish, which returns RESULT_OK with the caller's request flag echoed back.
 */
package common.UI.Component.News;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import common.Data.Network.Res.CTR_ND01;
import common.UI.CBaseActivity;
import common.UI.R;
import common.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class CNewsContentActivity extends CBaseActivity implements CNewsContentFrameView.CNewsContentFrameViewCallBackListener {

	private static final String TAG = "CNewsContentActivity";
	
	public static final String INTENT_KEY_NEED_REQUEST_REQUIRE_TO_RETURN = "request_require";
	public static final String INTENT_KEY_NEWS_LIST = "news_list";
	
	private String mNewsType = null;
	private String mStockCode = null;
	private String mNewsId = null;
	
	private CNewsContentFrameView contentFrameView = null;
    private ArrayList<CTR_ND01.RowData> mNewsList = null;
    private boolean mNeedRequestRequireToReturn = false;
    
    /**
     * Guards the single setViewInfo call so that later resumes do not sort the list again or
     * request content again.
     */
    private boolean isInited = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.hold);
    	
    	setContentView(R.layout.ui_common_activity_main_layout);
    	
    	initView();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	if (isInited==false) {
    		isInited = true;
    		
			contentFrameView.setViewInfo(mNewsType, mNewsId, mStockCode, mNewsList);
    	}
    }
    
	@Override
	public void onBackPressed() {
		
		doFinish();
	}

	@Override
	public void requestNewsContentActionBack() {
		
		doFinish();
	}

	private void initView() {
    	
    	contentFrameView = new CNewsContentFrameView(this);
    	contentFrameView.setCallBackListener(this);
    	
    	Intent intent = getIntent();
    	// Stored only so doFinish can echo it back to the caller; it defaults to false when the
    	// extra is absent.
    	mNeedRequestRequireToReturn = intent.getBooleanExtra(INTENT_KEY_NEED_REQUEST_REQUIRE_TO_RETURN, false);
    	mNewsType = intent.getStringExtra(CNewsContentFrameView.INTENT_KEY_NEWS_TYPE);
    	mStockCode = intent.getStringExtra(CNewsContentFrameView.INTENT_KEY_NEWS_STOCK_CODE);
    	mNewsId = intent.getStringExtra(CNewsContentFrameView.INTENT_KEY_NEWS_ID);
        mNewsList = null;
        // The list arrives as Java-serialized bytes of an ArrayList of rows; any read failure is
        // logged and leaves mNewsList null, which the fallback below handles.
        byte[] array = intent.getByteArrayExtra(INTENT_KEY_NEWS_LIST);
        if (array!=null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(array/*serialized object*/);
            ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(bais);
				mNewsList = (ArrayList<CTR_ND01.RowData>)ois.readObject();
			} catch (StreamCorruptedException e) {
				Logger.error(TAG, "initView()", e);
			} catch (IOException e) {
				Logger.error(TAG, "initView()", e);
			} catch (ClassNotFoundException e) {
				Logger.error(TAG, "initView()", e);
			} finally {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
        }
        // With no usable list, a one-row list holding only the requested id is built, so the pager
        // shows exactly one page and setViewInfo finds that id at index 0.
        if (mNewsList==null) {
        	mNewsList = new ArrayList<CTR_ND01.RowData>();
        	CTR_ND01.RowData row = new CTR_ND01.RowData();
        	row.newsId = mNewsId;
        	mNewsList.add(row);
        }

    	LinearLayout masterLayout = (LinearLayout)findViewById(R.id.master_layout);
		mProgressView = findViewById(R.id.progress_bar_layout);
		masterLayout.addView(contentFrameView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * Shared exit path: the result carries a fixed mode value of 1 and the flag read in initView,
     * always with RESULT_OK.
     */
    private void doFinish() {
    	
        Intent intent = new Intent();
        intent.putExtra("portal_news_result_mode",1);
        intent.putExtra(INTENT_KEY_NEED_REQUEST_REQUIRE_TO_RETURN, mNeedRequestRequireToReturn);
        setResult(RESULT_OK, intent);
        finish();
    }
}
