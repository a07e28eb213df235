/*
 * Displays a single notice. The constructor only stores the title, date and sequence, and
 * onFirstAttachedToWindow builds the screen through initView(true). initView inflates the layout,
 * wires the back button to finish the hosting activity, then calls requestInit, which sends a CO04
 * request on a background task. On success, the view callback writes the title, loads the body
 * into the WebView as plain text or HTML, and shows the formatted date.
 */
package common.UI.Guide;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.Network.Res.CTR_CO04;
import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DataUtils;
import common.util.Logger;
import common.util.UrlUtil;

public class CMenuGuideNoticeDetailMain extends CBaseView{

	private static final String TAG = "CMenuGuideNoticeDetailMain";
	private WebView    mContentWebView;
	private TextView   mTitleTextView;
	private TextView   mDateTextView;
	
	private String 	 mNoticeSeq;
	private String     mNoticeTitle;
	private String     mNoticeDate;
	
	private Context    mContext;
	
	public CMenuGuideNoticeDetailMain(Context context, String title, String date, String seq) {
		super(context);
		mNoticeTitle = title;
		mNoticeDate  = date;
		mNoticeSeq   = seq;
		this.mContext = context;
	}
	
	/**
	 * reRequest decides whether the fetch starts. The views are looked up first because the result
	 * callback writes into them.
	 */
	private void initView(boolean reRequest) {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		addView(inflater.inflate(R.layout.ui_menu_guide_notice_detail_main, null, false), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		View backBtn = findViewById(R.id.menu_guide_notice_detail_main_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((CBaseActivity)mContext).finish();
			}
		});
		
		mTitleTextView = (TextView) findViewById(R.id.ui_menu_guide_notice_detail_title);
		mDateTextView  = (TextView) findViewById(R.id.ui_menu_guide_notice_detail_date);
		mContentWebView = (WebView) findViewById(R.id.ui_menu_guide_notice_detail_content);
		mContentWebView.setBackgroundColor(Color.TRANSPARENT);		
		mContentWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);		//스크롤바를 웹뷰 바깥쪽 영역에 배치
		
		if (reRequest)
			requestInit();
	}

	private void requestInit() {
	
		// This stops a second concurrent request while the progress indicator from an earlier call
		// is still showing.
		if (isShowProgress()) return;

		showProgress();

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext connectionContext = ConnectionManager.getInstance()
						.getConnection();

				try {					
					
					connectionContext.open();
					
					String[] params = new String[1];
					params[0] = mNoticeSeq;
					
					return connectionContext.sendRequest("CO04", params).getPacketBody();
				} catch (Exception e) {
					Logger.error(TAG, "checkedVersionCheck()", e);
					throw e;
				} finally {
					// This runs on success and on failure, so the connection opened above is
					// closed even when sendRequest throws.
					connectionContext.close();
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult vTaskResult) {
				super.view(vTaskResult);
				hideProgress();

				// Only a zero code with non-null data fills the screen. Any other result just
				// hides the progress indicator and leaves the title, date and body empty.
				if (vTaskResult.code == 0 && vTaskResult.data != null) {
					//데이터를 화면에 표시 data형변환을 해서 표시할 것.
					CTR_CO04 ctr = (CTR_CO04)vTaskResult.data;
					
					mTitleTextView.setText(mNoticeTitle);
					
					String contents = ctr.contents;
					// The type defaults to plain text. For example, "Line1\nLine2" stays
					// text/plain. "<b>Hi</b>\nBye" contains both '<' and '>', so it switches to
					// text/html and its text is run through UrlUtil.convertNewlinesToBr.
					String mimeType = "text/plain";
					
					// 태그 문자가 포함되어 있으면 HTML로 표시
					if( contents.indexOf("<") != -1 && contents.indexOf(">") != -1 ) {
						mimeType = "text/html";
						contents = UrlUtil.convertNewlinesToBr(contents);
					}
					
					mContentWebView.loadDataWithBaseURL( "tstock_notice_detail", contents, mimeType, "UTF-8", null );
					
					// A date that DataUtils.formatDate cannot handle falls back to the placeholder
					// "--.--.--" instead of breaking the render.
					try{
						mDateTextView.setText(DataUtils.formatDate(mNoticeDate));
					}
					catch(Exception e){
						Logger.warning(TAG, "requestInit()", e);
						mDateTextView.setText("--.--.--");
					}
				}
			}
		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		initView(true);
	}
	
}
