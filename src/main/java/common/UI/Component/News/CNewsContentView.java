/*
 * Shows one news article's title, date and body inside a pager page, and lets the user toggle a
 * scrap of it in the local StockDatabase for the current account. onFirstAttachedToWindow inflates
 * the layout, so setNewsContent may run only after attachment, because it writes to the text views
 * and the button created there. setNewsContent also records the type, id and stock code that the
 * scrap button needs, and picks the button image from whether a scrap already exists. Pressing the
 * button either asks to remove an existing scrap or adds a new one at once.
 */
package common.UI.Component.News;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.Network.Res.CTR_ND02;
import common.Data.db.StockDatabase;
import common.UI.Component.CCustomDialog;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.Logger;
import common.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CNewsContentView extends CBaseView {

	private static final String TAG = "CNewsContentView";

	private String mNewsType = null;
	private String mNewsId = null;
	private String mNewsStockCode = null;
	
	private TextView mTitleTextView = null;
	private TextView mDateTextView = null;
	private TextView mContentTextView = null;
	private Button mScrapButtn = null;

	/**
	 * Used for resources and for the confirmation dialog; it is the same context passed to super.
	 */
	private Context mContext = null;
	
	public CNewsContentView(Context context) {
		
		super(context);
		
		mContext = context;
	}

	public CNewsContentView(Context context, Bundle extra) {
		
		super(context, extra);
		
		mContext = context;
	}

	public CNewsContentView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		mContext = context;
	}
	
	/**
	 * The scrap button acts only once type, id and stock code are all non-null. A database error
	 * during the scrap lookup is swallowed and leaves the button image unchanged.
	 */
	public void setNewsContent(final String newsType, final String newsId, final String newsStockCode, CTR_ND02 data) {
		
		mNewsType = newsType;
		mNewsId = newsId;
		mNewsStockCode = newsStockCode;

		mTitleTextView.setText(data.newsTitle);
		mDateTextView.setText(CNewsUtil.convertDateString(data.newsDate));
		mContentTextView.setText(data.newsBody);
		
		StockDatabase db = new StockDatabase(getContext());
		try {
			db.open();
			if (db.existScrap(CNewsUtil.getCurrentAccount(), CNewsDataManager.convertNewsTypeToScrapDbType(mNewsType),
				mNewsStockCode,mNewsId)) {
				scrabDisabled();
			}
			else {
				scrabEnabled();
			}
		} catch (Exception e) {
		} finally {
			db.close2();
		}
	}
	
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		
		// Cleared so the scrap button refuses to act until setNewsContent has supplied real
		// values.
		mNewsType = null;
		mNewsId = null;
		mNewsStockCode = null;
		
		setOrientation(LinearLayout.VERTICAL);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ui_common_news_content, this, true);

		mTitleTextView = (TextView)findViewById(R.id.ui_common_news_detail_title);
		mTitleTextView.setVerticalScrollBarEnabled(true);
		// Lets a long title scroll inside its own text view.
		mTitleTextView.setMovementMethod(new ScrollingMovementMethod());
		mDateTextView = (TextView)findViewById(R.id.ui_common_news_detail_date);
		mContentTextView = (TextView)findViewById(R.id.ui_common_news_detail_content);
		mScrapButtn = (Button)findViewById(R.id.ui_common_news_detail_scrap);
		mScrapButtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

		    	// Content has not been set yet, so a toast reports failure and the database is not
		    	// touched.
		    	if (mNewsType == null || mNewsId == null || mNewsStockCode == null) {
		    		ToastUtils.showToastWithDuration(getContext().getApplicationContext(), "뉴스 공유에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		    		Logger.warn(TAG, "뉴스 공유가 null값 참조로 실패함");
		    		return;
		    	}
				
		    	checkScrapProcess();
			}
		});
	}
	
	/**
	 * Toggles the scrap for this account, scrap type, stock code and id. If a scrap exists, only a
	 * confirmation dialog is shown here and removal waits for its click; otherwise a new scrap is
	 * added at once.
	 */
	private void checkScrapProcess() {
		
		StockDatabase db = new StockDatabase(getContext());
		final String account = CNewsUtil.getCurrentAccount();
		try {
			db.open();
			if (db.existScrap(account,CNewsDataManager.convertNewsTypeToScrapDbType(mNewsType),
					mNewsStockCode,mNewsId)) {

				CCustomDialog dialog = new CCustomDialog(mContext);
				dialog.setTitle("스크랩 해제 확인");
				dialog.setMessage("해당 스크랩을 해제하시겠습니까?");
				dialog.setPositiveButton("해제",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di,int which) {

						// Opens its own connection, because the outer db was closed in the finally
						// block right after the dialog was shown.
						StockDatabase db = new StockDatabase(getContext());
		            
			            try
			            {
			            	db.open();
			            	
			            	db.removeScrap(account, CNewsDataManager.convertNewsTypeToScrapDbType(mNewsType),
						           	mNewsStockCode,mNewsId);
			            	
			    			// Restores the clip image, which marks the article as not scrapped.
			    			scrabEnabled();
			    			
					    	ToastUtils.showToastWithDuration(getContext().getApplicationContext(), getContext().getString(R.string.newsscrap_remove), Toast.LENGTH_SHORT).show();
			            } 
			            catch (Exception e) {
			            	ToastUtils.showToastWithDuration(getContext().getApplicationContext(), getContext().getString(R.string.newsscrap_remove_failed), Toast.LENGTH_SHORT).show();
			            }			
			            finally 
			            {
			                db.close2();
			            }
					}
				});
				dialog.setNegativeButton("취소", null);
				dialog.show();
			}
			else {
		    	// Stock news stores its stock code with type 2; every other type stores "-1" with
		    	// type 0, matching convertNewsTypeToScrapDbType.
		    	CStockScrapInfo item = new CStockScrapInfo();
		    	item.account = account;
		    	if (mNewsType.equals(CNewsDataManager.NEWS_TYPE_STOCK)) {
		    		item.stockcode = mNewsStockCode;
		    		item.type = 2;
		    	}
		    	else if (mNewsType.equals(CNewsDataManager.NEWS_TYPE_ALL)) {
		    		item.stockcode = "-1";
		    		item.type = 0;
		    	}
		    	else {
		    		item.stockcode = "-1";
		    		item.type = 0;
		    	}
		    	// Timestamp of 14 digits, year down to seconds, in the device's default time zone.
		    	item.date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
		    	item.extratype = 0;
		    	item.source = mNewsId;
		    	item.tag = "";
		    	// The title is read back from the text view, so it is whatever setNewsContent last
		    	// displayed.
		    	item.title = mTitleTextView.getText().toString();
		    	
		    	db.addScrap(item);
		    	
		    	scrabDisabled();
		    	
		    	ToastUtils.showToastWithDuration(getContext().getApplicationContext(), getContext().getString(R.string.newsscrap_add), Toast.LENGTH_SHORT).show();
		    	
			}
		} catch (Exception e) {
			// Covers failures in open, lookup and add; the dialog handler reports a removal
			// failure separately.
			Logger.error(TAG, "스크랩 오류발생", e);
	    	ToastUtils.showToastWithDuration(getContext().getApplicationContext(), getContext().getString(R.string.newsscrap_error), Toast.LENGTH_SHORT).show();
		}	
		finally {
			db.close2();
		}
		
	}
	
	/**
	 * The clip image marks an article not yet scrapped; scrabDisabled switches to the other image
	 * once a scrap exists.
	 */
	private void scrabEnabled() {
		
		mScrapButtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.int_btn_clip));
	}

	private void scrabDisabled() {
		
		mScrapButtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.int_btn_nclip));
	}
}
