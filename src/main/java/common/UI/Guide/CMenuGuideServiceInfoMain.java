/*
 * Shows a web page inside the guide screen. The constructor keeps the URL. onFirstAttachedToWindow
 * then builds the layout, hooks the back button to finish the hosting activity, picks a heading
 * from the URL and loads the URL into the WebView.
 */
package common.UI.Guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.R;

public class CMenuGuideServiceInfoMain extends CBaseView{

	private String     mUrl;
	
	private Context    mContext;
	
	public CMenuGuideServiceInfoMain(Context context, String url) {
		super(context);
		mUrl = url;
		this.mContext = context;
	}
	
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		addView(inflater.inflate(R.layout.ui_menu_guide_service_info_main, null, false), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		View backBtn = findViewById(R.id.menu_guide_service_info_main_back_button);		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CBaseActivity)mContext).finish();				
			}
		});		
		
		// This is a case-sensitive substring test. For example, a URL containing "/Widget/" gets
		// the widget guide heading, while one with only lower-case "widget" gets the service guide
		// heading.
		String title = mUrl.indexOf("Widget") != -1 ? "위젯 이용안내": "서비스 이용안내";
		
		TextView mTitleTextView = (TextView)findViewById(R.id.menu_guide_service_info_title);
		mTitleTextView.setText(title);
		
		WebView mServiceWebView = (WebView)findViewById(R.id.menu_guide_service_info_webview);		
		mServiceWebView.setVerticalScrollbarOverlay(true);
		mServiceWebView.loadUrl(mUrl);
	}
	
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		initView();
	}
}
