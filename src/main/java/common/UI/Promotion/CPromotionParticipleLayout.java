/*
 * Shows a promotion web page inside a view, with a "hide for N days" checkbox and a close button.
 * Construction inflates the layout, reads the page URL, event id and day count from the preference
 * store, attaches a JavaScript bridge to the web view and loads the page. The close button, the
 * bridge's click callback, and a back key with no web history left each send ACTION_HIDE_PICKER to
 * the listener given by the caller. When the checkbox is checked, closing first stores an expiry
 * day number under "_promotion_expire_date".
 */
package common.UI.Promotion;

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

public class CPromotionParticipleLayout extends CBaseView {
	private static final String TAG = CPromotionParticipleLayout.class.getSimpleName();

	// Context
	private Context mContext;

	// Webview
	private CWebView mEventWebView;

	// URL
	private String mUrl = null;

	// 일정기간 보이지 않기 체크박스
	private CheckBox mWeekCheckBox;

	// 닫기 버튼
	private Button mWeekCloseBtn;

	//각종 이벤트 호출을 위한 action handler
	private IPickerActionListener mPickerActionListener;

	/**
	 * Set only by the four-argument constructor; initView reads it once, before the ticker-day
	 * check, which can still hide the checkbox.
	 */
	private boolean mIsDateDisplay = false;//일정기간 보이지 않기 여부
	/**
	 * 생성자.
	 */
	public CPromotionParticipleLayout(Context context, String url, boolean bIsDateDisplay, IPickerActionListener pl)
	{
		// Fields are assigned before initView because it reads mUrl, mIsDateDisplay and
		// mPickerActionListener; a null url makes the page address come from preferences instead.
		super(context);
		this.mContext = context;
		this.mUrl = url;
		this.mIsDateDisplay = bIsDateDisplay;
		this.mPickerActionListener = pl;
		initView();
	}

	/**
	 * 생성자.
	 *
	 * @param context
	 */
	public CPromotionParticipleLayout(Context context, AttributeSet attrs)
	{
		// XML inflation leaves the url and listener null, so the page address comes from
		// preferences and closing only stores the expiry, since no listener is there to notify.
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public CPromotionParticipleLayout(Context context, IPickerActionListener pl)
	{
		super(context);
		this.mContext = context;
		this.mPickerActionListener = pl;
		initView();
	}

	/**
	 * view inflate 및 컴포넌트 초기화.
	 */
	private void initView()
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// With a null root and attachToRoot false, the inflated tree is added below with explicit
		// fill-parent params.
		View convertView = inflater.inflate(R.layout.ui_promotion_participle_layout, null, false); 

		Logger.info(TAG,"CPromotionParticipleLayout");
		mEventWebView = (CWebView)convertView.findViewById(R.id.web_view);
		mWeekCheckBox = (CheckBox)convertView.findViewById(R.id.week_hide_chk);
		mWeekCloseBtn = (Button)convertView.findViewById(R.id.close_btn);

		// The checkbox's starting visibility comes from the layout; this only forces it visible.
		if (mIsDateDisplay)
		{
			mWeekCheckBox.setVisibility(VISIBLE); 
		}

		SharedPreferences pref = PreferenceStore.getInstance(mContext).getPreferences();
		String webUrl = "";
		// An explicit url wins over the stored one; when neither gives text, nothing is loaded.
		if (mUrl != null)
			webUrl = mUrl;
		else
			webUrl = pref.getString("_promotion_mob_web_url", "");

		final String eventId = pref.getString("_promotion_id", "");
		final int tickerDays = pref.getInt("_promotion_ticker_days", 0);
		// A day count of zero or less hides the checkbox, so this view cannot store an expiry in
		// that case.
		if(tickerDays > 0)
			mWeekCheckBox.setText(tickerDays + "일간 보이지 않기");
		else
			mWeekCheckBox.setVisibility(View.GONE);

		if(Logger.DEBUG)Logger.debug(TAG, "webUrl="+ webUrl + "\neventId=" + eventId +  "\ntickerDays=" + tickerDays);
		// The bridge is attached before loadUrl so the loaded page can reach the "eventCall"
		// object.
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
				if(Logger.DEBUG)Logger.debug(TAG, "weekHideChk=" + mWeekCheckBox.isChecked() + ", tickerDays=" + tickerDays);
				// Only a checked box writes an expiry; an unchecked close just notifies the
				// listener and leaves preferences untouched.
				if(mWeekCheckBox.isChecked())
				{
					Calendar date 		= Calendar.getInstance();
					// Calendar.add on DAY_OF_YEAR carries into YEAR, so adding past the year's
					// last day moves into the next year.
					date.add(Calendar.DAY_OF_YEAR, tickerDays);
					int afterDays   	= date.get(Calendar.DAY_OF_YEAR);
					int afterYear   	= date.get(Calendar.YEAR);
					// Encodes the date as year*1000 + day-of-year; for example day 360 plus 10
					// days in a 365-day year becomes day 5 of the next year, giving
					// (year+1)*1000+5. Because day-of-year stays below 1000, a later day always
					// gives a larger number.
					int currDateInt 	= afterYear * 1000 + afterDays;

					if(Logger.DEBUG)Logger.debug(TAG, "currDateInt : " + currDateInt + ", date : "+date.getTime().toString());

					PreferenceStore pstore 				= PreferenceStore.getInstance(mContext);
					SharedPreferences pref 				= pstore.getPreferences();
					SharedPreferences.Editor editer 	= pref.edit();
					editer.putInt("_promotion_expire_date", currDateInt);
					// commit writes synchronously, so the expiry is saved before the listener is
					// told to hide the view.
					editer.commit();
				}

				if(mPickerActionListener != null)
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
		// The bridge's click listener is the page's way of asking to hide the promotion through
		// the same listener as the close button.
		final CPromotionJavaScript jsObj = new CPromotionJavaScript(mContext,this);

		jsObj.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mPickerActionListener != null)
					mPickerActionListener.onAction(IPickerActionListener.ACTION_HIDE_PICKER);
			}});

		webView.requestFocus();
		webView.addJavascriptInterface(jsObj, "eventCall");
		//history 
		webView.clearCache(true);
		// Cache and history are cleared during setup so back navigation starts from the page
		// loaded here.
		webView.clearHistory();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * dispatchKeyEvent back key 이벤트 처리.
	 *
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg){

		if(Logger.DEBUG)Logger.debug(TAG, "onBackPressed");
		// Back first steps through web history and hides the promotion only when none is left; the
		// key is consumed either way.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			//back history check
			if(mEventWebView != null && mEventWebView.canGoBack())
			{
				mEventWebView.goBack();
			}
			else
			{
				if(mPickerActionListener != null)
					mPickerActionListener.onAction(IPickerActionListener.ACTION_HIDE_PICKER);
			}
			return true;
		}

		// Any other key gets the default handling.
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
			InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding is skipped when the input method is not active.
			if(imm.isActive())
				imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
			break;
		case View.VISIBLE:
			break;
		}
	}
}
