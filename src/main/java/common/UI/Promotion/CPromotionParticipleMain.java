/*
 * Shows the promotion web page full screen and finishes the hosting Activity when it is closed.
 * Setup mirrors the participle layout: the URL, event id and ticker-day count come only from
 * preferences, a JavaScript bridge is attached, and the page is loaded. Closing, or a back key
 * with no web history left, goes through the private listener, which casts the Context to Activity
 * and finishes it. A checked "hide for N days" box stores an expiry day number under
 * "_promotion_expire_date" before that happens.
 */
package common.UI.Promotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import common.Data.PreferenceStore;
import common.UI.Component.CWebView;
import common.UI.Component.Content.CBaseView;
import common.UI.Promotion.CPromotionPickerLayout.IPickerActionListener;
import common.UI.R;
import common.util.Logger;

import java.util.Calendar;

public class CPromotionParticipleMain extends CBaseView {
	private static final String TAG = CPromotionParticipleMain.class.getSimpleName();

	// Context
	private Context mContext;
	
	// Webview
	private CWebView mEventWebView;
	
	// 일정기간 보이지 않기 체크박스
	private CheckBox mWeekCheckBox;
	
	// 닫기 버튼
	private Button mWeekCloseBtn;
	
	/**
	 * 생성자.
	 * 
	 * @param context 
	 */
	public CPromotionParticipleMain(Context context)
	{
		super(context);
		this.mContext = context;
		// The listener field's initializer has already run at this point, since field initializers
		// execute after super, so initView can use it.
		initView();
	}
	
	/**
	 * 생성자.
	 * 
	 * @param context 
	 */
	public CPromotionParticipleMain(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
		initView();
	}
	
	/**
	 * view inflate 및 컴포넌트 초기화.
	 */
	private void initView()
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View convertView = inflater.inflate(R.layout.ui_promotion_participle_layout, null, false); 
		
		Logger.info(TAG,"CPromotionParticipleMain");
		mEventWebView = (CWebView)convertView.findViewById(R.id.web_view);
		mWeekCheckBox = (CheckBox)convertView.findViewById(R.id.week_hide_chk);
		mWeekCloseBtn = (Button)convertView.findViewById(R.id.close_btn);
		
		SharedPreferences pref = PreferenceStore.getInstance(mContext).getPreferences();
		// An empty stored URL leaves the web view without a page.
		String webUrl = pref.getString("_promotion_mob_web_url", "");
		final String eventId = pref.getString("_promotion_id", "");
		final int tickerDays = pref.getInt("_promotion_ticker_days", 0);
		// A day count of zero or less hides the checkbox, so closing cannot store an expiry.
		if(tickerDays > 0)
			mWeekCheckBox.setText(tickerDays + "일간 보이지 않기");
		else
			mWeekCheckBox.setVisibility(View.GONE);
		
		if(Logger.DEBUG)Logger.debug(TAG, "webUrl="+ webUrl + "\neventId=" + eventId +  "\ntickerDays=" + tickerDays);
		initWebView(mEventWebView);
		// Url 셋팅
		if(webUrl.length() > 0)
			mEventWebView.loadUrl(CWebView.makeUrlWithDeviceInfoParam(webUrl, eventId));
		
		//닫기버튼 클릭 이벤트
		mWeekCloseBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The view is hidden before the expiry write and before the Activity is finished.
				setVisibility(View.GONE);
				if(Logger.DEBUG)Logger.debug(TAG, "weekHideChk=" + mWeekCheckBox.isChecked() + ", tickerDays=" + tickerDays);
				if(mWeekCheckBox.isChecked())
				{
					Calendar date 		= Calendar.getInstance();
					// Calendar.add carries into YEAR, so the day count can roll past the year's
					// last day.
					date.add(Calendar.DAY_OF_YEAR, tickerDays);
					int afterDays   	= date.get(Calendar.DAY_OF_YEAR);
					int afterYear   	= date.get(Calendar.YEAR);
					// Encodes the date as year*1000 + day-of-year; for example day 360 plus 10
					// days in a 365-day year gives (year+1)*1000+5, and since day-of-year stays
					// below 1000, later days compare larger.
					int currDateInt 	= afterYear * 1000 + afterDays;
					
					if(Logger.DEBUG)Logger.debug(TAG, "currDateInt : " + currDateInt + ", date : "+date.getTime().toString());
					
					PreferenceStore pstore 				= PreferenceStore.getInstance(mContext);
					SharedPreferences pref 				= pstore.getPreferences();
					SharedPreferences.Editor editer 	= pref.edit();
					editer.putInt("_promotion_expire_date", currDateInt);
					editer.commit();
				}
				
				// Finishes the hosting Activity through the private listener.
				mPickerActionListener.onAction(IPickerActionListener.ACTION_HIDE_PICKER);
			}
		});
		
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		addView(convertView, layoutParams);
	}
	
	
	/**
	 * WebView initialize.
	 * 
	 */
	private void initWebView(CWebView webView)
	{
		// Unlike the participle layout, the bridge's click sends ACTION_VIEW_PICKER, which the
		// private listener ignores, so a page click changes nothing here.
		final CPromotionJavaScript jsObj = new CPromotionJavaScript(mContext);
		
		jsObj.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mPickerActionListener.onAction(IPickerActionListener.ACTION_VIEW_PICKER);
			}});

		webView.requestFocus();
		// Exposed to the page's JavaScript under the name "eventCall".
		webView.addJavascriptInterface(jsObj, "eventCall");
		//history 
		webView.clearCache(true);
		// Clearing history makes back navigation start from the page loaded here.
		webView.clearHistory();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Requires the Context to be an Activity, because ACTION_HIDE_PICKER casts it and calls
	 * finish.
	 */
	private IPickerActionListener mPickerActionListener = new IPickerActionListener() 
	{
		@Override
		public void onAction(int actionKey)
		{
			switch(actionKey)
			{
				case ACTION_HIDE_PICKER:
					((Activity)mContext).finish();
					break;
				case ACTION_VIEW_PICKER:
					// Deliberately a no-op.
					break;
			}
		}
	};
	
	/**
	 * dispatchKeyEvent back key 이벤트 처리.
	 * 
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg){

		if(Logger.DEBUG)Logger.debug(TAG, "onBackPressed");
		// Back walks web history first and closes the Activity only when none is left; the key is
		// consumed either way.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			//back history check
			if(mEventWebView != null && mEventWebView.canGoBack())
			{
				mEventWebView.goBack();
			}
			else
			{
				mPickerActionListener.onAction(IPickerActionListener.ACTION_HIDE_PICKER);
			}
            return true;
		}

		return super.onKeyUp(keyCode, msg);
	}
	
	/**
	 * 창이 숨겨지면 키보드를 닫는다.
	 * 
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Only GONE hides the soft keyboard; VISIBLE and any other value do nothing.
		switch(visibility) {
		case View.GONE:
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if(imm.isActive())
				imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
			break;
		case View.VISIBLE:
			break;
		}
	}
}
